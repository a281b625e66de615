/*
 * Shows a payment screen and blocks the calling thread until another party records a result
 * through setResult and wakes it with notifyWaiters. The result is -2 at once when the app
 * property Shuttle matches a fixed value or PaymentCanvas.start reports the send already done.
 * Otherwise the payment canvas becomes current and runs on its own thread while launch waits.
 * restoreScreen later puts the caller's screen back.
 */
package unnamed;

import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.midlet.MIDlet;

/**
 * 支付界面启动器
 */
public final class Launcher {

    // MIDlet引用
    private static MIDlet midlet = null;

    // 支付界面消失之后重新显示的界面
    private static Displayable returnScreen = null;

    // 支付界面
    private static PaymentCanvas loadingScreen = new PaymentCanvas();

    // 锁对象
    private static Launcher lock = new Launcher();

    // 支付启动器返回状态
    // -2 支付结束
    private static byte result = -1;

    // 应用属性 Shuttle 的值
    private static String shuttle = null;

    // 标志变量，判断够买状态
    private static boolean unlocked = false;


    /**
     * 支付启动器启动完成后，才会跳出来返回该函数
     *
     * @param midlet
     * @param retScreen [CMIDletAPP.canvas]
     * @param cmd       支付命令
     * @param label     外显名称
     * @param feeStr    资源路径
     * @param feeCode   资源路径
     */
    public static final byte launch(MIDlet midlet, Displayable retScreen,
                                    byte cmd, String label, String feeStr, String feeCode) {

        // 根据 Shuttle 属性判断是否已解锁
        if (shuttle == null) {
            // Read only on the first call; a missing property counts as not matching.
            shuttle = midlet.getAppProperty("Shuttle");
            String sTmp = shuttle == null ? "" : shuttle;
            unlocked = sTmp.equals("(13580)");
        }
        // 已解锁则直接返回
        result = -1;
        if (unlocked) {
            result = -2;
            return result;
        }

        // 再判断是否购买过，并返回购买信息到result中
        PaymentCanvas.start(cmd, label, feeStr, feeCode);
        if (PaymentCanvas.isSendDone()) {
            result = -2;
            return result;
        }
        Launcher.midlet = midlet;
        Launcher.returnScreen = retScreen;
        Display.getDisplay(midlet).setCurrent(loadingScreen);
        PaymentCanvas.running = true;
        Thread thread = new Thread(loadingScreen);
        thread.start();
        try {
            // result was reset to -1 above, so the loop ends only after setResult changes it; a
            // wake-up that leaves it at -1 waits again, and an interrupt ends the wait with
            // whatever result holds.
            while (result == -1) {
                synchronized (lock) {
                    lock.wait();
                }
            }
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
        return result;
    }

    // 设置支付界面的 keyLeft/keyRight
    public static final void setScroll(int l, int r) {
        PaymentCanvas.keyLeft = l;
        PaymentCanvas.keyRight = r;
    }

    // 设置屏幕大小
    public static final void setBounds(int w, int h) {
        PaymentCanvas.screenWidth = w;
        PaymentCanvas.screenHeight = h;
    }

    // 设置返回结果
    public static final void setResult(int rs) {
        result = (byte) rs;
    }

    // 回到原先的界面，并把返回界面换成支付界面
    public static final void restoreScreen() {
        Display.getDisplay(midlet).setCurrent(returnScreen);
        // After this, returnScreen points at the payment canvas, so a second restore without a new
        // launch shows that canvas.
        returnScreen = loadingScreen;
    }

    // 唤醒等待的线程
    public static final void notifyWaiters() {
        synchronized (lock) {
            lock.notifyAll();
        }
    }
}
