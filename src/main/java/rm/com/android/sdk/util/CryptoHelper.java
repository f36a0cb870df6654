/*
 * Constant flags declare encryption off and name no cipher version. Both instance methods always
 * throw UnsupportedOperationException, so a caller has to check enabled before calling them.
 */
package rm.com.android.sdk.util;

/**
 * Request encryption. Nothing turns it on and no cipher is named, so it stays off, and encrypt or
 * decrypt refuse rather than send something that only looks encrypted.
 */
public class CryptoHelper {
    public static final boolean enabled = false;
    public static final String version = "none";

    public String encrypt(String payload) {
        throw new UnsupportedOperationException("No cipher is configured");
    }

    public String decrypt(String payload) {
        throw new UnsupportedOperationException("No cipher is configured");
    }
}
