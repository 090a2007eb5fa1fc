import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import javax.microedition.lcdui.Graphics;
import javax.microedition.rms.RecordStore;

/**
 * A level: the state queue, the level data, the collapse of the building, the view's travel, the painting of the
 * blocks and the ground, and the saved progress with its awards.
 */
public abstract class GameScreen extends GameCanvasBase {
    /** The level table, one ArrayNode a level: left and right bound, ground, charges, targets, gold and silver
     * limits (charges left), seconds, the mask of the materials that take a charge, then x, y, material, w, h of
     * each block. */
    static final int LEVELS = 65536;
    /**
     * The number of header values in a level row before the block data; each block then takes 5
     * values.
     */
    private static final int BLOCKS = 9;
    private static final String STORE = "progress";
    /** Concrete, steel, wood, glass. */
    private static final int[] MATERIAL_COLOURS = {0xA0A0A0, 0x506478, 0xB4783C, 0xB4E6F0};
    /** The awards earned and those already shown: row i holds levels 5i..5i+4, column j the medal j + 1. */
    static boolean[][] filled = new boolean[4][3];
    static boolean[][] shownGrid = new boolean[4][3];
    static String[] lines;
    static boolean continueRequested;
    static boolean exitRequested;

    int currentState;
    int pendingState = -1;
    int pendingCommand = -1;
    int keyMask;
    int stateTime;
    int frameAccumulator;
    int phase, aimMode, focusMode, introTimer, scrollOffset;
    boolean stepDone, rebuildPending, awardVisible;

    private int[] level;
    /** Each block: x, y, material, fall start y, fall time, -, w, h, state (0 standing, 1 falling, 4 blown, 6 gone). */
    int[][] obstacles;
    int obstacleCount;
    int leftBound, rightBound, maxY, homeX, baseY, startAimX;
    boolean[] chargeable = new boolean[MATERIAL_COLOURS.length];
    int[] ballCounts = new int[7];
    int selectedBall;
    int unitsLeft, targetCount, goldLimit, silverLimit, hitCount, score, shotsPerGame;

    int viewX, viewY, aimX, aimY;
    int screenWidth, screenHeight, screenOffsetX, screenOffsetY, hudWidth, hudHeight;
    private int cloudX;
    Sprite dialogBox, timerIcon, centerSprite, currentMedal;
    Sprite[] ballSprites;
    Sprite[][] shotPool = new Sprite[24][1];
    String[] messageLines;

    int pendingAwards, awardCount;
    int[] awardIds;
    /**
     * This is the same array as filled, not a copy, so saveProgress updates it as well.
     */
    boolean[][] earnedGrid = filled;
    int[][] medalIdGrid = {{196792, 196797, 196794}, {196791, 196786, 196789}, {196796, 196793, 196799},
                           {196788, 196787, 196790}};

    public void initScreen(final int step) {
        screenWidth = hudWidth = Device.getWidth();
        screenHeight = hudHeight = Device.getHeight();
        // The view point sits at mid-width and three quarters down. On a 240x320 screen the
        // offsets are 120 and 240.
        screenOffsetX = screenWidth >> 1;
        screenOffsetY = screenHeight * 3 >> 2;
        if (step == 0) {
            dialogBox = loadSprite(196759, false);
            timerIcon = loadSprite(262155, false);
            centerSprite = loadSprite(196781, false);
            final Sprite ball = loadSprite(196760, false);
            ballSprites = new Sprite[]{ball, ball, ball, ball, ball, ball, ball};
        }
    }

    public void releaseResources() {
        dialogBox = null;
        timerIcon = null;
        centerSprite = null;
        currentMedal = null;
        ballSprites = null;
    }

    /** Presses and releases go to the key mask, commands wait in pendingCommand for tick. */
    public void onKey(final int key, final int type) {
        // Type 3 is a command from a soft key; types 0 and 1 are presses and releases.
        if (type == 3) {
            pendingCommand = key;
        } else {
            updateDpad(key, type);
        }
    }

    /** The level screen reads the pointer itself. */
    public void onPointer(final int x, final int y, final int type) {
    }

    final void setState(final int s) {
        pendingState = s;
    }

    final void clearPending() {
        pendingCommand = -1;
    }

    /** Reads the screen's level from the table once; a retry starts again from the same row. */
    final void initLevel() {
        // The row is read once per screen and kept. Playing another levelIndex needs a new screen,
        // because the kept row is reused.
        if (level == null) {
            try {
                level = new TableReader(LEVELS, null).entries[levelIndex].array.values;
            } catch (IOException e) {
                throw new RuntimeException(e.toString());
            }
        }
        leftBound = level[0];
        rightBound = level[1];
        maxY = level[2];
    }

    final void initBoard() {
        // Values after the last full group of 5 are ignored.
        obstacleCount = (level.length - BLOCKS) / 5;
        obstacles = new int[obstacleCount][9];
        for (int i = 0; i < obstacleCount; i++) {
            final int at = BLOCKS + i * 5;
            obstacles[i][0] = level[at];
            obstacles[i][1] = level[at + 1];
            obstacles[i][2] = level[at + 2];
            // Columns 3 and 4 are set only when a block starts to fall. Column 8 starts at 0,
            // standing, since new int arrays hold zeros.
            obstacles[i][6] = level[at + 3];
            obstacles[i][7] = level[at + 4];
        }
    }

    final void initMaterials() {
        for (int m = 0; m < chargeable.length; m++) {
            // Bit m of level[8] marks material m. For example, 0b0101 lets concrete and wood take
            // a charge.
            chargeable[m] = (level[8] >> m & 1) != 0;
        }
    }

    final void initTimer() {
        final CountdownTimer timer = Device.getTimer();
        // The level gives seconds; the timer counts ms.
        timer.duration = level[7] * 1000;
        timer.elapsed = 0;
        timer.finished = 0;
        timer.active = true;
    }

    final void initSlots() {
        unitsLeft = level[3];
        targetCount = level[4];
        goldLimit = level[5];
        silverLimit = level[6];
        hitCount = 0;
    }

    /** Back to the level's start: state 0 loads it anew, charges and timer included. */
    final void resetStock() {
        setState(0);
    }

    /** The collapse: blown blocks go, unheld blocks fall and break where they land; the view travels to the aim. */
    final void updateSprites(final int ms) {
        for (int i = 0; i < obstacleCount; i++) {
            // Blown blocks become gone and count as hits before the fall pass. Blocks resting on
            // them then lose support in this same frame, since floor() counts only standing
            // blocks.
            if (obstacles[i][8] == 4) {
                obstacles[i][8] = 6;
                hitCount++;
            }
        }
        for (int i = 0; i < obstacleCount; i++) {
            final int[] b = obstacles[i];
            final int floor = floor(b);
            // A standing block whose bottom no longer meets its floor starts falling from where it
            // is.
            if (b[8] == 0 && floor != b[1] + b[7]) {
                b[8] = 1;
                b[3] = b[1];
                b[4] = 0;
            }
            if (b[8] == 1) {
                b[4] += ms;
                // The drop is t*t/2000 px after t ms, so 500 px after 1000 ms. It is clamped at
                // the floor so a block never sinks through. The square fits an int only up to
                // 46,340 ms of fall.
                b[1] = Math.min(b[3] + b[4] * b[4] / 2000, floor - b[7]);
                // A landed block is counted as a hit and removed, just like a blown one.
                if (b[1] + b[7] == floor) {
                    b[8] = 6;
                    hitCount++;
                }
            }
        }
        // The view moves at most ms/2 px per axis per call: 20 px for a 40 ms step.
        viewX += travel(aimX - viewX, ms >> 1);
        viewY += travel(aimY - viewY, ms >> 1);
    }

    /** The top of the highest standing block under b, or the ground. */
    private int floor(final int[] b) {
        int floor = maxY;
        for (int j = 0; j < obstacleCount; j++) {
            final int[] o = obstacles[j];
            // Only standing blocks that overlap b horizontally and lie at or below b's bottom
            // count. y grows downward, so the smallest such top is the nearest floor.
            if (o[8] == 0 && o[1] >= b[1] + b[7] && o[1] < floor && o[0] < b[0] + b[6] && b[0] < o[0] + o[6]) {
                floor = o[1];
            }
        }
        return floor;
    }

    private static int travel(final int distance, final int step) {
        // Clamps distance to the range -step to step.
        return distance > step ? step : distance < -step ? -step : distance;
    }

    final void updateEffects(final int ms) {
        timerIcon.advance(ms);
        centerSprite.advance(ms);
    }

    /** The cloud drifts a pixel for each 8 ms step of the frame. */
    final void scrollBackdrop(final int ms) {
        scrollLayer(8);
    }

    final void scrollLayer(final int step) {
        // The cloud's x runs 0 to screenWidth + 63 and then starts again.
        cloudX = (cloudX + 1) % (screenWidth + 64);
    }

    /** The blocks still standing or falling. */
    final void paintLayer(final Graphics g) {
        for (int i = 0; i < obstacleCount; i++) {
            final int[] b = obstacles[i];
            if (b[8] != 6) {
                // World to screen: subtract the view and add the screen offset.
                final int x = b[0] - viewX + screenOffsetX;
                final int y = b[1] - viewY + screenOffsetY;
                // Column 2 must be 0 to 3, an index into MATERIAL_COLOURS.
                g.setColor(MATERIAL_COLOURS[b[2]]);
                g.fillRect(x, y, b[6], b[7]);
                g.setColor(0x282828);
                // The outline is one pixel smaller than the fill so it stays inside the block.
                g.drawRect(x, y, b[6] - 1, b[7] - 1);
            }
        }
    }

    /** The ground, and a cloud in the sky. */
    final void paintBackdrop(final Graphics g) {
        final int ground = maxY - viewY + screenOffsetY;
        g.setColor(0x6E502D);
        // The ground runs from maxY down to the screen's bottom, with a 3 px green strip on top.
        g.fillRect(0, ground, screenWidth, screenHeight - ground);
        g.setColor(0x50A032);
        g.fillRect(0, ground, screenWidth, 3);
        g.setColor(0xFFFFFF);
        g.fillArc(cloudX - 32, screenHeight >> 3, 40, 14, 0, 360);
    }

    /** The award icon id on a panel, under the new-award title. */
    final void drawMedalIcon(final Graphics g, final int id) {
        final Sprite icon = loadSprite(id, true);
        // The 20 px split into 5 above the title, 5 between title and icon, and 10 below the icon.
        final int height = FontSet.largeFont.getHeight() + icon.getHeight() + 20;
        final int top = (screenHeight - height) >> 1;
        DrawHelper.drawPanel(g, 7, top, screenWidth - 14, height);
        FontSet.largeFont.drawText(g, Device.getText(60), screenWidth >> 1, top + 5, Graphics.TOP | Graphics.HCENTER);
        icon.paint(g, screenWidth >> 1, top + FontSet.largeFont.getHeight() + 10 + (icon.getHeight() >> 1));
    }

    /** Works out the awards earned, counts those not yet shown in pendingAwards, and stores the progress. */
    final void saveProgress() {
        pendingAwards = 0;
        for (int i = 0; i < 4; i++) {
            for (int j = 0; j < 3; j++) {
                // Award (i, j) needs every level from 5i to 5i+4 at j + 1 stars or more; gold for
                // row 0 needs levels 0 to 4 at 3. The grid is worked out afresh from bestStars
                // each time.
                filled[i][j] = true;
                for (int k = 5 * i; k < 5 * i + 5; k++) {
                    filled[i][j] &= bestStars[k] >= j + 1;
                }
                if (filled[i][j] && !shownGrid[i][j]) {
                    pendingAwards++;
                }
            }
        }
        try {
            final ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            final DataOutputStream out = new DataOutputStream(bytes);
            // Layout: one int, then 20 pairs of ints, then 12 pairs of booleans, 4 + 160 + 24 =
            // 188 bytes. loadProgress reads in the same order, so both must change together.
            out.writeInt(unlockedLevel);
            for (int k = 0; k < 20; k++) {
                out.writeInt(bestStars[k]);
                out.writeInt(bestScores[k]);
            }
            for (int i = 0; i < 4; i++) {
                for (int j = 0; j < 3; j++) {
                    out.writeBoolean(filled[i][j]);
                    out.writeBoolean(shownGrid[i][j]);
                }
            }
            final byte[] data = bytes.toByteArray();
            final RecordStore store = RecordStore.openRecordStore(STORE, true);
            // The first record added to a new store gets id 1, which is why later saves overwrite
            // record 1.
            if (store.getNumRecords() == 0) {
                store.addRecord(data, 0, data.length);
            } else {
                store.setRecord(1, data, 0, data.length);
            }
            store.closeRecordStore();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /** Reads back what saveProgress stored. */
    static void loadProgress() {
        try {
            final RecordStore store = RecordStore.openRecordStore(STORE, true);
            // An empty or new store leaves the defaults: NO_TIME, zero stars, no awards.
            if (store.getNumRecords() > 0) {
                final DataInputStream in = new DataInputStream(new ByteArrayInputStream(store.getRecord(1)));
                unlockedLevel = in.readInt();
                for (int k = 0; k < 20; k++) {
                    bestStars[k] = in.readInt();
                    bestScores[k] = in.readInt();
                }
                for (int i = 0; i < 4; i++) {
                    for (int j = 0; j < 3; j++) {
                        filled[i][j] = in.readBoolean();
                        shownGrid[i][j] = in.readBoolean();
                    }
                }
            }
            store.closeRecordStore();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
