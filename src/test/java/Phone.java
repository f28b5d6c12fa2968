/*
 * Starts the game's MIDlet in MicroEmulator's headless host on a 240x320 resizable device and
 * gives tests a small driver for it. Key, hold and tap events go through the display with timed
 * gaps, and waits poll a condition. Fields, methods and constructors of classes in the MIDlet's
 * class loader are reached by reflection. A new Phone first sets running to false on the previous
 * start's canvas, and the static messages list gathers what the host reports across all starts.
 */
import java.lang.invoke.MethodType;
import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.Callable;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.midlet.MIDlet;

import org.microemu.DisplayAccess;
import org.microemu.MIDletBridge;
import org.microemu.app.Headless;
import org.microemu.app.ui.Message;

/**
 * One start of the game in MicroEmulator's headless host. The game's classes live in the host's
 * MIDlet class loader, so they are reached by name and reflection.
 */
final class Phone {
    /**
     * Raw key codes sent to the display; keyToIndex turns -1 to -7 into indices 0 to 6, so SOFT1
     * is bit 5 and SOFT2 is bit 6.
     */
    static final int UP = -1, DOWN = -2, LEFT = -3, RIGHT = -4, FIRE = -5, SOFT1 = -6, SOFT2 = -7;
    /** What the host was asked to show, platformRequest's URLs among them. */
    static final List<String> messages = Collections.synchronizedList(new ArrayList<String>());

    static {
        // Registered once per class load, so every start adds to the same list; tests clear it
        // before the step they check.
        Message.addListener((level, title, text, error) -> messages.add(String.valueOf(text)));
    }

    /**
     * The previous start, whose canvas has running set to false before a new host is launched.
     */
    private static Phone last;

    final MIDlet midlet;
    final ClassLoader loader;
    DisplayAccess display;

    private Phone() {
        if (last != null) {
            last.set(last.canvas(), "running", false);
        }
        // Launches the Run MIDlet; the bridge's current MIDlet just after this call is taken as
        // the one started.
        Headless.main(new String[] { "--resizableDevice", "240", "320", "Run" });
        midlet = MIDletBridge.getCurrentMIDlet();
        // Game classes are looked up through this loader, so the statics read and set are the
        // running game's own.
        loader = midlet.getClass().getClassLoader();
        last = this;
    }

    /** A new start, at the intro's sound question. */
    static Phone start() {
        Phone p = new Phone();
        // The display access and its current displayable can still be missing right after launch,
        // so the wait retries until both exist.
        p.waitFor(() -> (p.display = MIDletBridge.getMIDletAccess(p.midlet).getDisplayAccess()) != null
                && p.display.getCurrent() != null);
        return p;
    }

    /** A new start whose sound question is answered by the key given, waiting for GameScreen's entries. */
    static Phone menu(int answer) {
        Phone p = start();
        p.key(answer);
        // GameScreen.update drops keys while the splash is visible, so the wait also needs the
        // splash hidden before keys are sent.
        p.waitFor(() -> p.screen() != null && !(Boolean) p.get(p.get("GameCanvas", "splash"), "visible"));
        return p;
    }

    static Phone menu() {
        return menu(SOFT2);
    }

    Object canvas() {
        return get("GameCanvas", "instance");
    }

    /** The screen GameCanvas runs: GameScreen once the intro is over. */
    Object screen() {
        return get(canvas(), "currentScreen");
    }

    /** The screen GameScreen has open, or null while it shows its entries. */
    Object open() {
        return get(screen(), "screen");
    }

    boolean ended() {
        // ended is true once the bridge's current MIDlet is no longer this start's.
        return MIDletBridge.getCurrentMIDlet() != midlet;
    }

    void key(int code) {
        display.keyPressed(code);
        // The pauses give the game time to handle the press and the release as separate events.
        pause(200);
        display.keyReleased(code);
        pause(150);
    }

    void keys(int... codes) {
        for (int code : codes) {
            key(code);
        }
    }

    void hold(int code, int ms) {
        display.keyPressed(code);
        // A long press, for screens that keep moving while a key stays down.
        pause(ms);
        display.keyReleased(code);
        pause(150);
    }

    void tap(int x, int y) {
        display.pointerPressed(x, y);
        pause(200);
        display.pointerReleased(x, y);
        pause(150);
    }

    /** Moves from the first entry to the entry given and opens it with fire. */
    void openEntry(int entry) {
        // Counts from entry 0, as after menu(); from another entry it lands that many steps
        // further, wrapping at ten.
        for (int i = 0; i < entry; i++) {
            key(DOWN);
        }
        key(FIRE);
    }

    void waitFor(Callable<Boolean> condition) {
        // Gives up after 20 seconds with a failed assertion.
        long end = System.currentTimeMillis() + 20000;
        try {
            while (!condition.call()) {
                if (System.currentTimeMillis() > end) {
                    throw new AssertionError("timed out");
                }
                pause(50);
            }
        } catch (RuntimeException | Error e) {
            throw e;
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    static void pause(long ms) {
        try {
            Thread.sleep(ms);
        } catch (InterruptedException e) {
            throw new RuntimeException(e);
        }
    }

    Class<?> type(String name) {
        try {
            // Passing true initializes the class, so its static initializers run on first lookup.
            return Class.forName(name, true, loader);
        } catch (ClassNotFoundException e) {
            throw new RuntimeException(e);
        }
    }

    /** A field of an object, or a static field where owner is a class name. */
    Object get(Object owner, String name) {
        try {
            // A String owner is taken as a class name with a null receiver, so fields of a String
            // object can't be reached this way.
            return field(owner, name).get(owner instanceof String ? null : owner);
        } catch (IllegalAccessException e) {
            throw new RuntimeException(e);
        }
    }

    void set(Object owner, String name, Object value) {
        try {
            field(owner, name).set(owner instanceof String ? null : owner, value);
        } catch (IllegalAccessException e) {
            throw new RuntimeException(e);
        }
    }

    private Field field(Object owner, String name) {
        // Walks up the superclasses so inherited fields such as visible are found; the nearest
        // class's field wins when names repeat.
        for (Class<?> c = owner instanceof String ? type((String) owner) : owner.getClass(); c != null; c = c.getSuperclass()) {
            for (Field f : c.getDeclaredFields()) {
                if (f.getName().equals(name)) {
                    f.setAccessible(true);
                    return f;
                }
            }
        }
        throw new IllegalArgumentException(name);
    }

    /** Calls a method of an object, or a static method where owner is a class name. */
    Object call(Object owner, String name, Object... args) {
        for (Class<?> c = owner instanceof String ? type((String) owner) : owner.getClass(); c != null; c = c.getSuperclass()) {
            for (Method m : c.getDeclaredMethods()) {
                // The first method whose name and arguments fit is called, so among overloads that
                // both fit, getDeclaredMethods' order decides.
                if (m.getName().equals(name) && fits(m.getParameterTypes(), args)) {
                    m.setAccessible(true);
                    try {
                        return m.invoke(owner instanceof String ? null : owner, args);
                    } catch (ReflectiveOperationException e) {
                        throw new RuntimeException(e);
                    }
                }
            }
        }
        throw new IllegalArgumentException(name);
    }

    Object make(String className, Object... args) {
        for (Constructor<?> c : type(className).getDeclaredConstructors()) {
            if (fits(c.getParameterTypes(), args)) {
                c.setAccessible(true);
                try {
                    return c.newInstance(args);
                } catch (ReflectiveOperationException e) {
                    throw new RuntimeException(e);
                }
            }
        }
        throw new IllegalArgumentException(className);
    }

    private static boolean fits(Class<?>[] types, Object[] args) {
        if (types.length != args.length) {
            return false;
        }
        for (int i = 0; i < types.length; i++) {
            // Primitive parameter types are boxed so that an Integer fits an int; there is no
            // widening, so a byte parameter needs a Byte.
            Class<?> boxed = MethodType.methodType(types[i]).wrap().returnType();
            // null fits any reference parameter but no primitive one.
            if (args[i] == null ? types[i].isPrimitive() : !boxed.isInstance(args[i])) {
                return false;
            }
        }
        return true;
    }

    /** A Graphics that keeps the text drawn on it and draws nothing else. */
    static final class Paper extends Graphics {
        /**
         * Only drawString is recorded; texts keeps growing across render calls unless a test
         * clears it.
         */
        final List<String> texts = new ArrayList<String>();
        private int color;

        public void drawString(String text, int x, int y, int anchor) {
            texts.add(text);
        }

        public void setColor(int rgb) {
            color = rgb;
        }

        public int getColor() {
            return color;
        }

        public void setFont(Font font) {
        }

        public void fillRect(int x, int y, int w, int h) {
        }

        public void drawImage(Image image, int x, int y, int anchor) {
        }

        public void drawRegion(Image image, int sx, int sy, int w, int h, int transform, int x, int y, int anchor) {
        }

        public void setClip(int x, int y, int w, int h) {
        }

        public void clipRect(int x, int y, int w, int h) {
        }

        public int getClipX() {
            return 0;
        }

        public int getClipY() {
            return 0;
        }

        public int getClipWidth() {
            // The clip always reports the full 240x320 screen.
            return 240;
        }

        public int getClipHeight() {
            return 320;
        }
    }
}
