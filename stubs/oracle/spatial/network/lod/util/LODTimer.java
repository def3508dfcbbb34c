/*
 * Stand-in for the network data model library (LOD API): a timer that adds up the times between
 * starts and stops.
 */
package oracle.spatial.network.lod.util;

public class LODTimer {

    private long total;
    private long start;

    public void reset() {
        total = 0;
    }

    public void startTotalTimer() {
        start = System.nanoTime();
    }

    public void stopTotalTimer() {
        total += System.nanoTime() - start;
    }

    /** In seconds. */
    public double getTotalTime() {
        return total / 1e9;
    }
}
