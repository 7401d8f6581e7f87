/*
 * Forwards each broadcast it receives to RamClearService, which runs the kill pass in the
 * background, so onReceive returns at once.
 */
package us.renmeto.materialtaskiller;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

public class RamClearReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		Intent ram_clear_service = new Intent(context,RamClearService.class);
		  
		context.startService(ram_clear_service);
		Log.e("cache","cache clear called");
	}

}
