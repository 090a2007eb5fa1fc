/*
 * Runs one level of a placement-and-detonation mode. The player steers a cursor over the board and
 * drops up to fifteen units onto chargeable obstacles, then a command plays an explosion and
 * detonates the units in ascending y order, one per detonation interval. State changes wait in
 * pendingState until tick calls updateState, which applies them and rebuilds the soft-key commands
 * for the new state. tick then runs the timers, sprites and per-state logic, and returns a nonzero
 * code when the screen should be left. Key and touch input both feed keyMask and the tutorial
 * steps, and a win records medals, best times and unlock progress before the award and results
 * screens.
 */
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;

public final class GameScreen2 extends GameScreen {
    private Sprite markerSprite;
    private Sprite explosionSprite;
    private Sprite unitsIcon;
    private Sprite startHintSprite;
    private Sprite[] medalSprites;
    /**
     * Milliseconds the explosion animation has played; explosionDone latches once this passes the
     * sprite's limit.
     */
    private int explosionTime;
    /**
     * World position of the explosion, set 100 units left of leftBound at maxY when detonation
     * starts.
     */
    private int explosionX;
    private int explosionY;
    private boolean explosionDone;
    /**
     * Static, so the value outlives this instance; reset in state 0 and grown only during
     * placement, then shown on the HUD and compared with the level's best.
     */
    private static int elapsedTime;
    /**
     * Snapshot of unitsLeft taken during level setup, so the results screen can show units used
     * against units available.
     */
    private int initialUnits;
    /**
     * Index into the five tutorial text ids; level 0 starts at 0, level 1 starts at 4.
     */
    private int tutorialStep;
    private boolean tutorialActive;
    /**
     * Wrapped lines of the current tutorial text; null makes the next placement frame wrap the
     * text again.
     */
    private String[] tutorialLines;
    /**
     * Total milliseconds seen by tick; drives the 300 ms blink of the tutorial text.
     */
    private int blinkTime;
    /**
     * Painted frames counted in the visible half of the blink during tutorial step 2; that step
     * can be dismissed only once this exceeds 10.
     */
    private int blinkFrames;
    /**
     * Milliseconds between detonations, and each unit's share of the failure timeout.
     */
    private int detonationInterval;
    /**
     * Number of units already detonated, which is also the row of the next unit in the sorted
     * placedUnits table.
     */
    private int detonatedCount;
    /**
     * Each row holds {obstacle index, world x, world y}; column 0 is -1 for a free or detonated
     * row, and only the first placedCount rows are in use.
     */
    private int[][] placedUnits;
    private int placedCount;
    private int cursorX;
    private int cursorY;
    /**
     * 1 while the cursor is over a free chargeable obstacle, else 0; paintScene restarts the
     * cursor animation only when this differs from the shown frame.
     */
    private int cursorFrame;
    private Sprite cursorSprite;
    /**
     * Screen position where the cursor was last painted; onPointer measures touches against it, so
     * it reflects the previous paint.
     */
    private int cursorScreenX;
    private int cursorScreenY;

    /**
     * Allocates fifteen unit slots of three ints each, then requests state 0 from state -1 so the
     * first tick runs the level setup.
     */
    public GameScreen2() {
        this.blinkFrames = 0;
        this.detonationInterval = 1000;
        this.detonatedCount = 0;
        this.placedUnits = new int[15][3];
        this.cursorScreenY = 0;
        this.currentState = -1;
        setState(0);
    }

    @Override
    public final void initScreen(int step) {
        // The base setup runs first; only step 0 loads this mode's sprites.
        super.initScreen(step);
        if (step == 0) {
            // Levels below 10 use a different marker sprite and starting ball from the later
            // levels.
            if (GameCanvasBase.levelIndex < 10) {
                this.markerSprite = loadSprite(196760, false);
                this.selectedBall = 3;
            } else {
                this.markerSprite = loadSprite(196762, false);
                this.selectedBall = 1;
            }
            this.explosionSprite = loadSprite(196761, false);
            this.cursorSprite = loadSprite(new int[]{196763, 262170}, true);
            this.unitsIcon = loadSprite(262154, false);
            this.startHintSprite = loadSprite(262168, false);
            // The win logic picks index 1, 2 or 3 of this array, matching the medal value it
            // computes.
            int[] medalIds = {196758, 196779, 196780, 196778};
            this.medalSprites = new Sprite[medalIds.length];
            for (int i = 0; i < medalIds.length; i++) {
                this.medalSprites[i] = loadSprite(medalIds[i], false);
            }
        }
    }

    @Override
    public final void releaseResources() {
        super.releaseResources();
        this.markerSprite = null;
        this.explosionSprite = null;
        this.unitsIcon = null;
        this.startHintSprite = null;
        this.medalSprites = null;
    }

    @Override
    protected final void updateState() {
        // Runs once per state change, doing the entry work of the state being entered.
        switch (this.pendingState) {
            case 0:
                // Only levels 0 and 1 start a tutorial; level 1 starts at the last step.
                if (GameCanvasBase.levelIndex == 0 || GameCanvasBase.levelIndex == 1) {
                    this.tutorialActive = true;
                    this.stepDone = false;
                    switch (GameCanvasBase.levelIndex) {
                        case 0:
                            this.tutorialStep = 0;
                            break;
                        case 1:
                            this.tutorialStep = 4;
                            break;
                        default:
                            this.tutorialActive = false;
                            break;
                    }
                }
                // Clearing the lines forces the tutorial text to be wrapped afresh in the first
                // placement frame.
                this.tutorialLines = null;
                this.introTimer = 0;
                initLevel();
                initBoard();
                initMaterials();
                initTimer();
                Camera.setTarget(this.viewX);
                initSlots();
                // Every slot is marked free, not just the first placedCount, so no stale obstacle
                // index survives from an earlier attempt.
                for (int i = 0; i < this.placedUnits.length; i++) {
                    this.placedUnits[i][0] = -1;
                }
                // the cursor starts above the lowest obstacle, centred horizontally
                int lowestY = 0;
                for (int i = 0; i < this.obstacleCount; i++) {
                    int y = this.obstacles[i][1];
                    if (lowestY < y) {
                        lowestY = y;
                    }
                }
                // The cursor x is the midpoint of the board bounds: with leftBound 0 and
                // rightBound 400 it starts at 200.
                this.cursorX = (this.leftBound + this.rightBound) / 2;
                this.cursorY = lowestY;
                this.cursorFrame = 0;
                this.viewY = this.cursorY;
                this.viewX = this.cursorX;
                elapsedTime = 0;
                // Taken after the init calls above, so it holds the unit count this level begins
                // with.
                this.initialUnits = this.unitsLeft;
                // A single 10 ms scroll step makes the camera follow the new view before the first
                // frame is drawn.
                advanceScroll(10);
                break;
            case 1:
                this.viewX = this.homeX;
                this.viewY = this.baseY + (Device.getHeight() >> 2);
                this.aimX = this.startAimX;
                this.aimY = this.baseY + (Device.getHeight() >> 2);
                this.phase = 5;
                // Selects the first ball type from 0 to 6 with a positive count; with counts {0,
                // 0, 2, ...} it picks 2, and with none left selectedBall is unchanged.
                int ball = 0;
                while (true) {
                    if (ball >= 7) {
                        break;
                    }
                    if (this.ballCounts[ball] > 0) {
                        this.selectedBall = ball;
                        break;
                    }
                    ball++;
                }
                break;
            case 2:
                this.aimMode = 1;
                this.phase = 0;
                break;
            case 4:
            case 10:
                this.phase = 0;
                break;
            case 5:
                this.phase = 2;
                break;
            case 6:
            case 11:
                this.dialogBox.play(0, -1, false);
                break;
            default:
                break;
        }
        // currentState must be committed before applyMenuLayout, because the layout is chosen from
        // it.
        this.currentState = this.pendingState;
        this.pendingState = -1;
        clearPending();
        applyMenuLayout();
    }

    @Override
    public final int tick(int ms) {
        this.blinkTime += ms;
        // A pending state is applied first, so the rest of this frame runs in the new state.
        if (this.pendingState != -1) {
            updateState();
        }
        // pauseGame sets this flag so the soft keys are rebuilt on the next tick.
        if (this.rebuildPending) {
            applyMenuLayout();
            this.rebuildPending = false;
        }
        if (this.pendingCommand != -1) {
            // The command is copied and cleared before it is handled, so each command is acted on
            // only once.
            int command = this.pendingCommand;
            clearPending();
            if (command == 9) {
                return 1;
            }
            // Detonation can start only from placement and only with at least one unit placed; the
            // explosion starts off the left edge at the bottom, and the camera aim is sent there
            // first.
            if (command == 1 && this.currentState == 5 && this.placedCount > 0) {
                this.explosionX = this.leftBound - 100;
                this.explosionY = this.maxY;
                this.explosionDone = false;
                this.explosionTime = 0;
                this.stateTime = 0;
                this.phase = 1;
                this.aimX = this.explosionX;
                this.aimY = this.explosionY;
                int count = this.placedCount;
                // order the placed units by their y coordinate
                for (int i = 0; i < count; i++) {
                    for (int j = i + 1; j < count; j++) {
                        if (this.placedUnits[i][2] > this.placedUnits[j][2]) {
                            int y = this.placedUnits[i][2];
                            this.placedUnits[i][2] = this.placedUnits[j][2];
                            this.placedUnits[j][2] = y;
                            int x = this.placedUnits[i][1];
                            this.placedUnits[i][1] = this.placedUnits[j][1];
                            this.placedUnits[j][1] = x;
                            int block = this.placedUnits[i][0];
                            this.placedUnits[i][0] = this.placedUnits[j][0];
                            this.placedUnits[j][0] = block;
                        }
                    }
                }
                setState(3);
            }
            // Command 23 on the results or failure screen clears the score counters and resets the
            // stock.
            if (command == 23 && (this.currentState == 6 || this.currentState == 8)) {
                GameScreen.continueRequested = false;
                this.score = 0;
                this.hitCount = 0;
                this.shotsPerGame = 0;
                resetStock();
            }
            if (this.currentState == 12 && command == 1) {
                setState(11);
            }
            if (this.currentState == 11 && command == 1) {
                setState(6);
            }
            if (this.currentState == 6 && command == 1) {
                GameScreen.continueRequested = true;
            }
            // The flag set here is read by the state 8 branch below, which then makes tick return
            // 4.
            if (this.currentState == 8 && command == 5) {
                GameScreen.exitRequested = true;
            }
            if (this.currentState == 11 && command == 1) {
                setState(6);
                return 0;
            }
        }
        // Logic runs only after at least 20 ms have built up, and the step is capped at 40 ms,
        // while rawDelta keeps the full amount; with 65 ms built up, the sprites move by 40 but
        // elapsedTime grows by 65.
        this.frameAccumulator += ms;
        if (this.frameAccumulator < 20) {
            return 0;
        }
        int step = this.frameAccumulator > 40 ? 40 : this.frameAccumulator;
        int rawDelta = this.frameAccumulator;
        this.frameAccumulator = 0;
        // Only the first entry of these listed shot-pool rows is advanced here, each by the capped
        // step.
        if (this.shotPool[20][0] != null) {
            this.shotPool[20][0].advance(step);
        }
        if (this.shotPool[21][0] != null) {
            this.shotPool[21][0].advance(step);
        }
        if (this.shotPool[22][0] != null) {
            this.shotPool[22][0].advance(step);
        }
        if (this.shotPool[8][0] != null) {
            this.shotPool[8][0].advance(step);
        }
        if (this.shotPool[9][0] != null) {
            this.shotPool[9][0].advance(step);
        }
        if (this.shotPool[10][0] != null) {
            this.shotPool[10][0].advance(step);
        }
        if (this.shotPool[11][0] != null) {
            this.shotPool[11][0].advance(step);
        }
        if (this.shotPool[13][0] != null) {
            this.shotPool[13][0].advance(step);
        }
        if (this.shotPool[14][0] != null) {
            this.shotPool[14][0].advance(step);
        }
        if (this.shotPool[15][0] != null) {
            this.shotPool[15][0].advance(step);
        }
        if (this.shotPool[16][0] != null) {
            this.shotPool[16][0].advance(step);
        }
        if (this.shotPool[18][0] != null) {
            this.shotPool[18][0].advance(step);
        }
        if (this.shotPool[19][0] != null) {
            this.shotPool[19][0].advance(step);
        }
        if (this.shotPool[17][0] != null) {
            this.shotPool[17][0].advance(step);
        }
        if (this.shotPool[23][0] != null) {
            this.shotPool[23][0].advance(step);
        }
        switch (this.currentState) {
            // State 0 lasts one frame: it resets the placement counters and the explosion frame,
            // then moves to placement.
            case 0:
                setState(5);
                this.explosionSprite.setFrame(0);
                this.placedCount = 0;
                this.detonatedCount = 0;
                break;
            case 1:
                advanceScroll(step);
                break;
            case 2:
                advanceScroll(step);
                break;
            case 3:
                // The explosion plays only while the camera view equals the aim point; once its
                // time passes the sprite limit, explosionDone stays true and the detonations
                // begin.
                boolean exploded;
                if (this.explosionDone) {
                    exploded = true;
                } else if (this.aimX == this.viewX && this.aimY == this.viewY) {
                    this.explosionTime += step;
                    this.explosionSprite.advance(step);
                    if (this.explosionTime > this.explosionSprite.getLimit()) {
                        this.explosionDone = true;
                    }
                    exploded = false;
                } else {
                    exploded = false;
                }
                if (exploded) {
                    // stateTime counts only after the explosion has finished, so the detonation
                    // schedule starts from zero at that point.
                    this.stateTime += step;
                    // detonate the placed units one after another
                    if (this.detonatedCount != this.placedCount && this.stateTime > this.detonatedCount * this.detonationInterval) {
                        int block = this.placedUnits[this.detonatedCount][0];
                        // Sets the obstacle's state field to 4 and sends the camera aim to the
                        // unit, using the same quarter-screen vertical offset that placement uses
                        // for the view.
                        this.obstacles[block][8] = 4;
                        this.aimX = this.placedUnits[this.detonatedCount][1];
                        this.aimY = this.placedUnits[this.detonatedCount][2] + (Device.getHeight() >> 2);
                        // Clearing the obstacle index hides the unit's marker in paintScene.
                        this.placedUnits[this.detonatedCount][0] = -1;
                        this.detonatedCount++;
                        this.focusMode = 2;
                    }
                    // A win is checked before the timeout and resets stateTime for the two-second
                    // wait in state 9; failure comes when all intervals plus 2000 ms have passed,
                    // which is 5000 ms for three units.
                    if (this.hitCount >= this.targetCount) {
                        setState(9);
                        this.stateTime = 0;
                    } else if (this.stateTime > this.placedCount * this.detonationInterval + 2000) {
                        setState(8);
                    }
                }
                updateSprites(step);
                advanceScroll(step);
                // This check runs on every state-3 frame, including frames where the explosion is
                // still playing.
                if (this.hitCount >= this.targetCount) {
                    setState(9);
                    this.stateTime = 0;
                    break;
                }
                break;
            case 4:
                advanceScroll(step);
                break;
            case 5:
                // Uses rawDelta, so time above the 40 ms cap still counts toward the level time.
                elapsedTime += rawDelta;
                this.cursorSprite.advance(step);
                int left = this.leftBound;
                // The cursor may go 40 units past rightBound, but the view below is clamped at
                // rightBound, so the cursor can move off the view's centre near the right edge.
                int right = this.rightBound + 40;
                int bottom = this.maxY;
                // keyMask bits: 1 moves left, 2 right, 4 up and 8 down, each by 3 units per frame;
                // opposite bits held together cancel out.
                if ((this.keyMask & 1) != 0) {
                    this.cursorX -= 3;
                }
                if ((this.keyMask & 2) != 0) {
                    this.cursorX += 3;
                }
                if ((this.keyMask & 4) != 0) {
                    this.cursorY -= 3;
                }
                if ((this.keyMask & 8) != 0) {
                    this.cursorY += 3;
                }
                if (this.cursorX < left) {
                    this.cursorX = left;
                }
                if (this.cursorX > right) {
                    this.cursorX = right;
                }
                if (this.cursorY < 0) {
                    this.cursorY = 0;
                }
                if (this.cursorY > bottom) {
                    this.cursorY = bottom;
                }
                // The view sits a quarter screen below the cursor; on a 320-pixel-high screen, a
                // cursor at y 100 gives viewY 180 before clamping.
                this.viewY = this.cursorY + (Device.getHeight() >> 2);
                this.viewX = this.cursorX;
                if (this.viewY > this.maxY) {
                    this.viewY = this.maxY;
                } else if (this.viewY < 0) {
                    this.viewY = 0;
                }
                if (this.viewX < this.leftBound) {
                    this.viewX = this.leftBound;
                } else if (this.viewX > this.rightBound) {
                    this.viewX = this.rightBound;
                }
                // the cursor switches frames while it is over a free obstacle
                this.cursorFrame = 0;
                int i = 0;
                while (true) {
                    if (i >= this.obstacleCount) {
                        break;
                    } else if (this.obstacles[i][8] != 6 && this.cursorX - 3 >= this.obstacles[i][0] && this.cursorX + 3 < this.obstacles[i][0] + this.obstacles[i][6] && this.cursorY - 3 >= this.obstacles[i][1] && this.cursorY + 3 < this.obstacles[i][1] + this.obstacles[i][7] && this.chargeable[this.obstacles[i][2]] && !isPlaced(i)) {
                        this.cursorFrame = 1;
                        break;
                    } else {
                        i++;
                    }
                }
                advanceScroll(step);
                // A step that input marked done advances here, and its lines are cleared so the
                // next step's text is wrapped below.
                if (this.tutorialStep >= 0 && this.stepDone) {
                    this.tutorialStep++;
                    this.stepDone = false;
                    this.tutorialLines = null;
                }
                if (this.tutorialLines == null && this.tutorialActive) {
                    // The text id is picked by tutorialStep from the five-entry table and wrapped
                    // to the screen width less 4.
                    this.tutorialLines = DrawHelper.wrapText(Device.getText(new int[]{84, 85, 83, 87, 86}[this.tutorialStep]), FontSet.smallFont, this.screenWidth - 4);
                    break;
                }
                break;
            case 6:
                // While no continue is pending, execution falls through into the state 8 exit
                // check below.
                this.dialogBox.advance(step);
                if (continueRequested) {
                    continueRequested = false;
                    if (GameCanvasBase.levelIndex != 19) {
                        return 3;
                    }
                    return 8;
                }
            case 8:
                if (exitRequested) {
                    exitRequested = false;
                    return 4;
                }
                break;
            case 9:
                // After the win, two seconds pass before medals and progress are recorded.
                this.stateTime += step;
                advanceScroll(step);
                if (this.stateTime > 2000) {
                    // The medal comes from the units left over: with goldLimit 3, silverLimit 1
                    // and unitsLeft 2 the medal is 2, and with 0 left it is 1.
                    int medal = 1;
                    if (this.goldLimit <= this.unitsLeft) {
                        medal = 3;
                    } else if (this.silverLimit <= this.unitsLeft) {
                        medal = 2;
                    }
                    this.currentMedal = this.medalSprites[medal];
                    // Best stars are only ever raised and the best time only ever lowered.
                    if (medal > GameCanvasBase.bestStars[GameCanvasBase.levelIndex]) {
                        GameCanvasBase.bestStars[GameCanvasBase.levelIndex] = medal;
                    }
                    if (elapsedTime < GameCanvasBase.bestScores[GameCanvasBase.levelIndex]) {
                        GameCanvasBase.bestScores[GameCanvasBase.levelIndex] = elapsedTime;
                    }
                    // Finishing the highest unlocked level unlocks the next one, up to level 19.
                    if (GameCanvasBase.levelIndex == GameCanvasBase.unlockedLevel && GameCanvasBase.levelIndex < 19) {
                        GameCanvasBase.unlockedLevel++;
                    }
                    saveProgress();
                    // Gathers every award that is earned but not yet shown and marks it shown; n
                    // stops at pendingAwards - 1, so the writes never run past the array.
                    if (this.pendingAwards > 0) {
                        this.awardIds = new int[this.pendingAwards];
                        this.awardCount = this.pendingAwards;
                        int n = 0;
                        for (int row = 0; row < 4; row++) {
                            for (int col = 0; col < 3; col++) {
                                if (this.earnedGrid[row][col] && !this.shownGrid[row][col]) {
                                    this.shownGrid[row][col] = true;
                                    this.awardIds[n] = this.medalIdGrid[row][col];
                                    if (n < this.pendingAwards - 1) {
                                        n++;
                                    }
                                }
                            }
                        }
                    }
                    // Any new awards are shown before the results screen.
                    if (this.pendingAwards > 0) {
                        setState(11);
                    } else {
                        setState(6);
                    }
                    FontSet.flush();
                    break;
                }
                break;
            default:
                break;
        }
        // Effects advance on every frame that passes the 20 ms gate, whatever the state.
        updateEffects(step);
        return 0;
    }

    @Override
    public final void paintScene(Graphics graphics) {
        // Nothing is drawn in state 0. The order is board, then markers, cursor, state overlay and
        // HUD, so each later item draws over the earlier ones.
        if (this.currentState != 0) {
            int width = Device.getWidth();
            int height = Device.getHeight();
            graphics.setClip(0, 0, width, height);
            graphics.setColor(0);
            graphics.fillRect(0, 0, width, height);
            Camera.drawLayer(graphics, true);
            Camera.drawLayer(graphics, false);
            paintLayer(graphics);
            paintBackdrop(graphics);
            for (int i = 0; i < this.placedCount; i++) {
                // Rows with -1 are free or already detonated and are skipped; world positions
                // become screen positions by subtracting the view and adding the screen offset.
                if (this.placedUnits[i][0] != -1) {
                    this.markerSprite.drawAt((this.placedUnits[i][1] - this.viewX) + this.screenOffsetX, (this.placedUnits[i][2] - this.viewY) + this.screenOffsetY);
                }
            }
            // The animation restarts only when the wanted frame changes, so it is not reset on
            // every paint.
            if (this.cursorFrame != this.cursorSprite.getFrame()) {
                this.cursorSprite.play(this.cursorFrame, -1, true);
            }
            int x = (this.cursorX - this.viewX) + this.screenOffsetX;
            int y = (this.cursorY - this.viewY) + this.screenOffsetY;
            // Stored for onPointer, which reads touches relative to the cursor.
            this.cursorScreenX = x;
            this.cursorScreenY = y;
            this.cursorSprite.paint(graphics, x, y);
            switch (this.currentState) {
                case 3:
                    this.explosionSprite.paint(graphics, (this.explosionX - this.viewX) + this.screenOffsetX, (this.explosionY - this.viewY) + this.screenOffsetY);
                    break;
                case 5:
                    if (this.placedCount > 0) {
                        // The shift applies to (7 + width), so a 30-pixel-wide hint is drawn at x
                        // 18; the hint appears only once a unit is placed and the start command
                        // can act.
                        this.startHintSprite.paint(graphics, 7 + this.startHintSprite.getWidth() >> 1, Device.getHeight() - (this.startHintSprite.getHeight() >> 1));
                    }
                    if (this.tutorialActive) {
                        boolean showTutorial = false;
                        if (this.tutorialLines != null) {
                            // The text is visible in the second half of each 300 ms cycle:
                            // blinkTime 460 gives 160, which is on.
                            boolean blinkOn = this.blinkTime % 300 > 150;
                            // Counts painted frames rather than time, so the step-2 wait depends
                            // on the paint rate.
                            if (this.tutorialStep == 2 && blinkOn) {
                                this.blinkFrames++;
                            }
                            if (this.tutorialActive) {
                                showTutorial = true;
                            }
                            if (this.currentState == 6 || this.currentState == 9 || this.currentState == 8) {
                                showTutorial = false;
                            }
                            if (showTutorial) {
                                // The panel sits a fifth of the way down the HUD and is lines ×
                                // (font height + 2) + 4 high, so three lines of a 12-pixel font
                                // give 46; the panel is always drawn, the text only when blinkOn.
                                int panelTop = this.hudHeight / 5;
                                graphics.setColor(2536446);
                                DrawHelper.drawPanel(graphics, 0, panelTop - 2, this.hudWidth, (this.tutorialLines.length * (FontSet.smallFont.getHeight() + 2)) + 4, 7787263, 102621, 3);
                                graphics.setColor(153735);
                                graphics.fillRect(0, panelTop - 2, this.hudWidth, 1);
                                graphics.fillRect(0, (panelTop + (this.tutorialLines.length * (FontSet.smallFont.getHeight() + 2))) + 2, this.hudWidth, 1);
                                graphics.setColor(2547198);
                                graphics.fillRect(0, (panelTop - 2) + 1, this.hudWidth, 1);
                                graphics.fillRect(0, ((panelTop + (this.tutorialLines.length * (FontSet.smallFont.getHeight() + 2))) + 2) - 1, this.hudWidth, 1);
                                FontSet.pointerSprite.paint(graphics, -8, panelTop - 2);
                                if (blinkOn) {
                                    for (int i = 0; i < this.tutorialLines.length; i++) {
                                        FontSet.smallFont.drawText(graphics, this.tutorialLines[i], this.hudWidth / 2, panelTop + (i * (FontSet.smallFont.getHeight() + 2)), 17);
                                    }
                                }
                            }
                        }
                    }
                    break;
                case 6:
                    // Results panel height is six large-font lines plus 14 plus the medal height,
                    // centred vertically.
                    int panelHeight = (FontSet.largeFont.getHeight() * 6) + 14 + this.currentMedal.getHeight();
                    int panelY = (this.screenHeight >> 1) - (panelHeight >> 1);
                    int textY = panelY + 5;
                    this.centerSprite.drawAt(this.screenWidth >> 1, this.screenHeight >> 1);
                    int lineHeight = FontSet.largeFont.getHeight();
                    // The values column is set in from the right by the width of "00:000" plus a
                    // 14-pixel margin.
                    int valueWidth = 14 + FontSet.largeFont.getWidth("00:000");
                    DrawHelper.drawPanel(graphics, 7, panelY, this.screenWidth - 14, panelHeight);
                    FontSet.largeFont.drawText(graphics, Device.getText(56), this.screenWidth >> 1, textY, 17);
                    FontSet.largeFont.drawText(graphics, Device.getText(63), 14, textY + 2 * lineHeight, 20);
                    FontSet.largeFont.drawText(graphics, Device.getText(72), 14, textY + 3 * lineHeight, 20);
                    FontSet.largeFont.drawText(graphics, Device.getText(73), 14, textY + 4 * lineHeight, 20);
                    FontSet.largeFont.drawText(graphics, Device.getText(74), 14, textY + 5 * lineHeight, 20);
                    FontSet.largeFont.drawText(graphics, new StringBuffer().append(this.hitCount).toString(), this.screenWidth - valueWidth, textY + (lineHeight << 1), 20);
                    // Shows units used out of units available: with 5 at the start and 2 left it
                    // reads "3/5".
                    FontSet.largeFont.drawText(graphics, new StringBuffer().append(this.initialUnits - this.unitsLeft).append("/").append(this.initialUnits).toString(), this.screenWidth - valueWidth, textY + (lineHeight * 3), 20);
                    GameCanvasBase.drawNumber(graphics, FontSet.largeFont, elapsedTime, this.screenWidth - valueWidth, textY + (lineHeight << 2), false);
                    GameCanvasBase.drawNumber(graphics, FontSet.largeFont, GameCanvasBase.bestScores[GameCanvasBase.levelIndex], this.screenWidth - valueWidth, textY + (lineHeight * 5), false);
                    // The shift applies to the difference, which centres the medal horizontally.
                    this.currentMedal.drawAt(this.screenWidth - this.currentMedal.getWidth() >> 1, textY + (lineHeight * 6));
                    this.dialogBox.paint(graphics, width >> 1, height >> 1);
                    break;
                case 8:
                    paintSummary(graphics);
                    break;
                case 11:
                    // Draws the award at index pendingAwards - 1, so awards appear from the last
                    // one collected back to the first as onKey counts pendingAwards down.
                    this.awardCount = this.pendingAwards;
                    if (this.pendingAwards > 0) {
                        drawMedalIcon(graphics, this.awardIds[this.awardCount - 1]);
                    }
                    break;
                case 12:
                    // The message is re-wrapped on every paint and centred inside a panel five
                    // small-font lines high.
                    int messageHeight = FontSet.smallFont.getHeight() * 5;
                    int messageY = (height >> 1) - (messageHeight >> 1);
                    this.messageLines = DrawHelper.wrapText(Device.getText(60), FontSet.smallFont, width - 14);
                    int messageLineHeight = FontSet.smallFont.getHeight();
                    int linesY = (height >> 1) - (this.messageLines.length * messageLineHeight >> 1);
                    DrawHelper.drawPanel(graphics, 7, messageY, width - 14, messageHeight);
                    for (int i = 0; i < this.messageLines.length; i++) {
                        FontSet.smallFont.drawText(graphics, this.messageLines[i], width >> 1, linesY + (i * FontSet.smallFont.getHeight()), 17);
                    }
                    break;
                default:
                    break;
            }
            // The HUD is hidden on the results, failure and award screens.
            if (!(this.currentState == 6 || this.currentState == 8 || this.currentState == 11)) {
                paintHud(graphics);
            }
            graphics.setClip(0, 0, width, height);
        }
    }

    /**
     * Failure panel: a title line, then the wrapped message starting two lines below it.
     */
    private void paintSummary(Graphics graphics) {
        int panelHeight = FontSet.smallFont.getHeight() * 5;
        int panelY = (this.screenHeight >> 1) - (panelHeight >> 1);
        int textY = panelY + 5;
        this.centerSprite.drawAt(this.screenWidth >> 1, this.screenHeight >> 1);
        this.messageLines = DrawHelper.wrapText(Device.getText(57), FontSet.smallFont, this.screenWidth - 14);
        int lineHeight = FontSet.smallFont.getHeight();
        DrawHelper.drawPanel(graphics, 7, panelY, this.screenWidth - 7, panelHeight);
        FontSet.smallFont.drawText(graphics, Device.getText(68), this.screenWidth >> 1, textY, 17);
        for (int i = 0; i < this.messageLines.length; i++) {
            FontSet.smallFont.drawText(graphics, this.messageLines[i], this.screenWidth >> 1, textY + (lineHeight << 1) + (i * FontSet.smallFont.getHeight()), 17);
        }
    }

    @Override
    public final void paintHud(Graphics graphics) {
        // The level time is centred using the width of four digits plus a colon; the hit counter
        // keeps the width of "0/0" plus 7 free at the right edge.
        int digitWidth = FontSet.smallFont.getWidth("00/00") / 4;
        int colonWidth = FontSet.smallFont.getWidth(":");
        int countWidth = FontSet.smallFont.getWidth("0/0") + 7;
        GameCanvasBase.drawNumber(graphics, FontSet.smallFont, elapsedTime, (Device.getWidth() >> 1) - (((digitWidth * 4) + colonWidth) >> 1), 5, true);
        this.timerIcon.paint(graphics, (Device.getWidth() - this.timerIcon.getWidth()) - countWidth, 5 + this.timerIcon.getHeight());
        FontSet.smallFont.drawText(graphics, new StringBuffer().append(this.hitCount).append("/").append(this.targetCount).toString(), Device.getWidth() - countWidth, 5, 20);
        this.unitsIcon.paint(graphics, 7, 2 + this.unitsIcon.getHeight());
        // The unit count is placed after a gap equal to the selected ball sprite's width.
        FontSet.smallFont.drawText(graphics, new StringBuffer().append(this.unitsLeft).toString(), 7 + this.ballSprites[this.selectedBall].getWidth() + 2, 5, 20);
    }

    /**
     * Returns false with no units left. Otherwise the first obstacle in index order wins if it is
     * not in state 6, its type is chargeable, the point lies at least 3 units inside its
     * rectangle, it holds no unit yet, and a slot is free. For an obstacle at x 100 that is 50
     * wide, x may be 103 to 146.
     */
    private boolean placeUnit(int x, int y) {
        boolean placed = false;
        if (this.unitsLeft <= 0) {
            return false;
        }
        int block = 0;
        while (block < this.obstacleCount && !placed) {
            if (this.obstacles[block][8] != 6 && this.chargeable[this.obstacles[block][2]] && x - 3 >= this.obstacles[block][0] && x + 3 < this.obstacles[block][0] + this.obstacles[block][6] && y - 3 >= this.obstacles[block][1] && y + 3 < this.obstacles[block][1] + this.obstacles[block][7] && !isPlaced(block) && this.placedCount < this.placedUnits.length) {
                this.placedUnits[this.placedCount][0] = block;
                this.placedUnits[this.placedCount][1] = x;
                this.placedUnits[this.placedCount][2] = y;
                this.placedCount++;
                this.unitsLeft--;
                placed = true;
            }
            block++;
        }
        return placed;
    }

    /**
     * Linear scan of the used rows; detonated rows hold -1, so they never match an obstacle index.
     */
    private boolean isPlaced(int block) {
        for (int i = 0; i < this.placedCount; i++) {
            if (this.placedUnits[i][0] == block) {
                return true;
            }
        }
        return false;
    }

    /**
     * Removes the first unit whose marker strictly contains the point; with a 16-pixel marker at x
     * 200, x must be 193 to 207. The row is overwritten by the last row and unitsLeft is restored.
     */
    private boolean removeUnitAt(int x, int y) {
        boolean removed = false;
        int halfWidth = this.markerSprite.getWidth() >> 1;
        int halfHeight = this.markerSprite.getHeight() >> 1;
        int n = 0;
        while (n < this.placedCount && !removed) {
            int unitX = this.placedUnits[n][1];
            int unitY = this.placedUnits[n][2];
            if (x <= unitX - halfWidth || x >= halfWidth + unitX || y <= unitY - halfHeight || y >= halfHeight + unitY) {
                n++;
            } else {
                // replace the removed entry with the last one
                this.placedUnits[n][0] = this.placedUnits[this.placedCount - 1][0];
                this.placedUnits[n][1] = this.placedUnits[this.placedCount - 1][1];
                this.placedUnits[n][2] = this.placedUnits[this.placedCount - 1][2];
                this.placedCount--;
                this.unitsLeft++;
                removed = true;
            }
        }
        return removed;
    }

    @Override
    public final void onKey(int key, int type) {
        // Only presses (type 0) are handled after the base class has seen the key.
        super.onKey(key, type);
        if (type == 0) {
            // The condition reduces to step 2 with blinkFrames above 10, where any key press
            // finishes the step.
            if (this.tutorialActive && this.tutorialStep != 0 && this.tutorialStep != 1 && this.tutorialStep == 2 && this.blinkFrames > 10) {
                this.stepDone = true;
            }
            // Key value 1 on the award screen dismisses the current award, showing the next one
            // while any remain, otherwise the results.
            if (this.currentState == 11 && key == 1) {
                this.awardVisible = false;
                if (this.pendingAwards > 0) {
                    this.pendingAwards--;
                }
                this.awardCount = this.pendingAwards;
                if (this.pendingAwards > 0) {
                    setState(11);
                } else {
                    for (int i = 0; i < this.awardCount; i++) {
                        this.awardIds[i] = -1;
                        this.pendingAwards = 0;
                    }
                    setState(6);
                }
            }
            // With FontSet.cheatEnabled, during placement NUM1 or NUM3 goes straight to the
            // results with that many stars written to bestStars without the max check, and unlocks
            // as a win would; NUM7 goes to the failure screen.
            if (FontSet.cheatEnabled) {
                if (this.currentState == 5) {
                    if (key == Canvas.KEY_NUM1) {
                        this.currentMedal = this.medalSprites[1];
                        GameCanvasBase.bestStars[GameCanvasBase.levelIndex] = 1;
                        setState(6);
                        if (GameCanvasBase.levelIndex == GameCanvasBase.unlockedLevel && GameCanvasBase.levelIndex < 19) {
                            GameCanvasBase.unlockedLevel++;
                        }
                    } else if (key == Canvas.KEY_NUM3) {
                        this.currentMedal = this.medalSprites[3];
                        GameCanvasBase.bestStars[GameCanvasBase.levelIndex] = 3;
                        setState(6);
                        if (GameCanvasBase.levelIndex == GameCanvasBase.unlockedLevel && GameCanvasBase.levelIndex < 19) {
                            GameCanvasBase.unlockedLevel++;
                        }
                    }
                    if (key == Canvas.KEY_NUM7) {
                        setState(8);
                    }
                }
            }
        }
    }

    @Override
    public final void updateDpad(int key, int type) {
        // Maps NUM4, NUM6, NUM2 and NUM8 to the movement bits read in placement, and NUM5 to bit
        // 16; a press sets the bit, any other type clears only that bit.
        int bit;
        switch (key) {
            case Canvas.KEY_NUM2:
                bit = 4;
                break;
            case Canvas.KEY_NUM4:
                bit = 1;
                break;
            case Canvas.KEY_NUM5:
                bit = 16;
                break;
            case Canvas.KEY_NUM6:
                bit = 2;
                break;
            case Canvas.KEY_NUM8:
                bit = 8;
                break;
            default:
                bit = 0;
                break;
        }
        if (type == 0) {
            this.keyMask |= bit;
        } else {
            this.keyMask &= ~bit;
        }
    }

    @Override
    public final void onPointer(int x, int y, int type) {
        // Presses are turned into a key code based on where the touch lands relative to the
        // cursor, then fed through the tutorial, placement and updateDpad.
        int key = 0;
        super.onPointer(x, y, type);
        int action = -1;
        if (type == 0) {
            action = 0;
        } else if (type == 1) {
            action = 1;
        }
        if (type == 0) {
            // translate the touch position relative to the cursor into a key code
            if (x > this.cursorScreenX + this.cursorSprite.getWidth()) {
                key = Canvas.KEY_NUM6;
            }
            if (x < this.cursorScreenX - this.cursorSprite.getWidth()) {
                key = Canvas.KEY_NUM4;
            }
            if (y < this.cursorScreenY - this.cursorSprite.getHeight()) {
                key = Canvas.KEY_NUM2;
            }
            if (y > this.cursorScreenY + this.cursorSprite.getHeight()) {
                key = Canvas.KEY_NUM8;
            }
            if (x > (this.cursorScreenX - this.cursorSprite.getWidth()) - 5 && x < this.cursorScreenX + this.cursorSprite.getWidth() + 5 && y > (this.cursorScreenY - this.cursorSprite.getHeight()) - 5 && y < this.cursorScreenY + this.cursorSprite.getHeight() + 5) {
                key = Canvas.KEY_NUM5;
            }
            // Tutorial gates: step 0 needs a direction, step 1 a centre touch that places a unit,
            // step 2 the blink wait, step 3 a centre touch with units left, and step 4 a centre
            // touch; steps 3 and 4 end the tutorial.
            if (this.tutorialActive) {
                if (this.tutorialStep == 0) {
                    if (key == Canvas.KEY_NUM6 || key == Canvas.KEY_NUM4 || key == Canvas.KEY_NUM2 || key == Canvas.KEY_NUM8) {
                        this.stepDone = true;
                    }
                } else if (this.tutorialStep == 1) {
                    if (key == Canvas.KEY_NUM5 && !removeUnitAt(this.cursorX, this.cursorY) && placeUnit(this.cursorX, this.cursorY)) {
                        this.stepDone = true;
                    }
                } else if (this.tutorialStep == 2) {
                    if (this.blinkFrames > 10) {
                        this.stepDone = true;
                    }
                } else if (this.tutorialStep == 3 && this.unitsLeft > 0) {
                    if (key == Canvas.KEY_NUM5) {
                        this.stepDone = true;
                        this.tutorialActive = false;
                    }
                } else if (this.tutorialStep == 4 && key == Canvas.KEY_NUM5) {
                    this.stepDone = true;
                    this.tutorialActive = false;
                }
            }
            // tutorialActive is cleared above, so the centre touch that ends steps 3 and 4 also
            // places or removes a unit here. A centre touch removes the marker under the cursor if
            // there is one, otherwise places a unit.
            if (this.currentState == 5 && key == Canvas.KEY_NUM5 && !this.tutorialActive) {
                if (!removeUnitAt(this.cursorX, this.cursorY)) {
                    placeUnit(this.cursorX, this.cursorY);
                }
            } else if (this.currentState == 6) {
                GameScreen.continueRequested = true;
            } else if (this.currentState == 8) {
                GameScreen.continueRequested = false;
                this.score = 0;
                this.hitCount = 0;
                this.shotsPerGame = 0;
                resetStock();
            } else if (this.currentState == 12) {
                setState(11);
            } else if (this.currentState == 11) {
                setState(6);
            }
        } else if (type == 1) {
            // Lifting the touch clears all movement bits, so a held direction touch moves the
            // cursor every frame until it is released.
            this.keyMask = 0;
        }
        if (action == 0) {
            updateDpad(key, action);
        }
    }

    @Override
    public final void pauseGame() {
        // Drops any pending command, asks tick to rebuild the soft keys, and has the midlet reset
        // its clock.
        clearPending();
        this.rebuildPending = true;
        GameMidlet.instance.resetClock();
    }

    @Override
    protected final void applyMenuLayout() {
        // Commands are cleared first, so states without a case are left with no soft keys.
        Device.clearCommands();
        switch (this.currentState) {
            case 5:
                // In placement, command 1 starts the detonation in tick, and command 9 makes tick
                // return 1.
                Device.setLabel(1, -2, 0);
                Device.bindCommand(1, 0);
                Device.bindCommand(9, 3);
                return;
            case 6:
                Device.setLabel(1, 2, 0);
                Device.bindCommand(1, 1);
                Device.setLabel(23, 70, 2);
                Device.bindCommand(23, 3);
                return;
            case 7:
            case 10:
            default:
                return;
            case 8:
                // On the failure screen, command 23 resets the counters and command 5 sets the
                // exit flag.
                Device.setLabel(23, 70, 2);
                Device.bindCommand(23, 1);
                Device.setLabel(5, 5, 2);
                Device.bindCommand(5, 3);
                return;
            case 11:
                // States 11 and 12 both end up with command 1 bound, which tick uses to step from
                // 12 to 11 to 6.
                Device.setLabel(1, 2, 0);
                Device.bindCommand(1, 1);
            case 12:
                Device.setLabel(1, 2, 0);
                Device.bindCommand(1, 1);
                return;
        }
    }

    private void advanceScroll(int ms) {
        // While the intro timer runs it only counts down; scrolling starts once it reaches zero or
        // below.
        if (this.introTimer > 0) {
            this.introTimer -= ms;
        } else {
            this.scrollOffset += ms;
            scrollBackdrop(ms);
            // The offset wraps at 3500, so 3600 becomes 100.
            if (this.scrollOffset > 3500) {
                this.scrollOffset %= 3500;
            }
            // Calls scrollLayer with 8, 16, and so on while below ms: a 40 ms step gives 8, 16, 24
            // and 32, and a step of 8 ms or less gives none.
            for (int step = 8; step < ms; step += 8) {
                scrollLayer(step);
            }
        }
        // The camera follows the view on every call, including during the intro countdown.
        Camera.follow(this.viewX, this.viewY);
    }
}
