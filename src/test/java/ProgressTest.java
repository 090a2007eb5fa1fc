/*
 * Checks that a cleared level's stars and best time are kept and read back at a new start, and
 * that an award fills once all five levels of a row reach a star tier, each new award shown in
 * turn before the results.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.BeforeClass;
import org.junit.Test;

public class ProgressTest {
    @BeforeClass
    public static void start() throws Exception {
        Game.start();
    }

    /** Level 3 cleared by one charge at the bottom, after the given frames of placing. */
    private static void clearLevel3(int frames) {
        Game.hold(56, 1);
        Game.frames(frames);
        Game.tapCursor(387);
        Game.command(1);
        Game.until(6);
    }

    @Test
    public void aClearedLevelIsSavedAndANewStartReadsItBack() {
        Game.open(2);
        clearLevel3(0);
        final int best = GameCanvasBase.bestScores[2];
        Game.command(23);
        Game.frames(2);
        // The second run waits 50 frames before placing, so its time is worse and the stored best
        // stays.
        clearLevel3(50);
        assertEquals("a slower run keeps the best time", best, GameCanvasBase.bestScores[2]);
        // Wiping the in-memory progress before state change 2 shows the values come back from what
        // was saved, not from memory.
        GameCanvasBase.unlockedLevel = 0;
        GameCanvasBase.bestStars[2] = 0;
        GameCanvasBase.bestScores[2] = GameCanvasBase.NO_TIME;
        Game.midlet.onStateChange(2);
        assertEquals("the game opens at the unlocked level", 3, GameCanvasBase.levelIndex);
        assertEquals(3, GameCanvasBase.bestStars[2]);
        assertEquals(best, GameCanvasBase.bestScores[2]);
    }

    @Test
    public void aRowIsEarnedWhenAllFiveLevelsReachTheTierAndEachNewAwardPopsUp() {
        final GameScreen2 level = Game.open(2);
        final int[] stars = GameCanvasBase.bestStars;
        stars[0] = 3;
        stars[1] = 3;
        stars[3] = 3;
        // With levels 1, 2 and 4 at 3 stars, level 5 at 2 and level 3 about to earn 3, the lowest
        // in the row is 2, so the first two tiers fill and the third does not.
        stars[4] = 2;
        Game.hold(56, 1);
        Game.tapCursor(387);
        Game.command(1);
        Game.until(11);
        assertTrue(GameScreen.filled[0][0]);
        assertTrue(GameScreen.filled[0][1]);
        assertFalse("level 5 has only silver", GameScreen.filled[0][2]);
        assertFalse(GameScreen.filled[1][0]);
        assertEquals(2, level.pendingAwards);
        Game.command(1);
        assertEquals("the second award", 11, level.currentState);
        Game.command(1);
        assertEquals("then the results", 6, level.currentState);
    }
}
