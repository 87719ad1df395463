/*
 * Listens for broadcasts from the Torque app and, on a PID query, starts PluginService, as a
 * foreground service from Android O on. The service binds to Torque's remote service and pushes
 * the PIDs of the ScanData profile for the stored engine type. It also logs an analytics event,
 * then unbinds and stops itself. The bound ITorqueService field is shared between the connection
 * callbacks and syncWithTorque, so a sync can only happen once binding has delivered a binder.
 * APP_LAUNCHED and APP_QUITTING are only logged.
 */
package com.weltatia.nsadvancedlite;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.IBinder;
import android.preference.PreferenceManager;
import android.util.Log;
import androidx.core.app.NotificationCompat;
import org.prowl.torque.remote.ITorqueService;

/**
 * BroadcastReceiver for Torque intent. This will initialize and start our background service.
 */
public class PluginReceiver extends BroadcastReceiver
{
	public static class PluginService extends Service
	{
		protected ITorqueService torqueService;

		// ServiceConnection to the TorqueService.
		private ServiceConnection connection = new ServiceConnection()
		{
			@Override
			public void onServiceConnected(ComponentName className, IBinder service)
			{
				// The sync runs as soon as the binder arrives, then the service unbinds and stops,
				// so each PID_QUERY broadcast yields one sync.
				torqueService = ITorqueService.Stub.asInterface(service);
                syncWithTorque();
				try
				{
					unbindService(connection);
					stopSelf();
				}
				catch (Exception e)
				{
					Log.w("Advanced LT NISSAN", "Unable to Stop Service!! [" + e.getMessage() + "]");
				}
			}

			@Override
			public void onServiceDisconnected(ComponentName className)
			{
				// Cleared so syncWithTorque's null check skips calls on a dead binder.
				torqueService = null;
			}
		};

		private void startSyncForeground(Intent intent, int startId)
		{
			Intent serviceIntent = new Intent();
			serviceIntent.setClassName("org.prowl.torque", "org.prowl.torque.remote.TorqueService");
			// Flags 0 omit BIND_AUTO_CREATE, so binding does not start Torque's service; the
			// connection callback only fires while that service exists.
			bindService(serviceIntent, connection, 0);

			// Notification channels exist only from API 26; on older versions NotificationCompat
			// ignores the channel id given to the builder.
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) createNotificationChannel("niadvlite-main", "Plugin Notifications");

			NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(PluginService.this, "niadvlite-main");
			notificationBuilder.setSmallIcon(android.R.drawable.stat_notify_sync);
			notificationBuilder.setContentTitle("PID Sync");
			notificationBuilder.setContentText("Syncing extended PIDs with Torque.");
			// After startForegroundService on O and later, the service must call startForeground
			// promptly or the system stops the app; the notice lasts until stopSelf.
			startForeground(9001006, notificationBuilder.build());
		}

		private void createNotificationChannel(String id, String name)
		{
			// IMPORTANCE_NONE, together with no lights and no vibration, keeps the required
			// foreground notice from disturbing the user.
			NotificationChannel channel = new NotificationChannel(id, name, NotificationManager.IMPORTANCE_NONE);
			channel.enableLights(false);
			channel.enableVibration(false);
			NotificationManager manager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
			manager.createNotificationChannel(channel);
		}

		/**
		 * Attempt to sync with Torque, sending the PIDs
		 * listed in our ScanData profile.
		 */
		public void syncWithTorque()
		{
			try
			{
				// Get the SharedPreferences so we can ge the correct engine type.
				SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);

				// Populate profile with values for the engine type specified in preferences. Default is "1".
				ScanData profile = ProfileFactory.createProfile(Integer.parseInt(prefs.getString("engine_type", "1")));

				// When the factory yields no profile for the engine type, nothing is sent to
				// Torque.
				if (profile != null)
				{
					// The binder may already have been cleared by onServiceDisconnected; the
					// method then returns without sending anything.
					if (torqueService == null) return;

					// Sync PIDs from our ScanData profile to Torque.
					torqueService.setDataLog(profile.getModelName(), profile.getModuleNames(), profile.getShortNames(), profile.getDescriptions(), profile.getPidGroups(), profile.getMinValues(), profile.getMaxValues(), profile.getConversions(), profile.getRanges(), profile.getHeaders(), profile.getEnableResponseHeaders());

					// Analytics...
					try
					{
						// Newlines in the model name become spaces for the analytics item, e.g.
						// "A\nB" turns into "A B". The inner try keeps an analytics failure from
						// being logged as a Torque failure.
						String itemName = profile.getModelName().replace('\n', ' ');
						AnalyticsHelper.getInstance(this).logContentSelected(itemName);
					}
					catch (Exception e)
					{
						Log.w("Advanced LT NISSAN", "Unable to Call Analytics!! [" + e.getMessage() + "]");
					}
				}
			}
			catch (Exception e)
			{
				// This also catches a NumberFormatException when the stored engine_type is not an
				// integer, so a bad preference only produces this warning.
				Log.w("Advanced LT NISSAN", "Unable to Call Torque Interface!! [" + e.getMessage() + "]");
			}
		}

		@Override
		public IBinder onBind(Intent intent)
		{
			return null;
		}

		@Override
		public void onDestroy()
		{
			super.onDestroy();
		}

		@Override
		public int onStartCommand(Intent intent, int flags, int startId)
		{
			startSyncForeground(intent, startId);
			// START_NOT_STICKY stops the system from recreating the service after it is killed;
			// the next PID_QUERY broadcast starts it again.
			return Service.START_NOT_STICKY;
		}
	}

	/**
	 * BroadcastReceiver onReceive. If we detect our Torque intent, then start our background service.
	 */
	@Override
	public void onReceive(Context context, Intent intent)
	{
		try
		{
			// Comparing from the constant side avoids a NullPointerException when the intent has
			// no action; such an intent matches none of the branches.
			if ("org.prowl.torque.PID_QUERY".equals(intent.getAction()))
			{
				// Intent to start our plugin background service.
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) context.startForegroundService(new Intent(context, PluginService.class));
				else context.startService(new Intent(context, PluginService.class));
			}
			if ("org.prowl.torque.APP_LAUNCHED".equals(intent.getAction()))
			{
				Log.i("Advanced LT NISSAN", "Plugin Started!");
			}
			if ("org.prowl.torque.APP_QUITTING".equals(intent.getAction()))
			{
				Log.i("Advanced LT NISSAN", "Plugin Stopped!");
			}
		}
		catch (Exception e)
		{
			Log.w("Advanced LT NISSAN", "Initialization Error!! [" + e.getMessage() + "]");
		}
	}
}
