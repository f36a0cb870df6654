/*
 * Holds one process-wide Volley request queue, backed by a disk cache in the app cache directory,
 * plus an image loader that keeps up to twenty decoded bitmaps in memory, keyed by URL. Callers go
 * through getInstance, which builds the instance with the context it is given on first use; later
 * calls ignore their context argument.
 */
package mm.anime.sub.moe.model;

import android.content.Context;
import android.graphics.Bitmap;
import android.support.v4.util.LruCache;

import com.android.volley.Cache;
import com.android.volley.Network;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.BasicNetwork;
import com.android.volley.toolbox.DiskBasedCache;
import com.android.volley.toolbox.HurlStack;
import com.android.volley.toolbox.ImageLoader;

import java.io.File;

public class CustomVolleyRequest {
    private static CustomVolleyRequest customVolleyRequest;
    private static Context context;
    private RequestQueue requestQueue;
    private ImageLoader imageLoader;

    CustomVolleyRequest(Context context) {
        this.context = context;
        // The queue must exist before the image loader is built below, and getRequestQueue reads
        // the static context assigned on the line above.
        this.requestQueue = getRequestQueue();

        imageLoader = new ImageLoader(requestQueue,
                new ImageLoader.ImageCache() {
                    // Built with a size of 20 and the default sizeOf, so the limit counts entries,
                    // not bytes.
                    private final LruCache<String, Bitmap> cache = new LruCache<>(20);

                    @Override
                    public Bitmap getBitmap(String url) {
                        return cache.get(url);
                    }

                    @Override
                    public void putBitmap(String url, Bitmap bitmap) {
                        cache.put(url, bitmap);
                    }
                });
    }

    public static synchronized CustomVolleyRequest getInstance(Context context) {
        if (customVolleyRequest == null) {
            customVolleyRequest = new CustomVolleyRequest(context);

        }

        return customVolleyRequest;
    }

    public RequestQueue getRequestQueue() {
        if (requestQueue == null) {
            File cacheDir = context.getCacheDir();
            // The disk cache is capped at 10 × 1024 × 1024 = 10,485,760 bytes.
            Cache cache = new DiskBasedCache(cacheDir, 10 * 1024 * 1024);
            Network network = new BasicNetwork(new HurlStack());
            requestQueue = new RequestQueue(cache, network);
            // A queue made with this constructor processes nothing until it is started.
            requestQueue.start();


        }
        return requestQueue;
    }

    public ImageLoader getImageLoader() {
        return imageLoader;
    }
}
