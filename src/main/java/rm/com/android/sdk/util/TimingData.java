/*
 * Holds nine long slots indexed by EventType.slot. Every read and write is synchronized on the
 * instance, so a time written on one thread is seen by a read on another. Each getTN returns slot
 * N as it stands.
 */
package rm.com.android.sdk.util;

/**
 * The times, in ms since the epoch, at which one ad passed each EventType; 0 for a moment not yet
 * reached.
 */
public class TimingData {
    private final long[] times = new long[9];

    synchronized void set(EventType type, long time) {
        // The index comes from type.slot, so AD_CACHED writes times[2], which getT2 returns.
        times[type.slot] = time;
    }

    private synchronized long get(int slot) {
        return times[slot];
    }

    public long getT0() {
        return get(0);
    }

    public long getT1() {
        return get(1);
    }

    public long getT2() {
        return get(2);
    }

    public long getT3() {
        return get(3);
    }

    public long getT4() {
        return get(4);
    }

    public long getT5() {
        return get(5);
    }

    public long getT6() {
        return get(6);
    }

    public long getT7() {
        return get(7);
    }

    public long getT8() {
        return get(8);
    }
}
