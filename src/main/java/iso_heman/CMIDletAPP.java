/*
 * Keeps the running MIDlet and its one GameScreen in static fields, so any code can reach the
 * screen and end the application through the stored instance.
 */
package iso_heman;

import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

import unnamed.GameScreen;

/**
 * The MIDlet. startApp shows the one GameScreen, which runs its own frame loop and calls quit when
 * that loop ends.
 */
public final class CMIDletAPP extends MIDlet
{
	public static CMIDletAPP instance;
	public static GameScreen canvas;

	public CMIDletAPP()
	{
		instance = this;
	}

	protected void startApp()
	{
		// startApp runs again after a pause, and this check keeps the existing screen and its
		// state rather than building a new one.
		if (canvas == null)
		{
			canvas = new GameScreen();
		}
		Display.getDisplay(this).setCurrent(canvas);
	}

	protected void pauseApp()
	{
	}

	protected void destroyApp(boolean unconditional)
	{
	}

	/**
	 * Works only once the constructor has stored instance.
	 */
	public static void quit()
	{
		instance.notifyDestroyed();
	}
}
