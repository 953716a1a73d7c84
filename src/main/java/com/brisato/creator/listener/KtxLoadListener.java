/*
 * Single callback that receives a string when a texture load completes.
 */
package com.brisato.creator.listener;

/**
 * 监测纹理是否加载成功
 */
public interface KtxLoadListener {
    void onLoadComplete(String res);
}
