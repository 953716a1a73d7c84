package com.brisato.lib.vr;

/**
 * <p/>
 * Gaze 是 {@link BrisatoVRService} 中关于注视点的接口类.<br/>
 * 注视点是VR环境中很重要的元素. 我们面向不同的人群提供了多种注视点. 也支持定制注视点<br/>
 * 另一个角度看,注视点也是深度数据.开发者可以通过注视点来开发新的交互UI<br/>
 * 注视点的物理实现上有3个特征: 颜色（color）, 位置（distance）, 大小（size）
 * </p>
 */

public class Gaze {
	/**
	 * 大注视点
	 */
	public static final int NVR_GAZE_SIZE_LARGE = 1;
	/**
	 * 中注视点
	 */
	public static final int NVR_GAZE_SIZE_MEDIUM = 2;

	/**
	 * 小注视点
	 */
	public static final int NVR_GAZE_SIZE_SMALL = 3;
	/**
	 * 默认注视点
	 */
	public static final int NVR_GAZE_SIZE_DEFAULT = 0;
	
	/**
	 * 图片注视点
	 */
	public static final int NVR_GAZE_SIZE_MR = 4;

	public BrisatoVRService service;
	public float colorR = 1;
	public float colorG = 1;
	public float colorB = 1;
	public int size = NVR_GAZE_SIZE_DEFAULT;
	public float distance = -2.0f;
	public float scale = 1.0f;

	public boolean colorChanged;

	public Gaze() {

	}

	/**
	 * Replays the cached color, distance and size, so setters called before a service is attached
	 * still take effect. Passing null only detaches.
	 */
	public final void attachService(BrisatoVRService service) {
		this.service = service;
		if (this.service != null) {
			this.service.setGazeColor(colorR, colorG, colorB);
			this.service.setGazeDistance(distance);
			this.service.setGazeSize(size);
		}
	}

	/**
	 * 注视点的颜色,按照RGB值单独传递
	 * 
	 */
	public float[] getColor() {
		// Returns a new array on each call. Writing into it does not change the gaze.
		return new float[] { colorR, colorG, colorB };
	}

	/**
	 * 注视点的距离,返回负数.如果设置过正数会自动变成负数
	 */
	public float getDistance() {
		return distance;
	}
	
	/**
	 * 注视点的缩放比例
	 */
	public float getScale() {
		return scale;
	}


	/**
	 * 注视点的大小
	 * 
	 * @return static constant NVR_GAZE_SIZE_DEFAULT NVR_GAZE_SIZE_LARGE
	 *         NVR_GAZE_SIZE_MEDIUM , NVR_GAZE_SIZE_SMALL
	 * @see #setSize(int)
	 */
	public float getSize() {
		// The int size constant is widened to float. For example, NVR_GAZE_SIZE_SMALL reads back
		// as 3.0f.
		return size;
	}

	/**
	 * 判断是否支持注视点图片 如果当前的service 没有设置 则返回false
	 */
	public boolean isEnableSetGazePic() {
		// With no service attached, this reports false.
		if (service != null) {
			return service.isSupportReticleStyle();
		} else {
			return false;
		}
	}
	/**
	 * 释放Gaze持有的资源
	 */
	public void onDestroy() {
		// Only drops the reference. Settings already sent to the service stay in place.
		service = null;
	}

	/**
	 * 重置注视点中心点的白点
	 */
	public void resetGazeWhitePoint() {
		if (service != null) {
			service.changeReticleStyle(0);
		}
	}

	/**
	 * 设置注视点的颜色; 按照RGB值单独传递; 默认值是白色
	 * 
	 * @param r
	 *            red 0.0~1.0
	 * @param g
	 *            green 0.0~1.0
	 * @param b
	 *            blue 0.0~1.0
	 */
	public void setColor(float r, float g, float b) {
		colorR = r;
		colorG = g;
		colorB = b;
		if (service != null) {
			service.setGazeColor(r, g, b);
		}
		// Set even when no service is attached. Nothing in this class clears it.
		colorChanged = true;
	}

	/**
	 * 设置注视点的远近,
	 * 
	 * @see #setSize(int)
	 */
	public void setDistance(float distance) {
		// The stored distance is never positive: 2.5 is stored as -2.5, while 0 and negative
		// values are kept as given.
		this.distance = distance > 0 ? -1 * distance : distance;
		if (service != null) {
			service.setGazeDistance(this.distance);
		}
	}
	
	/**
	 * 设置框架中心点的图片
	 * 
	 * @param gazeImagePath
	 *            图片的SD 本地路径
	 */
	public void setGazeImagePath(String gazeImagePath) {
		if (service != null) {
			// The reticle style is changed only when it differs. Without a service, the whole call
			// is ignored.
			if(service.getReticleStyle() != 4){
				service.changeReticleStyle(4);
			}
			service.updateReticleAnimationPath(gazeImagePath);
		}
	}

	/**
	 * 设置框架中心点的图片
	 * 
	 * @param gazeImgTexture
	 *            图片的TextureID
	 */
	public void setGazeImageTexture(int gazeImgTexture) {
		if (service != null) {
			if (service.getReticleStyle() != 5) {
				service.changeReticleStyle(5);
			}
			service.updateReticleImageTexture(gazeImgTexture);
		}
	}
	
	/**
	 * 注视点的缩放比例,根据需要调节
	 * @param scale >0
	 */
	public void setScale(float scale) {
		this.scale = scale;
		if (service != null) {
			service.setGazeScale(scale);
		}
	}


	/**
	 * 设置注视点的大小,akaradius;结合setDistance使用
	 * 
	 * @param size
	 *            static constant {@link #NVR_GAZE_SIZE_DEFAULT} , {@link #NVR_GAZE_SIZE_LARGE}
	 *            , {@link #NVR_GAZE_SIZE_MEDIUM} , {@link #NVR_GAZE_SIZE_SMALL}
	 * 
	 */
	public void setSize(int size) {
		this.size = size;
		if (service != null) {
			service.setGazeSize(size);
		}
	}

}
