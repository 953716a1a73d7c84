/*
 * Controls which scene runs: starting one from an Intent, then finishing, destroying, pausing or
 * resuming it.
 */
package x.core.interfaces;

import android.content.Intent;

import x.core.ui.XBaseScene;

public interface ISceneManager {
	void startScene(Intent intent);
	void finishScene(XBaseScene base);
	void destroyCurrentScene();
	void pauseScene();
	void resumeScene();
	public XBaseScene getRunningScene();
}
