/*
 * Carries only a message. As a RuntimeException it needs no throws clause anywhere along its path.
 */
package rm.com.android.sdk.util.exception;

/**
 * A failed banner request. Unchecked: the banner requester and response handler throw it
 * without declaring it.
 */
public class RequestException extends RuntimeException {
    public RequestException(String message) {
        super(message);
    }
}
