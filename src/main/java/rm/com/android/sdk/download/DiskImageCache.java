/*
 * Saves bitmaps as PNG files named by the SHA-1 of their URL and finds them again by probing each
 * candidate folder in turn. Each construction recomputes two things: the folder list, which it
 * publishes to the static lastFolders for isStored, and the install type that decides where
 * saveBitmap writes. Reads search every folder while writes go to one, so a file written earlier
 * to another folder is still found.
 */
package rm.com.android.sdk.download;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.provider.MediaStore;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

import rm.com.android.sdk.crypto.Sha1Hasher;
import rm.com.android.sdk.util.ErrorReport;

/**
 * The disk cache ImageDownloader keeps its images and videos in: one file per URL, named by the
 * SHA-1 of the URL, in an "ads" folder of the app's files dir, cache dir or external files dir.
 */
public class DiskImageCache {
    /**
     * Where new images go: the files dir, the external files dir, or nowhere when neither has
     * more than 1 MiB free.
     */
    public enum InstallType {
        INTERNAL, EXTERNAL, NONE
    }

    private static final String FOLDER = "ads";
    /**
     * The folders of the last cache built, so that the stores' checks, which have no context, can
     * look files up too.
     */
    private static volatile File[] lastFolders = new File[0];

    private final Context context;
    private final InstallType installType;

    public DiskImageCache(Context context) {
        this.context = context;
        // Every construction overwrites the shared folder list, so the context of the last cache
        // built decides what isStored searches.
        lastFolders = folders(context);
        installType = chooseInstallType(context);
    }

    private static File[] folders(Context context) {
        File external = context.getExternalFilesDir(null);
        File internal = new File(context.getFilesDir(), FOLDER);
        File cache = new File(context.getCacheDir(), FOLDER);
        // The order is files dir, cache dir, then external, and find returns the first non-empty
        // match in that order. Without external storage only the first two folders are probed.
        return external == null ? new File[]{internal, cache} : new File[]{internal, cache, new File(external, FOLDER)};
    }

    private static InstallType chooseInstallType(Context context) {
        // Internal storage is used whenever it passes the free-space check; external storage is
        // tried only when internal storage fails it.
        if (ImageDownloader.getFreeSpace(context.getFilesDir()) > 1) {
            return InstallType.INTERNAL;
        }
        File external = context.getExternalFilesDir(null);
        if (external != null && ImageDownloader.getFreeSpace(external) > 1) {
            return InstallType.EXTERNAL;
        }
        return InstallType.NONE;
    }

    private File saveFolder() {
        switch (installType) {
            case INTERNAL:
                return new File(context.getFilesDir(), FOLDER);
            case EXTERNAL:
                return new File(context.getExternalFilesDir(null), FOLDER);
            default:
                // NONE gives no folder, so saveBitmap writes no file at all.
                return null;
        }
    }

    /**
     * With priority the picture is also put into the device's picture gallery, as storing a
     * picture asks.
     */
    public void saveBitmap(Bitmap bitmap, String url, boolean priority) {
        File folder = saveFolder();
        // mkdirs creates the ads folder on the first save. If it cannot, the file is skipped
        // silently, but the priority gallery insert below still runs.
        if (folder != null && (folder.isDirectory() || folder.mkdirs())) {
            try (FileOutputStream out = new FileOutputStream(new File(folder, Sha1Hasher.sha1(url)))) {
                // PNG is lossless and the platform ignores the quality argument for it, so 100
                // only fills the slot.
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            } catch (IOException e) {
                e.printStackTrace();
                // A write failure is reported with campaign id "saveBitmap" and the URL, and it
                // does not stop the priority branch below.
                new ErrorReport.ReportBuilder(e).setCampaignId("saveBitmap").setUrl(url).build().reportIfAllowed();
            }
        }
        if (priority) {
            MediaStore.Images.Media.insertImage(context.getContentResolver(), bitmap, Sha1Hasher.sha1(url), url);
        }
    }

    /**
     * Returns null when the URL has no file, or only an empty one (a failed video download leaves
     * an empty file behind).
     */
    public String getFilePath(String url) {
        return find(folders(context), url);
    }

    public Bitmap getBitmap(String url) {
        String path = getFilePath(url);
        // decodeFile returns null for a file it cannot decode as an image, such as a cached video,
        // so a non-null path can still give a null bitmap.
        return path == null ? null : BitmapFactory.decodeFile(path);
    }

    /**
     * Whether the URL's file is in the folders of the last cache built.
     */
    public static boolean isStored(String url) {
        return find(lastFolders, url) != null;
    }

    private static String find(File[] folders, String url) {
        if (url == null) {
            return null;
        }
        String name = Sha1Hasher.sha1(url);
        for (File folder : folders) {
            File file = new File(folder, name);
            // length() is 0 both for a file that doesn't exist and for an empty one, so this one
            // test covers both cases.
            if (file.length() > 0) {
                return file.getAbsolutePath();
            }
        }
        return null;
    }
}
