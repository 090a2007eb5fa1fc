/*
 * Runs a 4×3 grid selection screen: a sprite per slot, a lock overlay on slots GameScreen marks as
 * not filled, a cursor on the selected slot and, while menuOpen is set, a band with that slot's
 * label and wrapped description. setState performs numbered loading steps. onKey and onPointer
 * record held direction bits or a pending key, or toggle menuOpen. updateMenu turns these into
 * cursor moves through a small state machine (3 after loading, 0 idle, 5 moving) and binds Device
 * commands each frame. drawMenu paints the grid and records each slot's position for onPointer's
 * hit test; selection, sprites, text ids and the current state are static and shared.
 */
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;

public final class SlotMenu {
  /**
   * pressedKeys holds keyBit values of held keys; digitMask has bit n set while keypad digit n is
   * held; pendingKey keeps the last key reported with type 3 until updateMenu consumes it.
   */
  private int pressedKeys, digitMask, pendingKey = -1, cooldown;
  private static boolean menuOpen = false;
  private static Sprite itemImages[][] = new Sprite[4][3];
  private static Sprite lockImage = null;
  private static Sprite cursorImage = null;
  private static int[][] labelIds = new int[4][3];
  private static int[][] descIds = new int[4][3];

  private Sprite headerImage, footerImage;

  /**
   * pendingAction stores the direction bit that started a move; repeatCounter accumulates frame
   * time for stepColumn and advanceRepeat, which also clamp scrollX and scrollY.
   */
  private int pendingAction, scrollX, scrollY, repeatCounter;

  /**
   * Current step of updateMenu's state machine; it is static, while nextState, which updateMenu
   * copies into it at the start of each call, belongs to the instance.
   */
  private static int state;
  private int nextState;

  public static int selectedRow, selectedCol=0;

  /**
   * Slot positions from the last drawMenu, read by onPointer; they stay zero until the first draw.
   */
  private int itemX[][] = new int[4][3];
  private int itemY[][] = new int[4][3];

    /**
     * Numbered setup steps; 2 and any unlisted number do nothing.
     */
    public final void setState(int s) {
        switch(s) {
        case 0:
            resetMenu();
            break;
        case 1:
            loadImages();
            break;
        case 2:
            break;
        case 3:
            bypass();
            break;
        case 4:
            loadTexts();
            break;
        case 5:
            loadBars();
            break;

        }
    }
    /**
     * Puts the state machine back to -1 and clears the pending move and cooldown.
     */
    private void resetMenu() {
        state = -1;
        pendingAction = -1;
        cooldown = 0;
        new DrawHelper();
    }
    /**
     * Loads the 12 slot sprites row by row; the id table is 4 rows by 3, matching labelIds,
     * descIds and the fixed loops elsewhere.
     */
    private void loadImages() {
        int ids[][] = {{196792,196797,196794},{196791,196786,196789},{196796,196793,196799},{196788,196787,196790}};
        for (int i = 0; i < itemImages.length; i++) {
            itemImages[i]=new Sprite[ids[i].length];
            for (int j = 0; j < itemImages[i].length; j++) {
                itemImages[i][j] = GameCanvasBase.loadSprite(ids[i][j], true);
            }
        }
        lockImage = new Sprite(
                ResourceLoader.load(196803, true));
        cursorImage = new Sprite(
                ResourceLoader.load(196795, true));

        // State 3 makes the next idle updateMenu switch to 0; stepColumn(5) raises repeatCounter
        // to 5, so it returns true and leaves the counter at 0, and it also clamps the scroll
        // offsets.
        nextState=3;
        stepColumn(5);
    }
    private void bypass() {
    }
    private void loadTexts() {
        // Text ids indexed [row][column] like itemImages; drawMenu looks them up through
        // Device.getText.
        labelIds = new int[][]{{105,106,107},{108,112,113},{114,115,116},{109,110,111}};
        descIds=new int[][]{{118,119,120},{121,125,126},{127,128,129},{122,124,123}};
    }
    private void loadBars() {
        headerImage = new Sprite(ResourceLoader.load(131089));
        footerImage = new Sprite(ResourceLoader.load(131091));
    }

    /**
     * Type 0 sets a key's bits only while the menu is closed; type 1, or type 0 while it is open,
     * clears them, so keys pressed with the menu open never count as held. Type 3 stores the key
     * for updateMenu and reports it to Device. Whatever the type, key code 1 closes an open menu
     * and key code 0 opens a closed one.
     */
    public final void onKey(int keyCode, int type) {
        if (type == 0 || type == 1) {
            if(type==0 &&  !menuOpen){
                pressedKeys |= keyBit(keyCode);
                // Digit key codes run consecutively from KEY_NUM0, so KEY_NUM3 sets bit 3.
                if (keyCode >= Canvas.KEY_NUM0 && keyCode <= Canvas.KEY_NUM9)
                    digitMask |= 1 << (keyCode - Canvas.KEY_NUM0);
            }else{
                pressedKeys &= ~keyBit(keyCode);
                if (keyCode >= Canvas.KEY_NUM0 && keyCode <= Canvas.KEY_NUM9)
                    digitMask &= ~(1 << (keyCode - Canvas.KEY_NUM0));
            }
        } else if (type == 3)
            pendingKey = keyCode;
        if (type == 3)
            Device.notifyKey(keyCode);

        if(keyCode==1&&menuOpen){
            menuOpen=false;
        }else if(keyCode==0&&!menuOpen){
            menuOpen=true;
        }else{
            if(type==0){
                return;
            }
        }
        }


    // the bits of onPointer's switch and updateMenu: 4 left, 6 right, 2 up, 8 down
    private static int keyBit(int keyCode) {
        return keyCode == Canvas.KEY_NUM4 ? 1 : keyCode == Canvas.KEY_NUM6 ? 2 : keyCode == Canvas.KEY_NUM2 ? 4 : keyCode == Canvas.KEY_NUM8 ? 8 : 0;
    }

        /**
         * Type 0 hit-tests every slot as a rectangle centred on its recorded position, half the
         * sprite size each way, with strict edges; where rectangles overlap, the last match in
         * row-major order wins. A hit selects that slot and toggles menuOpen, then returns. A miss
         * leaves mask 0, so pressedKeys is unchanged. Type 1 clears all held direction bits.
         */
        public final void onPointer(int x, int y, int type) {
            int button = 0;
            int action=-1;

            if(type==0){
                action=0;
            }else if(type==1){
                action=1;
            }

            if (type == 0) {
                for (int i = 0; i < 4; i++) {
                   for (int j = 0; j < 3; j++) {
                       if (x > itemX[i][j] - itemImages[i][j].getWidth() / 2
                               && x < itemX[i][j]
                               + itemImages[i][j].getWidth() / 2
                               && y > itemY[i][j] - itemImages[i][j].getHeight() / 2
                               && y < itemY[i][j]
                               + itemImages[i][j].getHeight() / 2) {
                            button = Canvas.KEY_NUM5;
                            selectedCol = j;
                            selectedRow = i;
                        }
                    }
                }

                if (action == 0 || action == 1) {
                    int mask = 0;
                    // keypad digit codes mapped to the direction and select bits
                    switch (button) {
                    case Canvas.KEY_NUM5:
                        mask = 0x10;
                        break;
                    case Canvas.KEY_NUM6:
                        mask = 2;
                        break;
                    case Canvas.KEY_NUM4:
                        mask = 1;
                        break;
                    case Canvas.KEY_NUM8:
                        mask = 8;
                        break;
                    case Canvas.KEY_NUM2:
                        mask = 4;
                        break;
                    }
                    if (action == 0 && button == Canvas.KEY_NUM5 && menuOpen == false) {
                        menuOpen = true;
                        return;
                    } else if (action == 0 && button == Canvas.KEY_NUM5 && menuOpen == true) {
                        menuOpen = false;
                        return;
                    }

                    pressedKeys &= ~mask;
                }
            } else if (type == 1) {
                pressedKeys = 0;
            }
        }

    /**
     * Called once per frame with the loop's time step. It returns 6 when a pending key equals 5,
     * after clearing input and commands, and 0 otherwise.
     */
    public final int updateMenu(final int t) {
        cursorImage.advance(t);
        if (nextState != state)
            state = nextState;

        if (state == -1)
            return 0;
        if (pendingKey == 5) {
            pendingKey = -1;
            pressedKeys = 0;
            Device.clearCommands();

            return 6;
        }

        // Direction bits are checked in the order right, left, up, down, and a held bit only
        // starts a move from state 0. Because this chain takes precedence, the move in state 5
        // runs only on frames with no direction bit set, that is after release.
        if ((pressedKeys & 2) != 0) {
            if (state == 0){
                pendingAction=2;
                nextState = 5;
            }
        } else if ((pressedKeys & 1) != 0) {
            if (state == 0){
                pendingAction=1;
                nextState = 5;
            }
        } else if ((pressedKeys & 4) != 0) {
            if (state == 0){
                pendingAction=4;
                nextState = 5;
            }
        } else if ((pressedKeys & 8) != 0) {
            if (state == 0){
                pendingAction=8;
                nextState = 5;
            }
        } else if (state == 3) {
            nextState = 0;
        } else if (state == 5) {
            // A cooldown of 50 from resetInput delays the next move by only one frame, because it
            // is zeroed here rather than counted down.
            if (cooldown <= 0) {
                // Column moves wrap within 0..2 and row moves within 0..3; each waits for the
                // repeat counter to reach 5, e.g. with t = 2 the move lands on the third frame (2,
                // 4, capped at 5).
                if (pendingAction == 2) {
                    if (stepColumn(t)) {
                        if (++selectedCol >= 3)
                            selectedCol = 0;
                        resetInput();
                        menuOpen = false;
                    }
                } else if (pendingAction == 1) {
                    if (stepColumn(t)) {
                        if (--selectedCol < 0)
                            selectedCol = 2;
                        resetInput();
                        menuOpen = false;
                    }
                } else if (pendingAction == 8) {
                    if (advanceRepeat(t)) {
                        if (++selectedRow >= 4)
                            selectedRow = 0;
                        resetInput();
                        menuOpen = false;
                    }
                } else if (pendingAction == 4) {
                    if (advanceRepeat(t)) {
                        if(--selectedRow<0) selectedRow=3;
                        resetInput();
                        menuOpen = false;
                    }
                }
            } else {
                cooldown = 0;
            }
        }
        if (headerImage != null)
            headerImage.advance(t);
        if (footerImage != null)
            footerImage.advance(t);

        // Commands are rebuilt every frame from menuOpen.
        Device.clearCommands();
        if (!menuOpen) {
            Device.bindCommand(0, 0);
            Device.bindCommand(5, 0);
        } else {
            Device.setLabel(1, 2, 0);
            Device.bindCommand(1, 1);
        }
        return 0;
    }

    /**
     * Adds t to repeatCounter and caps it at 5; once it reaches 5 it returns true and resets, so
     * any t of 5 or more fires on the first call.
     */
    private boolean advanceRepeat(final int t) {
        repeatCounter += t;
        if (repeatCounter >= 5)
            repeatCounter = 5;
        if (repeatCounter == 5) {
            repeatCounter = 0;
            return true;
        }
        return false;
    }

    /**
     * Ends a move: sets the cooldown and returns the machine to idle.
     */
    private void resetInput() {
        cooldown = 50;
        nextState = 0;
    }

    /**
     * Same counting as advanceRepeat on the shared counter, plus clamping the scroll offsets to
     * the cursor image minus the screen size.
     */
    private boolean stepColumn(int t) {
        repeatCounter += t;
        if (repeatCounter >= 5) {
            repeatCounter = 5;
        }

        //view point of the scrolling image.
        if (scrollX < 0)
            scrollX = 0;
        else if (scrollX + Device.getWidth() > cursorImage.getWidth())
            scrollX = cursorImage.getWidth() - Device.getWidth();
        if (scrollY < 0)
            scrollY = 0;
        else if (scrollY + Device.getHeight() > cursorImage
                 .getHeight())
            scrollY = cursorImage.getHeight()
                      - Device.getHeight();

        if (repeatCounter == 5) {
            repeatCounter = 0;
            return true;
        }
        return false;
    }

    public final void drawMenu(Graphics g) {
        int width = Device.getWidth();
        int height = Device.getHeight();
        DrawHelper.drawPanel(g, 0, 0, Device.getWidth(),
                             Device.getHeight(), 0x59FFE1, 0x129DCF,
                             4);

        // xset is (width − 2·w) / 2 for slot width w, e.g. width 240 and w 40 give 80; rows start
        // at height / 8, and slot (i, j) sits at xset + j·w + 2, yset + i·h + 10.
        int xset = width - (itemImages[0][0].getWidth() << 2) / 2;
        xset = xset >> 1;
        int yset = height >> 3;

        int spacing = 10;
        int marginX = 2;
        String head = Device.getText(104);

        FontSet.bigFont.drawText(g, head, width >> 1,
                                 height >> 3 - FontSet.smallFont.getHeight(), 17);

        for (int i = 0; i < 4; i++) {
            for (int j = 0; j < 3; j++) {
                itemImages[i][j]
                .drawAt(xset + (j * itemImages[i][j].getWidth() + marginX),
                        yset + (i * itemImages[i][j].getHeight() + spacing));
                // Stored for onPointer, so taps hit slots only after a draw at the current screen
                // size.
                itemX[i][j] = xset + (j * itemImages[i][j].getWidth() + marginX);
                itemY[i][j] = yset + (i * itemImages[i][j].getHeight() + spacing);
                // Slots whose filled entry is false get the lock sprite on top.
                if (GameScreen.filled[i][j] == false) {
                    lockImage
                    .drawAt(xset +
                            (j * itemImages[i][j].getWidth() + marginX),
                            yset +
                            (i * itemImages[i][j].getHeight() + spacing));
                }

                cursorImage
                .drawAt(xset +
                        (selectedCol * itemImages[i][j].getWidth() + marginX),
                        yset +
                        (selectedRow * itemImages[i][j].getHeight() + spacing));
                if (menuOpen) {
                    int centerY = height >> 1;
                    int textHeight = FontSet.smallFont.getHeight() * 7;
                    // The band top is height/2 minus (1.5 × border height + 20), e.g. height 320
                    // with 16-pixel borders gives 116; its height is seven small-font lines plus
                    // 1.5 × border height − 20.
                    int top = centerY - (DrawHelper.borders[0].getHeight() + (DrawHelper.borders[0].getHeight() >> 1) + 20);
                    int bandHeight = textHeight + (DrawHelper.borders[0].getHeight() + (DrawHelper.borders[0].getHeight() >> 1) - 20);
                    int lineHeight = FontSet.smallFont.getHeight();

                    DrawHelper.drawBand(
                        g,
                        0,
                        top,
                        width,
                        bandHeight);
                    FontSet.bigFont.drawText(g,
                                             Device.getText(labelIds[selectedRow][selectedCol]),
                                             (width >> 1),
                                             top + 4,
                                             17);
                    // The description is wrapped to width − 4 pixels and kept in the shared
                    // GameScreen.lines.
                    GameScreen.lines = DrawHelper.wrapText(Device.getText(descIds[selectedRow][selectedCol]),
                                                           FontSet.smallFont,
                                                           width - 4);
                    // For these five slots, given as (column, row), the description starts two
                    // lines below the band top and for the rest one line; lines step by font
                    // height − 2.
                    if ((selectedCol == 1 && selectedRow == 1) ||
                            (selectedCol == 2 && selectedRow == 1) ||
                            (selectedCol == 0 && selectedRow == 2) ||
                            (selectedCol == 1 && selectedRow == 2) ||
                            (selectedCol == 2 && selectedRow == 2)) {
                        for (int c = 0; c < GameScreen.lines.length; c++) {
                            FontSet.smallFont.drawText(g, GameScreen.lines[c],
                                                       width / 2,
                                                       top + (lineHeight << 1) +
                                                       (c *
                                                        (FontSet.smallFont.getHeight()-2)), 17);
                        }
                    } else {
                        for (int c = 0; c < GameScreen.lines.length; c++) {
                            FontSet.smallFont.drawText(g, GameScreen.lines[c],
                                                       width / 2,
                                                       top + lineHeight +
                                                       (c *
                                                        (FontSet.smallFont.getHeight()-2)), 17);
                        }
                    }
                } else {
                    // With the menu closed, only the selected slot's label is drawn, one sprite
                    // height above the bottom.
                    FontSet.bigFont.drawText(g, Device.getText(labelIds[selectedRow][selectedCol]), (width >> 1), (height - itemImages[0][0].getHeight()), 17);
                }

            }
        }
    }

}
