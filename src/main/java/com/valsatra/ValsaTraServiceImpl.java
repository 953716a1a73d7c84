/*
 * Client-side wrapper that binds to the six-axis service resolved from the action
 * ValsaTra.SERVICE_NAME and relays its output to one OnValsaTraListener. onStart resolves an
 * explicit intent and binds. ServiceConnectionImpl then registers the IValsaTraListenerStub, whose
 * callbacks are wrapped in Runnables and posted through the Activity context or the handler from
 * setMainHandler. Queries such as getValsaTraEvent reach the remote interface only while a service
 * is held and isEnable is true; otherwise they return -1, null or false. onPause and onResume
 * toggle delivery, and onStop unregisters, unbinds when bound, and clears the held references.
 */
package com.valsatra;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.pm.ServiceInfo;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.RemoteException;
import android.text.TextUtils;
import android.util.Log;

import java.util.ArrayList;
import java.util.List;

import ralvaren.valsatra.sdk.IValsaTraListener;
import ralvaren.valsatra.sdk.IValsaTraService;

public class ValsaTraServiceImpl implements ValsaTraService {

  public Context mContext;
  public IValsaTraListenerStub mListener;
  public Handler mMainHandler;
  public IValsaTraService mService;
  public ServiceConnectionImpl mServiceConnection;
  public com.valsatra.ValsaTraService.OnValsaTraListener mOnValsaTraListener;
  /**
   * Lifecycle flag that onPause and onResume toggle and onStart overwrites with the bindService
   * result; it is also reported to the service through isSdkEnable.
   */
  public boolean enable = true;
  /**
   * Set to true only after registerListener succeeds in onServiceConnected; cleared when
   * registration fails or the service disconnects.
   */
  public boolean isServiceEnable = false;
  /**
   * Records whether bindService succeeded, so that onStop calls unbindService only for a binding
   * that was made.
   */
  public boolean bindRes = false;
  /**
   * 功能，默认功能是普通六轴功能
   */
  public int feature = ValsaTra.Feature.FEATURE_ORIGIN;

  public ValsaTraServiceImpl(Context context) {
    this.mContext = context;
    mListener = new IValsaTraListenerStub();
  }

  /**
   * Used only for the connection log line. It returns -1 when there is no service, when the client
   * is disabled, or when the remote call fails.
   */
  private int getVersion() {
    if (mService != null && isEnable()) {
      try {
        return mService.getVersion();
      } catch (RemoteException e) {
        Log.e("ValsaTra-SDK", "ValsaTraError: " + e.getMessage());
        return -1;
      }
    }
    return -1;
  }

  /**
   * An Activity context takes precedence over the handler. With neither, the action is dropped and
   * the listener hears nothing.
   */
  private void runOnUiThread(Runnable action) {
    if (this.mContext != null && this.mContext instanceof Activity) {
      ((Activity) this.mContext).runOnUiThread(action);
    } else if (mMainHandler != null) {
      mMainHandler.post(action);
    }
  }

  /**
   * Finds the services that answer the action and turns the first usable match into an explicit
   * intent, with its package added as the packageName extra. A null service argument accepts any
   * package; otherwise the package name must equal it. Example: matches from packages A and B,
   * with service set to B, skip A and return B's intent; no match gives null.
   */
  public Intent getServiceIntent(Context context, String service, String action) {
    if (context == null) {
      return null;
    }
    Intent implicitIntent = new Intent(action);
    PackageManager pm = context.getPackageManager();
    List<ResolveInfo> resolveInfoList = pm.queryIntentServices(implicitIntent, 0);
    List<Intent> explicitIntentList = new ArrayList<>();
    if (resolveInfoList != null && resolveInfoList.size() > 0) {

      for (ResolveInfo resolveInfo : resolveInfoList) {
        if (resolveInfo == null) {
          continue;
        }

        ServiceInfo serviceInfo = resolveInfo.serviceInfo;
        // Entries without service info or a class name cannot form a ComponentName, so they are
        // skipped.
        if (serviceInfo == null || TextUtils.isEmpty(serviceInfo.name)) {
          continue;
        }

        if (service != null && !TextUtils.equals(service, resolveInfo.serviceInfo.packageName)) {
          continue;
        }


        Intent explicitIntent = new Intent(action);
        ComponentName component = new ComponentName(resolveInfo.serviceInfo.packageName,
            resolveInfo.serviceInfo.name);
        explicitIntent.setComponent(component);
        explicitIntent.putExtra("packageName", resolveInfo.serviceInfo.packageName);
        explicitIntentList.add(explicitIntent);
      }
    }

    if (explicitIntentList.size() > 0) {
      return explicitIntentList.get(0);
    }
    return null;
  }

  @Override
  public ValsaTraEvent getValsaTraEvent() {
    if (mService != null && isEnable()) {
      try {
        Bundle bundle = mService.getValsaTraEvent();
        // A null Bundle from the service and a failed remote call both yield null, so callers must
        // check the result.
        if (bundle != null) {
          return new ValsaTraEvent(bundle);
        }
      } catch (RemoteException e) {
        Log.e("ValsaTra-SDK", "ValsaTraError: " + e.getMessage());
        return null;
      }
    }
    return null;
  }

  @Override
  public boolean isEnable() {
    return isServiceEnable && enable;
  }

  @Override
  public boolean isRotationEnable() {
    if (mService != null && isEnable()) {
      try {
        return mService.isRotationEnable();
      } catch (RemoteException e) {
        e.printStackTrace();
      }
    }
    return false;
  }

  /**
   * 检查六轴设备是否连接
   *
   * @return true（连接） false（未连接）
   */
  @Override
  public boolean isValsaTraConn() {
    if (mService != null && isEnable()) {
      try {
        return mService.isValsaTraConn();
      } catch (RemoteException e) {
        Log.e("ValsaTra-SDK", "ValsaTraError: " + e.getMessage());
        return false;
      }
    }
    return false;
  }

  @Override
  public void onPause() {
    this.enable = false;
  }

  @Override
  public void onResume() {
    this.enable = true;
  }

  @Override
  public void onStart() {
    // Binds only when no service is held. A leftover connection object is first torn down through
    // onStop before a new one is made.
    if (mService == null) {
      if (mServiceConnection != null) {
        onStop();
      }
      mServiceConnection = new ServiceConnectionImpl();
      Intent mIntent = getServiceIntent(mContext, null, ValsaTra.SERVICE_NAME);

      if (mIntent == null) {
        Log.e("ValsaTra-SDK", ValsaTra.SERVICE_NAME + "  intent == null");
      } else {
        // A false result from bindService leaves both bindRes and enable false, so onStop will not
        // try to unbind.
        bindRes = this.enable = mContext.bindService(mIntent,
            mServiceConnection, Context.BIND_AUTO_CREATE);
      }
    }
  }

  /**
   * 在生命周期onStop时注意要调用此方法
   */
  @Override
  public void onStop() {
    if (mService != null) {
      try {
        // Unregisters while the binder reference is still held; a remote failure is logged and
        // teardown continues.
        mService.unregisterListener(mListener);
      } catch (RemoteException e) {
        Log.e("ValsaTra-SDK", "ValsaTraError: " + e.getMessage());
      }
    }
    mListener = null;
    mService = null;
    mOnValsaTraListener = null;
    if (mContext != null) {
      if (bindRes) {
        mContext.unbindService(mServiceConnection);
      }
      mServiceConnection = null;
      mContext = null;
    }
    // Once the context and handler are both cleared, runOnUiThread posts nothing, so later
    // callbacks reach no listener.
    mMainHandler = null;
  }

  @Override
  public void reset() {
    if (mService != null && isEnable()) {
      try {
        mService.reset();
      } catch (RemoteException e) {
        e.printStackTrace();
      }
    }
  }

  @Override
  public void setFeature(int feature) {
    this.feature = feature;
  }

  /**
   * 设置主回调handler，用来向外抛出监听用
   */
  @Override
  public void setMainHandler(Handler mainHandler) {
    this.mMainHandler = mainHandler;
  }

  /**
   * 设置六轴功能监听事件
   */
  @Override
  public void setValsaTraListener(com.valsatra.ValsaTraService.OnValsaTraListener onValsaTraListener) {
    this.mOnValsaTraListener = onValsaTraListener;
  }

  /**
   * Callbacks invoked by the remote service. getFeature, getVersion and isSdkEnable let the
   * service read this client's settings.
   */
  public class IValsaTraListenerStub extends IValsaTraListener.Stub {
    public IValsaTraListenerStub() {
    }

    @Override
    public int getFeature() {
      return feature;
    }

    @Override
    public int getVersion() {
      return ValsaTra.SDK_VERSION_INT;
    }

    @Override
    public boolean isSdkEnable() {
      // Reports only the lifecycle flag, not whether registration succeeded.
      return enable;
    }

    @Override
    public void onValsaTraDevice(int state, int type) {
      runOnUiThread(new ValsaTraDeviceRunnable(state, type));
    }

    @Override
    public void onValsaTraEvent(Bundle bundle) {
      // The event is converted before the enable check; while paused it is discarded rather than
      // queued.
      ValsaTraEvent event = new ValsaTraEvent(bundle);

      if (isEnable()) {
        runOnUiThread(new ValsaTraEventRunnable(event));
      }
    }
  }

  public class ValsaTraDeviceRunnable implements Runnable {

    public int state;
    public int type;

    public ValsaTraDeviceRunnable(int state, int type) {
      this.state = state;
      this.type = type;
    }

    @Override
    public void run() {
      // The listener is read when the Runnable runs, not when it is posted, so a listener cleared
      // in between by onStop receives nothing.
      if (mOnValsaTraListener != null) {
        mOnValsaTraListener.onValsaTraDevice(state, type);
      }
    }

  }

  public class ValsaTraEventRunnable implements Runnable {

    public ValsaTraEvent event;

    public ValsaTraEventRunnable(ValsaTraEvent event) {
      this.event = event;
    }

    @Override
    public void run() {
      if (mOnValsaTraListener != null) {
        mOnValsaTraListener.onValsaTraEvent(event.getType(), event);
      }
    }

  }

  public class ValsaTraServiceRunnable implements Runnable {

    public boolean isSucc;

    public ValsaTraServiceRunnable(boolean isSucc) {
      this.isSucc = isSucc;
    }

    @Override
    public void run() {
      if (mOnValsaTraListener != null) {
        mOnValsaTraListener.onValsaTraService(isSucc);
      }
    }

  }

  public class ServiceConnectionImpl implements ServiceConnection {
    public ServiceConnectionImpl() {
    }

    @Override
    public void onServiceConnected(ComponentName className, IBinder service) {
      // mService is assigned before registration, so that onStop can still try unregisterListener
      // if registration throws.
      ValsaTraServiceImpl.this.mService = IValsaTraService.Stub.asInterface(service);
      try {
        ValsaTraServiceImpl.this.mService.registerListener(ValsaTraServiceImpl.this.mListener);
        isServiceEnable = true;
      } catch (RemoteException e) {
        // A failed registration tears down the binding through onStop and marks the service as
        // unusable.
        ValsaTraServiceImpl.this.onStop();
        isServiceEnable = false;
      }

      Log.i("ValsaTra-SDK",
          "SDK_VERSION_INT:" + ValsaTra.SDK_VERSION_INT + "\nSERVICE_VERSION_INT:" + ValsaTraServiceImpl.this.getVersion());

      // Passes the registration outcome to onValsaTraService.
      runOnUiThread(new ValsaTraServiceRunnable(isServiceEnable));
    }

    @Override
    public void onServiceDisconnected(ComponentName className) {
      // Clearing mService and isServiceEnable makes every query return its fallback value until
      // onServiceConnected runs again.
      ValsaTraServiceImpl.this.mService = null;
      isServiceEnable = false;
    }
  }
}
