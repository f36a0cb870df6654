/*
 * An unchecked exception that carries only a message, with no cause attached.
 */
package rm.com.android.sdk.util.exception;

/**
 * A download that gave nothing. Unchecked: ImageDownloader throws it from methods that
 * declare nothing.
 */
public class DownloadException extends RuntimeException {
    public DownloadException(String message) {
        super(message);
    }
}
