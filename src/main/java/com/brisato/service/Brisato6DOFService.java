/*
 * Holds the state shared by the 6DoF services: the listener registry, the data mode, the time of
 * the last event and the cached BrisatoVRService. Subclasses supply start, stop and reset, and
 * they override the notify and resetDeviceInfo hooks, which are no-ops here. destroy empties the
 * listener registry.
 */
package com.brisato.service;

import android.content.Context;

import com.brisato.lib.vr.BrisatoVRService;

import java.util.ArrayList;

/**
 * 头显位置追踪Service
 */
public abstract class Brisato6DOFService extends BrisatoBaseVerifyService
{
	public static final int MODE_NONE = 0; //没有外接设备
	public static final int MODE_ROTATION = 1;//只有6dof四元数
	public static final int MODE_POSITION = 2;//只有6dof位置数据
	public static final int MODE_ROTATION_POSITION = 3;//输出四元数和位置数据

	public long lastValsaTraEventTime = 0;//上一次六动数据时间，用于判断六动数据更新是否正常
	public int modeType = 0;//外接6dof设备的数据模式，取值为 MODE_* 常量
	public BrisatoVRService brisatoVRService;

	/**
	 * 6Dof监听器
	 */
	public static interface IBrisato6DOFListener
	{
		public void onHeadPosition(float[] headPos);
	}

	/**
	 * Register, unregister and destroy all synchronize on this list itself.
	 */
	public ArrayList<IBrisato6DOFListener> mBrisato6DOFListenerList = new ArrayList<IBrisato6DOFListener>();

	public Brisato6DOFService(Context context)
	{
		super(context);
	}

	/**
	 * 6Dof监听器，注册监听器来获取六动数据
	 * 
	 * @param l 监听器
	 */
	public void registerBrisato6DOFListener(IBrisato6DOFListener l)
	{
		if (l == null)
			return;

		synchronized (mBrisato6DOFListenerList)
		{
			// Duplicates are ignored, so registering the same listener twice still gives it only
			// one callback.
			if (!mBrisato6DOFListenerList.contains(l))
				mBrisato6DOFListenerList.add(l);
		}
	}

	/**
	 * 6Dof监听器，取消注册监听器
	 * 
	 * @param l 监听器
	 */
	public void unregisterBrisato6DOFListener(IBrisato6DOFListener l)
	{
		if (l == null)
			return;

		synchronized (mBrisato6DOFListenerList)
		{
			if (mBrisato6DOFListenerList.contains(l))
				mBrisato6DOFListenerList.remove(l);
		}
	}

	/**
	 * 是否提供6dof数据的设备
	 */
	public boolean isDeviceConnected()
	{
		// The base version always reports no device.
		return false;
	}

	public boolean isPositionMode()
	{
		return this.modeType == MODE_POSITION;
	}

	public boolean hasRotationMode()
	{
		// True for modes 1 and 3, the two modes that output quaternion data.
		return modeType == MODE_ROTATION || modeType == MODE_ROTATION_POSITION;
	}

	public abstract void reset();

	public abstract void stop();

	public void destroy()
	{
		synchronized (mBrisato6DOFListenerList)
		{
			mBrisato6DOFListenerList.clear();
		}
	}

	public abstract void start();

	public long getLastValsaTraEventTime()
	{
		return lastValsaTraEventTime;
	}

	public void setLastValsaTraEventTime(long time)
	{
		lastValsaTraEventTime = time;
	}

	public void notifyPositionData(float x, float y, float z)
	{

	}

	public void notifyRotationData(float[] rMatrix)
	{

	}

	public void resetDeviceInfo()
	{

	}

	public int getModeType()
	{
		return modeType;
	}

	public void setModeType(int value)
	{
		// No range check is made; callers pass the MODE_* constants.
		modeType = value;
	}

	public BrisatoVRService getBrisatoVRService()
	{
		return brisatoVRService;
	}

	public void setBrisatoVRService(BrisatoVRService value)
	{
		brisatoVRService = value;
	}
}
