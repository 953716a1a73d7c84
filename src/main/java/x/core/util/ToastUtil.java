/*
 * Shows one XToast at a time in the running scene through a lazily created shared instance. The
 * constructor reads the system channel code once, and a code starting with "MR" sets isMR. When
 * isMR is set, every later toast gets a different gravity depth and a wide, thin size.
 */
package x.core.util;

import android.text.TextUtils;

import x.core.constant.Constant;
import x.core.ui.XToast;
import x.core.ui.XUI;

public class ToastUtil {
    public static ToastUtil mToastUtil;
    public boolean isMR = false;
    public XToast lastToast;

    /**
     * Double-checked locking means the lock is taken only while the instance is still null, and
     * the inner check stops two racing threads from both constructing one.
     */
    public static ToastUtil getInstance() {
        if (mToastUtil == null) {
            synchronized (ToastUtil.class) {
                if (mToastUtil == null) {
                    mToastUtil = new ToastUtil();
                }
            }
        }
        return mToastUtil;
    }

    public ToastUtil() {
        if (!TextUtils.isEmpty(XUI.getInstance().getInternalRender().getmInternalGlobalApp().getSystemChannelCode())
                && XUI.getInstance().getInternalRender().getmInternalGlobalApp().getSystemChannelCode().startsWith("MR")) {
            isMR = true;
        } else {
            isMR = false;
        }
    }


    public void showXToast(String message, int longOrShort) {
        // The previous toast is cancelled first, so at most one stays visible. This also happens
        // when no scene is running and nothing new is shown.
        if (lastToast != null && lastToast.isEnabled()) lastToast.cancel();
        if (XUI.getInstance().getRunningScene()==null) return;
        lastToast = XToast.makeToast(XUI.getInstance().getRunningScene(), message, longOrShort);
        lastToast.setSize(0.3f, 0.15f);
        lastToast.setRenderOrder(500);
        lastToast.setGravity(0, 0, Constant.DIALOG_MIN_Z);
        if (isMR){
            lastToast.setGravity(0, 0, Constant.DIALOG_AR_Z);
            lastToast.setSize(2f, 0.05f);
        }
        lastToast.show(true);
    }

}
