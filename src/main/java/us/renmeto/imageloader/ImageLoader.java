/*
 * Keeps one shared ImageFetcher behind a lazily created singleton and forwards image loads and
 * pause flags to it. The fetcher and its cache are configured only once, when the instance is
 * first built.
 */
package us.renmeto.imageloader;

import android.support.v7.app.AppCompatActivity;
import android.widget.ImageView;

import us.renmeto.ResourceIds;

public class ImageLoader {

    private static ImageLoader instance;
    private ImageFetcher imageFetcher;

    /**
     * Later calls return the existing instance and ignore their activity argument, so whichever
     * activity arrives first configures the fetcher and cache.
     */
    public static ImageLoader getInstance(AppCompatActivity activity) {
        if (instance == null) {
            instance = new ImageLoader(activity);
        }
        return instance;
    }

    /**
     * pauseRequest and resumeRequest are shorthands for setPauseWork(true) and
     * setPauseWork(false).
     */
    public void pauseRequest() {
        imageFetcher.setPauseWork(true);
    }

    public void resumeRequest() {
        imageFetcher.setPauseWork(false);
    }

    private ImageLoader(AppCompatActivity activity) {
        ImageCache.ImageCacheParams cacheParams = new ImageCache.ImageCacheParams(activity,
                                                            "cache");
        cacheParams.setMemCacheSizePercent(0.1f);
        // Thumbnail size is 30 passed through Utils with this device's density.
        int imageThumbSize = Utils.convertToScreenSize(30,
                                                       Utils.getDensity(activity));
        imageFetcher = new ImageFetcher(activity, imageThumbSize);
        imageFetcher.setLoadingImage(ResourceIds.DrawableIds.loadingImage);
        imageFetcher.addImageCache(activity.getSupportFragmentManager(),
                                   cacheParams);
    }

    public void loadImage(String url, ImageView imageView) {
        imageFetcher.loadImage(url, imageView);
    }

    public void setPauseWork(boolean isPause) {
        imageFetcher.setPauseWork(isPause);
    }

    public void setLoadingImageType(int resId) {
        imageFetcher.setLoadingImageType(resId);
    }
}
