/*
 * Single-method callback, onUpdate, for code reacting to engine updates.
 */
package x.core.render;

public interface RenderListener {
	/**
	 * 引擎更新时回调
	 */
	void onUpdate();
}
