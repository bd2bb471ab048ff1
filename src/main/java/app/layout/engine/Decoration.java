// Plain version of the layout engine (see LayoutEngine): the simulation clock.
package app.layout.engine;

/**
 * The simulation clock: its time advances by its rate in every step.
 */
public class Decoration extends Feature {

    private double time;
    private double rate = 1;

    public synchronized void setTime(long time) {
        this.time = time;
    }

    public synchronized long getTime() {
        return (long)time;
    }

    public synchronized void setRate(double rate) {
        this.rate = rate;
    }

    public synchronized double getRate() {
        return rate;
    }

    protected synchronized void step(LayoutEngine engine) {
        time += rate;
    }

    protected synchronized void reset() {
        time = 0;
        rate = 1;
    }
}
