import javax.microedition.lcdui.Graphics;

public final class GameScreen2 extends GameScreen {
    private Sprite markerSprite;
    private Sprite explosionSprite;
    private Sprite unitsIcon;
    private Sprite startHintSprite;
    private Sprite[] medalSprites;
    private int explosionTime;
    private int explosionX;
    private int explosionY;
    private boolean explosionDone;
    private static int elapsedTime;
    private int initialUnits;
    private int tutorialStep;
    private boolean tutorialActive;
    private String[] tutorialLines;
    private int blinkTime;
    private int dumpCounter;
    private int detonationInterval;
    private int detonatedCount;
    private int[][] placedUnits;
    private int placedCount;
    private int cursorX;
    private int cursorY;
    private int cursorFrame;
    private Sprite cursorSprite;
    private int cursorScreenX;
    private int cursorScreenY;

    public GameScreen2() {
        this.dumpCounter = 0;
        this.detonationInterval = 1000;
        this.detonatedCount = 0;
        this.placedUnits = new int[15][3];
        this.cursorScreenY = 0;
        this.currentState = -1;
        setState(0);
    }

    @Override
    public final void initScreen(int i) {
        super.initScreen(i);
        if (i == 0) {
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
            int[] iArr = {196758, 196779, 196780, 196778};
            this.medalSprites = new Sprite[iArr.length];
            for (int i2 = 0; i2 < iArr.length; i2++) {
                this.medalSprites[i2] = loadSprite(iArr[i2], false);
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
        switch (this.pendingState) {
            case 0:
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
                this.tutorialLines = null;
                this.introTimer = 0;
                initLevel();
                initBoard();
                initPins();
                initTimer();
                Camera.setTarget(this.viewX);
                initSlots();
                for (int i = 0; i < this.placedUnits.length; i++) {
                    this.placedUnits[i][0] = -1;
                }
                int i2 = this.leftBound;
                int i3 = this.rightBound;
                // the cursor starts above the lowest obstacle, centred horizontally
                int i4 = 0;
                for (int i5 = 0; i5 < this.obstacleCount; i5++) {
                    int i6 = this.obstacles[i5][1];
                    if (i4 < i6) {
                        i4 = i6;
                    }
                }
                this.cursorX = (i2 + i3) / 2;
                this.cursorY = i4;
                this.cursorFrame = 0;
                this.viewY = this.cursorY;
                this.viewX = this.cursorX;
                elapsedTime = 0;
                this.initialUnits = this.unitsLeft;
                advanceScroll(10);
                break;
            case 1:
                this.viewX = this.homeX;
                this.viewY = this.baseY + (Device.getHeight() >> 2);
                this.aimX = this.startAimX;
                this.aimY = this.baseY + (Device.getHeight() >> 2);
                this.phase = 5;
                int i7 = 0;
                while (true) {
                    if (i7 >= 7) {
                        break;
                    }
                    if (this.ballCounts[i7] > 0) {
                        this.selectedBall = i7;
                        break;
                    }
                    i7++;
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
        this.currentState = this.pendingState;
        this.pendingState = -1;
        clearPending();
        applyMenuLayout();
    }

    @Override
    public final int tick(int i) {
        this.blinkTime += i;
        if (this.pendingState != -1) {
            updateState();
        }
        if (this.rebuildPending) {
            applyMenuLayout();
            this.rebuildPending = false;
        }
        if (this.pendingCommand != -1) {
            int i2 = this.pendingCommand;
            clearPending();
            if (i2 == 9) {
                return 1;
            }
            if (i2 == 1 && this.currentState == 5 && this.placedCount > 0) {
                this.explosionX = this.leftBound - 100;
                this.explosionY = this.maxY;
                this.explosionDone = false;
                this.explosionTime = 0;
                this.stateTime = 0;
                this.phase = 1;
                this.aimX = this.explosionX;
                this.aimY = this.explosionY;
                int i3 = this.placedCount;
                // order the placed units by their y coordinate
                for (int i4 = 0; i4 < i3; i4++) {
                    for (int i5 = i4 + 1; i5 < i3; i5++) {
                        if (this.placedUnits[i4][2] > this.placedUnits[i5][2]) {
                            int i6 = this.placedUnits[i4][2];
                            this.placedUnits[i4][2] = this.placedUnits[i5][2];
                            this.placedUnits[i5][2] = i6;
                            int i7 = this.placedUnits[i4][1];
                            this.placedUnits[i4][1] = this.placedUnits[i5][1];
                            this.placedUnits[i5][1] = i7;
                            int i8 = this.placedUnits[i4][0];
                            this.placedUnits[i4][0] = this.placedUnits[i5][0];
                            this.placedUnits[i5][0] = i8;
                        }
                    }
                }
                setState(3);
            }
            if (i2 == 23 && (this.currentState == 6 || this.currentState == 8)) {
                GameScreen.continueRequested = false;
                this.score = 0;
                this.hitCount = 0;
                this.shotsPerGame = 0;
                resetStock();
            }
            if (this.currentState == 12 && i2 == 1) {
                setState(11);
            }
            if (this.currentState == 11 && i2 == 1) {
                setState(6);
            }
            if (this.currentState == 6 && i2 == 1) {
                GameScreen.continueRequested = true;
            }
            if (this.currentState == 8 && i2 == 5) {
                GameScreen.exitRequested = true;
            }
            if (this.currentState == 11 && i2 == 1) {
                setState(6);
                return 0;
            }
        }
        this.frameAccumulator += i;
        if (this.frameAccumulator < 20) {
            return 0;
        }
        int i9 = this.frameAccumulator > 40 ? 40 : this.frameAccumulator;
        int rawDelta = this.frameAccumulator;
        this.frameAccumulator = 0;
        if (this.shotPool[20][0] != null) {
            this.shotPool[20][0].advance(i9);
        }
        if (this.shotPool[21][0] != null) {
            this.shotPool[21][0].advance(i9);
        }
        if (this.shotPool[22][0] != null) {
            this.shotPool[22][0].advance(i9);
        }
        if (this.shotPool[8][0] != null) {
            this.shotPool[8][0].advance(i9);
        }
        if (this.shotPool[9][0] != null) {
            this.shotPool[9][0].advance(i9);
        }
        if (this.shotPool[10][0] != null) {
            this.shotPool[10][0].advance(i9);
        }
        if (this.shotPool[11][0] != null) {
            this.shotPool[11][0].advance(i9);
        }
        if (this.shotPool[13][0] != null) {
            this.shotPool[13][0].advance(i9);
        }
        if (this.shotPool[14][0] != null) {
            this.shotPool[14][0].advance(i9);
        }
        if (this.shotPool[15][0] != null) {
            this.shotPool[15][0].advance(i9);
        }
        if (this.shotPool[16][0] != null) {
            this.shotPool[16][0].advance(i9);
        }
        if (this.shotPool[18][0] != null) {
            this.shotPool[18][0].advance(i9);
        }
        if (this.shotPool[19][0] != null) {
            this.shotPool[19][0].advance(i9);
        }
        if (this.shotPool[17][0] != null) {
            this.shotPool[17][0].advance(i9);
        }
        if (this.shotPool[23][0] != null) {
            this.shotPool[23][0].advance(i9);
        }
        switch (this.currentState) {
            case 0:
                setState(5);
                this.explosionSprite.setFrame(0);
                this.placedCount = 0;
                this.detonatedCount = 0;
                break;
            case 1:
                advanceScroll(i9);
                break;
            case 2:
                advanceScroll(i9);
                break;
            case 3:
                boolean z;
                if (this.explosionDone) {
                    z = true;
                } else if (this.aimX == this.viewX && this.aimY == this.viewY) {
                    this.explosionTime += i9;
                    this.explosionSprite.advance(i9);
                    if (this.explosionTime > this.explosionSprite.getLimit()) {
                        this.explosionDone = true;
                    }
                    z = false;
                } else {
                    z = false;
                }
                if (z) {
                    this.stateTime += i9;
                    // detonate the placed units one after another
                    if (this.detonatedCount != this.placedCount && this.stateTime > this.detonatedCount * this.detonationInterval) {
                        int i10 = this.placedUnits[this.detonatedCount][0];
                        this.obstacles[i10][8] = 4;
                        this.aimX = this.placedUnits[this.detonatedCount][1];
                        this.aimY = this.placedUnits[this.detonatedCount][2] + (Device.getHeight() >> 2);
                        this.placedUnits[this.detonatedCount][0] = -1;
                        this.detonatedCount++;
                        this.focusMode = 2;
                    }
                    if (this.hitCount >= this.targetCount) {
                        setState(9);
                        this.stateTime = 0;
                    } else if (this.stateTime > this.placedCount * this.detonationInterval + 2000) {
                        setState(8);
                    }
                }
                updateSprites(i9);
                advanceScroll(i9);
                if (this.hitCount >= this.targetCount) {
                    setState(9);
                    this.stateTime = 0;
                    break;
                }
                break;
            case 4:
                advanceScroll(i9);
                break;
            case 5:
                elapsedTime += rawDelta;
                this.cursorSprite.advance(i9);
                int i10 = this.leftBound;
                int i11 = this.rightBound + 40;
                int i12 = this.maxY;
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
                if (this.cursorX < i10) {
                    this.cursorX = i10;
                }
                if (this.cursorX > i11) {
                    this.cursorX = i11;
                }
                if (this.cursorY < 0) {
                    this.cursorY = 0;
                }
                if (this.cursorY > i12) {
                    this.cursorY = i12;
                }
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
                int i13 = 0;
                while (true) {
                    if (i13 >= this.obstacleCount) {
                        break;
                    } else if (this.obstacles[i13][8] != 6 && this.cursorX - 3 >= this.obstacles[i13][0] && this.cursorX + 3 < this.obstacles[i13][0] + this.obstacles[i13][6] && this.cursorY - 3 >= this.obstacles[i13][1] && this.cursorY + 3 < this.obstacles[i13][1] + this.obstacles[i13][7] && this.ballActive[this.obstacles[i13][2]] && !isPlaced(i13)) {
                        this.cursorFrame = 1;
                        break;
                    } else {
                        i13++;
                    }
                }
                advanceScroll(i9);
                if (this.tutorialStep >= 0 && this.stepDone) {
                    this.tutorialStep++;
                    this.stepDone = false;
                    this.tutorialLines = null;
                }
                if (this.tutorialLines == null && this.tutorialActive) {
                    this.tutorialLines = DrawHelper.wrapText(Device.getText(new int[]{84, 85, 83, 87, 86}[this.tutorialStep]), FontSet.smallFont, this.screenWidth - 4);
                    break;
                }
                break;
            case 6:
                this.dialogBox.advance(i9);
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
                this.stateTime += i9;
                advanceScroll(i9);
                if (this.stateTime > 2000) {
                    int i14 = 1;
                    if (this.goldLimit <= this.unitsLeft) {
                        i14 = 3;
                    } else if (this.silverLimit <= this.unitsLeft) {
                        i14 = 2;
                    }
                    this.currentMedal = this.medalSprites[i14];
                    if (i14 > GameCanvasBase.bestStars[GameCanvasBase.levelIndex]) {
                        GameCanvasBase.bestStars[GameCanvasBase.levelIndex] = i14;
                    }
                    if (elapsedTime < GameCanvasBase.bestScores[GameCanvasBase.levelIndex]) {
                        GameCanvasBase.bestScores[GameCanvasBase.levelIndex] = elapsedTime;
                    }
                    if (GameCanvasBase.levelIndex == GameCanvasBase.unlockedLevel && GameCanvasBase.levelIndex < 19) {
                        GameCanvasBase.unlockedLevel++;
                    }
                    saveProgress();
                    if (this.pendingAwards > 0) {
                        this.awardIds = new int[this.pendingAwards];
                        this.awardCount = this.pendingAwards;
                        int i15 = 0;
                        for (int i16 = 0; i16 < 4; i16++) {
                            for (int i17 = 0; i17 < 3; i17++) {
                                if (this.earnedGrid[i16][i17] && !this.shownGrid[i16][i17]) {
                                    this.shownGrid[i16][i17] = true;
                                    this.awardIds[i15] = this.medalIdGrid[i16][i17];
                                    if (i15 < this.pendingAwards - 1) {
                                        i15++;
                                    }
                                }
                            }
                        }
                    }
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
        updateEffects(i9);
        return 0;
    }

    @Override
    public final void paintScene(Graphics graphics) {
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
                if (this.placedUnits[i][0] != -1) {
                    this.markerSprite.drawAt((this.placedUnits[i][1] - this.viewX) + this.screenOffsetX, (this.placedUnits[i][2] - this.viewY) + this.screenOffsetY);
                }
            }
            if (this.cursorFrame != this.cursorSprite.getFrame()) {
                this.cursorSprite.play(this.cursorFrame, -1, true);
            }
            int i2 = (this.cursorX - this.viewX) + this.screenOffsetX;
            int i3 = (this.cursorY - this.viewY) + this.screenOffsetY;
            this.cursorScreenX = i2;
            this.cursorScreenY = i3;
            this.cursorSprite.paint(graphics, i2, i3);
            switch (this.currentState) {
                case 3:
                    this.explosionSprite.paint(graphics, (this.explosionX - this.viewX) + this.screenOffsetX, (this.explosionY - this.viewY) + this.screenOffsetY);
                    break;
                case 5:
                    if (this.placedCount > 0) {
                        this.startHintSprite.paint(graphics, 7 + this.startHintSprite.getWidth() >> 1, Device.getHeight() - (this.startHintSprite.getHeight() >> 1));
                    }
                    if (this.tutorialActive) {
                        boolean z = false;
                        if (this.tutorialLines != null) {
                            boolean blinkOn = this.blinkTime % 300 > 150;
                            if (this.tutorialStep == 2 && blinkOn) {
                                this.dumpCounter++;
                            }
                            if (this.tutorialActive) {
                                z = true;
                            }
                            if (this.currentState == 6 || this.currentState == 9 || this.currentState == 8) {
                                z = false;
                            }
                            if (z) {
                                int i4 = this.hudHeight / 5;
                                graphics.setColor(2536446);
                                DrawHelper.drawPanel(graphics, 0, i4 - 2, this.hudWidth, (this.tutorialLines.length * (FontSet.smallFont.getHeight() + 2)) + 4, 7787263, 102621, 3);
                                graphics.setColor(153735);
                                graphics.fillRect(0, i4 - 2, this.hudWidth, 1);
                                graphics.fillRect(0, (i4 + (this.tutorialLines.length * (FontSet.smallFont.getHeight() + 2))) + 2, this.hudWidth, 1);
                                graphics.setColor(2547198);
                                graphics.fillRect(0, (i4 - 2) + 1, this.hudWidth, 1);
                                graphics.fillRect(0, ((i4 + (this.tutorialLines.length * (FontSet.smallFont.getHeight() + 2))) + 2) - 1, this.hudWidth, 1);
                                FontSet.pointerSprite.paint(graphics, -8, i4 - 2);
                                if (blinkOn) {
                                    for (int i5 = 0; i5 < this.tutorialLines.length; i5++) {
                                        FontSet.smallFont.drawText(graphics, this.tutorialLines[i5], this.hudWidth / 2, i4 + (i5 * (FontSet.smallFont.getHeight() + 2)), 17);
                                    }
                                }
                            }
                        }
                    }
                    break;
                case 6:
                    int height2 = (FontSet.largeFont.getHeight() * 6) + 14 + this.currentMedal.getHeight();
                    int panelY = (this.screenHeight >> 1) - (height2 >> 1);
                    int height3 = panelY + 5;
                    this.centerSprite.drawAt(this.screenWidth >> 1, this.screenHeight >> 1);
                    int height4 = FontSet.largeFont.getHeight();
                    int width2 = 14 + FontSet.largeFont.getWidth("00:000");
                    DrawHelper.drawPanel(graphics, 7, panelY, this.screenWidth - 14, height2);
                    FontSet.largeFont.drawText(graphics, Device.getText(56), this.screenWidth >> 1, height3, 17);
                    FontSet.largeFont.drawText(graphics, Device.getText(63), 14, height3 + 2 * height4, 20);
                    FontSet.largeFont.drawText(graphics, Device.getText(72), 14, height3 + 3 * height4, 20);
                    FontSet.largeFont.drawText(graphics, Device.getText(73), 14, height3 + 4 * height4, 20);
                    FontSet.largeFont.drawText(graphics, Device.getText(74), 14, height3 + 5 * height4, 20);
                    FontSet.largeFont.drawText(graphics, new StringBuffer().append("").append(this.hitCount).toString(), this.screenWidth - width2, height3 + (height4 << 1), 20);
                    FontSet.largeFont.drawText(graphics, new StringBuffer().append("").append(this.initialUnits - this.unitsLeft).append("/").append(this.initialUnits).toString(), this.screenWidth - width2, height3 + (height4 * 3), 20);
                    GameCanvasBase.drawNumber(graphics, FontSet.largeFont, elapsedTime, this.screenWidth - width2, height3 + (height4 << 2), false);
                    GameCanvasBase.drawNumber(graphics, FontSet.largeFont, GameCanvasBase.bestScores[GameCanvasBase.levelIndex], this.screenWidth - width2, height3 + (height4 * 5), false);
                    this.currentMedal.drawAt(this.screenWidth - this.currentMedal.getWidth() >> 1, height3 + (height4 * 6));
                    this.dialogBox.paint(graphics, width >> 1, height >> 1);
                    break;
                case 8:
                    paintSummary(graphics);
                    break;
                case 11:
                    this.awardCount = this.pendingAwards;
                    if (this.pendingAwards > 0) {
                        drawMedalIcon(graphics, this.awardIds[this.awardCount - 1]);
                    }
                    break;
                case 12:
                    int height5 = FontSet.smallFont.getHeight() * 5;
                    int height6 = (height >> 1) - (height5 >> 1);
                    this.messageLines = DrawHelper.wrapText(Device.getText(60), FontSet.smallFont, width - 14);
                    int height7 = FontSet.smallFont.getHeight();
                    int length = (height >> 1) - (this.messageLines.length * height7 >> 1);
                    DrawHelper.drawPanel(graphics, 7, height6, width - 14, height5);
                    for (int i6 = 0; i6 < this.messageLines.length; i6++) {
                        FontSet.smallFont.drawText(graphics, this.messageLines[i6], width >> 1, length + (i6 * FontSet.smallFont.getHeight()), 17);
                    }
                    break;
                default:
                    break;
            }
            if (!(this.currentState == 6 || this.currentState == 8 || this.currentState == 11)) {
                paintHud(graphics);
            }
            graphics.setClip(0, 0, width, height);
        }
    }

    private void paintSummary(Graphics graphics) {
        int height = FontSet.smallFont.getHeight() * 5;
        int panelY = (this.screenHeight >> 1) - (height >> 1);
        int height2 = panelY + 5;
        this.centerSprite.drawAt(this.screenWidth >> 1, this.screenHeight >> 1);
        this.messageLines = DrawHelper.wrapText(Device.getText(57), FontSet.smallFont, this.screenWidth - 14);
        int height3 = FontSet.smallFont.getHeight();
        DrawHelper.drawPanel(graphics, 7, panelY, this.screenWidth - 7, height);
        FontSet.smallFont.drawText(graphics, Device.getText(68), this.screenWidth >> 1, height2, 17);
        for (int i = 0; i < this.messageLines.length; i++) {
            FontSet.smallFont.drawText(graphics, this.messageLines[i], this.screenWidth >> 1, height2 + (height3 << 1) + (i * FontSet.smallFont.getHeight()), 17);
        }
    }

    @Override
    public final void paintHud(Graphics graphics) {
        int width = FontSet.smallFont.getWidth("00/00") / 4;
        int width2 = FontSet.smallFont.getWidth(":");
        int width3 = FontSet.smallFont.getWidth("0/0") + 7;
        GameCanvasBase.drawNumber(graphics, FontSet.smallFont, elapsedTime, (Device.getWidth() >> 1) - (((width * 4) + width2) >> 1), 5, true);
        this.timerIcon.paint(graphics, (Device.getWidth() - this.timerIcon.getWidth()) - width3, 5 + this.timerIcon.getHeight());
        FontSet.smallFont.drawText(graphics, new StringBuffer().append("").append(this.hitCount).append("/").append(this.targetCount).toString(), Device.getWidth() - width3, 5, 20);
        this.unitsIcon.paint(graphics, 7, 2 + this.unitsIcon.getHeight());
        FontSet.smallFont.drawText(graphics, new StringBuffer().append("").append(this.unitsLeft).toString(), 7 + this.ballSprites[this.selectedBall].getWidth() + 2, 5, 20);
    }

    private boolean placeUnit(int i, int i2) {
        boolean z = false;
        if (this.unitsLeft <= 0) {
            return false;
        }
        int i3 = 0;
        while (i3 < this.obstacleCount && !z) {
            if (this.obstacles[i3][8] != 6 && this.ballActive[this.obstacles[i3][2]] && i - 3 >= this.obstacles[i3][0] && i + 3 < this.obstacles[i3][0] + this.obstacles[i3][6] && i2 - 3 >= this.obstacles[i3][1] && i2 + 3 < this.obstacles[i3][1] + this.obstacles[i3][7] && !isPlaced(i3) && this.placedCount < this.placedUnits.length) {
                this.placedUnits[this.placedCount][0] = i3;
                this.placedUnits[this.placedCount][1] = i;
                this.placedUnits[this.placedCount][2] = i2;
                this.placedCount++;
                this.unitsLeft--;
                z = true;
            }
            i3++;
        }
        return z;
    }

    private boolean isPlaced(int i) {
        for (int i2 = 0; i2 < this.placedCount; i2++) {
            if (this.placedUnits[i2][0] == i) {
                return true;
            }
        }
        return false;
    }

    private boolean removeUnitAt(int i, int i2) {
        boolean z = false;
        int width = this.markerSprite.getWidth() >> 1;
        int height = this.markerSprite.getHeight() >> 1;
        int i3 = 0;
        while (i3 < this.placedCount && !z) {
            int i4 = this.placedUnits[i3][1];
            int i5 = this.placedUnits[i3][2];
            if (i <= i4 - width || i >= width + i4 || i2 <= i5 - height || i2 >= height + i5) {
                i3++;
            } else {
                // replace the removed entry with the last one
                this.placedUnits[i3][0] = this.placedUnits[this.placedCount - 1][0];
                this.placedUnits[i3][1] = this.placedUnits[this.placedCount - 1][1];
                this.placedUnits[i3][2] = this.placedUnits[this.placedCount - 1][2];
                this.placedCount--;
                this.unitsLeft++;
                z = true;
            }
        }
        return z;
    }

    @Override
    public final void onKey(int i, int i2) {
        super.onKey(i, i2);
        if (i2 == 0) {
            if (this.tutorialActive && this.tutorialStep != 0 && this.tutorialStep != 1 && this.tutorialStep == 2 && this.dumpCounter > 10) {
                this.stepDone = true;
            }
            if (this.currentState == 11 && i == 1) {
                this.awardVisible = false;
                if (this.pendingAwards > 0) {
                    this.pendingAwards--;
                }
                this.awardCount = this.pendingAwards;
                if (this.pendingAwards > 0) {
                    setState(11);
                } else {
                    for (int i3 = 0; i3 < this.awardCount; i3++) {
                        this.awardIds[i3] = -1;
                        this.pendingAwards = 0;
                    }
                    setState(6);
                }
            }
            if (FontSet.cheatEnabled) {
                if (this.currentState == 5) {
                    if (i == 49) {
                        this.currentMedal = this.medalSprites[1];
                        GameCanvasBase.bestStars[GameCanvasBase.levelIndex] = 1;
                        setState(6);
                        if (GameCanvasBase.levelIndex == GameCanvasBase.unlockedLevel && GameCanvasBase.levelIndex < 19) {
                            GameCanvasBase.unlockedLevel++;
                        }
                    } else if (i == 51) {
                        this.currentMedal = this.medalSprites[3];
                        GameCanvasBase.bestStars[GameCanvasBase.levelIndex] = 3;
                        setState(6);
                        if (GameCanvasBase.levelIndex == GameCanvasBase.unlockedLevel && GameCanvasBase.levelIndex < 19) {
                            GameCanvasBase.unlockedLevel++;
                        }
                    }
                    if (i == 55) {
                        setState(8);
                    }
                }
            }
        }
    }

    @Override
    public final void updateDpad(int i, int i2) {
        int i3;
        switch (i) {
            case 50:
                i3 = 4;
                break;
            case 52:
                i3 = 1;
                break;
            case 53:
                i3 = 16;
                break;
            case 54:
                i3 = 2;
                break;
            case 56:
                i3 = 8;
                break;
            default:
                i3 = 0;
                break;
        }
        if (i2 == 0) {
            this.keyMask |= i3;
        } else {
            this.keyMask &= ~i3;
        }
    }

    @Override
    public final void onPointer(int i, int i2, int i3) {
        int i4 = 0;
        super.onPointer(i, i2, i3);
        Device.getWidth();
        Device.getHeight();
        int i5 = -1;
        if (i3 == 0) {
            i5 = 0;
        } else if (i3 == 1) {
            i5 = 1;
        }
        if (i3 == 0) {
            // translate the touch position relative to the cursor into a key code
            if (i > this.cursorScreenX + this.cursorSprite.getWidth()) {
                i4 = 54;
            }
            if (i < this.cursorScreenX - this.cursorSprite.getWidth()) {
                i4 = 52;
            }
            if (i2 < this.cursorScreenY - this.cursorSprite.getHeight()) {
                i4 = 50;
            }
            if (i2 > this.cursorScreenY + this.cursorSprite.getHeight()) {
                i4 = 56;
            }
            if (i > (this.cursorScreenX - this.cursorSprite.getWidth()) - 5 && i < this.cursorScreenX + this.cursorSprite.getWidth() + 5 && i2 > (this.cursorScreenY - this.cursorSprite.getHeight()) - 5 && i2 < this.cursorScreenY + this.cursorSprite.getHeight() + 5) {
                i4 = 53;
            }
            if (this.tutorialActive) {
                if (this.tutorialStep == 0) {
                    if (i4 == 54 || i4 == 52 || i4 == 50 || i4 == 56) {
                        this.stepDone = true;
                    }
                } else if (this.tutorialStep == 1) {
                    if (i4 == 53 && !removeUnitAt(this.cursorX, this.cursorY) && placeUnit(this.cursorX, this.cursorY)) {
                        this.stepDone = true;
                    }
                } else if (this.tutorialStep == 2) {
                    if (this.dumpCounter > 10) {
                        this.stepDone = true;
                    }
                } else if (this.tutorialStep == 3 && this.unitsLeft > 0) {
                    if (i4 == 53) {
                        this.stepDone = true;
                        this.tutorialActive = false;
                    }
                } else if (this.tutorialStep == 4 && i4 == 53) {
                    this.stepDone = true;
                    this.tutorialActive = false;
                }
            }
            if (this.currentState == 5 && i4 == 53 && !this.tutorialActive) {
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
        } else if (i3 == 1) {
            this.keyMask = 0;
        }
        if (i5 == 0) {
            updateDpad(i4, i5);
        }
    }

    @Override
    public final void pauseGame() {
        clearPending();
        this.rebuildPending = true;
        GameMidlet.instance.resetClock();
    }

    @Override
    protected final void applyMenuLayout() {
        Device.clearCommands();
        switch (this.currentState) {
            case 5:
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
                Device.setLabel(23, 70, 2);
                Device.bindCommand(23, 1);
                Device.setLabel(5, 5, 2);
                Device.bindCommand(5, 3);
                return;
            case 11:
                Device.setLabel(1, 2, 0);
                Device.bindCommand(1, 1);
            case 12:
                Device.setLabel(1, 2, 0);
                Device.bindCommand(1, 1);
                return;
        }
    }

    private void advanceScroll(int i) {
        if (this.introTimer > 0) {
            this.introTimer -= i;
        } else {
            this.scrollOffset += i;
            scrollBackdrop(i);
            if (this.scrollOffset > 3500) {
                this.scrollOffset %= 3500;
            }
            for (int i2 = 8; i2 < i; i2 += 8) {
                scrollLayer(i2);
            }
        }
        Camera.follow(this.viewX, this.viewY);
    }
}
