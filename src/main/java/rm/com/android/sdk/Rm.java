/*
 * Holds the SDK's public enums for ad units, native kinds and genders. It also has a helper that
 * turns an enum constant's name into the camel-case form that AdUnit and Native expose.
 */
package rm.com.android.sdk;

/**
 * The ad units, native kinds and user genders the SDK's callers name.
 */
public final class Rm {

    private Rm() {
    }

    /**
     * Turns a constant name such as REWARDED_VIDEO into the camel case the request route uses,
     * "rewardedVideo".
     */
    static String toCamelCase(String name) {
        StringBuilder out = new StringBuilder();
        // Example REWARDED_VIDEO: lowercasing gives rewarded_video, splitting gives rewarded and
        // video. The first part is kept as is and later ones are capitalised, giving
        // rewardedVideo. Empty later parts, as from a double underscore, are skipped.
        for (String part : name.toLowerCase().split("_")) {
            if (out.length() == 0) {
                out.append(part);
            } else if (!part.isEmpty()) {
                out.append(Character.toUpperCase(part.charAt(0))).append(part.substring(1));
            }
        }
        return out.toString();
    }

    /**
     * Enums are Serializable, so a unit travels as an intent extra.
     */
    public enum AdUnit {
        BANNER, INTERSTITIAL, NATIVE, REWARDED_VIDEO;

        public String toCamelCase() {
            return Rm.toCamelCase(name());
        }
    }

    /**
     * CUSTOM is the title ad the publisher lays out itself; STANDARD is the html ad the SDK shows.
     */
    public enum Native {
        /**
         * For example, NATIVE_AD_STANDARD becomes nativeAdStandard.
         */
        NATIVE_AD_CUSTOM, NATIVE_AD_STANDARD;

        public String toCamelCase() {
            return Rm.toCamelCase(name());
        }
    }

    public enum RMUserGender {
        MALE, FEMALE
    }
}
