/*
 * Turns images from several sources into named GL textures managed by XUI and reports the outcome
 * through IXBitmapTextureCreateSuccessListener. createBitmap runs on the GL thread, returns early
 * when the name already has a texture, and picks a decoder by the runtime type of the source
 * object. Each decoder produces a Bitmap and hands it to createBitmapTexture, which passes it to
 * XUI.createTexture together with the listener. The remaining static methods forward texture
 * creation, lookup, release and deletion to the XUI singleton, and getSystemThemeBitmap reads a
 * drawable out of another installed package.
 */
package x.core.util;

import android.content.Context;
import android.content.pm.PackageManager.NameNotFoundException;
import android.graphics.Bitmap;
import android.graphics.Bitmap.Config;
import android.graphics.BitmapFactory;
import android.graphics.BitmapFactory.Options;
import android.graphics.Canvas;
import android.graphics.PixelFormat;
import android.graphics.drawable.Drawable;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;

import x.core.listener.IXBitmapTextureCreateSuccessListener;
import x.core.listener.IXTextureDeleteSuccessListener;
import x.core.manager.ResourceAsyncLoader.IResourceAsyncListener;
import x.core.ui.XUI;

public class PicturesUtil {

	/**
	 * bitmapSource may be an Integer resource id, a String file path, a Drawable or a Bitmap.
	 * Returns without any callback when XUI has no instance.
	 */
	public static void createBitmap(final Context context, final String imageName, final Object bitmapSource,
			final IXBitmapTextureCreateSuccessListener listener) {
		if (!XUI.hasInstance()) {
			return;
		}
		XUI.getInstance().runOnGLThread(new Runnable() {
			@Override
			public void run() {
				// Starts as true so that a source of any other type produces no callback here. On
				// success the listener goes to XUI.createTexture, so the only reports made from
				// this method are failures and the already-created case.
				boolean hasCreated = true;
				if (bitmapSource == null) {
					if (listener != null) {
						listener.onCreateSuccess(imageName, false);
					}
					return;
				}
				if (isBitmapTextureCreated(imageName)) {
					if (listener != null) {
						listener.onCreateSuccess(imageName, true);
					}
					return;
				}
				if (bitmapSource instanceof Integer) {
					int resourceID = (Integer) bitmapSource;
					hasCreated = createBitmapFromResourceID(context, imageName, resourceID, listener);
				} else if (bitmapSource instanceof String) {
					String path = (String) bitmapSource;
					File file = new File(path);
					// A path to a missing file is reported as a failure without attempting to
					// decode it.
					if (file.exists()) {
						hasCreated = createBitmapFromStorage(imageName, path, listener);
					} else {
						hasCreated = false;
					}
				} else if (bitmapSource instanceof Drawable) {
					Drawable drawable = (Drawable) bitmapSource;
					hasCreated = createBitmapFromDrawable(imageName, drawable, listener);
				} else if (bitmapSource instanceof Bitmap) {
					Bitmap bitmap = (Bitmap) bitmapSource;
					hasCreated = createBitmapFromBitmap(imageName, bitmap, listener);
				}

				if (listener != null && !hasCreated) {
					listener.onCreateSuccess(imageName, false);
				}
			}

		});

	}

	/**
	 * @return 是否有创建纹理
	 */
	public static boolean createBitmapFromBitmap(String imageName, Bitmap bitmap, IXBitmapTextureCreateSuccessListener listener) {
		boolean hasCreated = false;
		if (bitmap != null) {
			if (bitmap.isRecycled()) {
				// Thrown on the GL thread, not in the caller of createBitmap.
				throw new IllegalArgumentException("setImageBitmap bitmap object is recycled! ");
			}
			// 非 ARGB_8888 格式的 Bitmap 先转换为 ARGB_8888
			if (bitmap.getConfig() != Bitmap.Config.ARGB_8888) {
				// The caller's bitmap is recycled after copying, so a caller passing, for example,
				// an RGB_565 bitmap must not use it afterwards. An ARGB_8888 bitmap is passed
				// through unchanged.
				Bitmap bmp = bitmap.copy(Bitmap.Config.ARGB_8888, false);
				bitmap.recycle();
				bitmap = bmp;
			}
			if (bitmap != null) {
				createBitmapTexture(bitmap, imageName, listener);
				hasCreated = true;
			}
		}
		return hasCreated;
	}

	/**
	 * @return 是否有创建纹理
	 */
	public static boolean createBitmapFromDrawable(String imageName, Drawable drawable, IXBitmapTextureCreateSuccessListener listener) {
		boolean hasCreated = false;
		// Drawables with no intrinsic size, where either dimension is 0 or -1, cannot be
		// rasterised at a fixed size and count as not created.
		if (drawable.getIntrinsicWidth() <= 0 || drawable.getIntrinsicHeight() <= 0) {
			return hasCreated;
		}
		// Only fully opaque drawables get RGB_565, which has no alpha channel. Translucent or
		// transparent ones keep alpha with ARGB_8888.
		Config config = drawable.getOpacity() != PixelFormat.OPAQUE ? Config.ARGB_8888 : Config.RGB_565;
		Bitmap bitmap = Bitmap.createBitmap(drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight(), config);
		Canvas canvas = new Canvas(bitmap);
		drawable.setBounds(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
		drawable.draw(canvas);
		if (bitmap != null) {
			createBitmapTexture(bitmap, imageName, listener);
			hasCreated = true;
		}
		return hasCreated;
	}

	/**
	 * @return 是否有创建纹理
	 */
	public static boolean createBitmapFromResourceID(Context context, String imageName, int resourceId, IXBitmapTextureCreateSuccessListener listener) {
		boolean hasCreated = false;
		// Passes 2000 by 1000 as the requested width and height to BitmapUtil's sampled decode. A
		// null result counts as not created.
		Bitmap bmp = BitmapUtil.decodeSampledBitmapFromResource(context.getResources(), resourceId, 2000, 1000);
		if (bmp != null) {
			createBitmapTexture(bmp, imageName, listener);
			hasCreated = true;
		}
		return hasCreated;
	}

	/**
	 * @return 是否有创建纹理
	 */
	public static boolean createBitmapFromStorage(String imageName, String path, IXBitmapTextureCreateSuccessListener listener) {
		boolean hasCreated = false;
		Bitmap bmp = BitmapUtil.decodeSampledBitmapFromFile(path, 2000, 1000);
		if (bmp != null) {
			createBitmapTexture(bmp, imageName, listener);
			hasCreated = true;
		}
		return hasCreated;
	}

	public static void createBitmapTexture(Bitmap bitmap, String bitmapName) {
		createBitmapTexture(bitmap, bitmapName, null);
	}

	/**
	 * 图片信息类
	 */
	public static class PictureInfo {
		public String path; // 图片路劲
		public String pictureName; // 图片名称
		public long offset; // 图片偏移量
		public long size; // 图片尺寸
	}

	/**
	 * 创建图片纹理
	 * 
	 * @param pictureInfo
	 */
	public static void createTextureFromFile(PictureInfo pictureInfo, IResourceAsyncListener resourceAsyncListener) {
		// The load listener is registered under pictureName, so that name must match the one XUI
		// loads the texture under.
		XUI.getInstance().createTextureFromFile(pictureInfo);

		if (resourceAsyncListener != null) {
			XUI.getInstance().getInternalRender().getResourceLoader().addLoadListener(pictureInfo.pictureName, resourceAsyncListener);
		}
	}

	public static void deleteBitmapTexture(String bitmapName) {
		XUI.getInstance().deleteBitmapTexture(bitmapName);
	}

	/**
	 * 获取另一个应用包中的一个图片
	 * 
	 * @param packageName
	 *            应用的包名
	 * @param drawableName
	 *            图片的名字
	 * @return
	 * @throws NameNotFoundException
	 * @throws IOException
	 */
	public static Bitmap getSystemThemeBitmap(String packageName, String drawableName) throws NameNotFoundException, IOException {
		Context otherAppCtx = XEngineSceneUtil.getInstance().getApp().createPackageContext(packageName, Context.CONTEXT_IGNORE_SECURITY);
		// getIdentifier returns 0 when no such drawable exists, and openRawResource then throws
		// Resources.NotFoundException.
		int displayId = otherAppCtx.getResources().getIdentifier(drawableName, "drawable", otherAppCtx.getPackageName());
		InputStream is = otherAppCtx.getResources().openRawResource(displayId);
		Options bmpFactoryOptions = new Options();
		// The first pass reads only the image bounds into the options. The stream is consumed by
		// that pass, so it is reopened for the real decode.
		bmpFactoryOptions.inJustDecodeBounds = true;
		BitmapFactory.decodeStream(is, null, bmpFactoryOptions);
		is.close();
		is = otherAppCtx.getResources().openRawResource(displayId);
		// No inSampleSize is set, so the second pass decodes at full size.
		bmpFactoryOptions.inJustDecodeBounds = false;
		Bitmap bitmap = BitmapFactory.decodeStream(is, null, bmpFactoryOptions);
		is.close();
		return bitmap;
	}

	public static void createBitmapTexture(Bitmap bitmap, String bitmapName, boolean force) {
		createBitmapTexture(bitmap, bitmapName, force, null);
	}

	/**
	 * 判断纹理是否已经被创建
	 * 
	 * @param bitmapName
	 * @return
	 */
	public static boolean isBitmapTextureCreated(String bitmapName) {
		return XUI.getInstance().getHasTextureCreate(bitmapName);
	}

	public static void releaseBitmpatexture(String bitmapName) {
		XUI.getInstance().releaseBitmpatexture(bitmapName);
	}

	public static void deleteBitmapTexture(String bitmapName, IXTextureDeleteSuccessListener listener) {
		XUI.getInstance().deleteBitmapTexture(bitmapName, listener);
	}

	/**
	 * 创建 Bitmap 纹理
	 * 
	 * @param bitmap
	 *            图片的 bitmap
	 * @param bitmapName
	 *            图片的名字
	 */
	public static void createBitmapTexture(Bitmap bitmap, String bitmapName, IXBitmapTextureCreateSuccessListener listener) {
		XUI.getInstance().createTexture(bitmap, bitmapName, listener);
	}

	/**
	 * 创建 Bitmap 纹理，多了个是否需要回收的参数。
	 * 
	 * @param bitmap
	 *            图片的 bitmap
	 * @param bitmapName
	 *            图片的名字
	 * @param force
	 *            是否强制创建纹理
	 * @param isNeedRecycle
	 *            该纹理是否需要回收
	 */
	public static void createBitmapTexture(Bitmap bitmap, String bitmapName, boolean force, boolean isNeedRecycle, IXBitmapTextureCreateSuccessListener listener) {
		XUI.getInstance().createTexture(bitmap, bitmapName, force, isNeedRecycle, listener);
	}

	/**
	 * @param bitmap
	 *            图片的 bitmap
	 * @param bitmapName
	 *            图片的名字
	 * @param force
	 *            是否强制创建纹理
	 */
	public static void createBitmapTexture(Bitmap bitmap, String bitmapName, boolean force, IXBitmapTextureCreateSuccessListener listener) {
		XUI.getInstance().createTexture(bitmap, bitmapName, force, listener);
	}
}
