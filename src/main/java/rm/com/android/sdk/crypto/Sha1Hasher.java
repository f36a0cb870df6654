package rm.com.android.sdk.crypto;

import java.io.UnsupportedEncodingException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

import rm.com.android.sdk.util.ErrorReport;

public class Sha1Hasher {
    /**
     * Returns the 40-character lowercase hex SHA-1 of text. It returns null for null input or when
     * the digest or charset is unavailable.
     */
    public static String sha1(String text) {
        String result = null;
        if (text == null) {
            result = null;
        } else {
            try {
                MessageDigest digest = MessageDigest.getInstance("SHA-1");
                // ISO-8859-1 encodes one byte per char and a '?' for each character outside that
                // charset, so an emoji's surrogate pair gives one byte. All the bytes are hashed.
                digest.update(text.getBytes("iso-8859-1"));
                byte data[] = digest.digest();
                result = Sha1Hasher.toHex(data);
            } catch (NoSuchAlgorithmException e) {
                e.printStackTrace();
                new ErrorReport.ReportBuilder(e).setCampaignId("SHA1").build().reportIfAllowed();
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
                new ErrorReport.ReportBuilder(e).setCampaignId("SHA1").build().reportIfAllowed();
            }
        }
        return result;
    }

    private static String toHex(byte[] data) {
        StringBuilder stringBuilder = new StringBuilder();
        for (byte b : data) { // each byte gives two hex digits, high nibble first
            // The mask drops the sign bits that >>> brings in once the byte is widened to int; for
            // example, (byte) 0xA3 yields 0xA.
            int nible = (b >>> 4) & 0x0F;
            int count = 0;
            // The loop runs twice per byte: count 0 emits the high nibble and count 1 the low one.
            // For example, byte 0xA3 appends "a" then "3".
            do {
                char c = (0 <= nible && nible <= 9) ? (char) ('0' + nible) : (char) ('a' + (nible - 10));
                stringBuilder.append(c);
                nible = b & 0x0F;
            } while (count++ < 1);
        }
        return stringBuilder.toString();
    }
}
