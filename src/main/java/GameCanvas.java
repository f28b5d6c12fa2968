/*
 * Runs the game on a full-screen canvas with its own thread. The constructor loads Config and
 * starts run(), which loops at a fixed frame delay while the key and pointer callbacks fold input
 * into three bitmasks: keys held, keys pressed this pass and keys released this pass. Control goes
 * to the IntroScreen until it hides itself; then run() creates the LoadingScreen and a GameScreen,
 * forwards updates and ticks to them, and paint() draws whichever is active. hideNotify switches
 * to state 1, which shows a back prompt and stops the music until the matching soft-key bit
 * arrives, and then play resumes.
 */
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Graphics;

public final class GameCanvas extends Canvas implements Runnable {

    /**
     * Set by the constructor; IntroScreen reaches the music field through it.
     */
    public static GameCanvas instance;
    /**
     * Created by run() on the first pass after the intro hides, and read by paint() and run() from
     * then on.
     */
    public static LoadingScreen splash = null;
    /**
     * When true, run() skips currentScreen.update but still ticks it.
     */
    public static boolean paused;
    public SoundPlayer music;
    /**
     * The prompt names the soft key whose bit ends state 1: bit 6 normally, bit 5 when
     * Config.showDebug is set.
     */
    private String backHint = "按右软键返回";
    private int width;
    private int height;
    /**
     * One bit per key index, set on press and cleared on release.
     */
    private int heldKeys;
    /**
     * pressedKeys and releasedKeys hold only the latest edge and are zeroed at the end of every
     * run() pass.
     */
    private int pressedKeys;
    private int releasedKeys;
    private Entity currentScreen;
    private boolean running;
    /**
     * 0 is normal play; 1 is the hidden/back-prompt state entered by hideNotify.
     */
    private byte state;
    /**
     * Records whether music existed at hideNotify, so run() knows to restart it when leaving state
     * 1.
     */
    private boolean resumeMusic;
    /**
     * paint() draws only the intro until run() sets this.
     */
    private boolean started;
    private IntroScreen intro = null;

    /**
     * Both helpers return the new value of paused.
     */
    public static boolean pause() {
        paused = true;
        return true;
    }

    public static boolean resume() {
        paused = false;
        return false;
    }

    public GameCanvas() {
        started = false;
        intro = new IntroScreen();
        instance = this;
        // Full-screen mode is set before the size is read, so width and height cover the whole
        // display.
        setFullScreenMode(true);
        width = getWidth();
        height = getHeight();
        // Config must be loaded before showDebug is read to choose the hint.
        Config.loadConfig();
        if (Config.showDebug) {
            backHint = "按左软键返回";
        }
        state = 0;
        running = true;
        // The thread starts last, after every field it reads has been set.
        new Thread(this).start();
    }

    /**
     * Fills the canvas black, then restores the caller's colour.
     */
    private void clearScreen(Graphics graphics, int preserveState) {
        int color = graphics.getColor();
        graphics.setColor(0);
        graphics.fillRect(0, 0, width, height);
        graphics.setColor(color);
    }

    protected final void paint(Graphics graphics) {
        graphics.setFont(GameUtil.font);
        if (!started) {
            intro.render(graphics);
            return;
        }
        switch (state) {
            case 0:
                // The splash covers the game screen completely while it is visible.
                if (splash.visible) {
                    splash.render(graphics);
                    return;
                }

                clearScreen(graphics, 0);
                graphics.setColor(16777215);
                if (currentScreen != null) {
                    currentScreen.render(graphics);
                    return;
                }
                break;
            case 1:
                clearScreen(graphics, 0);
                graphics.setColor(16777215);
                // Centres the hint horizontally: with width 240 and a text width of 96, x = 144 >>
                // 1 = 72.
                graphics.drawString(backHint, width - GameUtil.stringWidth(backHint) >> 1, height >> 1, 0);
                break;
            default:
        }

    }

    /**
     * Also reached from Run.pauseApp. The music reference is left non-null here; run() replaces it
     * when play resumes.
     */
    public final void hideNotify() {
        if (music != null) {
            resumeMusic = true;
            music.stop();
            music.release();
        } else {
            resumeMusic = false;
        }
        state = 1;
        if (currentScreen != null) {
            currentScreen.onEnter();
        }
    }

    public final void run() {
        while (running) {
            long startTime = System.currentTimeMillis();
            // While the intro is showing, it receives all ticks and input.
            if (intro != null && intro.visible) {
                intro.tick();
                intro.update(heldKeys, pressedKeys, releasedKeys);
            } else {
                // Runs on the first pass after the intro hides: it builds the splash and game
                // screen once, then drops the intro so pointer input goes to the screen.
                if (intro != null && !intro.visible && !started) {

                    if (currentScreen == null) {
                        splash = new LoadingScreen(Run.screenWidth);
                        started = true;
                        currentScreen = new GameScreen();
                    }
                    intro = null;
                    System.gc();

                }

                if (splash.visible) {
                    splash.update(heldKeys, pressedKeys, releasedKeys);
                    splash.tick();
                }
                if (state == 0) {
                    if (!paused && currentScreen != null) {
                        currentScreen.update(heldKeys, pressedKeys, releasedKeys);
                    }
                } else if (state == 1
                        && (!Config.showDebug && GameUtil.isBitSet(pressedKeys, 6)
                        || Config.showDebug && GameUtil.isBitSet(pressedKeys, 5))) {
                    state = 0;
                    paused = false;
                    if (currentScreen != null) {
                        // Clears the masks so the key that ended state 1 does not also reach the
                        // screen.
                        heldKeys = pressedKeys = releasedKeys = 0;
                        currentScreen.onExit();
                    }
                    if (resumeMusic) {
                        if (music != null) {
                            music.stop();
                            music.release();
                            music = null;
                        }
                        music = new SoundPlayer("/main.mid", "audio/midi", true);
                        music.setVolume(100);
                        music.start();
                    }
                }
                if (currentScreen != null) {
                    currentScreen.tick();
                }
            }
            // Edge masks last one pass; held keys persist.
            pressedKeys = releasedKeys = 0;
            repaint();
            long now;

            // Pads each pass to GameUtil.frameDelay ms; e.g. with frameDelay 50 and 20 ms of work
            // it sleeps 30. A slower pass does not sleep.
            if ((now = System.currentTimeMillis()) - startTime < GameUtil.frameDelay) {
                try {
                    Thread.sleep(GameUtil.frameDelay - now + startTime);
                } catch (InterruptedException ex) {
                    ex.printStackTrace();
                }
            }
        }
    }

    protected final void keyPressed(int keyCode) {
        int keyIndex = GameUtil.keyToIndex(keyCode);
        heldKeys |= 1 << keyIndex;
        // Assigned, not OR'd, so only the last press within a pass is kept.
        pressedKeys = 1 << keyIndex;
    }

    protected final void keyReleased(int keyCode) {
        int keyIndex = GameUtil.keyToIndex(keyCode);
        heldKeys &= ~(1 << keyIndex);
        releasedKeys = 1 << keyIndex;
    }

    /**
     * Maps a touch to a key index through the intro while it exists, and through the game screen
     * otherwise.
     */
    protected final void pointerPressed(int x, int y) {
        int keyIndex;
        if (intro != null) {
            keyIndex = intro.indexAt(x, y);
            heldKeys |= 1 << keyIndex;
            pressedKeys = 1 << keyIndex;
        } else if (currentScreen != null) {
            keyIndex = currentScreen.indexAt(x, y);
            heldKeys |= 1 << keyIndex;
            pressedKeys = 1 << keyIndex;
        }
    }

    protected final void pointerDragged(int x, int y) {
        if (currentScreen != null) {
            int keyIndex = currentScreen.findNearest(x, y);
            // ORs in the nearest index, so a drag within one pass can mark several keys.
            pressedKeys |= 1 << keyIndex;
        }
    }

    protected final void pointerReleased(int x, int y) {
        if (currentScreen != null) {
            currentScreen.getState();
            heldKeys = 0;
            // Clears all held keys and reports the release as bit 31 alone.
            releasedKeys = Integer.MIN_VALUE;
        }
    }

}
