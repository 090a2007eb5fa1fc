import java.util.Vector;
import javax.microedition.lcdui.Graphics;

/** Panels, bands and word wrapping for the dialogs and menus. */
public final class DrawHelper {
    /** The edge piece of a band; its height sets the band's margins. */
    static Sprite[] borders;

    /**
     * This constructor fills the static borders, so drawBand needs one DrawHelper built first.
     */
    public DrawHelper() {
        borders = new Sprite[]{GameCanvasBase.loadSprite(131090, true)};
    }

    static void drawPanel(final Graphics g, final int x, final int y, final int w, final int h) {
        drawPanel(g, x, y, w, h, 0x3C64C8, 0x142864, 4);
    }

    /** A panel shaded from topColour to bottomColour in n bands, with a light frame. */
    static void drawPanel(final Graphics g, final int x, final int y, final int w, final int h,
                          final int topColour, final int bottomColour, final int n) {
        for (int i = 0; i < n; i++) {
            int colour = 0;
            for (int shift = 0; shift <= 16; shift += 8) {
                final int top = topColour >> shift & 0xFF;
                // Each channel (blue at shift 0, green at 8, red at 16) goes top + (bottom - top)
                // * i / n. For the default red, 0x3C to 0x14 in 4 bands, band 2 gets 60 + (-40) *
                // 2 / 4 = 40. The last band stops short of bottomColour.
                colour |= top + ((bottomColour >> shift & 0xFF) - top) * i / n << shift;
            }
            g.setColor(colour);
            // Each band runs from h*i/n to h*(i+1)/n, so the bands tile h with no gap. For h = 10
            // and n = 4 the heights are 2, 3, 2, 3.
            g.fillRect(x, y + h * i / n, w, h * (i + 1) / n - h * i / n);
        }
        g.setColor(0xFFFFFF);
        g.drawRect(x, y, w - 1, h - 1);
    }

    /** A dark band across the screen, edged with the border piece at top and bottom. */
    static void drawBand(final Graphics g, final int x, final int y, final int w, final int h) {
        final Sprite edge = borders[0];
        g.setColor(0x142864);
        g.fillRect(x, y, w, h);
        // Pieces are centred a half width in and spaced a width apart. The loop runs past the
        // right end so the last piece covers it.
        for (int i = x + edge.getWidth() / 2; i < x + w + edge.getWidth(); i += edge.getWidth()) {
            edge.paint(g, i, y + edge.getHeight() / 2);
            edge.paint(g, i, y + h - edge.getHeight() / 2);
        }
    }

    /** Breaks s into lines no wider than width, at spaces. */
    static String[] wrapText(final String s, final GameFont font, final int width) {
        final Vector lines = new Vector();
        int start = 0;
        while (start < s.length()) {
            int end = s.length();
            // The end moves back to earlier spaces until the piece fits. If no space lies after
            // start, the line is kept whole even when wider than width.
            while (font.getWidth(s.substring(start, end)) > width) {
                final int space = s.lastIndexOf(' ', end - 1);
                if (space <= start) {
                    break;
                }
                end = space;
            }
            lines.addElement(s.substring(start, end));
            // The +1 skips the space the line broke at. At the end of s it moves start past the
            // length, which ends the loop.
            start = end + 1;
        }
        final String[] result = new String[lines.size()];
        lines.copyInto(result);
        return result;
    }
}
