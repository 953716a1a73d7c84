package com.brisato.creator.scene;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.os.Build;
import android.text.TextPaint;
import android.text.TextUtils;
import android.util.Log;
import android.util.SparseArray;
import android.view.View;

import app.text.StringUtil;

import com.brisato.creator.CreatorGlobalApplication;
import com.brisato.creator.R;
import com.brisato.creator.app.RenderBaseScene;
import com.brisato.creator.data.AudioData;
import com.brisato.creator.data.HotPotData;
import com.brisato.creator.data.NptData;
import com.brisato.creator.data.NpvHotPotData;
import com.brisato.creator.data.manager.ConditionManager;
import com.brisato.creator.data.manager.HotPotDataManager;
import com.brisato.creator.utils.Constants;
import com.brisato.creator.utils.CreatorHelper;
import com.brisato.creator.utils.DataUtils;
import com.brisato.creator.utils.FileUtils;
import com.brisato.creator.utils.FontCache;
import com.brisato.creator.utils.GazeEventHelper;
import com.brisato.creator.utils.HotFollowCompare;
import com.brisato.creator.utils.Logger;
import com.brisato.creator.utils.ProductType;
import com.brisato.creator.utils.Utils;
import com.brisato.creator.view.NavigationView;
import com.brisato.creator.view.ScrollTextView;
import com.brisato.lib.vr.listener.NVRScreenShotListener;
import com.brisato.protobuf.ByteString;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.CopyOnWriteArrayList;
import x.core.listener.IXActorEventListener;
import x.core.listener.IXActorStateListener;
import x.core.ui.XActor;
import x.core.ui.XActorGroup;
import x.core.ui.XImage;
import x.core.ui.XImageText;
import x.core.ui.XLabel;
import x.core.ui.XPanel;
import x.core.ui.XSpaceRect;
import x.core.ui.XUI;
import x.core.ui.surface.XSurfaceArea;
import x.core.ui.surface.XSurfaceConfig;
import x.core.ui.view.XAndroidUI;
import x.core.ui.view.XAndroidView;
import x.core.ui.view.XAndroidViewDrawer;
import x.core.util.PicturesUtil;
import x.core.util.XVec3;

public class CreatorAllBaseScene extends RenderBaseScene implements
		NVRScreenShotListener, ConditionManager.OnConditionMatchListener, RenderBaseScene.LoadingAnimListener {

	// 获取各个热点的场景ID
	public int sceneId = -1;


	public List<NpvHotPotData> hotPotDataList = new CopyOnWriteArrayList<NpvHotPotData>();
	public NptData nptData;
	public HotPotDataManager hotPotDataManager;

	public float northViewAngle;

	// 当前播放类型：1 音频，2 视频
	public int type;

	public Map<String, Boolean> audioStateMap = new HashMap<>();

	public SparseArray<XActor> sandTableActorArray = new SparseArray<>();//管理沙盘热点

	public XAndroidUI moveXAndroidView;//正在靠近的xandroidui。移动它的位置
	public boolean isSelectorAudioOrVideo;//选中进行播放声音或者视频

	public CreatorGlobalApplication app;
	public boolean needDividedBy1000;
	public NavigationView mNavigationView;


	public NpvHotPotData handleNpvHotspot(HotPotData.HotPot hotPot,
										  final XActorGroup targetActor, final int state,
										  final int showType, final int disappearType,
										  HotPotData.HotspotInfo hotspotInfo) {
		long startTime = hotPot.getMStartTime();
		Logger.e("startTime: " + startTime);
		long endTime = hotPot.getMEndTime();
		Logger.e("endTime: " + endTime);
		NpvHotPotData npvHotpotData = new NpvHotPotData();
		npvHotpotData.setHotId(String.valueOf(hotPot.getMHotPotID()));
		npvHotpotData.setStartTime(needDividedBy1000 ? startTime : startTime * 1000);
		if (endTime < 0) {
			npvHotpotData.setEndTime(getDuration());
		} else {
			npvHotpotData.setEndTime(needDividedBy1000 ? endTime : endTime * 1000);
		}
		npvHotpotData.setHotpotActor(targetActor);
		npvHotpotData.setState(state);
		npvHotpotData.setShowType(showType);
		npvHotpotData.setDisappearType(disappearType);
		if (ProductType.isVr()) {
			int curLevel = hotPot.getMDisplayAlign();
			if (hotspotInfo != null) {
				curLevel = hotspotInfo.getDisplayAlign();
				npvHotpotData.setEulerAngle(hotspotInfo.getEulerAngle());
			}
			npvHotpotData.setDisplayLayer(curLevel == 2);
		}
		if (hotPot.hasMVideoImageHotPot() || (hotspotInfo != null && hotspotInfo.hasVideoImageHotPot()))
			npvHotpotData.setType(4);
		else if (hotPot.hasMAudioHotPot() || (hotspotInfo != null && hotspotInfo.hasAudioHotPot()))
			npvHotpotData.setType(5);
		if (hotspotInfo != null && hotspotInfo.getHotspotFollow() != null && hotspotInfo.getHotspotFollow().getIsEnable()) {
			if (hotspotInfo.getHotspotFollow().getContorlPointList() != null && hotspotInfo.getHotspotFollow().getContorlPointList().size() > 0) {
				List list = new ArrayList<>();
				list.addAll(hotspotInfo.getHotspotFollow().getContorlPointList());
				Collections.sort(list, new HotFollowCompare());
				npvHotpotData.setVideoPositions(list);
				npvHotpotData.generateLinePosition(hotspotInfo.getIconPos());
			}
		}
		npvHotpotData.setPosR(getRadius(hotspotInfo));
		boolean isShow = hotPot.getIsShow();
		if (CreatorHelper.version < 590)
			isShow = true;
		npvHotpotData.setShow(isShow);
		npvHotpotData.setNeedUpdate(isShow);
		hotPotDataList.add(npvHotpotData);
		return npvHotpotData;
	}

	public void handleSelectorAudio(HotPotData.HotPot hotPot, XActor selectorImage, XActorGroup mHotPs) {
		AudioData audioData = DataUtils.getAudioData(hotPot);
		if (audioData != null) {
			String path;
			int audioId = audioData.getId();
			if (Constants.TAG_ISLOCAL) {
				String audioName = StringUtil.substringAfterLast(audioData.getAudioName(), "/", 1);
				path = FileUtils.getAudioPath(nptData, audioName);
			} else
				path = hotPotDataManager.getFileUrl(audioData.getAudioName());
			int loop = audioData.getLoopTime();
			if (!TextUtils.isEmpty(path))
				//热点开始播放声音
				if (audioStateMap.get(audioId + "_" + path) == null) {
					if (!ProductType.isPhone())
						mNavigationView.setSelectorActor(selectorImage);
					if (type == 1)
						stopAudio();
					else if (type == 2)
						stopVideo();
					isSelectorAudioOrVideo = true;
					playAudio(audioId, path, loop, audioData.isPauseMedia(), mHotPs, audioData.isHasFilePos(), audioData.getPositionInfo());
					if (audioData.isPauseMedia() && this instanceof CreatorNpuPreviewScene)
						((CreatorNpuPreviewScene) this).getVideoSceneModel().pauseVideo(true);
				} else {
					if (!ProductType.isPhone())
						mNavigationView.setSelectorActor(null);
					stopAudio();
				}
		}
	}

	public void handleSelectorCommonButton(HotPotData.Vec2 borderData, HotPotData.Component component,
										   int componentId, float screenSize, float sceneSize, float alpha,
										   SelectorActorListener selectorActorListener, HotPotData.HotPot hotPot,
										   int sandTableIndex, int sandTableState, float frameContainerWidth,
										   float frameContainerHeight, float frameZ,
										   HotPotData.Vec2 startLocation, XPanel frameContainer,
										   int frameLayer, XActorGroup mHotPs, int buttonType) {
		Log.d("CreatorAllBaseScene", "handleSelectorCommonButton: ");
		float scale = getSelectorItemScale(component);
		float width = borderData.getMX();
		float height = borderData.getMY();
		if (buttonType != 7) {
			HotPotData.Vec4 color = component.getMFillColor();
			float radius = component.getMRadius();
			if (buttonType == 6) {//圆形
				radius = borderData.getMX() / 2;
			}
			int red = (int) color.getMX(), green = (int) color.getMY(),
					blue = (int) color.getMZ(), alph = (int) color.getMW();
			if (CreatorHelper.version < 590) {
				alph = 255;
			}
			int colorNum = Color.argb(alph, red, green, blue);
			String name = StringUtil.newStringBuilder("").append(sceneId).append(componentId)
					.append(app.getName()).append(colorNum).toString();
			float rotateAngle = component.getMRotateAngle();
			float textSize = 25f;
			float buttonWidth;
			XImageText selectorButton;
			if (buttonType != 5 && buttonType != 6) {
				if (CreatorHelper.version < 590) {
					colorNum = 0;
				}
				buttonWidth = width;
				selectorButton = null;
			} else {
				if (!PicturesUtil.isBitmapTextureCreated(name)) {
					Bitmap buttonBitmap = null;
					if (buttonType == 6)//圆形
						buttonBitmap = Utils.generateCircleOvalBitmap((int) width, (int) height, colorNum);
					else
						buttonBitmap = Utils.generateRoundRectBitmap((int) width, (int) height, colorNum, (int) radius);
					PicturesUtil.createBitmapTexture(buttonBitmap, name);
				}

				selectorButton = new XImageText(name, name);
				buttonWidth = width / screenSize * sceneSize;
				height = height / screenSize * sceneSize;
				textSize = textSize / screenSize * sceneSize;
				selectorButton.setName("component" + componentId);
				selectorButton.setSize(buttonWidth, height);
				selectorButton.setSizeOfImage(buttonWidth, height);
				selectorButton.setAlpha(alpha);
				selectorButton.setEventListener(selectorActorListener);
				setSyncVrUnSelection(selectorButton);


				if (hotPot != null || sandTableIndex != 0) {
					GazeEventHelper.setTranslateAnimation(selectorButton, 0.4f);
					setActorSandSparseArray(hotPot, selectorButton, sandTableState, componentId);
				}
				float buttonX = startLocation.getMX() / screenSize * sceneSize + (buttonWidth - frameContainerWidth) / 2;
				float buttonY = (frameContainerHeight - height) / 2 - startLocation.getMY() / screenSize * sceneSize;
				frameContainer.addChild(selectorButton, new XActorGroup.LayoutParam(buttonX, buttonY, 0f,
						frameLayer + 8));
			}

			String text = component.getMContent();
			if (component.hasMFont()) {
				HotPotData.Font font = component.getMFont();
				ByteString fontFamily = font.getMFontFamily();
				String familyName = null;

				try {
					familyName = CreatorHelper.version < 410 ? fontFamily.toString("") : fontFamily.toString("utf-8");
				} catch (UnsupportedEncodingException e) {
					e.printStackTrace();
				}

				int fontSize = (int) (font.getMFontSize() * scale);
				HotPotData.Vec4 fontColor = font.getMFontColor();
				int bold = font.getMBold();
				int italic = font.getMItalic();
				int underline = font.getMUnderline();
				int align = font.getMAlignment();
				float letterSpace = font.getWorkSpacing() * scale * 9f / 22f / (font.getMFontSize() * scale) / 1.095f;
				int fontNum = Color.argb(255, (int) fontColor.getMX(), (int) fontColor.getMY(), (int) fontColor.getMZ());
				float lineSpace = (fontSize + font.getMLineHeight() * scale) / fontSize;
				int animationType = ScrollTextView.ANIMATION_TYPE_NONE;
				if (component.hasTextComponent()) {
					animationType = component.getTextComponent().getTextEffectValue();
				}

				if (buttonType == 5 || buttonType == 6) {
					XLabel label = null;
					label = new XLabel(text);
					// XLabel如果有换行处理，高度最好设置大一些
					if (width > 10) {
						width = width - 10;
					}
					label.setSize((width / screenSize * sceneSize), fontSize / screenSize * sceneSize);
					label.setTextColor(fontNum);
					label.setArrangementMode(XLabel.XArrangementMode.MultiRow);
					label.setLineSpace(font.getMLineHeight() * scale / 10.0f);
					String filePath = FontCache.get(familyName);
					if (filePath != null)
						label.setTextFont(filePath, XUI.Location.ASSETS);

					if (align == 1)
						label.setAlignment(XLabel.XAlign.Left);
					else if (align == 2)
						label.setAlignment(XLabel.XAlign.Right);
					else
						label.setAlignment(XLabel.XAlign.Center);
					if (bold == 1)
						label.setTextStyle(XLabel.TextStyle.Bold, 0, text.length());
					if (italic == 1)
						label.setTextStyle(XLabel.TextStyle.Italic, 0, text.length());
					if (underline == 1)
						label.setTextStyle(XLabel.TextStyle.Underline, 0, text.length());
					label.setAlpha(alpha);
					int[] what = Utils.getTextHeight(text, fontSize, lineSpace, bold == 1,
							italic == 1, underline == 1, fontNum, (int) width);
					float y = (what[0] > 1 ? (what[1] - fontSize) / 2.0f / screenSize * sceneSize : 0);
					selectorButton.addLayer(label, 0f, y);

					label.getLayoutParam().z = 0.005f;
					label.refreshLayoutParam();
					setSelectorComponentRotation(frameContainer, selectorButton, rotateAngle, sandTableState);
				} else {
					selectorActorListener.setXAndroidViewClick(true);
					String transparentImage = "transparent.png";
					String key = "" + sceneId + componentId + app.getName() + Utils.getStringMD5(text);
					float scaledWidth = buttonWidth / screenSize * sceneSize;
					float scaledHeight = height / screenSize * sceneSize;
					float scaledTextSize = textSize / screenSize * sceneSize;
					XImageText transparent = new XImageText(transparentImage,
							transparentImage);
					transparent.setName("component" + componentId);
					transparent.setSize(scaledWidth, scaledHeight);
					transparent.setSizeOfImage(scaledWidth, scaledHeight);
					transparent.setAlpha(alpha);
					setSyncVrUnSelection(transparent);
					transparent.setEventListener(selectorActorListener);
					if (hotPot != null || sandTableIndex != 0) {
						GazeEventHelper.setTranslateAnimation(transparent, 0.4f);
						setActorSandSparseArray(hotPot, transparent, sandTableState, componentId);
					}
					float transparentX = startLocation.getMX() / screenSize * sceneSize + (scaledWidth - frameContainerWidth) / 2;
					float transparentY = (frameContainerHeight - scaledHeight) / 2 - startLocation.getMY() / screenSize * sceneSize;
					frameContainer.addChild(transparent, new XActorGroup.LayoutParam(transparentX, transparentY, 0f,
							frameLayer + 8));

					setSelectorComponentRotation(frameContainer, transparent, rotateAngle, sandTableState);
					final XActorGroup textContainer = new XActorGroup();
					textContainer.setSize(scaledWidth, scaledHeight);
					textContainer.setEnabled(true);
					transparent.addChild(textContainer, new XActorGroup.LayoutParam(0, 0, 0f, 1));
					final int finalAlign = align;
					final float finalLetterSpace = letterSpace;
					final String finalText = text;
					final int finalBold = bold;
					final int finalItalic = italic;
					final int finalUnderline = underline;
					final int finalFontSize = fontSize;
					final float finalLineSpace = lineSpace;
					final String finalFamilyName = familyName;
					final int finalFontNum = fontNum;
					final int finalToolTipNum = colorNum;
					final float finalWidth = buttonWidth;
					final float finalHeight = height;
					final int finalAnimationType = animationType;
					final float finalTransZ;
					if (isGlobalHotspot(mHotPs) || (mHotPs == globalSelector))
						finalTransZ = -8f;
					else
						finalTransZ = CreatorBaseScene.CENTER_Z;
					XVec3 center = new XVec3(0, 0, finalTransZ);
					XSpaceRect rect = new XSpaceRect();
					rect.setFront(0, 0, 1.0f);
					rect.setUp(0f, 1.0f, 0f);
					final int scaledFontSize;
					if (fontSize < 15) {
						scaledFontSize = 2;
					} else {
						scaledFontSize = 1;
					}
					key = StringUtil.newStringBuilder(key).append(UUID.randomUUID()).toString();
					XSurfaceArea.Parameters params = new XSurfaceArea.Builder(this,
							XSurfaceConfig.Mode.MODE_2D,
							XSurfaceConfig.Format.TYPE_PLANE)
							.setCenter(center)
							.setSizeAdaptive(false)
							.setEnableSelection(false)
							.setWidth(scaledWidth)
							.setHeight(scaledHeight)
							.setPosition(rect)
							.buildParameters();
					final XAndroidUI mXAndroidUI = new XAndroidUI(this, params);
					xAndroidViewSelectorHashMap.put(key, mXAndroidUI);
					// 按字体、颜色、对齐方式逐行绘制选项文字
					XAndroidViewDrawer selectorTextViewDrawer = new XAndroidViewDrawer() {

						@Override
						public void onDrawing(Canvas canvas, final View view) {
							if (app == null || TextUtils.isEmpty(finalText)) {
								return;
							}
							canvas.drawColor(finalToolTipNum);
							canvas.save();
							canvas.scale(scaledFontSize, scaledFontSize);
							TextPaint mTextPaint = new TextPaint();
							mTextPaint.setAntiAlias(true);
							mTextPaint.setSubpixelText(true);
							mTextPaint.setDither(true);
							mTextPaint.setTextSize(finalFontSize);
							mTextPaint.setColor(finalFontNum);
							mTextPaint.setFakeBoldText(finalBold == 1);
							mTextPaint.setUnderlineText(finalUnderline == 1);
							if (finalItalic == 1)
								mTextPaint.setTextSkewX(-0.24f);
							if (Build.VERSION.SDK_INT >= 21)
								mTextPaint.setLetterSpacing(finalLetterSpace);
							String fontPath = FontCache.get(finalFamilyName);
							if (fontPath != null && view != null)
								mTextPaint.setTypeface(Typeface.createFromAsset(view.getContext().getAssets(), fontPath));

							float textX;
							if (finalAlign == 1) {
								mTextPaint.setTextAlign(Paint.Align.LEFT);
								textX = 0;
							} else if (finalAlign == 2) {
								mTextPaint.setTextAlign(Paint.Align.RIGHT);
								textX = finalWidth;
							} else {
								mTextPaint.setTextAlign(Paint.Align.CENTER);
								textX = finalWidth / 2f;
							}
							String[] lines = finalText.split("\n");
							float lineH = finalFontSize * finalLineSpace;
							float textY = (finalHeight - lineH * lines.length) / 2f - mTextPaint.ascent();
							for (String line : lines) {
								canvas.drawText(line, textX, textY, mTextPaint);
								textY += lineH;
							}
							canvas.restore();
						}

						@Override
						public void onSizeChanged(int w, int h) {

						}
					};

					mXAndroidUI.setContentView(R.layout.layout_selector_label,
							(int) (buttonWidth * scaledFontSize),
							(int) (height * scaledFontSize),
							selectorTextViewDrawer);
					mXAndroidUI.setCheckSelection(false);
					if (ProductType.isVr())
						mXAndroidUI.setIsTouchModel(false);
					mXAndroidUI.setStateListener(new IXActorStateListener() {
						@Override
						public void onActorCreate(XActor actor) {

						}

						@Override
						public void onActorShow(XActor actor) {

						}

						@Override
						public void onActorDismiss(XActor actor) {

						}

						@Override
						public void onActorDestroy(final XActor actor) {
							runOnUIThread(new Runnable() {
								@Override
								public void run() {
									if (actor instanceof XAndroidUI) {
										XAndroidView xAndroidView = ((XAndroidUI) actor).getAndroidView();
										if (xAndroidView != null) {
											xAndroidView.removeSurface();
											xAndroidView.removeAllViews();
										}
									}
								}
							});
						}
					});
					mXAndroidUI.setAlpha(alpha);
					mXAndroidUI.setLayoutParam(new XActorGroup.LayoutParam(0, 0, 0, 5));
					textContainer.addChild(mXAndroidUI);
					textContainer.setEventListener(new IXActorEventListener() {
						@Override
						public void onGazeEnter(XActor actor) {
							if (getBaseSceneModel() != null && getBaseSceneModel().isReadyDrag())/*拖动准备*/
								return;
							if (finalAnimationType != ScrollTextView.ANIMATION_TYPE_HORIZONTAL
									&& finalAnimationType != ScrollTextView.ANIMATION_TYPE_VERTICAL)
								moveXAndroidView = mXAndroidUI;
						}

						@Override
						public void onGazeExit(XActor actor) {
							if (ProductType.isVr()) {
								getMainHandler().removeCallbacks(mFollowRunnable);
							}
							moveXAndroidView = null;
						}

						@Override
						public void onAnimation(XActor actor, boolean start) {

						}

						@Override
						public boolean onGazeTrigger(XActor actor) {

							return false;
						}
					});
				}
			}

		} else {
			XPanel transparent1 = new XPanel();
			width = width / screenSize * sceneSize;
			height = height / screenSize * sceneSize;
			transparent1.setSize(width, height);
			setSyncVrUnSelection(transparent1);
			setActorSandSparseArray(transparent1, sandTableIndex, sandTableState, componentId);

			transparent1.setEventListener(selectorActorListener);
			float translateX = (startLocation.getMX() / screenSize * sceneSize + (width - frameContainerWidth) / 2);
			float translateY = ((frameContainerHeight - height) / 2
					- (startLocation.getMY() / screenSize * sceneSize));
			frameContainer.addChild(transparent1,
					new XActorGroup.LayoutParam(translateX, translateY, 0f, frameLayer + 8));
			XImage point = new XImage("dot.png");
			point.setName("dot");
			point.setSize(0.2f, 0.2f);

			transparent1.addChild(point, new XActorGroup.LayoutParam(0, 0, 0f, 6));
			XImage circle = new XImage("circle1.png");
			circle.setName("circle");
			circle.setSize(0.5f, 0.5f);
			transparent1.addChild(circle, new XActorGroup.LayoutParam(0, 0, 0f, 6));
			circle.setEnabled(false);
			XImage arrow = new XImage("vision1.png");
			arrow.setName("vision");
			arrow.setSize(0.6423077f, 0.5576923f);
			transparent1.addChild(arrow, new XActorGroup.LayoutParam(0, 0.32f, 0.01f, 8));
			setVersionRotateCenter(arrow, mHotPs, frameContainerWidth, frameContainerHeight, frameZ, translateX, translateY);
			arrow.setTag(northViewAngle);
			arrow.rotateBy(0, 0, -northViewAngle);
			arrow.setEnabled(false);
			setOverLay(frameContainer);

			sandTableActorArray.put(sandTableIndex, transparent1);
		}

	}

	public XActor globalSelector;

	public volatile HashMap<String, XAndroidUI> xAndroidViewSelectorHashMap = new HashMap<>();
}
