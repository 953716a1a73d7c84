package x.core.manager;

import android.graphics.SurfaceTexture;
import android.media.MediaPlayer;
import android.opengl.GLES11Ext;
import android.opengl.GLES20;
import android.view.Surface;

import com.brisato.lib.vr.BrisatoVRService;

import java.io.IOException;

import javax.microedition.khronos.opengles.GL10;

/**
 * Plays video into an external OES texture. New frames are flagged by onFrameAvailable and taken
 * in by updateTexture.
 */
public class MediaPlayerManager implements SurfaceTexture.OnFrameAvailableListener
{
	/* true: a new frame is available */
	public boolean mNeedUpdate;

	public MediaPlayer mMediaPlayer;
	public SurfaceTexture mSurfaceTexture;   //SurfaceTexture class can be used to capture frames from an image stream as an OpenGL ES texture.
	public int textureId;

	public BrisatoVRService mNVRService;
	public boolean m_InitMdeiaPlayer = false;
	public int m_DurationTime;     //get total time.
	public MediaPlayer.OnPreparedListener mOnPreparedListener;

	public MediaPlayerManager(BrisatoVRService nvrService)
	{
		// Starts true so the first updateTexture call fetches a transform matrix.
		mNeedUpdate = true;
		this.mNVRService = nvrService;

		// createTextureID makes GL calls that need a current context. The only check is that the
		// thread name contains "GL".
		if (!Thread.currentThread().getName().contains("GL"))
		{
			throw new RuntimeException("Must instance in a GLThread !!!!!!");
		}

		initMediaPlayer();
	}

	/*
	 * Create an external OES texture that receives the video frames.
	 */
	private int createTextureID()
	{
		int[] texture = new int[1];
		// SurfaceTexture needs a GL_TEXTURE_EXTERNAL_OES texture, not a GL_TEXTURE_2D one.
		GLES20.glGenTextures(1, texture, 0);    //create a texture.
		GLES20.glBindTexture(GLES11Ext.GL_TEXTURE_EXTERNAL_OES, texture[0]);    //bind on texture[0]
		GLES20.glTexParameterf(GLES11Ext.GL_TEXTURE_EXTERNAL_OES,GLES20.GL_TEXTURE_MIN_FILTER, GL10.GL_LINEAR);    //zoom out the texture,
		GLES20.glTexParameterf(GLES11Ext.GL_TEXTURE_EXTERNAL_OES,GLES20.GL_TEXTURE_MAG_FILTER, GL10.GL_LINEAR);    // zoom in the texture,
		GLES20.glTexParameterf(GLES11Ext.GL_TEXTURE_EXTERNAL_OES,GLES20.GL_TEXTURE_WRAP_S, GL10.GL_CLAMP_TO_EDGE);
		GLES20.glTexParameterf(GLES11Ext.GL_TEXTURE_EXTERNAL_OES,GLES20.GL_TEXTURE_WRAP_T, GL10.GL_CLAMP_TO_EDGE);

		return texture[0];    //return the texture id.
	}

	private void initMediaPlayer()
	{
		textureId = createTextureID();    //create an texturename, put it into the texture state.
		initAndroidMediaPlayer();
	}

	/*
	 * For play video, get current position.
	 */
	public int getCurrentPosition()
	{
		return mMediaPlayer.getCurrentPosition();
	}

	public int getTextureId()
	{
		return textureId;
	}

	/*
	 * For play video, get total time.
	 */
	public int getTotalTime()
	{
		m_DurationTime = mMediaPlayer.getDuration();
		return m_DurationTime;
	}

	public void initAndroidMediaPlayer()
	{
		// Does nothing while a player exists. After release() sets it to null, play() builds a new
		// player and SurfaceTexture on the same textureId.
		if (null != mMediaPlayer){
			return;
		};

		//  SurfaceTexture.OnFrameAvailableListener            When new frame come, call this function ---- onFrameAvailable
		mMediaPlayer = new MediaPlayer();
		mSurfaceTexture = new SurfaceTexture(textureId);    //Construct a new SurfaceTexture to stream images. When the new image is available, SurfaceTexture object callback OnFrameAvailableListener
		mSurfaceTexture.setOnFrameAvailableListener(this);

		// set surface
		Surface surface = new Surface(mSurfaceTexture);
		mMediaPlayer.setSurface(surface);

		// Playback starts on its own once prepareAsync finishes.
		mOnPreparedListener = new MediaPlayer.OnPreparedListener()
		{
			@Override
			public void onPrepared(MediaPlayer mp)
			{
				mMediaPlayer.seekTo(0);
				mMediaPlayer.start();
			}
		};

		m_InitMdeiaPlayer = true;
		mMediaPlayer.setOnPreparedListener(mOnPreparedListener);

	}

	public boolean isPlay()
	{
		return mMediaPlayer.isPlaying();
	}

	/**
	 * This may run on a thread other than the GL thread, so it only sets a flag and notifies.
	 * updateTexImage is left to updateTexture.
	 */
	@Override
	public void onFrameAvailable(SurfaceTexture surfaceTexture)
	{
		//Called when a new frame is arrive
		mNeedUpdate = true;
		if (null != mNVRService)
		{
			mNVRService.notifyVideoFrameUpdate();
		}
	}

	/*
	 * For play video, media player.
	*/
	public void pause()
	{
		mMediaPlayer.pause();
		if (null != mNVRService)
		{
			mNVRService.stopVideoMode();
			mNVRService.showGaze();
		}
	}

	public void play(String filePath)
	{
		if (null == mMediaPlayer){
			initAndroidMediaPlayer();
		};
		if (null != mMediaPlayer)
		{
			// reset returns the player to idle so setDataSource is allowed for a new file.
			mMediaPlayer.reset();
			try
			{
				mMediaPlayer.setDataSource(filePath);
				mMediaPlayer.prepareAsync();

				if (null != mNVRService){
					mNVRService.startVideoMode();
					mNVRService.hideGaze();
					return;
				};
			}
			catch (IllegalArgumentException e)
			{
				e.printStackTrace();
			}
			catch (SecurityException e)
			{
				e.printStackTrace();
			}
			catch (IllegalStateException e)
			{
				e.printStackTrace();
			}
			catch (IOException e)
			{
				e.printStackTrace();
			}

		}
	}

	/**
	 * After this, only play() and initAndroidMediaPlayer() handle the null player. The other
	 * methods dereference mMediaPlayer directly.
	 */
	public void release()
	{
		if (null != mMediaPlayer)
		{
			try
			{
				mMediaPlayer.stop();
			}
			catch (IllegalStateException e)
			{
				e.printStackTrace();
			}
			if (null != mNVRService)
			{
				mNVRService.stopVideoMode();
			}
			mMediaPlayer.release();
			mMediaPlayer = null;
		}
	}

	public void reset()
	{
		mMediaPlayer.reset();
	}

	/* video skip to the time point identified by  msec that you set */
	public void setCurrentPosition(int msec)
	{
		mMediaPlayer.seekTo(msec);
	}

	public void start()
	{
		mMediaPlayer.start();
		if (null != mNVRService){
			mNVRService.startVideoMode();
			mNVRService.hideGaze();
		};
	}

	public void stop()
	{
		mMediaPlayer.stop();
		if (null != mNVRService){
			mNVRService.stopVideoMode();
			mNVRService.showGaze();
		};
	}
	/*
	*  For play video, updater texture data.
	*  When there is new frames, we renew the video texture
	*/
	public boolean updateTexture(float[] tx)
	{
		// This must run on the GL thread. tx needs at least 16 floats for the 4x4 matrix. It
		// returns true only once per frame signalled by onFrameAvailable.
		mSurfaceTexture.updateTexImage();   //Update the texture image to the most recent frame from the image stream
		if (mNeedUpdate)
		{
			mSurfaceTexture.getTransformMatrix(tx);    //Get latest Transformation MX
			mNeedUpdate = false;
			return true;
		}
		return false;
	}

}
