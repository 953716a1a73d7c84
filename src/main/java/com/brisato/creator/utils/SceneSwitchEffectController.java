/*
 * Turns a scene-switch effect into a TransitionAnimManagerNative blend mode or an XSkyBox
 * animation mode, and can apply that mode straight to a scene. Every path picks by the effect's
 * enum ordinal. Ordinals 0 to 11 map one-to-one onto modes, while ordinal 12, any higher ordinal
 * and a null effect all give no_blending. The three lookup tables are separate switches, so adding
 * or reordering an effect type means editing each one. All methods are static, keep no state and
 * read only their arguments.
 */
package com.brisato.creator.utils;

import android.util.Log;

import com.brisato.creator.data.HotPotData;

import x.core.manager.TransitionAnimManagerNative;
import x.core.ui.XBaseScene;
import x.core.ui.XSkyBox;

public class SceneSwitchEffectController {
    /**
     * Tag shared by every method here. The null checks log through android.util.Log, while the
     * chosen mode is logged through LogUtil.
     */
    public static final String TAG = "SceneSwitchEffect";

    /**
     * Sets the effect as the scene's enter transition. A null effect returns before the scene is
     * touched, so the scene keeps whatever mode and duration it already had. The scene itself must
     * be non-null once the effect is.
     */
    public static void setSceneTransAnim(XBaseScene scene, HotPotData.SceneSwitchEffect ssEffect) {

        if (ssEffect == null) {
            Log.d(TAG, "setSceneTransAnim: null");
            return;
        }

        // Only a starting value, since every branch of the switch below reassigns it; unknown
        // ordinals get their result from the default branch.
        TransitionAnimManagerNative.BlendMode mode = TransitionAnimManagerNative.BlendMode.no_blending;
        // cases follow the ordinal order of the effect type
        switch (ssEffect.getEffect().ordinal()) {
            case 0:
                mode = TransitionAnimManagerNative.BlendMode.no_blending;
                break;
            case 1:
                mode = TransitionAnimManagerNative.BlendMode.Simple_crossblending;
                break;
            case 2:
                mode = TransitionAnimManagerNative.BlendMode.Zoom_blend;
                break;
            case 3:
                mode = TransitionAnimManagerNative.BlendMode.Black_out;
                break;
            case 4:
                mode = TransitionAnimManagerNative.BlendMode.White_flash;
                break;
            case 5:
                mode = TransitionAnimManagerNative.BlendMode.Left_to_right;
                break;
            case 6:
                mode = TransitionAnimManagerNative.BlendMode.Right_to_left;
                break;
            case 7:
                mode = TransitionAnimManagerNative.BlendMode.Diagonal;
                break;
            case 8:
                mode = TransitionAnimManagerNative.BlendMode.Circle_open;
                break;
            case 9:
                mode = TransitionAnimManagerNative.BlendMode.Horizontal_open;
                break;
            case 10:
                mode = TransitionAnimManagerNative.BlendMode.Vertical_open;
                break;
            case 11:
                mode = TransitionAnimManagerNative.BlendMode.Ellipse;
                break;
            // Ordinal 12 has no mode of its own and gives no_blending, the same as the default
            // branch.
            case 12:
                mode = TransitionAnimManagerNative.BlendMode.no_blending;
                break;
            default:
                mode = TransitionAnimManagerNative.BlendMode.no_blending;
                break;
        }

        LogUtil.d(TAG, "setSceneTransAnim blendMode = " + mode);
        // Only on phones is the duration set, to 0.25 as passed to the scene; other product types
        // keep the scene's current duration.
        if (ProductType.isPhone()) {
            scene.setTransitionAnimDuring(0.25f);
        }
        // Only the enter transition is set here.
        scene.setEnterTransitionAnimMode(mode);
    }

    /**
     * Uses the same table as setSceneTransAnim but returns the mode instead of applying it; a null
     * effect gives no_blending. Its log text still says setSceneTransAnim, so its lines look like
     * those of the other methods.
     */
    public static TransitionAnimManagerNative.BlendMode getBlendMode(HotPotData.SceneSwitchEffect ssEffect) {
        TransitionAnimManagerNative.BlendMode mode = TransitionAnimManagerNative.BlendMode.no_blending;
        if (ssEffect == null) {
            Log.d(TAG, "setSceneTransAnim: null");
            return mode;
        }

        switch (ssEffect.getEffect().ordinal()) {
            case 0:
                mode = TransitionAnimManagerNative.BlendMode.no_blending;
                break;
            case 1:
                mode = TransitionAnimManagerNative.BlendMode.Simple_crossblending;
                break;
            case 2:
                mode = TransitionAnimManagerNative.BlendMode.Zoom_blend;
                break;
            case 3:
                mode = TransitionAnimManagerNative.BlendMode.Black_out;
                break;
            case 4:
                mode = TransitionAnimManagerNative.BlendMode.White_flash;
                break;
            case 5:
                mode = TransitionAnimManagerNative.BlendMode.Left_to_right;
                break;
            case 6:
                mode = TransitionAnimManagerNative.BlendMode.Right_to_left;
                break;
            case 7:
                mode = TransitionAnimManagerNative.BlendMode.Diagonal;
                break;
            case 8:
                mode = TransitionAnimManagerNative.BlendMode.Circle_open;
                break;
            case 9:
                mode = TransitionAnimManagerNative.BlendMode.Horizontal_open;
                break;
            case 10:
                mode = TransitionAnimManagerNative.BlendMode.Vertical_open;
                break;
            case 11:
                mode = TransitionAnimManagerNative.BlendMode.Ellipse;
                break;
            case 12:
                mode = TransitionAnimManagerNative.BlendMode.no_blending;
                break;
            default:
                mode = TransitionAnimManagerNative.BlendMode.no_blending;
                break;
        }

        return mode;
    }

    /**
     * Takes the effect type directly. With no null check, a null type throws NullPointerException
     * at the ordinal call instead of falling back to no_blending.
     */
    public static TransitionAnimManagerNative.BlendMode getBlendMode(HotPotData.SceneSwitchEffectType type) {
        TransitionAnimManagerNative.BlendMode mode = TransitionAnimManagerNative.BlendMode.no_blending;
        switch (type.ordinal()) {
            case 0:
                mode = TransitionAnimManagerNative.BlendMode.no_blending;
                break;
            case 1:
                mode = TransitionAnimManagerNative.BlendMode.Simple_crossblending;
                break;
            case 2:
                mode = TransitionAnimManagerNative.BlendMode.Zoom_blend;
                break;
            case 3:
                mode = TransitionAnimManagerNative.BlendMode.Black_out;
                break;
            case 4:
                mode = TransitionAnimManagerNative.BlendMode.White_flash;
                break;
            case 5:
                mode = TransitionAnimManagerNative.BlendMode.Left_to_right;
                break;
            case 6:
                mode = TransitionAnimManagerNative.BlendMode.Right_to_left;
                break;
            case 7:
                mode = TransitionAnimManagerNative.BlendMode.Diagonal;
                break;
            case 8:
                mode = TransitionAnimManagerNative.BlendMode.Circle_open;
                break;
            case 9:
                mode = TransitionAnimManagerNative.BlendMode.Horizontal_open;
                break;
            case 10:
                mode = TransitionAnimManagerNative.BlendMode.Vertical_open;
                break;
            case 11:
                mode = TransitionAnimManagerNative.BlendMode.Ellipse;
                break;
            case 12:
                mode = TransitionAnimManagerNative.BlendMode.no_blending;
                break;
            default:
                mode = TransitionAnimManagerNative.BlendMode.no_blending;
                break;
        }

        return mode;
    }

    /**
     * 获取SkyBox的动画模式
     */
    public static XSkyBox.AnimMode getSkyBoxAnimMode(HotPotData.SceneSwitchEffect ssEffect) {
        // Sky-box counterpart of getBlendMode, with the same ordinal positions but values from
        // XSkyBox.AnimMode; a null effect gives no_blending.
        XSkyBox.AnimMode skyBoxMode = XSkyBox.AnimMode.no_blending;
        if (ssEffect == null) {
            Log.d(TAG, "setSceneTransAnim: null");
            return skyBoxMode;
        }

        // Example: ordinal 5 gives Left_to_right, while ordinal 13 or beyond reaches the default
        // and gives no_blending.
        switch (ssEffect.getEffect().ordinal()) {
            case 0:
                skyBoxMode = XSkyBox.AnimMode.no_blending;
                break;
            case 1:
                skyBoxMode = XSkyBox.AnimMode.Simple_crossblending;
                break;
            case 2:
                skyBoxMode = XSkyBox.AnimMode.Zoom_blend;
                break;
            case 3:
                skyBoxMode = XSkyBox.AnimMode.Black_out;
                break;
            case 4:
                skyBoxMode = XSkyBox.AnimMode.White_flash;
                break;
            case 5:
                skyBoxMode = XSkyBox.AnimMode.Left_to_right;
                break;
            case 6:
                skyBoxMode = XSkyBox.AnimMode.Right_to_left;
                break;
            case 7:
                skyBoxMode = XSkyBox.AnimMode.Diagonal;
                break;
            case 8:
                skyBoxMode = XSkyBox.AnimMode.Circle_open;
                break;
            case 9:
                skyBoxMode = XSkyBox.AnimMode.Horizontal_open;
                break;
            case 10:
                skyBoxMode = XSkyBox.AnimMode.Vertical_open;
                break;
            // This is the one entry that differs from the blend-mode tables, which map ordinal 11
            // to Ellipse.
            case 11:
                skyBoxMode = XSkyBox.AnimMode.Elliptic_zoom;
                break;
            case 12:
                skyBoxMode = XSkyBox.AnimMode.no_blending;
                break;
            default:
                skyBoxMode = XSkyBox.AnimMode.no_blending;
                break;
        }

        return skyBoxMode;
    }

}
