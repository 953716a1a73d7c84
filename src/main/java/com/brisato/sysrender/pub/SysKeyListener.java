package com.brisato.sysrender.pub;

import android.view.KeyEvent;

/**
 * 按键监听器，当按键事件发生时，回调该接口。
 */
public interface SysKeyListener {
	
    /**
     * 按键事件处理。
     * <p>系统层分发到用户层的原始按键事件，可通过KeyEvent中的按键码(keyCode)或按键状态(action)来判断
     * 
     * @param event 按键事件
     */
	void onKeyEvent(KeyEvent event);
	
}
