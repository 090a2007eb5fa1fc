/** The level's time limit: GameMidlet.run adds each frame's time while it is active. */
public final class CountdownTimer {
    boolean active;
    int duration;
    int elapsed;
    int finished;
}
