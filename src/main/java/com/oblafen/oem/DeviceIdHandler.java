/*
 * Callback through which MyApplication hands out each stored device token.
 */
package com.oblafen.oem;

/**
 * Receives the device token each time MyApplication.setDeviceId stores one.
 */
public interface DeviceIdHandler {

  void onDeviceId(String deviceId);
}
