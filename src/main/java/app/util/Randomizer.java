package app.util;

import java.util.Random;

/** Random numbers; a fixed seed gives the same sequence each time. */
public class Randomizer extends Random {

    public Randomizer() {
    }

    public Randomizer(long seed) {
        super(seed);
    }

    /** Uniform in [min, max). */
    public double nextDouble(double min, double max) {
        return min + (max - min) * nextDouble();
    }
}
