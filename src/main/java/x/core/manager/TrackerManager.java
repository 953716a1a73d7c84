/*
 * The renderer passes each frame's HeadInfo to these methods. The eye getters fill caller-owned
 * arrays through copy and report success, and subclasses replace the pose source while keeping the
 * same checks.
 */
package x.core.manager;

import com.brisato.lib.vr.tracker.HeadInfo;

import x.core.util.BrisatoStudioUtils;

/**
 * Reads the tracker state and the head pose of a frame for the renderer: both eyes get the head
 * view rotation and the head position.
 */
public class TrackerManager {

    /**
     * IAR when the frame has it enabled, NONE otherwise.
     */
    public BrisatoStudioUtils.SLAM_MODE checkTrackerState(HeadInfo headInfo) {
        return headInfo.isIarEnabled ? BrisatoStudioUtils.SLAM_MODE.IAR : BrisatoStudioUtils.SLAM_MODE.NONE;
    }

    public boolean getIARMapping(HeadInfo headInfo) {
        return headInfo.isIarMapping;
    }

    /**
     * Fills the 4x4 rotation of each eye.
     *
     * @return false when the frame has no rotation
     */
    public boolean getEyeRotation(float[] left, float[] right, HeadInfo headInfo) {
        // Both eyes receive the same head view. && skips the right copy once the left fails.
        return copy(headInfo.getHeadViewInternal(), left, 16)
                && copy(headInfo.getHeadViewInternal(), right, 16);
    }

    /**
     * Fills the x, y, z position of each eye.
     *
     * @return false when the frame has no position
     */
    public boolean getEyePosition(float[] left, float[] right, HeadInfo headInfo) {
        // If the left copy succeeds but the right array is too short, left is filled and the
        // result is false.
        return copy(headInfo.getPosition(), left, 3) && copy(headInfo.getPosition(), right, 3);
    }

    /**
     * Copies the first length values and returns true. It returns false without writing anything
     * when either array is null or shorter than length; for example, a 9-value source for length
     * 16 leaves dst untouched.
     */
    protected static boolean copy(float[] src, float[] dst, int length) {
        if (src == null || dst == null || src.length < length || dst.length < length) {
            return false;
        }
        System.arraycopy(src, 0, dst, 0, length);
        return true;
    }
}
