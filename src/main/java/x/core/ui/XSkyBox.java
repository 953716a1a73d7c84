package x.core.ui;

import android.graphics.Bitmap;

import org.json.JSONException;
import org.json.JSONObject;

import x.core.listener.IResourceLoadListener;
import x.core.listener.IXBitmapTextureCreateSuccessListener;
import x.core.listener.IXSkyboxUpdateTextureAnimListener;
import x.core.manager.ResourceAsyncLoader;
import x.core.util.XLog;
import x.core.util.XUtils;

/**
 * <p>
 * x.core.ui.XSkyBox 扩展的 {XImage}.
 * </P>
 **/
public class XSkyBox extends XImage {

	public float skyboxRadius;

	public int mTexId = 0;

	/**
	 * Source kind used by the factories: 0 for assets/resources, 1 for external, 2 for sdcard, 3
	 * for a texture id. hasImageLoaded treats 3 as always loaded.
	 */
	public int assets;

	public boolean enableUpdateTextureWithAnim = false;

	public IXSkyboxUpdateTextureAnimListener skyboxUpdateTextureAnimListener;

	public int meshH = 0;
	public int meshV = 0;

	/**
	 * Only the ordinal is sent to native code, so reordering or inserting constants changes which
	 * animation each mode selects.
	 */
	public enum AnimMode{
		no_blending,
		Simple_crossblending,
		Zoom_blend,
		Black_out,
		White_flash,
		Left_to_right,
		Right_to_left,
		Bottom_to_top,
		Top_to_bottom,
		Diagonal,
		Circle_open,
		Vertical_open,
		Horizontal_open,
		Elliptic_zoom,		
	}
	
	/**
	 * create Texture sky box from jpg/png file
	 * 
	 * @param pngName
	 *            png/jpg file in assets/resources
	 * @param radius
	 *            radius of sphere
	 * @return createSkyBox a skybox
	 */
	public static XSkyBox createSkyBox(String pngName, float radius) {
		return new XSkyBox(pngName, radius, 0);
	}

	/**
	 * create Texture sky box from external resource
	 * (jpg/png/solid/dynamic)
	 * 
	 * @param extImgName
	 *            path of external resources
	 * @param radius
	 *            radius of sphere
	 * @return SkyBox a skybox
	 */
	public static XSkyBox createSkyBoxExt(String extImgName, float radius, int meshH, int meshV) {
		return new XSkyBox(extImgName, radius, 1,meshH, meshV);
	}

	/**
	 * create Texture sky box from sdcard resource (must be read permission)
	 * 
	 * @param sdcardPngName
	 *            sdcard path with png/jpg file
	 * @param radius
	 *            radius of sphere
	 * @return SkyBox a skybox
	 */
	public static XSkyBox createSkyBoxSdcard(String sdcardPngName, float radius) {
		return new XSkyBox(sdcardPngName, radius, 2);
	}

	/**
	 * create Texture sky box from texture id
	 * 
	 * @param texId
	 * @param radius
	 * @return
	 */
	public static XSkyBox createSkyBoxTex(int texId, float radius) {
		return new XSkyBox(texId, radius, 3);
	}

	public XSkyBox(long ptr) {
		super(ptr);
	}

	public XSkyBox(String name, float radius, int assets) {
		super(name);
		setSkyboxRadius(radius);

		// All constructors share this setup: a -90 degree Y rotation, render order 0 and the fixed
		// name "skybox".
		setRotationY(-90);
		setRenderOrder(0);

		this.assets = assets;
		setName("skybox");
	}

	public XSkyBox(String name, float radius, int assets, int meshH, int meshV) {
		super(name);
		setSkyboxRadius(radius);

		setRotationY(-90);
		setRenderOrder(0);

		this.meshH = meshH;
		this.meshV = meshV;
		this.assets = assets;
		setName("skybox");
	}

	public XSkyBox(int texId, float radius, int assets) {
		// A texture-id skybox has no image name. It relies on mTexId and assets 3 instead.
		super("");
		setSkyboxRadius(radius);

		setRotationY(-90);
		setRenderOrder(0);

		this.mTexId = texId;
		this.assets = assets;
		setName("skybox");
	}

	public static XSkyBox createSkyBox(String pngName, float d, int meshH, int meshV) {
		return new XSkyBox(pngName, d, 0, meshH, meshV);
	}

	public int animState = 0;

	/**
	 * act
	 * 
	 * @see x.core.ui.XImage#act(float)
	 */
	@Override
	public boolean act(float delta) {
		// This only runs while act callbacks are enabled, which the animated-update methods switch
		// on.
		if (XUI.hasInstance() && isCreated()) {
			// 560: skybox texture change animation state
			int state = XUI.getInstance().nativeGetActorAttributeInt(getJniPointer(), this, 560);
			if (state != animState) {
				// The state is stored before dispatch, so the listener fires once for each change
				// into state 1, not on every frame.
				animState = state;
				if (XUI.hasInstance() && XUI.getInstance().getInternalRender() != null && animState == 1) {
					// The completion callback is posted to the main handler, not run on the render
					// thread that calls act.
					XUI.getInstance().getInternalRender().dispatchMainHandlerRunnable(new Runnable() {
						public void run() {
							if (skyboxUpdateTextureAnimListener != null) {
								skyboxUpdateTextureAnimListener.onAnimComplete(true);
							}
						}
					});
				}

			}
		}
		return super.act(delta);
	}

	/**
	 * get the assets type
	 * 
	 * @return
	 */
	public int getAssets() {
		return assets;
	}

	/**
	 * get mesh horizon
	 * 
	 * @return
	 */
	public int getMeshHorizon() {
		// A non-positive meshH falls back to the application-wide skybox mesh value when that is
		// positive. Otherwise the stored value is returned, possibly 0 or negative.
		if (meshH <= 0) {
			if (XUI.hasInstance() && XUI.getInstance().getGlobalApplication() != null) {
				if (XUI.getInstance().getGlobalApplication().getSkyboxMeshHorizon() > 0) {
					return XUI.getInstance().getGlobalApplication().getSkyboxMeshHorizon();
				}
			}
		}
		return meshH;
	}

	/**
	 * get mesh vertical
	 * 
	 * @return
	 */
	public int getMeshVertical() {
		// Same fallback as getMeshHorizon when meshV is not positive, from the vertical setting.
		if (meshV <= 0) {
			if (XUI.hasInstance() && XUI.getInstance().getGlobalApplication() != null) {
				if (XUI.getInstance().getGlobalApplication().getSkyboxMeshVertical() > 0) {
					return XUI.getInstance().getGlobalApplication().getSkyboxMeshVertical();
				}
			}
		}
		return meshV;
	}

	/**
	 * getPickupLongitude
	 * 
	 * @return
	 */
	public float[] getPickupLongitude() {
		return getPickupLongitude(jniPointer);
	}

	/**
	 * get SkyBox radius
	 * 
	 * @return
	 */
	public float getSkyboxRadius() {
		return skyboxRadius;
	}

	/**
	 * 资源是否加载完成(默认只加载一个资源.若 xx_left.png,xx_right.png -> 只加载 xx_left.png(含单目全景图))
	 * 
	 * @return
	 */
	@Override
	public boolean hasImageLoaded() {
		// A null image name counts as loaded here. XSkyBox3D returns false in that case.
		if (getImageName() == null) {
			return true;
		}

		if (assets == 3) {
			return true;
		}

		// Unlike act, this does not check XUI.hasInstance() first.
		if (XUI.getInstance().getTextureState(getImageName()) != XUI.TEXTURE_LOAD_STATE.SUCCESS) {
			return false;
		} else {
			return true;
		}
	}

	/**
	 * whether enable the updating of multi textures with anim<br>
	 * <b>remember to setEnableActCallback(true, true) when using this
	 * method</b>
	 * 
	 * @return
	 */
	public boolean isEnableUpdateTextureWithAnim() {
		return enableUpdateTextureWithAnim;
	}

	/**
	 * set whethere enable updateTextureWithAnim
	 * 
	 * @param enableUpdateWithAnim
	 */
	public void setEnableUpdateTextureWithAnim(boolean enableUpdateWithAnim) {
		this.enableUpdateTextureWithAnim = enableUpdateWithAnim;
		// Act callbacks are switched on even when the flag is being set to false.
		setEnableActCallback(true, true);
	}

	/**
	 * read radius and image name from the native json info
	 * 
	 * @see x.core.ui.XImage#setInfoFromNative(java.lang.String, int,
	 *      java.lang.String, boolean)
	 */
	@Override
	public void setInfoFromNative(String reserver0, int reserver1, String reserver2, boolean reserver3) {
		try {
			JSONObject json = new JSONObject(reserver0);
			// If parsing fails after "R" is read, the new radius stays and imageName keeps its
			// previous value.
			skyboxRadius = (float) json.getDouble("R");
			// Only the first "SceneMaterial" entry is used as the image name.
			imageName = json.getJSONArray("SceneMaterial").getString(0);
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * parameters settings
	 * 
	 * @param meshH
	 * @param meshV
	 */
	public void setMesh(int meshH, int meshV) {
		this.meshH = meshH;
		this.meshV = meshV;
	}

	/**
	 * set render order
	 * 
	 * @see x.core.ui.XImage#setRenderOrder(int)
	 */
	@Override
	public void setRenderOrder(int renderOrder) {
		super.setRenderOrder(renderOrder);
	}

	/**
	 * set SkyBox radius
	 * 
	 * @param skyboxRadius
	 */
	public void setSkyboxRadius(float skyboxRadius) {
		this.skyboxRadius = skyboxRadius;
	}

	/**
	 * for external or asset resources
	 * 
	 * @param skyboxLoadListener
	 */
	public void startLoadImageAsync(final IResourceLoadListener skyboxLoadListener) {
		ResourceAsyncLoader.IResourceAsyncListener mIResourceAsyncListener = (new ResourceAsyncLoader.IResourceAsyncListener() {

			@Override
			public void onResourceLoadComplete(String resName) {
				if (skyboxLoadListener != null) {
					skyboxLoadListener.onResourceLoadSuccess(XSkyBox.this);
				}
			}

			@Override
			public void onResourceLoadFailed(String resName) {
				// A failed load disables the skybox before the listener is told.
				XSkyBox.this.setEnabled(false);
				if (skyboxLoadListener != null) {
					skyboxLoadListener.onResourceLoadFailed(XSkyBox.this);
				}
			}
		});

		// The listener is keyed to the current image name, so call this after the name is set.
		XUI.getInstance().getInternalRender().getResourceLoader()
				.addLoadListener(getImageName(), mIResourceAsyncListener);
	}

	public void updateImageAsset(String pngName, IResourceLoadListener skyboxLoadListener) {
		updateImageInternal(pngName, skyboxLoadListener, 0);
	}

	/**
	 * texture will be updated automatically and no need to use
	 * <code>startLoadImageAsync</code>If you want to diaplay the Loadcallback
	 * as soon as possible,can call <code>startLoadImageAsync</code> before
	 * <code>updateImageBitmap</code>
	 */
	public void updateImageBitmap(Bitmap bitmap, final IResourceLoadListener skyboxLoadListener) {
		// The bitmap texture is created under the current image name, not under a new one.
		XUI.getInstance().createTexture(bitmap, getImageName(), new IXBitmapTextureCreateSuccessListener() {

			@Override
			public void onCreateSuccess(String name, boolean isTrueSuccess) {
				if (isTrueSuccess) {
					updateSkyBoxTexture(name);
					if (skyboxLoadListener != null) {
						skyboxLoadListener.onResourceLoadSuccess(XSkyBox.this);
					}
				} else {
					if (skyboxLoadListener != null) {
						skyboxLoadListener.onResourceLoadFailed(XSkyBox.this);
					}
				}
			}
		});

	}

	public void updateImageInternal(final String pngName, final IResourceLoadListener skyboxLoadListener, final int assets) {
		// The name is set right away so that getImageName and hasImageLoaded see it before the
		// queued work runs.
		imageName = pngName;
		XUI.getInstance().queueEvent(new Runnable() {
			public void run() {
				int state = updateSkyBoxTextureAsync(pngName, assets);
				XLog.logInfo("update Image Assets: " + state);
				// Result codes: 2 means ready now, a negative value means failure, and anything
				// else means still loading and waits on the resource loader.
				if (state == 2) {
					if (skyboxLoadListener != null) {
						skyboxLoadListener.onResourceLoadSuccess(XSkyBox.this);
					}
				} else if (state < 0) {
					XSkyBox.this.setEnabled(false);
					if (skyboxLoadListener != null) {
						skyboxLoadListener.onResourceLoadFailed(XSkyBox.this);
					}
				} else {
					XUI.getInstance().getInternalRender().getResourceLoader()
							.addLoadListener(getImageName(), new ResourceAsyncLoader.IResourceAsyncListener() {

								@Override
								public void onResourceLoadComplete(String resName) {
									// Pending loads need this final step once the resource
									// arrives.
									XUI.getInstance().updateSkyBoxTextureAsyncFinal(XSkyBox.this);
									if (skyboxLoadListener != null) {
										skyboxLoadListener.onResourceLoadSuccess(XSkyBox.this);
									}
								}

								@Override
								public void onResourceLoadFailed(String resName) {
									XSkyBox.this.setEnabled(false);
									if (skyboxLoadListener != null) {
										skyboxLoadListener.onResourceLoadFailed(XSkyBox.this);
									}
								}
							});
				}
			}
		});
	}

	public void updateImageSdcard(String sdcardPng, IResourceLoadListener skyboxLoadListener) {
		updateImageInternal(sdcardPng, skyboxLoadListener, 2);
	}

	public void updateImageTex(int texId, IResourceLoadListener skyboxLoadListener) {
		updateImageTexInternal(texId, skyboxLoadListener);
	}

	public void updateImageTexInternal(final int texId, final IResourceLoadListener skyboxLoadListener) {
		// Clearing the name and using assets 3 makes hasImageLoaded report true right away.
		imageName = "";
		assets = 3;
		mTexId = texId;
		XUI.getInstance().queueEvent(new Runnable() {
			public void run() {
				// This is checked on the queued event: a skybox that is not yet created, or a
				// non-positive id, fails and is disabled.
				if (!isCreated() || texId <= 0) {
					XSkyBox.this.setEnabled(false);
					if (skyboxLoadListener != null) {
						skyboxLoadListener.onResourceLoadFailed(XSkyBox.this);
					}
				} else {
					XUI.getInstance().updateSkyBoxTextureId(XSkyBox.this, texId, null);
					if (skyboxLoadListener != null) {
						skyboxLoadListener.onResourceLoadSuccess(XSkyBox.this);
					}
				}
			}
		});
	}

	/**
	 * update sky box texture
	 * 
	 * @param texName
	 */
	public void updateSkyBoxTexture(String texName) {
		this.updateSkyBoxTexture(texName, null);
	}

	/**
	 * @param texName
	 * @return
	 */
	public int updateSkyBoxTextureAsync(String texName, int assets) {
		this.assets = assets;
		this.imageName = texName;
		return XUI.getInstance().updateSkyBoxTextureAsync(this, texName, assets);
	}

	/**
	 * update sky box texture from external resources
	 * 
	 * @param extTexPath
	 */
	public void updateSkyBoxTextureExt(String extTexPath) {
		assets = 1;
		imageName = extTexPath;
		XUI.getInstance().updateSkyBoxTexture(this, extTexPath, assets, null);
	}

	/**
	 * update sky box texture from sdcard external resources
	 * 
	 * @param sdcard
	 * @param onFinish
	 */
	public void updateSkyBoxTextureSdcard(String sdcard, Runnable onFinish) {
		this.updateSkyBoxTexture(sdcard, 2, onFinish);
	}

	/**
	 * @param sdcard
	 * @return
	 */
	public int updateSkyBoxTextureSdcardAsync(String sdcard) {
		// Paths that are not storage files return -1 and leave assets and imageName unchanged.
		if (XUtils.isStorageFileResource(sdcard)) {
			assets = 2;
			this.imageName = sdcard;
			return XUI.getInstance().updateSkyBoxTextureAsync(this, sdcard, assets);
		} else {

			String errorInfo = "cannot find texture png path: " + sdcard;
			XLog.logErrorInfo(errorInfo);
			return -1;
		}
	}

	/**
	 * update sky box texture with feature<br>
	 * while using this method,remember to setEnableActCallback(true,true);
	 * 
	 * @param texName
	 * @param mode
	 */
	public void updateSkyBoxTextureWithAnim(String texName, AnimMode mode) {
		// This overload does not enable act callbacks, so completion is only seen if they are
		// already on.
		XUI.getInstance().updateSkyBoxTextureWithAnim(this, texName, mode.ordinal(), null);
	}

	public void updateSkyBoxTexture(String texName, Runnable onFinish) {
		this.updateSkyBoxTexture(texName, 0, onFinish);
	}

	public void updateSkyBoxTextureWithAnim(String texName, AnimMode mode,
			IXSkyboxUpdateTextureAnimListener iXSkyboxUpdateTextureAnimListener) {
		// The listener of the latest call replaces any earlier one.
		skyboxUpdateTextureAnimListener = iXSkyboxUpdateTextureAnimListener;
		XUI.getInstance().updateSkyBoxTextureWithAnim(this, texName, mode.ordinal(), null);
		setEnableActCallback(true, true);
	}

	public void updateSkyBoxTexture(String texName, int ast, Runnable onFinish) {
		XLog.logInfo("update skybox texture: " + "texname: " + texName + " assets: " + ast);
		this.assets = ast;
		this.imageName = texName;
		XUI.getInstance().updateSkyBoxTexture(this, texName, assets, onFinish);
	}

	@Override
	public int getUIType() {
		// Fixed UI type code for skyboxes.
		return 4;
	}

	public static native float[] getPickupLongitude(long jniPointer);

}
