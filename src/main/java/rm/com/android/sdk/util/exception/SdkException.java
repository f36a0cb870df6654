package rm.com.android.sdk.util.exception;

public class SdkException extends Exception {
    public SdkException(String message) {
        super(message);
    }
}
