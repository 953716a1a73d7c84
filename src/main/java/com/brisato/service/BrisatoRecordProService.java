/*
 * Provides video capture and screenshots by forwarding to the BrisatoVideoCapture singleton, but
 * only while the inherited available flag is true. The startCapture overloads fill in missing
 * arguments and funnel into the five-argument listener form: the listener becomes null, bitRate
 * becomes the inherited bitRate field, maxDuration becomes -1, and isAnaBuff becomes true. The
 * screenshot overloads converge the same way, on the three-argument form with a null callback and
 * rightAndLever false. verifyResult announces VIDEO_CAPTURE as ready to listeners once
 * verification passes, and stopService also stops capture.
 */
package com.brisato.service;

import android.content.Context;
import android.util.Log;

import com.brisato.lib.vr.listener.NVRScreenShotListener;
import com.brisato.lib.vr.listener.NVRVideoCaptureListener;
import com.brisato.lib.vr.verify.BrisatoPluginManager;
import com.brisato.lib.vr.video.BrisatoVideoCapture;

public class BrisatoRecordProService extends BrisatoRecordService
{

	public BrisatoRecordProService(Context context)
	{
		super(context);
	}

	@Override
	public void startCapture(NVRVideoCaptureListener listener, String filePath, int bitRate, int maxDuration, boolean isAnaBuff)
	{
		// Every startCapture overload ends here, so this is the one place verification is checked
		// for recording; on failure the listener, if any, gets onFailed and nothing reaches
		// BrisatoVideoCapture.
		if (!available)
		{
			Log.e("ccc", "startCapture failed, because verify failed !!!");
			if (listener != null) listener.onFailed();
			return;
		}

		BrisatoVideoCapture.getInstance().startCapture(listener, this, filePath, bitRate, maxDuration, isAnaBuff);
	}
	
	@Override
	public void startCapture(String filePath)
	{
		// Traced through: startCapture("a.mp4") becomes ("a.mp4", -1), then ("a.mp4", bitRate,
		// -1), then (null, "a.mp4", bitRate, -1), and finally (null, "a.mp4", bitRate, -1, true).
		startCapture(filePath, -1);
	}

	@Override
	public void startCapture(String filePath, boolean isAnaBuff)
	{
		startCapture(filePath, -1, isAnaBuff);
	}

	@Override
	public void startCapture(String filePath, int maxDuration)
	{
		// Uses the bitRate field, which is BIT_RATE (4000000) unless setBitRate changed it.
		startCapture(filePath, bitRate, maxDuration);
	}


	@Override
	public void startCapture(String filePath, int maxDuration, boolean isAnaBuff)
	{
		startCapture(filePath, bitRate, maxDuration, isAnaBuff);
	}

	@Override
	public void startCapture(String filePath, int bitRate, int maxDuration)
	{
		startCapture(null, filePath, bitRate, maxDuration);
	}

	@Override
	public void startCapture(String filePath, int bitRate, int maxDuration, boolean isAnaBuff)
	{
		startCapture(null, filePath, bitRate, maxDuration, isAnaBuff);
	}


	@Override
	public void startCapture(NVRVideoCaptureListener listener, String filePath, int maxDuration)
	{
		startCapture(listener, filePath, bitRate, maxDuration);
	}


	@Override
	public void startCapture(NVRVideoCaptureListener listener, String filePath, int bitRate, int maxDuration)
	{
		// When the caller gives no isAnaBuff value, it is passed on as true.
		startCapture(listener, filePath, bitRate, maxDuration, true);
	}


	@Override
	public void startCapture(NVRVideoCaptureListener listener, String filePath, int maxDuration, boolean isAnaBuff)
	{
		startCapture(listener, filePath, bitRate, maxDuration, isAnaBuff);
	}

	@Override
	public void startScreenShot(String filePath)
	{
		startScreenShot(filePath, null);
	}

	@Override
	public void startScreenShot(String filePath, NVRScreenShotListener callback)
	{
		startScreenShot(filePath, callback, false);
	}

	@Override
	public void startScreenShot(String filePath, NVRScreenShotListener callback, boolean rightAndLever)
	{
		// When verification has not passed, the callback is not called; the only trace is the log
		// line.
		if (!available)
		{
			Log.e("ccc", "startScreenShot failed, because verify failed !!!!");
			return;
		}

		BrisatoVideoCapture.getInstance().startScreenShot(this, filePath, callback, rightAndLever);
	}

	@Override
	public void stopCapture()
	{
		// Not gated on available, so stopping is always passed on to BrisatoVideoCapture.
		BrisatoVideoCapture.getInstance().stopCapture();
	}

	@Override
	public void stopService()
	{
		super.stopService();
		// Stops capture after the base shutdown, so a recording in progress is ended along with
		// the service.
		BrisatoVideoCapture.getInstance().stopCapture();
	}

	@Override
	public void verifyResult(int sourceResult)
	{
		super.verifyResult(sourceResult);

		if (available)
		{
			//verification result callback
			serviceConnected = true;
			onServiceReady = 1;						
			if (mServiceErrorListener!=null)
			{
				// Each registered listener is told VIDEO_CAPTURE is ready.
				for (int i = 0; i < mServiceErrorListener.size(); i++)
				{
					mServiceErrorListener.get(i).onServiceReady(TYPE.VIDEO_CAPTURE, true);
				}
			}
		}
	}

	@Override
	public boolean readyToInit()
	{
		return true;
	}

	@Override
	public void readyToExit()
	{

	}

	@Override
	public int getVerifyPluginId()
	{
		// Verification for this service uses the record plugin id.
		return BrisatoPluginManager.getInstance().getRecordPluginId();
	}

	@Override
	public boolean isRecordSupport()
	{
		return true;
	}
}
