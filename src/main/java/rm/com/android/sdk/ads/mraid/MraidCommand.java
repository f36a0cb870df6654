package rm.com.android.sdk.ads.mraid;

/**
 * The MRAID commands a creative sends as mraid://COMMAND?params, named by the url's host.
 */
enum MraidCommand {

    BACK("back"),
    CLOSE("close"),
    EXPAND("expand"),
    USE_CUSTOM_CLOSE("useCustomClose"),
    OPEN("open"),
    RESIZE("resize"),
    SET_ORIENTATION_PROPERTIES("setOrientationProperties"),
    PLAY_VIDEO("playVideo"),
    STORE_PICTURE("storePicture"),
    CREATE_CALENDAR_EVENT("createCalendarEvent"),
    LOG("log"),
    UNSPECIFIED("");

    private final String name;

    MraidCommand(String name) {

        this.name = name;
    }

    String getName() {

        return name;
    }

    /**
     * @return the command with this name, or UNSPECIFIED for an unknown one
     */
    static MraidCommand fromName(String name) {

        // A linear search: "expand" gives EXPAND, but "Expand" gives UNSPECIFIED because equals is
        // case-sensitive.
        for (MraidCommand command : values()) {

            // UNSPECIFIED is skipped, so an empty name still reaches it only by the fallback; a
            // null name matches nothing and returns UNSPECIFIED.
            if (command != UNSPECIFIED && command.name.equals(name)) {
                return command;
            }
        }

        return UNSPECIFIED;
    }

    /**
     * The MRAID name, so that error events name the method the creative called.
     */
    @Override
    public String toString() {

        return name;
    }
}
