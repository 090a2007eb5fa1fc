import java.io.InputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import org.microemu.DisplayComponent;
import org.microemu.EmulatorContext;
import org.microemu.MIDletBridge;
import org.microemu.app.Common;
import org.microemu.app.ui.noui.NoUiDisplayComponent;
import org.microemu.app.util.DeviceEntry;
import org.microemu.device.DeviceDisplay;
import org.microemu.device.FontManager;
import org.microemu.device.InputMethod;
import org.microemu.device.impl.DeviceImpl;
import org.microemu.device.j2se.J2SEDevice;
import org.microemu.device.j2se.J2SEDeviceDisplay;
import org.microemu.device.j2se.J2SEFontManager;
import org.microemu.device.j2se.J2SEInputMethod;

/** Starts the game once in MicroEmulator, headless as its Headless does, then stops the frame loop so that a test
 * drives the start itself, one frame at a time. */
final class Game {
    /**
     * Only the test's platformRequest sets this, so it holds the last URL the game asked the
     * platform to open.
     */
    static String platformUrl;
    static DemolitionMidlet midlet;
    private static Graphics screen;

    static DemolitionMidlet start() throws InterruptedException {
        // The emulator starts once per JVM; every test class shares this MIDlet, and later calls
        // only stop the loop again.
        if (midlet == null) {
            final Common emulator = new Common(new EmulatorContext() {
                private final DisplayComponent component = new NoUiDisplayComponent();
                private final InputMethod input = new J2SEInputMethod();
                private final DeviceDisplay display = new J2SEDeviceDisplay(this);
                private final FontManager fonts = new J2SEFontManager();

                public DisplayComponent getDisplayComponent() { return component; }
                public InputMethod getDeviceInputMethod() { return input; }
                public DeviceDisplay getDeviceDisplay() { return display; }
                public FontManager getDeviceFontManager() { return fonts; }
                public InputStream getResourceAsStream(String name) {
                    // Resources come through the running MIDlet's class, so from the test
                    // classpath the system class loader serves.
                    return MIDletBridge.getCurrentMIDlet().getClass().getResourceAsStream(name);
                }
                // Records the URL instead of opening it; false tells the MIDlet it need not exit
                // for the request.
                public boolean platformRequest(String url) {
                    platformUrl = url;
                    return false;
                }
            });
            // Record stores live in memory, so nothing is written to disk.
            emulator.initParams(new ArrayList(Arrays.asList("--rms", "memory", "--usesystemclassloader",
                    "DemolitionMidlet")), new DeviceEntry("Default device", null, DeviceImpl.DEFAULT_LOCATION, true,
                    false), J2SEDevice.class);
            emulator.initMIDlet(true);
            midlet = (DemolitionMidlet) GameMidlet.instance;
            // No timeout: start blocks for good if the level never opens.
            while (midlet.level == null) {
                Thread.sleep(10);
            }
        }
        // Runs on the first start too, so each test class begins with the loop paused.
        stop();
        return midlet;
    }

    /** Pauses the MIDlet, then waits for its last frame's paint. */
    static void stop() throws InterruptedException {
        onGameThread(midlet::pauseApp);
        // callSerially runs only after pending repaints, so this empty call returns once the paint
        // queued before the pause is done.
        onGameThread(() -> { });
    }

    /** Runs r on the thread of the frame loop, after the frame in flight. */
    static void onGameThread(Runnable r) throws InterruptedException {
        final CountDownLatch done = new CountDownLatch(1);
        Display.getDisplay(midlet).callSerially(() -> {
            r.run();
            done.countDown();
        });
        // After 10 s this returns whether or not r has run, and throws nothing.
        done.await(10, TimeUnit.SECONDS);
    }

    /** Lets the frame loop run for ms, then stops it again. */
    static void run(int ms) throws InterruptedException {
        onGameThread(midlet::startApp);
        // Wall-clock time, so the number of frames the loop makes varies from run to run.
        Thread.sleep(ms);
        stop();
    }

    /** One frame of ms as the loop makes it: update, then paint. */
    static void frame(int ms) {
        // Frames run on the caller's thread, not the game thread, so the loop must be stopped
        // first, as start, stop and run leave it.
        if (screen == null) {
            screen = Image.createImage(Device.getWidth(), Device.getHeight()).getGraphics();
        }
        midlet.update(ms);
        Device.setPhase(2);
        Device.paint(screen);
    }

    static void frames(int n) {
        for (int i = 0; i < n; i++) {
            // 40 ms a frame: 25 frames make a second of game time.
            frame(40);
        }
    }

    /** Opens level index, the furthest unlocked, with no medals yet, and runs it up to the placing of charges. */
    static GameScreen2 open(int index) {
        // Making index the furthest unlocked level and clearing the 20 level records and the 4 by
        // 3 award grid gives each test the same starting progress.
        GameCanvasBase.unlockedLevel = index;
        for (int i = 0; i < 20; i++) {
            GameCanvasBase.bestStars[i] = 0;
            GameCanvasBase.bestScores[i] = GameCanvasBase.NO_TIME;
        }
        for (int i = 0; i < 4; i++) {
            for (int j = 0; j < 3; j++) {
                GameScreen.filled[i][j] = false;
                GameScreen.shownGrid[i][j] = false;
            }
        }
        GameCanvasBase.levelIndex = index;
        // Closes any awards screen an earlier test left open.
        midlet.awards = null;
        midlet.openLevel();
        // Two frames let the opened level settle before the test acts.
        frames(2);
        return midlet.level;
    }

    /** A key held for n frames. */
    static void hold(int key, int n) {
        midlet.onKey(key, 0);
        frames(n);
        midlet.onKey(key, 1);
    }

    /** A soft key's command, as Device hands it on. */
    static void command(int id) {
        midlet.onKey(id, 0);
        // Press, action 3, then release, in the order Device passes a soft key on.
        midlet.onKey(id, 3);
        midlet.onKey(id, 1);
        frame(40);
    }

    static void tap(int x, int y) {
        midlet.onPointer(x, y, 0);
        midlet.onPointer(x, y, 1);
        frame(40);
    }

    /** A tap on the cursor at world y (its x is the view's, while the view follows it). */
    static void tapCursor(int cursorY) {
        final GameScreen2 level = midlet.level;
        // World y to screen y: cursorY 387, viewY 300 and screenOffsetY 20 give 107.
        tap(level.screenOffsetX, cursorY - level.viewY + level.screenOffsetY);
    }

    /** Runs frames until the level reaches state, at most 10 s of game time. */
    static void until(int state) {
        // 250 frames of 40 ms; it can return without reaching state, so callers assert it.
        for (int i = 0; i < 250 && midlet.level.currentState != state; i++) {
            frame(40);
        }
    }
}
