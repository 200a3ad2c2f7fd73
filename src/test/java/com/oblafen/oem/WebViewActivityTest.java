/*
 * Robolectric tests that drive WebViewActivity through its lifecycle with
 * NotificationServiceTest's push helper and read back what its WebView last loaded. They cover
 * opening from a notification, switching between live display and notifications on resume and
 * pause, and showing the device token.
 */
package com.oblafen.oem;

import static com.oblafen.oem.NotificationServiceTest.notifications;
import static com.oblafen.oem.NotificationServiceTest.push;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.ViewGroup;
import android.webkit.WebView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class WebViewActivityTest {

  @After
  public void reset() {
    MyApplication.setActivityVisible(false);
    MyApplication.setNewMessageHandler(null);
    MyApplication.setDeviceIdHandler(null);
    MyApplication.setDeviceId(null);
  }

  /**
   * The WebView set as content view is the first child of the content frame, and its shadow
   * records the last data passed to loadData. Tests run on the main thread, so runOnUiThread in
   * show runs at once and the data can be read right away.
   */
  private static String shown(Activity activity) {
    WebView webView = (WebView) ((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0);
    return shadowOf(webView).getLastLoadData().data;
  }

  @Test
  public void notificationOpensTheActivityWithTheStoredMessage() {
    // No activity is visible here, so the push is stored and a notification posted. Its saved
    // intent must resolve against the manifest before it launches the activity.
    push("while away");
    Intent intent = shadowOf(notifications().getNotification(1).contentIntent).getSavedIntent();
    assertNotNull(MyApplication.context.getPackageManager().resolveActivity(intent, 0));
    // setup runs create, start and resume, and onResume shows the stored message and clears it.
    Activity activity = Robolectric.buildActivity(WebViewActivity.class, intent).setup().get();

    assertEquals("while away", shown(activity));
    assertNull(MyApplication.getBackgroundMessage());
  }

  @Test
  public void resumedActivityShowsPushesAndPausedOneLeavesThemToNotifications() {
    ActivityController<WebViewActivity> controller = Robolectric.buildActivity(WebViewActivity.class).setup();

    push("live");
    assertEquals("live", shown(controller.get()));
    assertEquals(0, notifications().size());

    // After pause the handler is still registered, yet the next push becomes a notification
    // because visibility is now false.
    controller.pause();
    push("later");
    assertEquals(1, notifications().size());
  }

  @Test
  public void deviceIdIsShown() {
    Activity activity = Robolectric.buildActivity(WebViewActivity.class).setup().get();
    MyApplication.setDeviceId("token-2");
    assertEquals("token-2", shown(activity));
  }
}
