/*
 * Loads app icons into ImageViews. On a hit in the optional memory cache the icon is shown at
 * once. Otherwise a loading drawable is shown, and a single background thread reads the icon
 * through AppIcons, scales it to a square and posts it back to the main thread. Requests run one
 * at a time in the order they were made, and setPauseWork holds each request before it reads its
 * icon. Each view is tagged with its key so that a late result for a reused view is dropped.
 * Caching happens only after addImageCache; without it, every call reads the icon again.
 */
package us.renmeto.imageloader;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.app.FragmentManager;
import android.widget.ImageView;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import us.renmeto.theme.AppIcons;

/**
 * Loads app icons into image views off the main thread. A key starting with "/" is the path of an
 * APK file; any other key is an installed package name.
 */
public final class ImageFetcher {
    private final Context context;
    private final int imageSize;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    /**
     * A single worker thread, so icon reads never overlap and one paused request also blocks every
     * request queued behind it.
     */
    private final ExecutorService executor = Executors.newSingleThreadExecutor();
    private final Object pauseLock = new Object();
    /**
     * Guarded by pauseLock in both setPauseWork and waitWhilePaused.
     */
    private boolean paused = false;
    private int loadingImageResId;
    /**
     * Null until addImageCache is called; both loadImage and the worker skip caching while it is
     * null.
     */
    private ImageCache imageCache;

    public ImageFetcher(Context context, int imageSize) {
        this.context = context.getApplicationContext();
        this.imageSize = imageSize;
    }

    /**
     * @param resId drawable shown while an icon loads, 0 for none
     */
    public void setLoadingImage(int resId) {
        loadingImageResId = resId;
    }

    /**
     * Has the same effect as setLoadingImage.
     */
    public void setLoadingImageType(int resId) {
        loadingImageResId = resId;
    }

    public void addImageCache(FragmentManager fragmentManager, ImageCache.ImageCacheParams params) {
        // Only params is used and the fragment manager is not. Each call replaces the cache with a
        // new, empty one.
        imageCache = new ImageCache(params);
    }

    public void loadImage(final String key, final ImageView imageView) {
        if (key == null) {
            return;
        }
        Bitmap cached = imageCache != null ? imageCache.get(key) : null;
        // Tagged before either branch, so any later result for an older key no longer matches this
        // view.
        imageView.setTag(key);
        if (cached != null) {
            imageView.setImageBitmap(cached);
            return;
        }
        // The loading image stays until the posted result arrives, and stays for good if the icon
        // cannot be read.
        imageView.setImageResource(loadingImageResId);
        executor.execute(new Runnable() {
            @Override
            public void run() {
                waitWhilePaused();
                // A leading "/" marks an APK path, read as AppIcons type 0; any other key is a
                // package name, type 1.
                Bitmap icon = AppIcons.loadIcon(context, key, key.startsWith("/") ? 0 : 1);
                // An unreadable APK or a missing package leaves the loading image in place and
                // caches nothing.
                if (icon == null) {
                    return;
                }
                // Scaled to imageSize by imageSize with filtering, whatever the icon's aspect
                // ratio.
                final Bitmap scaled = Bitmap.createScaledBitmap(icon, imageSize, imageSize, true);
                if (imageCache != null) {
                    // The cache stores the scaled bitmap, so a later hit needs no rescaling.
                    imageCache.put(key, scaled);
                }
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        // The row may have been rebound to another app meanwhile.
                        if (key.equals(imageView.getTag())) {
                            imageView.setImageBitmap(scaled);
                        }
                    }
                });
            }
        });
    }

    /**
     * While paused, background loads wait before they start.
     */
    public void setPauseWork(boolean pause) {
        synchronized (pauseLock) {
            paused = pause;
            if (!paused) {
                // Wakes every worker waiting in waitWhilePaused. Pausing needs no notify, because
                // waiters check the flag only when they wake.
                pauseLock.notifyAll();
            }
        }
    }

    private void waitWhilePaused() {
        synchronized (pauseLock) {
            // A loop rather than an if, so a spurious wakeup, or a pause set again before the
            // waiter runs, keeps the request waiting.
            while (paused) {
                try {
                    pauseLock.wait();
                } catch (InterruptedException e) {
                    // On interrupt the request stops waiting and goes on to load, even if work is
                    // still paused.
                    return;
                }
            }
        }
    }
}
