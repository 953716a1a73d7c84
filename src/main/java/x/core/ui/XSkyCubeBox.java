/*
 * Builds a cube-mapped sky box, either from six named face images loaded through XUI or from six
 * in-memory bitmaps uploaded as one cube texture. Face maps keyed by the ORIENTATION constants are
 * flattened into fixed-order lists, which fill the six imageName fields. For the name-based path,
 * updateTextureASync enables the box once the texture for imageName0 reports loaded. For the
 * bitmap path, the box keeps the texture name and face size, and updateBitmapTex replaces the face
 * pixels.
 */
package x.core.ui;

import android.graphics.Bitmap;
import android.text.TextUtils;
import android.util.ArrayMap;

import java.util.ArrayList;
import java.util.Map;

import x.core.XBaseStereoRenderer;
import x.core.listener.IResourceLoadListener;
import x.core.manager.ResourceAsyncLoader;
import x.core.util.XLog;

public class XSkyCubeBox extends XSkyBox {

	/**
	 * Texture name for the bitmap-based path; the bitmap constructor turns a null name into an
	 * empty string.
	 */
	public String cubeBitMapTextureName = "";
	/**
	 * Face names in the order getCubeStringList returns: right, left, down, up, front, back.
	 * imageName0 also serves as getImageName and as the key for load state and load listeners.
	 */
	public String imageName0;
	public String imageName1;
	public String imageName2;
	public String imageName3;
	public String imageName4;
	public String imageName5;

	public static final String ORIENTATION_RIGHT = "right";
	public static final String ORIENTATION_LEFT = "left";
	public static final String ORIENTATION_UP = "up";
	public static final String ORIENTATION_DOWN = "down";
	public static final String ORIENTATION_FRONT = "front";
	public static final String ORIENTATION_BACK = "back";

	public boolean isBitMap = false;

	public String getCubeBitMapTextureName() {
		return cubeBitMapTextureName;
	}

	private boolean isBitMapTex() {
		return isBitMap;
	}

	/**
	 * Face size in pixels for the bitmap-based path; when the box is created from a map, it is
	 * taken from the first face.
	 */
	public int bitmapheight = 0;
	public int bitmapwidth = 0;

	/**
	 * Accepts only exactly six bitmaps whose heights and widths all match, checked as a chain of
	 * neighbouring pairs. For example, six 512x512 faces pass, but a single 512x256 face fails.
	 */
	public static boolean checkCubeBitmap(Bitmap[] bitmaps){
		if(bitmaps.length != 6){
			return false;
		}
		return bitmaps[0].getHeight() == bitmaps[1].getHeight()&& bitmaps[1].getHeight() == bitmaps[2].getHeight()  && bitmaps[2].getHeight() == bitmaps[3].getHeight()
				&& bitmaps[3].getHeight() == bitmaps[4].getHeight() && bitmaps[4].getHeight() == bitmaps[5].getHeight()
				&& bitmaps[0].getWidth() == bitmaps[1].getWidth()&& bitmaps[1].getWidth() == bitmaps[2].getWidth()  && bitmaps[2].getWidth() == bitmaps[3].getWidth()
				&& bitmaps[3].getWidth() == bitmaps[4].getWidth() && bitmaps[4].getWidth() == bitmaps[5].getWidth();
	}

	/**
	 * Logs an error and returns null unless the faces pass checkCubeBitmap. Otherwise it registers
	 * a cube texture under textureName and sizes the box from the first face.
	 */
	public static XSkyCubeBox createSkyCubeBoxBitmapTex(Map<String,Bitmap> bitmaps, String textureName,
														float radius) {
		Bitmap []bitmapArray = getCubeBitmapList(bitmaps);
		if(!checkCubeBitmap(bitmapArray)){
			XLog.logErrorInfo("XSkyCubeBox.java createSkyCubeBoxBitmapTex() failed!");
			return null;
		}
		XUI.getInstance().createCubeTexture(bitmapArray, textureName,null);

		return XSkyCubeBox.createSkyCubeBoxBitmapTex(textureName, radius,
				bitmapArray[0].getWidth(),bitmapArray[0].getHeight());
	}

	public static XSkyCubeBox createSkyCubeBoxBitmapTex(String textureName,
														float radius, int bitmapwidth, int bitmapheight) {
		XSkyCubeBox ret = new XSkyCubeBox(textureName, radius, bitmapwidth,
				bitmapheight, 4);

		return ret;
	}


	/**
	 * Order is right, left, up, down, front, back; a key missing from the map leaves null in that
	 * slot.
	 */
	public static Bitmap[] getCubeBitmapList(Map<String,Bitmap> bitmaps){
		Bitmap[]bitmapsArray = new Bitmap[6];
		bitmapsArray[0] = bitmaps.get(ORIENTATION_RIGHT);
		bitmapsArray[1] = bitmaps.get(ORIENTATION_LEFT);
		bitmapsArray[2] = bitmaps.get(ORIENTATION_UP);
		bitmapsArray[3] = bitmaps.get(ORIENTATION_DOWN);
		bitmapsArray[4] = bitmaps.get(ORIENTATION_FRONT);
		bitmapsArray[5] = bitmaps.get(ORIENTATION_BACK);
		return bitmapsArray;
	}


	public static XSkyCubeBox createSkyCubeBox(final Map<String,String> names,float radius,int filesource){
		return new XSkyCubeBox(names, radius, filesource);
	}

	public static XSkyCubeBox createSkyCubeBoxAssets(final Map<String,String> names,float radius){
		return new XSkyCubeBox(names, radius, 0);
	}

	public static XSkyCubeBox createSkyCubeBoxSdcard(final Map<String,String> names,float radius){
		return new XSkyCubeBox(names, radius, 2);
	}


	/**
	 * Order is right, left, down, up, front, back, with null for any missing key; callers copy
	 * indexes 0 to 5 into imageName0 to imageName5.
	 */
	public static ArrayList<String> getCubeStringList(Map<String,String> names){
		ArrayList<String> imageNames= new ArrayList<String>();
		imageNames.add(names.get(XSkyCubeBox.ORIENTATION_RIGHT));
		imageNames.add(names.get(XSkyCubeBox.ORIENTATION_LEFT));
		imageNames.add(names.get(XSkyCubeBox.ORIENTATION_DOWN));
		imageNames.add(names.get(XSkyCubeBox.ORIENTATION_UP));
		imageNames.add(names.get(XSkyCubeBox.ORIENTATION_FRONT));
		imageNames.add(names.get(XSkyCubeBox.ORIENTATION_BACK));
		return imageNames;
	}

	public XSkyCubeBox(final Map<String,String> names,float radius,int filesource) {
		super("", radius, filesource);
		this.skyboxRadius = radius;
		ArrayList<String> imageNames= getCubeStringList(names);

		imageName0 = imageNames.get(0);
		imageName1 = imageNames.get(1);
		imageName2 = imageNames.get(2);
		imageName3 = imageNames.get(3);
		imageName4 = imageNames.get(4);
		imageName5 = imageNames.get(5);



		setRenderOrder(1);
	}



	public XSkyCubeBox(String textureName, float radius, int bitmapwidth,
					   int bitmapheight, int filesource) {
		super("", radius, filesource);

		cubeBitMapTextureName = (textureName != null) ? textureName : "";

		this.skyboxRadius = radius;
		this.bitmapheight = bitmapheight;
		this.bitmapwidth = bitmapwidth;
		isBitMap = true;

		setRenderOrder(1);
		setName("skyCubeBox");

	}

	/**
	 * On a count or size mismatch, every non-null, unrecycled bitmap passed in is recycled and
	 * nothing is uploaded, so callers must not reuse them afterwards.
	 */
	public void updateBitmapTex(ArrayMap<String,Bitmap> bitmaps){
		Bitmap []bitmapArray = getCubeBitmapList(bitmaps);
		if(!checkCubeBitmap(bitmapArray)){
			for (Bitmap bitmap : bitmapArray) {
				if (null != bitmap && !bitmap.isRecycled()) {
					bitmap.recycle();
				}
			}
			XLog.logErrorInfo("XSkyCubeBox.java XSkyCubeBox updateBitmapTex() failed!");
			return;
		}
		XUI.getInstance().updateCubeTextureWhole(bitmapArray,cubeBitMapTextureName);
	}

	@Override
	public boolean hasImageLoaded(){
		// Below native version 221 the box always reports loaded, as it also does when no face
		// names are set.
		if(XBaseStereoRenderer.STUDIO_NATIVE_VERSION < 221){
			return true;
		}

		if(imageName0 == null){
			 return true;
		}
		// Only the first face's state is checked, so the box counts as loaded as soon as that
		// texture reports SUCCESS.
		XUI.TEXTURE_LOAD_STATE textureState = XUI.getInstance().getTextureState(getImageName());
		if (textureState != XUI.TEXTURE_LOAD_STATE.SUCCESS) {
			return false;
		}
		return true;
	}



	@Override
	public int getUIType() {
		return 11;
	}


	public String getImageName0() {
		return imageName0;
	}

	public String getImageName1() {
		return imageName1;
	}

	public String getImageName2() {
		return imageName2;
	}

	public String getImageName3() {
		return imageName3;
	}

	public String getImageName4() {
		return imageName4;
	}

	public String getImageName5() {
		return imageName5;
	}

	@Override
	public String getImageName() {
		return imageName0;
	}
	
	/**
	 * If the six names and the storage location match the current ones, this only re-enables the
	 * box and loads nothing.
	 */
	public void updateTextureASync(final Map<String,String> names,
									 final XUI.Location location,
									final IResourceLoadListener iSkyboxLoadListener){
		ArrayList<String> imageNames = getCubeStringList(names);
		if(isSameImages(imageNames, location)){
			XLog.logInfo("update same images to cubemap skybox, skip update texture");
			setEnabled(true);
			return ;
		}

		imageName0 = imageNames.get(0);
		imageName1 = imageNames.get(1);
		imageName2 = imageNames.get(2);
		imageName3 = imageNames.get(3);
		imageName4 = imageNames.get(4);
		imageName5 = imageNames.get(5);
		// SDCARD maps to file source 2 and any other location to 0; isSameImages compares using
		// the same mapping.
		assets = location != XUI.Location.SDCARD ? 0 : 2;

		// The check and the texture update run later as an event queued on XUI. A box whose first
		// face has already loaded is simply enabled.
		XUI.getInstance().queueEvent(new Runnable() {
			@Override
			public void run() {
				if(hasImageLoaded()){
					setEnabled(true);
				} else {
					XUI.getInstance().updateCubeBoxTexture(XSkyCubeBox.this);
					XUI.getInstance()
							.getInternalRender()
							.getResourceLoader()
							.addLoadListener(getImageName(), new ResourceAsyncLoader.IResourceAsyncListener() {
								@Override
								public void onResourceLoadComplete(String resID) {
									XLog.logErrorInfo("on cube map loading success: "+ resID);
									setEnabled(true);
									if(iSkyboxLoadListener != null){
										iSkyboxLoadListener.onResourceLoadSuccess(XSkyCubeBox.this);
									}
								}

								@Override
								public void onResourceLoadFailed(String resID) {
									setEnabled(false);
									if(iSkyboxLoadListener != null){
										iSkyboxLoadListener.onResourceLoadFailed(XSkyCubeBox.this);
									}
								}
							});
				}
			}
		});
	}
	
	/**
	 * Unlike updateTextureASync, this always queues an update, with no same-image check and no
	 * change to the enabled state.
	 */
	public void updateTexture(final Map<String,String> names,
            				final XUI.Location location){
		ArrayList<String> imageNames = getCubeStringList(names);
		imageName0 = imageNames.get(0);
		imageName1 = imageNames.get(1);
		imageName2 = imageNames.get(2);
		imageName3 = imageNames.get(3);
		imageName4 = imageNames.get(4);
		imageName5 = imageNames.get(5);
		assets = location != XUI.Location.SDCARD ? 0 : 2;

		XUI.getInstance().queueEvent(new Runnable() {
			@Override
			public void run() {
				XUI.getInstance().updateCubeBoxTexture(XSkyCubeBox.this);
			}
		});
	}

	/**
	 * TextUtils.equals treats two nulls as equal, so unset names match the null entries produced
	 * for missing map keys.
	 */
	private boolean isSameImages(ArrayList<String> imageNames, XUI.Location location){
		return TextUtils.equals(imageName0,imageNames.get(0)) && TextUtils.equals(imageName1, imageNames.get(1))
				&& TextUtils.equals(imageName2, imageNames.get(2)) && TextUtils.equals(imageName3, imageNames.get(3))
				&& TextUtils.equals(imageName4, imageNames.get(4)) && TextUtils.equals(imageName5, imageNames.get(5))
				&& this.assets == (location == XUI.Location.SDCARD ? 2 : 0);
	}

}
