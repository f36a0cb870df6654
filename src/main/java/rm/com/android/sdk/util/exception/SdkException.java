/*
 * A checked exception, so any method that throws it must declare it, as createAndStoreModel does.
 */
package rm.com.android.sdk.util.exception;

/**
 * A fetch or parse failure the cachers pass on to the listener as its message.
 */
public class SdkException extends Exception {
    public SdkException(String message) {
        super(message);
    }
}
