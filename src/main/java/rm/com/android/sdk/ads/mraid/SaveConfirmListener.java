/*
 * Dialog click listener that holds everything savePicture needs until the user confirms.
 */
package rm.com.android.sdk.ads.mraid;

import android.content.Context;
import android.content.DialogInterface;

/**
 * The "Ok" of the save picture dialog: downloads the picture.
 */
class SaveConfirmListener implements DialogInterface.OnClickListener {

    final PictureSaver saver;
    final Context context;
    final String url;
    final PictureSaver.ErrorCallback errorCallback;

    SaveConfirmListener(PictureSaver saver, Context context, String url, PictureSaver.ErrorCallback errorCallback) {

        this.saver = saver;
        this.context = context;
        this.url = url;
        this.errorCallback = errorCallback;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {

        // which is ignored, so this runs for whichever dialog button the listener was set on.
        saver.savePicture(context, url, errorCallback);
    }
}
