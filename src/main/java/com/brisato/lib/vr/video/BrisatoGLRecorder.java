/*
 * Draws each VR frame a second time into a video encoder's input surface, either to record video
 * or to grab a single screenshot. startEncoder must run before onDrawCaptureFrame, because it
 * creates the video thread and the window surface that drawing uses. stopEncoder stops the thread,
 * releases the encoder surface and stops the camera preview. In screenshot mode the video thread
 * is never started; the first frame drawn is read back and handed to a ScreenShotThread.
 */
package com.brisato.lib.vr.video;

import android.opengl.GLES20;

import com.brisato.lib.vr.BrisatoVR;
import com.brisato.lib.vr.ScreenShotThread;
import com.brisato.lib.vr.listener.NVRVideoCaptureListener;

import java.io.File;
import java.io.IOException;
import java.nio.IntBuffer;

import javax.microedition.khronos.egl.EGLConfig;

public class BrisatoGLRecorder {


    public BrisatoScreenRectangle brisatoScreenRectangle = null;

    public BrisatoWindowSurface mWindowSurface;
    public EGLConfig mEglConfig;
    public int mWidth;
    public int mHeight;

    public BrisatoVideoThread mVideoThread;

    public boolean isScreenShot;//是否是截屏
    public boolean doScreenShoting;//是否正在截屏

    public int videoWidth = 0;
    public int videoHeight = 0;

    public boolean frameInCenter = false;

    public BrisatoGLRecorder(BrisatoScreenRectangle brisatoScreenRectangle){
        this.brisatoScreenRectangle =  brisatoScreenRectangle;
    }

    public void init(int screenWidth, int screenHeight,EGLConfig mEglConfig,boolean isScreenShot){
        this.isScreenShot = isScreenShot;
        doScreenShoting = false;

        this.mWidth = screenWidth;
        this.mHeight = screenHeight;

        this.mEglConfig = mEglConfig;
        int[] ret = BrisatoVideoCapture.getInstance().getVideoWidthHeight();
        this.videoWidth = ret[0];
        this.videoHeight = ret[1];

        String channelCode = BrisatoVR.getChannelCode();
        // A channel code starting with "MR" draws the frame off center; a null or any other code
        // centers it.
        if(channelCode != null && channelCode.startsWith("MR")){
            frameInCenter = false;
        }else{
            frameInCenter = true;
        }
    }

    public void onDrawCaptureFrame(boolean capture,boolean doTimeWarp,boolean doUndistortion){
        // After one screenshot is taken, every later frame is skipped until stopEncoder clears
        // this flag.
        if(doScreenShoting){
            return;
        }
        if(mVideoThread != null && !isScreenShot){
            mVideoThread.frameAvailableSoon();
        }

        // Switches drawing to the encoder's surface; the last line switches back so normal
        // rendering goes on to the display.
        mWindowSurface.makeEncoderSurfaceCurrent();

        GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, 0);
        GLES20.glClearColor(0.0f, 0.0f, 0.0f, 1.0f);//设置用什么颜色填充
        GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT | GLES20.GL_DEPTH_BUFFER_BIT);

        // The viewport uses the video size, not the screen size, so the image fills the encoder
        // frame.
        GLES20.glViewport(0, 0, videoWidth, videoHeight);
        GLES20.glDisable(GLES20.GL_DEPTH_TEST);
        GLES20.glDepthMask(false);

        brisatoScreenRectangle.drawCameraBackground();

        // With time warp, mirroring is the opposite of undistortion (warp on, undistortion off
        // gives true); without it, mirroring follows capture.
        boolean mirror = doTimeWarp ? !doUndistortion : capture;
        brisatoScreenRectangle.drawFBO(mirror,frameInCenter);

        if(isScreenShot){
            // Flipping both flags means only this one frame is read back.
            doScreenShoting = true;
            isScreenShot = false;

            // One int holds one RGBA pixel, so 1280x720 needs 921600 ints.
            int size = videoWidth * videoHeight;
            int pix[] = new int[size];

            IntBuffer intBuf = IntBuffer.wrap(pix);
            intBuf.position(0);
            GLES20.glReadPixels(0,0,videoWidth,videoHeight,GLES20.GL_RGBA,GLES20.GL_UNSIGNED_BYTE, intBuf);

            new ScreenShotThread(BrisatoVideoCapture.getInstance().getFilePath(),pix,videoWidth,videoHeight).start();
        }

        GLES20.glDepthMask(true);
        GLES20.glEnable(GLES20.GL_DEPTH_TEST);

        mWindowSurface.swapEncoderSurfaceBuffer();
        mWindowSurface.makeWindowSurfaceCurrent();

    }

    public void startEncoder(File path,int bitrate) throws IOException {

        mVideoThread = new BrisatoVideoThread("video thread");
        // A screenshot still needs the thread's input surface, so init runs even when the thread
        // is not started.
        if(!isScreenShot){
            mVideoThread.start();
        }
        mVideoThread.init(videoWidth, videoHeight,bitrate, path);
        mWindowSurface = new BrisatoWindowSurface(mEglConfig, mVideoThread.getInputSurface());

        boolean withCameraBg = BrisatoVideoCapture.getInstance().isScreenShotWithCameraBg();
        if (brisatoScreenRectangle != null && withCameraBg) {
            brisatoScreenRectangle.startCameraPreview();
        }
    }

    public void stopEncoder( NVRVideoCaptureListener listener) {
        doScreenShoting = false;
        isScreenShot = false;
        if (mVideoThread != null) {
            mVideoThread.stopRecording();
            mVideoThread = null;
        }
        if(mWindowSurface != null){
            mWindowSurface.releaseEncoderSurface();
        }
        if(brisatoScreenRectangle != null){
            brisatoScreenRectangle.stopCameraPreview(listener);
        }
    }
}
