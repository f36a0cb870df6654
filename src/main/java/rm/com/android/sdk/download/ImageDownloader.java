/*
 * Downloads ad images and other ad files over HTTP or HTTPS and caches them on disk. For images,
 * downloadAndSaveImage checks a DiskImageCache, fetches by URL scheme, decodes with
 * lower-resolution retries when memory runs out, and saves the bitmap back. Other files are
 * streamed into an "ads" folder under a chosen directory, each named by the SHA-1 of its URL. Each
 * HTTPS path first installs a process-wide default socket factory whose trust manager is
 * LoggingTrustManager. Most failures are reported through ErrorReport and end as null, an empty
 * string or no file, rather than an exception.
 */
package rm.com.android.sdk.download;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.os.StatFs;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.security.SecureRandom;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManager;

import rm.com.android.sdk.Rm;
import rm.com.android.sdk.crypto.Sha1Hasher;
import rm.com.android.sdk.util.ErrorReport;
import rm.com.android.sdk.util.exception.DownloadException;

public class ImageDownloader {
    /**
     * Message of the DownloadException thrown by downloadAndSaveImage when no bitmap could be
     * fetched.
     */
    private final String errorMessage = "Failed to download image from url";
    private Context context;
    private DiskImageCache storage;
    /**
     * The platform default verifier, captured once at class load and set on the connections opened
     * by downloadHttps and downloadVideoSecure.
     */
    static final HostnameVerifier hostnameVerifier = HttpsURLConnection.getDefaultHostnameVerifier();


    public ImageDownloader(Context context) {
        this.context = context;
        this.storage = new DiskImageCache(context);
    }

    /**
     * Decodes at full size and, on OutOfMemoryError, retries with inSampleSize 4 and then 8, each
     * from the marked start. With a sample size of 4, a 2000×1600 image decodes to 500×400, one
     * sixteenth of the pixels. Returns null when all three attempts run out of memory, or when
     * decodeStream finds no decodable image.
     */
    private Bitmap decodeBitmap(URL url, InputStream is) throws IOException {
        BitmapFactory.Options options = new BitmapFactory.Options();
        Bitmap bmp = null;
        // Marked at the start, so that each retry decodes the image from its first byte again.
        is = new BufferedInputStream(is);
        // With Integer.MAX_VALUE as the read limit, BufferedInputStream keeps every byte read
        // since the mark, so reset works however large the image is.
        is.mark(Integer.MAX_VALUE);
        try {
            bmp = BitmapFactory.decodeStream(is);
        } catch (OutOfMemoryError ex) {
            try {
                options.inSampleSize = 4;
                is.reset();
                bmp = BitmapFactory.decodeStream(is, null, options);
            } catch (OutOfMemoryError retryError) {
                try {
                    options.inSampleSize = 8;
                    is.reset();
                    bmp = BitmapFactory.decodeStream(is, null, options);
                } catch (OutOfMemoryError lastRetryError) {
                    // Only the third failure is reported; bmp stays null and is returned.
                    new ErrorReport.ReportBuilder(lastRetryError)
                            .setCampaignId("createBitmapFromInputStream")
                            .setUrl(url.toString())
                            .build()
                            .reportIfAllowed();
                }
            }

        }
        return bmp;
    }

    /**
     * Replaces the default SSL socket factory for every HttpsURLConnection in the process, not
     * only this class's. It runs on each HTTPS call here with a new SSLContext; if setup throws,
     * the previous default stays in place.
     */
    private static void installTrustManager() {
        // Trust manager that reports certificate validity problems and leaves the decision to the platform
        TrustManager[] trustManagers = new TrustManager[]{new LoggingTrustManager()};

        // Make it the default for all HTTPS connections
        try {
            SSLContext sc = SSLContext.getInstance("TLS");
            sc.init(null, trustManagers, new SecureRandom());
            HttpsURLConnection.setDefaultSSLSocketFactory(sc.getSocketFactory());
        } catch (Exception e) {
            e.printStackTrace();
            new ErrorReport.ReportBuilder(e)
                    .setAdUnit(Rm.AdUnit.BANNER)
                    .setCampaignId("trustAllHosts")
                    .build()
                    .reportIfAllowed();
        }
    }

    /**
     * Returns free space in whole MiB, rounded down: 1,000 available blocks of 4,096 bytes give
     * 4,096,000 bytes, and 4,096,000 / 1,048,576 = 3.
     */
    public static long getFreeSpace(File directory) {
        StatFs stat = new StatFs(directory.getAbsolutePath());
        long blocks = stat.getAvailableBlocks();
        long freeSizeBytes = (long) stat.getBlockSize() * blocks;
        return freeSizeBytes / (1024 * 1024);
    }

    /**
     * Reads text line by line in the platform default charset and appends "\n" after each line, so
     * any non-empty result ends with a newline. A read error keeps what was read so far, and the
     * given stream is closed either way.
     */
    private static String readStream(InputStream in) {
        BufferedReader reader = null;
        reader = new BufferedReader(new InputStreamReader(in));
        StringBuilder sb = new StringBuilder();
        String line = null;
        try {
            while ((line = reader.readLine()) != null) {
                sb.append(line + "\n");
            }
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            try {
                in.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return sb.toString();
    }

    /**
     * mkdir makes only the last path element, so the parent directory has to exist already.
     */
    private void ensureDirectory(File file) {
        if (!file.exists() || !file.isDirectory()) {
            file.mkdir();
        }
    }

    /**
     * The stream helpers do not disconnect; readStream closes the stream they return.
     */
    private static InputStream openHttpStream(URL url) throws IOException {
        return ((HttpURLConnection) url.openConnection()).getInputStream();
    }

    private static InputStream openHttpsStream(URL url) throws IOException {
        installTrustManager();
        return ((HttpsURLConnection) url.openConnection()).getInputStream();
    }

    /**
     * Returns a bitmap only for a 200 response. Any other status is reported with the status in
     * its campaign id, and the method returns null.
     */
    private Bitmap downloadHttp(URL url) {
        HttpURLConnection connection = null;
        try {
            connection = (HttpURLConnection) url.openConnection();
        } catch (IOException e) {
            e.printStackTrace();
            new ErrorReport.ReportBuilder(e)
                    .setCampaignId("downloadHttp1")
                    .setUrl(url.toString())
                    .build()
                    .reportIfAllowed();
        }
        // If getResponseCode throws, status stays 0 and the else branch reports "AWSIMAGEHTTP:0".
        int status = 0;
        try {
            status = connection.getResponseCode();
        } catch (IOException e) {
            e.printStackTrace();
            new ErrorReport.ReportBuilder(e)
                    .setCampaignId("downloadHttp2")
                    .setUrl(url.toString())
                    .build()
                    .reportIfAllowed();
        }

        if (status == HttpURLConnection.HTTP_OK) {
            try {
                InputStream in = connection.getInputStream();
                return decodeBitmap(url, in);
            } catch (IOException e) {
                e.printStackTrace();
                new ErrorReport.ReportBuilder(e)
                        .setCampaignId("downloadHttp3")
                        .setUrl(url.toString())
                        .build()
                        .reportIfAllowed();
            } finally {
                // Runs after decodeBitmap has consumed the stream, since the return value is
                // computed before finally runs.
                connection.disconnect();
            }
        } else {
            Exception e = new Exception();
            new ErrorReport.ReportBuilder(e)
                    .setCampaignId("AWSIMAGEHTTP:" + status)
                    .setUrl(url.toString())
                    .build()
                    .reportIfAllowed();
        }

        return null;
    }


    /**
     * Writes to internal files storage when getFreeSpace there exceeds 1 MiB, which after rounding
     * down means at least 2 MiB. Otherwise it tries the cache directory under the same test, and
     * otherwise downloads nothing; it returns true in every case.
     */
    private boolean saveToStorage(String url) {
        if (getFreeSpace(context.getFilesDir()) > 1) {
            downloadVideo(url, context.getFilesDir());
        } else if (getFreeSpace(context.getCacheDir()) > 1) {
            downloadVideo(url, context.getCacheDir());
        }
        return true;
    }

    private Bitmap getCachedBitmap(String url) {
        return storage.getBitmap(url);
    }

    /**
     * Mirrors downloadHttp, but installs the trust manager before opening the connection and sets
     * the default hostname verifier on it; reports use the https campaign ids.
     */
    private Bitmap downloadHttps(URL url) {
        HttpsURLConnection connection = null;
        try {
            installTrustManager();
            connection = (HttpsURLConnection) url.openConnection();
        } catch (IOException e) {
            e.printStackTrace();
            new ErrorReport.ReportBuilder(e)
                    .setCampaignId("downloadHttps1")
                    .setUrl(url.toString())
                    .build()
                    .reportIfAllowed();
        }
        connection.setHostnameVerifier(hostnameVerifier);
        int status = 0;
        try {
            status = connection.getResponseCode();
        } catch (IOException e) {
            e.printStackTrace();
            new ErrorReport.ReportBuilder(e)
                    .setCampaignId("downloadHttps2")
                    .setUrl(url.toString())
                    .build()
                    .reportIfAllowed();
        }

        if (status == HttpURLConnection.HTTP_OK) {
            try {
                InputStream in = connection.getInputStream();
                return decodeBitmap(url, in);
            } catch (IOException e) {
                e.printStackTrace();
                new ErrorReport.ReportBuilder(e)
                        .setCampaignId("downloadHttps3")
                        .setUrl(url.toString())
                        .build()
                        .reportIfAllowed();
            } finally {
                connection.disconnect();
            }
        } else {
            Exception e = new Exception();
            new ErrorReport.ReportBuilder(e)
                    .setCampaignId("AWSIMAGEHTTPS:" + status)
                    .setUrl(url.toString())
                    .build()
                    .reportIfAllowed();
        }

        return null;
    }

    private Bitmap downloadBitmap(String url) {
        URL uri = null;
        Bitmap bmp = null;
        try {
            uri = new URL(url);
            // Any protocol other than "https" goes to downloadHttp; a malformed URL is reported
            // and gives null.
            if (uri.getProtocol().equals("https")) {
                bmp = downloadHttps(uri);
            } else {
                bmp = downloadHttp(uri);
            }
        } catch (MalformedURLException e) {
            e.printStackTrace();
            new ErrorReport.ReportBuilder(e)
                    .setCampaignId("download")
                    .setUrl(url)
                    .build()
                    .reportIfAllowed();
        }
        return bmp;
    }

    /**
     * Saves with priority false.
     */
    public void downloadImage(String url) {
        downloadAndSaveImage(url, false);
    }

    /**
     * Chooses a path by scheme, as downloadBitmap does, for content written to disk rather than
     * decoded; a malformed URL is reported and nothing is written.
     */
    public void downloadVideo(String url, File cacheDir) {
        URL uri = null;
        try {
            uri = new URL(url);
            if (uri.getProtocol().equals("https")) {
                downloadVideoSecure(url, cacheDir);
            } else {
                downloadVideoPlain(url, cacheDir);
            }
        } catch (MalformedURLException e) {
            e.printStackTrace();
            new ErrorReport.ReportBuilder(e)
                    .setCampaignId("download")
                    .setUrl(url)
                    .build()
                    .reportIfAllowed();
        }
    }

    /**
     * Downloads only when no cached bitmap exists for url, and priority is passed on to
     * saveBitmap. Throws DownloadException when the download yields no bitmap.
     */
    public void downloadAndSaveImage(String url, boolean priority) {
        Bitmap bitmap = null;
        // A URL already in the cache returns at once, with no network access.
        if (getCachedBitmap(url) == null) {
            bitmap = downloadBitmap(url);
            if (bitmap != null) {
                storage.saveBitmap(bitmap, url, priority);
            } else {
                final Exception e = new Exception();
                new ErrorReport.ReportBuilder(e)
                        .setCampaignId("downloadAndSaveImage")
                        .setUrl(url)
                        .build()
                        .reportIfAllowed();
                // The method declares no throws clause, so DownloadException is unchecked and
                // callers are not forced to catch it.
                throw new DownloadException(errorMessage);
            }
        }
    }

    /**
     * Downloads through saveToStorage only when the disk cache has no file path for the URL.
     */
    public void cacheIfMissing(String url) {
        if (getCachedPath(url) == null) {
            saveToStorage(url);
        }
    }

    /**
     * Connects before creating the target file, so a failure to connect leaves no file behind. The
     * file is cacheDir/ads/ followed by the SHA-1 of the URL.
     */
    public void downloadVideoSecure(String url, File cacheDir) {
        URL videoUrl;
        String sha1 = Sha1Hasher.sha1(url);
        FileOutputStream fileOutput = null;
        HttpsURLConnection urlConnection = null;
        try {
            videoUrl = new URL(url);
            InputStream inputStream = null;
            installTrustManager();
            urlConnection = (HttpsURLConnection) videoUrl
                    .openConnection();
            urlConnection.setHostnameVerifier(hostnameVerifier);
            urlConnection.setRequestMethod("GET");
            urlConnection.connect();
            // Concatenating a File uses its path string.
            File videoPath = new File(cacheDir + "/ads");
            ensureDirectory(videoPath);
            File videoFile = new File(videoPath.getAbsolutePath(), sha1);
            if (!videoFile.exists()) {
                videoFile.createNewFile();
            }
            fileOutput = new FileOutputStream(videoFile.getAbsolutePath());

            int status = urlConnection.getResponseCode();

            // The body is copied in reads of up to 1,024 bytes; a 2,500-byte body might come as
            // 1,024 + 1,024 + 452.
            if (status == HttpsURLConnection.HTTP_OK) {
                inputStream = urlConnection.getInputStream();
                byte[] buffer = new byte[1024];
                int bufferLength = 0;
                while ((bufferLength = inputStream.read(buffer)) != -1) {
                    fileOutput.write(buffer, 0, bufferLength);
                }
                inputStream.close();
            } else {
                new ErrorReport.ReportBuilder(new Exception())
                        .setCampaignId("AWSVIDEOHTTPS:" + status)
                        .setUrl(videoUrl.toString())
                        .build()
                        .reportIfAllowed();
            }
            fileOutput.close();
        } catch (IOException e) {
            e.printStackTrace();
            // The file was emptied when it was opened, and a part of the video would count as
            // cached, so what was written goes.
            if (fileOutput != null) {
                try {
                    fileOutput.close();
                } catch (IOException ignored) {
                }
                // Rebuilds the path of videoFile, which is scoped inside the try.
                new File(cacheDir + "/ads", sha1).delete();
            }
        } finally {
            // Disconnecting also closes the connection's input stream.
            if (urlConnection != null)
                urlConnection.disconnect();
        }
    }

    /**
     * Returns what DiskImageCache has for the URL; cacheIfMissing treats null as not cached.
     */
    public String getCachedPath(String url) {
        return storage.getFilePath(url);
    }

    /**
     * Follows the same steps as downloadVideoSecure, without the trust manager or hostname
     * verifier.
     */
    public void downloadVideoPlain(String url, File cacheDir) {
        URL videoUrl;
        String sha1 = Sha1Hasher.sha1(url);
        FileOutputStream fileOutput = null;
        HttpURLConnection urlConnection = null;
        try {
            videoUrl = new URL(url);
            InputStream inputStream = null;
            urlConnection = (HttpURLConnection) videoUrl
                    .openConnection();
            urlConnection.setRequestMethod("GET");
            urlConnection.connect();



            File videoPath = new File(cacheDir + "/ads");
            ensureDirectory(videoPath);
            File videoFile = new File(videoPath.getAbsolutePath(), sha1);
            if (!videoFile.exists()) {
                videoFile.createNewFile();
            }
            fileOutput = new FileOutputStream(videoFile.getAbsolutePath());
            int status = urlConnection.getResponseCode();
            if (status == HttpURLConnection.HTTP_OK) {
                inputStream = urlConnection.getInputStream();
                byte[] buffer = new byte[1024];
                int bufferLength = 0;
                while ((bufferLength = inputStream.read(buffer)) != -1) {
                    fileOutput.write(buffer, 0, bufferLength);
                }
                inputStream.close();
            } else {
                new ErrorReport.ReportBuilder(new Exception())
                        .setCampaignId("AWSVIDEOHTTP:" + status)
                        .setUrl(videoUrl.toString())
                        .build()
                        .reportIfAllowed();
            }
            fileOutput.close();
        } catch (IOException e) {
            e.printStackTrace();
            // The file was emptied when it was opened, and a part of the video would count as
            // cached, so what was written goes.
            if (fileOutput != null) {
                try {
                    fileOutput.close();
                } catch (IOException ignored) {
                }
                new File(cacheDir + "/ads", sha1).delete();
            }
        } finally {
            // Disconnecting also closes the connection's input stream.
            if (urlConnection != null)
                urlConnection.disconnect();
        }
    }

    /**
     * Reads only the disk cache and never downloads.
     */
    public Bitmap getBitmap(String url) {
        return getCachedBitmap(url);
    }

    /**
     * Fetches a page's text off the main thread and hands it to the listener on the main thread,
     * unless the task was cancelled. On any failure the listener receives an empty string, not
     * null.
     */
    public static class DownloadTask extends AsyncTask<Void, Void, String> {
        public String url;
        public PageListener listener;

        public DownloadTask(String url, PageListener listener) {
            this.listener = listener;
            this.url = url;
        }

        @Override
        protected String doInBackground(Void... params) {
            return downloadPage(params);
        }

        protected String downloadPage(Void[] params) {
            URL url = null;
            try {
                url = new URL(this.url);
                if (url.getProtocol().equals("https")) {
                    // openHttpsStream installs the process-wide trust manager first; readStream
                    // closes whichever stream it gets.
                    return readStream(openHttpsStream(url));
                } else {
                    return readStream(openHttpStream(url));
                }
            } catch (MalformedURLException e) {
                e.printStackTrace();
                new ErrorReport.ReportBuilder(e)
                        .setCampaignId("downloadPageMalformed")
                        .setUrl(this.url)
                        .build()
                        .reportIfAllowed();
            } catch (IOException e) {
                e.printStackTrace();
                // url is non-null here, because new URL has to succeed before any IOException can
                // happen.
                new ErrorReport.ReportBuilder(e)
                        .setCampaignId("downloadPageIOException")
                        .setUrl(url.toString())
                        .build()
                        .reportIfAllowed();
            }

            return "";
        }

        protected void onPostExecute(String pageHtml) {
            this.deliverResult(pageHtml);
        }

        protected void deliverResult(String pageHtml) {
            super.onPostExecute(pageHtml);
            if (!this.isCancelled()) {
                this.listener.onPageLoaded(pageHtml);
            }

        }

        /**
         * Receives the page text that DownloadTask delivers.
         */
        public interface PageListener {
            void onPageLoaded(String page);
        }
    }
}
