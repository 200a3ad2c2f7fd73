/*
 * Application subclass that sets up process-wide static state when the app starts. onCreate
 * initializes Firebase, requests the instance ID token asynchronously and stores it as the device
 * id, caches a ConnectivityManager and the application context, and derives languageCode from the
 * default locale. The static helpers check network and location state, hold an activity-visibility
 * flag and a single message handler, relay device-id changes to one listener, and read or clear a
 * "message" entry in shared preferences. The helpers that use context or cm depend on onCreate
 * having already run.
 */
package com.oblafen.oem;

import android.content.Context;
import android.content.SharedPreferences;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.provider.Settings;

import androidx.multidex.MultiDexApplication;

import com.google.android.gms.tasks.OnSuccessListener;
import com.google.firebase.FirebaseApp;
import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.iid.InstanceIdResult;

import java.util.Locale;

public class MyApplication extends MultiDexApplication {

  public static ConnectivityManager cm;

  /**
   * Set in onCreate; hasNetworkConnection, isWifiLocationEnabled and the preference helpers
   * dereference it, so they need onCreate to have run first.
   */
  public static Context   context;
  public static String    languageCode = "en";

  /**
   * NotificationService reads this flag to choose between handing a message to the app and posting
   * a system notification.
   */
  private static boolean              activityVisible;
  /**
   * Holds at most one handler, and each call to setNewMessageHandler replaces the previous one.
   */
  private static NewMessageHandler    newMessageHandler;
  /**
   * Stays null until the asynchronous token callback calls setDeviceId.
   */
  private static String               deviceId;
  private static DeviceIdHandler      deviceIdHandler;


  @Override
  public void onCreate(){
    super.onCreate();


    // Any exception thrown during Firebase setup is caught here, so the connectivity, context and
    // language setup below still runs.
    try{
      FirebaseApp.initializeApp(this);
      // The listener runs later, so right after onCreate getCurrentDeviceId may still return null.
      FirebaseInstanceId.getInstance().getInstanceId().addOnSuccessListener(new OnSuccessListener<InstanceIdResult>() {
        @Override
        public void onSuccess(InstanceIdResult instanceIdResult) {
          String token = instanceIdResult.getToken();
          System.out.println("# DeviceToken: " + token);
          setDeviceId(token);
        }
      });
    }catch(Exception e){
      System.out.println("# Provably FCM is not configured for this APP");
    }


    cm = (ConnectivityManager)getSystemService(CONNECTIVITY_SERVICE);
    context = getApplicationContext();

    // Built as language, underscore, country. For example, Brazilian Portuguese gives "pt_BR", and
    // a locale with no country gives "pt_".
    String locale = Locale.getDefault().getLanguage()+"_"+Locale.getDefault().getCountry();


    String language = Locale.getDefault().getLanguage();
    // Keeps the first two characters in lower case, so "es" stays "es".
    if(language.length()>=2)
      language = language.substring(0,2).toLowerCase();

    // languageCode stays "en" unless the locale is Portugal or Portuguese with no country ("pt"),
    // Brazil (the full "pt_BR") or any Spanish locale ("es").
    if(locale.equals("pt_PT") || locale.equals("pt_"))
      languageCode = language;
    else if(locale.equals("pt_BR"))
      languageCode = locale;
    else if(language.equals("es"))
      languageCode = language;


  }

  /**
   * Checks Wi-Fi, then mobile, then the active network, and returns true on the first one found
   * connected.
   */
  public static boolean hasNetworkConnection() {
    ConnectivityManager connManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
    NetworkInfo mWifi = connManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
    if (mWifi!=null && mWifi.isConnected()) {
      return true;
    }

    NetworkInfo mGPRS = connManager.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
    if (mGPRS!=null && mGPRS.isConnected()) {
      return true;
    }

    NetworkInfo activeNetwork = connManager.getActiveNetworkInfo();
    if (activeNetwork!=null && activeNetwork.isConnected()) {
      return true;
    }

    return false;
  }

  /**
   * Unlike hasNetworkConnection, this also counts a network that is still connecting, and it uses
   * the cached cm.
   */
  public static boolean isOnline() {
    NetworkInfo netInfo = cm.getActiveNetworkInfo();
    if (netInfo != null && netInfo.isConnectedOrConnecting()) {
      return true;
    }
    return false;
  }

  public static boolean isWifiLocationEnabled( ){

    boolean wifiLocationOn = false;

    // The setting is a comma-separated provider list. "gps,network" gives true because "network"
    // matches NETWORK_PROVIDER, while a null or empty value gives false.
    String ls = Settings.Secure.getString(MyApplication.context.getContentResolver(), Settings.Secure.LOCATION_PROVIDERS_ALLOWED);
    if (ls != null && ls.length() > 0) {
      String[] locationProviders = ls.split(",");
      for (String provider : locationProviders) {
        if (LocationManager.NETWORK_PROVIDER.equals(provider)) {
          wifiLocationOn = true;
          break;
        }
      }
    }

    return wifiLocationOn;


  }

  public static boolean isActivityVisible() {
    return activityVisible;
  }

  public static void setActivityVisible(boolean _activityVisible) {
    activityVisible = _activityVisible;
  }

  /**
   * If no handler is registered, the message is dropped.
   */
  public static void sendNewMessage(String message){
    if(newMessageHandler!=null){
      newMessageHandler.onMessage(message);
    }
  }

  public static void setNewMessageHandler( NewMessageHandler value){
    newMessageHandler = value;
  }

  public static String getCurrentDeviceId(){
    return deviceId;
  }

  /**
   * The handler is called synchronously with the same value right after it is stored.
   */
  public static void setDeviceId(String value){
    deviceId = value;

    if(deviceIdHandler!=null)
      deviceIdHandler.onDeviceId(value);

  }

  /**
   * A newly set handler is told only about later setDeviceId calls, not the value already stored.
   */
  public static void setDeviceIdHandler(DeviceIdHandler value){
    deviceIdHandler = value;
  }


  /**
   * Reads the file named by R.string.preferences, which NotificationService writes from its
   * background branch. Above Gingerbread it reopens the file in multi-process mode. Returns null
   * if no message was stored.
   */
  public static String getBackgroundMessage(){

    String preferences_file_name = context.getString(R.string.preferences);
    SharedPreferences savedValues = context.getSharedPreferences(preferences_file_name, MODE_PRIVATE);
    if (Build.VERSION.SDK_INT > Build.VERSION_CODES.GINGERBREAD)
      savedValues = context.getSharedPreferences(preferences_file_name, MODE_MULTI_PROCESS);

    return savedValues.getString("message", null);
  }

  public static void cleanBackgroundMessage(){

    String preferences_file_name = context.getString(R.string.preferences);
    SharedPreferences savedValues = context.getSharedPreferences(preferences_file_name, MODE_PRIVATE);
    if (Build.VERSION.SDK_INT > Build.VERSION_CODES.GINGERBREAD)
      savedValues = context.getSharedPreferences(preferences_file_name, MODE_MULTI_PROCESS);
    SharedPreferences.Editor editor = savedValues.edit();
    // Putting null removes the key, and commit writes synchronously, so a following
    // getBackgroundMessage returns null.
    editor.putString("message", null);
    editor.commit();

  }


}
