/*
 * LRU cache of bitmaps keyed by string whose maxSize budget is measured in kilobytes, to match
 * sizeOf below.
 */
package app.dialer.ui;

import android.graphics.Bitmap;
import android.util.LruCache;

public class BitmapLruCache extends LruCache<String, Bitmap> {

    public BitmapLruCache(ImageCache cache, int maxSize) {

        super(maxSize);

    }

    // Size in kilobytes, never less than 1
    @Override public int sizeOf(String key, Bitmap bitmap) {

        // Integer division: a 3000-byte bitmap counts as 2, and a 500-byte bitmap gives 0, which
        // the next line raises to 1.
        final int size = bitmap.getByteCount() / 1024;

        return size == 0 ? 1 : size;

    }

}
