/*
 * Each constant carries the lowercase word sent for it. getValue returns that word, not the
 * constant's name; CACHE, for example, gives "cache".
 */
package rm.com.android.sdk.util;

/**
 * The operation a request or event stands for; getValue() is what the route's "operation" says.
 */
public enum OperationType {
    FETCH("fetch"),
    CACHE("cache"),
    SHOW("show"),
    IMPRESSION("impression"),
    CLICK("click"),
    CLOSE("close"),
    TRACKING("tracking"),
    ERROR("error");

    private final String value;

    OperationType(String value) {
        this.value = value;
    }

    public String getValue() {
        return value;
    }
}
