/*
 * Static dispatcher: in state 0 each run calls the payment launcher; results 3 and -2 start the
 * game, 4 and -1 return to idle -1, and any other result keeps state 0 so the next run calls the
 * launcher again.
 */
package unnamed;

import iso_heman.CMIDletAPP;

public final class Bootstrap {
	public static Bootstrap instance = new Bootstrap();
	public static byte state = -1;
	
	public static final void setState(int s) {
		state = (byte) s;
	}

	public static final void run() {
		instance.dispatch();
	}

	private final void dispatch() {
		switch (state) {
		case 0:
			switch (Launcher.launch(CMIDletAPP.instance, CMIDletAPP.canvas,
					(byte) 0, "Iso_HeMan", "/index.i",
					"/pay_one.txt")) {
			case 4:
				state = -1;
				return;
			case 3:
				state = -1;
				GameScreen.startGame();
				return;
			case -2:
				state = -1;
				GameScreen.startGame();
				return;
			case -1:
				System.out.println("表示未知原因的错误");
				state = -1;
				return;
			}
			break;
		}
	}
}
