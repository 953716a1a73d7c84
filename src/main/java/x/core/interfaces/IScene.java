/*
 * Contract between a scene and the engine: actor lookup and registration, lifecycle callbacks,
 * messages and results from other windows, and delivery of selected-actor info keyed by a long ID.
 */
package x.core.interfaces;

import android.content.Intent;
import android.os.Bundle;

import java.util.Map;

import x.core.gaze.SelectedInfo;
import x.core.ui.XActor;

/**
 * 场景变换引擎交互接口类
 *
 */
public interface IScene {
	XActor findActor(long actorHash);
	XActor findActor(String name);
	void addActor(XActor actor);
	/**
	 * Returns whether the actor was removed.
	 */
	boolean removeActor(XActor actor);
	
	public boolean isRunning();
	void onCreate();
	void onDestroy();
	/**
	 *  onGetGlobalMessage 用来接收其他窗口发送过来的消息。
	 * */
	public void onGetGlobalMessage(int target ,Bundle data );
	public void onResume();
    public void onPause();
    public void finish();
	/**
	 * 选中物体信息传递
	 * @param infos 被选中的物体信息列表
	 */
	public void dispatchSelectedActorInfos(Map<Long, SelectedInfo> infos);


	/**
	 * 接收另一个窗口返回的消息。
	 */
	void onSceneResult(int target, int requestCode, Intent data);
}
