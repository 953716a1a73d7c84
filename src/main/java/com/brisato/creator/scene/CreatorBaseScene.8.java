package com.brisato.creator.scene;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;

import com.brisato.creator.CreatorGlobalApplication;
import com.brisato.creator.data.SceneData;
import com.brisato.creator.data.Vec3;
import com.brisato.creator.data.manager.ConditionManager;
import com.brisato.creator.listener.ArrowActorListener;
import com.brisato.creator.listener.NewNormalActorListener;
import com.brisato.creator.listener.NormalActorListener;
import com.brisato.creator.utils.Constants;
import com.brisato.creator.utils.GazeEventHelper;
import com.brisato.creator.utils.Log4jUtil;
import com.brisato.creator.utils.LogUtil;
import com.brisato.creator.utils.Logger;
import com.brisato.creator.utils.ProductType;
import com.brisato.creator.utils.Utils;
import com.brisato.creator.view.DialActor;
import com.brisato.creator.view.ImageListGroup;
import com.brisato.creator.view.RingHotspotGroup;
import com.brisato.creator.view.SliderActor;
import com.brisato.creator.view.SwitchActor;
import com.brisato.lib.vr.listener.NVRScreenShotListener;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

import x.core.listener.IXActorEventListener;
import x.core.ui.XActor;
import x.core.ui.XActorGroup;
import x.core.ui.XStaticModelActor;
import x.core.ui.XUI;

public class CreatorBaseScene extends CreatorAllBaseScene implements IXActorEventListener, NVRScreenShotListener, ConditionManager.OnConditionMatchListener {
	public int angle = 0;

	@Override
	public void onGetGlobalMessage(int messageWhat, Bundle extras) {
		super.onGetGlobalMessage(messageWhat, extras);
		Logger.d("udp", "onGetGlobalMessage: messageWhat = " + messageWhat);
		switch (messageWhat) {
			case 102:
				if (extras != null) {
					String msg = extras.getString("msg");
					if(msg != null && !msg.contains("\"msgType\":10")){
						Log4jUtil.d("handle command", msg);
					}
					try {
						JSONObject jsonObject = new JSONObject(msg);
						int msgType = jsonObject.getInt("msgType");
						JSONObject data = jsonObject.getJSONObject("data");
						if (msgType == 3) {
							int actorId = data.getInt("");
							int type = data.getInt("type");
							Logger.d("udp", "type = " + type + "" + actorId);
							XActor actor = actorSparseArray.get(actorId);
							if (actor != null) {
								Logger.d("udp", "onGazeTrigger");
								if (type == 1 || type == 2) {
									if (actor.getEventListener() instanceof NewNormalActorListener) {
										((NewNormalActorListener) actor.getEventListener()).setVisibility(type);
									}

									if (actor.getEventListener() != null) {
										if (actor.getEventListener() instanceof SelectorActorListener) {
											((SelectorActorListener) actor.getEventListener()).setXAndroidViewClick(false);
										}
										actor.getEventListener().onGazeTrigger(actor);
										if (actor.getEventListener() instanceof SelectorActorListener) {
											((SelectorActorListener) actor.getEventListener()).setXAndroidViewClick(true);
										}
									}
								} else if (type == 4) {
									Intent intent = new Intent();
									intent.setAction("com.brisato.modelviewer.finish");
									sendBroadcast(intent);
									XActor parent = actor.getParent();
									if (parent instanceof XActorGroup) {
										if (isModel((XActorGroup) parent, actorId)) {
											if (actor.getEventListener() instanceof NewNormalActorListener) {
												((NewNormalActorListener) actor.getEventListener()).setVisibility(2);
											}

											actor.getEventListener().onGazeTrigger(actor);
										} else {
											XActor actor1 = getCloseActor((XActorGroup) parent, actorId);
											if (actor1 != null) {
												actor1.getEventListener().onGazeTrigger(actor1);
											}
										}
									}
								} else if (type == 5 || type == 6) {
									XActor actor1 = getActor((XActorGroup) actor, actorId, "videoPlayBtn");
									if (actor1 != null) {
										actor1.getEventListener().onGazeTrigger(actor1);
									}
								} else if (type == 7 || type == 8) {
									int index = data.getInt("index");
									if(!(actor instanceof XActorGroup) && actor.getParent() instanceof XActorGroup){
										actor = actor.getParent();
									}
									XActor actor1;
									if (type == 7) {
										actor1 = getActor((XActorGroup) actor, actorId, "left");
									} else {
										actor1 = getActor((XActorGroup) actor, actorId, "right");
									}
									if (actor1 != null) {
										if (actor1.getEventListener() instanceof ArrowActorListener) {
											((ArrowActorListener) actor1.getEventListener()).setCurrentIndex(index);
										}
										actor1.getEventListener().onGazeTrigger(actor1);
									}
								} else if (type == 9) {
									XActor actor1 = getModelActor((XActorGroup) actor, actorId);
									Log.d("Model", "" + actor1);
									if (actor1 != null && actor1.getEventListener() != null) {
										actor1.getEventListener().onGazeTrigger(actor1);
									}
								} else if (type == 13) {
									XActor actor1 = getActor((XActorGroup) actor, actorId, "");
									if (actor1 != null && actor1.getEventListener() != null) {
										actor1.getEventListener().onGazeTrigger(actor1);
									}
								} else if (type == 12) {
									XActor actor1 = getActor((XActorGroup) actor, actorId, "down");
									if (actor1 != null && actor1.getEventListener() != null) {
										actor1.getEventListener().onGazeTrigger(actor1);
									}
								} else if (type == 14) {
									XActor actor1 = actor.getParent();
									if (actor1 instanceof XActorGroup) {
										XActor actor2 = getSelectorPanel((XActorGroup) actor1);
										if (actor2 != null && actor2.getEventListener() != null) {
											actor2.getEventListener().onGazeTrigger(actor2);
										}
									}
								}
							} else {
								int sceneId = jsonObject.optInt("sceneId", -1);
								Log4jUtil.d("switch", "sceneId: "+sceneId);
								if(sceneId != -1) {
									SceneData sceneData = getSceneData(sceneId);
									if(sceneData != null){
										switchScene(sceneData);
									}
								}
							}
						} else if (msgType == 4) {
							int index = data.getInt("");
							loadEvent(index);
						} else if (msgType == 6) {
							finishPlayScene(false,"",0);
						} else if (msgType == 7) {//打开全局选择器
							int type = data.getInt("type");
							if(getNavigationView() != null){
								if(type == 1){
									getNavigationView().clickGlobalSelector();
								}else{
									if(globalSelector != null){
										XActor actor = ((XActorGroup)globalSelector).getChild("closeBtn");
										if(actor != null && actor.getEventListener() != null){
											actor.getEventListener().onGazeTrigger(actor);
										}
									}
								}
							}
						} else if (msgType == 8) {
							int type = data.getInt("type");
							if (sceneListPanel != null && sceneListPanel.isSceneListLoaded()) {
								if (type == 1) {
									sceneListPanel.showSceneList();
								} else if (type == 0) {
									sceneListPanel.hideSceneList();
								} else if(type == 2){
									int position = data.getInt("");
									sceneListPanel.switchScene(position);
								} else if (type == 3){
									int index = data.getInt("");
									sceneListPanel.changeGroup(index);
								} else if(type == 4) {
									int page = data.getInt("");
									sceneListPanel.changePage(page);
								}
							}
						}  else if (msgType == 10) {//控制视角
							angle = data.getInt("angle");
						} else if (msgType == 12) {
							int angle = data.getInt("angle");
							float[] axis = XUI.getInstance().getGazePitchYaw();
							if (axis != null) {
								float yaw = axis[1];
								if (yaw < 0 && yaw >= -270) {
									yaw = axis[1] + 360;
								}
								if (renderer != null) {
									float defaultAngle = majorViewAngle - 90;
									if (isNeedResetViewAngle) {
										defaultAngle = majorViewAngle - 270;
									}
									renderer.setExternalRotateMatrix(angle - yaw + (!isSceneShow ? 0 : defaultAngle), 1);
								}
							}
						} else if (msgType == 15) {//播放部件动画
							int id = data.getInt("");
							int showOrdisplay = data.getInt("type");
							int dragType = data.getInt("dragType");
							JSONObject positoin = data.getJSONObject("position");
							XActor actor = actorSparseArray.get(id);
							if (actor == null) {
								return;
							}

							if ((dragType == 2
									|| dragType == 3)
									&& !TextUtils.isEmpty(actor.getName())
									&& TextUtils.equals(actor.getName(), "headGroup")) {
								actor = actor.getParent();
							}

							if (actor != null && positoin != null) {
								startAnimation(actor, showOrdisplay, dragType,
										(float) positoin.getDouble(""),
										(float) positoin.getDouble(""),
										(float) positoin.getDouble(""));
							}
						} else if (msgType == 18) {
							int sceneId = data.getInt("");
							XActor actor = getRingHotspotActor((XActorGroup) actorSparseArray.get(sceneId), sceneId);
							Log.d("udp ring", "" + actor);
							if (actor instanceof RingHotspotGroup) {
								int index = data.getInt("index");
								Log.d("CreatorBaseScene", "change: " + index);
								((RingHotspotGroup) actor).change(index);
							}
						} else if (msgType == 23) {//视频控制命令
							int command = data.getInt("type");
							if (command == 1) {
								if(this instanceof CreatorNpuPreviewScene){
									if (((CreatorNpuPreviewScene)this).getVideoSceneModel().isVideoCompletion) {
										((CreatorNpuPreviewScene)this).getVideoSceneModel().completeStart();
										((CreatorNpuPreviewScene)this).getVideoSceneModel().isVideoCompletion = false;
									} else {
										((CreatorNpuPreviewScene)this).getVideoSceneModel().start();
										isVideoPaused = false;
									}
								}
							} else if (command == 2) {
								if(this instanceof CreatorNpuPreviewScene){
									((CreatorNpuPreviewScene)this).getVideoSceneModel().pauseVideo();
									isVideoPaused = true;
								}
							} else if(command == 3){
								int position = data.getInt("progress");
								if(position >= 0 && position <= 100){
									int duration = (int)((float)position * 1.0f / 100 * getDuration());
									((CreatorNpuPreviewScene)this).getVideoSceneModel().seekTo(duration);
								}
							}
						}else if (msgType == 24) {//视频选择器控制
							int id = data.getInt("");
							int type = data.getInt("type");
							XActor actor = selectorVideoSparseArray.get(id);

							if (type == 10) {
								if (actor instanceof XActorGroup) {
									XActor childActor = ((XActorGroup) actor).getChild("play");
									if (childActor != null && childActor.getEventListener() != null) {
										childActor.getEventListener().onGazeTrigger(childActor);
									}
								}
							} else {
								if (actor.getEventListener() != null) {
									actor.getEventListener().onGazeTrigger(actor);
								}
							}
						} else if (msgType == 26) {
							int id = data.getInt("");
							int index = data.getInt("index");
							XActor actor = selectorImageListSparseArray.get(id);
							if (actor instanceof ImageListGroup) {
								((ImageListGroup) actor).change(index);
							}
						} else if (msgType == 27) {
							String projectName = data.getString("name");
							int sceneId = data.getInt("sceneId");
							if (app != null) {
								LogUtil.d("CreatorBaseScene", "syncProject name = " + projectName + " app.getName() = " + app.getName() + " sceneId = " + sceneId);
								if (TextUtils.equals(projectName, app.getName())) {
									if(sceneId != -1) {
										SceneData sceneData = getSceneData(sceneId);
										if(sceneData != null){
											switchScene(sceneData);
										}
									}
								} else {
									finishPlayScene(true,projectName,sceneId);
								}
							}
						} else if (msgType == 28) {
							int type = data.getInt("");
							XActor actor = actorSparseArray.get(type);
							if (actor != null) {
								float scale = (float)data.getDouble("scale");
								if (is2D()) {
									float[] position = actor.getCurrentPosition();
									actor.setScaleCenter(position[0], position[1], position[2]);
									actor.setScale(scale, scale, 1);
								} else {
									Vec3 vec3 = componentPositionArray.get(type);
									if (vec3 != null) {
										actor.setScaleCenter(vec3.getX(), vec3.getY(), vec3.getZ());
									}
									actor.setScale(scale, scale, scale);
								}
							}
						}

						if (msgType == 25) {
							int id = data.getInt("");
							int type = data.getInt("type");
							XActor actor = actorSparseArray.get(id);
							if (actor instanceof XActorGroup) {
								if (type == 3) {
									XActor actor1 = ((XActorGroup) actor).getChild("switchActor");
									if (actor1 instanceof SwitchActor) {
										String param = data.getString("param");
										((SwitchActor) actor1).switchCheckState("1".equals(param));
									}
								} else if (type == 4) {
									XActor actor1 = ((XActorGroup) actor).getChild("sliderActor");
									if (actor1 instanceof SliderActor) {
										String param = data.getString("param");
										float currentPercent = Float.parseFloat(param);
										((SliderActor) actor1).startAnimation(currentPercent);
									}
								} else if (type == 5) {
									XActor actor1 = ((XActorGroup) actor).getChild("dialActor");
									if (actor1 instanceof DialActor) {
										String param = data.getString("param");
										float currentPercent = Float.parseFloat(param);
										((DialActor) actor1).startAnimation( currentPercent);
									}
								}
							}
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
				break;
		}
		CreatorGlobalApplication app = this.app;
		if (app != null) {
			app.clearDispatchMessageCache();
		}
	}

	public long upTime;

	@Override
	public boolean onKeyDown(int keyCode) {
		clickTime = System.currentTimeMillis();
		isOnKeyDownConsume = false;
		if (moveXAndroidView == null){
			getBaseSceneModel().onKeyDown(keyCode);
			if (getBaseSceneModel().isDragging()) {
				return true;
			}
			if(isNeedHandleKeyEvent(keyCode)){
				return super.onKeyDown(keyCode);
			}

			LogUtil.d("CreatorBaseScene", ""+scale6DofGroup);
			if(scale6DofGroup != null){
				int controllerType = Utils.getControllerType(this);
				LogUtil.d("CreatorBaseScene", "scale6DofGroup controllerType = " + controllerType +" keyCode = " + keyCode);
				if(controllerType == 2) {
					if(keyCode == KeyEvent.KEYCODE_DPAD_UP || keyCode == KeyEvent.KEYCODE_DPAD_DOWN){
						float scale = scale6DofGroup.getScaleX();
						if(keyCode == KeyEvent.KEYCODE_DPAD_UP){
							scale += 0.1f ;
						}else{
							scale -= 0.1f ;
						}
						scale6DofGroup.setScale(scale, scale, scale);
						return true;
					}
				}
			}
			return super.onKeyDown(keyCode);
		} else {
			mPressingConfirm = true;
			getMainHandler().postDelayed(mFollowRunnable, 300);
			return true;
		}
	}

	@Override
	public boolean onKeyUp(int keyCode) {
		boolean isUp = false;
		if (getBaseSceneModel().isDragging()) {
			isUp = true;
			mPressingConfirm = false;
		}
		if (mPressingConfirm && (keyCode == KeyEvent.KEYCODE_ENTER
				|| keyCode == KeyEvent.KEYCODE_DPAD_CENTER)) {
			mPressingConfirm = false;
			mLastAngles = null;
			getMainHandler().removeCallbacks(mFollowRunnable);
			return true;
		}
		getBaseSceneModel().onKeyUp(keyCode);
		if (isNeedHandleKeyEvent(keyCode)) {
			return super.onKeyUp(keyCode, isUp);
		}
		if (ProductType.isBasicVr() && (keyCode == KeyEvent.KEYCODE_ENTER || keyCode == KeyEvent.KEYCODE_DPAD_CENTER)) {
			if(isUp){
				upTime = 0;
				return true;
			}
			if (System.currentTimeMillis() - upTime < 1000) {
				upTime = 0;
				mNavigationView.show(true, false);
				return true;
			}
			upTime = System.currentTimeMillis();
		}
		return super.onKeyUp(keyCode);
	}

	@Override
	public void onPause() {
		super.onPause();
	}

	@Override
	public void onResume() {
		super.onResume();
		if (Constants.TAG_ISLOCAL) {
			GazeEventHelper.onGazeExit(this);
		}
	}

	@Override
	public void onSceneResult(int requestCode, int resultCode, Intent data) {
		if (requestCode == 1001 && resultCode == 2001) {
			if (data.getExtras() != null) {
				int targetId = data.getExtras().getInt("targetId");
				if (targetId != -1) {
					onConditionMatch(targetId);
				}
			}
		}
	}
	@Override
	public void pauseActors(XActor current) {
		if (ProductType.isSyncVr()) {
			mHeadGroupPaused = true;
			return;
		}
		Log.d("CreatorBaseScene", "pauseActors: " + current);
		List<XActor> hotPotActors = this.hotPotActors;
		if (hotPotActors != null && hotPotActors.size() > 0) {
			for (XActor actor : this.hotPotActors) {
				if (actor instanceof XActorGroup) {
					XActorGroup actorGroup = (XActorGroup) actor;
					XActor headActor = actorGroup.getChild("headGroup");
					boolean pause = true;
					boolean stop = false;
					int childCount = actorGroup.getChildCount();
					if (childCount > 1) {
						XActor childTwo = actor.getChild(1);
                        if ((childTwo instanceof XStaticModelActor || NormalActorListener.isModelActor(current))
                                && childTwo == current) {
                            //当前是模型,不用停掉
                            pause = false;
                        }
						if (childTwo != current) {
							stop = true;
						}
						Log.d("CreatorBaseScene", "pauseActors: " + childTwo);
					}
					if (headActor != null) {
						if (pause) {
							if (stop) {
								actor.pauseSD();
							} else {
								headActor.pauseSD();
							}
						}
					}
					Log.d("CreatorBaseScene", "pauseActors: " + pause + "  " + stop);
				}
			}
		}
		pauseTriggerActors();
		mHeadGroupPaused = true;
	}
}
