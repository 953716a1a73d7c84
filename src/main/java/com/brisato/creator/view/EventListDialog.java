/*
 * Shows a paged grid of scenes inside a gaze-driven XDialog, six tiles per page, and switches the
 * current scene to the tile the user triggers. show() builds and pushes a new dialog through
 * initEventList(), stores the list, computes the page count and calls updateData(), which fills
 * the tiles for the current page and refreshes the arrow images. Gaze callbacks map a tile name
 * such as "event_4" back to a list index using the current page, so sceneList,
 * currentSceneListPage and totalSceneListPage must stay in step. The dialog's state listener keeps
 * isEventDialogShow in line with the dialog's creation and destruction.
 */
package com.brisato.creator.view;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;

import com.brisato.creator.data.SceneData;
import com.brisato.creator.scene.CreatorBaseScene;
import com.brisato.creator.utils.Constants;
import com.brisato.creator.utils.LogUtil;
import com.brisato.creator.utils.Utils;

import java.util.ArrayList;
import java.util.List;

import x.core.listener.IXActorEventListener;
import x.core.listener.IXActorStateListener;
import x.core.listener.IXBitmapTextureCreateSuccessListener;
import x.core.ui.XActor;
import x.core.ui.XActorGroup.LayoutParam;
import x.core.ui.XBaseScene;
import x.core.ui.XDialog;
import x.core.ui.XImage;
import x.core.ui.XImageText;
import x.core.ui.XLabel.XAlign;
import x.core.ui.XLabel.XArrangementMode;
import x.core.ui.XLabel;
import x.core.ui.animation.XAnimation;
import x.core.util.PicturesUtil;
import x.core.util.XDialogStackUtil;

public class EventListDialog implements IXActorEventListener {
	/**
	 * Tile count per page; tiles are named event_0 to event_5, and the page math in updateData,
	 * switchScene and the gaze handlers all depends on this value.
	 */
	public static final int PAGE_SIZE = 6;
	public XDialog eventDialog;
	public CreatorBaseScene scene;
	public boolean isEventDialogShow;
	/**
	 * 1-based page index, reset to 1 on each show().
	 */
	public int currentSceneListPage = 1;
	public int totalSceneListPage;
	public List<SceneData> sceneList;

	public EventListDialog(XBaseScene scene) {
		this.scene = (CreatorBaseScene) scene;
	}

	/**
	 * Decodes the file twice: first only its bounds, then the pixels with an inSampleSize chosen
	 * by Utils.getRatioSize from the requested and actual sizes.
	 */
	private Bitmap getSkyBoxBitmap(String uriStr, int width, int height) {
		BitmapFactory.Options inJustDecodeBounds = new BitmapFactory.Options();
		inJustDecodeBounds.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(uriStr, inJustDecodeBounds);

		int ratio = Utils
				.getRatioSize(width, height,
						inJustDecodeBounds.outWidth, inJustDecodeBounds.outHeight);

		inJustDecodeBounds.inSampleSize = ratio;
		inJustDecodeBounds.inJustDecodeBounds = false;
		return BitmapFactory.decodeFile(uriStr, inJustDecodeBounds);
	}

	/**
	 * Ceiling division for positive sizes: 6 scenes give 1 page, 7 give 2, 13 give 3; show()
	 * returns before reaching this with an empty list.
	 */
	private int getTotalPage(int sceneSize) {
		return (sceneSize - 1) / PAGE_SIZE + 1;
	}

	/**
	 * Builds a new dialog on each call with six tiles, a title label and two arrow buttons, then
	 * pushes it on the dialog stack.
	 */
	private void initEventList() {
		PicturesUtil.createBitmapTexture(Utils.generateRoundBitmap(576, 350, Color.parseColor("#CC000000"), 10), "eventBg");
		List<XActor> events = new ArrayList<XActor>();
		for (int i = 0; i < PAGE_SIZE; i++) {
			// Column i%3 maps to x of -1.65, 0 or 1.65, and row i/3 maps to y of 0.41 or -0.915,
			// so tiles 0-2 form the top row and tiles 3-5 the bottom row.
			float x = ((i % 3) - 1) * 1.6500001f;
			float y = 0.41f - (i / 3) * 1.325f;
			XImageText scene = new XImageText("ic_cover_default.png", "ic_cover_default.png");
			// The "event_<slot>" name is what switchScene and the gaze handlers parse to find the
			// slot.
			scene.setName("event_" + i);
			scene.setSize(1.22f, 1.095f);
			scene.setSizeOfImage(1.22f, 0.905f);
			scene.setTitleAlign(XAlign.Center, XAlign.Center);
			scene.setTitleArrangementMode(
					XArrangementMode.SingleRowMove,
					XArrangementMode.SingleRowClip);
			scene.setSizeOfTitle(1.22f, 0.14f);
			scene.setTitlePosition(0, -0.5825f);
			scene.setEventListener(this);
			scene.setLayoutParam(new LayoutParam(x, y, 0.01f, 10));
			scene.setGazeAnimation(XAnimation.AnimationType.TRANSLATE, 0.15f, 100L);
			events.add(scene);

			// The play overlay starts disabled; onGazeEnter and onGazeExit toggle it only for NPU
			// scenes.
			XImage image = new XImage("event_play.png");
			image.setSize(1.23f, 0.925f);
			image.setName("eventPlay");
			scene.addLayer(image);
			image.setEnabled(false);
		}

		XLabel eventTitle = new XLabel("");
		eventTitle.setName("eventTitle");
		eventTitle.setSize(5.76f, 0.23f);
		eventTitle.setTextColor(Color.WHITE);
		eventTitle.setAlignment(XAlign.Center);
		eventTitle.setArrangementMode(XArrangementMode.SingleRowNotMove);
		eventTitle.setLayoutParam(new LayoutParam(0, 1.28f, 0.01f, 10));
		events.add(eventTitle);

		XImageText leftButton = new XImageText("previous_focused.png", "previous_default.png");
		leftButton.setName("eventLeft");
		leftButton.setSize(0.45f, 0.45f);
		leftButton.setSizeOfImage(0.45f, 0.45f);

		leftButton.setLayoutParam(new LayoutParam(-0.39999998f, -2.085f, 0.01f, 10));
		leftButton.setEventListener(this);
		events.add(leftButton);

		XImageText rightButton = new XImageText("next_focused.png", "next_default.png");
		rightButton.setName("eventRight");
		rightButton.setSize(0.45f, 0.45f);
		rightButton.setSizeOfImage(0.45f, 0.45f);
		rightButton.setEventListener(this);
		rightButton.setLayoutParam(new LayoutParam(0.39999998f, -2.085f, 0.01f, 10));
		events.add(rightButton);
		eventDialog = new XDialog("eventBg", events);
		eventDialog.setSize(5.76f, 3.5f);
		eventDialog.setCenterPosition(0, 0,
				Constants.CENTER_Z + 5f);
		eventDialog.setEnableShowOnGazePosition(true);
		eventDialog.setStateListener(new IXActorStateListener() {

			@Override
			public void onActorShow(XActor actor) {
			}

			@Override
			public void onActorDismiss(XActor actor) {
			}

			// Destruction clears the shown flag and, when an application is present, sends it
			// EVENT_DIALOG_HIDE.
			@Override
			public void onActorDestroy(XActor actor) {
				isEventDialogShow = false;
				if (scene.getGlobalApplication() != null) {
					scene.getGlobalApplication().dispatchSceneMessage(Constants.EVENT_DIALOG_HIDE, null);
				}
			}

			@Override
			public void onActorCreate(XActor actor) {
				isEventDialogShow = true;
			}
		});
		XDialogStackUtil.pushDialog(eventDialog);
	}

	/**
	 * On the first page both states use the default image, so the left arrow gets no focused look
	 * there; goLeft also does nothing on that page.
	 */
	private void resetLeftBtn() {
		XImageText leftButton = (XImageText) eventDialog
				.getChild("eventLeft");
		if (leftButton != null) {
			if (currentSceneListPage == 1) {
				leftButton.setImgName("previous_default.png", "previous_default.png");
			} else {
				leftButton.setImgName("previous_focused.png", "previous_default.png");
			}
		}
	}

	private void resetPlayBtnState(XActor actor, boolean enable) {
		XImageText sceneImage = (XImageText) actor;
		XImage eventPlayImage = (XImage) sceneImage.getLayer("eventPlay");
		if (eventPlayImage != null) {
			eventPlayImage.setEnabled(enable);
		}
	}

	/**
	 * Mirrors resetLeftBtn for the last page.
	 */
	private void resetRightBtn() {
		XImageText rightButton = (XImageText) eventDialog
				.getChild("eventRight");
		if (rightButton != null) {
			if (currentSceneListPage == totalSceneListPage) {
				rightButton.setImgName("next_default.png", "next_default.png");
			} else {
				rightButton.setImgName("next_focused.png", "next_default.png");
			}
		}
	}

	/**
	 * Converts the slot in a name like "event_4" to a list index: on page 2 that is (2-1)*6+4 =
	 * 10. Indexes past the end of a short last page are ignored; otherwise the dialog is pulled
	 * from the stack before the scene switches.
	 */
	private void switchScene(String name) {
		String[] names = name.split("_");
		if (names.length == 2) {
			int index = Integer.parseInt(names[1]);
			index = (currentSceneListPage - 1) * PAGE_SIZE
					+ index;
			if (sceneList != null && index < sceneList.size()) {
				XDialogStackUtil.pullDialog();
				scene.switchScene(sceneList
						.get(index));
			}
		}
	}

	/**
	 * maxIndex is one past the last list index on the current page. With 14 scenes there are 3
	 * pages and the remainder is 2, so page 3 gives maxIndex 12+2 = 14; a full last page
	 * (remainder 0) uses page*6.
	 */
	private void updateData() {
		int eventListByTypeRemainder = sceneList.size() % PAGE_SIZE;

		int maxIndex;
		if (currentSceneListPage == totalSceneListPage) {
			if (eventListByTypeRemainder == 0) {
				maxIndex = currentSceneListPage * PAGE_SIZE;
			} else {
				maxIndex = (currentSceneListPage - 1) * PAGE_SIZE
						+ eventListByTypeRemainder;
			}
		} else {
			maxIndex = currentSceneListPage * PAGE_SIZE;
		}
		// On a short last page, slots at or beyond the remainder are disabled; with a remainder of
		// 2 these are slots 2 to 5.
		for (int i = 0; i < PAGE_SIZE; i++) {
			XImageText scene = (XImageText) eventDialog
					.getChild("event_" + i);
			if (scene != null) {
				if (currentSceneListPage == totalSceneListPage) {
					if (eventListByTypeRemainder != 0) {
						if (i % PAGE_SIZE >= eventListByTypeRemainder) {
							scene.setEnabled(false);
						}
					}
				}
			}
		}
		// Fills each slot in range with its scene's title and texture, falls back to the default
		// cover when the texture has not been created, and re-enables the slot.
		for (int i = (currentSceneListPage - 1) * PAGE_SIZE; i < maxIndex; i++) {
			int j = i % PAGE_SIZE;
			XImageText scene = (XImageText) eventDialog
					.getChild("event_" + j);
			if (scene != null) {
				SceneData sceneData = sceneList.get(i);
				scene.setTitle(sceneData.getFileName(), sceneData.getFileName());
				String texName = sceneData
						.getTextureName();
				if (PicturesUtil.isBitmapTextureCreated(texName)) {
					scene.setImgName(texName, texName);
				} else {
					scene.setImgName( "ic_cover_default.png", "ic_cover_default.png");
				}
				scene.setEnabled(true);
			}
		}
		// The arrow images depend on currentSceneListPage, so they are refreshed after every page
		// change.
		resetLeftBtn();
		resetRightBtn();
	}

	/**
	 * The bound keeps the page at 1 or above; at the first page nothing is redrawn.
	 */
	public void goLeft() {
		if (currentSceneListPage > 1) {
			currentSceneListPage--;
			updateData();
		}
	}

	/**
	 * The bound keeps the page at totalSceneListPage or below.
	 */
	public void goRight() {
		if (currentSceneListPage < totalSceneListPage) {
			currentSceneListPage++;
			updateData();
		}
	}

	public void hide() {
		XDialogStackUtil.pullDialog();
	}

	public boolean isEventDialogShow() {
		return isEventDialogShow;
	}

	@Override
	public void onAnimation(XActor actor, boolean enter) {
	}

	/**
	 * Uses the same slot-to-index mapping as switchScene; only NPU scenes show the play overlay
	 * while they are gazed at.
	 */
	@Override
	public void onGazeEnter(XActor actor) {
		String name = actor.getName();
		if (name.startsWith("event_")) {
			int index = Integer.parseInt(name.split("_")[1]);
			index = (currentSceneListPage - 1) * PAGE_SIZE + index;
			if (sceneList != null && index < sceneList.size()) {
				SceneData sceneData = sceneList.get(index);
				if (SceneData.TYPE.NPU == sceneData.getType()) {
					resetPlayBtnState(actor, true);
				}
			}
		}
	}

	@Override
	public void onGazeExit(XActor actor) {
		String name = actor.getName();
		if (name.startsWith("event_")) {
			int index = Integer.parseInt(name.split("_")[1]);
			index = (currentSceneListPage - 1) * PAGE_SIZE + index;
			if (sceneList != null && index < sceneList.size()) {
				SceneData sceneData = sceneList.get(index);
				if (SceneData.TYPE.NPU == sceneData.getType()) {
					resetPlayBtnState(actor, false);
				}
			}
		}
	}

	/**
	 * Returns true when the actor is one of this dialog's arrows or tiles, and false otherwise so
	 * other handlers can take the event.
	 */
	@Override
	public boolean onGazeTrigger(XActor actor) {
		String name = actor.getName();
		LogUtil.e(name);
		if ("eventLeft".equals(name)) {
			goLeft();
			return true;
		} else if ("eventRight".equals(name)) {
			goRight();
			return true;
		} else if (name.startsWith("event_")) {
			switchScene(name);
			return true;
		}
		return false;
	}

	public void setEventDialogShow(boolean isEventDialogShow) {
		this.isEventDialogShow = isEventDialogShow;
	}

	/**
	 * A null or empty list is ignored and no dialog is built. The page values must be set before
	 * updateData, because it reads currentSceneListPage and totalSceneListPage.
	 */
	public void show(List<SceneData> sceneList, String title) {
		if (sceneList == null || sceneList.size() == 0) {
			return;
		}
		initEventList();
		this.sceneList = sceneList;
		totalSceneListPage = getTotalPage(sceneList.size());
		currentSceneListPage = 1;
		XLabel titleLabel = (XLabel) eventDialog
				.getChild("eventTitle");
		if (titleLabel != null) {
			titleLabel.setTextContent(title);
		}
		updateData();
	}

	/**
	 * Swaps the given tile's image to the new texture once texture creation reports success; a
	 * failure leaves the image unchanged.
	 */
	public class SceneTextureCreateListener implements
			IXBitmapTextureCreateSuccessListener {
		public XImageText scene;

		public SceneTextureCreateListener(XImageText scene) {
			this.scene = scene;
		}

		@Override
		public void onCreateSuccess(String bitmapTexName,
				boolean createSuccess) {
			if (createSuccess) {
				scene.setImgName(bitmapTexName, bitmapTexName);
			}
		}

	}
}
