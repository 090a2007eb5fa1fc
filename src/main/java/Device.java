import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Vector;
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Graphics;

/**
 * The platform layer: one full-screen Canvas whose key, pointer and paint callbacks feed the midlet, the input
 * queue that tick() hands on on the game thread, the soft-key bar, the texts and the resource streams.
 */
public final class Device {
    private static GameMidlet midlet;
    private static Screen screen;
    private static boolean ready;
    private static int phase;
    private static final Vector input = new Vector();
    private static final CountdownTimer timer = new CountdownTimer();
    private static String[] texts;
    /** The Graphics being rendered, for Sprite.drawAt. */
    static Graphics graphics;
    /** The soft-key bar: the command of each key, whether the left one shows its label, and each command's label. */
    private static int leftCommand = -1;
    private static int rightCommand = -1;
    private static int heldCommand = -1;
    private static boolean leftLabel;
    private static final int[] labels = new int[32];

    /**
     * The Canvas callbacks only queue events. tick() later hands them to the midlet, so the midlet
     * never runs inside a callback.
     */
    private static final class Screen extends Canvas {
        Screen() {
            setFullScreenMode(true);
        }

        protected void paint(final Graphics g) {
            Device.paint(g);
        }

        protected void keyPressed(final int keyCode) {
            key(keyCode, 0);
        }

        protected void keyReleased(final int keyCode) {
            key(keyCode, 1);
        }

        protected void pointerPressed(final int x, final int y) {
            queue(true, x, y, 0);
        }

        protected void pointerReleased(final int x, final int y) {
            queue(true, x, y, 1);
        }

        /** Soft keys give their command; arrows and fire come as the keypad's 2, 4, 6, 8 and 5. */
        private void key(int keyCode, final int type) {
            // -6 is handled as the left soft key and -7 as the right one. Their commands go out as
            // key events with the command id in place of a key code.
            if (keyCode == -6 || keyCode == -7) {
                // A release goes to the command that was held at press time, so a key rebound
                // between press and release still releases what it pressed. heldCommand is -1
                // after every release.
                final int command = type == 1 ? heldCommand : keyCode == -6 ? leftCommand : rightCommand;
                heldCommand = type == 0 ? command : -1;
                if (command >= 0) {
                    // A press queues type 0 and then type 3. GameScreen.onKey takes only type 3 as
                    // a command, so one press both sets pendingCommand and reaches the screen as
                    // an ordinary press.
                    queue(false, command, type, 0);
                    if (type == 0) {
                        queue(false, command, 3, 0);
                    }
                }
                return;
            }
            // Keys 0 to 9 pass unchanged. Any other key counts only if it maps to one of the five
            // game actions; the rest are dropped.
            if (keyCode < KEY_NUM0 || keyCode > KEY_NUM9) {
                switch (getGameAction(keyCode)) {
                    case UP:
                        keyCode = KEY_NUM2;
                        break;
                    case LEFT:
                        keyCode = KEY_NUM4;
                        break;
                    case FIRE:
                        keyCode = KEY_NUM5;
                        break;
                    case RIGHT:
                        keyCode = KEY_NUM6;
                        break;
                    case DOWN:
                        keyCode = KEY_NUM8;
                        break;
                    default:
                        return;
                }
            }
            queue(false, keyCode, type, 0);
        }
    }

    static void register(final GameMidlet m) {
        midlet = m;
        clearCommands();
    }

    static void init() {
        screen = new Screen();
        Display.getDisplay(midlet).setCurrent(screen);
    }

    static void setReady(final boolean b) {
        ready = b;
    }

    /** 0 paused, 1 running, 2 a frame is ready to be painted. */
    static void setPhase(final int p) {
        phase = p;
    }

    /**
     * Each entry is {1 for pointer or 0 for key, a, b, c}. The lock is needed because the Canvas
     * callbacks add entries while tick() on the game thread takes them.
     */
    private static void queue(final boolean pointer, final int a, final int b, final int c) {
        synchronized (input) {
            input.addElement(new int[]{pointer ? 1 : 0, a, b, c});
        }
    }

    /** Hands the input queued by the Canvas to the midlet, on the game thread. */
    static void tick() {
        // Each event is removed under the lock but handled outside it, so the Canvas can keep
        // queuing meanwhile. Events queued during handling are still run before tick() returns.
        while (true) {
            final int[] e;
            synchronized (input) {
                if (input.isEmpty()) {
                    return;
                }
                e = (int[]) input.elementAt(0);
                input.removeElementAt(0);
            }
            if (e[0] == 1) {
                midlet.onPointer(e[1], e[2], e[3]);
            } else {
                midlet.onKey(e[1], e[2]);
            }
        }
    }

    /**
     * serviceRepaints blocks until the queued paint has run, so the frame is on screen when flush
     * returns.
     */
    static void flush() {
        screen.repaint();
        screen.serviceRepaints();
    }

    /** Renders the frame, then the labels of the soft keys. */
    static void paint(final Graphics g) {
        // Nothing is drawn until the midlet is ready and a frame is marked ready (phase 2).
        if (!ready || phase != 2) {
            return;
        }
        graphics = g;
        // The frame is rendered first so the soft-key labels lie on top of it.
        midlet.render(g);
        final int y = getHeight() - 2;
        // The left label shows only when the command was bound through slot 1. A label below 0,
        // such as -2, hides either key's label.
        if (leftLabel && leftCommand >= 0 && labels[leftCommand] >= 0) {
            FontSet.smallFont.drawText(g, getText(labels[leftCommand]), 2, y, Graphics.BOTTOM | Graphics.LEFT);
        }
        if (rightCommand >= 0 && labels[rightCommand] >= 0) {
            FontSet.smallFont.drawText(g, getText(labels[rightCommand]), getWidth() - 2, y,
                                       Graphics.BOTTOM | Graphics.RIGHT);
        }
    }

    /** The time spent paused is not counted against the level's timer. */
    static void pause() {
        GameMidlet.skipFrame = true;
    }

    /** Drops the queued input and the held soft key. */
    static void release() {
        synchronized (input) {
            input.removeAllElements();
        }
        // Without this, a soft key released after the drop would still send its command's release.
        heldCommand = -1;
    }

    static void shutdown() {
        ready = false;
    }

    static int getWidth() {
        return screen.getWidth();
    }

    static int getHeight() {
        return screen.getHeight();
    }

    /** The game's texts, from texts.txt: one "id=text" a line. */
    static String getText(final int id) {
        // The table is loaded on the first call and has room for ids 0 to 129; an id in the file
        // beyond that throws. An id missing from the file gives null.
        if (texts == null) {
            texts = new String[130];
            try {
                final InputStream in = Device.class.getResourceAsStream("/texts.txt");
                final ByteArrayOutputStream bytes = new ByteArrayOutputStream();
                for (int b = in.read(); b >= 0; b = in.read()) {
                    bytes.write(b);
                }
                final String all = new String(bytes.toByteArray(), "UTF-8");
                for (int start = 0; start < all.length(); ) {
                    int end = all.indexOf('\n', start);
                    end = end < 0 ? all.length() : end;
                    // This search can land on an '=' in a later line; the check that it lies
                    // before end skips such lines. Lines with no key before '=' are skipped too.
                    final int equals = all.indexOf('=', start);
                    if (equals > start && equals < end) {
                        // The text runs to the '\n', so a file with "\r\n" line ends keeps the
                        // '\r' in each text. A key that is not a number throws
                        // NumberFormatException, which is not caught.
                        texts[Integer.parseInt(all.substring(start, equals))] = all.substring(equals + 1, end);
                    }
                    start = end + 1;
                }
            } catch (IOException e) {
                throw new RuntimeException(e.toString());
            }
        }
        return texts[id];
    }

    static DataInputStream openStream(final int n) {
        // Resource n lives at "/res/<n>"; for example, n = 5 opens "/res/5".
        return new DataInputStream(Device.class.getResourceAsStream(new StringBuffer("/res/").append(n).toString()));
    }

    static CountdownTimer getTimer() {
        return timer;
    }

    /** A short buzz for a command taken in a menu. */
    static void notifyKey(final int id) {
        // The id is not used; every command taken gives the same 30 ms buzz.
        Display.getDisplay(midlet).vibrate(30);
    }

    /** Unbinds both soft keys; each command's label goes back to the text of its own id. */
    static void clearCommands() {
        leftCommand = -1;
        rightCommand = -1;
        // Label i goes back to text id i, so a command bound without setLabel shows the text of
        // its own number. leftLabel is left as it was.
        for (int i = 0; i < labels.length; i++) {
            labels[i] = i;
        }
    }

    /** Sets the label of a command: a text id, or -2 for none. */
    static void setLabel(final int id, final int textId, final int kind) {
        // kind is not used. id must be below 32, the size of labels.
        labels[id] = textId;
    }

    /** Binds a command to a key: slot 0 the left key without its label, 1 the left key, 3 the right key. */
    static void bindCommand(final int id, final int slot) {
        // Every slot other than 3 binds the left key; only slot 1 shows its label there.
        if (slot == 3) {
            rightCommand = id;
        } else {
            leftCommand = id;
            leftLabel = slot == 1;
        }
    }
}
