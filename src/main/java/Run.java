/*
 * Entry point for the MIDlet. startApp saves the instance, creates the GameCanvas, which starts
 * its own thread, and makes it current. pauseApp forwards to the canvas's hideNotify, and the
 * static exit and openUrl helpers act through the saved instance.
 */
import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;
import javax.microedition.midlet.MIDletStateChangeException;

public class Run extends MIDlet {

    public static String code = "BSMQ";
    public static int screenWidth = 240;
    public static int screenHeight = 320;
    private static Run instance;
    private GameCanvas gameCanvas;

    private Display display;

    @Override
    protected void destroyApp(boolean arg0) throws MIDletStateChangeException {
    }

    @Override
    protected void pauseApp() {
        gameCanvas.hideNotify();
    }

    @Override
    protected void startApp() {
        System.gc();
        instance = this;

        gameCanvas = new GameCanvas();

        display = Display.getDisplay(this);
        display.setCurrent(gameCanvas);
    }

    public static void exit() {
        try {
            instance.destroyApp(true);
            System.gc();
        } catch (MIDletStateChangeException ex) {
            ex.printStackTrace();
        }
        // instance is cleared after notifyDestroyed, so the static helpers work only between
        // startApp and exit.
        instance.notifyDestroyed();
        instance = null;
    }

    /**
     * Prints the URL and passes it to platformRequest; any exception is printed and swallowed.
     */
    public static void openUrl(String url) {
        try {
            System.out.println(url);
            instance.platformRequest(url);
            System.gc();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }
}
