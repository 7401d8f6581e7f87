/*
 * Serves as the main activity. It hosts the task-killer content fragment and the navigation
 * drawer, and handles the options menu. It must set SettingsPrefs.prefs first, because many paths
 * later read "proversion" through SettingsPrefs. Lifecycle and new-intent calls are passed to
 * Batch. The activity listens for Batch unlock offers, and a redeemed offer saves "proversion" as
 * true. For non-pro users, an interstitial ad is preloaded after startup, and the first back press
 * is diverted to d_2 instead of closing.
 */
package us.renmeto.materialtaskiller;

import android.annotation.TargetApi;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.support.v4.app.Fragment;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.ViewConfiguration;
import android.widget.Toast;

import com.afollestad.materialdialogs.MaterialDialog;
import com.appbrain.d_2;
import com.batch.android.Batch;
import com.batch.android.BatchUnlockListener;
import com.batch.android.Offer;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;

import java.lang.reflect.Field;

import us.renmeto.AdsHelper;
import us.renmeto.activities.ToolbarFragmentDrawerActivity;
import us.renmeto.fragments.NavigationDrawerFragment;
import us.renmeto.imageloader.Utils;

public class Taskiller extends ToolbarFragmentDrawerActivity implements
        BatchUnlockListener, NavigationDrawerFragment.NavigationDrawerCallbacks {

    /**
     * An {@link com.google.android.gms.ads.InterstitialAd} to store pre-loaded Interstitial Ad
     */
    private InterstitialAd interstitialAd;
    private boolean showAdOnBack = true;

    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    @Override
    public void onCreate(Bundle savedInstanceState) {
        // This is set before super.onCreate so fragments created during startup, and every later
        // readBoolean call, find the preferences in place.
        SettingsPrefs.prefs = PreferenceManager.getDefaultSharedPreferences(this);

        super.onCreate(savedInstanceState);

        // A zero delay still posts to the end of the main queue, so the ad request runs only after
        // onCreate and the first layout pass return.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {

                loadInterstitialAd();
            }
        }, 0);

        // Forcing the private field to false makes the configuration report no hardware menu key,
        // so the action bar shows its overflow button on such devices. Any failure just leaves the
        // default.
        if (Utils.hasHoneycomb()) {
            try {
                ViewConfiguration config = ViewConfiguration.get(this);
                Field menuKeyField = ViewConfiguration.class
                        .getDeclaredField("sHasPermanentMenuKey");
                if (menuKeyField != null) {
                    menuKeyField.setAccessible(true);
                    menuKeyField.setBoolean(config, false);
                }
            } catch (Exception ex) {
                // Ignore
            }
        }

        d_2.a(this);
    }

    @Override
    protected final Fragment createContentFragment() {
        return new TaskKillerFragment();
    }

    @Override
    public void onStart() {
        super.onStart();
        Batch.Unlock.setUnlockListener(this);

        Batch.onStart(this);
    }



    @Override
    public void onBackPressed() {
        // For a non-pro user the first back press per activity instance is consumed here and
        // clears the flag. The second press closes the drawer if open, and otherwise leaves the
        // activity.
        if(showAdOnBack && !SettingsPrefs.readBoolean("proversion", false)) {

                    showAdOnBack = false;
                    d_2.a().b(Taskiller.this);
                } else if (isDrawerOpen()) {
                    closeDrawer();
                } else {
                    super.onBackPressed();
                }

    }

    @Override
    protected void onStop() {
        Batch.onStop(this);
        super.onStop();
    }

    @Override
    protected void onDestroy() {
        Batch.onDestroy(this);
        super.onDestroy();
    }

    @Override
    public void onNewIntent(final Intent intent) {
        Batch.onNewIntent(this, intent);
        super.onNewIntent(intent);
    }

    @Override
    protected final NavigationDrawerFragment createDrawerFragment() {
        return new TaskillerDrawerFragment();
    }

    @Override
    public final void onNavigationItemSelected(int position) {
        // Positions are shifted down by one: 2 opens the ignore list, 3 opens settings and 4 opens
        // a feedback mail. Position 1 does nothing, and 0 or anything above 4 falls to default.
        switch (position - 1) {

            case 0:
                break;
            case 1:
                startActivity(new Intent(this, IgnoreListActivity.class));
                break;
            case 2:
                startActivity(new Intent(this, SettingsActivity.class));
                break;
            case 3:
                // / Sends mail ///
                Intent emailIntent = new Intent(Intent.ACTION_SEND);
                emailIntent.putExtra(Intent.EXTRA_EMAIL,
                        new String[]{"feedback@developer.example"});
                emailIntent.putExtra(Intent.EXTRA_SUBJECT, "Feedback for");

                emailIntent.setType("text/html");
                emailIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(Intent.createChooser(emailIntent,
                        "Send mail"));
                break;
            default:
                break;
        }
    }

    @Override
    public void onPause() {

        super.onPause();

    }

    @Override
    public boolean onCreateOptionsMenu(final Menu menu) {
        getMenuInflater().inflate(R.menu.home, menu);

        return true;
    }

    public final void showInterstitialAd() {
        //Displays an Interstitial Ad, if Ad is available.

        boolean proversion= SettingsPrefs.readBoolean("proversion", false);

        if (!proversion) {

            try {
                // The ad is shown only once it has finished loading; before that, or if loading
                // failed, nothing happens.
                if (interstitialAd != null && interstitialAd.isLoaded()) {
                    interstitialAd.show();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }


    /**
     * Starts to request Interstitial Ad from AdMob server
     */
    protected final void loadInterstitialAd() {
        //Load the Interstitial Ad

        boolean proversion= SettingsPrefs.readBoolean("proversion", false);

        // Pro users never create an InterstitialAd, so interstitialAd stays null and
        // showInterstitialAd does nothing.
        if (!proversion && AdsHelper.canLoadAds(this)) {
            interstitialAd = new InterstitialAd(this);

            interstitialAd.setAdUnitId("ca-app-pub-0000000000000000/0000000000");

            AdRequest adRequest = new AdRequest.Builder().build();

            // Load the interstitial ad.
            interstitialAd.loadAd(adRequest);
            interstitialAd.setAdListener(new AdListener() {
                @Override
                public void onAdLoaded() {
                }

                @Override
                public void onAdClosed() {

                }

                @Override
                public void onAdFailedToLoad(final int errorCode) {

                }
            });
        }
    }

   
    @Override
    public boolean onOptionsItemSelected(final MenuItem item) {
        boolean result = false;
        switch (item.getItemId()) {

            case R.id.setting:
                startActivity(new Intent(this, SettingsActivity.class));
                result = true;
                break;
            case R.id.gopro:

                boolean proversion= SettingsPrefs.readBoolean("proversion", false);

                if(!proversion){
                    Intent marketIntent = new Intent(Intent.ACTION_VIEW);
                    marketIntent.setData(Uri
                            .parse("market://details?id=" + getPackageName() + "pro"));
                    try {
                        startActivity(marketIntent);
                    } catch (ActivityNotFoundException e) {
                        Toast.makeText(this, "No app store found", Toast.LENGTH_SHORT).show();
                    }
                }
                else
                {
                    Toast.makeText(this,"You Already have all pro features unlocked",Toast.LENGTH_SHORT).show();
                }
                result = true;
                break;
            case R.id.rate:
                Intent intent = new Intent(Intent.ACTION_VIEW);
                intent.setData(Uri
                        .parse("market://details?id=" + getPackageName()));
                try {
                    startActivity(intent);
                } catch (ActivityNotFoundException e) {
                    Toast.makeText(this, "No app store found", Toast.LENGTH_SHORT).show();
                }
                result = true;
                break;
            case R.id.quit:
                finish();
                // finish alone would leave the process alive. System.exit ends it, so the lines
                // after it are not reached.
                System.exit(0);
                result = true;
                break;
            case R.id.more:


                    intent = new Intent(Intent.ACTION_VIEW);
                    intent.setData(Uri.parse("market://search?q=ExampleDeveloper"));
                    try {
                        startActivity(intent);
                    } catch (ActivityNotFoundException e) {
                        Toast.makeText(this, "No app store found", Toast.LENGTH_SHORT).show();
                    }

                result = true;
                break;
        }
        return result;
    }

    @Override
    public boolean onKeyDown(final int keyCode, final KeyEvent event) {
        // This path only runs below ECLAIR and routes back presses through onBackPressed.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.ECLAIR && keyCode == KeyEvent.KEYCODE_BACK
                && event.getRepeatCount() == 0) {
            onBackPressed();
        }

        return super.onKeyDown(keyCode, event);
    }

    @Override
    public boolean onKeyUp(final int keyCode, final KeyEvent event) {
        boolean result;
        // Before Honeycomb there is no overflow button, so releasing the hardware menu key opens
        // the options menu.
        if (!Utils.hasHoneycomb() && event.getAction() == KeyEvent.ACTION_UP
                && keyCode == KeyEvent.KEYCODE_MENU) {
            openOptionsMenu();
            result = true;
        } else {
            result = super.onKeyUp(keyCode, event);
        }
        
        return result;
    }


    /**
     * Runs when Batch redeems an offer. If SettingsPrefs.prefs is still null, the pro flag is not
     * saved, but the dialog is still shown.
     */
    @Override
    public void onRedeemAutomaticOffer(final Offer offer) {

        SharedPreferences prefs = SettingsPrefs.prefs;
        if (prefs != null) {
            SharedPreferences.Editor editor = prefs.edit();
            editor.putBoolean("proversion", true);
            editor.commit();
        }

        // The dialog text comes from the offer's "reward_message" parameter. A value that is not a
        // String would throw ClassCastException here.
        String message = (String) offer.getOfferAdditionalParameters().get(
                "reward_message");

        MaterialDialog dialog = new MaterialDialog.Builder(Taskiller.this)
                .title("Congratulations!")
                .content(message)

                .negativeText("Hurray!")

                .callback(new MaterialDialog.ButtonCallback() {
                    @Override
                    public void onNegative(MaterialDialog dialog) {

                    }


                })
                .build();
        dialog.show();


    }

}
