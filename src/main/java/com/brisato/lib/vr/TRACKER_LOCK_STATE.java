package com.brisato.lib.vr;

/**
 * There are no explicit codes here; ordinal() follows the declaration order.
 */
public enum TRACKER_LOCK_STATE {
	LOCK_CURRENT,//以当前位置为0度
	LOCK_FRONT,//以设置的0度为0度
	LOCK_NONE,//设置当前位置为0度
}
