/*
 * Maps each InstallType ordinal to a small case number, built once when the class loads. The table
 * is sized from values(), so a constant added to the enum gets a slot that stays 0 until a line
 * here sets it.
 */
package rm.com.android.sdk.download;

// Ordinal lookup table used by switch statements over DiskImageCache.InstallType
class InstallTypeSwitchMap {
    /**
     * Indexed by InstallType ordinal. It holds 1, 2 or 3 for INTERNAL, EXTERNAL and NONE, and 0
     * for any constant not listed.
     */
    static final int[] caseByOrdinal =
            new int[DiskImageCache.InstallType.values().length];

    static {
        try {
            // NoSuchFieldError is swallowed, so a missing constant just leaves its slot at 0.
            caseByOrdinal[DiskImageCache.InstallType.INTERNAL.ordinal()] = 1;
        } catch (NoSuchFieldError e) {
        }

        try {
            caseByOrdinal[DiskImageCache.InstallType.EXTERNAL.ordinal()] = 2;
        } catch (NoSuchFieldError e) {
        }

        try {
            caseByOrdinal[DiskImageCache.InstallType.NONE.ordinal()] = 3;
        } catch (NoSuchFieldError e) {
        }
    }
}
