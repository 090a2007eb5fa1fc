/*
 * Drives a MIDP game loop in which run() requeues itself on the display thread with callSerially,
 * one frame per call, and reports lifecycle changes to subclass hooks. startApp queues the first
 * run, which does one-time setup. Each later run measures the frame time, keeps a smoothed
 * average, advances the Device countdown timer and calls update with that average. pauseApp and
 * destroyApp set flags that make run stop requeuing itself, and a later startApp sets
 * resumePending so the next run replays the resume steps. renderScheduled, guarded by the instance
 * lock, stops startApp from queuing a second run while one is still pending.
 */
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Graphics;
import javax.microedition.midlet.MIDlet;

public abstract class GameMidlet extends MIDlet implements Runnable {
    /**
     * Timestamp of the previous frame; startApp resets it on resume so the paused interval is not
     * counted as one frame.
     */
    private long lastTimeMillis;
    private int sampleIndex;
    private int[] frameTimes;
    /**
     * Sum of the eight stored frame times, each counted as at most 500 ms; update receives this
     * divided by eight.
     */
    private int accumulatedTime;
    private boolean started;
    private boolean initialized;
    protected boolean destroyed;
    private boolean destroyForced;
    private boolean paused;
    private boolean resumePending;
    /**
     * True while a run is queued or looping; it is cleared only when the loop stops for pause or
     * destroy, so startApp can queue it again.
     */
    private boolean renderScheduled;
    static GameMidlet instance;
    /**
     * Set by openUrl so the long frame caused by a platform request does not trigger the simulated
     * pause and resume in run; run clears it every frame.
     */
    static boolean platformRequestActive;
    /**
     * When set, the next frame does not advance the countdown timer; run clears it after each
     * frame.
     */
    static boolean skipFrame;

    protected GameMidlet() {
        instance = this;
        Device.register(this);
    }

    public void run() {
        try {
            // One-time setup on the first run; resetClock writes into frameTimes, so the array
            // must be allocated first.
            if (!initialized) {
                frameTimes = new int[8];
                resetClock();
                Device.init();
                onStateChange(2);
                initialized = true;
            }

            // Resume after pauseApp: hooks see state 1, and paused is cleared before the frame
            // code below checks it.
            if (resumePending) {
                onStateChange(1);
                Device.setPhase(1);
                paused = false;
                resumePending = false;
                Device.flush();
            }

            if (!paused && !destroyed) {
                // rolling sum over the last 8 frame times, each capped at 500 ms
                final long now = System.currentTimeMillis();
                final int delta = (int) (now - lastTimeMillis);
                lastTimeMillis = now;
                // Subtracting the capped old sample before adding the capped new one keeps
                // accumulatedTime equal to the sum of the eight capped entries; eight frames of 40
                // ms give 320 and av 40, while a 3000 ms stall adds only 500.
                accumulatedTime -= Math.min(frameTimes[sampleIndex], 500);
                accumulatedTime += Math.min(delta, 500);
                frameTimes[sampleIndex] = delta;
                // Ring index 0..7; addition binds tighter than &, so 7 wraps to 0.
                sampleIndex = sampleIndex + 1 & 0x7;
                final int av = accumulatedTime >> 3;
                if (!GameMidlet.platformRequestActive) {
                    // A gap over two seconds, taken from the raw uncapped delta just stored, is
                    // treated as a pause followed by a resume unless openUrl caused it.
                    if (lastFrameTime() > 2000) {
                        Device.pause();
                        Device.release();
                        onStateChange(0);
                        Device.setPhase(0);
                        onStateChange(1);
                        Device.setPhase(1);
                    }
                }
                GameMidlet.platformRequestActive = false;
                if (!GameMidlet.skipFrame) {
                    final int frameTime = lastFrameTime();
                    final CountdownTimer countdownTimer = Device.getTimer();
                    if (countdownTimer.active) {
                        // A zero duration means the timer never expires; otherwise it ends on the
                        // first frame where elapsed exceeds duration, e.g. duration 1000 with 40
                        // ms frames ends on frame 26 at 1040.
                        if (countdownTimer.duration != 0) {
                            countdownTimer.elapsed += frameTime;
                            if (countdownTimer.elapsed > countdownTimer.duration) {
                                countdownTimer.finished = 1;
                                countdownTimer.active = false;
                                GameMidlet.instance.onStateChange(5);
                            }
                        }
                    }
                }
                GameMidlet.skipFrame = false;
                Device.tick();
                // update gets the smoothed average, not the raw delta, before phase 2 and the
                // flush.
                update(av);
                Device.setPhase(2);
                Device.flush();
            }
            Thread.sleep(1L);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            // Keep looping only while running; otherwise clear renderScheduled under the same lock
            // startApp uses, so a later startApp queues a fresh run.
            if (!this.destroyed && !this.paused) {
                Display.getDisplay(this).callSerially(this);
            } else {
                synchronized (this) {
                    this.renderScheduled = false;
                }
            }
        }
        // A conditional destroyApp only sets flags, so the shutdown work, state 3 and
        // notifyDestroyed happen here; after an unconditional destroy, destroyApp has already
        // reported state 3.
        if (destroyed && !destroyForced) {
            Device.release();

            Device.shutdown();

            onStateChange(3);
            notifyDestroyed();
        }
    }

    protected void destroyApp(final boolean unconditional) {
        Device.release();

        Device.shutdown();

        // unconditional decides who finishes: true reports state 3 at once, false leaves it to the
        // next run.
        this.destroyForced = unconditional;
        this.destroyed = true;
        if (unconditional) {
            onStateChange(3);
        }
    }

    protected void pauseApp() {
        // Guarded so repeated pause calls run the release sequence once; the loop sees paused in
        // its finally block and stops requeuing.
        if (!paused) {
            Device.pause();
            Device.release();
            onStateChange(0);
            Device.setPhase(0);
            paused = true;
        }
    }

    protected void startApp() {
        // Resume path: the run queued here, if none is pending, applies resumePending before any
        // frame work.
        if (started && paused) {
            lastTimeMillis = System.currentTimeMillis();
            resumePending = true;
            synchronized (this) {
                if (paused && !renderScheduled) {
                    renderScheduled = true;
                    Display.getDisplay(this).callSerially(this);
                }
            }
        } else if (!started) {
            Device.setReady(true);
            synchronized (this) {
                if (!renderScheduled) {
                    renderScheduled = true;
                    Display.getDisplay(this).callSerially(this);
                }
            }
            started = true;
        }
    }

    public abstract void render(Graphics g);

    public abstract void update(int delta);

    public abstract void onKey(int key, int type);

    public abstract void onPointer(int x, int y, int type);

    public abstract void onStateChange(int state);

    /**
     * Clears the ring buffer and restarts timing from now; frameTimes must already exist, which
     * run ensures before its first call.
     */
    public final void resetClock() {
        lastTimeMillis = System.currentTimeMillis();
        sampleIndex = 0;
        for (int i = 0; i < 8; i++) {
            frameTimes[i] = 0;
        }
        accumulatedTime = 0;
    }

    /**
     * Returns the raw delta stored most recently, the slot just before sampleIndex, wrapping from
     * 0 to 7.
     */
    private int lastFrameTime() {
        final int index;
        if ((index = this.sampleIndex - 1) < 0) {
            return this.frameTimes[7];
        }
        return this.frameTimes[index];
    }

    /**
     * Marks the request so run ignores the resulting long frame, then passes s to platformRequest;
     * if it returns true, meaning the MIDlet must exit first, a conditional destroy starts.
     * Returns false only when an exception was thrown.
     */
    public static boolean openUrl(final String s) {
        try {
            GameMidlet.platformRequestActive = true;
            if (GameMidlet.instance.platformRequest(s)) {
                GameMidlet.instance.destroyApp(false);
            }
        } catch (Exception ex) {
            return false;
        }
        return true;
    }
}
