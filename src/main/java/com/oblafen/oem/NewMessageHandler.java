/*
 * Callback through which MyApplication hands a pushed message to the visible screen.
 */
package com.oblafen.oem;

/**
 * Receives a pushed message while an activity is visible. The message may be null.
 */
public interface NewMessageHandler {

  void onMessage(String message);
}
