/*
 * Drives the game's midlet through the Game harness, checking that the frame loop advances an open
 * level, that the countdown timer ends it only while active, that pause and resume reach the
 * level, and that a URL reaches the platform. Game.start runs once for the class, so all three
 * tests share one started game.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.BeforeClass;
import org.junit.Test;

public class GameMidletTest {
    @BeforeClass
    public static void start() throws Exception {
        Game.start();
    }

    @Test
    public void theFrameLoopTicksTheLevelAndRunsItsTimeOutOnlyWhileTheTimerIsActive() throws Exception {
        final GameScreen2 level = Game.open(2);
        final CountdownTimer timer = Device.getTimer();
        // With the timer inactive, the first run can only move the view, and the level stays in
        // state 5.
        timer.active = false;
        timer.duration = 100;
        Game.hold(50, 15);
        final int viewY = level.viewY;
        // Key 50 goes down before the run and up after it, so any change in viewY comes from
        // frames passing while it is held.
        level.onKey(50, 0);
        Game.run(400);
        level.onKey(50, 1);
        assertTrue("the loop passed frame time on: the cursor went up, the view with it", level.viewY < viewY);
        assertEquals(5, level.currentState);
        timer.active = true;
        // Now active, the timer has the same run of 400 against a duration of 100, so it must
        // finish once and move the level to state 8.
        Game.run(400);
        assertEquals(1, timer.finished);
        assertEquals("the time ran out while charges were being placed", 8, level.currentState);
    }

    @Test
    public void pauseAndResumeReachTheLevel() throws Exception {
        final GameScreen2 level = Game.open(2);
        Game.onGameThread(Game.midlet::startApp);
        // The sleep lets the game thread run frames, which clear the pending rebuild; stop then
        // sets it again.
        Thread.sleep(200);
        assertFalse("running frames rebuilt the soft keys", level.rebuildPending);
        Game.stop();
        assertTrue(level.rebuildPending);
    }

    @Test
    public void openUrlHandsTheAddressToThePlatform() {
        assertTrue(GameMidlet.openUrl("http://localhost/demolition"));
        assertEquals("http://localhost/demolition", Game.platformUrl);
    }
}
