package com.brisato.service;

import android.content.Context;

import com.brisato.lib.vr.listener.NVRScreenShotListener;
import com.brisato.lib.vr.listener.NVRVideoCaptureListener;
import com.brisato.lib.vr.video.BrisatoVideoCapture;

/**
 * Base for recording services. It holds the bit rate and passes camera and size settings on;
 * subclasses implement the startCapture and screenshot overloads.
 */
public abstract class BrisatoRecordService extends BrisatoBaseVerifyService
{
	public static final int VIDEO_SIZE_480P = 1;
	public static final int VIDEO_SIZE_720P = 2;
	public static final int VIDEO_SIZE_1080P = 3;

	public static final int CAMERA_ID_BACK = 0;
	public static final int CAMERA_ID_FRONT = 1;
	
	/**
	 * Default bit rate for overloads that take none.
	 */
	public static final int BIT_RATE = 4000000;
		
	/**
	 * Overloads without a bitRate argument read this field at call time, so setBitRate affects
	 * only later starts.
	 */
	public int bitRate = BIT_RATE;
	
    public BrisatoRecordService(Context parent)
    {
    	super(parent);
    }
    
    public void setBitRate(int bitRate)
    {
    	this.bitRate = bitRate;
    }
    
    /*
     * Selects the camera: CAMERA_ID_BACK (0) for the rear camera,
     * CAMERA_ID_FRONT (1) for the front camera.
     */
    public void setCameraId(int cameraId)
    {
    	// Writes a static field of BrisatoVideoCapture, so the choice is shared by every user of
    	// that class. The value is not checked.
    	BrisatoVideoCapture.CAMERA_ID = cameraId;
    }
    
    /*
     * One of VIDEO_SIZE_480P, VIDEO_SIZE_720P or VIDEO_SIZE_1080P.
     */
    public void setVideoSize(int videoSize)
    {
    	// Passed on without a range check.
    	BrisatoVideoCapture.getInstance().setVideoSize(videoSize);
    }

    /*
     * NVRVideoCaptureListener and filepath and duration
     */
	public abstract void startCapture(NVRVideoCaptureListener listener, String filePath, int maxDuration);
	
	/* 
	 * NVRVideoCaptureListener and BitRate and filepath and duration
	 */
	public abstract void startCapture(NVRVideoCaptureListener listener, String filePath, int bitRate, int maxDuration);

	/*
	 * NVRVideoCaptureListener, filepath, BitRate, duration and isAnaBuff flag
	 */
	public abstract void startCapture(NVRVideoCaptureListener listener, String filePath, int bitRate, int maxDuration, boolean isAnaBuff);

	/* 
	 * NVRVideoCaptureListener, filepath, duration and isAnaBuff flag
	 */
	public abstract void startCapture(NVRVideoCaptureListener listener, String filePath, int maxDuration, boolean isAnaBuff);

	/* 
	 * Filepath only
	 */
	public abstract void startCapture(String filePath);

	/* 
	 * Filepath and duration
	 */
	public abstract void startCapture(String filePath, int maxDuration);
	
	/*
	 * Filepath, BitRate and duration
	 */
	public abstract void startCapture(String filePath, int bitRate, int maxDuration);

	/* 
	 * Filepath and isAnaBuff flag
	 */
	public abstract void startCapture(String filePath, boolean isAnaBuff);

	/*
	 * Filepath, duration and isAnaBuff flag
	 */
	public abstract void startCapture(String filePath, int maxDuration, boolean isAnaBuff);

	/*
	 * Filepath, BitRate, duration and isAnaBuff flag
	 */
	public abstract void startCapture(String filePath, int bitRate, int maxDuration, boolean isAnaBuff);
	
	public abstract void startScreenShot(String filePath);
	
	public abstract void startScreenShot(String filePath, NVRScreenShotListener callback);
	
	public abstract void startScreenShot(String filePath, NVRScreenShotListener callback, boolean rightAndLever);

	public abstract void stopCapture();
    
    /**
     * Default is false; subclasses that can record override it.
     */
    public boolean isRecordSupport()
	{
		return false;
	}
}
