/*
 * Callback contract that passes animation values as Bundles: per-frame updates, reading the
 * default value and restoring it.
 */
package x.core.ui.animation;

import android.os.Bundle;

public interface IXFrameAnimationRunnable {
	void onFrameUpdate(Bundle curValue);
	void resumeDefaultValue(Bundle curValue);
	Bundle getDefaultValue();
}
