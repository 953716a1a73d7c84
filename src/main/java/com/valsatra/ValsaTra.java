/*
 * Entry point and constant holder for the six-axis SDK: getValsaTraService wraps the given context
 * in a new service client, and the nested classes hold the int codes for connection state, device
 * and feature that callers pass or receive.
 */
package com.valsatra;

import android.content.Context;

public class ValsaTra {

  /**
   * 版本号
   */
  public static final int SDK_VERSION_INT = 1;

  /**
   * 六轴服务，跟6dof相关的操作都需要连接到这个服务模块
   * */
  public static final String SERVICE_NAME = "ralvaren.valsatra.service";

  /**
   * 获取六轴功能服务
   *
   * @param context 用于6dof服务功能装载的上下文
   */
  public static ValsaTraService getValsaTraService(Context context) {
    // Each call creates a separate instance and nothing is cached, so the caller keeps the
    // returned object to drive its lifecycle.
    return new ValsaTraServiceImpl(context);
  }


  /**
   * 六轴连接状态
   * */
  public class Connect {
    /**
     * 已连接
     * */
    public static final int CONNECTED = 1;
    /**
     * 未连接
     */
    public static final int DISCONNECTED = 2;
  }

  /**
   * 六轴设备
   * */
  public enum Name {
    /**
     *   英特尔实感六轴摄像头
     */
    INTEL_REAL_SENSE
  }

  public class Device {
    /**
     *  英特尔实感六轴摄像头
     */
    public static final int INTEL_REAL_SENSE = 1;

  }

  public class Feature {
    /**
     * 普通六轴功能
     * */
    public static final int FEATURE_ORIGIN = 1;
    public static final int FEATURE_BRISATO = 2;
  }

}
