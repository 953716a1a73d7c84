/*
 * Reads the pose of eye 0 into the left array and eye 1 into the right array, and reuses
 * TrackerManager.copy with its length and null checks.
 */
package x.core.manager;

import com.brisato.lib.vr.tracker.HeadInfo;

/**
 * The tracker reader with a pose per eye: each eye gets its own rotation and position from the
 * frame (the same as the head's unless the tracker gives per-eye poses).
 */
public class TrackerManager2 extends TrackerManager {

    @Override
    public boolean getEyeRotation(float[] left, float[] right, HeadInfo headInfo) {
        // Index 0 feeds left and index 1 feeds right. When the left copy fails, the right array is
        // left unchanged.
        return copy(headInfo.getEyeRotation(0), left, 16) && copy(headInfo.getEyeRotation(1), right, 16);
    }

    @Override
    public boolean getEyePosition(float[] left, float[] right, HeadInfo headInfo) {
        return copy(headInfo.getEyePosition(0), left, 3) && copy(headInfo.getEyePosition(1), right, 3);
    }
}
