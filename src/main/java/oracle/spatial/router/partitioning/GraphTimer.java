package oracle.spatial.router.partitioning;

/**
 * Wall-clock timer of the data build: duration() counts the seconds since the timer was created
 * or last reset, deltaDuration() the seconds since its previous call.
 */
public class GraphTimer {

    private long start;
    private long last;

    public GraphTimer() {
        reset();
    }

    public void reset() {
        // currentTimeMillis is wall-clock time, so a clock change shifts both durations.
        start = System.currentTimeMillis();
        last = start;
    }

    public double duration() {
        return (System.currentTimeMillis() - start) / 1000.0;
    }

    public double deltaDuration() {
        long now = System.currentTimeMillis();
        // The first call measures from creation or from the last reset.
        double delta = (now - last) / 1000.0;
        last = now;
        return delta;
    }
}
