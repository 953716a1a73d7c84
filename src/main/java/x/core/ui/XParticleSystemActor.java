/*
 * Holds particle-system settings in public fields; each setter stores a changed value and calls
 * invalidate with a distinct code per property. Count, size and image changes made while the actor
 * is disabled are only flagged pending, and setVisible replays them when the actor turns from
 * disabled to visible. Speed, floor, radius, shake and color invalidate regardless of the enabled
 * state. Play state is pushed to native code on the GL thread.
 */
package x.core.ui;

import android.graphics.Color;
import android.text.TextUtils;

public class XParticleSystemActor extends XActor {

    public float speed = 1.0f;
    public float floorPy = 0.0f;
    public float radius = 1.0f;
    public float shakefactor = 1.0f;
    public float particleWidth = 0.1f, particleheight = 0.1f;
    public int particleColor = 0xffffffff;
    public String mImagePath;
    /**
     * Each pending flag is set when its change arrives while isEnabled() is false, and cleared
     * once its invalidate is sent, either directly or from setVisible.
     */
    public boolean mPendingUpdateImage = false;
    public boolean mPendingUpdateCount = false;
    public boolean mPendingUpdateSize = false;
    public boolean isPlaying = true;

    public int particleCount = 5000;

    public XParticleSystemActor(String imagePath, XUI.Location location) {
        super();
        this.mImagePath = imagePath;
        this.location = location;
    }

    public XParticleSystemActor(String imagePath) {
        super();
        this.mImagePath = imagePath;
        this.location = XUI.Location.ASSETS;
    }

    public float colorAlpha() {

        // Channels are scaled to 0..1, e.g. 0x80FF0000 gives alpha 128/255 ≈ 0.502, red 1.0, green
        // and blue 0.
        return (float) Color.alpha(particleColor) / 255.0f;
    }

    public float colorBlue() {
        return (float) Color.blue(particleColor) / 255.0f;
    }

    public float colorGreen() {
        return (float) Color.green(particleColor) / 255.0f;
    }

    public float colorRed() {
        return (float) Color.red(particleColor) / 255.0f;
    }

    public float getFloorPy() {
        return floorPy;
    }

    public String getImagePath() {
        return mImagePath;
    }

    public int getParticleCount() {
        return particleCount;
    }

    public float getParticleWidth() {
        return particleWidth;
    }

    public float getParticleheight() {
        return particleheight;
    }

    public float getShakefactor() {
        return shakefactor;
    }

    public float getSpeed() {
        return speed;
    }

    /**
     * Returns the emitter radius set by setSphereEmitter.
     */
    public float getSphereEmitter() {
        return radius;
    }

    @Override
    public int getUIType() {
        return 37;

    }

    public boolean isPlaying() {
        return isPlaying;
    }

    public native void nativeSetParticlePlay(long jni, boolean isplaying);

    public void setFallSpeed(float speed) {
        if (this.speed != speed) {
            this.speed = speed;
            invalidate(552);
        }
    }

    public void setFloorPosition(float floorPy) {
        if (this.floorPy != floorPy) {
            this.floorPy = floorPy;
            invalidate(551);
        }
    }

    /**
     * Returns whether the color changed; an equal color neither invalidates nor returns true.
     */
    public boolean setParticleColor(int color) {
        if (particleColor == color) {
            return false;
        }
        particleColor = color;
        invalidate(550);
        return true;
    }

    public void setParticleCount(int count) {
        if (particleCount != count) {
            particleCount = count;
            if (!isEnabled()) {
                mPendingUpdateCount = true;
            } else {
                mPendingUpdateCount = false;
                invalidate(557);
            }
        }

    }

    public synchronized void setParticleImage(String path, XUI.Location location) {
        // A null path, or one equal to the current path, is ignored even when the location
        // differs.
        if (path == null || TextUtils.equals(mImagePath, path)) return;
        mImagePath = path;
        this.location = location;

        if (!isEnabled()) {
            mPendingUpdateImage = true;
        } else {
            mPendingUpdateImage = false;
            invalidate(556);
        }
    }

    public void setParticleSize(float width, float height) {
        // Floats are compared with !=, so any difference at all, however small, triggers an
        // update.
        if (particleWidth != width || particleheight != height) {
            particleheight = height;
            particleWidth = width;
            if (!isEnabled()) {
                mPendingUpdateSize = true;
            } else {
                mPendingUpdateSize = false;
                invalidate(554);
            }
        }
    }

    public void setShakefactor(float factor) {
        if (this.shakefactor != factor) {
            shakefactor = factor;
            invalidate(555);
        }

    }

    public void setSphereEmitter(float radius) {
        if (this.radius != radius) {
            this.radius = radius;
            invalidate(553);
        }
    }

    @Override
    public void setVisible(boolean visible) {
        // Read before super.setVisible so the change from not enabled to visible can be detected.
        boolean wasVisible = isEnabled();
        super.setVisible(visible);
        //由false变成true的时候，如果没有刷新image或者particle count，则刷新一次
        if (visible && !wasVisible) {
            // The pending image update is replayed only when a path is set; pending size changes
            // are replayed as well.
            if (mImagePath != null) {
                if (mPendingUpdateImage) {
                    mPendingUpdateImage = false;
                    invalidate(556);
                }
            }
            if (mPendingUpdateCount) {
                mPendingUpdateCount = false;
                invalidate(557);
            }
            if (mPendingUpdateSize) {
                mPendingUpdateSize = false;
                invalidate(554);
            }
        }
    }

    public void startPlay() {
        // The flag is set at once on the caller's thread, and the runnable reads the field only
        // when it runs. So if stopPlay follows before it executes, both runnables send the latest
        // value, false. A zero JNI pointer skips the native call but keeps the flag.
        isPlaying = true;
        XUI.getInstance().runOnGLThread(new Runnable() {
            @Override
            public void run() {
                if (getJniPointer() != 0) {
                    nativeSetParticlePlay(getJniPointer(), isPlaying);
                }
            }
        });
    }

    public void stopPlay() {
        // Mirrors startPlay; the queued runnable sends whatever isPlaying holds when it runs.
        isPlaying = false;
        XUI.getInstance().runOnGLThread(new Runnable() {
            @Override
            public void run() {
                if (getJniPointer() != 0) {
                    nativeSetParticlePlay(getJniPointer(), isPlaying);
                }

            }
        });

    }
}
