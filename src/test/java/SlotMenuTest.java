/*
 * Opens the awards menu from a level and steers its grid of three columns and four rows with keys
 * and taps, checking wrap-around, taps outside the grid, the description a tap opens, and the back
 * command.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.junit.BeforeClass;
import org.junit.Test;

public class SlotMenuTest {
    @BeforeClass
    public static void start() throws Exception {
        Game.start();
    }

    /**
     * Holds the key for two frames, then runs three more so the menu has acted on it before the
     * caller asserts.
     */
    private static void press(int key) {
        Game.hold(key, 2);
        Game.frames(3);
    }

    @Test
    public void theCursorMovesAndWrapsADescriptionOpensAndClosesAndBackReturnsToTheLevel() {
        Game.open(2);
        Game.command(9);
        assertNotNull("the pause command opens the awards", Game.midlet.awards);
        SlotMenu.selectedRow = 0;
        SlotMenu.selectedCol = 0;
        Game.frames(2);
        press(52);
        assertEquals("left from the first column wraps to the last", 2, SlotMenu.selectedCol);
        press(50);
        assertEquals("up from the first row wraps to the last", 3, SlotMenu.selectedRow);
        // Down from the last row and right from the last column wrap back to the first.
        press(56);
        press(54);
        assertEquals(0, SlotMenu.selectedRow);
        assertEquals(0, SlotMenu.selectedCol);
        Game.tap(150, 37);
        assertEquals("a tap right of the grid selects nothing", 0, SlotMenu.selectedCol);
        Game.tap(58, 160);
        assertEquals("a tap below the grid selects nothing", 0, SlotMenu.selectedRow);
        // Clearing lines first proves the next tap is what fills the description.
        GameScreen.lines = null;
        Game.tap(90, 37);
        assertEquals(1, SlotMenu.selectedCol);
        assertTrue(GameScreen.lines[0].startsWith("Clear levels 1 to 5"));
        press(54);
        assertEquals("keys wait while the description is open", 1, SlotMenu.selectedCol);
        Game.command(1);
        // Cleared again so the frame after OK shows that nothing reopens it.
        GameScreen.lines = null;
        Game.frame(40);
        assertNull("OK closed it", GameScreen.lines);
        Game.command(5);
        assertNull("back returns to the level", Game.midlet.awards);
    }
}
