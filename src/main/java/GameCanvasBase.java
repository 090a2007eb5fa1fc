import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/** The base of the game's screens: the progress over the 20 levels, sprite loading and the screen methods. */
public abstract class GameCanvasBase {
    /** A best time that no run has set yet (99:59). */
    static final int NO_TIME = 5999999;
    static int levelIndex;
    static int unlockedLevel;
    static int[] bestStars = new int[20];
    /** The best time of each level in ms, lower is better. */
    static int[] bestScores = new int[20];

    static {
        // Every level starts at NO_TIME, so any finished time replaces it as the best.
        for (int i = 0; i < bestScores.length; i++) {
            bestScores[i] = NO_TIME;
        }
    }

    static Sprite loadSprite(final int id, final boolean keep) {
        return new Sprite(ResourceLoader.load(id, keep));
    }

    /** A sprite with one frame per id. */
    static Sprite loadSprite(final int[] ids, final boolean keep) {
        // The frames follow the order of ids, and keep goes to every load.
        final Image[] frames = new Image[ids.length];
        for (int i = 0; i < ids.length; i++) {
            frames[i] = ResourceLoader.load(ids[i], keep);
        }
        return new Sprite(frames);
    }

    /** Draws a time as minutes:seconds from x, y; pad gives the minutes two digits. */
    static void drawNumber(final Graphics g, final GameFont font, final int ms, final int x, final int y,
                           final boolean pad) {
        // The time is cut to whole seconds. For 75,400 ms this shows "1:15", or "01:15" with pad.
        // Pad adds the zero only under 600 s, and NO_TIME shows as "99:59".
        final int seconds = ms / 1000;
        final StringBuffer s = new StringBuffer();
        if (pad && seconds < 600) {
            s.append('0');
        }
        s.append(seconds / 60).append(seconds % 60 < 10 ? ":0" : ":").append(seconds % 60);
        font.drawText(g, s.toString(), x, y, Graphics.TOP | Graphics.LEFT);
    }

    public abstract void initScreen(int step);

    public abstract void releaseResources();

    /** Runs the screen for ms; the result tells the start where to go (0 stay). */
    public abstract int tick(int ms);

    public abstract void paintScene(Graphics g);

    public abstract void paintHud(Graphics g);

    public abstract void onKey(int key, int type);

    public abstract void onPointer(int x, int y, int type);

    public abstract void updateDpad(int key, int type);

    public abstract void pauseGame();

    protected abstract void applyMenuLayout();

    protected abstract void updateState();
}
