package us.renmeto.request;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.Log;

import com.a.a.t;
import com.a.a.w;
import com.a.a.y;

import java.io.IOException;

import us.renmeto.theme.AppIcons;

/**
 * Custom {@link com.a.a.y} that handles the "app" URI scheme.
 *
 * This allows asynchronous loading of app icons through the image loader.
 */
public final class AppRequestHandler extends y{
    protected Context context;

    /**
     *
     * @param context Context passed on to the icon loader.
     */
    public AppRequestHandler(Context context){
        this.context = context;
    }

    /**
     * Checks if scheme of URI is "app".
     *
     * @param request Loaded request URI to be checked.
     * @return {@code true} if scheme is "app".
     */
    @Override
    public final boolean a(w request){
        // Calling equals on the literal keeps a null scheme from throwing. The match is
        // case-sensitive, so "App:" is not handled.
        return "app".equals(request.d.getScheme());
    }

    /**
     * Invoked when {@link #a(w)} returns {@code true} and an app icon is required
     * from URI.
     *
     * @param request Loaded request.
     * @return Result object with app icon bitmap.
     * @see #a(w)
     */
    @Override
    public final y.a b(w request) throws IOException{
        String path = request.d.toString();
        Log.e("path", path);
        // replace removes every occurrence, not just the prefix; "app:com.example" becomes
        // "com.example".
        path = path.replace("app:", "");
        AppIcons.getInstance();
        // The last argument 0 is the only difference from InstalledAppRequestHandler, which passes
        // 1.
        Bitmap appIcon = AppIcons.loadIcon(context, path, 0);

        return new y.a(appIcon, t.d.DISK);
    }
}
