/*
 * Keeps an ignore list of package names, arms or cancels a repeating "com.intent.action.clear"
 * broadcast, and kills the background processes of running apps. The ignore list is one
 * comma-terminated string under "ignoreall" in the private "ignore" preferences. addToIgnoreList
 * writes that string and killBackgroundTasks reads it, so both must keep the same entry format.
 * scheduleAutoClear and cancelAutoClear each build an equal PendingIntent (same action, request
 * code 0), so cancel finds and removes the alarm that schedule set.
 */
package us.renmeto.materialtaskiller;

import android.annotation.SuppressLint;
import android.app.ActivityManager;
import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Build;

import java.util.Iterator;
import java.util.List;

import us.renmeto.model.Details;

public final class AppKiller {

    /**
     * Prepends the label and a comma to the saved string. Starting from "com.b,", adding "com.a"
     * stores "com.a,com.b,". From the empty default it stores "com.a,". Nothing checks for
     * duplicates, so adding a label twice stores it twice.
     */
    public static void addToIgnoreList(Details details, Context context) {

        SharedPreferences settings = context.getSharedPreferences("ignore", Context.MODE_PRIVATE);
        String savedpackages = settings.getString("ignoreall", "");
        System.out.println(savedpackages);
        savedpackages =
                String.format("%s,%s", details.getLabel(), savedpackages);
        System.out.println(savedpackages);

        SharedPreferences.Editor editor = settings.edit();

        editor.putString("ignoreall", savedpackages);

        // commit writes synchronously. Its boolean result is not checked.
        editor.commit();

    }


    /**
     * Sets a repeating alarm that fires the clear broadcast every
     * {@code interval} times fifteen minutes.
     */

    public static void scheduleAutoClear(int interval, Context context) {

        // The interval is a count of fifteen-minute blocks. For example, 4 gives 4 × 900,000 ms =
        // 3,600,000 ms, so the first broadcast comes one hour from now and then repeats every
        // hour.
        long delay = AlarmManager.INTERVAL_FIFTEEN_MINUTES * interval;
        AlarmManager alarmManager = (AlarmManager) context
                .getSystemService(Context.ALARM_SERVICE);

        Intent alarmintent = new Intent("com.intent.action.clear");
        PendingIntent operation = PendingIntent.getBroadcast(context, 0, alarmintent,
                PendingIntent.FLAG_UPDATE_CURRENT);

        // RTC_WAKEUP measures against wall-clock time and wakes the device when the alarm fires.
        alarmManager.setRepeating(AlarmManager.RTC_WAKEUP, System.currentTimeMillis()
                        + delay,
                delay, operation);
    }

    /**
     * An alarm matches by the PendingIntent's action and request code, so this intent must stay
     * equal to the one in scheduleAutoClear.
     */
    public static void cancelAutoClear(Context context) {
        AlarmManager alarmManager = (AlarmManager) context
                .getSystemService(Context.ALARM_SERVICE);

        Intent alarmintent = new Intent("com.intent.action.clear");
        PendingIntent operation = PendingIntent.getBroadcast(context, 0, alarmintent,
                PendingIntent.FLAG_UPDATE_CURRENT);
        alarmManager.cancel(operation);

    }

    @SuppressLint("NewApi")
    public static int killBackgroundTasks(final Context context) {

        int killCount = 0;

        final int version = Build.VERSION.SDK_INT;
        final ActivityManager activityManager = (ActivityManager) context
                .getSystemService(Context.ACTIVITY_SERVICE);
        final List<ActivityManager.RunningAppProcessInfo> procList = activityManager
                .getRunningAppProcesses();
        final PackageManager pkManager = context.getPackageManager();

        Iterator<ActivityManager.RunningAppProcessInfo> procListItr = procList
                .iterator();

        SharedPreferences settings = context.getSharedPreferences("ignore", Context.MODE_PRIVATE);
        // Null here means no list was ever saved. In that case every running package except this
        // app is killed.
        String savedpackages = settings.getString("ignoreall", null);

        while (procListItr.hasNext()) {

            ActivityManager.RunningAppProcessInfo appProcessInfo = procListItr
                    .next();
            try {

                Details item = new Details();
                // A process whose name is not a package name, such as a "pkg:service" subprocess,
                // throws NameNotFoundException and is skipped by the catch below.
                item.setLabel(pkManager.getPackageInfo(appProcessInfo.processName, PackageManager.GET_META_DATA).packageName);


                if (!item.getLabel().equalsIgnoreCase(context.getPackageName())) {
                    if (savedpackages != null) {
                        // Each saved entry ends with a comma, so a whole entry is matched:
                        // "com.a" does not count as ignored if only "com.ab" was saved.
                        if (("," + savedpackages).contains("," + item.getLabel() + ",")) {

                            item.setLocked(true);


                        } else {
                            // Devices before FROYO get restartPackage. Later versions get
                            // killBackgroundProcesses.
                            if (version < Build.VERSION_CODES.FROYO) {
                                activityManager.restartPackage(
                                        item.getLabel());
                            } else {
                                activityManager
                                        .killBackgroundProcesses(item.getLabel());
                            }
                            killCount++;
                        }
                    } else {

                        if (version < Build.VERSION_CODES.FROYO) {
                            activityManager.restartPackage(
                                    item.getLabel());
                        } else {
                            activityManager
                                    .killBackgroundProcesses(item.getLabel());
                        }
                        killCount++;
                    }

                }
            } catch (PackageManager.NameNotFoundException e) {

                e.printStackTrace();
            }


        }
        return killCount;

    }
}
