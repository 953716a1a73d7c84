package com.brisato.creator.scene;

/**
 * 视频应用场景
 */
public class VideoScene extends CreatorNpuPreviewScene {
}
