/*
 * Pairs this left-eye skybox with a second XSkyBox for the right eye, held in mRightSkybox, so a
 * stereo panorama can be shown. Sources are asset names (assets code 0), external paths (1),
 * sdcard paths (2) or texture ids (3), and the factories pass the code to both halves. Update
 * methods set image names on both halves before pushing textures through XUI, and most methods
 * dereference the right half without a null check, so both constructors must create it. Loading is
 * reported as successful only when hasImageLoaded finds both textures in the SUCCESS state.
 * setEnabled and setMesh also apply to the right half.
 */
package x.core.ui;

import android.graphics.Bitmap;

import x.core.listener.IResourceLoadListener;
import x.core.listener.IXBitmapTextureCreateSuccessListener;
import x.core.manager.ResourceAsyncLoader;

/**
 * 
 * <p>
 * 创建一个3D 的 多媒体对象
 * </p>
 * 
 * */
public class XSkyBox3D extends XSkyBox {

	/**
	 * Right-eye half, built with the same radius and assets code as this object; replacing it with
	 * null breaks every method that calls getRightSkyBox() without a check.
	 */
	public XSkyBox mRightSkybox;
	
	public XSkyBox getRightSkyBox(){
		return mRightSkybox;
	}
	
	/**
	 * 创建 3D 全景图对象
	 */
	public XSkyBox3D(String name_left, String name_right, float d, int ast) {
		super(name_left, d, ast);
		// mRightSkybox is assigned only after super(...) returns, so any overridden method the
		// super constructor calls sees it as null.
		mRightSkybox = new XSkyBox(name_right, d, ast);
	}

	public XSkyBox3D(int texId, int texId_right, float d, int ast) {
		super(texId, d, ast);

		// 创建右侧的对象
		mRightSkybox = new XSkyBox(texId_right, d, ast);
	}

	/**
	 * 更新资产
	 * @param name_left
	 * @param name_right
	 * @param onLoadListener
	 */
	public void updateImage3DAsset(String name_left, String name_right, IResourceLoadListener onLoadListener) {
		// Asset-folder reload of both eyes through the shared internal path with code 0.
		updateImage3DInternal(name_left, name_right, onLoadListener, 0);
	}

	/**
	 * 创建 3D png 图片
	 * 
	 * @param pngName_left
	 * @param pngName_right
	 * @return
	 */
	public static XSkyBox3D createSkyBox3D(String pngName_left,
			String pngName_right, float d) {
		return new XSkyBox3D(pngName_left, pngName_right, d, 0);
	}

	/**
	 * 创建 3D png 图片
	 * 
	 * @param pngName_left
	 * @param pngName_right
	 * @return
	 */
	public static XSkyBox3D createSkyBox3DExt(String pngName_left,
			String pngName_right, float d) {
		return new XSkyBox3D(pngName_left, pngName_right, d, 1);
	}

	/**
	 * Code 2 marks both names as sdcard paths.
	 */
	public static XSkyBox3D createSkyBox3DSdcard(String pngName_left,
			String pngName_right, float d) {
		return new XSkyBox3D(pngName_left, pngName_right, d, 2);
	}
	
	/**
	 * 创建3d纹理对象 
	 * @param texId_left
	 * @param texId_right
	 * @param d
	 * @return
	 */
	public static XSkyBox3D createSkyBox3DTex(int texId_left,
			int texId_right, float d) {
		return new XSkyBox3D(texId_left, texId_right, d, 3);
	}

	/**
	 * 左右两侧资源是否都已加载完成
	 */
	@Override
	public boolean hasImageLoaded() {
		// Texture-id mode has no names to poll, so it counts as loaded at once.
		if (assets == 3) {
			return true;
		}

		// Unlike the single-eye check, a missing name on either half means not loaded rather than
		// loaded.
		if (getImageName() == null || mRightSkybox == null
				|| mRightSkybox.getImageName() == null) {
			return false;
		}

		if (XUI.getInstance().getTextureState(getImageName()) != XUI.TEXTURE_LOAD_STATE.SUCCESS) {
			return false;
		} else if (XUI.getInstance().getTextureState(
				mRightSkybox.getImageName()) != XUI.TEXTURE_LOAD_STATE.SUCCESS) {
			return false;
		} else {
			return true;
		}
	}

	/**
	 * 加载资源的方法 
	 * @param skyboxLoadListener
	 * @see IResourceLoadListener
	 */
	public void loadImageAsset(final IResourceLoadListener skyboxLoadListener) {
		// One listener is registered under both names, so each completion re-checks both halves
		// and success is reported only after the second texture reaches SUCCESS. A failure on
		// either name disables the whole pair.
		final ResourceAsyncLoader.IResourceAsyncListener mIResourceAsyncListener = 
				(new ResourceAsyncLoader.IResourceAsyncListener() {

					@Override
					public void onResourceLoadComplete(String resName) {
						if (XSkyBox3D.this.hasImageLoaded()) {
							if (skyboxLoadListener != null) {
								skyboxLoadListener
										.onResourceLoadSuccess(XSkyBox3D.this);
							}
						}
					}

					@Override
					public void onResourceLoadFailed(String resName) {
						XSkyBox3D.this.setEnabled(false);
						if (skyboxLoadListener != null) {
							skyboxLoadListener
									.onResourceLoadFailed(XSkyBox3D.this);
						}
					}
				});

		XUI.getInstance().getInternalRender().getResourceLoader()
				.addLoadListener(getImageName(), mIResourceAsyncListener);
		XUI.getInstance()
				.getInternalRender()
				.getResourceLoader()
				.addLoadListener(getRightSkyBox().getImageName(),
						mIResourceAsyncListener);
	}
	

	@Override
	public void setEnabled(boolean value) {
		super.setEnabled(value);
		// Eye masks are reassigned on every enable or disable, keeping the left half on LeftEye
		// and the right half on RightEye.
		setEyeMask(EyeMask.LeftEye);
		if (mRightSkybox != null) {
			mRightSkybox.setEnabled(value);
			mRightSkybox.setEyeMask(EyeMask.RightEye);
		}
	}

	/**
	 * parameters settings
	 * 
	 * @param meshH
	 * @param meshV
	 */
	@Override
	public void setMesh(int meshH, int meshV) {
		super.setMesh(meshH, meshV);
		if (mRightSkybox != null) {
			mRightSkybox.setMesh(meshH, meshV);
		}
	}

	/**
	 * texture will be updated automatically and no need to use
	 * <code>startLoadImageAsync</code>If you want to diaplay the Loadcallback
	 * as soon as possible,can call <code>startLoadImageAsync</code> before
	 * <code>updateImageBitmap</code>
	 */
	public void updateImage3DBitmap(Bitmap bitmap_left, Bitmap bitmap_right,
			final IResourceLoadListener onLoadListener) {
		// One callback serves both texture creations and routes each result by name to the
		// matching half. If the left and right names are equal, only the left branch runs. A
		// failed creation reports failure but leaves the pair enabled.
		IXBitmapTextureCreateSuccessListener mIXBitmapTextureCreateSuccessListener = new IXBitmapTextureCreateSuccessListener() {
			@Override
			public void onCreateSuccess(String name, boolean isTrueSuccess) {
				if (isTrueSuccess) {
					if (name.equals(getImageName())) {
						updateSkyBoxTexture(name);
					} else if (name.equals(getRightSkyBox().getImageName())) {
						getRightSkyBox().updateSkyBoxTexture(name);
					}
					if (hasImageLoaded()) {
						if (onLoadListener != null) {
							onLoadListener.onResourceLoadSuccess(XSkyBox3D.this);
						}
					}
				} else {
					if (onLoadListener != null) {
						onLoadListener.onResourceLoadFailed(XSkyBox3D.this);
					}
				}
			}
		};

		XUI.getInstance().createTexture(bitmap_left, getImageName(),
				mIXBitmapTextureCreateSuccessListener);

		XUI.getInstance().createTexture(bitmap_right,
				getRightSkyBox().getImageName(),
				mIXBitmapTextureCreateSuccessListener);
	}

	/**
	 * 内部资源加载方式 
	 * @param left
	 * @param right
	 * @param onLoadListener
	 * @param assets
	 */
	public void updateImage3DInternal(final String left, final String right,
			final IResourceLoadListener onLoadListener, final int assets) {
		// Names are set before queueing so that hasImageLoaded and the later listener registration
		// use the new names, not the old ones.
		imageName = left;
		getRightSkyBox().imageName = right;

		final String pngName_left = left;
		final String pngName_right = right;

		XUI.getInstance().queueEvent(new Runnable() {
			public void run() {
				// The right side is started only if the left did not fail. A negative state on
				// either side disables the pair.
				int state_left = updateSkyBoxTextureAsync(pngName_left, assets);
				if (state_left < 0) {
					XSkyBox3D.this.setEnabled(false);
					if (onLoadListener != null) {
						onLoadListener.onResourceLoadFailed(XSkyBox3D.this);
					}
				} else {
					int state_right = getRightSkyBox()
							.updateSkyBoxTextureAsync(pngName_right, assets);
					if (state_right < 0) {
						XSkyBox3D.this.setEnabled(false);
						if (onLoadListener != null) {
							onLoadListener.onResourceLoadFailed(XSkyBox3D.this);
						}
					} else if (state_left == 2
							&& state_right == 2) {
						if (onLoadListener != null) {
							onLoadListener.onResourceLoadSuccess(XSkyBox3D.this);
						}
					} else {
						// Once both names are loaded, each half gets its final texture step, left
						// then right, before success is reported.
						ResourceAsyncLoader.IResourceAsyncListener mIResourceAsyncListener = (new ResourceAsyncLoader.IResourceAsyncListener() {

							@Override
							public void onResourceLoadComplete(String resName) {
								if (XSkyBox3D.this.hasImageLoaded()) {
									XUI.getInstance().updateSkyBoxTextureAsyncFinal(XSkyBox3D.this);
									XUI.getInstance().updateSkyBoxTextureAsyncFinal(getRightSkyBox());
									if (onLoadListener != null) {
										onLoadListener.onResourceLoadSuccess(XSkyBox3D.this);
									}
								}
							}

							@Override
							public void onResourceLoadFailed(String resName) {
								XSkyBox3D.this.setEnabled(false);
								if (onLoadListener != null) {
									onLoadListener.onResourceLoadFailed(XSkyBox3D.this);
								}
							}
						});

						XUI.getInstance().getInternalRender().getResourceLoader()
								.addLoadListener(getImageName(), mIResourceAsyncListener);
						XUI.getInstance().getInternalRender().getResourceLoader()
								.addLoadListener(getRightSkyBox().getImageName(),
										mIResourceAsyncListener);
					}
				}
			}
		});

	}

	public void updateImage3DSdcard(String pngName_left, String pngName_right,
			IResourceLoadListener onLoadListener) {
		updateImage3DInternal(pngName_left, pngName_right, onLoadListener, 2);
	}
	
	/**
	 * 更新纹理方法
	 * @param pngName_left
	 * @param pngName_right
	 * @param onLoadListener
	 */
	public void updateSkyBoxTextId(int pngName_left, int pngName_right,
			IResourceLoadListener onLoadListener) {
		// Ids are stored and names cleared before validation, so a rejected call still leaves the
		// pair in texture-id mode with the new ids.
		assets = 3;
		imageName = "";
		getRightSkyBox().imageName = "";
		mTexId = pngName_left;
		getRightSkyBox().mTexId = pngName_right;

		// Both ids must be positive and the object created. For example, ids 5 and 0 report
		// failure. Unlike the single-eye version, this runs on the calling thread and does not
		// disable the pair.
		if (pngName_left <= 0 || pngName_right <= 0) {
			if (onLoadListener != null) {
				onLoadListener.onResourceLoadFailed(XSkyBox3D.this);
			}
			return;
		} else {
			if (!isCreated()) {
				if (onLoadListener != null) {
					onLoadListener.onResourceLoadFailed(XSkyBox3D.this);
				}
				return;
			}
		}

		XUI.getInstance().updateSkyBoxTextureId(XSkyBox3D.this, pngName_left,
				null);

		XUI.getInstance().updateSkyBoxTextureId(mRightSkybox, pngName_right,
				null);
		if (onLoadListener != null) {
			onLoadListener.onResourceLoadSuccess(XSkyBox3D.this);
		}
	}

	/**
	 * @param texName_left
	 * @param texName_right
	 * @see XSkyBox#updateSkyBoxTexture(String)
	 */
	public void updateSkyBoxTexture(String texName_left, String texName_right) {
		// Only this half's assets field is set to 0. The right half keeps its own assets value and
		// receives 0 only as the call argument.
		assets = 0;
		imageName = texName_left;
		getRightSkyBox().imageName = texName_right;
		XUI.getInstance().updateSkyBoxTexture(XSkyBox3D.this, texName_left,
				assets);
		XUI.getInstance().updateSkyBoxTexture(mRightSkybox, texName_right,
				assets);
	}

	public void updateSkyBoxTextureExt(String extTexName_left,
			String extTexName_right) {
		// Same flow as the asset version, with code 1 marking both names as external paths.
		assets = 1;
		this.imageName = extTexName_left;
		getRightSkyBox().imageName = extTexName_right;
		XUI.getInstance().updateSkyBoxTexture(XSkyBox3D.this, extTexName_left,
				assets);
		XUI.getInstance().updateSkyBoxTexture(mRightSkybox, extTexName_right,
				assets);
	}
}
