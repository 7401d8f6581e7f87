package us.renmeto.imageloader;

import android.support.v7.app.AppCompatActivity;
import android.widget.ImageView;

import com.squareup.picasso.Picasso;

import us.renmeto.request.AppRequestHandler;
import us.renmeto.request.InstalledAppRequestHandler;
import us.renmeto.ResourceIds;

/**
 * Singleton around one Picasso built with both custom handlers, so "app:" and "installedApp:" URIs
 * given to loadImage reach them.
 */
public class AppImageLoader{
    private static final Object TAG = "picasso_tag";

    private static AppImageLoader instance;

    private Picasso picasso;

    /**
     * Returns the shared AppImageLoader, creating it with the given activity on first use.
     *
     * @param activity - the activity to get reference to the context
     *
     * @return AppImageloader class for managing shared image loading with Picasso.
     */
    public static AppImageLoader getInstance(AppCompatActivity activity){
        // The activity matters only on the first call. Later callers get the loader built from the
        // first activity, which both handlers keep in their context fields.
        if (instance == null){
            instance = new AppImageLoader(activity);
        }

        return instance;
    }

    /**
     * Pauses image requests carrying {@link #TAG}.
     */
    public void pauseRequest(){
        this.picasso.pauseTag(AppImageLoader.TAG);
    }

    /**
     * Resumes image requests carrying {@link #TAG}.
     */
    public void resumeRequest(){
        this.picasso.resumeTag(AppImageLoader.TAG);
    }

    /**
     * Sets the image loading task to pause or resume.
     *
     * @param pause
     *      Whether to pause or resume the task for image loading.
     */
    public void setPauseWork(boolean pause){
        // Same effect as calling pauseRequest or resumeRequest directly.
        if (pause){
            this.picasso.pauseTag(AppImageLoader.TAG);
        }
        else{
            this.picasso.resumeTag(AppImageLoader.TAG);
        }
    }

    /**
     * Constructor for AppImageLoader
     *
     * @param activity
     *      Gets the context by passing the activity.
     */
    private AppImageLoader(AppCompatActivity activity){
        // Builder for customized Picasso build.
        this.picasso = new Picasso.Builder(activity)
            // Registers the two request handlers below.
            .addRequestHandler(new AppRequestHandler(activity))
            .addRequestHandler(new InstalledAppRequestHandler(activity))
            .build();
    }

    /**
     * Loads the icon for the given URI into the image view.
     *
     * @param uri
     *      URI string of the icon to load.
     * @param imageView
     *      The image view that shows the icon.
     */
    public void loadImage(String uri, ImageView imageView){
        // The two handlers accept disjoint schemes, so their registration order never changes
        // which one serves a URI.
        this.picasso
            .load(uri)
            .placeholder(ResourceIds.DrawableIds.placeholder)
            .tag(AppImageLoader.TAG)
            .into(imageView);
    }
}
