import javax.microedition.lcdui.Graphics;

/** The scrolling background behind the level: the sky, and a skyline that moves at half the view's speed. */
public final class Camera {
    private static int originX;
    private static int x;

    /** Starts a level's background at the view x. */
    static void setTarget(final int target) {
        originX = target;
        x = target;
    }

    static void follow(final int viewX, final int viewY) {
        x = viewX;
    }

    static void drawLayer(final Graphics g, final boolean far) {
        final int width = Device.getWidth();
        final int height = Device.getHeight();
        if (far) {
            g.setColor(0x8CC8F0);
            g.fillRect(0, 0, width, height);
            return;
        }
        final int shift = (x - originX) / 2;
        g.setColor(0x8CAAC8);
        for (int i = shift / 40 - 1; i * 40 - shift < width; i++) {
            final int top = height / 2 + (i * 37 & 31);
            g.fillRect(i * 40 - shift, top, 34, height - top);
        }
    }
}
