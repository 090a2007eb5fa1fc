/*
 * Runs either the level screen or the awards menu, one at a time: update, render, key and pointer
 * events all go to the awards menu while it is open, and to the level otherwise. State 2 loads
 * saved progress and opens the furthest unlocked level. When the level's tick returns 1, 4 or 8,
 * the awards menu opens and the countdown timer stops until the menu's update returns 6.
 */
import javax.microedition.lcdui.Graphics;

/** The start: opens the furthest unlocked level and moves between the level and the awards screen. */
public final class DemolitionMidlet extends GameMidlet {
    GameScreen2 level;
    SlotMenu awards;
    private boolean timerWasActive;

    public void onStateChange(final int state) {
        if (state == 2) {
            FontSet.cheatEnabled = "on".equals(getAppProperty("Cheat-Keys"));
            new DrawHelper();
            GameScreen.loadProgress();
            GameCanvasBase.levelIndex = GameCanvasBase.unlockedLevel;
            openLevel();
        } else if (level == null) {
            return;
        } else if (state == 0) {
            level.pauseGame();
        } else if (state == 3) {
            level.saveProgress();
        } else if (state == 5 && level.currentState == 5) {
            level.setState(8);
        }
    }

    /** Opens level GameCanvasBase.levelIndex. */
    void openLevel() {
        // The previous level's resources are released before the next level replaces it.
        if (level != null) {
            level.releaseResources();
        }
        level = new GameScreen2();
        level.initScreen(0);
    }

    public void update(final int delta) {
        final CountdownTimer timer = Device.getTimer();
        if (awards != null) {
            if (awards.updateMenu(delta) == 6) {
                awards = null;
                // This restores the flag saved when the menu opened, so a timer that was already
                // stopped stays stopped.
                timer.active = timerWasActive;
                level.pauseGame();
            }
            return;
        }
        switch (level.tick(delta)) {
            case 3:
                // openLevel reads levelIndex, so it must be increased first.
                GameCanvasBase.levelIndex++;
                openLevel();
                break;
            case 1:
            case 4:
            case 8:
                awards = new SlotMenu();
                // Calls setState with each state from 0 to 5 in turn.
                for (int s = 0; s <= 5; s++) {
                    awards.setState(s);
                }
                timerWasActive = timer.active;
                timer.active = false;
                break;
            default:
                break;
        }
    }

    public void render(final Graphics g) {
        if (awards != null) {
            awards.drawMenu(g);
        } else {
            level.paintScene(g);
        }
    }

    public void onKey(final int key, final int type) {
        if (awards != null) {
            awards.onKey(key, type);
        } else {
            level.onKey(key, type);
        }
    }

    public void onPointer(final int x, final int y, final int type) {
        if (awards != null) {
            awards.onPointer(x, y, type);
        } else {
            level.onPointer(x, y, type);
        }
    }
}
