/*
 * Runs on a thread started by PictureSaver.savePicture, downloading the picture URL and saving it
 * through ImageDownloader.
 */
package rm.com.android.sdk.ads.mraid;

import android.content.Context;

import rm.com.android.sdk.download.ImageDownloader;
import rm.com.android.sdk.util.exception.DownloadException;

class PictureSaveTask implements Runnable {

    final PictureSaver saver;
    final String pictureUrl;
    final Context context;
    final PictureSaver.ErrorCallback callback;

    PictureSaveTask(PictureSaver saver, Context context, String pictureUrl, PictureSaver.ErrorCallback callback) {

        this.saver = saver;
        this.context = context;
        this.pictureUrl = pictureUrl;
        this.callback = callback;
    }

    @Override
    public void run() {

        try {

            new ImageDownloader(context).downloadAndSaveImage(pictureUrl, true);

        } catch (DownloadException e) {

            e.printStackTrace();

            // Only a DownloadException is caught. Its text reaches the callback when one was
            // given; otherwise the error is only printed.
            if (callback != null) {

                callback.onError(e.toString());
            }
        }
    }
}
