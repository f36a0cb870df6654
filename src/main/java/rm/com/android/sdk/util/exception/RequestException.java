package rm.com.android.sdk.util.exception;

public class RequestException extends RuntimeException {
    public RequestException(String message) {
        super(message);
    }
}
