/*
 * Declares the receiving side of each command, one method per action.
 */
package rm.com.android.sdk.ads.mraid;

/**
 * Carries out the MRAID commands that MraidBridge reads from a creative's mraid:// urls.
 */
interface MraidCommandHandler {

    void close();

    /**
     * Sizes and offsets are in dp, the units AdView.resize converts from.
     */
    void resize(int dpWidth, int dpHeight, int dpOffSetX, int dpOffSetY, String customClosePosition, boolean allowOffscreen);

    void expandToUrl(String url);

    void expand(String url, boolean useCustomClose);

    void setUseCustomClose(boolean isUse);

    /**
     * The flag comes first here, while AdView.setOrientation takes the orientation first.
     */
    void setOrientation(boolean isAllow, int orientation);

    void onBackPressed();

    void playVideo(String url);
}
