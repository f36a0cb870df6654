/*
 * Checks the disk cache in ImageDownloader: a URL already cached is served from disk instead of
 * the server, for images and videos alike. A missing image throws a DownloadException, while a
 * missing video is only left uncached.
 */
package rm.com.android.sdk.download;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.fail;

import org.junit.Before;
import org.junit.Test;

import rm.com.android.sdk.SdkTestBase;
import rm.com.android.sdk.util.exception.DownloadException;

public class ImageDownloaderTest extends SdkTestBase {
    private ImageDownloader downloader;

    @Before
    public void makeDownloader() {
        downloader = new ImageDownloader(context);
    }

    @Test
    public void aSecondAskIsServedFromDisk() {
        String image = server.base() + "/image.png";
        // The second call is served from disk, so the server sees one hit.
        downloader.downloadImage(image);
        downloader.downloadImage(image);
        assertEquals(1, server.hitsOf("/image.png"));
        assertNotNull(downloader.getBitmap(image));

        String video = server.base() + "/video.mp4";
        // cacheIfMissing also downloads only when the file is not on disk.
        downloader.cacheIfMissing(video);
        downloader.cacheIfMissing(video);
        assertEquals(1, server.hitsOf("/video.mp4"));
        assertNotNull(downloader.getCachedPath(video));
    }

    @Test
    public void aMissingImageThrowsAndAMissingVideoIsNotFound() {
        try {
            downloader.downloadImage(server.base() + "/none.png");
            fail();
        } catch (DownloadException expected) {
        }
        // A missing video throws nothing and leaves getCachedPath null.
        downloader.cacheIfMissing(server.base() + "/none.mp4");
        assertNull(downloader.getCachedPath(server.base() + "/none.mp4"));
    }
}
