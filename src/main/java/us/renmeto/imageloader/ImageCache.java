/*
 * Holds bitmaps in an LruCache whose budget is counted in kilobytes as a set share of the VM's
 * maximum heap. Once the total exceeds the budget, the least recently used entries are evicted.
 */
package us.renmeto.imageloader;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.LruCache;

/**
 * A memory cache of bitmaps, sized as a share of the heap.
 */
public final class ImageCache {
    private final LruCache<String, Bitmap> memoryCache;

    ImageCache(ImageCacheParams params) {
        // Example: a 256 MB heap at 0.1 gives round(0.1 × 268435456 / 1024) = 26214 KB.
        int kilobytes = Math.round(params.memCacheSizePercent * Runtime.getRuntime().maxMemory() / 1024);
        memoryCache = new LruCache<String, Bitmap>(kilobytes) {
            @Override
            protected int sizeOf(String key, Bitmap bitmap) {
                // Charges each bitmap its byte count in KB, with a minimum of 1, so a bitmap under
                // 1 KB still uses part of the budget.
                return Math.max(1, bitmap.getByteCount() / 1024);
            }
        };
    }

    Bitmap get(String key) {
        return memoryCache.get(key);
    }

    void put(String key, Bitmap bitmap) {
        memoryCache.put(key, bitmap);
    }

    /**
     * The name is kept for callers; only the memory cache is used.
     */
    public static final class ImageCacheParams {
        float memCacheSizePercent = 0.1f;

        public ImageCacheParams(Context context, String uniqueName) {
        }

        /**
         * @param percent share of the heap, such as 0.1 for a tenth
         */
        public void setMemCacheSizePercent(float percent) {
            memCacheSizePercent = percent;
        }
    }
}
