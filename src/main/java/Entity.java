/*
 * Abstract base that subclasses fill in with drawing, input handling and per-tick logic; it copies
 * Run's screen size when constructed, and entry, exit and the selection queries default to doing
 * nothing or returning -1.
 */
import javax.microedition.lcdui.Graphics;

public abstract class Entity {
    protected int screenWidth = Run.screenWidth;
    protected int screenHeight = Run.screenHeight;
    public boolean visible = true;

    public abstract void render(Graphics g);
    public abstract void update(int heldKeys, int pressedKeys, int releasedKeys);
    public abstract void tick();
    public void onEnter(){}
    public void onExit(){}

    // Selection helpers; the defaults report nothing with -1
    public int indexAt(int x, int y) { return -1; }
    public int findNearest(int x, int y) { return -1; }
    public int getState() { return -1; }
}
