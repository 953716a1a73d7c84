package x.core.interfaces;

import android.graphics.SurfaceTexture;

public interface IMediaPlayer {
	
	interface OnVRFrameAvailableListener{
		void onVRFrameAvailable();
	}
	
	interface OnVideoSizeChangedListener{
		void OnVideoSizeChanged(int video_width, int video_height);
	}
	
	interface OnVRPlayerCompleteListener{
		void onVRPlayerCompleteComplete();
	}
	
	interface OnVRSeekComleteListener{
		void onVRSeekToComplete();
	}
	
	/**
	 * 设置帧数据更新监听器 
	 * @param listener
	 */
	void setOnFrameAvailableListener(OnVRFrameAvailableListener listener);
	/**
	 * 设置播放视频尺寸改变监听器
	 * @param listener
	 */
	void setOnVideoSizeChangedListener(OnVideoSizeChangedListener listener);
	/**
	 * 设置播放完成监听器
	 * @param listener
	 */
	void setOnVRPlayerCompleteListener(OnVRPlayerCompleteListener listener);
	/**
	 * 设置跳到指定播放位置完成监听器
	 * @param listener
	 */
	void setOnVRSeekComleteListener(OnVRSeekComleteListener listener);
	/**
	 * 创建
	 * @param surface
	 * @return 是否成功
	 */
	boolean create(SurfaceTexture surface);
	
	/**
	 * 播放视频资源
	 * @param path 视频路径
	 * @param percent 播放进度
	 * @return 是否成功
	 */
	boolean play(String path, float percent); 
	
	void prepareForPlay();
	
	/**
	 * 播放连续path文件
	 * @param percent
	 * @return 是否成功
	 */
	boolean playMultiSection(float percent);

	/**
	 * 设置连续播放文件资源的存放路径数组，播放的顺序按照路劲顺序播放
	 * @param path : 文件路径数组
	 * @param frameCount : 文件中帧数量数组
	 * @return 是否成功
	 */
	boolean setMultiSectionDataSource(String[] path, int[] frameCount);
	
	/**
	 * 设置播放进度
	 * @param unit
	 */
    void seekTo(float unit);
    
    /**
     * 开始播放
     */
    void start();
    
    /**
     * 暂停播放
     */
    void pause();
    
    /**
     * 停止播放
     */
    void stop();
    
    /**
     * 重置播放资源
     */
    void reset();
    
    /**
     * 销毁释放
     */
     void release();
    
    /**
     * 播放器状态
     * @return 播放/暂停状态
     */
    boolean isPlaying();
    
    /**
     * 获取视频宽度
     * @return 宽度
     */
     int getVideoWidth(); 
    
    /**
     * 获取视频高度
     * @return 高度
     */
    int getVideoHeight();
    
    /**
     * 当前播放进度
     * @return 进度
     */
    float getCurrentPositionProcess();
    
    /**
     * 视频长度
     * @return 长度
     */
    int getDuration();
}
