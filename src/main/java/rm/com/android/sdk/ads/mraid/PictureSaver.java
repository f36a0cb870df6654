/*
 * Saves a picture from an ad to the device once storage permission is confirmed. With
 * WRITE_EXTERNAL_STORAGE granted, storePicture shows a confirmation dialog for an Activity context
 * and starts the download at once for any other context. The download runs on a new thread through
 * PictureSaveTask. Without the permission, the callback receives an error and nothing is
 * downloaded.
 */
package rm.com.android.sdk.ads.mraid;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.pm.PackageManager;

import rm.com.android.sdk.util.SdkLog;

public class PictureSaver {


    private Context context;


    public PictureSaver(Context context) {

        this.context = context;
    }

    final void savePicture(Context context, String url, ErrorCallback errorCallback) {

        PictureSaveTask runnable = new PictureSaveTask(this, context, url, errorCallback);
        // Each call starts a thread of its own, so the download never runs on the caller's thread.
        Thread thread = new Thread(runnable);
        thread.start();
    }

    private boolean hasStoragePermission(Context context) {

        return (context.getApplicationContext().checkCallingOrSelfPermission(android.Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED);
    }

    private void showSaveDialog(Context context, final String url, final ErrorCallback errorCallback) {

        // Cancel only dismisses the dialog. Ok is handled by SaveConfirmListener, built with the
        // same URL and callback.
        new AlertDialog.Builder(context).setTitle("Save Image").setMessage("Download image to Picture gallery?")
                .setNegativeButton("Cancel", null)
                .setPositiveButton("Ok", new SaveConfirmListener(this, context, url, errorCallback))
                .setCancelable(true).show();
    }

    void storePicture(String url, ErrorCallback errorCallback) {


        if (hasStoragePermission(context)) {

            // A dialog needs an Activity context, so other contexts skip the confirmation and save
            // at once.
            if (context instanceof Activity) {

                showSaveDialog(context, url, errorCallback);

            } else {

                SdkLog.info("Downloading image " + url + "...");
                savePicture(context, url, errorCallback);
            }

        } else {

            // With a null callback, a missing permission fails silently.
            if (errorCallback != null) {

                errorCallback.onError("Store picture is not supported");
            }
        }
    }

    interface ErrorCallback {

        void onError(String message);

    }
}
