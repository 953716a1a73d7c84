/*
 * Sets up an AVC MediaCodec encoder whose input is a Surface the caller renders into, plus a
 * MediaMuxer that writes an MP4 file. A muxer track can be added only once the encoder reports its
 * output format, so drainEncoder starts the muxer on INFO_OUTPUT_FORMAT_CHANGED and drops samples
 * until then. The expected order is: render frames to the input surface and call
 * drainEncoder(false) to collect output, call drainEncoder(true) once at the end, then call
 * release.
 */
package com.brisato.lib.vr.video;

import android.media.MediaCodec;
import android.media.MediaCodecInfo;
import android.media.MediaFormat;
import android.media.MediaMuxer;
import android.util.Log;
import android.view.Surface;

import java.io.File;
import java.io.IOException;
import java.nio.ByteBuffer;

/**
 * An H.264 encoder fed through its input Surface, writing into an MP4 file. drainEncoder moves
 * what the encoder has produced into the muxer; with endOfStream it signals the end and drains
 * until the encoder reports it.
 */
public class BrisatoVideoEncoderCore {
    public static final String TAG = "ccc";
    public static final String MIME_TYPE = MediaFormat.MIMETYPE_VIDEO_AVC;
    public static final int FRAME_RATE = 30;
    /**
     * KEY_I_FRAME_INTERVAL is in seconds, so at 30 frames per second there is a key frame about
     * every 150 frames.
     */
    public static final int IFRAME_INTERVAL = 5;
    /**
     * Microseconds, so each dequeue waits at most 10 ms.
     */
    public static final int TIMEOUT_USEC = 10000;

    public Surface mInputSurface;
    public MediaMuxer mMuxer;
    public MediaCodec mEncoder;
    public MediaCodec.BufferInfo mBufferInfo;
    /**
     * -1 until the muxer is given its track.
     */
    public int mTrackIndex;
    public boolean mMuxerStarted;

    public BrisatoVideoEncoderCore(int width, int height, int bitRate, File outputFile) throws IOException {
        mBufferInfo = new MediaCodec.BufferInfo();
        MediaFormat format = MediaFormat.createVideoFormat(MIME_TYPE, width, height);
        // COLOR_FormatSurface makes the encoder take frames from the input surface instead of from
        // byte buffers.
        format.setInteger(MediaFormat.KEY_COLOR_FORMAT, MediaCodecInfo.CodecCapabilities.COLOR_FormatSurface);
        format.setInteger(MediaFormat.KEY_BIT_RATE, bitRate);
        format.setInteger(MediaFormat.KEY_FRAME_RATE, FRAME_RATE);
        format.setInteger(MediaFormat.KEY_I_FRAME_INTERVAL, IFRAME_INTERVAL);
        mEncoder = MediaCodec.createEncoderByType(MIME_TYPE);
        mEncoder.configure(format, null, null, MediaCodec.CONFIGURE_FLAG_ENCODE);
        // MediaCodec needs createInputSurface after configure and before start.
        mInputSurface = mEncoder.createInputSurface();
        mEncoder.start();
        // Not started here, because starting needs the track format, which is known only once
        // encoding begins.
        mMuxer = new MediaMuxer(outputFile.toString(), MediaMuxer.OutputFormat.MUXER_OUTPUT_MPEG_4);
        mTrackIndex = -1;
        mMuxerStarted = false;
    }

    public Surface getInputSurface() {
        return mInputSurface;
    }

    public void release() {
        if (mEncoder != null) {
            mEncoder.stop();
            mEncoder.release();
            mEncoder = null;
        }
        if (mMuxer != null) {
            // MediaMuxer.stop is skipped when no output format ever arrived and the muxer never
            // started.
            if (mMuxerStarted) {
                mMuxer.stop();
            }
            mMuxer.release();
            mMuxer = null;
        }
    }

    public void drainEncoder(boolean endOfStream) {
        if (endOfStream) {
            // After this the surface accepts no more frames, and the loop below waits for the
            // end-of-stream buffer.
            mEncoder.signalEndOfInputStream();
        }
        while (true) {
            int encoderStatus = mEncoder.dequeueOutputBuffer(mBufferInfo, TIMEOUT_USEC);
            // Mid-stream, no ready output means return so the caller can render more. At the end,
            // the loop keeps polling until end of stream.
            if (encoderStatus == MediaCodec.INFO_TRY_AGAIN_LATER) {
                if (!endOfStream) {
                    break;
                }
            } else if (encoderStatus == MediaCodec.INFO_OUTPUT_FORMAT_CHANGED) {
                if (mMuxerStarted) {
                    // A second format would need a second track after start, which MediaMuxer does
                    // not allow.
                    throw new RuntimeException("format changed twice");
                }
                mTrackIndex = mMuxer.addTrack(mEncoder.getOutputFormat());
                mMuxer.start();
                mMuxerStarted = true;
            } else if (encoderStatus >= 0) {
                ByteBuffer encodedData = mEncoder.getOutputBuffer(encoderStatus);
                if ((mBufferInfo.flags & MediaCodec.BUFFER_FLAG_CODEC_CONFIG) != 0) {
                    // The codec config went into the track format already.
                    mBufferInfo.size = 0;
                }
                // Samples that arrive before the muxer has started are dropped.
                if (mBufferInfo.size != 0 && encodedData != null && mMuxerStarted) {
                    // Position and limit frame exactly the encoded bytes for writeSampleData.
                    encodedData.position(mBufferInfo.offset);
                    encodedData.limit(mBufferInfo.offset + mBufferInfo.size);
                    mMuxer.writeSampleData(mTrackIndex, encodedData, mBufferInfo);
                }
                // Every dequeued buffer is returned to the codec whether or not it was written;
                // otherwise the encoder runs out of output buffers.
                mEncoder.releaseOutputBuffer(encoderStatus, false);
                if ((mBufferInfo.flags & MediaCodec.BUFFER_FLAG_END_OF_STREAM) != 0) {
                    if (!endOfStream) {
                        Log.w(TAG, "reached end of stream unexpectedly");
                    }
                    break;
                }
            }
        }
    }
}
