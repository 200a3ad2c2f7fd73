/*
 * Firebase messaging service that handles each incoming data message using its "alert" value. If
 * MyApplication reports an activity as visible, the text goes to the registered message handler
 * and the default notification sound plays. Otherwise the text is saved under "message" in the
 * shared preferences that MyApplication.getBackgroundMessage reads. A system notification is then
 * posted, and tapping it opens a launcher activity by explicit component. onCreate opens
 * savedValues before any message is handled, and both branches use MyApplication.context.
 */
package com.oblafen.oem;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.BitmapFactory;
import android.media.Ringtone;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;

import androidx.core.app.NotificationCompat;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

import java.util.Map;

public class NotificationService extends FirebaseMessagingService{

		/**
		 * Opened in onCreate and used by the background branch of onMessageReceived.
		 */
		public  static  SharedPreferences	savedValues;

	    @Override
	    public void onMessageReceived(RemoteMessage remoteMessage) {


	        remoteMessage.getFrom();

	        Map<String, String> data = remoteMessage.getData();
			// Null when the payload has no "alert" key, and that null is passed on unchanged.
			String message = data.get("alert");


			if(MyApplication.isActivityVisible()){
				MyApplication.sendNewMessage(message);

	      Uri notification = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
	      Ringtone r = RingtoneManager.getRingtone(MyApplication.context, notification);
	      // getRingtone can return null, so playback is skipped in that case.
	      if(r != null)
	        r.play();
			} else {
				// commit writes synchronously, so the message is stored before the notification is
				// posted.
				SharedPreferences.Editor editor = savedValues.edit();
				editor.putString("message", message);
				editor.commit();

				// MAIN with the LAUNCHER category starts the app's entry activity. NEW_TASK is
				// needed because the start comes from a service context.
				Intent intent = new Intent(Intent.ACTION_MAIN);
				intent.setComponent(ComponentName.unflattenFromString("com.oblafen.oem.bingomenow/com.oblafen.oem.WebViewActivity"));
				System.out.println("## Component: com.oblafen.oem.bingomenow/com.oblafen.oem.bingomenow.WebViewActivity");
				intent.addCategory(Intent.CATEGORY_LAUNCHER);
				intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				android.app.NotificationManager notificationManager =
												(android.app.NotificationManager) MyApplication.context.getSystemService(Context.NOTIFICATION_SERVICE);
				PendingIntent pendingIntent = PendingIntent.getActivity(
																		MyApplication.context, 0, intent, 20);


				// The vibrate pattern is 0 ms delay, 250 ms on, 250 ms off, then 250 ms on.
				// Auto-cancel removes the notification once it is tapped.
				NotificationCompat.Builder builder = new NotificationCompat.Builder(MyApplication.context, message)
																				.setSmallIcon(R.mipmap.notification_warning)
																				.setContentTitle(MyApplication.context.getResources().getString(R.string.app_name))
																				.setLargeIcon(BitmapFactory.decodeResource(MyApplication.context.getResources(),
																				R.mipmap.ic_launcher))
																				.setContentIntent(pendingIntent)
																				.setContentText(message)
																				.setVibrate(new long[] {0, 250, 250, 250})
																				.setAutoCancel(true);


				// From API 26 a notification must belong to a channel, so the "notifications"
				// channel is created and attached to the builder before build.
				if(Build.VERSION.SDK_INT>=Build.VERSION_CODES.O){

					String channelID = "notifications";
					NotificationChannel notificationChannel = new NotificationChannel(channelID, "Notifications", NotificationManager.IMPORTANCE_DEFAULT);
					notificationChannel.enableVibration(true);
					notificationManager.createNotificationChannel(notificationChannel);
					builder.setChannelId(channelID);

				}

				// The fixed id 1 means each new notification replaces the one already shown.
				notificationManager.notify(1, builder.build());

			}

	    }

			@Override
			public void onCreate() {
					super.onCreate();

					// Opens the same preferences file that MyApplication reads and clears.
					String preferences_file_name = getString(R.string.preferences);
					savedValues = getSharedPreferences(preferences_file_name,MODE_PRIVATE);
					if (Build.VERSION.SDK_INT > Build.VERSION_CODES.GINGERBREAD)
										savedValues = getSharedPreferences(preferences_file_name, MODE_MULTI_PROCESS);

		 }


}
