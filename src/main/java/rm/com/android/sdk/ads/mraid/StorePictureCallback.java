/*
 * Reports a failed picture save back to the ad: the message is logged and fired into the WebView
 * as an MRAID error for the stored command.
 */
package rm.com.android.sdk.ads.mraid;

import android.webkit.WebView;

import rm.com.android.sdk.util.SdkLog;

final class StorePictureCallback implements PictureSaver.ErrorCallback {

    final WebView webView;
    final MraidCommand command;

    StorePictureCallback(WebView webView, MraidCommand command) {

        this.webView = webView;
        this.command = command;
    }


    @Override
    public void onError(String message) {

        SdkLog.info("storePicture.onError(): " + message);
        MraidBridge.fireErrorEvent(webView, message, command.toString());
    }
}
