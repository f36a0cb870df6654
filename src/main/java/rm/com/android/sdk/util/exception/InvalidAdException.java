package rm.com.android.sdk.util.exception;

public class InvalidAdException extends RuntimeException {
    public InvalidAdException(String message) {
        super(message);
    }
}
