/*
 * Gates a service behind SDK pay mode, keystore, plugin declaration and SDK-version checks, run
 * from the constructor. When all checks pass, it registers for server verification and asks the
 * subclass whether it can initialize. Verification results set available, and when it is false the
 * service is stopped. Outcomes are kept in three tri-state ints so that error listeners added
 * later get the first known result replayed.
 */
package com.brisato.service;

import android.content.Context;
import android.util.Log;

import com.brisato.lib.vr.BrisatoVR;
import com.brisato.lib.vr.listener.NVRVerifyListener;
import com.brisato.lib.vr.verify.BrisatoPluginManager;

import java.util.ArrayList;
import java.util.List;

public abstract class BrisatoBaseVerifyService extends BrisatoService
{
	/**
	 * Stays null until the first setServiceErrorListener call creates it; every notifier loop
	 * checks for null first.
	 */
	public List<IServiceErrorListener> mServiceErrorListener;
	public boolean available = false;//服务是否可用
	public int onServerVerifyFailed = -1;//服务端校验结果， -1表示未知，0为失败
	public int onKeyStoreException = -1;//密钥文件校验结果,-1表示未知，0为失败
	public int onServiceReady = -1;//服务启动结果， -1表示未知，0为失败，1为成功
	public boolean serviceConnected = false;//sdk服务是否连接

	public boolean isServiceConnected()
	{
		return serviceConnected;
	}

	public boolean isServiceAvailable(){
		return available;
	}

	/**
	 * This field initializer runs before preInit in the constructor, so the listener already
	 * exists when it is registered. stopService sets it to null.
	 */
	public NVRVerifyListener nvrVerifyListener = new NVRVerifyListener()
	{
		@Override
		public void onVerifyFailed(int respondID)
		{
			onServerVerifyFailed = 0;
			if(mServiceErrorListener != null)
			{
				for(int i = 0; i < mServiceErrorListener.size(); i++)
					mServiceErrorListener.get(i).onServerVerifyFailed();
			}
			// Error listeners are notified first, then verifyResult decides availability from the
			// response id.
			verifyResult(respondID);
		}

		@Override
		public void onVerifySuccess()
		{
			// 0 falls outside the failure range 1..10, so success goes on to the plugin-support
			// check.
			verifyResult(0);
		}
	};
	
	public BrisatoBaseVerifyService(Context context)
	{
		super(context);
		// Called from the constructor, so readyToInit runs before any subclass field initializers.
		preInit();
	}

	public void verifyResult(int respondID)
	{
		// 1..10 为校验失败的返回码
		if ( respondID > 0 && respondID <= 10 )
		{
			available = false;
			BrisatoVR.logDebug("BrisatoBaseVerifyService.verifyResult failed, " + respondID + ". stop service......");
		}
		else
		{
			// For example, respondID 0 or 11 both reach this line, and availability depends only
			// on plugin support.
			available = BrisatoVR.isPluginSupported(getVerifyPluginId());
		}
		if ( !available )
			stopService();
	}
	
	public void preInit()
	{		if(BrisatoVR.getSDKPayMode() == 0)
		{
			Log.d("ccc", "free version do not need preInit !");
			return;
		}
		if(!BrisatoPluginManager.getInstance().isProKeyStore())
		{
			Log.w("ccc", ">>>>> KeyStore verify failed, because keystore is not brisato ! ");
			available = false;
			onKeyStoreException = 0;
			if(mServiceErrorListener != null)
			{
				for(int i = 0; i < mServiceErrorListener.size(); i++)
					mServiceErrorListener.get(i).onKeyStoreException();
			}
			return;
		}
		if(!BrisatoVR.isPluginDeclared(this.getVerifyPluginId())){
			Log.w("ccc", this.getClass().getSimpleName() + " preInit faild, because not declare plugin id !!!");
			return;
		}
		// The verify listener is registered only on SDK 223 and above. Older SDKs return with
		// available unchanged.
		if(BrisatoVR.getSdkVersion() >= 223)
		{
			BrisatoPluginManager.getInstance().registerVerifyListener(nvrVerifyListener);
			available = readyToInit();
		}else{
			Log.w("ccc", this.getClass().getSimpleName() + " preInit faild, because nvr_v2 sdk version " + BrisatoVR.getSdkVersion() + " < 223 !!!");
		}
	}

	public abstract boolean readyToInit();

	public abstract void readyToExit();

	public abstract int getVerifyPluginId();

	public void setServiceErrorListener(IServiceErrorListener listener)
	{
		if(mServiceErrorListener == null)
			mServiceErrorListener = new ArrayList<>();
		if(listener != null && !mServiceErrorListener.contains(listener))
		{
			mServiceErrorListener.add(listener);
			// Only the first known state is replayed. For example, with onServiceReady -1 and
			// onKeyStoreException 0, the new listener receives only onKeyStoreException.
			if(onServiceReady >= 0)
			{
				listener.onServiceReady(getServiceType(), onServiceReady == 1);
				return;
			}
			if(onKeyStoreException >= 0)
			{
				listener.onKeyStoreException();
				return;
			}
			if(onServerVerifyFailed >= 0)
			{
				listener.onServerVerifyFailed();
				return;
			}
		}
	}

	@Override
	public void stopService()
	{
		// The listener is unregistered before the reference is cleared. Then the subclass releases
		// its resources, the three states are reset to unknown, and available is set false last,
		// after super.stopService.
		BrisatoPluginManager.getInstance().unregisterVerifyListener(nvrVerifyListener);
		nvrVerifyListener = null;
		readyToExit();
		onServerVerifyFailed = -1;
		onServiceReady = -1;
		onKeyStoreException = -1;
		super.stopService();
		available = false;
	}

	public interface IServiceErrorListener{
		void onServiceReady(BrisatoService.TYPE type, boolean ready);
		void onKeyStoreException();
		void onServerVerifyFailed();
	}
}
