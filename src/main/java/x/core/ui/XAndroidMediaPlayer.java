/*
 * Plays a video into a caller-supplied SurfaceTexture through an Android MediaPlayer and forwards
 * the platform's callbacks to the listener fields set through the interface setters. create must
 * run first, since it builds the player that the playback methods need; most of them check
 * m_MediaPlayer for null and return a default (-1, 0 or false) or do nothing before create or
 * after release. Progress is passed as a fraction of the duration, so 0.5 means the midpoint.
 * Multi-section playback is not supported.
 */
package x.core.ui;

import android.graphics.SurfaceTexture;
import android.media.MediaPlayer;
import android.view.Surface;

import java.io.IOException;

import x.core.interfaces.IMediaPlayer;
import x.core.util.MediaPlayerDecodeOpt;

/**
 * @see IMediaPlayer
 * */
@Deprecated
public class XAndroidMediaPlayer implements SurfaceTexture.OnFrameAvailableListener, IMediaPlayer {
	public MediaPlayer m_MediaPlayer = null;
	public SurfaceTexture m_Texture = null;
	public OnVRPlayerCompleteListener m_PlayerCompleteListener = null;
	public OnVRSeekComleteListener m_OnVRSeekComleteListener = null;
	public OnVideoSizeChangedListener m_OnVideoSizeChangedListener = null;
	public OnVRFrameAvailableListener m_OnVRFrameAvailableListener = null;
	public android.media.MediaPlayer.OnVideoSizeChangedListener m_SizeChangeListener = null;
	public android.media.MediaPlayer.OnCompletionListener m_CompleteListener = null;
	public android.media.MediaPlayer.OnSeekCompleteListener m_SeekCompleteListener = null;
	
	@Override
	public boolean create(SurfaceTexture texture){
		// A null texture or an existing player makes this return false without changes, so a
		// second call keeps the first player until release clears it.
		if(texture!=null && m_MediaPlayer==null){
			m_MediaPlayer = new MediaPlayer();
			m_Texture = texture;
			m_Texture.setOnFrameAvailableListener(this);
			// Frames decoded by the player land in the texture through this Surface, and each one
			// triggers onFrameAvailable below.
			Surface surface = new Surface(m_Texture);
			m_MediaPlayer.setSurface(surface);
			
			// The adapters read the m_On... listener fields when each event fires, so a listener
			// set after create still gets later events.
			m_SizeChangeListener = new android.media.MediaPlayer.OnVideoSizeChangedListener() {
                @Override
                public void onVideoSizeChanged(MediaPlayer mp, int width, int height) {
                    if(m_OnVideoSizeChangedListener!=null){
                    	m_OnVideoSizeChangedListener.OnVideoSizeChanged(width, height);
                    }
                }
            };
            m_MediaPlayer.setOnVideoSizeChangedListener(m_SizeChangeListener);
            
            m_CompleteListener = new android.media.MediaPlayer.OnCompletionListener() {
                @Override
                public void onCompletion(MediaPlayer mp) {
                    if(m_PlayerCompleteListener!=null){
                    	m_PlayerCompleteListener.onVRPlayerCompleteComplete();
                    }
                }
            };
            m_MediaPlayer.setOnCompletionListener(m_CompleteListener);
            
            m_SeekCompleteListener = new android.media.MediaPlayer.OnSeekCompleteListener() {
				@Override
				public void onSeekComplete(MediaPlayer mp) {
					if(m_OnVRSeekComleteListener!=null){
						m_OnVRSeekComleteListener.onVRSeekToComplete();
					}
				}
			};
            m_MediaPlayer.setOnSeekCompleteListener(m_SeekCompleteListener);
			return true;
		}
		return false;
	}
	
	@Override
	public void prepareForPlay() {
	}
	
	/**
	 * 开始播放单一文件，并移动至适当进度
	 * 这个函数只支持单一文件
	 * @param source 数据源路径
	 * @param process 当前播放进度 
	 * @see #setMultiSectionDataSource(String[], int[])
	 */
	@Override
	public boolean play(String source, float process){
		try {
			if(m_MediaPlayer!=null){
				// Reusing the player for a second source needs reset() first, because
				// setDataSource outside the idle state throws IllegalStateException, which the
				// catch below turns into a false return.
				m_MediaPlayer.setDataSource(source);
				// 异步准备，准备完成后跳转到指定进度并开始播放
				m_MediaPlayer.setOnPreparedListener(new android.media.MediaPlayer.OnPreparedListener() {
					@Override
					public void onPrepared(MediaPlayer mediaPlayer) {
						// Values under 0.01 start from the beginning; with a 120000 ms duration
						// and process 0.25 the seek goes to 30000 ms before start.
						if(process>=0.01){
							m_MediaPlayer.seekTo((int)(m_MediaPlayer.getDuration()*process));
						}
						start();
					}
				});
				// True means preparation has begun, not that playback has started; playback starts
				// later in onPrepared.
				m_MediaPlayer.prepareAsync();
                return true;
			}
		} catch (IllegalArgumentException e) {
			e.printStackTrace();
		} catch (SecurityException e) {
			e.printStackTrace();
		} catch (IllegalStateException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return false;
	}
	
	/**
	 * 不支持播放多节视频
	 * @return 始终返回false
	 */
	@Override
	public boolean playMultiSection(float process){
		return false;
	}
	
	/**
	 * 不支持设置多段文件
	 * @return 始终返回false
	 */
	@Override
	public boolean setMultiSectionDataSource(String[] sources, int[] frameCount) {
		return false;
	}
	
	@Override
	public float getCurrentPositionProcess(){
		if(m_MediaPlayer!=null){
			int total = m_MediaPlayer.getDuration();
			int current = m_MediaPlayer.getCurrentPosition();
			// Float division, so a zero duration gives NaN or infinity rather than an exception.
			return (float)current/total;
		}
		return -1;
	}
	
	@Override
	public int getDuration() {
		if(m_MediaPlayer!=null){
			return m_MediaPlayer.getDuration();
		}
		return -1;
	}
	
	@Override
	public int getVideoHeight(){
		if(m_MediaPlayer!=null){
			return m_MediaPlayer.getVideoHeight();
		}
		return 0;
	}
	
	@Override
	public int getVideoWidth(){
		if(m_MediaPlayer!=null){
			return m_MediaPlayer.getVideoWidth();
		}
		return 0;
	}
	
	@Override
	public boolean isPlaying(){
		if(m_MediaPlayer!=null){
			return m_MediaPlayer.isPlaying();
		}
		return false;
	}

	@Override
	public void onFrameAvailable(SurfaceTexture surfaceTexture) {
		if(m_OnVRFrameAvailableListener!=null){
			m_OnVRFrameAvailableListener.onVRFrameAvailable();
		}
	}
	
	@Override
	public void pause(){
		if(m_MediaPlayer!=null){
			m_MediaPlayer.pause();
		}
	}
	
	@Override
	public void release() {
		if(m_MediaPlayer!=null){
			// The field is nulled so later calls become no-ops and create can build a fresh
			// player.
			m_MediaPlayer.stop();
			m_MediaPlayer.release();
			m_MediaPlayer = null;
		}
	}
	
	@Override
	public void reset() {
		if(m_MediaPlayer!=null){
			m_MediaPlayer.reset();
		}
	}
	
	/**
	 * m_MediaPlayer is passed as it is, even when it is null.
	 */
	public void resetVideoDecodeMode(){
		MediaPlayerDecodeOpt.stopVideoDecodeOpt(m_MediaPlayer);
	}
	
	@Override
	public void seekTo(float process) {
		if(m_MediaPlayer!=null){
			int total = m_MediaPlayer.getDuration();
			// Example: total 60000 ms and process 0.5 give a seek to 30000 ms.
			int value = (int)(total*process);
			m_MediaPlayer.seekTo(value);
		}
	}
	
	@Override
	public void setOnFrameAvailableListener(
			OnVRFrameAvailableListener listener) {
		m_OnVRFrameAvailableListener = listener;
	}
	
	@Override
	public void setOnVideoSizeChangedListener(
			OnVideoSizeChangedListener listener) {
		m_OnVideoSizeChangedListener = listener;
	}

	@Override
	public void setOnVRSeekComleteListener(
			OnVRSeekComleteListener listener) {
		m_OnVRSeekComleteListener = listener;
	}
	
	@Override
	public void setOnVRPlayerCompleteListener(
			OnVRPlayerCompleteListener listener) {
		m_PlayerCompleteListener = listener;
	}
	
	public void setVideoDecodeMode(){
		MediaPlayerDecodeOpt.startVideoDecodeOpt(m_MediaPlayer);
	}
	
	@Override
	public void start() {
		if(m_MediaPlayer!=null){
			m_MediaPlayer.start();
		}
	}
	
	@Override
	public void stop() {
		if(m_MediaPlayer!=null){
			m_MediaPlayer.stop();
		}
	}
}
