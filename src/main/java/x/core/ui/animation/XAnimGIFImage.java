/*
 * Animated GIF image actor (a flag can mark it as animated WebP) whose size and pause state are
 * pushed to XUI. Construction marks SDCARD and Net images as already loaded. Other sources are
 * copied from assets to the SD card in onPreLoading, which swaps imageName for the cached path.
 * setInfoFromNative parses a scene JSON on the GL thread to fill position, size, rotation, file
 * and playback fields. On preload release, Net images have their cached file deleted.
 */
package x.core.ui.animation;

import android.text.TextUtils;

import app.text.StringUtil;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import x.core.ui.XActor;
import x.core.ui.XUI;
import x.core.util.FileUtils;
import x.core.util.MatrixUtil;
import x.core.util.XLog;

/** GIF动画图片类 */

public class XAnimGIFImage extends XAnimImage {

    /** 当前Gif的循环次数 */
    public int            loopCount;
    
    public boolean isAnimatedWebp;

    /** 解析数据偏移量 */
    public long  gifDataOffset = 0;

    /** 解析数据大小 */
    public long  gifDataSize;

	/** 动画是否已经暂停 */
	public boolean animIsPause = false;

    /**
     * True once onPreLoading has copied the asset to the SD card, or when native info names an
     * ASSETS location.
     */
    public boolean isAssetsCopied = false;

    public long getGifDataOffset() {
        return gifDataOffset;
    }

    public XAnimGIFImage(String imageFileName, XUI.Location location) {
        super(imageFileName, location);
        // SDCARD and Net sources need no copy, so they start LOADED; other locations keep whatever
        // mLoadState the superclass set.
        if (location == XUI.Location.SDCARD) {
            mLoadState = XActor.LOAD_STATE.LOADED;
            isAssetsCopied = false;
        }
        else if (location == XUI.Location.Net) {
        	mLoadState = XActor.LOAD_STATE.LOADED;
        	isAssetsCopied = false;
        }

    }

    @Override
    public void onPreLoading() {
        mLoadState = XActor.LOAD_STATE.LOADING;
        // cacheSdcardFromAssets returns the cached path, or null on failure. On success imageName
        // is replaced so later loads read the copy.
        String ret = FileUtils.cacheSdcardFromAssets(imageName);
        StringUtil.logInfoMessage("GIF Preload result: ", ret);
        if (ret == null) {
            mLoadState = XActor.LOAD_STATE.FAILED;
            isAssetsCopied = false;
        } else {
            mLoadState = XActor.LOAD_STATE.LOADED;
            imageName = ret;
            isAssetsCopied = true;
        }
    }

    @Override
    public void onPreloadResourceRelease() {
    	if (location == XUI.Location.Net) {
    		// Uses the last path segment as the cached file name, e.g. "a/b/c.gif" gives "c.gif",
    		// deleted as "sdcard/c.gif". An empty imageName yields an empty name and nothing is
    		// deleted.
    		String[] strList = imageName.split("/");
    		if (strList != null) {
    			String fileName = strList[strList.length - 1];
    			if (!TextUtils.isEmpty(fileName) && 
    					!FileUtils.deleteCachedFile("sdcard/" + fileName)) {
    				XLog.logErrorInfo("delete gif file failed: sdcard/" + fileName);
    			}
    		}
    	}
    }

	@Override
	public void onDetachFromScene() {
		super.onDetachFromScene();
	}

	public XAnimGIFImage(long jniptr) {
        super(jniptr);
    }
    
    public void setGifDataOffset(long offset) {
        // Negative offsets are ignored and the previous value is kept; setGifDataSize applies the
        // same rule.
        if (offset >= 0) {
        	gifDataOffset = offset;
        }
    }

    public long getGifDataSize() {
        return gifDataSize;
    }

    public void setGifDataSize(long dataSize) {
        if (dataSize >= 0) {
            gifDataSize = dataSize;
        }
    }

    public int getLoopCount() {
        return loopCount;
    }

    public void setLoopCount(int loopCount) {
        // Only positive counts are stored; zero or a negative value leaves the old loop count.
        if (loopCount > 0) {
            this.loopCount = loopCount;
        }
    }

    public boolean isAnimatedWebp() {
		return isAnimatedWebp;
	}

	public void setAnimatedWebp(boolean isAnimatedWebp) {
		this.isAnimatedWebp = isAnimatedWebp;
	}

	/**
     * 设置宽高
     * */
    @Override
    public void setSize(float w, float h) {
        this.width = w;
        this.height = h;
        // The native side is addressed by this actor's JNI pointer, after the size is stored
        // locally.
        XUI.getInstance().gifChangeSize(this.getJniPointer(), this.width, this.height);

    }
    
    /**
     * 设置宽度, 高度传-1
     * */
    public void setSizeFixedRatio(float w) {
    	// The local height also becomes -1, because setSize stores it before forwarding.
    	setSize(w, -1f);
    }

    @Override
	public void changeSize(float width, float height) {
        this.width = width;
        this.height = height;
		XUI.getInstance().gifChangeSize(this.getJniPointer(), this.width, this.height);
	}

    @Override
    public int getUIType() {
        return 34;
    }

	public boolean isPauseRunAnim() {
		return animIsPause;
	}

	public void pauseRunAnim() {
	    // The guard makes repeated calls no-ops, so XUI is told only on a real change. Without an
	    // XUI instance the flag still flips but nothing is sent.
	    if (animIsPause == false) {
	        animIsPause = true;
            if (XUI.hasInstance()) {
                XUI.getInstance().setGifAnimIsPause(this, animIsPause);
            }
	    }
	}
    
    public void resumeRunAnim() {
    	if (animIsPause == true) {
    		animIsPause = false;
            if (XUI.hasInstance()) {
                XUI.getInstance().setGifAnimIsPause(this, animIsPause);
            }
    	}
    }

    @Override
    public void setInfoFromNative(final String json, final int curLocation,
    		final String curSdcardResPath, final boolean fromUIThread) {
    	// All field updates run on the GL thread; fromUIThread is passed straight through to
    	// runOnGLThread.
    	XUI.getInstance().runOnGLThread(
    			new Runnable() {
					@Override
					public void run() {
						try {
							JSONObject root = new JSONObject(json);
			                JSONObject itemObject = root.getJSONObject("SceneObject");
			                if (itemObject != null) {
			                    JSONArray centerPosArray = itemObject.getJSONArray("CenterPosition");
			                    centerX = (float) centerPosArray.getDouble(0);
			                    centerY = (float) centerPosArray.getDouble(1);
			                    // The JSON Z sign is flipped. The rotation and scale centres are
			                    // all set to this same point.
			                    centerZ = -(float) centerPosArray.getDouble(2);
			                    rotationCenterX = centerX;
			                    rotationCenterY = centerY;
			                    rotationCenterZ = centerZ;
			                    scaleCenterX = centerX;
			                    scaleCenterY = centerY;
			                    scaleCenterZ = centerZ;

			                    JSONArray sizeArray = itemObject.getJSONArray("Size");
			                    width = (float) sizeArray.getDouble(0);
			                    height = (float) sizeArray.getDouble(1);

			                    JSONArray rotationArray = itemObject.getJSONArray("Rotation");
			                    float[] rotation = { (float) rotationArray.getDouble(0),
			                            (float) rotationArray.getDouble(1), (float) rotationArray.getDouble(2),
			                            (float) rotationArray.getDouble(3) };

			                    // The four rotation numbers go through MatrixUtil.toAngleAxis. The
			                    // first result, in radians, is turned into degrees and multiplied
			                    // by each axis component. E.g. angle π/2 with axis (0,0,1) gives
			                    // rotationZ 90 and rotationX, rotationY 0.
			                    rotation = MatrixUtil.toAngleAxis(rotation[0], rotation[1], rotation[2], rotation[3]);
			                    XAnimGIFImage.this.rotationX = (float) (rotation[0] / Math.PI * 180) * rotation[1];
			                    XAnimGIFImage.this.rotationY = (float) (rotation[0] / Math.PI * 180) * rotation[2];
			                    XAnimGIFImage.this.rotationZ = (float) (rotation[0] / Math.PI * 180) * rotation[3];

			                    String file = itemObject.getString("GifFile");
			                    // SDCARD files get the resource path as a prefix; other locations
			                    // use the name as is. ASSETS files are flagged as copied without
			                    // any copy here.
			                    imageName = (XUI.Location.values()[curLocation] == XUI.Location.SDCARD) ? (curSdcardResPath + file)
			                            : file;
			                    if (XUI.Location.values()[curLocation] == XUI.Location.ASSETS) {
			                        isAssetsCopied = true;
			                    }
			                    XAnimGIFImage.this.name = itemObject.getString("ID");
			                    XAnimGIFImage.this.enabled = itemObject.getBoolean("Visible");
			                    XAnimGIFImage.this.setLoop(itemObject.getBoolean("IsLoop"));
			                    XAnimGIFImage.this.renderOrder = itemObject.getInt("RenderLevel");
			                    mIntervalTime = itemObject.getInt("IntervalTime");
			                }
						} catch (JSONException e1) {
							// A missing key or malformed value stops parsing at that point. Fields
							// assigned before it keep their new values.
							e1.printStackTrace();
						}
					}
    			}
    			, fromUIThread);
    }

}
