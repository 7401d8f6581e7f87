/*
 * Each start increments running and launches a ClearTask. The task kills background apps on a
 * worker thread. Back on the main thread it shows a toast with the kill count and available
 * memory, refreshes the small RAM widget, and decrements running. The service stops itself when
 * that count reaches zero. Several starts can overlap and each one gets its own task.
 */
package us.renmeto.materialtaskiller;

import android.app.ActivityManager;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Build;
import android.os.IBinder;
import android.text.format.Formatter;
import android.util.Log;
import android.widget.Toast;

import java.io.BufferedReader;
import java.io.FileReader;
import java.io.IOException;

import us.renmeto.materialtaskiller.widgets.RamAppWidgetSmall;

public class RamClearService extends Service{
	/**
	 * Holds the number of ClearTasks still in flight. It is changed only in onStart and
	 * onPostExecute, which both run on the main thread.
	 */
	private int running;
	


    final class ClearTask extends AsyncTask<Boolean, Integer, Boolean> {

        Context context;
        int killCount=0;

        public ClearTask(Context context) {
            this.context = context;
        }

        @Override
        protected final Boolean doInBackground(Boolean... args) {

            // AppKiller.killBackgroundTasks queries and signals other processes, which is why it
            // runs here off the main thread.
            killCount= AppKiller.killBackgroundTasks(context);
            return true;
        }

        @Override
        public final void onPostExecute(Boolean result) {
            super.onPostExecute(result);
            reportResult(this.context,killCount);

            RamAppWidgetSmall.getInstance().refreshWidgets(context);
            // Stops only after reporting, and only when no other start's task is still running.
            if (--RamClearService.this.running == 0)
                RamClearService.this.stopSelf();
         
        }

    }

	@Override
	public IBinder onBind(Intent intent) {
		
		return null;
	}

	@Override
	public void onCreate() {
		
		
	}
	@Override
	public void onDestroy() {
	
		super.onDestroy();
	}
	@Override
	public void onStart(Intent intent, int startId) {
		super.onStart(intent, startId);
		// Counted before the task starts so its onPostExecute always has a matching increment.
		running++;
		

 			ClearTask clearTask = new ClearTask(RamClearService.this);
                                
             // From Honeycomb, execute() runs tasks one after another. The thread pool lets this one
             // run beside other AsyncTasks.
             if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
                 clearTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
             } else {
                 clearTask.execute();
             }
                
             Log.e("cache 4","cache clear called");

	}
	
	/**
	 * The memory figure in the toast is availMem read after the kill pass, so it shows how much
	 * memory is now free, not how much was freed. For example, "3 Apps Killed,  Ram Freed:1.20
	 * GB".
	 */
	private static void reportResult(Context context,int killCount) {

		
		ActivityManager.MemoryInfo memoryInfo = new ActivityManager.MemoryInfo();
		ActivityManager activityManager = (ActivityManager) context
				.getSystemService(ACTIVITY_SERVICE);
		activityManager.getMemoryInfo(memoryInfo);
		long availableBytes = memoryInfo.availMem;
    

        if(Build.VERSION.SDK_INT>Build.VERSION_CODES.ICE_CREAM_SANDWICH_MR1)
        {
        	
              long totalMegs = memoryInfo.totalMem;   

        }
        else
        {
        	try
            {
        	  FileReader meminfoFile = new FileReader("/proc/meminfo");
              BufferedReader meminfoReader = new BufferedReader(meminfoFile, 8192);
              String line = meminfoReader.readLine();
              String[] splitLine = line.split("\\s+");
              
              for(int i=0; i < splitLine.length; i++)
                Log.i(line, splitLine[i] + "\t");
              
              Integer.valueOf(splitLine[1]).intValue();
              
              meminfoReader.close();
            }
            catch(IOException e)
            {
              
            }
        	
        }
		
		
		Log.e("cache","cache cleared"+Formatter.formatFileSize(context, availableBytes));

		// Toasts need a Looper thread. This runs from onPostExecute on the main thread.
		Toast.makeText(context, killCount+" Apps Killed,  Ram Freed:"+Formatter.formatFileSize(context, availableBytes), Toast.LENGTH_SHORT).show();

		


	}
	@Override
	public boolean onUnbind(Intent intent) {
		return super.onUnbind(intent);
	}
	
	
	
 
}
