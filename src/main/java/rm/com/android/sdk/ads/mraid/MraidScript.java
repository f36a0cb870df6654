/*
 * JavaScript templates kept as enum constants; each is a run of mraid calls with %-prefixed
 * tokens.
 */
package rm.com.android.sdk.ads.mraid;

/**
 * The JavaScript run in the creative to tell the mraid.js it loaded about the container. The
 * %TOKENS are filled in by MraidBridge.
 */
enum MraidScript {

    READY("mraid.fireReadyEvent();"),
    /**
     * Placement, maximum size and position are set before the state and ready events fire, so the
     * creative's ready handler finds them already set.
     */
    READY_EVENT("mraid.setPlacementType('%AD_UNIT');"
            + "mraid.setMaxSize(%MAX_WIDTH,%MAX_HEIGHT);"
            + "mraid.setCurrentPosition(%LEFT_MARGIN,%TOP_MARGIN,%WIDTH,%HEIGHT);"
            + "mraid.fireStateChangeEvent('%STATE');"
            + "mraid.fireReadyEvent();"),
    /**
     * %WIDTH and %HEIGHT appear twice, in the position and in the size event, so one replacement
     * fills both.
     */
    SIZE_CHANGE("mraid.setCurrentPosition(%LEFT_MARGIN,%TOP_MARGIN,%WIDTH,%HEIGHT);"
            + "mraid.fireSizeChangeEvent(%WIDTH,%HEIGHT);"),
    STATE_CHANGE("mraid.fireStateChangeEvent('%STATE');"),
    ERROR("mraid.fireErrorEvent('%ERROR','%METHOD');"),
    VIEWABLE_CHANGE("mraid.fireViewableChangeEvent(%IS_VIEWABLE);");

    private final String script;

    MraidScript(String script) {

        this.script = script;
    }

    String getScript() {

        return script;
    }
}
