package com.brisato.creator.scene;
import android.text.TextUtils;
import android.util.SparseArray;
import android.util.SparseIntArray;
import android.view.KeyEvent;
import com.brisato.creator.R;
import com.brisato.creator.app.RenderBaseScene;
import com.brisato.creator.data.BaseData;
import com.brisato.creator.data.ConditionData;
import com.brisato.creator.data.DialTriggerData;
import com.brisato.creator.data.HotPotData;
import com.brisato.creator.data.SceneData;
import com.brisato.creator.data.TriggerData;
import com.brisato.creator.data.manager.AnimationManager;
import com.brisato.creator.data.manager.ConditionManager;
import com.brisato.creator.data.manager.HotPotDataManager;
import com.brisato.creator.listener.NewNormalActorListener;
import com.brisato.creator.listener.SimpleActorEventListener;
import com.brisato.creator.utils.CreatorHelper;
import com.brisato.creator.utils.FileLoader;
import com.brisato.creator.utils.FileUtils;
import com.brisato.creator.utils.ProductType;
import com.brisato.creator.utils.Utils;
import com.brisato.creator.view.DialActor;
import com.brisato.creator.view.ScrollTextView;
import com.brisato.lib.vr.listener.NVRScreenShotListener;
import java.util.ArrayList;
import java.util.List;

import ralvaren.udp.core.utils.MessageHelper;
import x.core.manager.ControlManager;
import x.core.ui.XActor;
import x.core.ui.XActorGroup;
import x.core.ui.XImage;
import x.core.ui.XImageText;
import x.core.ui.XUI;
import x.core.ui.view.XAndroidUI;

public class CreatorAllBaseScene extends RenderBaseScene implements NVRScreenShotListener, ConditionManager.OnConditionMatchListener,
		RenderBaseScene.LoadingAnimListener {

    public HotPotDataManager hotPotDataManager;
    public HotPotData.HotspotTriggerEffect hotspotTriggerEffect;
    public boolean isOnKeyDownConsume;
    public XAndroidUI moveXAndroidView;
    public HotPotData.Navigation navigation;
    public int sceneId = -1;
    // scale聚焦的按钮
    public XImageText previousScaleUp;
    public XImageText previousScaleDown;
    // 在支持6dof的情况下，手柄射线指向模型时，显示的group
    public XActorGroup scale6DofGroup;
    public float actorFactor = 1.0f;
    public SparseArray<TriggerData.TargetData> targetDataArray = new SparseArray<TriggerData.TargetData>();
    public float[] mChangeAngles = new float[] { 0, 0 };  
    public float[] mLastAngles;
    private void initScaleBtn(final int id, final XActorGroup group, final float defaultScale, final float minScale) {
        final float groupSize = group.getHeight();
        final float scaleBtnSize = 0.8f * actorFactor;
        // A one-element array lets both anonymous listeners change the same scale. Each call gets
        // its own array, so every group keeps its own scale.
        final float[] currentScale = new float[] { defaultScale };
        if (!is2D()) {
            ProductType.isVr();
        }
		final String scaleUpFocuceName = "ic_scale_up_btn_focused.png";
		final String scaleUpDefaultName = "ic_scale_up_btn_default.png";
        final XImageText scaleUpBtn = new XImageText(scaleUpFocuceName, scaleUpDefaultName);
        scaleUpBtn.setName("scaleUp");
        scaleUpBtn.setSize(scaleBtnSize, scaleBtnSize);
        scaleUpBtn.setSizeOfImage(scaleBtnSize, scaleBtnSize);
        // Both buttons start disabled and are enabled only when gaze enters the group.
        scaleUpBtn.setEnabled(false);
        scaleUpBtn.setEventListener(new SimpleActorEventListener() {
            @Override
            public boolean onGazeTrigger(XActor actor) {
            	// While a key-down is being consumed, the trigger is swallowed without scaling.
            	if(isOnKeyDownConsume){
            		return true;
            	}
            	
                // Returns false so that dragging or the IME still gets the event.
                if (getBaseSceneModel().isDragging() || isIMEShown()) {
                    return false;
                } 
                // On non-phone products an open popup swallows the trigger without scaling.
                if(!ProductType.isPhone() && getAllBaseSceneModel().getPopupView().isPopupShow()){
                    return true;
                }
                // A positive final scale from an animation replaces the stored scale, so the step
                // starts from where the animation left the group.
                float animFinalScale = animationManager.isNeedRestScale(id);
                if (animFinalScale > 0) {
			    	currentScale[0] = animFinalScale;
			    }
                currentScale[0] += 0.1f;
                setComponentScale(id, group, currentScale[0]);
				// After scaling, a pending drag is ended with a DPAD_CENTER key-up.
				if (getBaseSceneModel() != null && getBaseSceneModel().isReadyDrag()) {
					                getBaseSceneModel().onKeyUp(KeyEvent.KEYCODE_DPAD_CENTER);
				}
                return true;
            }
        });
        // The buttons sit half a group plus half a button below the centre, with a further
        // quarter-button gap. For example, a group height of 2.0 and a button size of 0.8 give
        // -(2.0 + 0.8) / 2 - 0.2 = -1.6.
        float btnY = -(groupSize + scaleBtnSize) / 2.0f - scaleBtnSize / 4.0f;
        group.addChild(scaleUpBtn, new XActorGroup.LayoutParam(-1.0f * actorFactor, btnY, 0));

		final String scaleDownFocuceName = "ic_scale_down_btn_focused.png";
		final String scaleDownDefaultName = "ic_scale_down_btn_default.png";
        final XImageText scaleDownBtn = new XImageText(scaleDownFocuceName, scaleDownDefaultName);
        scaleDownBtn.setName("scaleDown");
        scaleDownBtn.setSize(scaleBtnSize, scaleBtnSize);
        scaleDownBtn.setSizeOfImage(scaleBtnSize, scaleBtnSize);
        scaleDownBtn.setEnabled(false);
        scaleDownBtn.setEventListener(new SimpleActorEventListener() {
            @Override
            public boolean onGazeTrigger(XActor actor) {
            	if(isOnKeyDownConsume){
            		return true;
            	}
            	
                if (getBaseSceneModel().isDragging() || isIMEShown()) {
                    return false;
                }
                if(!ProductType.isPhone() && getAllBaseSceneModel().getPopupView().isPopupShow()){
                    return true;
                }
                float animFinalScale = animationManager.isNeedRestScale(id);
                if (animFinalScale > 0) {
					currentScale[0] = animFinalScale;
			    }
                // Only the down step is clamped. For example, with minScale 0.5, a scale of 0.55
                // drops to 0.45 and is then raised to 0.5.
                currentScale[0] -= 0.1f;
                if (currentScale[0] < minScale) {
                    currentScale[0] = minScale;
                }
                setComponentScale(id, group, currentScale[0]);
				if (getBaseSceneModel() != null && getBaseSceneModel().isReadyDrag()) {
					                getBaseSceneModel().onKeyUp(KeyEvent.KEYCODE_DPAD_CENTER);
				}
                return true;
            }
        });
        group.addChild(scaleDownBtn, new XActorGroup.LayoutParam(1.0f * actorFactor, btnY, 0));

        group.setEventListener(new SimpleActorEventListener() {
            @Override
            public void onGazeEnter(XActor actor) {
            	// While this group's animation runs, gaze enter leaves the buttons as they are.
            	if(animationManager.isAnimationRunning(id)){
            		return;
            	}
            	//消除之前的消失任务
            	removeHideBtnRunnable();

                if (!scaleUpBtn.isEnabled()) {
                    scaleUpBtn.setEnabled(true);
                }
                if (!scaleDownBtn.isEnabled()) {
                    scaleDownBtn.setEnabled(true);
                }

                // Only one group's buttons are enabled at a time, so the previous group's buttons
                // are disabled here.
                if (previousScaleUp != null && ((scaleUpBtn != previousScaleUp) && previousScaleUp.isEnabled())) {
                    previousScaleUp.setEnabled(false);
                }

                if (previousScaleDown != null && ((scaleDownBtn != previousScaleDown) && previousScaleDown.isEnabled())) {
                    previousScaleDown.setEnabled(false);
                }

                previousScaleUp = scaleUpBtn;
                previousScaleDown = scaleDownBtn;
                // 支持6dof的代码
                scale6DofGroup = group;
				
            }

            @Override
            public void onGazeExit(XActor actor) {
            	if(animationManager.isAnimationRunning(id)){
            		return;
            	}
                // Hiding is posted rather than immediate, so a quick re-entry can cancel it.
                postHideBtnRunnable(scaleUpBtn, scaleDownBtn);
                
                // 支持6dof的代码
                scale6DofGroup = null;
            }
        });
    }
    
    
    private boolean is6dofHandLeft() {
        // Only the value "1" means left. A missing property yields "-1", which counts as right.
        String value = Utils.getSystemProperty("nxr.ctrl.primaryhand", "-1");
        return "1".equals(value);
    }
    
    public AnimationManager animationManager;
    
    /**
     * In npx mode the bytes are read by offset and length, and a null filePosInfo gives false.
     * Otherwise the file at path is checked.
     */
    final boolean isAnimatedWebp(String path, BaseData.FilePositionInfo filePosInfo) {
		boolean isAnimatedWebp = false;
		if (CreatorHelper.isNpx) {
			if (filePosInfo != null) {
				byte[] content = FileLoader.getInstance().read(filePosInfo.getOffset(), filePosInfo.getLength());
				isAnimatedWebp = FileUtils.isAnimatedWebp(content);
			}
		} else {
			isAnimatedWebp = FileUtils.isAnimatedWebp(path);
		}
		return isAnimatedWebp;
    }
    
	/**
	 * gazeType 0 uses head gaze, 2 the right hand, 3 the left hand, and any other value the
	 * current hand.
	 */
	private void judgeRotation(int gazeType) {
			float[] tempAngles;
			
			if (gazeType == 0) {
				tempAngles = XUI.getInstance().getGazePitchYaw();
			} else {
				tempAngles = new float[3];
				if(gazeType == 2) {
					getHandlePitchYaw(tempAngles, ControlManager.HAND_POS.RIGHT.ordinal());
				} else if(gazeType == 3) {
					getHandlePitchYaw(tempAngles, ControlManager.HAND_POS.LEFT.ordinal());
				} else {
					getHandlePitchYaw(tempAngles, getControllerManager().getHandPos().ordinal());
				}
			}
			// The first call only records a baseline. Later calls scroll by the pitch change since
			// the previous call.
			if (mLastAngles != null) {
				mChangeAngles[0] = tempAngles[0] - mLastAngles[0];
				if (gazeType != 0) {
					// For controller input the pitch change is negated so the scroll direction
					// matches head gaze.
					mChangeAngles[0] = -mChangeAngles[0];
				}
				if (moveXAndroidView != null && moveXAndroidView.getAndroidView() != null) {
					// The R.id.hots view is tried first, then R.id.selector.
					ScrollTextView scrollView = (ScrollTextView) moveXAndroidView.getAndroidView().findViewById(R.id.hots);
					if (scrollView == null) {
						scrollView = (ScrollTextView) moveXAndroidView.getAndroidView().findViewById(R.id.selector);
					}
					// The scroll is 20 px per unit of pitch change, and the cast truncates. For
					// example, 1.5 gives 30 px, while 0.04 gives 0.8, which becomes 0 and does not
					// scroll.
					scrollView.scrollBy(0, (int) (20 * mChangeAngles[0]));
				}
			}
			mLastAngles = tempAngles;
	}
    
    private void loadDialTrigger(XActorGroup parent, final TriggerData triggerData){
    	// An unset dial equals the protobuf default instance, so nothing is built for it.
    	if (triggerData != null && triggerData.getDialTrigger() != null && HotPotData.DialTrigger.getDefaultInstance() != triggerData.getDialTrigger()) {//dial数据不为空且不是默认实例
    		HotPotData.DialTrigger dialTrigger = triggerData.getDialTrigger();
    		HotPotData.Vec2 dialScale = dialTrigger.getBgSize();
            // Editor sizes are divided by 50 and scaled by actorFactor. For example, 100 at factor
            // 1.0 gives 2.0.
            float bgWidth = (float)dialScale.getMX() / 50.f * actorFactor;
            float bgHeight = (float)dialScale.getMY() / 50.f * actorFactor;
            
            dialScale = dialTrigger.getHandleSize();
            float iconWidth = (float)dialScale.getMX() / 50.f * actorFactor;
            float iconHeight = (float)dialScale.getMY() / 50.f * actorFactor;

            DialTriggerData dialData = new DialTriggerData();
            dialData.setAlpha(triggerData.getOpacity());
            dialData.setBgWidth(bgWidth);
            dialData.setBgHeight(bgHeight);
            dialData.setIconWidth(iconWidth);
            dialData.setIconHeight(iconHeight);
            dialData.setMinLevel(dialTrigger.getMinValue());
            dialData.setMaxLevel(dialTrigger.getMaxValue());
            String name = dialTrigger.getBgIconPath();
            dialData.setBgName(name);
            dialData.setBgPath(getImagePath(name));
            boolean isGif = FileUtils.isGIF(name);
            // A webp counts as animated only when getGifImageInfo returns info for it.
            boolean isAnimatedWebp = FileUtils.isWebp(name) ? CreatorHelper.getGifImageInfo(name) != null : false;
	        boolean hasFilePos = CreatorHelper.isNeedGetFileInfo;
	        HotPotData.FilePosInfo filePosInfo = null;
	        // A file position is used only when isNeedGetFileInfo is set and the manager has an
	        // entry for the name.
	        if (hasFilePos) {
	            filePosInfo = hotPotDataManager.getFilePosInfo(name);
	            hasFilePos = filePosInfo != null;
	        }
	        dialData.setGifBg(isGif);
	        dialData.setAnimatedWebpBg(isAnimatedWebp);
	        dialData.setHasBgFilePos(hasFilePos);
	        dialData.setBgFilePosInfo(filePosInfo);
            name = dialTrigger.getHandleIconPath();
            dialData.setIconName(name);
            dialData.setIconPath(getImagePath(name));
            isGif = FileUtils.isGIF(name);
            isAnimatedWebp = FileUtils.isWebp(name) ? CreatorHelper.getGifImageInfo(name) != null : false;
            hasFilePos = CreatorHelper.isNeedGetFileInfo;
            filePosInfo = null;
            if (hasFilePos) {
                filePosInfo = hotPotDataManager.getFilePosInfo(name);
                hasFilePos = filePosInfo != null;
            }
            dialData.setGif(isGif);
            dialData.setAnimatedWebp(isAnimatedWebp);
            dialData.setHasFilePos(hasFilePos);
            dialData.setFilePosInfo(filePosInfo);
            
            final DialActor dialActor = new DialActor(this, dialData);
            dialActor.setName("dialActor");
            if(ProductType.isSyncVr()) {
            	dialActor.setEnableSelection(false);
            }
            dialActor.setOnDialLevelChangeListener(new DialActor.OnDialLevelChangeListener() {
				
				@Override
				public void onDialLevelChange(int level) {
					// 清除过时的数据
					if(triggerData.getTargetIdList() != null){
						 triggerData.getTargetIdList().clear();
					 }
					 if(triggerData.getAnimationArray() != null){
						 triggerData.getAnimationArray().clear();
					 }
					 
					 triggerData.setLevel(level);
					 List<TriggerData.TriggerConditionData> triggerConditionData = triggerData.getTriggerConditionDataList();
					 if(triggerConditionData != null && triggerConditionData.size() > 0){
						 List<Integer> conditioinTargetIdList = new ArrayList<Integer>();
						 SparseIntArray animationArray = new SparseIntArray();
						 SparseIntArray TriggerTargetArray=new SparseIntArray();
						 for(TriggerData.TriggerConditionData conditionData : triggerConditionData){
							 // Conditions whose target is in this scene's targetDataArray and
							 // whose level matches go to one of two places. A positive animation
							 // id puts them in animationArray. Otherwise they go to the target
							 // list, plus the target level when it is positive. Matching
							 // conditions for targets outside the array only update
							 // ConditionManager.
							 if(targetDataArray.indexOfKey(conditionData.getTargetId()) >= 0){
							    if(conditionData.getTriggerLevel() == level){
								   if(conditionData.getAnimationId() > 0){
								       animationArray.put(conditionData.getTargetId(), conditionData.getAnimationId()); 
								    }else{
								    	conditioinTargetIdList.add(conditionData.getTargetId());
								    	if(conditionData.getTriggerTargetLevel() > 0){
								    		TriggerTargetArray.put(conditionData.getTargetId(), conditionData.getTriggerTargetLevel());
								        }
								    }
							     }
						    }else{
						    	// 当前热点没有此对象，需要更新Condition对象的触发等级
						    	if(conditionData.getTriggerLevel() == level){
						    		ConditionManager.getInstance().initTriggerLevel(sceneId, triggerData.getId(), conditionData.getTargetId(), conditionData.getTriggerLevel());
						    	}
						    }
						    
					     }
						 // New collections are stored only when non-empty. With no match, the
						 // lists cleared above stay empty.
						 if(conditioinTargetIdList.size() > 0){
							 triggerData.setTargetIdList(conditioinTargetIdList);
						 }
						 if(animationArray.size() > 0){
							 triggerData.setAnimationArray(animationArray);
						 }
						 if(TriggerTargetArray.size()>0){
							 triggerData.setTriggerTargetArray(TriggerTargetArray);
						 }
					 }
					 triggerActor(triggerData);
				}
			});
            // On synced phones every angle change is sent, with the angle as a string.
            if(ProductType.isSyncPhone()) {
            	dialActor.setOnDialAngleChangeListener(new DialActor.OnDialAngleChangeListener() {
            		@Override
    				public void onDialAngleChange(float newAngle) {
    					sendMessage(MessageHelper.buildTriggerMessageObject(triggerData.getId(), triggerData.getType(), newAngle + ""));
    				}
    			});
            }
            parent.addChild(dialActor);
    	}
	}
    
    /**
     * Returns true at the first target that has scene data and counts as a switch hotspot. An
     * empty list gives false.
     */
    private boolean isContainSwitchHotpot(List<Integer> triggerIds){
		boolean isContainSwitchHotpot = false;
				
		for(Integer targetId : triggerIds){
			TriggerData.TargetData target = targetDataArray.get(targetId);
			if(target != null){
				SceneData nextSceneData = target.getSceneData();
				if(nextSceneData != null){
				   isContainSwitchHotpot = isSwitchHotpot(target);
				   if(isContainSwitchHotpot){
					   return true;
				   }
				}
			}
		}
		return isContainSwitchHotpot;
    }
    
    /**
     * A countdown is needed unless another trigger's relation line, or a condition in this scene,
     * targets the object. The object's own trigger is skipped.
     */
    private boolean isNeedCountDown(int objectId){
    	boolean isNeedCountDown = true;
		List<HotPotData.Trigger> triggers = hotPotDataManager.getTriggerList(sceneId);
		if(triggers != null &&triggers.size() > 0){
			for(HotPotData.Trigger trigger : triggers){
				if(!isNeedCountDown){
					break;
				}
				if(objectId == trigger.getId()){
					continue;
				}
				List<HotPotData.RelationLine> relationLines = trigger.getRelationList();
				if(relationLines != null && relationLines.size() > 0){
					for(HotPotData.RelationLine line : relationLines){
						if(line.getTargetId() == objectId){
							isNeedCountDown = false;
							break;
						}
					}
				}
			}
		}
		
		if(isNeedCountDown){
			List<ConditionData> conditionDataList = ConditionManager.getInstance().getConditionDataList(sceneId);
			if(conditionDataList != null && conditionDataList.size() > 0){
				for(ConditionData data : conditionDataList){
					if(data.getTargetId() == objectId){
						isNeedCountDown = false;
						break;
					}
				}
			}
		}
		
		return isNeedCountDown;
	}
    
   /**
    * Side-by-side stereo: the left half of the image (u 0 to 0.5) goes to the left eye and the
    * right half to the right eye, both at the same layout position.
    */
   private void loadImageActor(String path, XActorGroup parent, float width, float height, float defaultX, float defaultY) {
	 // left eye
		XImage left = new XImage(path, 0.0f, 0.0f, 0.5f, 1.0f);
		left.setName("imageLeft");
		left.setSize(width, height);
		left.setEyeMask(XActor.EyeMask.LeftEye);
		parent.addChild(left, new XActorGroup.LayoutParam(defaultX, defaultY, 0.001f, 10));
		left.setImageName(path, 0.0f, 0.0f, 0.5f, 1.0f);

		// right eye
		XImage right = new XImage(path, 0.5f, 0.0f, 0.5f, 1.0f);
		right.setName("imageRight");
		right.setSize(width, height);
		right.setEyeMask(XActor.EyeMask.RightEye);
		parent.addChild(right, new XActorGroup.LayoutParam(defaultX, defaultY, 0.001f, 10));
		right.setImageName(path, 0.5f, 0.0f, 0.5f, 1.0f);
    }
    
	
	 private void loadModelHotPot(final HotPotData.HotPot data,  final HotspotBean bean, final XActorGroup groupLeft, XActorGroup groupRight) {
	        String key = groupLeft.getName();
	        boolean isSetGlobalTrigger = data.getIsSetGlobalTrigger();
	        // 获取点击效果
	        HotPotData.HotspotTriggerEffect effect = isSetGlobalTrigger ? hotspotTriggerEffect : data.getMHotspotTriggerEffect();
	        // A group counts as global only if its name starts with "global". A null or empty name
	        // is not global.
	        final boolean isGlobal = TextUtils.isEmpty(key) ? false : key.startsWith("global");
	        final int displayAlign=bean.hotspotInfo.getDisplayAlign();
	        
	        int conditionObj = -1;
		    int typeValue = 0;
	        HotPotData.ConditionTrigger conditionTrigger = data.getConditionTrigger();
	        if (conditionTrigger != null) {
	          conditionObj = conditionTrigger.getConditionObj();
	          typeValue = conditionTrigger.getTypeValue();
	        }
	        
	        NewNormalActorListener listener = new NewNormalActorListener(this, groupRight, navigation.getMClickLarger(),
	                buildSoundPath(navigation.getMClickAudioPath()), effect, NewNormalActorListener.MemberHelper.build(isGlobal, 9, data.getMName()), data.getMHotPotID(), typeValue, conditionObj) {
	            @Override
	            public boolean onGazeTrigger(XActor actor) {
	                // When the parent consumes the trigger, only onConsumeGazeTrigger runs.
	                if (super.onGazeTrigger(actor)) {
	                    onConsumeGazeTrigger();
	                	return true;
	                }
	                // The hotpot message is sent only if the trigger has not already fired.
	                if (!isTriggerTriggered()) {
	                    this.scene.sendMessage(MessageHelper.buildHotpotMessageObject(1, data.getMHotPotID()));
	                }
	                // With align 1 the model loads into the group and the actor is disabled. Any
	                // other align shows the centre content.
	                if(displayAlign == 1) {
	                	actor.setEnabled(false);
		                loadHotPotsModel(data, bean, hotPotDataManager,  bean.hotspotInfo, bean.hotPotShowType, bean.hotPotDisappearType, groupLeft);
	                	
	                } else {
	                	loadCenterHotContent(data);
	                }
	                
                    // The condition is notified only for a positive objectId with triggerType 0.
                    if(objectId > 0 && triggerType == 0){
                    	ConditionManager.getInstance().onTrigger(hotspotId, objectId);
                    }
	                report(true);
	                onConsumeGazeTrigger();
	                return true;
	            }
	        };
	        groupRight.setEventListener(listener);
	    }
	 
	 
	private boolean isSwitchHotpot(TriggerData.TargetData target) {
		if (target != null) {
			SceneData nextSceneData = target.getSceneData();
			// 场景类型2不算切换热点
			if (nextSceneData != null && nextSceneData.getSceneType() != 2) {
				return true;
			}
		}
		return false;
	}
}
