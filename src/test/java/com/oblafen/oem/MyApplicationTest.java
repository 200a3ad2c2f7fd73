/*
 * Robolectric tests of MyApplication's static state and helpers. They cover the context and
 * connectivity manager set at start, the language code taken from the device locale, the two
 * network checks, the Wi-Fi location check and delivery of the device token. Each test reads the
 * statics directly. reset restores the language code, the token handler and the token afterwards,
 * so one test's values cannot leak into the next.
 */
package com.oblafen.oem;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.provider.Settings;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowConnectivityManager;
import org.robolectric.shadows.ShadowNetworkInfo;

@RunWith(RobolectricTestRunner.class)
public class MyApplicationTest {

  /**
   * The handler is cleared before the token, so setDeviceId(null) is not delivered to a handler a
   * test left registered.
   */
  @After
  public void reset() {
    MyApplication.languageCode = "en";
    MyApplication.setDeviceIdHandler(null);
    MyApplication.setDeviceId(null);
  }

  @Test
  public void startsAsTheApplicationWithoutFirebaseValues() {
    // Robolectric builds the application and runs its onCreate before the test body, so the
    // statics are already set here.
    MyApplication app = (MyApplication) RuntimeEnvironment.getApplication();
    assertSame(app, MyApplication.context);
    assertNotNull(MyApplication.cm);
    assertNull(MyApplication.getCurrentDeviceId());
    assertEquals("en", MyApplication.languageCode);

    // onCreate is called a second time only to catch what it prints. System.out is swapped for a
    // buffer and restored in finally, so a throwing onCreate cannot leave later output going into
    // the buffer.
    PrintStream out = System.out;
    ByteArrayOutputStream printed = new ByteArrayOutputStream();
    System.setOut(new PrintStream(printed));
    try {
      app.onCreate();
    } finally {
      System.setOut(out);
    }
    // Without Firebase values, onCreate is expected to print this line and return normally.
    assertTrue(printed.toString().contains("# Provably FCM is not configured for this APP"));
  }

  /**
   * The qualifiers set the device locale before the application starts. Portugal's Portuguese maps
   * to the bare language, Brazil's keeps the region as pt_BR, and any Spanish region maps to es.
   */
  @Test
  @Config(qualifiers = "pt-rPT")
  public void portugalGivesTheLanguageAlone() {
    assertEquals("pt", MyApplication.languageCode);
  }

  @Test
  @Config(qualifiers = "pt-rBR")
  public void brazilGivesTheWholeLocale() {
    assertEquals("pt_BR", MyApplication.languageCode);
  }

  @Test
  @Config(qualifiers = "es-rMX")
  public void anySpanishLocaleGivesSpanish() {
    assertEquals("es", MyApplication.languageCode);
  }

  @Test
  public void networkChecksFollowEachKindOfNetwork() {
    // Each step sets the active network and the per-type entries for mobile and Wi-Fi, then checks
    // both methods. With nothing set, both give false.
    ShadowConnectivityManager connectivity = shadowOf(MyApplication.cm);
    connectivity.setActiveNetworkInfo(null);
    connectivity.setNetworkInfo(ConnectivityManager.TYPE_MOBILE, null);
    connectivity.setNetworkInfo(ConnectivityManager.TYPE_WIFI, null);
    assertFalse(MyApplication.hasNetworkConnection());
    assertFalse(MyApplication.isOnline());

    // An active network that is still connecting is enough for isOnline, but hasNetworkConnection
    // needs a connected state.
    connectivity.setActiveNetworkInfo(network(ConnectivityManager.TYPE_WIFI, NetworkInfo.State.CONNECTING));
    assertFalse(MyApplication.hasNetworkConnection());
    assertTrue(MyApplication.isOnline());

    connectivity.setActiveNetworkInfo(network(ConnectivityManager.TYPE_WIFI, NetworkInfo.State.CONNECTED));
    assertTrue(MyApplication.hasNetworkConnection());
    assertTrue(MyApplication.isOnline());

    // With no active network, a connected Wi-Fi entry alone satisfies hasNetworkConnection while
    // isOnline stays false. So only hasNetworkConnection consults the per-type entries.
    connectivity.setActiveNetworkInfo(null);
    connectivity.setNetworkInfo(ConnectivityManager.TYPE_WIFI,
        network(ConnectivityManager.TYPE_WIFI, NetworkInfo.State.CONNECTED));
    assertTrue(MyApplication.hasNetworkConnection());
    assertFalse(MyApplication.isOnline());

    connectivity.setNetworkInfo(ConnectivityManager.TYPE_WIFI, null);
    connectivity.setNetworkInfo(ConnectivityManager.TYPE_MOBILE,
        network(ConnectivityManager.TYPE_MOBILE, NetworkInfo.State.CONNECTED));
    assertTrue(MyApplication.hasNetworkConnection());
  }

  /**
   * Builds a network info of the given type and state, with subtype 0, marked available, and the
   * detailed state left null.
   */
  private static NetworkInfo network(int type, NetworkInfo.State state) {
    return ShadowNetworkInfo.newInstance(null, type, 0, true, state);
  }

  /**
   * Expected true only when the comma-separated allowed-providers setting contains network; gps
   * alone or an empty setting gives false.
   */
  @Test
  public void wifiLocationNeedsTheNetworkProvider() {
    Context context = MyApplication.context;
    Settings.Secure.putString(context.getContentResolver(), Settings.Secure.LOCATION_PROVIDERS_ALLOWED, "gps,network");
    assertTrue(MyApplication.isWifiLocationEnabled());

    Settings.Secure.putString(context.getContentResolver(), Settings.Secure.LOCATION_PROVIDERS_ALLOWED, "gps");
    assertFalse(MyApplication.isWifiLocationEnabled());

    Settings.Secure.putString(context.getContentResolver(), Settings.Secure.LOCATION_PROVIDERS_ALLOWED, "");
    assertFalse(MyApplication.isWifiLocationEnabled());
  }

  @Test
  public void deviceIdGoesToTheRegisteredHandler() {
    // A one-element array holds the value because the anonymous handler can only capture
    // effectively final locals.
    final String[] received = new String[1];
    MyApplication.setDeviceIdHandler(new DeviceIdHandler() {
      @Override
      public void onDeviceId(String deviceId) {
        received[0] = deviceId;
      }
    });
    // setDeviceId calls the registered handler at once and also keeps the token for
    // getCurrentDeviceId.
    MyApplication.setDeviceId("token-1");
    assertEquals("token-1", received[0]);
    assertEquals("token-1", MyApplication.getCurrentDeviceId());
  }
}
