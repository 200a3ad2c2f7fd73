/*
 * Robolectric tests of NotificationService.onMessageReceived under both values of MyApplication's
 * visibility flag. When visible, the alert goes to the registered message handler with a sound and
 * no notification. When hidden, it is stored as the background message and posted as a
 * notification that opens WebViewActivity. push and notifications are shared with
 * WebViewActivityTest. reset clears the flag and the handler after each test.
 */
package com.oblafen.oem;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.RingtoneManager;

import com.google.firebase.messaging.RemoteMessage;

import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowNotificationManager;
import org.robolectric.shadows.util.DataSource;

@RunWith(RobolectricTestRunner.class)
public class NotificationServiceTest {

  @After
  public void reset() {
    MyApplication.setActivityVisible(false);
    MyApplication.setNewMessageHandler(null);
  }

  /**
   * Robolectric creates the service so its context is attached. The message carries only the alert
   * key, whose value is the text the app shows.
   */
  static void push(String alert) {
    Robolectric.setupService(NotificationService.class)
        .onMessageReceived(new RemoteMessage.Builder("sender").addData("alert", alert).build());
  }

  /**
   * Gives access to what the service posted through the system notification manager.
   */
  static ShadowNotificationManager notifications() {
    return shadowOf((NotificationManager) MyApplication.context.getSystemService(Context.NOTIFICATION_SERVICE));
  }

  // Without this, RingtoneManager.getRingtone returns null under Robolectric.
  private static void provideTheNotificationSound() {
    // The media info gives the sound a length of 500 ms with no preparation delay.
    ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(MyApplication.context,
        RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION)), new ShadowMediaPlayer.MediaInfo(500, 0));
  }

  @Test
  public void visibleActivityGetsTheMessageAndASound() {
    Context context = MyApplication.context;
    provideTheNotificationSound();
    // The ringtone plays only when its stream is audible.
    ((AudioManager) context.getSystemService(Context.AUDIO_SERVICE)).setStreamVolume(AudioManager.STREAM_RING, 5, 0);
    // Every MediaPlayer created during the push is collected, so the test can check that exactly
    // one was made and that it is playing.
    final List<MediaPlayer> players = new ArrayList<>();
    ShadowMediaPlayer.setCreateListener(new ShadowMediaPlayer.CreateListener() {
      @Override
      public void onCreate(MediaPlayer player, ShadowMediaPlayer shadow) {
        players.add(player);
      }
    });
    final List<String> received = new ArrayList<>();
    MyApplication.setNewMessageHandler(new NewMessageHandler() {
      @Override
      public void onMessage(String message) {
        received.add(message);
      }
    });
    MyApplication.setActivityVisible(true);

    push("hello");

    assertEquals(List.of("hello"), received);
    assertEquals(0, notifications().size());
    assertEquals(1, players.size());
    assertTrue(players.get(0).isPlaying());

    // Still visible but with no handler, the message is neither shown nor turned into a
    // notification: it is dropped.
    MyApplication.setNewMessageHandler(null);
    push("dropped");
    assertEquals(List.of("hello"), received);
    assertEquals(0, notifications().size());
  }

  @Test
  public void hiddenActivityGetsAStoredMessageAndOneNotification() {
    Context context = MyApplication.context;
    // Visibility is false after reset, so this push takes the hidden path and is stored.
    push("first");
    assertEquals("first", MyApplication.getBackgroundMessage());

    // A second push replaces the stored message. The test expects one notification, under id 1,
    // carrying the later text.
    push("second");
    assertEquals(1, notifications().size());
    Notification notification = notifications().getNotification(1);
    assertEquals(context.getString(R.string.app_name), notification.extras.getString(Notification.EXTRA_TITLE));
    assertEquals("second", notification.extras.getString(Notification.EXTRA_TEXT));
    assertEquals(R.mipmap.notification_warning, notification.getSmallIcon().getResId());
    assertTrue(notification.getLargeIcon() != null);
    assertEquals("notifications", notification.getChannelId());
    // The content intent must name WebViewActivity, so tapping the notification opens the screen
    // that shows the stored message.
    assertEquals("com.oblafen.oem.bingomenow/com.oblafen.oem.WebViewActivity",
        shadowOf(notification.contentIntent).getSavedIntent().getComponent().flattenToString());

    assertEquals("second", MyApplication.getBackgroundMessage());
    MyApplication.cleanBackgroundMessage();
    assertNull(MyApplication.getBackgroundMessage());
  }
}
