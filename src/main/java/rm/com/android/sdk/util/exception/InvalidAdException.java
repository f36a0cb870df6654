/*
 * Carries only a message. A catch that lists only SdkException does not stop it.
 */
package rm.com.android.sdk.util.exception;

/**
 * An ad that lacks what its model needs. Unchecked: the response handlers build models in
 * methods that declare nothing.
 */
public class InvalidAdException extends RuntimeException {
    public InvalidAdException(String message) {
        super(message);
    }
}
