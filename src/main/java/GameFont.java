import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

/** A system font in one colour, drawn with a dark shadow so that it reads on any background. */
public final class GameFont {
    private final Font font;
    private final int colour;

    GameFont(final int size, final int colour) {
        // Every GameFont is the proportional bold face; only size and colour differ.
        this.font = Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_BOLD, size);
        this.colour = colour;
    }

    void drawText(final Graphics g, final String s, final int x, final int y, final int anchor) {
        g.setFont(font);
        // The black copy, one pixel down and right, is drawn first so the coloured text lies over
        // it. g keeps this font and colour afterwards.
        g.setColor(0);
        g.drawString(s, x + 1, y + 1, anchor);
        g.setColor(colour);
        g.drawString(s, x, y, anchor);
    }

    int getHeight() {
        return font.getHeight();
    }

    int getWidth(final String s) {
        return font.stringWidth(s);
    }
}
