/*
 * Handles gaze triggers on the left and right arrow actors of an image viewer, moving an index
 * through a list of texture names and showing the matching image actor. The constructors that take
 * a group find the arrows as its children named "left" and "right", and read the image actor map
 * from it as an AutoPlayGroup. onGazeTrigger and setCurrentIndex re-read that map on each call and
 * rely on group being set. Both show an image by disabling the actors in the map and enabling the
 * one keyed by the chosen texture name, then call resetArrow.
 */
package com.brisato.creator.listener;

import com.brisato.creator.data.BaseData;
import com.brisato.creator.model.TextureController;
import com.brisato.creator.scene.CreatorBaseScene;
import com.brisato.creator.utils.ProductType;
import com.brisato.creator.utils.Utils;
import com.brisato.creator.view.AutoPlayGroup;

import java.util.List;
import java.util.Map;

import ralvaren.udp.core.utils.MessageHelper;

import x.core.listener.IXActorEventListener;
import x.core.ui.XActor;
import x.core.ui.XActorGroup;
import x.core.ui.XImage;
import x.core.ui.XImageText;

/*
 * 图片左右查看箭头监听
 */
public class ArrowActorListener implements IXActorEventListener {

	public XImage image;
	public XImageText arrowLeft;
	public XImageText arrowRight;
	public XImage imageLeft;
	public XImage imageRight;
	
	/**
	 * imageNum is the texture list size at construction, or 0 for a null list; it is not refreshed
	 * if the list changes later.
	 */
	public int imageNum = 0;
	public int currentIndex = 0;
	public List<String> textureNameList;
	public XImageText imageText;
	public int imageType;
	public CreatorBaseScene scene;
	public XActorGroup group;
	
	public Map<String, XActor> imageActorMap;
	
	public Map<String, Float> imageRatioMap;//实际文件image图片的宽度比例
	
	
	public boolean hasFilePos;
	public List<BaseData.FilePositionInfo> positionInfoList;


	/**
	 * Only this constructor sets scene; when scene is null, onGazeTrigger skips the drag checks
	 * and the phone messages.
	 */
	public ArrowActorListener(CreatorBaseScene scene, XActorGroup group, List<String> textureNameList, int imageType, Map<String, Float> imageRatioMap, boolean hasFilePos, List<BaseData.FilePositionInfo> positionInfoList) {
		this.scene = scene;
		this.group = group;
		
		arrowLeft = (XImageText) group.getChild("left");
		arrowRight = (XImageText) group.getChild("right");
		this.textureNameList = textureNameList;
		if(textureNameList==null){
			imageNum = 0;
		}else{
			imageNum = textureNameList.size();
		}
		this.imageType = imageType;
		this.imageRatioMap = imageRatioMap;
		
		imageActorMap = ((AutoPlayGroup)group).getImageActorMap();
		
		this.hasFilePos = hasFilePos;
		this.positionInfoList = positionInfoList;
	}
	
	public ArrowActorListener(XActorGroup group, List<String> textureNameList, int imageType, Map<String, Float> imageRatioMap, boolean hasFilePos, List<BaseData.FilePositionInfo> positionInfoList) {
		this.group = group;
		
		arrowLeft = (XImageText) group.getChild("left");
		arrowRight = (XImageText) group.getChild("right");
		this.textureNameList = textureNameList;
		if(textureNameList==null){
			imageNum = 0;
		}else{
			imageNum = textureNameList.size();
		}
		this.imageType = imageType;
		this.imageRatioMap = imageRatioMap;
		imageActorMap = ((AutoPlayGroup)group).getImageActorMap();
		
		this.hasFilePos = hasFilePos;
		this.positionInfoList = positionInfoList;
	}

	/**
	 * These two constructors take the arrows directly and leave group unset.
	 */
	public ArrowActorListener(XImage image, XImageText arrowLeft,
			XImageText arrowRight, XImage imageLeft, XImage imageRight,List<String> textureNameList, int imageType) {
		this.image = image;
		this.imageLeft = imageLeft;
		this.imageRight = imageRight;
		this.textureNameList = textureNameList;
		if(textureNameList==null){
			imageNum = 0;
		}else{
			imageNum = textureNameList.size();
		}
		this.arrowLeft = arrowLeft;
		this.arrowRight = arrowRight;
		this.imageType = imageType;
	}
	
	public ArrowActorListener(XImageText imageText, XImageText arrowLeft,
			XImageText arrowRight, XImage imageLeft, XImage imageRight,List<String> textureNameList, int imageType) {
		this.imageText = imageText;
		this.imageLeft = imageLeft;
		this.imageRight = imageRight;
		this.textureNameList = textureNameList;
		if(textureNameList==null){
			imageNum = 0;
		}else{
			imageNum = textureNameList.size();
		}
		this.arrowLeft = arrowLeft;
		this.arrowRight = arrowRight;
		this.imageType = imageType;
	}

	@Override
	public void onAnimation(XActor actor, boolean onStart) {
	
	}

	@Override
	public void onGazeEnter(XActor actor) {
	
	}

	@Override
	public void onGazeExit(XActor actor) {
		
	}

	@Override
	public boolean onGazeTrigger(XActor actor) {
		/* 判断是否存在小屏幕拖动页面,存在则返回操作 */
		if (scene != null && scene.getBaseSceneModel() != null && scene.getBaseSceneModel().isDragging()) {
			return false;
		}
		if( scene != null && scene.isOnKeyDownConsume ) {
			return true;
		}
		String arrowName = actor.getName();
		int groupNo = 0;
		String image = null;
		if(!ProductType.isSyncVr()){
			// The group number is the numeric part of the group name and is sent in the phone
			// message, with a different action code for right and for left plus the new index.
			groupNo = Integer.parseInt(Utils.getNumber(group.getName()));
			if("right".equals(arrowName)){
				// The index stays within 0..imageNum-1: with imageNum 3 and currentIndex 2, a
				// right trigger changes nothing and leaves image null.
				if(currentIndex<imageNum-1){
					++currentIndex;
					image = textureNameList.get(currentIndex);
					if(ProductType.isPhone()){
						if(scene!=null){
			    			scene.sendMessage(MessageHelper.buildImageListMessageObject(3, 8, groupNo, currentIndex));
			    		}
					}
				}
			}else if("left".equals(arrowName)){
				if(currentIndex>0){
					--currentIndex;
					image = textureNameList.get(currentIndex);
					if(ProductType.isPhone()){
						if(scene!=null){
			    			scene.sendMessage(MessageHelper.buildImageListMessageObject(3, 7, groupNo, currentIndex));
			    		}
					}
				}
			}
		}else{
			// In sync VR mode the index is not moved here; the trigger just shows the image at
			// currentIndex, which in this mode only setCurrentIndex changes.
			if("right".equals(arrowName)){
				if(currentIndex<imageNum){
					image = textureNameList.get(currentIndex);
				}
			}else if("left".equals(arrowName)){
				if(currentIndex>=0){
					image = textureNameList.get(currentIndex);
				}
			}
		}
		
		XActor newActor = null;
		
		imageActorMap = ((AutoPlayGroup)group).getImageActorMap();
		if (imageActorMap != null) {
			// Enabled image actors are disabled first, so at most one is left enabled after the
			// lookup below.
			for(Map.Entry<String, XActor> entry: imageActorMap.entrySet()){
				XActor imageActor= entry.getValue();
				if(imageActor.isEnabled())
					imageActor.setEnabled(false);
			}
		}

		newActor = imageActorMap == null ? null: imageActorMap.get(image);
		if(newActor != null){
			newActor.setEnabled(true);
			if(!ProductType.isPhone()){
				// Outside phone mode the full image is loaded for the new actor, with the position
				// info at the same index when hasFilePos is set, so positionInfoList then needs an
				// entry for each texture.
				TextureController.getInstance().loadBigImage(newActor, image, hasFilePos, hasFilePos? positionInfoList.get(currentIndex):null);
			}
			resetArrow();
		}
		// This runs whether or not the index moved or an actor was found.
		if(scene != null && scene.getBaseSceneModel() != null && scene.getBaseSceneModel().isReadyDrag()) {
			// 23: 方向键中间确认键
			scene.getBaseSceneModel().onKeyUp(23);
		}
		return true;
	}
	
	public void setCurrentIndex(int index){
		// The index is stored even when it is out of range, but the display changes only for
		// 0..imageNum-1; unlike onGazeTrigger, this sends no message and loads no full image.
		currentIndex = index;
		if(currentIndex>=0&&currentIndex<=imageNum-1){
			String image = textureNameList.get(index);
			XActor newActor = null;
			imageActorMap = ((AutoPlayGroup)group).getImageActorMap();
			if(imageActorMap != null){
				for(Map.Entry<String, XActor> entry: imageActorMap.entrySet()){
					XActor imageActor= entry.getValue();
					if(imageActor.isEnabled())
						imageActor.setEnabled(false);
				}
			}
			newActor = imageActorMap == null ? null: imageActorMap.get(image);
			if(newActor!=null){
				newActor.setEnabled(true);
				resetArrow();
			}
		}
		
		
	}

	/**
	 * Left is disabled at the first image and right at the last one; with imageNum 1 and
	 * currentIndex 0, both arrows are disabled.
	 */
	private void resetArrow() {
		if (currentIndex == 0) {
			arrowLeft.setEnabled(false);
		} else {
			arrowLeft.setEnabled(true);
		}

		if (currentIndex == imageNum - 1) {
			arrowRight.setEnabled(false);
		} else {
			arrowRight.setEnabled(true);
		}
	}
}
