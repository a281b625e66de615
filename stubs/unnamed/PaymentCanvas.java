package unnamed;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

/**
 * Stand-in for the operator's SMS billing screen, which is not rebuilt. It shows the label, the fee
 * text and two soft-key choices. Buy asks for the payment, and this stand-in answers unpaid, so
 * the result is 4, as it is for cancel. Only a test's own call to answerPaid makes it answer paid:
 * the result is then 3, and isSendDone() holds for the rest of the run.
 */
public final class PaymentCanvas extends Canvas implements Runnable {

    public static boolean running;
    public static int keyLeft;
    public static int keyRight;
    public static int screenWidth;
    public static int screenHeight;

    private static String label = "";
    private static String feeText = "";
    private static boolean paidAnswer;
    private static boolean sendDone;

    /**
     * Keeps the label and reads the fee text from the two resources.
     */
    public static void start(byte cmd, String label, String feeStr, String feeCode) {
        PaymentCanvas.label = label;
        feeText = TextUtils.readResourceText(feeStr) + "\r\n" + TextUtils.readResourceText(feeCode);
    }

    public PaymentCanvas() {
        setFullScreenMode(true);
    }

    public static boolean isSendDone() {
        return sendDone;
    }

    /**
     * For tests only: the answer that the next buy gets.
     */
    public static void answerPaid(boolean paid) {
        paidAnswer = paid;
    }

    public void run() {
        while (running) {
            repaint();
            try {
                Thread.sleep(80);
            } catch (InterruptedException e) {
                return;
            }
        }
    }

    protected void paint(Graphics g) {
        Font font = Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_PLAIN, Font.SIZE_SMALL);
        g.setFont(font);
        g.setColor(0);
        g.fillRect(0, 0, screenWidth, screenHeight);
        TextUtils.drawOutlinedString(g, label, screenWidth >> 1, 20, 0x804000, 0xffffff, 1);
        String[] lines = TextUtils.wrapLines(feeText, screenWidth - 20, font);
        int y = 40 + font.getHeight();
        for (int i = 0; lines != null && i < lines.length; i++) {
            TextUtils.drawOutlinedString(g, lines[i], 10, y, 0, 0xffcc33, 0);
            y += font.getHeight() + 2;
        }
        int bottom = screenHeight - font.getHeight() - 2;
        TextUtils.drawOutlinedString(g, "\u8d2d\u4e70", 2, bottom, 0, 0xffffff, 0);
        TextUtils.drawOutlinedString(g, "\u53d6\u6d88", screenWidth - 2, bottom, 0, 0xffffff, 2);
    }

    protected void keyPressed(int keyCode) {
        if (!running) {
            return;
        }
        if (keyCode == keyLeft) {
            if (paidAnswer) {
                sendDone = true;
                finish(3);
            } else {
                finish(4);
            }
        } else if (keyCode == keyRight) {
            finish(4);
        }
    }

    private static void finish(int result) {
        Launcher.setResult(result);
        running = false;
        Launcher.restoreScreen();
        Launcher.notifyWaiters();
    }
}
