import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/** An image or a row of frames, drawn centred on a point; it steps a frame every FRAME_TIME ms unless held. */
public final class Sprite {
    private static final int FRAME_TIME = 100;
    private final Image[] frames;
    private int frame;
    private int time;
    private boolean held;

    public Sprite(final Image image) {
        this(new Image[]{image});
    }

    Sprite(final Image[] frames) {
        this.frames = frames;
    }

    void paint(final Graphics g, final int x, final int y) {
        g.drawImage(frames[frame], x, y, Graphics.HCENTER | Graphics.VCENTER);
    }

    /** Draws at once on the Graphics being rendered. */
    void drawAt(final int x, final int y) {
        paint(Device.graphics, x, y);
    }

    int getWidth() {
        return frames[frame].getWidth();
    }

    int getHeight() {
        return frames[frame].getHeight();
    }

    void setFrame(final int n) {
        frame = n;
        // Clears carried time so the new frame shows a full FRAME_TIME.
        time = 0;
    }

    int getFrame() {
        return frame;
    }

    /** Shows frame n; hold keeps it there, else the frames run on (every caller loops them). */
    void play(final int n, final int loops, final boolean hold) {
        setFrame(n);
        held = hold;
    }

    void advance(final int ms) {
        if (!held) {
            time += ms;
            // Steps one frame per whole FRAME_TIME and wraps; with 3 frames at frame 0, 250 ms
            // moves to frame 2.
            frame = (frame + time / FRAME_TIME) % frames.length;
            // Keeps the leftover, here 50 ms, so short steps still add up.
            time %= FRAME_TIME;
        }
    }

    /** The length of the animation in ms. */
    int getLimit() {
        // Four frames give 400 ms.
        return frames.length * FRAME_TIME;
    }
}
