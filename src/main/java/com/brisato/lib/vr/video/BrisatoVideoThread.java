/*
 * Wraps a video encoder core and runs its drain work through messages. init creates the encoder
 * and a Handler bound to the main looper, so the message handling runs on the main thread rather
 * than on this HandlerThread. frameAvailableSoon asks for a partial drain, and stopRecording asks
 * for a final drain, a release and a thumbnail. init must come first: before it, the message
 * methods do nothing and getInputSurface throws.
 */
package com.brisato.lib.vr.video;

import android.graphics.Bitmap;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;
import android.view.Surface;

import app.text.StringUtil;

import com.brisato.lib.vr.NVRUtils;

import java.io.File;
import java.io.IOException;

public class BrisatoVideoThread extends HandlerThread{
	public static final String TAG = "ccc";
	public File mp4File; 											//存放视频的文件
	public BrisatoVideoEncoderCore mVideoEncoder;

	// LOCAL MESSAGE
	public static final int MSG_STOP_RECORDING = 1;
	public static final int MSG_FRAME_AVAILABLE = 2;
	public Handler mHandler;

	public BrisatoVideoThread(String name) {
		super(name);
	}
	/**
	 * 为录制完成的视频生成缩略图
	 */
	private void generateVideoThumb()
	{
		if(mp4File != null && mp4File.exists())
		{
			// For /dir/VIDEO_x.mp4 the thumbnail becomes /dir/VIDEO_x_thumb.png; the split keeps
			// the text before the first dot, so a.b.mp4 gives a_thumb.png.
			String mp4FileName = mp4File.getAbsolutePath().substring(mp4File.getAbsolutePath().lastIndexOf(File.separator)+1);
			String thumFileName = StringUtil.appendStrings(new StringBuilder().append(mp4File.getParent()).append(File.separator), mp4FileName.split("\\.")[0], "_thumb.png");
			Bitmap bitmap = NVRUtils.getVideoThumbnail(mp4File.getAbsolutePath());

			if (bitmap != null) {
				NVRUtils.saveBitmap(thumFileName, bitmap);
			}
		}
	}

	private void handleFrameAvailable() {
		if (mVideoEncoder == null) {
			return;
		}
		mVideoEncoder.drainEncoder(false);
	}


	private void handleStopRecording() {
		if (mVideoEncoder != null) {
			// Drains with end of stream before release so the last frames are written; clearing
			// the field makes later stop or frame messages do nothing.
			mVideoEncoder.drainEncoder(true);
			mVideoEncoder.release();
			mVideoEncoder = null;
			generateVideoThumb();
		}
	}

	public void frameAvailableSoon() {
		if (mHandler == null) {
			return;
		}
		mHandler.sendMessage(mHandler.obtainMessage(MSG_FRAME_AVAILABLE));
	}

	public Surface getInputSurface(){
		return mVideoEncoder.getInputSurface();
	}
	public void init(int videoWidth, int videoHeight, int bitRate, File videoFile) throws IOException {
		mp4File = videoFile;
		mVideoEncoder = new BrisatoVideoEncoderCore(videoWidth, videoHeight, bitRate, videoFile);
		
		mHandler = new Handler(Looper.getMainLooper()) {
			@Override
			public void handleMessage(Message msg) {
				int what = msg.what;
				switch (what) {
				case MSG_STOP_RECORDING:
					handleStopRecording();
					break;
					
				case MSG_FRAME_AVAILABLE:
					handleFrameAvailable();
					break;
				default:
					throw new RuntimeException(StringUtil.concatInt("Unhandled msg what=", what));
				}
			}
		};

	}

	public void stopRecording() {
		if (mHandler == null) {
			return;
		}
		mHandler.sendMessage(mHandler.obtainMessage(MSG_STOP_RECORDING));
	}

}
