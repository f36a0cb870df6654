/*
 * Each constant carries the fixed index of TimingData's times array that its moment is written to.
 */
package rm.com.android.sdk.util;

/**
 * A moment in an ad's life that AdStateCache times. Each one fills its own slot of TimingData:
 * slot 0 is getT0, and so on.
 */
public enum EventType {
    REQUEST_SENT(0),
    RESPONSE_RECEIVED(1),
    AD_CACHED(2),
    PAGE_FINISHED(3),
    DISPLAYED(4),
    IMPRESSION(5),
    /**
     * CLICKED writes slot 7, which is read back through getT7.
     */
    CLICKED(7);

    final int slot;

    EventType(int slot) {
        this.slot = slot;
    }
}
