package com.brisato.lib.vr;

/**
 * tracker info
 *
 */
public enum TRACKER {
	
	/**
	 * Declaration order fixes ordinal(), so reordering these constants changes any ordinal-based
	 * value.
	 */
	ORIGIN,//原始数据
	NVR,//nibiru融合数据
	ALDERO,//三方数据
}
