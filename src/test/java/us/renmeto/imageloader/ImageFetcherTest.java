/*
 * Checks the icon loader that the app lists use, keyed by package name, against two installed
 * packages. While work is paused, a load leaves the placeholder resource in the view. After
 * pausing is lifted, a 24-pixel-wide bitmap arrives. An icon that is already cached is set at
 * once, with no wait. When a view is reused for another package before its first load finishes,
 * the late result must not replace the newer icon. waitFor polls a condition until it holds.
 */
package us.renmeto.imageloader;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.widget.ImageView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import us.renmeto.materialtaskiller.R;
import us.renmeto.materialtaskiller.StandInDevice;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;
import static us.renmeto.materialtaskiller.StandInDevice.waitFor;

/**
 * The icon fetcher behind the app lists: cache, placeholder, pausing and rebound rows.
 */
@RunWith(RobolectricTestRunner.class)
public class ImageFetcherTest {

    /**
     * Returns null for anything that is not a BitmapDrawable, including the placeholder resource
     * and an empty view, so the polling conditions below read the placeholder as not loaded yet.
     */
    private static Bitmap bitmap(ImageView view) {
        return view.getDrawable() instanceof BitmapDrawable ? ((BitmapDrawable) view.getDrawable()).getBitmap() : null;
    }

    @Test
    public void pausedLoadsWaitCachedIconsShowAtOnceAndARecycledViewKeepsItsNewIcon() throws Exception {
        StandInDevice.freshProcess();
        new StandInDevice().install("com.example.notes", "Notes").install("com.example.music", "Music");
        Context context = StandInDevice.app();
        // 24 is the size the loaded bitmaps are expected to have, and it is checked as their
        // width.
        ImageFetcher fetcher = new ImageFetcher(context, 24);
        fetcher.setLoadingImage(R.drawable.placeholder);
        // The cache added here lets Music, once loaded, come back synchronously when the row is
        // rebound to it.
        fetcher.addImageCache(null, new ImageCache.ImageCacheParams(context, "cache"));

        ImageView music = new ImageView(context);
        fetcher.setPauseWork(true);
        fetcher.loadImage("com.example.music", music);
        // The sleep gives a background load time to finish if pausing were ignored, and idling the
        // main looper delivers anything it posted; only then is the placeholder check meaningful.
        Thread.sleep(200);
        shadowOf(context.getMainLooper()).idle();
        assertEquals(R.drawable.placeholder, shadowOf(music.getDrawable()).getCreatedFromResId());
        fetcher.setPauseWork(false);
        // Unpausing lets the queued load run; the wait ends when the view holds a 24-pixel-wide
        // bitmap.
        waitFor(() -> bitmap(music) != null && bitmap(music).getWidth() == 24);

        // A row shows Notes, is recycled for Music (cached, so shown at once), then Notes arrives.
        ImageView row = new ImageView(context);
        // Notes is not cached yet, so this load is still in flight when the row is rebound to
        // Music on the next line.
        fetcher.loadImage("com.example.notes", row);
        fetcher.loadImage("com.example.music", row);
        // No wait precedes this check, so it proves a cached icon is set synchronously, as the
        // very same Bitmap object.
        assertSame(bitmap(music), bitmap(row));
        ImageView notes = new ImageView(context);
        // Each poll reissues the Notes load on a separate view until its icon is decoded, so by
        // the end the Notes work started for the row has had time to finish as well.
        waitFor(() -> {
            fetcher.loadImage("com.example.notes", notes);
            return bitmap(notes) != null && bitmap(notes).getWidth() == 24;
        });
        // The row must still hold the Music bitmap and not the later Notes one, so a finished load
        // for a rebound view is dropped.
        assertNotSame(bitmap(notes), bitmap(row));
        assertSame(bitmap(music), bitmap(row));
    }
}
