import javax.microedition.lcdui.Font;

/** The game's fonts, the tutorial pointer and the cheat switch. */
public final class FontSet {
    static final GameFont smallFont = new GameFont(Font.SIZE_SMALL, 0xFFFFFF);
    static final GameFont largeFont = new GameFont(Font.SIZE_MEDIUM, 0xFFFFFF);
    static final GameFont bigFont = new GameFont(Font.SIZE_LARGE, 0xFFE060);
    static final Sprite pointerSprite = GameCanvasBase.loadSprite(262169, true);
    /** Keys 1, 3 and 7 finish or fail a level: set from the MIDlet property Cheat-Keys by the start. */
    static boolean cheatEnabled;

    /** Frees what the level left behind before the dialogs are drawn. */
    static void flush() {
        System.gc();
    }
}
