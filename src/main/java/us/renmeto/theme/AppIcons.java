/*
 * Turns either an APK file on disk or an installed package into a Bitmap of its icon through
 * PackageManager. A BitmapDrawable's own bitmap is returned as it is. Any other drawable is drawn
 * once into a new ARGB_8888 bitmap at its intrinsic size.
 */
package us.renmeto.theme;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;

/**
 * Reads app icons as bitmaps.
 */
public final class AppIcons {
    private static AppIcons instance;

    public static AppIcons getInstance() {
        if (instance == null) {
            instance = new AppIcons();
        }
        return instance;
    }

    /**
     * @param source the path of an APK file (type 0) or an installed package name (type 1)
     * @return the icon, or null when the APK cannot be read or the package is not installed
     */
    public static Bitmap loadIcon(Context context, String source, int type) {
        PackageManager pm = context.getPackageManager();
        Drawable icon;
        // Any type other than 0 is treated as a package name.
        if (type == 0) {
            PackageInfo info = pm.getPackageArchiveInfo(source, 0);
            if (info == null) {
                // getPackageArchiveInfo returns null when the file is missing or cannot be parsed
                // as a package.
                return null;
            }
            ApplicationInfo appInfo = info.applicationInfo;
            // An archive's resources are found through its own path.
            appInfo.sourceDir = source;
            appInfo.publicSourceDir = source;
            icon = appInfo.loadIcon(pm);
        } else {
            try {
                icon = pm.getApplicationIcon(source);
            } catch (PackageManager.NameNotFoundException e) {
                return null;
            }
        }
        if (icon instanceof BitmapDrawable) {
            return ((BitmapDrawable) icon).getBitmap();
        }
        // A drawable with no intrinsic size reports -1. The minimum of 1 keeps createBitmap from
        // throwing, so such an icon comes out as a 1×1 bitmap.
        int width = Math.max(1, icon.getIntrinsicWidth());
        int height = Math.max(1, icon.getIntrinsicHeight());
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        // Bounds must be set before draw, or the drawable paints into an empty rectangle.
        icon.setBounds(0, 0, width, height);
        icon.draw(canvas);
        return bitmap;
    }
}
