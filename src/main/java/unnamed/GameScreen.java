/*
 * Runs a full-screen 240×320 game on a GameCanvas. A thread started by the constructor repeats a
 * frame of about 80 ms: it calls Bootstrap.run, calls paint on its own back buffer and flushes.
 * paint is a state machine on screenState, and pushState/popState keep a stack of states to return
 * to. Its states cover the sound prompt, logos, a rotating menu ring, paged text panels, the
 * running level with its HUD, and saving and loading through a record store. Key callbacks latch
 * input that each frame reads once. The static drawing helpers share one static Graphics.
 */
package unnamed;

import iso_heman.CMIDletAPP;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Random;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.GameCanvas;
import javax.microedition.lcdui.game.Sprite;
import javax.microedition.rms.RecordStore;

/**
 * Only the thread that the constructor starts runs game logic and drawing, and only inside paint;
 * the key callbacks merely record keys for the next frame to read.
 */
public final class GameScreen extends GameCanvas implements Runnable
{
	private boolean running;
	private boolean saveExists;
	/**
	 * Timing tests mask its low bits. For example, (frameCount & 15) == 0 is true on one frame in
	 * 16, about 1.3 s at 80 ms per frame.
	 */
	public static int frameCount;
	/**
	 * Selects the paint branch; the states it replaced sit below it in stateStack, and -128 draws
	 * the message string.
	 */
	public byte screenState;
	/**
	 * Nesting is limited to these 16 slots, and every popState must match an earlier pushState.
	 */
	private byte[] stateStack = new byte[16];
	private byte stackTop;
	private final Font smallFont;
	private final Font largeFont;
	private SoundPlayer sound;
	private Image logoImage;
	private Image blinkImage;
	private Image loadingImage;
	/**
	 * Measured once from the small font; layoutText uses it for line fitting and as the advance
	 * for spaces and characters above 255.
	 */
	public static int cjkCharWidth;
	public static int digitWidth;
	public static int lineHeight;
	private boolean loading;
	public boolean ready;
	private int loadProgress;
	/**
	 * Set in the constructor; every static drawing helper draws through it, so they need a
	 * constructed GameScreen first.
	 */
	private static Graphics screenGraphics;
	// level in which the player is now
	public int levelId;
	// world tier of the current level, 0 to 2
	int difficulty;
	/**
	 * Target of a queued level change or a loaded save; state 11 uses these with placePlayer true.
	 */
	private byte pendingLevel;
	private int pendingX;
	private int pendingY;
	private byte pendingDir;
	public SpriteManager stage;
	public TileMap tileMap;
	public Image[] hudImages;
	/**
	 * drawNumber stores digits here least significant first, so a number may have at most 8
	 * digits.
	 */
	private byte[] digitBuffer = new byte[8];
	/**
	 * Slots 0 to 3 hold the four loaded border pieces and slots 4 to 7 their flipped copies, as
	 * drawFrame indexes them.
	 */
	private static Image[] dashImages;
	private Image[] frameImages;
	private Image[] iconImages;
	public Image spriteSheet;
	private boolean movingRight,
	revert;// true while the menu slides out before switching
	/**
	 * Twelve ring slots relative to (-32, 160). Slot 0, at (64, 0), is where the focused entry and
	 * its frame are drawn; the ring shows four entries three slots apart.
	 */
	private final int[] xOffsets = {64, 55, 48, 32, 16, 9, -16, 9, 16, 32, 48, 55};
	private final int[] yOffsets = {0, 16, 28, 32, 28, 16, 0, -16, -28, -32, -28, -16};
	/* slide offsets of the previous item */
	private final int[] prevX = {32, 32, 32, 32, 32};
	/**
	 * At the last slide step the previous entry reaches (32, 32), which is ring slot 3, and the
	 * next entry reaches (32, -32), slot 9, so the slide ends where the idle ring draws them.
	 */
	private final int[] prevY = {0, 8, 16, 24, 32};
	/* slide offsets of the next item */
	private final int[] nextX = {32, 32, 32, 32, 32};
	private final int[] nextY = {0, -8, -16, -24, -32};
	/* slide offsets of the current item */
	private final int[] currX = {0, 16, 32, 48, 64};
	/**
	 * Every y is zero, and x ends at 64, which is xOffsets[0], so the current entry lands on the
	 * focused slot.
	 */
	private final int[] currY = new int[5];
	/**
	 * Five slide steps, 0 to 4; startSequence starts the slide-out at this value, one past the
	 * last step.
	 */
	private final byte slotCount = (byte) prevY.length;
	// main menu
	private final byte[] sequenceMain = new byte[]{3, 2, 10, 13, 11, 12, 9};
	// options menu: sound on/off, then three choices
	private final byte[] sequenceOptions = new byte[]{7, 8, 4, 6, 5};
	// in-game menu: resume, save, options, rules, about, main menu
	private final byte[] sequenceLevel = new byte[]{1, 0, 13, 11, 12, 9};
	/**
	 * Entries are indexes into frameImages; sequenceIndex picks one of them.
	 */
	private byte[] activeSequence;
	private byte[] pendingSequence;
	private byte sequenceIndex;
	private int pendingIndex;
	// >0 while rotating to the next item, 0 when idle
	private byte stepTicks;
	/**
	 * Slide step, 0 to 4, indexing the prev/next/curr offset tables.
	 */
	private byte stepIndex;
	private Random random;
	/**
	 * Each cursor array is {row in spriteSheet, 1 for the left corner or 0 for the right, key that
	 * triggers it}; -127 and -126 are mapKey's values for the left and right soft keys.
	 */
	public static final byte[] cursorConfirm = new byte[]{0, 1, -127};
	public static final byte[] cursorCancel = new byte[]{1, 0, -126};
	public static final byte[] cursorBack = new byte[]{2, 0, -126};
	public static final byte[] cursorAttack = new byte[]{3, 1, -127};
	public static final byte[] cursorSkip = new byte[]{4, 0, -126};
	public DialogBox controller;
	private int drawX, drawY;
	/**
	 * Held key: keyPressed sets it and a release clears it, so sprites can read a key that is kept
	 * down.
	 */
	private byte pressedKey;
	private byte currentKey;
	/**
	 * Latched by keyPressed and copied into currentKey at the start of paint, so a press reaches
	 * the states as currentKey for one frame.
	 */
	private byte lastKey;
	private boolean releasePending;
	/**
	 * Maps drawIcon's index to an iconImages slot: 0 to 2, 1 to 3, 2 to 1, 3 to 0.
	 */
	public static final byte[] pageOrder = new byte[]{2, 3, 1, 0};
	private char[] textChars;
	/**
	 * layoutText draws from textPos up to textLimit; a new page starts by moving textPos to the
	 * previous stop.
	 */
	private int textPos, textLimit;
	/**
	 * True when the page is full or a pause character ended it; a confirm then turns the page
	 * instead of revealing the rest.
	 */
	private boolean lineBreak;
	private boolean textDone;

	public final void pushState(byte state)
	{
		stateStack[stackTop] = screenState;
		stackTop++;
		screenState = state;
	}

	public final void popState()
	{
		stackTop--;
		screenState = stateStack[stackTop];
	}

	/**
	 * Pops until targetState is current, so targetState must already be current or below on the
	 * stack. Landing on the main menu (6) also calls stage.setDrawing(false).
	 */
	public final void goBackTo(int targetState)
	{
		while (screenState != targetState)
		{
			popState();
		}
		if (screenState == 6)
		{
			stage.setDrawing(false);
		}
	}

	public final void checkSaveExists()
	{
		RecordStore store = null;
		try
		{
			// Opening without create throws when no store exists, so any exception counts as no
			// save.
			store = RecordStore.openRecordStore("iso_he_man", false);
			saveExists = true;
			store.closeRecordStore();
			store = null;
		}
		catch (Exception e)
		{
			e.printStackTrace();
			saveExists = false;
		}
	}

	public GameScreen()
	{
		// Passing false keeps keyPressed and keyReleased delivered, which the latched input
		// depends on.
		super(false);
		setFullScreenMode(true);
		// Captured before any drawing, because the static helpers and paint's own-buffer test use
		// this object.
		screenGraphics = getGraphics();
		screenState = 0;
		loadSpriteSheet();
		running = true;
		smallFont = Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_PLAIN, Font.SIZE_SMALL);
		largeFont = Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_PLAIN, Font.SIZE_LARGE);
		// Two pixels of spacing between text lines.
		lineHeight = smallFont.getHeight() + 2;
		cjkCharWidth = smallFont.charWidth('\u601d');// width of a CJK character
		digitWidth = smallFont.charWidth('9');
		sound = new SoundPlayer();
		// Clips 0 (cover), 4 (menu click) and 5 are loaded once; clips 1 to 3 are loaded per level
		// by loadLevel as difficulty + 1.
		sound.loadSound((byte) 0);
		sound.loadSound((byte) 4);
		sound.loadSound((byte) 5);
		// Starts at 3, so getOptionIndex returns 0 until the player picks another option.
		optionChoice = 3;
		random = new Random();
		Launcher.setBounds(240, 320);
		Launcher.setScroll(-6, -7);
		// Started last, so run sees every field that the constructor sets.
		new Thread(this).start();
	}

	private final void loadScreenImages()
	{
		try
		{
			// The logo is named after the state just entered; for example, state 2 loads
			// /logo2.png. The blink and loading images load only on the first call.
			logoImage = Image.createImage(new StringBuffer("/logo").append(screenState).append(".png").toString());
			if (blinkImage == null)
			{
				blinkImage = Image.createImage("/a5jks.png");
				loadingImage = Image.createImage("/loading.png");
			}
		}
		catch (IOException e)
		{
			e.printStackTrace();
		}
	}

	public final int nextRandom()
	{
		// Keeps the low 7 bits, giving 0 to 127 even for negative nextInt, so a test against 0
		// succeeds about once in 128 calls.
		return random.nextInt() & 127;
	}

	public final void run()
	{
		while (running)
		{
			frameCount++;
			long now = System.currentTimeMillis();
			Bootstrap.run();
			paint(screenGraphics);
			flushGraphics();
			// Yields until 80 ms have passed since the frame began; a frame that takes longer
			// starts the next one at once.
			while (System.currentTimeMillis() - now < 80L)
			{
				Thread.yield();
			}
		}
		CMIDletAPP.quit();
	}

	/**
	 * Called from load code that itself runs inside paint, so it paints and flushes a loading
	 * frame directly. It clears loading afterwards so the next regular paint runs the state
	 * machine.
	 */
	public final void showProgress(int delta)
	{
		loading = true;
		setProgress(loadProgress + delta);
		paint(screenGraphics);
		flushGraphics();
		loading = false;
	}

	public final void setProgress(int value)
	{
		// Only the top is clamped. For example, showProgress(10) then showProgress(95) gives 105,
		// stored as 100.
		this.loadProgress = value < 100 ? value : 100;
	}

	public final Graphics getBackBuffer()
	{
		return screenGraphics;
	}

	public final void paint(Graphics g)
	{
		// The host's flushGraphics repaints through paint with the display's graphics. That call
		// only shows the back buffer; the frame itself runs on the game thread alone.
		if (g != screenGraphics)
		{
			super.paint(g);
			return;
		}
		g.setFont(smallFont);
		// -128 means no key; a latched press becomes this frame's currentKey.
		if (lastKey != -128)
		{
			currentKey = lastKey;
		}
		if (loading)
		{
			if (loadProgress > 100)
			{
				loadProgress = 100;
			}
			drawSplash(0);
			// Centres the bar image horizontally and sits it 8 px above the bottom edge.
			drawX = 240 - loadingImage.getWidth() >> 1;
			drawY = 320 - loadingImage.getHeight() - 8;
			g.drawImage(loadingImage, drawX, drawY, 0);
			g.setColor(20704);
			// The width is scaled by 256 to keep precision: at 50%, (50 << 8) / 100 = 128, times
			// 82 is 10496, and >> 8 gives 41 of 82 px.
			g.fillRect(drawX + 12, drawY + 3, (loadProgress << 8) / 100 * 82 >> 8, 4);
			// discard pending key input
			currentKey = -128;
			lastKey = -128;
			// The early return skips the release handling at the end of paint, so it is repeated
			// here.
			if (releasePending)
			{
				pressedKey = -128;
				releasePending = false;
			}
			return;
		}
		switch (screenState)
		{
			case -128: // pop dialog text
				drawText(message, 0, 160, 0, 16777215);
				break;
			case 0:// ask whether to enable sound
				if (currentKey == cursorConfirm[2] || currentKey == cursorCancel[2])
				{
					// Either soft key answers: the left one (confirm) sets soundOn to 1, the right
					// one sets it to 0.
					soundOn = (byte) (currentKey == cursorConfirm[2] ? 1 : 0);
					screenState++;
					loadScreenImages();
					// Restarting the count makes each logo last a full 16 frames; the frameCount
					// != 0 test keeps the first frame from advancing.
					frameCount = 0;
				}
				else
				{
					fillScreen(16777215);
					drawText("\u662f\u5426\u5f00\u542f\u97f3\u6548\uff1f", 240 - smallFont.stringWidth("\u662f\u5426\u5f00\u542f\u97f3\u6548\uff1f") >> 1, 320 - lineHeight >> 1, 0, 16750080);
					drawCursor(cursorConfirm);
					drawCursor(cursorCancel);
				}
				break;
			case 1:// logo screens
			case 2:
			case 3:
				if (frameCount != 0 && (frameCount & 15) == 0)
				{
					screenState++;
					loadScreenImages();
					// After the third logo the state is 4, the cover, and cover clip 0 plays.
					if (screenState == 4)
					{
						playSound((byte) 0);
					}
				}
				else
				{
					drawSplash(16777215);
				}
				break;
			case 4:// cover
				// 15 is what mapKey returns for FIRE and for key 5.
				if (currentKey == 15)
				{
					loadLevelAssets();
					// The menu opens on entry 1 when a save exists, else on 2; loadLevelAssets has
					// just run checkSaveExists.
					setSequence(sequenceMain, saveExists ? 1 : 2);
					// State 4 stays beneath the menu on the stack; goBackTo(6) unwinds to this
					// level.
					pushState((byte) 6);
				}
				else
				{
					drawSplash(0);
					if ((frameCount & 7) < 4)
					{
						screenGraphics.drawImage(blinkImage, 240 - blinkImage.getWidth() >> 1, 318 - blinkImage.getHeight(), 0);
					}
				}
				break;
			case 6:// main menu
				// Entries 0 to 6 follow the order of sequenceMain.
				if (currentKey == cursorConfirm[2] || currentKey == 15)
				{
					switch (sequenceIndex)
					{
						case 0:
							Bootstrap.setState(0);
							break;
						case 1:// continue from save
							// The destination state is pushed first and state 12 on top of it.
							// State 12 plays the slide-out, installs the pending sequence and then
							// pops to the destination.
							pushState((byte) 16);
							startSequence(null, -1);
							pushState((byte) 12);
							break;
						case 2:// new game
							pushState((byte) 19);
							startSequence(null, -1);
							pushState((byte) 12);
							break;
						case 3:// options menu
							startSequence(sequenceOptions, 0);
							pushState((byte) 9);
							pushState((byte) 12);
							break;
						case 4:// rules
							startSequence(null, -1);
							setText("^\u6E38\u620F\u64CD\u4F5C\u8BF4\u660E\n\u79FB\u52A8\uFF1A\n~\u65B9\u5411\u952E\u62162,4,6,8\u952E\u63A7\u5236\u6B63\u5411\u79FB\u52A8\uFF0C1,3,7,9\u952E\u63A7\u5236\u659C\u5411\u79FB\u52A8\u3002\n^\u5FEB\u901F\u8DD1\u52A8\uFF1A\n~\u53CC\u51FB\u79FB\u52A8\u6309\u952E\u5E76\u4E14\u6301\u7EED\u6309\u4F4F\u3002\n^\u666E\u901A\u653B\u51FB\uFF1A\n~5\u53F7\u952E\u3002\n^\u84C4\u529B\u653B\u51FB\uFF1A\n~\u6309\u4F4F5\u53F7\u952E\u5E76\u6301\u7EED\u4E00\u6BB5\u65F6\u95F4\u3002\u4E0B\u6B21\u653B\u51FB\u5C06\u5448\u73B0\u84C4\u529B\u653B\u51FB\u3002\n^\u666E\u901A\u8DF3\u8DC3\uFF1A\n~0\u53F7\u952E\u3002\n^\u666E\u901A\u9632\u5FA1\uFF1A\n~*\u53F7\u952E\u3002\n\u66F4\u591A\u64CD\u4F5C\u6280\u80FD\u5C06\u5728\u6E38\u620F\u8FDB\u884C\u4E2D\u7ED9\u4E88\u63D0\u793A\u3002");
							pushState((byte) 14);
							pushState((byte) 12);
							break;
						case 5:// about
							startSequence(null, -1);
							setText("^\u5173\u4E8E\u6E38\u620F\uFF1A\n~\u638C\u8DC3\u65F6\u7A7A\u6709\u9650\u516C\u53F8");
							pushState((byte) 15);
							pushState((byte) 12);
							break;
						case 6:// quit
							// Clearing running ends run's loop after this frame, which then calls
							// CMIDletAPP.quit.
							running = false;
							break;
						default:
							break;
					}
				}
				else
				{
					// Up and down keys start a rotation; updateSequence then animates and draws
					// the ring.
					setMoveDirection(currentKey);
					updateSequence();
				}
				break;
			case 7: // death
				stage.paint(g);
				drawIcon(1);
				drawCursor(cursorConfirm);
				drawCursor(cursorCancel);
				// Cancel closes any open dialog and returns to the main menu on entry 1.
				if (currentKey == cursorCancel[2])
				{
					if (controller != null)
					{
						controller.close();
						controller = null;
					}
					setSequence(sequenceMain, 1);
					goBackTo(6);
				}
				else if (currentKey == cursorConfirm[2])
				{
					if (controller != null)
					{
						controller.close();
						controller = null;
					}
					// Confirm changes the player record and saves it, unwinds to the menu, reloads
					// levelId with preserveExtra true and pushes the level state again.
					Player2 player = (Player2) stage.getSprite(0);
					player.lives = 1;
					player.applyDamage(player.maxHp);
					stage.savePlayer();
					goBackTo(6);
					loadLevel(levelId, false, true);
					pushState((byte) 8);
				}
				break;
			case 8: // Stage
				if (currentKey == cursorAttack[2])
				{
					// The left soft key opens the in-game ring on entry 0, resume.
					setSequence(sequenceLevel, 0);
					pushState((byte) 13);
				}
				else if (currentKey == cursorSkip[2])
				{
					// The right soft key saves the player and shows state 23; confirming there
					// calls restorePlayer and pops back to the level.
					stage.savePlayer();
					pushState((byte) 23);
				}
				else
				{
					// occasionally play the ambient sound
					if (nextRandom() == 0)
					{
						// difficulty + 1 is clip 1 to 3, the one loadLevel loaded for this tier.
						playSound((byte) (difficulty + 1));
				    }
				    // preparing SpriteObjects
					logDebug(254, 0, "0");
				    // Order matters: sprites update with the held and the fresh key, the visible
				    // set is gathered, the camera follows, then the world and the HUD are drawn
				    // over it.
				    stage.updateSprites(pressedKey, currentKey);
				    stage.collectVisible();
				    // logDebug prints only for id 0, so these calls with 254 print nothing.
				    logDebug(254, 1, "1");
				    stage.centerCamera(false);
				    logDebug(254, 2, "2");
				    stage.paint(g);
				    logDebug(254, 3, "3");
				    drawHud();
					// menu soft key
					drawCursor(cursorAttack);
					// right soft key, blinking once the player is ready
					if (!ready)
					{
						drawCursor(cursorSkip);
					}
					else if ((frameCount & 3) == 0)
					{
						drawCursor(cursorSkip);
					}
				}
				break;
			case 9:// options
				if (currentKey == cursorConfirm[2] || currentKey == 15)
				{
					// In the options ring, entries 0 and 1 set soundOn directly (0 stops all
					// sounds, 1 plays the click), and entries 2 to 4 set optionChoice.
					if (sequenceIndex < 2)
					{
						soundOn = sequenceIndex;
						if(soundOn == 0)
						{
							sound.stopAllSounds();
						}
						else
						{
							playSound((byte) 4);
						}
					}
					else
					{
						optionChoice = sequenceIndex;
					}
				}
				else if (currentKey == cursorBack[2])
				{
					// Back pops to the menu below, 6 or 13, and slides that ring back in on its
					// options entry: 3 in the main ring, 2 in the in-game ring.
					popState();
					if (screenState == 6)
					{
						startSequence(sequenceMain, 3);
					}
					else
					{
						startSequence(sequenceLevel, 2);
					}
					pushState((byte) 12);
				}
				else
				{
					setMoveDirection(currentKey);
				}
				// Runs on every frame, after a key too, so the ring keeps animating and drawing.
				updateSequence();
				// drawing cursor
				drawCursor(cursorConfirm);
				drawCursor(cursorBack);
				break;
			case 10:// dialog
				// While controller.flipped is true the world runs; otherwise the dialog takes the
				// keys. The stage is drawn in both cases.
				if (controller.flipped)
				{
					stage.updateSprites(pressedKey, currentKey);
					stage.centerCamera(false);
				}
				else
				{
					controller.tick(pressedKey, currentKey);
				}
				stage.collectVisible();
				stage.paint(g);

				break;
			case 11:// loading
				// placePlayer true moves the player to pendingX/pendingY facing pendingDir. The
				// pop returns to the state beneath, which is 8 when queueLevelChange or loadGame
				// pushed this one.
				loadLevel(pendingLevel, true, true);
				stage.refreshSprites();
				stage.collectVisible();
				popState();
				break;
			case 12:// move the sequence to destined command
				// Returns true only on the frame the slide-out reaches step 0. A pending index of
				// -1 keeps sequenceIndex, and a null pending sequence is stored until a later
				// setSequence.
				if (updateSequence())
				{
					setSequence(pendingSequence, pendingIndex);
					popState();
				}
				break;
			case 13:// submenu
				if (currentKey == cursorConfirm[2])
				{
					switch (sequenceIndex)
					{
						case 0:// resume
							// Resume pops 13 first, so state 12 runs its slide-out over the level
							// before popping back to 8.
							popState();
							startSequence(null, -1);
							pushState((byte) 12);
							break;
						case 1:// save game
							pushState((byte) 17);
							startSequence(null, -1);
							pushState((byte) 12);
							break;
						case 2:// options menu
							startSequence(sequenceOptions, 0);
							pushState((byte) 9);
							pushState((byte) 12);
							break;
						case 3:// rules
							startSequence(null, -1);
							setText("^\u6E38\u620F\u64CD\u4F5C\u8BF4\u660E\n\u79FB\u52A8\uFF1A\n~\u65B9\u5411\u952E\u62162,4,6,8\u952E\u63A7\u5236\u6B63\u5411\u79FB\u52A8\uFF0C1,3,7,9\u952E\u63A7\u5236\u659C\u5411\u79FB\u52A8\u3002\n^\u5FEB\u901F\u8DD1\u52A8\uFF1A\n~\u53CC\u51FB\u79FB\u52A8\u6309\u952E\u5E76\u4E14\u6301\u7EED\u6309\u4F4F\u3002\n^\u666E\u901A\u653B\u51FB\uFF1A\n~5\u53F7\u952E\u3002\n^\u84C4\u529B\u653B\u51FB\uFF1A\n~\u6309\u4F4F5\u53F7\u952E\u5E76\u6301\u7EED\u4E00\u6BB5\u65F6\u95F4\u3002\u4E0B\u6B21\u653B\u51FB\u5C06\u5448\u73B0\u84C4\u529B\u653B\u51FB\u3002\n^\u666E\u901A\u8DF3\u8DC3\uFF1A\n~0\u53F7\u952E\u3002\n^\u666E\u901A\u9632\u5FA1\uFF1A\n~*\u53F7\u952E\u3002\n\u66F4\u591A\u64CD\u4F5C\u6280\u80FD\u5C06\u5728\u6E38\u620F\u8FDB\u884C\u4E2D\u7ED9\u4E88\u63D0\u793A\u3002");
							pushState((byte) 14);
							pushState((byte) 12);
							break;
						case 4:// about
							startSequence(null, -1);
							setText("^\u5173\u4E8E\u6E38\u620F\uFF1A\n~\u638C\u8DC3\u65F6\u7A7A\u6709\u9650\u516C\u53F8");
							pushState((byte) 15);
							pushState((byte) 12);
							break;
						case 5:// reverting back to main menu
							startSequence(sequenceMain, 6);
							goBackTo(6);// revert back to main menu page with cursor locate in <Exit>
							pushState((byte) 12);
							break;
						default:
							break;
					}
				}
				else
				{
					setMoveDirection(currentKey);
				}
				updateSequence();
				break;
			case 14:// rules
			case 15:// about
				if (currentKey == cursorBack[2])
				{
					// Clears the text, then restores the ring beneath on the entry that opened
					// this panel: rules 4 or about 5 in the main ring, 3 or 4 in the in-game ring.
					setText(null);
					boolean isRulePanel = screenState == 14;
					popState();
					if (screenState == 6)
					{
						setSequence(sequenceMain, isRulePanel ? 4 : 5);// main menu
					}
					else
					{
						setSequence(sequenceLevel, isRulePanel ? 3 : 4);// submenu
					}
				}
				else if (currentKey == cursorConfirm[2] && !textDone)
				{
					// On a full page, the next page starts where the last layout stopped.
					if (lineBreak)
					{
						lineBreak = false;
						textPos = textLimit;
					}
					else
					{
						// Otherwise the limit is raised so the next layout draws the rest of the
						// page at once.
						textLimit = 65536;
					}
				}
				else
				{
					drawFrame(10, 10, 240, 320, 6960896);
					// layoutText returns one past the last character drawn, so the next frame
					// draws one more. Traced: a limit of 0 draws character 0 and returns 1; the
					// next frame draws 0 to 1 and returns 2.
					textLimit = layoutText(10, 10, 240, 320);
					if (textDone)
					{
						drawCursor(cursorBack);
					}
					else if (lineBreak || (frameCount & 15) < 8)
					{
						drawCursor(cursorConfirm);
					}
				}
				break;
			case 16:// load game panel
				drawSplash(0);
				// A save that cannot be read shows the same panel as no save, with back.
				if (!saveExists || !loadGame())
				{
					// Reached when there is no save or loadGame failed, so loadGame is tried again
					// on each frame this panel stays up; on success it has pushed 8 and 11.
					drawIcon(0);
					drawCursor(cursorBack);
					if (currentKey == cursorBack[2])
					{
						goBackTo(6);
						setSequence(sequenceMain, 1);
					}
				}
				break;
			case 17:// save game panel
				drawStage();
				// Without an earlier save the game is written at once; otherwise the overwrite
				// prompt, icon 2, waits for confirm or back.
				boolean directSave = true;
				if (saveExists)
				{
					directSave = false;
					drawIcon(2);
					drawCursor(cursorConfirm);
					drawCursor(cursorBack);
					if (currentKey == cursorBack[2])
					{
						goBackTo(13);
						setSequence(sequenceLevel, 1);
					}
					else if (currentKey == cursorConfirm[2])
					{
						directSave = true;
					}
				}
				if (directSave)
				{
					saveGame();
					// State 18 sits on 17, so goBackTo(13) on confirm removes both.
					pushState((byte) 18);
				}
				break;
			case 18:// notify save
				drawStage();
				drawIcon(3);
				drawCursor(cursorConfirm);
				if (currentKey == cursorConfirm[2])
				{
					goBackTo(13);
					setSequence(sequenceLevel, 0);
				}
				break;
			case 19:// new game
				// Clears flags and stats and starts level 0 without a pending position; startGame
				// does the same with level 1.
				resetStage();
				loadLevel(0, false, false);
				pushState((byte) 8);
				break;
			case 20:// route to the next world or show the ending
				// Tier 0 sets flag 31 and loads level 4, and tier 1 sets flag 30 and loads level
				// 9. setDifficultyFor puts those levels in tiers 1 and 2, so each pass moves one
				// tier on, and goBackTo(8) removes state 20.
				if (difficulty == 0)
				{
					stage.setFlag(31, true);
					stage.savePlayer();
					loadLevel(4, false, true);
					goBackTo(8);
				}
				else if(difficulty == 1)
				{
					stage.setFlag(30, true);
					stage.savePlayer();
					loadLevel(9, false, true);
					goBackTo(8);
				}
				else
				{
					// Only the last tier reaches the ending text, shown in state 21.
					setText("\u968f\u7740\u4e09\u4e2a\u79cd\u65cf\u7684\u706d\u4ea1\uff0c\u201c\u79d1\u7279\u201d\u6210\u4e3a\u4e86\u4eba\u7c7b\u7684\u201c\u5b88\u62a4\u8005\u201d\u548c\u201c\u62d6\u59c6\u90a3\u65af\u4e4b\u5730\u201d\u7684\u57ce\u4e3b\uff0c\u4eba\u7c7b\u4e5f\u91cd\u83b7\u81ea\u7531\uff0c\u8db3\u8ff9\u4e5f\u4ece\u201c\u62d6\u59c6\u90a3\u65af\u4e4b\u5730\u201d\u7684\u56db\u5468\u4e0d\u65ad\u8513\u5ef6\uff0c\u6210\u4e3a\u5730\u7403\u6700\u5927\u7684\u79cd\u65cf\u3002\u4eba\u7c7b\u4e5f\u548c\u5176\u4ed6\u5c0f\u7684\u79cd\u65cf\u548c\u8c10\u5171\u5b58\uff0c\u4ece\u6b64\u8fdb\u5165\u4e86\u548c\u5e73\u5e74\u4ee3\u3002");
					pushState((byte) 21);
				}
				break;
			case 21:// ending text
				if (currentKey == cursorConfirm[2])
				{
					// Confirm on finished text returns to the main menu on entry 0; otherwise it
					// pages like states 14 and 15.
					if (textDone)
					{
						setText(null);
						setSequence(sequenceMain, 0);
						goBackTo(6);
					}
					else if (lineBreak)
					{
						lineBreak = false;
						textPos = textLimit;
					}
					else
					{
						textLimit = 65536;
					}
				}
				else
				{
					drawFrame(10, 10, 240, 320, 6960896);
					textLimit = layoutText(10, 10, 240, 320);
					if (lineBreak || (frameCount & 15) < 8)
					{
						drawCursor(cursorConfirm);
					}
				}
				break;
			case 22:
				// Only sprite 0 is ticked, with -128 for both keys, so it moves without player
				// input.
				stage.getSprite(0).tick((byte) -128, (byte) -128);
				stage.collectVisible();
				stage.paint(g);
				break;
			case 23:
				if (currentKey == cursorConfirm[2])
				{
					stage.restorePlayer();
					popState();
				}
				else
				{
					stage.paint(g);
					stage.drawHud(screenGraphics, currentKey);
				}
				break;
		}
		// Synchronized with keyPressed. If no new press came in during this frame, the latched key
		// is cleared so it acts once; a press that came mid-frame changed lastKey and survives to
		// the next frame.
		synchronized (this)
		{
			if (lastKey == currentKey && lastKey != -128)
			{
				currentKey = -128;
				lastKey = -128;
			}
		}
		// A release seen during the frame clears the held key only now, after this frame used it.
		if (releasePending)
		{
			pressedKey = -128;
			releasePending = false;
		}
	}

	/**
	 * Static entry through CMIDletAPP.canvas; it matches state 19 but loads level 1.
	 */
	public static final void startGame()
	{
		CMIDletAPP.canvas.resetStage();
		CMIDletAPP.canvas.loadLevel(1, false, false);
		CMIDletAPP.canvas.pushState((byte) 8);
	}

	private final void resetStage()
	{
		stage.clearFlags();
		stage.clearStats();
		ready = false;
	}

	/**
	 * Traced: level 2 or 14 gives tier 0, 5 or 15 gives tier 1, and 9 or 12 gives tier 2.
	 */
	private final void setDifficultyFor(int levelId)
	{
		// tier by level number
		if (levelId <= 3 || levelId == 14)
		{
			difficulty = 0;
		}
		else if (levelId <= 8 || levelId == 15)
		{
			difficulty = 1;
		}
		else
		{
			difficulty = 2;
		}
	}

	/**
	 * Loads sprites from "/<id>.sprite.out", then the tile set and map of the tier and the tier's
	 * clip. It focuses sprite 0, optionally places the player and centres the camera. An exception
	 * is printed and stops the load where it happened.
	 */
	public final void loadLevel(int levelId, boolean placePlayer, boolean preserveExtra)
	{
		// Collection runs before and after so the previous level's data can be freed before the
		// next loads.
		System.gc();
		try
		{
			this.levelId = levelId;
			// set game difficulty according to progress
			setDifficultyFor(this.levelId);
			// load level
			setProgress(0);
			System.gc();
			showProgress(10);
			logDebug(360, 1, "1");
			DataInputStream reader = openResource(new StringBuffer("/").append(levelId).append(".sprite.out").toString());
			stage.loadSprites(reader, preserveExtra);
			reader.close();
			reader = null;
			// initialize geometry
			tileMap.setTileSet(difficulty);
			tileMap.loadMap(this.levelId);
			// 10 plus 95 is 105, clamped to 100 by setProgress.
			showProgress(95);
			sound.loadSound((byte) (difficulty + 1));
			// focus main player
			stage.focusIndex = 0;
			stage.requestRecenter();
			logDebug(364, 1, "2");
			Player2 player = (Player2) stage.getSprite(0);
			if (placePlayer)
			{
				// set player position
				player.moveTo(pendingX, pendingY, false);
				// The pending values come from queueLevelChange or loadGame.
				player.savePos();
				player.setState(pendingDir);
			}
			// ready is false only while the player has no points.
			this.ready = player.points != 0;
			stage.centerCamera(true);
			stage.setDrawing(true);
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
		System.gc();
	}

    // plays a sound effect if sound is enabled
    public final void playSound(byte index)
    {
    	// No clip plays unless soundOn is exactly 1.
    	if (soundOn != 1)
    	{
    		return;
    	}
    	
    	switch (index)
    	{
    		// Clip 5 is skipped whenever sound.isMidiReady() returns true.
    		case 5:
    			if(sound.isMidiReady())
    			{
    				return;
    			}
        		sound.playSound(index);
    			break;
    		
    		default:
    			sound.playSound(index);
    			break;
    	}
    }
    
	/**
	 * Stores the target and the player's current state, saves the player, and pushes 11 so the
	 * next frame loads the level.
	 */
	public final void queueLevelChange(byte levelEntry, int x, int y, Player2 player)
	{
		pendingLevel = levelEntry;
		pendingX = x;
		pendingY = y;
		pendingDir = player.state;
		stage.savePlayer();
		pushState((byte) 11);
	}

	private final boolean loadGame()
	{
		RecordStore store = null;
		try
		{
			store = RecordStore.openRecordStore("iso_he_man", false);
			// read data
			byte[] array = store.getRecord(1);
			// Record 1 is read; a new store's first addRecord gets id 1, which saveGame relies on.
			ByteArrayInputStream byteReader = new ByteArrayInputStream(array);
			DataInputStream dataReader = new DataInputStream(byteReader);
			// The read order must match saveGame: byte level, int x, int y, byte direction, then
			// stats and flags.
			pendingLevel = dataReader.readByte();
			pendingX = dataReader.readInt();
			pendingY = dataReader.readInt();
			pendingDir = dataReader.readByte();
			stage.loadStats(dataReader);
			stage.loadFlags(dataReader);
			// end of read
			dataReader.close();
			byteReader.close();
			store.closeRecordStore();
			store = null;
			// The stack gains 8 and then 11; state 11 loads pendingLevel and pops to 8.
			pushState((byte) 8);
			pushState((byte) 11);
			return true;
		}
		catch (Exception e)
		{
			e.printStackTrace();
			try
			{
				if (store != null)
				{
					store.closeRecordStore();
					store = null;
				}
			}
			catch (Exception exc2)
			{
				System.out.println(exc2.getMessage());
			}
		}
		return false;
	}

	private final void saveGame()
	{
		RecordStore store = null;
		try
		{
			// saveExists chooses between creating the store and adding record 1, or overwriting
			// record 1 of the existing store.
			if (saveExists)
			{
				store = RecordStore.openRecordStore("iso_he_man", false);
			}
			else
			{
				store = RecordStore.openRecordStore("iso_he_man", true);
			}
			// write data
			ByteArrayOutputStream byteWriter = new ByteArrayOutputStream();
			DataOutputStream dataWriter = new DataOutputStream(byteWriter);
			Player2 player = (Player2) stage.getSprite(0);
			// writeByte keeps the low 8 bits, so a level id reads back unchanged through readByte
			// only in -128 to 127.
			dataWriter.writeByte(this.levelId);
			dataWriter.writeInt(player.posX);
			dataWriter.writeInt(player.posY);
			dataWriter.writeByte(player.normalizeState((byte) 0));
			stage.saveStats(dataWriter);
			stage.saveFlags(dataWriter);
			if (!saveExists)
			{
				store.addRecord(byteWriter.toByteArray(), 0, byteWriter.size());
			}
			else
			{
				store.setRecord(1, byteWriter.toByteArray(), 0, byteWriter.size());
			}
			// end of write
			dataWriter.close();
			byteWriter.close();
			store.closeRecordStore();
			store = null;
			// Set only after a full write, so the next save overwrites instead of adding.
			saveExists = true;
		}
		catch (Exception e)
		{
			e.printStackTrace();
			try
			{
				if (store != null)
				{
					store.closeRecordStore();
					store = null;
				}
			}
			catch (Exception exc2)
			{
				System.out.println(exc2.getMessage());
			}
		}
	}

	private final void loadLevelAssets()
	{
		try
		{
			// The steps add up to 100: 10, 20, 20, 20, 20, 10.
			setProgress(0);
			showProgress(10);
			tileMap = new TileMap(this);
			// Each resource holds PNG images one after another, which loadImages splits; the map
			// is loaded before the SpriteManager that takes it.
			DataInputStream reader = openResource("/i");
			tileMap.load(reader);
			reader.close();
			reader = null;
			showProgress(20);
			stage = new SpriteManager(this, tileMap);
			reader = openResource("/menu");
			loadFrameImages(reader);
			reader.close();
			reader = null;
			showProgress(20);
			reader = openResource("/hint");
			loadIconImages(reader);
			reader.close();
			reader = null;
			showProgress(20);
			reader = openResource("/ui");
			loadUiImages(reader);
			reader.close();
			reader = null;
			showProgress(20);
			loadDashImages();
			showProgress(10);
			// load effects
			loadAlphaImage();

			checkSaveExists();
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
	}

	private final void loadUiImages(DataInputStream reader)
			throws IOException
	{
		loadSpriteSheet();
		this.hudImages = new Image[16];
		// hudImages[5] to [14] are the digits 0 to 9 used by drawNumber.
		loadImages(reader, this.hudImages, 2449);
	}

	public final void drawHud()
	{
		Player2 player = (Player2) stage.getSprite(0);
		// drawing HP
		screenGraphics.drawImage(hudImages[0], 0, 0, 0);
		// Width scaled by 256. For example, hp 30 of 60 gives (30 << 8) / 60 = 128, times 56 is
		// 7168, and >> 8 is 28 of 56 px.
		fillRect(18, 9, (player.hp << 8) / player.maxHp * 56 >> 8, 2, 16711708);
		drawNumber(43, 17, player.lives, 4);
		screenGraphics.drawImage(hudImages[1], 130, 2, 0);
		drawNumber(145, 2, player.defense, 4);
		screenGraphics.drawImage(hudImages[2], 81, 2, 0);
		drawNumber(103, 2, player.currentAttack, 4);
		screenGraphics.drawImage(hudImages[4], 188, 0, 0);
		int expHudWidth;
		// Past the end of the threshold table the bar is drawn full, 44 px.
		if (player.level >= Player2.LEVEL_THRESHOLDS.length)
		{
			expHudWidth = 44;
		}
		else
		{
			// drawX is the exp still needed for the next threshold and drawY the width of the
			// current span; player.level - 1 needs level at least 1.
			drawX = Player2.LEVEL_THRESHOLDS[player.level] - player.exp;
			drawY = Player2.LEVEL_THRESHOLDS[player.level] - Player2.LEVEL_THRESHOLDS[player.level - 1];
			// Traced: a span of 100 with 25 left gives (75 << 8) / 100 = 192, times 44 is 8448,
			// and >> 8 is 33 px.
			expHudWidth = (drawY - drawX << 8) / drawY * 44 >> 8;
		}
		fillRect(194, 18, expHudWidth, 2, 20991);
		drawNumber(227, 2, player.level, 4);
	}

	public final void drawNumber(int x, int y, int number, int anchor)
	{
		// Zero needs its own path because the digit loop would draw nothing.
		if (number == 0)
		{
			if (anchor == 8)
			{
				x -= 5;
			}
			screenGraphics.drawImage(hudImages[5], x, y, 0);
			return;
		}
		byte i = 0;
		while (number != 0)
		{
			digitBuffer[i] = (byte) (number % 10);
			number /= 10;
			i++;
			// Anchor 8 moves x left 5 px per digit so the number ends at the given x. For example,
			// 305 at x 100 draws 3, 0 and 5 at 85, 90 and 95.
			if (anchor == 8)
			{
				x -= 5;
			}
		}
		i--;
		while (i >= 0)
		{
			screenGraphics.drawImage(hudImages[5 + digitBuffer[i]], x, y, 0);
			x += 5;
			i--;
		}
	}

	public final void loadDashImages()
			throws IOException
	{
		dashImages = new Image[8];
		for (byte i = 0; i < 4; i++)
		{
			dashImages[i] = Image.createImage(new StringBuffer("/dhk-").append(i + 1).append(".png").toString());
			// Copies use the top-left 10×10 of each piece: piece 3 is flipped vertically, the
			// others mirrored left to right.
			dashImages[4 + i] = Image.createImage(dashImages[i], 0, 0, 10, 10, i == 3 ? Sprite.TRANS_MIRROR_ROT180 : Sprite.TRANS_MIRROR);
		}
	}

	public final void loadFrameImages(DataInputStream reader)
			throws IOException
	{
		frameImages = new Image[14];
		// Each buffer size must hold the largest PNG in its resource, because loadImages collects
		// one image at a time in it.
		loadImages(reader, frameImages, 576);
	}

	public final void loadIconImages(DataInputStream reader)
			throws IOException
	{
		iconImages = new Image[4];
		loadImages(reader, iconImages, 1417);
	}

	public final void loadSpriteSheet()
	{
		try
		{
			// A failed load leaves spriteSheet as it was.
			spriteSheet = Image.createImage("/an.png");
		}
		catch (IOException e)
		{
		}
	}

	public static final void drawFrame(int leftX, int upY, int rightX, int downY, int color)
	{
		// All edges move 10 px up and left, so a 10 px tile placed at the new right or bottom edge
		// ends on the given coordinate.
		leftX -= 10;
		upY -= 10;
		rightX -= 10;
		downY -= 10;
		// -1 skips the fill and draws only the border.
		if (color != -1)
		{
			fillRect(leftX, upY, rightX - leftX, downY - upY, color);
		}

		for (int i = leftX; i < rightX; i += 10)
		{
			GameScreen.drawDashImage(3, i, upY);
			GameScreen.drawDashImage(7, i, downY);
		}
		for (int i = upY; i < downY; i += 10)
		{
			GameScreen.drawDashImage(2, leftX, i);
			GameScreen.drawDashImage(6, rightX, i);
		}
		// draw four corners
		drawDashImage(0, leftX, upY);
		// Corners are drawn after the edge tiles so they cover them.
		drawDashImage(4, rightX, upY);
		drawDashImage(1, leftX, downY);
		drawDashImage(5, rightX, downY);
	}

	public static final void drawDashImage(int index, int x, int y)
	{
		screenGraphics.drawImage(dashImages[index], x, y, 0);
	}

	private final void loadAlphaImage()
			throws IOException
	{
		Image.createImage("/alpha.png");
	}

	public final DataInputStream openResource(String fileName)
	{
		return new DataInputStream(getClass().getResourceAsStream(fileName));
	}

	public static final void fillScreen(int color)
	{
		fillRect(0, 0, 240, 320, color);
	}

	public static final void fillRect(int x, int y, int width, int height, int rgbColor)
	{
		int oldRgbColor = screenGraphics.getColor();
		screenGraphics.setColor(rgbColor);
		screenGraphics.fillRect(x, y, width, height);
		screenGraphics.setColor(oldRgbColor);
	}

	public static final void drawText(String text, int x, int y, int anchor, int color)
	{
		int oldRgbColor = screenGraphics.getColor();
		screenGraphics.setColor(color);
		// Anchor 8 right-aligns at x, 1 centres, any other value starts at x; drawString then uses
		// anchor 0, which is top-left.
		if (anchor == 8)
		{
			x -= screenGraphics.getFont().stringWidth(text);
		}
		else if (anchor == 1)
		{
			x -= screenGraphics.getFont().stringWidth(text) >> 1;
		}
		screenGraphics.drawString(text, x, y, 0);
		screenGraphics.setColor(oldRgbColor);
	}

	/**
	 * Installs a ring at once at step 0, so updateSequence plays its slide-in; a negative index
	 * keeps the current entry.
	 */
	private final void setSequence(byte[] array, int index)
	{
		this.activeSequence = array;
		stepIndex = 0;
		if (index >= 0)
		{
			sequenceIndex = (byte) index;
		}
	}

	private final void startSequence(byte[] array, int index)
	{
		// slide the current items out, then switch to the pending sequence
		revert = true;
		// The slide-out counts down from here; state 12 installs the pending ring when it ends.
		stepIndex = slotCount;
		pendingSequence = array;
		pendingIndex = index;
	}

	/**
	 * Key 9, down or 8, rotates forward; key 5, up or 2, rotates back. A stepTicks of 1 starts the
	 * rotation that updateSequence counts.
	 */
	private final void setMoveDirection(int keyCode)
	{
		if (keyCode == 9)
		{
			stepTicks = 1;
			movingRight = true;
			playSound((byte) 4);
		}
		else if (keyCode == 5)
		{
			stepTicks = 1;
			movingRight = false;
			playSound((byte) 4);
		}
	}

	/**
	 * Wraps only once, so it holds for -length to 2·length - 1. With 7 entries, 7 gives 0, 8 gives
	 * 1 and -1 gives 6.
	 */
	private final byte wrapIndex(byte index)
	{
		if (index >= activeSequence.length)
		{
			index -= activeSequence.length;
		}
		else if (index < 0)
		{
			index += activeSequence.length;
		}
		return index;
	}

	private final void drawStage()
	{
		drawSplash(0);
		stage.paint(screenGraphics);
	}

	private final void drawSplash(int color)
	{
		fillScreen(color);
		if (logoImage != null)
		{
			screenGraphics.drawImage(logoImage, 240 - logoImage.getWidth() >> 1, 320 - logoImage.getHeight() >> 1, 0);
		}
	}

	public final void drawIcon(int index)
	{
		int iconWidth = iconImages[pageOrder[index]].getWidth();
		int iconHeight = iconImages[pageOrder[index]].getHeight();
		int x = 240 - iconWidth >> 1;
		int y = 320 - iconHeight >> 1;
		// The 10 px added here cancel drawFrame's shift, so the border surrounds the centred icon.
		drawFrame(x, y, x + iconWidth + 10, y + iconHeight + 10, 6960896);
		screenGraphics.drawImage(iconImages[pageOrder[index]], x, y, 0);
	}

	/**
	 * Draws the stage, then either one slide frame or the ring. It returns true only on the frame
	 * a slide-out finishes, which state 12 waits for.
	 */
	private final boolean updateSequence()
	{
		drawStage();
		// advance the slide animation
		boolean needsAnimation = false;
		// A slide-in runs steps 1 to 4. A slide-out from 5 draws steps 4 down to 0, and the next
		// call returns true.
		if (!revert && stepIndex < slotCount - 1)
		{
			stepIndex++;
			needsAnimation = true;
		}
		else if (revert && stepIndex >= 0)
		{
			if (stepIndex == 0)
			{
				revert = false;
				return true;
			}
			stepIndex--;
			needsAnimation = true;
		}
		// drawing main menu
		if (needsAnimation)
		{
			// During a slide, the entries after and before the current one are drawn at the step's
			// prev and next offsets.
			byte iconIndex = wrapIndex((byte) (sequenceIndex + 1));
			screenGraphics.drawImage(frameImages[activeSequence[iconIndex]], -32 + nextX[stepIndex], 160 + nextY[stepIndex], 0);

			iconIndex = wrapIndex((byte) (sequenceIndex - 1));
			screenGraphics.drawImage(frameImages[activeSequence[iconIndex]], -32 + prevX[stepIndex], 160 + prevY[stepIndex], 0);
			screenGraphics.drawImage(frameImages[activeSequence[sequenceIndex]], -32 + currX[stepIndex], 160 + currY[stepIndex], 0);
			return false;
		}
		if (stepTicks > 0)
		{
			stepTicks++;
			// stepTicks goes 1 from the key, then 2 and 3 here, then 4 moves the entry on, so each
			// rotation takes three frames.
			if (stepTicks > 3)
			{
				stepTicks = 0;
				sequenceIndex += movingRight ? 1 : -1;
				sequenceIndex = wrapIndex(sequenceIndex);
			}
		}
		else
		{
			drawCursor(cursorConfirm);
		}
		// draw loop of main menu ring
		int skip = stepTicks - 1;
		// The skip value shifts the ring one slot per rotating frame: ticks 2 and 3 give skip 1
		// and 2, and idle gives 0.
		drawFrame(-32 + xOffsets[0], 160 + yOffsets[0], -32 + xOffsets[0] + 48 + 10, 160 + yOffsets[0] + 12 + 10, 6960896);
		// Draws four entries three slots apart; phase / 3 says which of the four is at that slot.
		for (int phase = skip >= 0 ? skip : 0; phase < xOffsets.length; phase += 3)
		{
			int index = phase;
			int colorFaded = 0;
			int type = phase / 3;
			if (!movingRight && phase != 0)
			{
				// Turning back mirrors the slot so the ring moves the other way; for example,
				// phase 4 is drawn at slot 8.
				index = xOffsets.length - phase;// to judge the preset direction
			}
			screenGraphics.setFont(smallFont);
			switch (type)
			{
				case 0:// focused
					type = sequenceIndex;
					// highlight the selected entry
					if (stepTicks == 0)
					{
						screenGraphics.setFont(largeFont);
						// Large font and a 1 px bob on alternate frames mark the focused entry
						// while idle.
						colorFaded = frameCount & 1;
						if (screenState == 9)
						{
							// In the options ring, the 16×16 mark from the top of spriteSheet goes
							// beside the entry that matches the current setting.
							if (sequenceIndex < 2 && sequenceIndex == soundOn
									|| sequenceIndex >= 2 && sequenceIndex == optionChoice)
							{
								int iconX = -32 + xOffsets[0] + 48;
								int iconY = 160 + yOffsets[0] + (lineHeight - 16 >> 1);
								screenGraphics.setClip(iconX, iconY, 16, 16);
								screenGraphics.drawImage(spriteSheet, iconX, iconY, 0);
								screenGraphics.setClip(0, 0, 240, 320);
							}
						}
					}
					break;
				case 1:// offset left
					// Moving forward, slot 3 shows the previous entry and slot 9 the next; moving
					// back swaps them, to match the mirrored slots.
					type = sequenceIndex + (movingRight ? -1 : 1);
					break;
				case 2:// offset left 2
					type = sequenceIndex + (movingRight ? 2 : -2);
					break;
				case 3:// offset left 3
					type = sequenceIndex + (movingRight ? 1 : -1);
					break;
			}
			// The neighbours can be off by up to two, which wrapIndex's single wrap covers.
			type = wrapIndex((byte) type);
			// draw main menu text
			screenGraphics.drawImage(frameImages[activeSequence[type]], -32 + xOffsets[index], 160 + yOffsets[index] + colorFaded, 0);
		}
		return false;
	}

	public final synchronized void keyPressed(int keyCode)
	{
		// An unmapped key stores -128 in both fields.
		pressedKey = mapKey(keyCode);
		lastKey = pressedKey;
	}

	public final void keyReleased(int keyCode)
	{
		byte releaseKey = mapKey(keyCode);
		// Only keys that mapKey knows clear the held key.
		if (releaseKey != -128)
		{
			pressedKey = -128;
			releasePending = true;
		}
	}

	/**
	 * State 10 runs the dialog until goBack pops it.
	 */
	public final void setController(DialogBox controller)
	{
		this.controller = controller;
		pushState((byte) 10);
	}

	public final void goBack()
	{
		popState();
	}

	public final void drawCursor(byte[] action)
	{
		// The cursor is a 16×16 cell in a bottom corner, at y 304.
		drawX = 0;
		drawY = 304;
		if (action[1] == 0)
		{
			drawX = 224;
		}
		screenGraphics.setClip(drawX, drawY, 16, 16);
		// The sheet is shifted up by row × 16 and clipped, so only that row shows; cursorSkip's
		// row 4 draws the sheet at y 240.
		screenGraphics.drawImage(spriteSheet, drawX, drawY - action[0] * 16, 0);
		screenGraphics.setClip(0, 0, 240, 320);
	}

	private final byte mapKey(int keyCode)
	{
		// Arrows and digit keys share values: UP and 2 give 5, DOWN and 8 give 9, LEFT and 4 give
		// -7, RIGHT and 6 give 7, FIRE and 5 give 15.
		switch (keyCode)
		{
			case -1:// UP
				return 5;
			case -2:// DOWN
				return 9;
			case -3:// LEFT
				return -7;
			case -4:// RIGHT
				return 7;
			case -5:// FIRE
                return 15;
			case -6:// LEFT SOFT
				return -127;
			case -7:// RIGHT SOFT
				return -126;
			case 49:// 1
				return -6;
			case 50:// 2
				return 5;
			case 51:// 3
				return 6;
			case 52:// 4
				return -7;
			case 53:// 5
				return 15;
			case 54:// 6
				return 7;
			case 55:// 7
				return -8;
			case 56:// 8
				return 9;
			case 57:// 9
				return 8;
			case 48:// 0
				return 30;
			case 42:// *
				return 55;
			case 35:// #
				return 13;
		}
		return -128;
	}

	public final void loadImages(InputStream reader, Image[] images, int bufferSize)
			throws IOException
	{
		// One byte is read at a time; each image is cut from the buffer once its end pattern is
		// seen, and the buffer then starts over.
		byte[] buffer = new byte[bufferSize];
		short pointer = 0;
		short activeImage = 0;
		// Stops after images.length images, leaving any later bytes unread.
		while (activeImage < images.length)
		{
			buffer[pointer] = (byte) reader.read();
			// search for the end of a PNG (IEND chunk tag and CRC)
			if (pointer >= 7 && buffer[pointer - 7] == 73 && buffer[pointer - 5] == 78 && buffer[pointer - 3] == -82 && buffer[pointer - 1] == 96)
			{
				// extract image
				images[activeImage] = Image.createImage(buffer, 0, pointer + 1);
				// initialize cursor index
				activeImage++;
				// The buffer restarts at 0 for the next image.
				pointer = 0;
			}
			else
			{
				pointer++;
			}
		}
	}

	/**
	 * Draws inside the box from textPos through textLimit and returns where to resume: one past
	 * the last character drawn, or the character at which the page filled.
	 */
	public final int layoutText(int leftX, int upY, int rightX, int downY)
	{
		int startX = leftX;
		int startY = upY;
		int charCount = textPos;
		// The color set by a ^, & or ~ marker stays in force for the characters that follow it.
		while (charCount <= textLimit)
		{
			// Running off the end sets textDone, which shows the back cursor in states 14 and 15.
			if (charCount >= textChars.length)
			{
				textDone = true;
				return charCount;
			}
			char nextChar = textChars[charCount];
			// wrap at the right edge or on a newline
			if (startX + cjkCharWidth > rightX || nextChar == 10)
			{
				// The fit test uses cjkCharWidth even before narrow characters, so a line breaks
				// whenever a wide character might not fit.
				startX = leftX;
				startY += lineHeight;
				if (startY + lineHeight > downY)
				{
					lineBreak = true;
					// At the page end a run of newlines is skipped, so the next page does not
					// start blank.
					if (nextChar == 10)
					{
						while (charCount < textChars.length && textChars[charCount] == 10)
						{
							charCount++;
						}
					}
					return charCount;
				}
			}
			if (nextChar == 10)
			{
				// empty line
			}
			else if (nextChar == 13)// PAUSE
			{
				// Character 13 ends the page as a pause; when it was the last character the text
				// is also done.
				lineBreak = true;
				charCount++;
				if (charCount >= textChars.length)
				{
					textDone = true;
				}
				return charCount;
			}
			else if (nextChar == 94)// ^color 94->HIGHLIGHT
			{
				screenGraphics.setColor(16763955);
			}
			else if (nextChar == 38)// &color 38->WARNING
			{
				screenGraphics.setColor(16711680);
			}
			else if (nextChar == 126)// ~color 126->BRIGHT
			{
				screenGraphics.setColor(16777215);
			}
			else
			{
				screenGraphics.drawChar(nextChar, startX, startY, 0);
				// Characters up to 255 other than space use the font's own width; spaces and wider
				// characters advance by cjkCharWidth.
				startX += nextChar <= 255 && nextChar != ' ' ? screenGraphics.getFont().charWidth(nextChar) : cjkCharWidth;
			}
			charCount++;
		}
		return charCount;
	}

	/**
	 * Resets paging for new text; layoutText needs a non-null text, so null is only for closing a
	 * panel.
	 */
	public final void setText(String text)
	{
		if (text == null)
		{
			textChars = null;
		}
		else
		{
			textChars = text.toCharArray();
		}
		textLimit = textPos = 0;
		textDone = false;// progress state
		lineBreak = false;// line breaking state
	}

	public final int getOptionIndex()
	{
		// optionChoice is 2 to 4 after a pick, so the result is -1 to 1.
		return optionChoice - 3;// mapping index to an option
	}

	public final void logDebug(int id, int stage, String tag)
	{
		// Output appears only for id 0.
		if (id == 0)
		{
			System.out.println(new StringBuffer("dp: ").append(id).append("|").append(stage).append("|").append(tag).toString());
		}
		return;
	}

	/**
	 * Option ring entry last chosen, 2 to 4, starting at 3.
	 */
	private byte optionChoice;
	/**
	 * 1 enables playSound; set by the first prompt and by option entries 0 and 1.
	 */
	private byte soundOn;
	private String message = "";
}
