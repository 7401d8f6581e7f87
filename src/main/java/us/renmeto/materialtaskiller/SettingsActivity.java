/*
 * Shows the settings screen and its preference fragment, with a banner ad for users who have not
 * unlocked pro. The fragment turns interval changes into AppKiller alarm calls and shows or clears
 * the ongoing notification with id 0. It also sends a "refresh_app" broadcast when the ignore
 * option is clicked and starts share, feedback and more-apps actions. The theme screen is pushed
 * onto the fragment back stack, and onBackPressed pops it and restores the settings title.
 */
package us.renmeto.materialtaskiller;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.preference.CheckBoxPreference;
import android.preference.ListPreference;
import android.preference.Preference;
import android.preference.PreferenceScreen;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.NotificationCompat;
import android.widget.Toast;
import com.github.machinarius.preferencefragment.PreferenceFragment;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.MenuItem;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;

import us.renmeto.theme.ThemeColors;

public class SettingsActivity extends us.renmeto.activities.SettingsActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.settings_activity);

        setupToolbar();
        setStatusBarColor(ThemeColors.getInstance().getThemeColor());

        final AdView mAdView = (AdView) findViewById(R.id.ad);
        
        // The ad is only requested for users without the "proversion" flag. Pro users keep the
        // AdView but it never loads.
        boolean proversion= SettingsPrefs.readBoolean("proversion",false);

        if(!proversion)
        {

        AdRequest adRequest = new AdRequest.Builder().build();
        mAdView.loadAd(adRequest);
        }

        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportFragmentManager().beginTransaction()
                .replace(R.id.container, new SettingsFragment())
                .commit();
    }

    @Override
    protected final void onProVersionRequested() {
        Intent marketIntent = new Intent(Intent.ACTION_VIEW);
        // Opens the store page of the pro package. The catch covers devices with no activity for
        // "market:" links.
        marketIntent.setData(Uri.parse("market://details?id=us.renmeto.materialtaskillerpro"));
        try {
            startActivity(marketIntent);
        } catch (ActivityNotFoundException e) {
            Toast.makeText(this, "No app store found", Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                onBackPressed();
                break;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Pops a pushed fragment such as the theme screen before leaving the activity. When the last
     * entry is popped, the title goes back to settings, because the theme fragment changed it.
     */
    @Override
    public void onBackPressed() {
        FragmentManager fragmentManager = getSupportFragmentManager();
        int count = fragmentManager.getBackStackEntryCount();
        if (count == 0) {
            super.onBackPressed();
        } else {
            fragmentManager.popBackStack();
            if (count == 1) {
                setTitle(R.string.action_settings);
            }
        }
    }

    /**
     * Listens for value changes on the interval list and for clicks on the other preferences. It
     * relies on the keys defined in R.xml.preferences and would crash on a missing key during the
     * casts and listener calls in onCreate.
     */
    public static final class SettingsFragment extends PreferenceFragment implements Preference.OnPreferenceChangeListener, Preference.OnPreferenceClickListener {

        private Preference morePreference;
        private Preference themePreference;
        private Preference freePreference;
        private Preference recommendPreference;
        private CheckBoxPreference ignorePreference;
        private CheckBoxPreference notyIconPreference;
        AppCompatActivity activity;
        private CheckBoxPreference smartKillPreference;
        private CheckBoxPreference startupKillPreference;
        ListPreference intervalPreference;

        @Override
        public final void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            addPreferencesFromResource(R.xml.preferences);

            activity= (AppCompatActivity) getActivity();
            activity.setTitle(R.string.action_settings);
            PreferenceScreen ps = getPreferenceScreen();

            intervalPreference=(ListPreference) this.findPreference("autoclear_interval");
            intervalPreference.setOnPreferenceChangeListener(this);

            // With no stored value, the first entry is selected so getValue is not null later.
            // setValueIndex does not call onPreferenceChange, so no alarm is touched here.
            if(intervalPreference.getValue()==null)
            {
                intervalPreference.setValueIndex(0);
            }


            recommendPreference = ps.findPreference("rec");
            recommendPreference.setOnPreferenceClickListener(this);

            morePreference = ps.findPreference("more");
            morePreference.setOnPreferenceClickListener(this);

            freePreference = ps.findPreference("free");

            freePreference.setOnPreferenceClickListener(this);

            ignorePreference = (CheckBoxPreference) ps.findPreference("ignore");
            notyIconPreference = (CheckBoxPreference) ps.findPreference("noty_icon");

            smartKillPreference= (CheckBoxPreference) ps.findPreference("smart_kill");

            startupKillPreference= (CheckBoxPreference) ps.findPreference("startup_kill");

            notyIconPreference.setOnPreferenceClickListener(this);

            ignorePreference.setOnPreferenceClickListener(this);

            boolean proversion= SettingsPrefs.readBoolean("proversion",false);

            if(!proversion)
            {

                // Without pro the two kill options stay visible but cannot be toggled. Their saved
                // values still drive CleanBootReceiver.
                smartKillPreference.setEnabled(false);
                startupKillPreference.setEnabled(false);
            }


            smartKillPreference.setOnPreferenceClickListener(this);
            startupKillPreference.setOnPreferenceClickListener(this);


            themePreference = ps.findPreference("theme");

            themePreference.setOnPreferenceClickListener(this);
        }

        @Override
        public final boolean onPreferenceChange(Preference preference, Object newValue) {
            boolean changed=false;
            if (preference == intervalPreference) {
                // Values map to alarms as follows: 0 means off, and 1, 2 and 3 mean every 15, 60
                // and 120 minutes.
                int val = Integer.valueOf((String) newValue);
                changed=true;
                if (val == 0) {
                    Log.e("1", "cache 1 day");
                    AppKiller.cancelAutoClear(activity);
                } else if (val == 1) {
                    Log.e("1", "cache 1 day");
                    // The existing alarm is cancelled before a new one is set, so only the newly
                    // chosen interval stays armed.
                    AppKiller.cancelAutoClear(activity);
                    AppKiller.scheduleAutoClear(1, activity);


                } else if (val == 2) {
                    AppKiller.cancelAutoClear(activity);
                    AppKiller.scheduleAutoClear(4, activity);


                } else if (val == 3) {
                    AppKiller.cancelAutoClear(activity);
                    AppKiller.scheduleAutoClear(8, activity);


                }
            }
            // Returning true for an interval change lets the ListPreference persist the new value,
            // which CleanBootReceiver reads later. Any other preference change is rejected.
            return changed;
        }

        @Override
        public final boolean onPreferenceClick(Preference preference) {

            if (preference == ignorePreference) {
                // A CheckBoxPreference toggles and saves its value before this click callback
                // runs, so receivers of "refresh_app" see the new setting.
                activity.sendBroadcast(new Intent("refresh_app"));
            } else if (preference == recommendPreference) {

                // Start Recommend Us intent
                String packageName = activity.getPackageName();

                String shareBody = String.format("Recommend you download this app named "
                        + activity.getApplicationInfo()
                        .loadLabel(activity.getPackageManager()).toString()
                        + " from link:https://play.google.com/store/apps/details?id="
                        + packageName + " or Google play link:market://details?id="
                        + packageName + "");
                Intent sharingIntent = new Intent(
                        Intent.ACTION_SEND);
                sharingIntent.setType("text/plain");
                // Activities started from a non-activity context need NEW_TASK. From an activity
                // the flag is optional.
                sharingIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                sharingIntent.putExtra(Intent.EXTRA_TEXT,
                        shareBody);
                activity.startActivity(Intent.createChooser(sharingIntent,
                        activity.getString(R.string.share_title)));
            } else if (preference == morePreference) {

                showMoreAppsDialog(activity);
            } else if (preference == freePreference) {

                Intent emailIntent = new Intent(Intent.ACTION_SEND);
                emailIntent.putExtra(Intent.EXTRA_EMAIL,
                        new String[]{"feedback@developer.example"});
                emailIntent.putExtra(Intent.EXTRA_SUBJECT, "Feedback for "
                        + activity.getApplicationInfo()
                        .loadLabel(activity.getPackageManager()).toString());

                emailIntent.setType("text/html");
                emailIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                activity.startActivity(Intent.createChooser(emailIntent,
                        "Send mail"));
            } else if (preference == notyIconPreference) {

                // isChecked already reflects the state after this click, since the checkbox
                // toggles before the listener is called.
                if (notyIconPreference.isChecked()) {
                    // The same id 0 is cancelled in the else branch below, so both branches must
                    // use one id.
                    int notificationId = 0;
                    NotificationManager manager = (NotificationManager) activity
                            .getSystemService(Context.NOTIFICATION_SERVICE);

                    Intent mainIntent = new Intent(activity, Taskiller.class);
                    mainIntent
                            .setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

                    manager.notify(
                            notificationId,
                            new NotificationCompat.Builder(activity)
                                    .setContentTitle(
                                            activity.getString(R.string.app_name))
                                    .setContentText("Menu->Setting to disable this")
                                    .setSmallIcon(R.drawable.ic_launcher)
                                    .setAutoCancel(false)
                                    .setOngoing(true)
                                    .setContentIntent(
                                            PendingIntent
                                                    .getActivity(
                                                            activity,
                                                            0,
                                                            mainIntent,
                                                            PendingIntent.FLAG_UPDATE_CURRENT))
                                    .build()
                    );

                } else {
                    NotificationManager manager = (NotificationManager) activity
                            .getSystemService(Context.NOTIFICATION_SERVICE);
                    manager.cancel(0);
                }
            } else if(preference==themePreference)
            {
                // Added to the back stack so back returns to this screen through onBackPressed.
                getActivity().getSupportFragmentManager().beginTransaction()
                        .replace(R.id.container,new us.renmeto.fragments.SettingsFragment()).addToBackStack(null)
                        .commit();

            }
            // Returning false does not consume the click, so the preference screen's default click
            // handling still runs.
            return false;
        }
    }
}
