/*
 * Plays level 3 through key holds, cursor taps and commands, checking where a charge may go, that
 * a charge at the bottom clears the level and one near the top fails it, and that both retry paths
 * restore the level. Each test reopens the level first.
 */
import static org.junit.Assert.assertEquals;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;

/** Level 3: five concrete blocks under a glass one, three charges; one at the bottom brings all six down. */
public class LevelTest {
    private GameScreen2 level;

    @BeforeClass
    public static void start() throws Exception {
        Game.start();
    }

    @Before
    public void openLevel3() {
        level = Game.open(2);
        Game.hold(56, 1);
    }

    @Test
    public void aChargeIsPlacedAndTakenBackOnlyWhereItMay() {
        // The tapCursor values step 15 apart per block: 387 is the bottom concrete block, 372 up
        // to 327 the others, and 312 the glass on top.
        Game.tapCursor(387);
        assertEquals(2, level.unitsLeft);
        Game.tapCursor(387);
        assertEquals("a tap on a charge takes it back", 3, level.unitsLeft);
        // Setting this entry to 6 marks the tapped block as destroyed, so the next tap places
        // nothing.
        level.obstacles[0][8] = 6;
        Game.tapCursor(387);
        assertEquals("a destroyed block takes none", 3, level.unitsLeft);
        Game.hold(50, 25);
        Game.tapCursor(312);
        assertEquals("glass takes none", 3, level.unitsLeft);
        // The loop taps 327, 342, 357 and 372; the first three use up the three charges and the
        // fourth finds none.
        for (int y = 327; y <= 372; y += 15) {
            Game.hold(56, 5);
            Game.tapCursor(y);
        }
        assertEquals("three blocks charged, none left for the fourth", 0, level.unitsLeft);
    }

    @Test
    public void aDetonationAtTheBottomClearsTheLevelAndRetryStartsItAgain() {
        Game.tapCursor(387);
        Game.command(1);
        Game.until(6);
        assertEquals(6, level.currentState);
        assertEquals(6, level.hitCount);
        // One charge used of three leaves two, which earns 3 stars and unlocks the next level.
        assertEquals("gold: two charges left", 3, GameCanvasBase.bestStars[2]);
        assertEquals(3, GameCanvasBase.unlockedLevel);
        // Command 23 retries; two frames let the reset land, restoring all three charges and the
        // blocks.
        Game.command(23);
        Game.frames(2);
        assertEquals(5, level.currentState);
        assertEquals(3, level.unitsLeft);
        assertEquals(0, level.hitCount);
        assertEquals(0, level.obstacles[5][8]);
    }

    @Test
    public void aDetonationNearTheTopFailsTheLevelAndATapRetries() {
        Game.hold(50, 20);
        // Tapping 327, the top concrete block, brings down only it and the glass, so the level
        // fails.
        Game.tapCursor(327);
        Game.command(1);
        Game.until(8);
        assertEquals(8, level.currentState);
        assertEquals("the top concrete block and the glass on it", 2, level.hitCount);
        Game.tap(10, 10);
        Game.frames(2);
        assertEquals(5, level.currentState);
        assertEquals(3, level.unitsLeft);
        assertEquals(0, level.obstacles[4][8]);
    }
}
