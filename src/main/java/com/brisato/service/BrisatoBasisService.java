/*
 * Defines the QR scanning contract and a synchronized, duplicate-free registry of QR listeners.
 * Subclasses report scan results through onQRCode using the SUCC or FAIL codes, and destroy
 * empties the registry.
 */
package com.brisato.service;

import android.content.Context;
import android.graphics.SurfaceTexture;

import java.util.ArrayList;

public abstract class BrisatoBasisService extends BrisatoBaseVerifyService
{
	/**
	 * SUCC and FAIL are the values passed as the result argument of onQRCode.
	 */
	public static final int SUCC = 1;
	public static final int FAIL = 2;

	public abstract void scanQR(SurfaceTexture surface, int screen);
	public abstract void onResume();
	public abstract void onPause();
	public abstract void setScanQRPreviewSize(int w, int h);
	
	/**
	 * Register, unregister and destroy all synchronize on this list.
	 */
	public ArrayList<IQRCodeListener> mIQRCodeListener = new ArrayList<IQRCodeListener>();
	/**
	 * 二维码回调接口
	 */
	public interface IQRCodeListener
	{
		public void onQRCode(int result , String text);
	}

	public BrisatoBasisService(Context context)
	{
		super(context);
	}
	
	public void registerIQRCodeListener(IQRCodeListener l)
	{
		if(l == null)
			return;
		
		synchronized (mIQRCodeListener)
		{
			if(!mIQRCodeListener.contains(l))
				mIQRCodeListener.add(l);
		}
	}
	
	public void unregisterIQRCodeListener(IQRCodeListener l)
	{
		if(l == null)
			return;
		
		synchronized (mIQRCodeListener)
		{
			if(mIQRCodeListener.contains(l))
				mIQRCodeListener.remove(l);
		}
	}
	
	/**
	 * Subclasses that override destroy call this first so that the listeners are dropped before
	 * their own cleanup.
	 */
	public void destroy()
	{
		synchronized (mIQRCodeListener)
		{
			mIQRCodeListener.clear();
		}
	}
}
