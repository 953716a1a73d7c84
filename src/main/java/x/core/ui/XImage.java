/*
 * Wraps a natively rendered image actor. It keeps the image names, sub-image UV rectangle, tint
 * colors, progress clip, spotlight and frame-animation settings on the Java side, and pushes
 * changes to the native layer through invalidate codes or direct XUI calls. Images given as
 * resource ids, bitmaps or drawables become textures asynchronously: createImageTexture borrows a
 * pooled TextureLoadListener from XUI, releases the texture last recorded for that image slot, and
 * asks PicturesUtil to build the new one. On success the listener routes the name back into
 * setImageName, setImgSelectedName, setImgUnselectedName or setAlphaImageName. Separate selected
 * and unselected names let the shown image follow the gaze state through updateGazeInner, and
 * image changes made while the actor is disabled are held in mPendingUpdateImage until
 * setVisible(true).
 */
package x.core.ui;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.TextUtils;

import org.json.JSONException;
import org.json.JSONObject;

import x.core.listener.IXBitmapTextureCreateSuccessListener;
import x.core.ui.XImageText.ImageType;
import x.core.ui.XUI.Location;
import x.core.ui.animation.IXFrameAnimationRunnable;
import x.core.ui.animation.XFrameImageAnimation;
import x.core.util.BitmapUtil;
import x.core.util.PicturesUtil;
import x.core.util.XLog;

/**
 * Implements IXFrameAnimationRunnable so that keyframe bundles holding "image" and "location" keys
 * can drive the shown image through onFrameUpdate and resumeDefaultValue.
 */
public class XImage extends XActor implements IXFrameAnimationRunnable {
    public String imageName = "";
    public String imgSelectedName = null;
    public String imgUnselectedName = null;
    /**
     * Clip progress, 1 by default; setProgress(float) only pushes a change when the new value
     * differs from this one.
     */
    public float progress = 1;
    public float tempSecond;
	public boolean m_EnableSubImage = false;				//是否使用子图
	public boolean m_EnableRelPrevTexture = false;			//是否在切换图片时及时释放掉原有的纹理
    public float m_BeginU , m_BeginV , m_SizeU , m_SizeV;		//子图坐标
    public boolean isSequence = false;
    public String sequenceHead = "";
    public String sequencePlist = "";
    public int interval = 100;
    public int sequenceNum = 0;
    public boolean isEnableSelectedMoved = false;
    public boolean isEnableMixAlpha = false;
    public String imageNameAlpha = "";
    /**
     * One slot per ImageType ordinal, so every ImageType ordinal must be below 4. A slot is
     * overwritten on each createImageTexture call for that type, and onDestroy releases and clears
     * every slot.
     */
    public String[] mCachedTextureName = new String[4];		//上一次设置的纹理名称，用于释放
    /**
     * When false, setGazeInner only updates the superclass state and leaves the shown image alone.
     */
    public boolean isNeedUpdateGazeInner = true;
    public boolean mEnableColor = false;
    public int mColor = 0;                   //颜色值默认0，alpha全透明，透明黑
    public int mEndColor = 0;               // 颜色值默认0，alpha全透明，透明黑
    /**
     * Gradient direction given to setEffectColorAndDirection; it is only stored here and read back
     * through getDegree.
     */
    public float degree = 0;

    /**
     * Pooled callback for asynchronous texture creation. XUI hands instances out through
     * acquireTextureLoadListener and takes them back at the end of onCreateSuccess, so one object
     * is rebound to a new actor, name and slot each time it is reused.
     */
    public class TextureLoadListener implements IXBitmapTextureCreateSuccessListener{
        public ImageType mType = ImageType.BOTH;
        public String texName;
        public XImage mActor;

        public TextureLoadListener(XImage mActor, String texName, ImageType type){
            mType = type;
            this.texName = texName;
            this.mActor = mActor;
        }

        @Override
        public void onCreateSuccess(String textureName, boolean res) {
            XLog.logInfo("on Texture Success: " + textureName + " res: " + res + " actor: " + getActorDesc());
            // only handle the result of the texture this listener was last set up for
            if(!TextUtils.equals(texName, textureName)){
                return;
            }

            // On success, the ImageType chosen at request time decides which setter receives the
            // name. A success with no bound actor is logged the same way as a failure.
            if(res){
                if(mActor != null){
                    if(mType == ImageType.BOTH){
                        mActor.setImageName(textureName);
                    }else if(mType == ImageType.SELECTED){
                        mActor.setImgSelectedName(textureName);
                    }else if(mType == ImageType.UNSELECTED){
                        mActor.setImgUnselectedName(textureName);
                    }else if(mType == ImageType.ALPHA){
                        mActor.setAlphaImageName(textureName);
                    }
                }else{
                    XLog.logErrorInfo("load texture failed: " + getActorDesc() + " image: " + textureName);
                }
            }else{
                XLog.logErrorInfo("load texture failed: " + getActorDesc() + " image: " + textureName);
            }

            // Clearing the actor and name before returning the listener to the pool drops the
            // reference to this image. It also makes a late callback for the old name fail the
            // name check above.
            if(XUI.hasInstance()){
                mActor = null;     //release because current load listener maybe store but reuse
                texName = null;
                XUI.getInstance().releaseTextureLoadListener(this);
            }
        }

        /**
         * Rebinds a pooled listener; createImageTexture calls this instead of the constructor
         * whenever the pool returns a TextureLoadListener.
         */
        public void updateTextureLoadListener(XImage mActor, String texName, ImageType type){
            mType = type;
            this.texName = texName;
            this.mActor = mActor;
        }
    };

    //记录当前图像纹理名称, 以释放上一个纹理
    private void createImageTexture(String texName, Object textureKey, ImageType type) {
        // Without an XUI instance nothing is requested, and the cached slot keeps its previous
        // name.
        if(!XUI.hasInstance()){
            return;
        }

        // The pool may return any IXBitmapTextureCreateSuccessListener or null. instanceof is
        // false for null, so anything that is not a TextureLoadListener is replaced by a fresh
        // one.
        IXBitmapTextureCreateSuccessListener l = XUI.getInstance().acquireTextureLoadListener();
        if(l instanceof TextureLoadListener){
            ((TextureLoadListener) l).updateTextureLoadListener(this, texName, type);
        }else{
            l = new TextureLoadListener(this, texName, type);
        }

        // The slot's previous texture is released before the new one is requested; a null or empty
        // slot, as on the first load of that type, skips the release.
        if(mCachedTextureName[type.ordinal()] != null && !mCachedTextureName[type.ordinal()].isEmpty()){
            XLog.logInfo("createImageTexture: release previous texture: " + mCachedTextureName[type.ordinal()]);
            PicturesUtil.releaseBitmpatexture(mCachedTextureName[type.ordinal()]);
        }
        mCachedTextureName[type.ordinal()] = texName;
        XLog.logInfo("prepare create image texture: " + texName + " actor: " + getActorDesc());
        // textureKey is whatever the caller passed (a resource id, Bitmap or Drawable). The
        // displayed name changes only later, when the listener fires with a successful result.
        PicturesUtil.createBitmap(context, texName, textureKey, l);
    }

    public enum SPOTLIGHTMODE{
        DEFAULT,
        CUSTOM
    }
    public boolean isEnableSpotLight = false;
    public float spotLightRatio = 0.1f;
    public SPOTLIGHTMODE spotLightMode = SPOTLIGHTMODE.DEFAULT;
    /**
     * Initialized from the inherited centerX, centerY and centerZ as they stand when these field
     * initializers run, right after the superclass constructor; later center changes are not
     * followed.
     */
    public float spotLightWorldPos_x = centerX, spotLightWorldPos_y = centerY, spotLightWorldPos_z = centerZ;

    public XFrameImageAnimation mFrameImageAnimation = null;
    public boolean mFrameImageAnimationResume = false;
    public boolean mDepthTestAlwaysPass = false;

    public XImage(long jniPointer) {
        super(jniPointer);
    }

    /**
     * A null or empty name leaves imageName at its empty default; the render order is set either
     * way.
     */
    public XImage(String imageName) {
		setRenderOrder(7);
		if (TextUtils.isEmpty(imageName))
			return;
          this.imageName = imageName;
    }


    public XImage(String selectedImageName, String unSelectedImageName) {
    	// Delegating with the unselected name makes it the image shown at first.
    	this(unSelectedImageName);
        this.imgSelectedName = selectedImageName;
    	this.imgUnselectedName = unSelectedImageName;
    }

    public XImage(String selectedImageName, String unSelectedImageName, Location originFrom) {
        this(unSelectedImageName);
        this.imgSelectedName = selectedImageName;
        this.imgUnselectedName = unSelectedImageName;
        this.location = originFrom;
    }

    public XImage(String imageName, Location originFrom) {
		setRenderOrder(7);
        this.location = originFrom;
        this.imageName = imageName;
    }
    
    /**
     * 用于制作序列帧：例如文件为1.png 2.png ...
     * @param sequenceHead 文件名前的字串
     * @param sequenceNum 序列帧中文件的数量
     * @param interval 每帧的时间间隔 毫秒为单位
     * @param sequencePlist 序列帧对应的plist文件
     */
    public XImage(String sequenceHead, int sequenceNum, int interval, String sequencePlist){
        // Marks the actor as a frame sequence. No image name is set here, so imageName stays
        // empty.
        isSequence = true;
        this.sequenceHead = sequenceHead;
        this.sequenceNum = sequenceNum;
        this.interval = interval;
        this.sequencePlist = sequencePlist;
    }

    /**
     * 用于提供图像子区域的显示
     *
     */
    public XImage(String iconName, float u , float v , float w , float h) {
    	// Sub-image display is enabled with the UV origin and size before the image name is
    	// stored.
    	m_EnableSubImage = true;
    	m_BeginU = u;
    	m_BeginV = v;
    	m_SizeU = w;
    	m_SizeV = h;
        this.imageName = iconName;
    	setRenderOrder(7);
    }

    /**
     * 用于提供图像子区域的显示
     *
     */
    public XImage(String iconName,Location location , float u , float v , float w , float h) {
    	m_EnableSubImage = true;
    	m_BeginU = u;
    	m_BeginV = v;
    	m_SizeU = w;
    	m_SizeV = h;
        this.imageName = iconName;
        setLocation(location);
    	setRenderOrder(7);
    }

    /**
     * Both bitmaps are required. Each gets a prefixed name built from its toString() and loads
     * into its own texture slot, SELECTED or UNSELECTED.
     */
    public XImage(Bitmap selectedImage, Bitmap unSelectedImage) {
    	setRenderOrder(7);
    	if (selectedImage == null || unSelectedImage == null) {
			throw new IllegalArgumentException("invalid drawable");
		}
        imgSelectedName = "ns_internal_bitmap_" + selectedImage.toString();
        createImageTexture(imgSelectedName, selectedImage, ImageType.SELECTED);

    	imgUnselectedName = "ns_internal_bitmap_" + unSelectedImage.toString();
        createImageTexture(imgUnselectedName, unSelectedImage, ImageType.UNSELECTED);
    }

    public XImage(Drawable selectedImage, Drawable unSelectedImage) {
    	setRenderOrder(7);
    	if (selectedImage == null || unSelectedImage == null) {
			throw new IllegalArgumentException("invalid drawable");
		}
        imgSelectedName = "ns_internal_drawable_" + selectedImage.toString();
        // A Drawable with a positive intrinsic size is handed over as is. One without, such as a
        // plain color drawable that reports -1, is first rendered into a bitmap by BitmapUtil.
        if(selectedImage.getIntrinsicWidth() > 0 && selectedImage.getIntrinsicHeight() > 0){
            createImageTexture(imgSelectedName, selectedImage, ImageType.SELECTED);
        }else{
            Bitmap selectedBitmap = BitmapUtil.drawableToBitmap(selectedImage);
            createImageTexture(imgSelectedName, selectedBitmap, ImageType.SELECTED);
        }

    	imgUnselectedName = "ns_internal_drawable_" + unSelectedImage.toString();
        if(unSelectedImage.getIntrinsicWidth() > 0 && unSelectedImage.getIntrinsicHeight() > 0){
            createImageTexture(imgUnselectedName, unSelectedImage, ImageType.UNSELECTED);
        }else{
            Bitmap unselectedBitmap = BitmapUtil.drawableToBitmap(unSelectedImage);
            createImageTexture(imgUnselectedName, unselectedBitmap, ImageType.UNSELECTED);
        }
    }

    /**
     * Resource id 0 is rejected because Android never assigns it to a resource. Names are built
     * from the ids; for example, id 2131230720 gives ns_internal_res_2131230720.
     */
    public XImage(int selectedResourceId, int unSelectedResourceId) {
    	setRenderOrder(7);
    	if (selectedResourceId == 0 || unSelectedResourceId == 0) {
			throw new IllegalArgumentException("invalid resourceId");
		}
        imgSelectedName = "ns_internal_res_" + selectedResourceId;
        createImageTexture(imgSelectedName, selectedResourceId, ImageType.SELECTED);
        imgUnselectedName = "ns_internal_res_" + unSelectedResourceId;
        createImageTexture(imgUnselectedName, unSelectedResourceId, ImageType.UNSELECTED);
    }


    public XImage(Drawable image) {
    	setRenderOrder(7);
    	if (image == null) {
			throw new IllegalArgumentException("invalid drawable");
		}
		imageName = "ns_internal_drawable_" + image.toString();

        if(image.getIntrinsicWidth() > 0 && image.getIntrinsicHeight() > 0){
            createImageTexture(imageName, image, ImageType.BOTH);
        }else{
            Bitmap bmp = BitmapUtil.drawableToBitmap(image);
            createImageTexture(imageName, bmp, ImageType.BOTH);
        }
    }

    public XImage(int resourceId) {
    	setRenderOrder(7);
    	if (resourceId == 0) {
			throw new IllegalArgumentException("invalid resourceId");
		}
        imageName = "ns_internal_res_" + resourceId;
        createImageTexture(imageName, resourceId, ImageType.BOTH);
    }

    public XImage(Bitmap image) {
    	setRenderOrder(7);
    	if (image == null) {
			throw new IllegalArgumentException("invalid drawable");
		}
		imageName = image.toString();
        createImageTexture(imageName, image, ImageType.BOTH);
    }

    @Override
    public String getActorDesc() {
        return super.getActorDesc() + " ImageName: " + imageName;
    }

    /**
     * 设置图像
     */
    public void setImageName(String imageName, String fallbackImageName) {
        updateSelectedImage(imageName);
        updateUnSelectedImage(fallbackImageName);
    }

    public void setImageName(String imageName, String fallbackImageName, Location originFrom) {
        this.location = originFrom;
        setImageName(imageName, fallbackImageName);
    }

    /**
     * Location is updated only when the name actually changes; a null or identical name returns
     * before touching it.
     */
    public synchronized void setImageName(String imageName, Location originFrom) {
		if (imageName == null || TextUtils.equals(this.imageName, imageName)) {
			return;
		}
		this.imageName = imageName;
        this.location = originFrom;
        // While the actor is disabled the native update is deferred; setVisible(true) later issues
        // the same invalidate(100).
        if(!isEnabled()){
            mPendingUpdateImage = true;
        }else{
            mPendingUpdateImage = false;
            invalidate(100);
        }
    }

    public synchronized void setImageName(String imageName) {
		if (imageName == null || TextUtils.equals(this.imageName, imageName)) {
			return;
		}
		this.imageName = imageName;
        if(!isEnabled()){
            mPendingUpdateImage = true;
        }else{
            mPendingUpdateImage = false;
            invalidate(100);
        }
	}

    /**
     * Unlike the other String setters, this notifies XUI at once with the UV rectangle instead of
     * invalidating, and it stores the name even when it is unchanged.
     */
    public synchronized void setImageName(String imageName, float u, float v, float w, float h) {
        m_EnableSubImage = true;
        m_BeginU = u;
        m_BeginV = v;
        m_SizeU = w;
        m_SizeV = h;
        this.imageName = imageName;
        XUI.getInstance().imagePropertyChanged(this, u, v, w, h);
    }

    public void setImageSubUV(String imageName, Location location, float u, float v, float w, float h) {
        m_EnableSubImage = true;
        m_BeginU = u;
        m_BeginV = v;
        m_SizeU = w;
        m_SizeV = h;
        this.imageName = imageName;
        setLocation(location);
        // Before native creation only the fields are updated.
        if (isCreated()) {
            invalidate(103);
        }
    }

    /**
     * Either id being 0 aborts both updates, so the selected and unselected images are never
     * changed one without the other.
     */
    public void setImageResourceId(int selectedResId, int unSelectedResId) {
    	if (selectedResId == 0 || unSelectedResId == 0) {
			return;
		}
        setImgSelectedResourceId(selectedResId);
        setImgUnselectedResourceId(unSelectedResId);
    }

    /**
     * Unlike the String setters, this changes imageName only once the texture has loaded and the
     * listener calls setImageName.
     */
    public void setImageResourceId(int resId) {
        if (resId == 0) {
            return;
        }
        createImageTexture("ns_internal_res_" + resId, resId, ImageType.BOTH);
    }

    public void setImageBitmap(Bitmap selectedImage, Bitmap unSelectedImage) {
    	if (selectedImage == null || unSelectedImage == null) {
			return;
		}
        setImgSelectedBitmap(selectedImage);
        setImgUnselectedBitmap(unSelectedImage);
    }

    public void setImageBitmap(Bitmap image) {
        if (image == null) {
            return;
        }
        createImageTexture("ns_internal_bitmap_" + image.toString(), image, ImageType.BOTH);
    }

    public void setImageDrawable(Drawable selectedImage, Drawable unSelectedImage) {
		if (selectedImage == null || unSelectedImage == null) {
		    return;
		}
        setImgSelectedDrawable(selectedImage);
        setImgUnselectedDrawable(unSelectedImage);
    }

    public void setImageDrawable(Drawable image) {
        if (image == null) {
            return;
        }
        createImageTexture("ns_internal_drawable_" + image.toString(), image, ImageType.BOTH);
    }

    public void setImgSelectedResourceId(int selectedResId) {
    	if (selectedResId == 0) {
			return;
		}
        createImageTexture("ns_internal_res_" + selectedResId, selectedResId, ImageType.SELECTED);
    }

    public void setImgSelectedBitmap(Bitmap selectedImage) {
    	if (selectedImage == null) {
			return;
		}
		createImageTexture("ns_internal_bitmap_" + selectedImage.toString(), selectedImage, ImageType.SELECTED);
	}

    public void setImgSelectedDrawable(Drawable selectedImage) {
    	if (selectedImage == null) {
			return;
		}
        createImageTexture("ns_internal_drawable_" + selectedImage.toString(), selectedImage, ImageType.SELECTED);
    }

    // isSalignBar 未使用
    public void setImageBitmap(Bitmap selectedImage, Bitmap unSelectedImage,boolean isSalignBar) {
    	if (selectedImage == null || unSelectedImage == null) {
			return;
		}

        setImgSelectedBitmap(selectedImage);

        setImgUnselectedBitmap(unSelectedImage);
    }

    public void setImgUnselectedResourceId(int unSelectedResId) {
    	if (unSelectedResId == 0) {
			return;
		}
        createImageTexture("ns_internal_res_" + unSelectedResId, unSelectedResId, ImageType.UNSELECTED);
    }

    public void setImgUnselectedBitmap(Bitmap unSelectedImage) {
    	if (unSelectedImage == null) {
			return;
		}
        createImageTexture("ns_internal_bitmap_" + unSelectedImage.toString(), unSelectedImage, ImageType.UNSELECTED);
    }
    
    public void setImgUnselectedDrawable(Drawable unSelectedImage) {
    	if (unSelectedImage == null) {
			return;
		}
        createImageTexture("ns_internal_drawable_" + unSelectedImage.toString(), unSelectedImage, ImageType.UNSELECTED);
    }

    /**
     * Replaces the shown image only while the actor is gazed at; otherwise the name waits for
     * updateGazeInner.
     */
    public void setImgSelectedName(String imageName) {
        imgSelectedName = imageName;
        if (isGazeInner()) {
            setImageName(imageName);
        }
    }

    public void setImgUnselectedName(String imageName) {
        imgUnselectedName = imageName;
        if (!isGazeInner()) {
            setImageName(imageName);
        }
    }

    /**
     * Before native creation the call is queued with addCreatePendingRunnable; textureID is final
     * so the runnable can capture it.
     */
    public void setImgTextureID(final int textureID) {
        if (!isCreated()) {
            addCreatePendingRunnable(new Runnable() {
                @Override
                public void run() {
                    XUI.getInstance().setImageTextureID(getJniPointer(), textureID);
                }
            });
        } else {
            XUI.getInstance().setImageTextureID(getJniPointer(), textureID);
        }
    }

	// 设置选中状态下的图片
	public void updateSelectedImage(String imageName) {
		imgSelectedName = imageName;
		if (isGazeInner()) {
			setImageName(imageName);
		}
	}

	/**
	 * Stores the name and shows it only while the actor is not gazed at, the same as
	 * setImgUnselectedName.
	 */
	public void updateUnSelectedImage(String imageName) {
		imgUnselectedName = imageName;
		if (!isGazeInner()) {
			setImageName(imageName);
		}
	}

    public int getInterval() {
        return interval;
    }

    public void setInterval(int interval) {
        this.interval = interval;
    }

    public int getSequenceNum() {
        return sequenceNum;
    }

    public void setSequenceNum(int sequenceNum) {
        this.sequenceNum = sequenceNum;
    }

    public String getSequenceHead() {
        return sequenceHead;
    }

    public void setSequenceHead(String sequenceHead) {
        this.sequenceHead = sequenceHead;
    }

    public boolean isSequence() {
        return isSequence;
    }

    public void setSequence(boolean sequence) {
        isSequence = sequence;
    }

    public String getSequencePlist() {
        return sequencePlist;
    }

    public void setSequencePlist(String sequencePlist) {
        this.sequencePlist = sequencePlist;
    }



    @Override
    public void setVisible(boolean visible) {
        // The enabled state is read before super.setVisible changes it, to detect a
        // hidden-to-visible transition.
        boolean previsible = isEnabled();
        super.setVisible(visible);
        if(visible == true && previsible != visible && imageName != null)
        {
            // Flushes an image change made while the actor was disabled; the flag is cleared first
            // so the change is sent once.
            if(mPendingUpdateImage)
            {
                mPendingUpdateImage = false;
                invalidate(100);
            }
        }
        // Every visible call re-syncs the shown image with the gaze state, even when there is no
        // transition.
        if(visible){
            updateGazeInner(isGazeInner());
        }
    }

    public String getImageName() {
    	// Stores an empty string in place of null, so callers always get a non-null name.
    	if (imageName == null) {
			imageName = "";
		}
		return imageName;
          
    }

    /**
     * @param effectColor  叠加的颜色
     */
    public void setColor(int effectColor) {
        // Start and end colors are set equal, which gives a uniform tint;
        // setEffectColorAndDirection sets them apart and adds a direction.
        mEnableColor = true;
        mColor = effectColor;
        mEndColor = effectColor;
        invalidate(102, true);
    }

    public void setEffectColorAndDirection(int color, int endcolor,float degree) {
    	mEnableColor = true;
    	mColor = color;
    	mEndColor = endcolor;
    	this.degree = degree;
    	invalidate(102, true);
    }

    // 禁止颜色叠加，以显示原图片颜色
    public void disableColor() {
        // Zero is transparent black, the default value. invalidate is called without the second
        // flag that the enabling setters pass.
        mEnableColor = false;
        mColor = 0;
        mEndColor = 0;
        invalidate(102);
    }
    public boolean isShowColor(){
        return mEnableColor;
    }


    /**
     * Each channel getter scales a 0 to 255 channel into 0 to 1. For example, mColor 0x80FF0000
     * gives alpha 128/255 ≈ 0.502, red 1.0, and green and blue 0.
     */
    public float colorAlpha() {
        return (float) (Color.alpha(mColor)) / 255.0f;
    }

    public float colorBlue() {
        return (float) (Color.blue(mColor)) / 255.0f;
    }

    public float colorGreen() {
        return (float) (Color.green(mColor)) / 255.0f;
    }

    public float colorRed() {
        return (float) (Color.red(mColor)) / 255.0f;
    }

    /**
     * Same scaling as the getters above, applied to mEndColor.
     */
    public float endColorAlpha() {
        return (float) (Color.alpha(mEndColor)) / 255.0f;
    }

    public float endColorBlue() {
        return (float) (Color.blue(mEndColor)) / 255.0f;
    }

    public float endColorGreen() {
        return (float) (Color.green(mEndColor)) / 255.0f;
    }

    public float endColorRed() {
        return (float) (Color.red(mEndColor)) / 255.0f;
    }



    public float getProgress(){
        return progress;
    }

   
    
    public void setEnableFixView(final boolean enable) {
    	// Same create-or-queue pattern as setImgTextureID.
    	if (isCreated()) {
    		XUI.getInstance().nativeImageEnableFixView(getJniPointer(), enable);
		} else {
			addCreatePendingRunnable(new Runnable() {
					@Override
					public void run() {
						XUI.getInstance().nativeImageEnableFixView(getJniPointer(), enable);
					}
				});
		}
    }

    public void setIsNeedUpdateGazeInner(boolean bool){
        this.isNeedUpdateGazeInner = bool;
    }

    /**
     * Only one frame animation is tracked, so starting another cancels the current one first. A
     * null argument is ignored.
     */
    public void startImageFrameAnimation(XFrameImageAnimation animation) {
    	if (animation == null) return;
    	if (mFrameImageAnimation != null) {
    		cancelAnimation(mFrameImageAnimation);
		}
    	this.mFrameImageAnimation = animation;
    	startAnimation(this.mFrameImageAnimation);
    }

    public void cancelImageFrameAnimation(XFrameImageAnimation animation) {
    	// The stored animation is cancelled whenever the argument is non-null, even if it differs
    	// from the one passed; a mismatch is only logged.
    	if (animation != this.mFrameImageAnimation) {
    		XLog.logErrorInfo("why cancel a not setted Image Frame Animation");
		}
    	if (animation != null) {
    		cancelAnimation(this.mFrameImageAnimation);
        	this.mFrameImageAnimation = null;
		}
    }
    
    /**
     * 当前是否显示的是子图像
     */
	public boolean getHasSubImage(){
		return m_EnableSubImage;
	}
    public boolean isReleasePrevTexture() {
		return m_EnableRelPrevTexture;
	}

    /**
     * 设置当切换图片时是否设置删除原有的图片纹理
     */
    public void setEnableReleasePrevTexture(boolean isisneedresetoldTexture) {
    	// Only stores the flag; within this class it is read back only by isReleasePrevTexture.
    	m_EnableRelPrevTexture = isisneedresetoldTexture;
	}
    @Deprecated
    public void setIsneedreseaoldTexture(boolean isisneedresetoldTexture) {
		m_EnableRelPrevTexture = isisneedresetoldTexture;
	}

    public void setFrameImageAnimationResumable(boolean resumable) {
    	this.mFrameImageAnimationResume = resumable;
    }
    
    @Override
    public Bundle getDefaultValue() {
    	// These two keys are what onFrameUpdate reads back, with location stored as its ordinal.
    	Bundle bundle = new Bundle();
    	bundle.putString("image", imageName);
    	bundle.putInt("location", this.location.ordinal());
    	return bundle;
    }
    
    @Override
    public void resumeDefaultValue(Bundle defaultValue) {
    	if (defaultValue != null) {
    		// Defaults are reapplied only after setFrameImageAnimationResumable(true).
    		if (mFrameImageAnimationResume) {
    			onFrameUpdate(defaultValue);
			}
		}
    }
    
    @Override
    public void onFrameUpdate(Bundle keyframeValues) {
    	if(keyframeValues == null)
    		return;
    	String imageName = keyframeValues.getString("image");
    	// Bundle.getInt returns 0 for a missing key, so an absent location picks the first
    	// Location constant. An out-of-range ordinal falls back to setImageName without a
    	// location, and a null image name is ignored by both setters.
    	int location = keyframeValues.getInt("location");
    	if (location >=0 && location < XUI.Location.values().length) {
			setImageName(imageName, XUI.Location.values()[location]);
		} else {
			setImageName(imageName);
		}
    }

    public void setDepthTestAlwaysPass(boolean pass) {
    	this.mDepthTestAlwaysPass = pass;
    	// Before native creation only the field is stored; no pending runnable is queued here.
    	if (isCreated()) {
    		setDepthTestAlwaysPass(getJniPointer(),mDepthTestAlwaysPass);
		}
    }
    
    native private void setDepthTestAlwaysPass(long jniPointer, boolean pass);

    native public float[] getModelMatrix(long jniPointer);

    @Override
    public synchronized void setGazeInner(boolean isGazeInner){
    	// The superclass is updated first so isGazeInner reflects the new state. The image swap is
    	// skipped when isNeedUpdateGazeInner is false.
    	super.setGazeInner(isGazeInner);
    	if (isNeedUpdateGazeInner) {
    		updateGazeInner(isGazeInner);
		}
    }

    @Override
    public int getUIType() {
        return 1;
    }

	public void test(){
		XUI.getInstance().imageTest(this);
	}


    public void setProgress(float progress){
         // Equal values skip the invalidation, so repeating the same progress sends nothing.
         if (this.progress != progress) {
             this.progress = progress;
             invalidate(101,true);
         }
    }

	/**
	 * Clip direction in effect until setProgress(float, ClipDirection) replaces it; XUI receives
	 * its ordinal.
	 */
	public ClipDirection direction = ClipDirection.RectClipStrategy_Right;
	public enum  ClipDirection{ //裁剪策略
	    RectClipStrategy_NULL,     // 不裁剪
	    RectClipStrategy_Right,
	    RectClipStrategy_Left,
	    RectClipStrategy_Top,
	    RectClipStrategy_Bottom
	}
    public void setProgress(float progress,ClipDirection direction){
        // Always forwards to XUI, even when progress and direction are unchanged, and passes the
        // direction as its ordinal.
        this.progress = progress;
        this.direction = direction;
        XUI.getInstance().imageProgressChanged(this, progress, direction.ordinal());
    }


    /**
     * 设置波纹效果的开启
     */
    public void setEnableWaveAnim(boolean enable){
        // Invalidates only when the state actually changes.
        if (isEnableWaveAnim != enable) {
            isEnableWaveAnim = enable;
            invalidate(105);
        }
    }

    public void setSpotLightRatio(float ratio){
        // Any positive ratio invalidates even if unchanged, while a zero or negative ratio does so
        // only when it differs. For example, setting 0.1 twice invalidates twice, but setting 0
        // twice invalidates at most once.
        if(ratio > 0 || spotLightRatio != ratio) {
            spotLightRatio = ratio;
            invalidate(107);
        }
    }

    public int getSpotLightMode(){
        return spotLightMode.ordinal();
    }

    public void setSpotLightMode(XImage.SPOTLIGHTMODE mode){
        // Mode changes always invalidate. Switching to CUSTOM does not move the world position,
        // which keeps its initial center values until setSpotLightWorldPos is called.
        spotLightMode = mode;
        invalidate(108);
    }

    /**
     * only takes effect in CUSTOM mode
     */
    public void setSpotLightWorldPos(float x, float y , float z){
        // In DEFAULT mode the call is ignored entirely, so the mode must be CUSTOM first.
        if(spotLightMode == XImage.SPOTLIGHTMODE.CUSTOM) {
            spotLightWorldPos_x = x;
            spotLightWorldPos_y = y;
            spotLightWorldPos_z = z;
            invalidate(109);
        }
    }

    public boolean isEnableSpotLight(){
        return isEnableSpotLight;
    }

    public void setEnableSpotLight(boolean enable){
        if(isEnableSpotLight != enable) {
            isEnableSpotLight = enable;
            invalidate(106);
        }
    }

    public float getSpotLightWorldPosX(){
        return spotLightWorldPos_x;
    }
    public float getSpotLightWorldPosY(){
        return spotLightWorldPos_y;
    }
    public float getSpotLightWorldPosZ(){
        return spotLightWorldPos_z;
    }

    public float getSpotLightRatio(){
        return spotLightRatio;
    }

    public float getDegree(){
    	return degree;
    }

    public boolean mPendingUpdateImage = false;

	/**
	 * Writes the same four fields as the u, v, w, h overloads but leaves imageName and location
	 * untouched.
	 */
	public void setImageSubUV(float l, float t, float r, float b) {
		m_EnableSubImage = true;
		m_BeginU = l;
		m_BeginV = t;
		m_SizeU = r;
		m_SizeV = b;
		if (isCreated()) {
			invalidate(103);
		}
	}

	public float getsubImageBeginU(){
		return m_BeginU;
	}

	public float getsubImageBeginV(){
		return m_BeginV;
	}

	public float getsubImageSizeU(){
		return m_SizeU;
	}

	public float getsubImageSizeV(){
		return m_SizeV;
	}

    public String getImgSelectedName() {
        return imgSelectedName;
    }

    public String getImgUnselectedName() {
        return imgUnselectedName;
    }

    @Override
	public void setWidth(float width) {
		super.setWidth(width);
        XUI.getInstance().imageChangeSize(getJniPointer(), width, this.height);
		invalidate(7);
	}

	@Override
	public void setHeight(float height) {
		super.setHeight(height);
        XUI.getInstance().imageChangeSize(getJniPointer(), this.width, height);
		invalidate(7);
	}

	@Override
	public void setSize(float width, float height) {
		// Unlike setWidth and setHeight, no invalidate(7) follows the native resize.
		super.setSize(width, height);
        XUI.getInstance().imageChangeSize(getJniPointer(), width, height);
	}

    /**
     * Calls the superclass setters directly to bypass this class's overrides. The native size is
     * therefore changed once instead of three times, and invalidate(7) is not issued.
     */
    public void changeSize(float width, float height) {
        super.setWidth(width);
        super.setHeight(height);
        XUI.getInstance().imageChangeSize(getJniPointer(), width, height);
    }

    public void setEnableSelectedMoved(boolean bool){
        this.isEnableSelectedMoved = bool;
    }

    public boolean isEnableSelectedMoved() {
        return this.isEnableSelectedMoved;
    }

    public boolean isEnableWaveAnim(){
        return this.isEnableWaveAnim;
    }

    public void setEnablePremultipliedAlpha() {
    	// Needs both an XUI instance and a non-zero native pointer; otherwise the call does
    	// nothing and is not queued for later.
    	if (XUI.getInstance() != null && getJniPointer() != 0) {
			XUI.getInstance().setEnablePremultipliedAlpha(getJniPointer());
		}
    }

    public boolean isEnableMixAlpha(){
        return isEnableMixAlpha;
    }
    public String getAlphaImageName(){
        return imageNameAlpha;
    }

    public void setAlphaImageName(Bitmap img){
        // Loads into the ALPHA slot. When the texture is ready, the listener calls
        // setAlphaImageName(String), which turns mixing on.
        imageNameAlpha = "ns_internal_alpha_" + img.toString();
        createImageTexture(imageNameAlpha, img, ImageType.ALPHA);
    }

    public void setAlphaImageName(String name){
        // Turns alpha mixing on for any name, including an empty one.
        imageNameAlpha = name;
        isEnableMixAlpha = true;
        invalidate(104, true);
    }

    @Override
    public void onDestroy(){

        // After the superclass teardown, every cached texture slot is released and nulled, so a
        // second destroy finds nothing to release.
        super.onDestroy();

        for(int i = 0;i < mCachedTextureName.length;i++){
            if(mCachedTextureName[i] != null && !mCachedTextureName[i].isEmpty()){
                XLog.logInfo("XImage " + getName() + " onDestroy: release cached texture: " + mCachedTextureName[i]);
                PicturesUtil.releaseBitmpatexture(mCachedTextureName[i]);
                mCachedTextureName[i] = null;
            }
        }
    }

    public void updateGazeInner(boolean isGazeInner) {
        // Both names are required; with either one empty, the gaze state never switches the shown
        // image.
        if(TextUtils.isEmpty(imgSelectedName) || TextUtils.isEmpty(imgUnselectedName))
        {
            // 不需要有选中和未选中的状态差异
            return;
        }
        if (isGazeInner) {
            setImageName(imgSelectedName);
        } else {
            setImageName(imgUnselectedName);
        }
    }

    @Override
    public void setInfoFromNative(final String JsonObject,final int loaction,final String sdPath,boolean bNoUiCreating){
        // The superclass is handled first. The rest is parsed in a runnable passed to
        // runOnGLThread, so the fields below may change only after this call returns.
        super.setInfoFromNative(JsonObject, loaction, sdPath, bNoUiCreating);

        Runnable r = new Runnable() {
            @Override
            public void run() {
        try {
            String image ="";
            JSONObject json = new JSONObject(JsonObject);
            // getJSONObject and getString throw on a missing key. The catch only prints the trace,
            // and values assigned before the failing key stay set.
            JSONObject sceneObject = json.getJSONObject("SceneObject");
            if(sceneObject != null){
                boolean CurveEnable = sceneObject.optBoolean("CurveEnable");
                float CurveRadius = (float) sceneObject.optDouble("CurveRadius");
				setCurveConfig(CurveEnable, CurveRadius);
				image = sceneObject.getString("Image");
				// For plist-backed images only the part after the last slash is kept; for example,
				// "ui/Plists/icon.png" gives "icon.png". A slash at index 0, or no slash, leaves
				// both names unchanged. Only the gaze names are set here, not imageName.
				if (image.contains("Plists")) {
					int index = image.lastIndexOf("/");
					if (index > 0) {

						imgSelectedName = image.substring(index + 1);
						imgUnselectedName = image.substring(index + 1);
					}
				} else {
					// The location ordinal decides whether sdPath is prefixed; for example, SDCARD
					// with sdPath "/a/" and image "b.png" gives "/a/b.png".
					imgSelectedName =  Location.values()[loaction] == Location.SDCARD ? (sdPath + image) : image;
					imgUnselectedName =  Location.values()[loaction] == Location.SDCARD ? (sdPath + image) : image;
				}
				// Opacity is read as a percentage, so 75 becomes alpha 0.75.
				int Opacity = sceneObject.getInt("Opacity");
				alpha = Opacity / (float) 100;
				name = sceneObject.getString("ID");

                // Only false disables the actor; true leaves the enabled state as it was.
                if(!sceneObject.getBoolean("Visible")){
                    setEnabled(false);
                }

                // optInt gives 0 when RenderLevel is missing, which overwrites any render order
                // set before.
                int RenderLv = sceneObject.optInt("RenderLevel");
                renderOrder = RenderLv;
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        }
    };
        XUI.getInstance().runOnGLThread(r, bNoUiCreating);
    }

}
