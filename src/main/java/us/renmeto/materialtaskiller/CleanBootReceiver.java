/*
 * Runs when a broadcast arrives, re-arming the auto-clear alarm and optionally killing background
 * apps. It acts only on settings saved in the default preferences. When "auto_start" is set, it
 * maps "autoclear_interval" onto AppKiller: 0 cancels the alarm, and 1, 2 and 3 schedule it every
 * 15, 60 or 120 minutes. When "startup_kill" is set, it runs a kill pass synchronously on the
 * receiver's thread.
 */
package us.renmeto.materialtaskiller;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.util.Log;

public class CleanBootReceiver extends BroadcastReceiver {

	private SharedPreferences prefs;
	
	@Override
	public void onReceive(Context context, Intent intent) {
		prefs = PreferenceManager.getDefaultSharedPreferences(context);

		String interval = prefs.getString("autoclear_interval", "-1");
		boolean autoStart =prefs.getBoolean("auto_start",false);
		if(autoStart)
		{
			Log.e("list",interval);
			// The "-1" default parses to -1, which matches no branch, so the alarm is left as it
			// is. A non-numeric stored value would throw NumberFormatException here.
			int val=Integer.valueOf(interval);
			if(val==0)
			{
				Log.e("1", "cache 1 day");
				AppKiller.cancelAutoClear(context);
			}

			if(val==1)
			{
				Log.e("1", "cache 1 day");
				 
		   
				AppKiller.scheduleAutoClear(1,context) ;
		   
			
			}
			else if(val==2)
			{
				 
				AppKiller.scheduleAutoClear(4,context);
		   
			
			}
			else if(val==3)
			{
				 
				AppKiller.scheduleAutoClear(8,context);
		   
			
			}
			Log.e("cache","cache clear called");
			
		}
		 if(prefs.getBoolean("startup_kill",false))
		 {
			 AppKiller.killBackgroundTasks(context);
		 }

	}

}
