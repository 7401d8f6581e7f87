/*
 * Shows the device's available RAM in a small home-screen widget whose image starts
 * RamClearService when tapped. The system calls onUpdate with specific widget ids, and
 * refreshWidgets on the instance from getInstance redraws every placed copy. Both paths build
 * fresh RemoteViews, fill them through bindWidgetViews, and push them with updateWidgets.
 */
package us.renmeto.materialtaskiller.widgets;

import android.annotation.SuppressLint;
import android.app.ActivityManager;
import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.text.format.Formatter;
import android.util.Log;
import android.widget.RemoteViews;

import java.io.BufferedReader;
import java.io.FileReader;
import java.io.IOException;

import us.renmeto.materialtaskiller.R;
import us.renmeto.materialtaskiller.RamClearService;

@SuppressLint("NewApi")
public class RamAppWidgetSmall extends AppWidgetBase {

	/**
	 * Lazily created shared instance; the synchronized getInstance keeps two threads from each
	 * creating one.
	 */
	private static RamAppWidgetSmall instance;

	public static synchronized RamAppWidgetSmall getInstance() {
		if (instance == null)
			instance = new RamAppWidgetSmall();
		return instance;
	}

	@Override
	public void onUpdate(Context context, AppWidgetManager appWidgetManager,
			int[] appWidgetIds) {
		RemoteViews smallWidget = new RemoteViews(context.getPackageName(),
				R.layout.ram_app_widget_small);
		bindWidgetViews(context, smallWidget);
		updateWidgets(context, appWidgetIds, smallWidget);
	}

	private void updateWidgets(Context context, int[] appWidgetIds,
			RemoteViews smallWidget) {
		final AppWidgetManager manager = AppWidgetManager.getInstance(context);

		// Given ids update only those widgets; null, which refreshWidgets passes, updates every
		// widget of this provider class, resolved through getClass() at runtime.
		if (appWidgetIds != null) {
			manager.updateAppWidget(appWidgetIds, smallWidget);
		} else {
			manager.updateAppWidget(new ComponentName(context, getClass()),
					smallWidget);
		}
	}

	public final void refreshWidgets(Context context) {
		final AppWidgetManager manager = AppWidgetManager.getInstance(context);
		final boolean hasSmall = manager.getAppWidgetIds(new ComponentName(
				context, getClass())).length > 0;

		// Skips building views when no copy of this widget is placed.
		if (hasSmall) {
			final RemoteViews smallWidget = new RemoteViews(
					context.getPackageName(), R.layout.ram_app_widget_small);
			bindWidgetViews(context, smallWidget);
			updateWidgets(context, null, smallWidget);
		}
	}

	/**
	 * Attaches the tap action and the current memory text; request code 0 with FLAG_UPDATE_CURRENT
	 * reuses one service PendingIntent across binds.
	 */
	private static void bindWidgetViews(Context context,
			RemoteViews smallWidget) {
		// service
		smallWidget.setOnClickPendingIntent(
				R.id.app_widget_small_image,
				PendingIntent.getService(context, 0, new Intent(context,
						RamClearService.class), PendingIntent.FLAG_UPDATE_CURRENT));

		smallWidget.setTextViewText(R.id.ram, getAvailableMemory(context));
	}

	private static String getAvailableMemory(Context context) {
		ActivityManager.MemoryInfo memoryInfo = new ActivityManager.MemoryInfo();
		((ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE))
				.getMemoryInfo(memoryInfo);
		long availableBytes = memoryInfo.availMem;

		// totalMem exists only from API 16, the level after ICE_CREAM_SANDWICH_MR1, so older
		// devices take the /proc/meminfo path.
		if (Build.VERSION.SDK_INT > Build.VERSION_CODES.ICE_CREAM_SANDWICH_MR1) {
			long totalMem = memoryInfo.totalMem;
		} else {

			// Legacy API
			try {
				FileReader file = new FileReader("/proc/meminfo");

				BufferedReader stream = new BufferedReader(file, 8192);

				String rawInfo = stream.readLine();
				// Splitting on whitespace runs turns a line of label, number and unit into three
				// fields, with the number at index 1.
				String[] fields = rawInfo.split("\\s+");
				for (String num : fields) {
					Log.i(rawInfo, num + "\t");
				}
				Integer.valueOf(fields[1]).intValue();
				stream.close();
			} catch (IOException e) {
			}

		}

		// Formatter picks the unit and locale format.
		return Formatter.formatFileSize(context, availableBytes);
	}
}
