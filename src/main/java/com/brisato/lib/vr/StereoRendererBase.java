package com.brisato.lib.vr;

/**
 * <b>Brisato SDK 左右眼渲染器接口</b>
 *
 */
public interface StereoRendererBase extends NVRStereoRenderer6 {

}
