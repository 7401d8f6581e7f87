package us.renmeto.request;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.Log;

import com.squareup.picasso.Picasso;
import com.squareup.picasso.Request;
import com.squareup.picasso.RequestHandler;

import java.io.IOException;

import us.renmeto.theme.AppIcons;

/**
 * Custom {@link com.squareup.picasso.RequestHandler} that handles the "installedApp" URI scheme.
 *
 * This allows asynchronous loading of app icons through the image loader.
 */
public final class InstalledAppRequestHandler extends RequestHandler{

    protected Context context;

    /**
     *
     * @param context Context passed on to the icon loader.
     */
    public InstalledAppRequestHandler(Context context){
        this.context = context;
    }

    /**
     * Checks if scheme of URI is "installedApp".
     *
     * @param request Loaded request URI to be checked.
     * @return {@code true} if scheme is "installedApp".
     */
    @Override
    public final boolean canHandleRequest(Request request){
        // Calling equals on the literal keeps a null scheme from throwing. The match is
        // case-sensitive, so "installedapp:" is not handled.
        return "installedApp".equals(request.uri.getScheme());
    }

    /**
     * Invoked when {@link #canHandleRequest(Request)} returns {@code true} and an app icon is required
     * from URI.
     *
     * @param request Loaded request.
     * @return Result object with app icon bitmap.
     * @see #canHandleRequest(Request)
     */
    @Override
    public final Result load(Request request, int networkPolicy) throws IOException{
        String path = request.uri.toString();
        Log.e("path", path);
        // replace removes every occurrence, not just the prefix; "installedApp:com.example"
        // becomes "com.example".
        path = path.replace("installedApp:", "");
        AppIcons.getInstance();
        // Passes 1 where AppRequestHandler passes 0; otherwise the two handlers are identical.
        Bitmap appIcon = AppIcons.loadIcon(context, path, 1);

        return new Result(appIcon, Picasso.LoadedFrom.DISK);
    }
}
