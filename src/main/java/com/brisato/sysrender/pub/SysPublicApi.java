package com.brisato.sysrender.pub;

import android.os.Bundle;
import android.os.Handler;

/**
 * 三维系统 {@link SysPublicApi} 为上层应用提供了向系统层设置或获取数据的相关接口，支持发送数据、按键监听、设置模式锁定、设置和获取安全区域。
 */
public interface SysPublicApi {
	/**
	 * Target IDs for sendData, registerDisplayRec and unregisterDisplayRec.
	 */
	int TARGET_ID_XRVIEW = 0;
	int TARGET_ID_SYSUI = 1;
	int TARGET_ID_NSR = 100;
	/**
	 * Short.MAX_VALUE is 32767, so it stays clear of the small per-target IDs above.
	 */
	int TARGET_ID_BROADCAST = Short.MAX_VALUE;
	
	/**
	 * 初始化上下文
	 * @return true if 初始化成功
	 */
	boolean initApi();
	/**
	 * 销毁上下文
	 */
	void destroyApi();
	
	
	/**
	 * 检查系统层服务连接是否成功
	 * @return true:连接成功；false:连接失败
	 * @see #initApi()
	 */
	boolean hasConnectService();
	
	/**
	 * 设置三维系统安全区域。
	 * @param safeArea
	 * @see #getProtectedBoundary()
	 */
	boolean setProtectedBoundary(SysProtectedBoundary safeArea);
	/**
	 * 获取三维系统安全区域
	 * @see #setProtectedBoundary(SysProtectedBoundary)
	 */
	SysProtectedBoundary getProtectedBoundary();
	
	
	/**
	 * 开启或关闭安全区域功能。
	 * @param enable true:开启；false:关闭
	 */
	void setEnableProtectedBoundary(boolean enable);
	/**
	 * 是否已开启安全区域功能
	 * @see #setEnableProtectedBoundary(boolean)
	 */
	boolean isEnableProtectedBoundary();
	
	/**
	 * 检测系统层是否支持安全区域功能
	 */
	boolean isSupportProtectedBoundary();

	/**
	 * 发送数据到目标进程
	 * @param targetId 目标进程ID
	 * @param what 信息识别码
	 * @param data 传输数据
	 * @see #registerDisplayRec(int)
	 * @see #unregisterDisplayRec(int)
	 */
	int sendData(int targetId, int what, Bundle data);
	/**
	 * 注册通讯回调
	 * @param targetId 目标进程ID
	 */
	void registerDisplayRec(int targetId);
	/**
	 * 释放通讯回调
	 * @param targetId 目标进程ID
	 */
	void unregisterDisplayRec(int targetId);
	
	/**
	 * 注册KeyEvent监听器
	 */
	void registerSysKeyListener(SysKeyListener keyListener, android.os.Handler handler);
	/**
	 * 注销KeyEvent监听器
	 */
	void unregisterSysKeyListener(SysKeyListener keyListener);
	
	
	/**
	 * 锁定当前app的模式
	 */
	void lockCurAppMode();
	
	/**
	 * 解锁当前app的模式
	 */
	void unlockCurAppMode();
}
