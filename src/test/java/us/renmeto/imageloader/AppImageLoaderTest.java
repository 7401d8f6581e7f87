/*
 * Tests AppImageLoader end to end under Robolectric. Icons requested by "installedApp:" and "app:"
 * URIs must appear in their ImageViews pixel for pixel as AppIcons reads them. Paused work must
 * hold until it is resumed, and each request handler must accept only its own scheme. Results
 * arrive asynchronously, so the tests poll with StandInDevice.waitFor instead of asserting at
 * once.
 */
package us.renmeto.imageloader;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Looper;
import android.support.v7.app.AppCompatActivity;
import android.widget.ImageView;

import com.squareup.picasso.Request;
import com.squareup.picasso.RequestHandler;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;

import us.renmeto.materialtaskiller.StandInDevice;
import us.renmeto.request.AppRequestHandler;
import us.renmeto.request.InstalledAppRequestHandler;
import us.renmeto.theme.AppIcons;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Loading app icons through Picasso and the two request handlers.
 */
@RunWith(RobolectricTestRunner.class)
public class AppImageLoaderTest {

    private static boolean shows(ImageView view, Bitmap icon) {
        Drawable drawable = view.getDrawable();
        // Matches on pixels with sameAs, so a different Bitmap holding the same image still
        // counts; a drawable of any other type never matches.
        return drawable instanceof BitmapDrawable && ((BitmapDrawable) drawable).getBitmap().sameAs(icon);
    }

    @Test
    public void loadsTheIconsOfAnInstalledPackageAndOfAnApkFile() throws Exception {
        StandInDevice.freshProcess();
        new StandInDevice().install("com.example.notes", "Notes");
        AppCompatActivity activity = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        ImageView installed = new ImageView(activity);
        ImageView archive = new ImageView(activity);
        // The URI scheme picks the handler: "installedApp:" followed by a package name, or "app:"
        // followed by the APK path.
        AppImageLoader.getInstance(activity).loadImage("installedApp:com.example.notes", installed);
        AppImageLoader.getInstance(activity).loadImage("app:" + StandInDevice.APK, archive);
        // The expected icons come straight from AppIcons with the matching type: 1 for a package
        // and 0 for a file.
        Bitmap installedIcon = AppIcons.loadIcon(activity, "com.example.notes", 1);
        Bitmap archiveIcon = AppIcons.loadIcon(activity, StandInDevice.APK, 0);
        StandInDevice.waitFor(() -> shows(installed, installedIcon) && shows(archive, archiveIcon));
    }

    @Test
    public void pausedLoadsWaitUntilResumed() throws Exception {
        StandInDevice.freshProcess();
        new StandInDevice().install("com.example.maps", "Maps");
        AppCompatActivity activity = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        ImageView view = new ImageView(activity);
        Bitmap icon = AppIcons.loadIcon(activity, "com.example.maps", 1);
        // Paused before the request is made, so the load is held from the start.
        AppImageLoader.getInstance(activity).setPauseWork(true);
        AppImageLoader.getInstance(activity).loadImage("installedApp:com.example.maps", view);
        // About one second of idling the main looper and sleeping, which would give background and
        // main-thread work time to finish if the pause did not hold.
        for (int i = 0; i < 50; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            Thread.sleep(20);
        }
        assertFalse(shows(view, icon));
        // resumeRequest lifts the pause that setPauseWork(true) set.
        AppImageLoader.getInstance(activity).resumeRequest();
        StandInDevice.waitFor(() -> shows(view, icon));
    }

    @Test
    public void eachHandlerTakesOnlyItsOwnScheme() {
        // Both constructors receive null, and only canHandleRequest is exercised.
        RequestHandler apk = new AppRequestHandler(null);
        RequestHandler installed = new InstalledAppRequestHandler(null);
        Request apkRequest = new Request.Builder(Uri.parse("app:/data/app/notes.apk")).build();
        Request installedRequest = new Request.Builder(Uri.parse("installedApp:com.example.notes")).build();
        assertTrue(apk.canHandleRequest(apkRequest));
        assertFalse(apk.canHandleRequest(installedRequest));
        assertTrue(installed.canHandleRequest(installedRequest));
        assertFalse(installed.canHandleRequest(apkRequest));
        // Scheme matching is case-sensitive, so "App:" is rejected.
        assertFalse(apk.canHandleRequest(new Request.Builder(Uri.parse("App:/data/app/notes.apk")).build()));
    }
}
