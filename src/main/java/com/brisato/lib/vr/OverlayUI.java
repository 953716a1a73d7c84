/*
 * Holds the state of an overlay layer: its enabled flag, texture, position, size and FBO mode.
 * Each change is mirrored into BrisatoVRService through its key/value and position/size calls.
 * Setters also raise propertyChanged, which stays true until a caller resets it with
 * setPropertyChanged(false). In FBO mode the overlay draws into its own framebuffer, which
 * getFrameBufferId creates lazily on the GL thread, and that framebuffer's colour texture becomes
 * the overlay texture.
 */
package com.brisato.lib.vr;

public class OverlayUI {

	//------------------------------------------
	// fields
	//------------------------------------------
	public boolean isEnabled;
	public boolean isEnabledFBO;
	public int fboWidth = 200;
	public int fboHeight = 200;
	public int textureId = -1;
	public float positionX = 0;
	public float positionY = 0;
	public float sizeWidth = 1;
	public float sizeHeight = 1;
	public boolean propertyChanged = false;

	public int frameBufferId = -1;
	public int frameTextureId = -1;
	public BrisatoVRService brisatoVRService;

	//------------------------------------------
	// construct
	//------------------------------------------

	public OverlayUI(BrisatoVRService brisatoVRService) {
		// Pushes the initial field values to the service: disabled, position (0,0), size 1x1 and
		// texture -1. Unlike the setters there is no null check here, so a null service throws
		// NullPointerException.
		this.brisatoVRService = brisatoVRService;
		// 59 = overlay visible, 62 = overlay texture id
		this.brisatoVRService.setIntKeyValue(BrisatoVRService.NVR_OVERLAY_UI_ENABLED, isEnabled ? 1 : 0);
		this.brisatoVRService.setOverlayUIPosition(positionX, positionY);
		this.brisatoVRService.setOverlayUISize(sizeWidth, sizeHeight);
		this.brisatoVRService.setIntKeyValue(BrisatoVRService.NVR_OVERLAY_UI_TEXTURE_ID, textureId);
	}

	//---------------------------------------------------------------
	// overlay properties
	//---------------------------------------------------------------
	public boolean isPropertyChanged() {
		return propertyChanged;
	}

	public void setPropertyChanged(boolean propertyChanged) {
		this.propertyChanged = propertyChanged;
	}

	/**
	 * is overlay UI need to show
	 * 
	 * @return
	 */
	public boolean isEnabled() {
		return isEnabled;
	}

	public void setEnabled(boolean isEnabled) {
		this.isEnabled = isEnabled;
		
		if (null != this.brisatoVRService) {
			this.brisatoVRService.setIntKeyValue(BrisatoVRService.NVR_OVERLAY_UI_ENABLED, isEnabled ? 1 : 0);
		}
		
		propertyChanged = true;
	}

	/**
	 * Bind overlay ui texture id
	 * 
	 * @param textureId
	 */
	public void setTextureId(int textureId) {
		// Choosing an explicit texture clears only the local FBO flag; no FBO-mode key is sent to
		// the service here.
		isEnabledFBO = false;
		this.setTextureIdCore(textureId);
	}
	
	/**
	 * Shared by setTextureId, setUseFBOMode and createFrameBuffer. Unlike setTextureId it leaves
	 * the FBO flag as it is, and it always marks the properties as changed.
	 */
	private void setTextureIdCore(int textureId) {
		this.textureId = textureId;
		
		if (null != this.brisatoVRService) {
			this.brisatoVRService.setIntKeyValue(BrisatoVRService.NVR_OVERLAY_UI_TEXTURE_ID, textureId);
		}
		
		propertyChanged = true;
	}
	
	/**
	 * get overlay ui texture id
	 * 
	 * @return
	 */
	public int getTextureId() {
		return textureId;
	}

	public void setPosition(float x, float y) {
		this.positionX = x;
		this.positionY = y;

		if (null != this.brisatoVRService) {
			this.brisatoVRService.setOverlayUIPosition(x, y);
		}
		
		propertyChanged = true;
	}

	/**
	 * get overlay ui position x
	 * 
	 * @return
	 */
	public float getPositionX() {
		return positionX;
	}

	/**
	 * get overlay ui position y
	 * 
	 * @return
	 */
	public float getPositionY() {
		return positionY;
	}

	public void setSize(float width, float height) {
		sizeWidth = width;
		sizeHeight = height;

		if (null != this.brisatoVRService) {
			this.brisatoVRService.setOverlayUISize(sizeWidth, sizeHeight);
		}
		
		propertyChanged = true;
	}

	/**
	 * get overlay ui width
	 * 
	 * @return
	 */
	public float getWidth() {
		return sizeWidth;
	}

	/**
	 * get overlay ui height
	 * 
	 * @return
	 */
	public float getHeight() {
		return sizeHeight;
	}
	
	/**
	 * use FBO mode
	 * @param isEnableFBO
	 */
	public void setUseFBOMode(boolean isEnableFBO, int fboWidth, int fboHeight) {
		this.isEnabledFBO = isEnableFBO;
		this.fboWidth = fboWidth;
		this.fboHeight = fboHeight;
		// Rebinds the framebuffer's texture only if one was created earlier, since both the
		// initial -1 and GL name 0 mean none yet. Width and height are only stored here and take
		// effect when the framebuffer is first created.
		if (isEnabledFBO && this.frameTextureId > 0) {
			this.setTextureIdCore(frameTextureId);
		}
		
		if (null != this.brisatoVRService) {
			// 72 = overlay FBO mode
			this.brisatoVRService.setIntKeyValue(BrisatoVRService.NVR_OVERLAY_UI_FBO_MODE, isEnabledFBO ? 1 : 0);
		}
	}
	
	public boolean isUseFBOMode() {
		return this.isEnabledFBO;
	}
	
	public int getFBOWidth() {
		return this.fboWidth;
	}
	
	public int getFBOHeight() {
		return this.fboHeight;
	}
	
	/**
	 * Makes a depth renderbuffer and a colour texture of fboWidth x fboHeight and passes both to
	 * NVRUtils.createFrameBuffer. It then binds that texture as the overlay texture, which also
	 * sets propertyChanged. The GL calls need the engine's GL thread.
	 */
	private void createFrameBuffer() {
		int width = this.fboWidth;
		int height = this.fboHeight;
		
		int depthRenderBuffer = NVRUtils.createRenderBuffer(width, height);
		this.frameTextureId = NVRUtils.createTextureID(width, height);
		this.frameBufferId = NVRUtils.createFrameBuffer(this.frameTextureId, depthRenderBuffer);
		
		this.setTextureIdCore(this.frameTextureId);
	}
	
	/**
	 * get overlay ui Framebuffer Id , call this option after setUseFBOMode for engine's GLThread
	 * @return
	 */
	public int getFrameBufferId() {
		// The framebuffer is created only once. Later size changes through setUseFBOMode do not
		// rebuild it, because frameBufferId is no longer -1.
		if (this.frameBufferId == -1) {
			this.createFrameBuffer();
		}
		
		return this.frameBufferId;
	}
}
