/*
 * Scans QR codes through zxing's CaptureScene. Each scanQR call builds a new scene and replaces
 * the old one, and destroy, resume and pause are forwarded to the current scene. When the context
 * is an Activity, scene work runs on its UI thread; otherwise it runs on the caller's thread.
 * Decode results are sent to every registered listener as SUCC or FAIL, and a successful
 * verification marks the service ready and tells the error listeners.
 */
package com.brisato.service;

import android.app.Activity;
import android.content.Context;
import android.graphics.SurfaceTexture;

import com.google.zxing.Result;
import com.google.zxing.client.android.CaptureScene;
import com.brisato.lib.vr.verify.BrisatoPluginManager;

import java.util.ArrayList;
import java.util.List;

public class BrisatoBasisProService extends BrisatoBasisService implements CaptureScene.DecodeSuccessListener
{
	public CaptureScene captureScene;
	/**
	 * Zero keeps the scene's default size. The values are applied only when the next scanQR call
	 * builds a scene.
	 */
	public int scanQRWidth = 0, scanQRHeight = 0;
	
	public BrisatoBasisProService(Context context)
	{
		super(context);
	}

	@Override
	public boolean readyToInit()
	{
		// A true result makes preInit set available to true once its checks pass.
		return true;
	}

	@Override
	public void readyToExit()
	{
	}

	@Override
	public int getVerifyPluginId()
	{
		return BrisatoPluginManager.getInstance().getBasisPluginId();
	}

	@Override
	public void onDecodeSuccess(final Result result)
	{
		if (mIQRCodeListener.size() == 0)
			return;

		// A snapshot lets listeners unregister from inside onQRCode.
		List<IQRCodeListener> list = new ArrayList<IQRCodeListener>(mIQRCodeListener);

		for (IQRCodeListener listener : list)
		{
			// The decoded text comes from result.toString().
			listener.onQRCode(BrisatoBasisService.SUCC, result.toString());
		}
	}

	@Override
	public void onMessage()
	{
         if(mIQRCodeListener.size()==0)
             return;
        
		List<IQRCodeListener> list = new ArrayList<IQRCodeListener>(mIQRCodeListener);

		for (IQRCodeListener listener : list)
		{
			// FAIL is sent with empty text.
			listener.onQRCode(BrisatoBasisService.FAIL, "");
		}
	}

	@Override
	public void destroy()
	{
		// The superclass clears the QR listeners before the scene is destroyed.
		super.destroy();
		if(this.mContext instanceof Activity)
		{
			((Activity)mContext).runOnUiThread(new Runnable()
			{
				public void run()
				{
					// The field is read when the runnable runs, so it acts on whichever scene is
					// current at that moment.
					if(BrisatoBasisProService.this.captureScene != null)
						BrisatoBasisProService.this.captureScene.onDestroy();
				}
			});
		}else {
			if (BrisatoBasisProService.this.captureScene != null)
				BrisatoBasisProService.this.captureScene.onDestroy();
		}
	}

	@Override
	public void onResume()
	{
		if(this.mContext instanceof Activity)
		{
			((Activity)mContext).runOnUiThread(new Runnable()
			{
				public void run()
				{
					if(BrisatoBasisProService.this.captureScene != null)
						BrisatoBasisProService.this.captureScene.onResume();
				}
			});
		}else {
			if (BrisatoBasisProService.this.captureScene != null)
				BrisatoBasisProService.this.captureScene.onResume();
		}
	}

	@Override
	public void onPause()
	{
		if(this.mContext instanceof Activity)
		{
			((Activity)mContext).runOnUiThread(new Runnable()
			{
				public void run()
				{
					if(BrisatoBasisProService.this.captureScene != null)
						BrisatoBasisProService.this.captureScene.onPause();
				}
			});
		}else {
			if (BrisatoBasisProService.this.captureScene != null)
				BrisatoBasisProService.this.captureScene.onPause();
		}
	}

	@Override
	public void scanQR(SurfaceTexture surface, int screen)
	{
		// The old scene is kept so it can be destroyed after the new one is in place.
		final CaptureScene oldScene = captureScene;
		captureScene = new CaptureScene(surface,mContext,screen);
		// For example, a width of 1280 and a height of 0 skip setPreviewSize.
		if(scanQRWidth > 0 && scanQRHeight > 0)
 			captureScene.setPreviewSize(scanQRWidth, scanQRHeight);
		if(this.mContext instanceof Activity)
		{
			((Activity)mContext).runOnUiThread(new Runnable()
			{
				public void run()
				{
					if (oldScene != null)
						oldScene.onDestroy();
					// onCreate runs before the decode listener is attached, and only after the old
					// scene has been destroyed.
					captureScene.onCreate();
					BrisatoBasisProService.this.captureScene.setDecodeSuccessListener(BrisatoBasisProService.this);
				}
			});
		}else {
			if (oldScene != null)
				oldScene.onDestroy();
			captureScene.onCreate();
			captureScene.setDecodeSuccessListener(this);
		}
	}

	@Override
	public void setScanQRPreviewSize(int w, int h)
	{
		this.scanQRWidth = w;
		this.scanQRHeight = h;
	}

	@Override
	public void verifyResult(int respondID)
	{
		super.verifyResult(respondID);
		// Only on success are connected and onServiceReady set, so listeners added later get a
		// ready replay. On failure the base class has already stopped the service.
		if(available)
		{
			this.serviceConnected = true;
			this.onServiceReady = 1;
			if(this.mServiceErrorListener != null)
			{
				for(int i = 0; i < mServiceErrorListener.size(); i++)
					mServiceErrorListener.get(i).onServiceReady(BrisatoService.TYPE.BASIS, true);
			}
		}
	}
}
