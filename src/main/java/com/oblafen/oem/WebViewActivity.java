/*
 * Shows pushed messages and the device token as plain text in one WebView. onCreate registers the
 * activity with MyApplication as both the message handler and the token handler. onResume and
 * onPause flip MyApplication's visibility flag, which decides whether a push reaches onMessage or
 * is stored for later. onResume also shows any stored message and clears it. Both callbacks go
 * through show, which loads the text on the UI thread.
 */
package com.oblafen.oem;

import android.app.Activity;
import android.os.Bundle;
import android.webkit.WebView;

/**
 * The launcher screen that the notification opens. It shows each pushed message and the device
 * token as plain text in its WebView, and tells MyApplication whether it is visible.
 */
public class WebViewActivity extends Activity implements NewMessageHandler, DeviceIdHandler {

  private WebView webView;

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);

    webView = new WebView(this);
    setContentView(webView);

    // These are registered only after webView is assigned, so a callback always has a view to load
    // into.
    MyApplication.setNewMessageHandler(this);
    MyApplication.setDeviceIdHandler(this);
  }

  @Override
  protected void onResume() {
    super.onResume();
    MyApplication.setActivityVisible(true);

    // A message that arrived while no activity was visible is shown once.
    String message = MyApplication.getBackgroundMessage();
    if(message!=null){
      show(message);
      MyApplication.cleanBackgroundMessage();
    }
  }

  @Override
  protected void onPause() {
    super.onPause();
    // While paused, pushes are left to the notification path instead of reaching this view.
    MyApplication.setActivityVisible(false);
  }

  @Override
  public void onMessage(String message) {
    show(message);
  }

  @Override
  public void onDeviceId(String deviceId) {
    show(deviceId);
  }

  // Pushes and the token may arrive on another thread; the WebView is used on its own.
  private void show(final String text) {
    runOnUiThread(new Runnable() {
      @Override
      public void run() {
        // The text/plain type makes the WebView show a message as text instead of parsing it as
        // HTML.
        webView.loadData(text, "text/plain; charset=utf-8", "UTF-8");
      }
    });
  }
}
