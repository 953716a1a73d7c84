/*
 * Steps a gaze cursor through a list of image frames: forward one frame per onUpdate while a
 * target is gazed at, backward one frame after gaze leaves, holding at either end. Each cycle,
 * preGazeEventState clears the pending event, setGazeSelectedState records enter or exit, and
 * postGazeEventState commits any recorded event to m_GazeTargetEvent, which drives onUpdate. Frame
 * textures are built lazily from assets or the SD card and cached by frame index in
 * mAnimationTextureIds. When a texture finishes, the frame at the current index is shown again.
 */
package x.core.manager;

import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import x.core.listener.IXBitmapTextureCreateSuccessListener;
import x.core.ui.XUI;
import x.core.util.FileUtils;
import x.core.util.PicturesUtil;
import x.core.util.XLog;

public class GazeAnimationManager
{
	public enum GAZE_EVENT
	{
		GAZE_NONE,
		GAZE_ENTER,
		GAZE_EXIT,
	}
	
	/**
	 * Committed event that onUpdate acts on; it keeps its value across cycles until a non-NONE
	 * pending event replaces it.
	 */
	public GAZE_EVENT m_GazeTargetEvent = GAZE_EVENT.GAZE_NONE;
	/**
	 * Pending event for the current cycle, written by setGazeSelectedState and copied by
	 * postGazeEventState.
	 */
	public GAZE_EVENT m_GazeTargetCheckEvent = GAZE_EVENT.GAZE_NONE;
	
	public List<String> mAnimationImages = new ArrayList<String>();
	public HashMap<Integer, String> mAnimationTextureIds = new HashMap<Integer, String>();
	
	public boolean isEnableGazeAnim = false;
	public boolean isEnableGazeAnim() { return isEnableGazeAnim; }

	public int mImageNum = 0;
	public int mCurrentIndex = 0;

	public XUI.Location mAnimationImageLocation = XUI.Location.ASSETS;

	public void onUpdate(long lastTime)
	{
		if (!isEnableGazeAnim)
		{
			return;
		}

		if (m_GazeTargetEvent == GAZE_EVENT.GAZE_EXIT)
		{
			if (!isGazeUnSel())
			{
				// Runs only while the index is above 0, so exit stops at the first frame.
				updateGazeImage(--mCurrentIndex);
			}
		}
		else if (m_GazeTargetEvent == GAZE_EVENT.GAZE_ENTER)
		{
			if (!isGazeSel())
			{
				// With 4 images, repeated enter updates step the index 0, 1, 2, 3 and then stop,
				// because isGazeSel is true at 3.
				updateGazeImage(++mCurrentIndex);
			}
		}
	}

	public void postGazeEventState()
	{
		if (!isEnableGazeAnim)
		{
			return;
		}

		// If nothing was reported since preGazeEventState, the previous committed event stays, so
		// the animation keeps running toward its end frame.
		if (m_GazeTargetCheckEvent != GAZE_EVENT.GAZE_NONE)
		{
			m_GazeTargetEvent = m_GazeTargetCheckEvent;
		}
	}

	public void preGazeEventState()
	{
		if (!isEnableGazeAnim)
		{
			return;
		}

		m_GazeTargetCheckEvent = GAZE_EVENT.GAZE_NONE;
	}

	public void resetAnimation()
	{
		// force set to none When reset..
		m_GazeTargetCheckEvent = m_GazeTargetEvent = GAZE_EVENT.GAZE_NONE;
		mCurrentIndex = 0;
		// Shows frame 0 and starts its texture creation if it is not cached.
		updateGazeImage(mCurrentIndex);
	}

	/**
	 * Set resource
	 *
	 * @param images   path
	 */
	public void setGazeAnimationResource(List<String> images, XUI.Location location)
	{
		if(images == null)
		{
			return;
		}
		
		mAnimationImages.clear();
		// Cached ids are keyed by index, so they must be dropped once the indexes refer to new
		// images.
		mAnimationTextureIds.clear();
		for(int i = 0; i < images.size(); ++i)
		{
			this.mAnimationImages.add(images.get(i));
		}
		
		mImageNum = mAnimationImages.size();
		this.isEnableGazeAnim = true;
		this.mAnimationImageLocation = location;
		
		// Loading images also turns the animation on and shows frame 0.
		resetAnimation();
	}

	/**
	 * Set selected state
	 */
	public void setGazeSelectedState(boolean isSelected)
	{
		// Once enter is recorded in a cycle, a later false in the same cycle is ignored, so enter
		// wins over exit.
		if (m_GazeTargetCheckEvent == GAZE_EVENT.GAZE_ENTER && isSelected == false)
		{
			return;
		}

		m_GazeTargetCheckEvent = isSelected ? GAZE_EVENT.GAZE_ENTER : GAZE_EVENT.GAZE_EXIT;
	}

	/**
	 * Set Whether to use animation
	 */
	public void setIsEnableGazeAnim(boolean isEnableGazeAnim)
	{
		this.isEnableGazeAnim = isEnableGazeAnim;
		resetAnimation();
	}

	private boolean isGazeSel()
	{
		// Last frame index, for example 3 when there are 4 images.
		return mCurrentIndex == (mImageNum - 1);
	}

	private boolean isGazeUnSel()
	{
		return mCurrentIndex == 0 ? true : false;
	}

	private void updateGazeImage(int currentIndex)
	{
		// Indexes outside the loaded list are ignored.
		if (currentIndex >= 0 && currentIndex < mImageNum)
		{
			final String path = mAnimationImages.get(currentIndex);
			final String textureId = mAnimationTextureIds.get(currentIndex);
			if(path != null)
			{
				// The textureId is null until this index's texture has been created, which sends
				// the call on to texture creation below.
				if (XUI.getInstance().getHasTextureCreate(textureId))
				{
					XUI.getInstance().getVRView().getGaze().setGazeImageTexture(XUI.getInstance().hasTexture(textureId));
					return;
				}
			}
			
			// Creation is asynchronous; the callback stores the id and redraws.
			getGazeAnimationTextureId(currentIndex, mAnimationImages.get(currentIndex));
		}
	}

	/**
	 * Get gaze texture id object.
	 * 
	 * @param index image index the created texture belongs to
	 */
	private void getGazeAnimationTextureId(final int index, final String path)
	{
		if(mAnimationImageLocation == XUI.Location.ASSETS)
		{
			try
			{
				// load the image from assets
				AssetManager assetManager = XUI.getInstance().getContext().getResources().getAssets();
				InputStream is = assetManager.open(path);
	
				Bitmap bitmap = BitmapFactory.decodeStream(is);
	
				// Asset textures are named "gaze_" plus the path, and SD-card textures "dot_" plus
				// the path.
				PicturesUtil.createBitmapTexture(bitmap, "gaze_" + path, new IXBitmapTextureCreateSuccessListener()
				{
					@Override
					public void onCreateSuccess(String textureId, boolean isDone)
					{
						mAnimationTextureIds.put(index, textureId);
						
						// Redraws mCurrentIndex rather than index, because the animation may have
						// moved on while the texture was being built.
						updateGazeImage(mCurrentIndex);
					}
				});
	
				is.close();
			}
			catch (IOException e)
			{
				XLog.logErrorInfo("set Gaze Picture failed: file not existed! " + path);
				return;
			}
		}
		else if(mAnimationImageLocation == XUI.Location.SDCARD)
		{
			if (!FileUtils.isExistSdCardFile(path))
			{
				XLog.logErrorInfo("set Gaze Picture failed: file not existed! " + path);
				return;
			}
			try
			{
				FileInputStream is = new FileInputStream(new File(path));
				Bitmap bitmap = BitmapFactory.decodeStream(is);
				
				PicturesUtil.createBitmapTexture(bitmap, "dot_" + path, new IXBitmapTextureCreateSuccessListener()
				{
					@Override
					public void onCreateSuccess(String textureId, boolean isDone)
					{
						mAnimationTextureIds.put(index, textureId);
						
						updateGazeImage(mCurrentIndex);
					}
				});
				
				is.close();
			}
			catch (IOException e)
			{
				e.printStackTrace();
			}
		}
	}
}
