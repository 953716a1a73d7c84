/*
 * Besides the lifecycle calls, callers can read the current ValsaTraEvent, query the enable,
 * rotation and connection flags, reset, or choose a feature. OnValsaTraListener reports whether
 * the service came up, the device state with its type, and each event with its type.
 */
package com.valsatra;

import android.os.Handler;

/**
 * Obtained from ValsaTra.getValsaTraService. onStart binds the 6DoF service; its state and
 * events then reach the OnValsaTraListener.
 */
public interface ValsaTraService {

  ValsaTraEvent getValsaTraEvent();

  boolean isEnable();

  boolean isRotationEnable();

  boolean isValsaTraConn();

  void onPause();

  void onResume();

  void onStart();

  void onStop();

  void reset();

  void setFeature(int feature);

  void setMainHandler(Handler mainHandler);

  void setValsaTraListener(OnValsaTraListener listener);

  public static interface OnValsaTraListener {
    void onValsaTraService(boolean succ);

    void onValsaTraDevice(int state, int type);

    void onValsaTraEvent(int type, ValsaTraEvent event);
  }
}
