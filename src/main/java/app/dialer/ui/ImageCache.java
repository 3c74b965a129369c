/*
 * Memory cache for bitmaps, sized as a fraction of the VM's maximum heap, with a retained fragment
 * type that lets the cache object outlive activity recreation.
 */
package app.dialer.ui;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.util.LruCache;

public class ImageCache {

    public LruCache<String, Bitmap> memCache;

    public static class ImageCacheFragment extends android.support.v4.app.Fragment {

        public Object cache;

        @Override public void onCreate(Bundle savedInstanceState) {

            super.onCreate(savedInstanceState);

            // Retaining keeps this fragment, and the cache in its field, across configuration
            // changes.
            setRetainInstance(true);

        }

    }

    public ImageCache(float memCacheSizePercent) {

        if ((memCacheSizePercent < 0.05f) || (memCacheSizePercent > 0.8f)) {

          throw new IllegalArgumentException("setMemCacheSizePercent - percent must be "+ "between 0.05 and 0.8 (inclusive)");

        }

        // Example: 0.25 of a 64 MiB max heap gives round(0.25 * 67108864 / 1024) = 16384, in the
        // same kilobyte unit that BitmapLruCache.sizeOf uses.
        final int memCacheSize = Math.round(memCacheSizePercent * Runtime.getRuntime().maxMemory() / 1024);

        memCache = new BitmapLruCache(this, memCacheSize);

    }

    public void addBitmapToCache(String data, Bitmap bitmap) {

        if (data == null || bitmap == null) return;

        // An existing entry for the key is kept rather than replaced, and nothing is stored when
        // the cache is absent.
        if (memCache != null && memCache.get(data) == null) memCache.put(data, bitmap);

    }

}
