package app.motion;

/**
 * An animation driven by a proportion in [0, 1]: start before the first update, stop after the
 * last. The duration is in milliseconds.
 */
public interface Animator {
    void start();

    void update(double proportion);

    void stop();

    long getDuration();
}
