/*
 * Shows the user's local projects as a paged 2×3 grid of thumbnails on a curved layout. From that
 * grid the user can open, delete or re-sort a project, or switch to the cloud list. onCreate
 * builds the widgets and starts a scan, and onNptDataScanResult feeds refreshList, which sorts the
 * list and resets the page label. Triggering an item either asks to confirm a delete or makes sure
 * the project is unpacked, unzipping it first if needed, and then unzipSuccess opens a preview
 * scene. Thumbnail textures are queued by callbacks and created one per frame in update. The mode
 * flags isDeleteClicked, isEditClicked and mode decide what gaze and key events do.
 */
package com.brisato.creator.scene;

import android.app.IBrisatoVRManager;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.provider.Settings;
import android.text.TextUtils;
import android.view.KeyEvent;

import app.text.StringUtil;

import com.brisato.creator.MainActivity;
import com.brisato.creator.R;
import com.brisato.creator.data.NptData;
import com.brisato.creator.data.SceneData;
import com.brisato.creator.data.manager.NptManager;
import com.brisato.creator.listener.ImageLoadListener;
import com.brisato.creator.utils.Constants;
import com.brisato.creator.utils.CreatorHelper;
import com.brisato.creator.utils.FileUtils;
import com.brisato.creator.utils.ImageLoaderUtils;
import com.brisato.creator.utils.LogUtil;
import com.brisato.creator.utils.PinyinComparator;
import com.brisato.creator.utils.TimeComparator;
import com.brisato.creator.utils.Utils;
import com.brisato.creator.view.DeleteDialog;
import com.brisato.creator.view.UnzipDialog;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedList;
import java.util.List;

import x.core.adapter.XItemAdapter;
import x.core.listener.IXActorEventListener;
import x.core.listener.IXActorKeyEventListener;
import x.core.listener.IXBitmapTextureCreateSuccessListener;
import x.core.ui.XActor;
import x.core.ui.XActorGroup;
import x.core.ui.XImage;
import x.core.ui.XImageText;
import x.core.ui.XLabel;
import x.core.ui.XPanel;
import x.core.ui.XToast;
import x.core.ui.XUI;
import x.core.ui.animation.XAnimation;
import x.core.ui.animation.XRotateAnimation;
import x.core.ui.group.XActorGridView;
import x.core.ui.group.XActorPageView;
import x.core.ui.group.XItem;
import x.core.util.BrisatoStudioUtils;
import x.core.util.PicturesUtil;
import x.core.util.XVec3;

/**
 * Receives both the scan callbacks and the unzip callbacks from nptManager, so the same instance
 * must be registered as listener before each scanNptData or unzipNptData call.
 */
public class CreatorListSceneLocal extends CreatorBaseScene implements NptManager.OnNptDataScanListener,
		NptManager.onNptDataUnzipListener {
	/**
	 * ROW * COLUMN gives 6 items per page; getPageIndex, getTotalPageNum and the adapter's
	 * delete-icon window use the literal 6, so they must change together with these values.
	 */
	public static final int ROW = 2;

	public static final int COLUMN = 3;

	public IBrisatoVRManager mBrisatoVRManager;

	/**
	 * resetNptData reads this on every rescan, so the order the user picked with the reorder
	 * button survives a refresh.
	 */
	public int orderRule = 0; // 排序规则：0按时间排序，1按名称排序
	public static final int ORDER_TIME = 0;
	public static final int ORDER_NAME = 1;

	public XLabel pageLabel;

	/**
	 * While isDeleteClicked is set, paging and reorder are blocked, the current page shows delete
	 * icons, and triggering an item opens the delete dialog instead of opening the project.
	 */
	public boolean isDeleteClicked, isEditClicked;

	public DeleteDialog deleteDialog;

	public UnzipDialog unzipDialog;

	/**
	 * 底部的6个按钮
	 */
	public XImageText left, right, back, reorder, delete, refresh;

	public XImageText edit;

	public XLabel emptyTip;

	public List<NptData> nptDataList = new ArrayList<NptData>();

	public List<XActor> nptActorList = new ArrayList<XActor>();

	public MyAdapter adapter;

	public XPanel permissionDialog;

	public XPanel loading;

	public XActorGridView actorGridView;

	/**
	 * The project the user last triggered; deleteFile and unzipSuccess both act on it, so it must
	 * be set before a delete confirm or an unzip completion arrives.
	 */
	public NptData nptData;

	/**
	 * False while a scan is running; the refresh button is ignored until the scan result has been
	 * applied.
	 */
	public boolean isLoaded;

	/**
	 * When set, a scan result only stores the list, and refreshList is deferred to onResume, which
	 * clears the flag.
	 */
	public boolean isFromFTP;

	public boolean isPaused;

	public boolean isNewVersion;// 是否是新版的项目（目前指Npx格式项目）

	/**
	 * Filled by onNptDataUpdate and drained one task per frame in update, so texture creation runs
	 * on the scene's update loop.
	 */
	public LinkedList<Runnable> mQueue = new LinkedList<Runnable>();// 加载缩略图任务队列

	// 播放，编辑状态
	public static final int MODE_PLAY = 0x01;// 播放
	public static final int MODE_EDIT = 0x02;// 编辑
	/**
	 * Only MODE_PLAY makes unzipSuccess open a preview; a project triggered in MODE_EDIT is still
	 * unzipped and loaded but no scene switch follows.
	 */
	public int mode = MODE_PLAY;

	/**
	 * Set when an unzip finishes while the scene is paused, so onResume can run unzipSuccess then
	 * instead.
	 */
	public boolean isNeedSwitch;

	/////////// 弹窗部分参数/////////
	public int beginHorizontal = -46;
	public int endHorizontal = 46;
	public int beginVertical = -33;
	public int endVertical = 33;

	/**
	 * One-based page index, 0 only when the list is empty; goLeft and goRight keep it within
	 * 1..totalPageNum.
	 */
	public int mCurrentPage = 0;

	public int totalPageNum;

	/**
	 * Texture names already requested from nptManager.showThumb, so the same thumbnail is not
	 * requested again when items are rebound.
	 */
	public List<String> textureList = new ArrayList<String>();

	public long lastClickTime;

	/**
	 * Added to the z of every widget built here, moving the whole layout by -6 in MR mode.
	 */
	public float mAdjustZ = 0;

	public static final float EXCLUDE_TIP_DEGREE = 14.0f;


	@Override
	public String[] getScenePlist() {
		return new String[] { "Main.plist" };
	}

	@Override
	public void onCreate() {
		super.onCreate();
		// Must run before the init methods below, because each of them reads mAdjustZ when placing
		// its widgets.
		if(getGlobalApplication().isMR()){
			mAdjustZ =-6.0F;
		}
		isNeedResetPosition = false;
		// May be null; unzipSuccess checks it before touching the encrypt parameter.
		mBrisatoVRManager = (IBrisatoVRManager) getSystemService("nibiruvr");
		initTitle();
		initLoading();
		initEmptyTip();
		initBottomActors();
		initGridView();
		deleteDialog = new DeleteDialog(this, this);
		unzipDialog = new UnzipDialog(this);
		// The listener is set and all widgets are built before the scan starts, because
		// onNptDataScanResult immediately uses pageLabel, emptyTip and the grid.
		nptManager.setNptDataScanListener(this);
		showLoading();
		nptManager.scanNptData();
		initToCloudBtn();
	}

	private void initToCloudBtn() {
		XImageText label = new XImageText("btn_focused.png","btn_default.png");
		label.setSize(1.0f, 0.3f);
		label.setSizeOfImage(1.3f, 0.5f);
		label.setTitle("云化版","云化版");
		label.setSizeOfTitle(1.3f, 0.25f);
		label.setTitlePosition(0, 0);
		label.setTitleArrangementMode(XLabel.XArrangementMode.SingleRowMove, XLabel.XArrangementMode.SingleRowClip);
		label.setTitleAlign(XLabel.XAlign.Center, XLabel.XAlign.Center);
		label.setCenterPosition(5.0f, 3.6f, CENTER_Z +mAdjustZ);
		label.setName("btnToCloud");
		label.setEventListener(this);
		addActor(label);
		// The cloud button is added but disabled straight away, so its trigger branch in
		// onGazeTrigger only runs if something enables it later.
		label.setEnabled(false);
	}

	@Override
	public void update(float deltaTime) {
		super.update(deltaTime);
		if (!isRunning()) {
			return;
		}
		try {
			// At most one queued thumbnail task runs per frame, which spreads texture creation
			// over several frames.
			if (mQueue.size() > 0) {
				mQueue.pop().run();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		// A one-shot flag: it is cleared before the dialog is shown, so the dialog is raised once
		// per request.
		if (CreatorHelper.showPermissionDialog) {
			CreatorHelper.showPermissionDialog = false;
			showPermissionDialog();
		}

		// Same handling as MSG_START_VIEW in onGetGlobalMessage; isFromFTP then makes the next
		// scan result wait for onResume.
		if (app != null && app.isStartPreview()) {
			isFromFTP = true;
			app.setStartPreview(false);
			startView();
		}
	}

	private void initTitle() {
		XLabel title = new XLabel(getApplicationInfo().loadLabel(getPackageManager()).toString());
		title.setName("creator");
		title.setSize(5.0f, 0.45f);
		title.setTextColor(Color.WHITE);
		title.setAlignment(XLabel.XAlign.Center);
		title.setCenterPosition(0.0f, 3.6f, CENTER_Z +mAdjustZ);
		addActor(title);
	}

	private void initLoading() {
		loading = new XPanel();
		loading.setName("loadingPanel");
		loading.setSize(1.5f, 1.8f);
		loading.setCenterPosition(0.0f, 0.0f, CENTER_Z +mAdjustZ);
		addActor(loading);

		loading.setEnabled(false); // 初始置为false

		XImage ic_loading = new XImage("loading.png");
		ic_loading.setName("loading");
		ic_loading.setSize(1.24f, 1.24f);
		ic_loading.setLayoutParam(new XActorGroup.LayoutParam(0.0f, 0.28f, 0));
		loading.addChild(ic_loading);

		XLabel loadingTip = new XLabel(R.string.list_loading);
		loadingTip.setName("loadingTip");
		loadingTip.setSize(1.5f, 0.3f);
		loadingTip.setLayoutParam(new XActorGroup.LayoutParam(0.0f, -0.75f, 0));
		loadingTip.setTextColor(Color.WHITE);
		loadingTip.setAlignment(XLabel.XAlign.Center);
		loadingTip.setArrangementMode(XLabel.XArrangementMode.SingleRowNotMove);
		loading.addChild(loadingTip);
	}

	private void initEmptyTip() {
		emptyTip = new XLabel(R.string.no_data);
		emptyTip.setTextColor(Color.WHITE);
		emptyTip.setAlignment(XLabel.XAlign.Center);// 居中对齐
		emptyTip.setSize(5.0f, 0.45f);
		emptyTip.setCenterPosition(0.0f, 0.2f, CENTER_Z +mAdjustZ);
		emptyTip.setName("emptyTip");
		addActor(emptyTip);
		emptyTip.setEnabled(false); // 初始置为false
	}

	/**
	 * add page label, left, right, back, reorder, delete and refresh buttons
	 */
	private void initBottomActors() {
		// page Label
		pageLabel = new XLabel("");
		pageLabel.setName("pageLabel");
		pageLabel.setSize(1.5f, 0.45f);
		pageLabel.setCenterPosition(0.0f, -2.8f, CENTER_Z +mAdjustZ);
		pageLabel.setAlignment(XLabel.XAlign.Center);
		addActor(pageLabel);
		pageLabel.setEnabled(false);// 初始置为false

		// left
		left = new XImageText("ic_left_focused.png", "ic_left_default.png");
		left.setName("left");
		left.setSize(0.5f, 0.5f);
		left.setSizeOfImage(0.5f, 0.5f);
		left.setCenterPosition(-1.075f, -2.8f, CENTER_Z +mAdjustZ);
		left.setEventListener(this);
		addActor(left);

		// right
		right = new XImageText("ic_right_focused.png", "ic_right_default.png");
		right.setName("right");
		right.setSize(0.5f, 0.5f);
		right.setSizeOfImage(0.5f, 0.5f);
		right.setCenterPosition(1.075f, -2.8f, CENTER_Z +mAdjustZ);
		right.setEventListener(this);
		addActor(right);

		// back
		back = new XImageText("ic_back_focused.png", "ic_back_default.png");
		back.setName("back");
		back.setSize(0.9f, 0.9f);
		back.setSizeOfImage(0.9f, 0.9f);
		back.setCenterPosition(-2.07f, -3.7f, CENTER_Z +mAdjustZ);
		back.setEventListener(this);
		addActor(back);

		// reorder
		reorder = new XImageText("ic_name_focused.png", "ic_name_default.png");
		reorder.setName("reorder");
		reorder.setSize(0.9f, 0.9f);
		reorder.setSizeOfImage(0.9f, 0.9f);
		reorder.setCenterPosition(-0.69f, -3.7f, CENTER_Z +mAdjustZ);
		reorder.setEventListener(this);
		addActor(reorder);

		// delete
		delete = new XImageText("ic_delete_focused.png", "ic_delete_default.png");
		delete.setName("delete");
		delete.setSize(0.9f, 0.9f);
		delete.setSizeOfImage(0.9f, 0.9f);
		delete.setCenterPosition(0.69f, -3.7f, CENTER_Z +mAdjustZ);
		delete.setEventListener(this);
		addActor(delete);

		// refresh
		refresh = new XImageText("refresh_select.png", "refresh_common.png");
		refresh.setName("refresh");
		refresh.setSize(0.9f, 0.9f);
		refresh.setSizeOfImage(0.9f, 0.9f);
		refresh.setCenterPosition(2.07f, -3.7f, CENTER_Z +mAdjustZ);
		refresh.setEventListener(this);
		addActor(refresh);
	}

	private void initGridView() {
		// The grid has 2 rows and 3 columns per page; the three control points bend the pages into
		// a convex curve, with the middle point nearer the viewer.
		actorGridView = new XActorGridView(XActorPageView.PageViewDefaultType.CONVEX, 9.700001f, 4.84f, 2, 3);
		List<XVec3> controlPoints = new ArrayList<>();
		controlPoints.add(new XVec3(-14.94f, 0.0f, -5.5f));
		controlPoints.add(new XVec3(0.0f, 0.0f, -4.5f));
		controlPoints.add(new XVec3(14.94f, 0.0f, -5.5f));
		actorGridView.setControlPoints(controlPoints);
		actorGridView.translateBy(0f, 0.4f, -6.8f +mAdjustZ);

		adapter = new MyAdapter();
		actorGridView.setAdapter(adapter);
		// The left, middle and right pages are visible at once, without wrap-around, and side
		// pages cannot start a move, so paging only happens through goLeft and goRight.
		actorGridView.setVisiblePageLayout(XActorPageView.VisiblePage.LEFT_MIDDLE_RIGHT);
		actorGridView.setCirculation(false);
		actorGridView.setEnableSidePageTriggerMove(false);
		actorGridView.setPageAnimationListener(new XActorPageView.IXPageAnimationListener() {
			@Override
			public void onEnd(XActorPageView.XPageState xPageState) {
				// The label is refreshed only after the page animation ends, using mCurrentPage,
				// which goLeft and goRight already changed.
				updatePageLabel(mCurrentPage);
			}

			@Override
			public void onBegin() {
			}
		});
		actorGridView.setKeyEventListener(new IXActorKeyEventListener() {
			@Override
			public boolean onKeyUp(int i) {
				return false;
			}

			@Override
			public boolean onKeyDown(int keyCode) {
				if (keyCode == KeyEvent.KEYCODE_DPAD_LEFT) {
					if (!isUnzipDialogShow() && !isDeleteDialogShow()) {
						// In delete mode the key is returned unconsumed rather than paging; while
						// a dialog is open the key also falls through to return false.
						if(isDeleteClicked){
							return false;
						}
						goLeft();
						return true;
					}
				} else if (keyCode == KeyEvent.KEYCODE_DPAD_RIGHT) {
					if (!isUnzipDialogShow() && !isDeleteDialogShow()) {
						if(isDeleteClicked){
							return false;
						}
						goRight();
						return true;
					}
				}
				return false;
			}
		});
		addActor(actorGridView);

		actorGridView.setEnabled(false);
	}

	/**
	 * 获取列表数据的适配器
	 */
	public class MyAdapter extends XItemAdapter implements IXActorEventListener {

		/**
		 * thumbnailWidth,thumbnailHeight,fontBgHeight,iconDelete 这几个参数是根据布局改变的，注意修改.
		 */
		public float thumbnailWidth = 3.06f;

		public float thumbnailHeight = 2.26f;

		public float fontBgHeight = 0.7f;

		public float iconDelete = 0.4f;

		public float iconWidth = 0.8f;

		public float iconHeight = 0.8f;

		private MyAdapter() {
		}

		@Override
		public XItem getXItem(int position, XItem item, XActor actor) {
			NptData data;
			// The bounds check and the read happen under one lock on the class, so the size check
			// and get see the same list.
			synchronized (CreatorListSceneLocal.class) {
				if (position < 0 || position >= nptDataList.size()) {
					return null;
				}
				data = nptDataList.get(position);
			}

			String textureName = data.getTextureName();

			LogUtil.e("LZHTest npt textureName = " + textureName);

			boolean isCreatedTexture = PicturesUtil.isBitmapTextureCreated(textureName);
			// A null item means the grid has nothing to recycle, so the full thumbnail with its
			// title strip, delete, play and edit layers is built; otherwise the existing layers
			// are rebound.
			if (item == null) {
				item = new XItem();
				// 初始化 content
				XImageText content = new XImageText(
						isCreatedTexture ? textureName : "ic_cover_default.png",
								!isCreatedTexture ? "ic_cover_default.png" : textureName);
				content.setName("nptActor");
				content.setSize(thumbnailWidth, thumbnailHeight);
				content.setSizeOfImage(thumbnailWidth, thumbnailHeight);
				content.setTitle(data.getName(), data.getName());
				content.setTitleColor(Color.WHITE, Color.WHITE);
				content.setSizeOfTitle(thumbnailWidth, thumbnailHeight * 0.15f);
				content.setTitlePosition(0.0f, 0.02f + thumbnailHeight * -0.42000002f);
				content.setTitleAlign(XLabel.XAlign.Left, XLabel.XAlign.Left);// 左对齐
				content.setSelectedArrangementMode(XLabel.XArrangementMode.SingleRowMove);
				content.setUnselectedArrangementMode(XLabel.XArrangementMode.SingleRowClip);
				// 设置注视时的动画效果
				content.setGazeAnimation(XAnimation.AnimationType.TRANSLATE, 0.2f, 150L);
				// 创建标题栏的透明掩层背景
				XImage fontBg = new XImage("ic_title_bg.png");
				fontBg.setName("fontBg");
				fontBg.setSize(thumbnailWidth, fontBgHeight);
				content.addLayer(fontBg, 0f, (fontBgHeight-thumbnailHeight)/2.0f);
				// 创建删除图标
				XImage iconDelete = new XImage("ic_delete.png");
				iconDelete.setName("deleteIcon");
				iconDelete.setSize(this.iconDelete, this.iconDelete);
				iconDelete.setEventListener(this);
				content.addLayer(iconDelete, (thumbnailWidth - this.iconDelete) / 2.0f, (thumbnailHeight - this.iconDelete) / 2.0f);
				// Delete icons show only for positions on the current page: on page 2, startIndex
				// is 6 and endIndex is 12, so positions 6 to 11 get an icon.
				int startIndex = (mCurrentPage - 1) * 6;
				int endIndex = mCurrentPage * 6;
				if (isDeleteClicked && position >= startIndex && position < endIndex) {
					iconDelete.setEnabled(true);
				} else {
					iconDelete.setEnabled(false);
				}

				XImageText playBtn = new XImageText("play_focused.png","play_default.png");
				playBtn.setName("play");
				playBtn.setSize(iconWidth, iconHeight);
				playBtn.setSizeOfImage(iconWidth, iconHeight);
				playBtn.setTitle(getString(R.string.play), getString(R.string.play));
				playBtn.setSizeOfTitle(iconWidth, 0.23f);
				playBtn.setEventListener(this);
				content.addLayer(playBtn, 0.0f, 0.0f);
				// Play starts hidden; the adapter's gaze enter and exit handlers show it while the
				// thumbnail is looked at.
				playBtn.setEnabled(false);

				XImageText editBtn = new XImageText("ic_edit_focused.png","ic_edit_default.png");
				editBtn.setName("edit");
				editBtn.setSize(iconWidth, iconHeight);
				editBtn.setSizeOfImage(iconWidth, iconHeight);
				editBtn.setTitle(getString(R.string.edit), getString(R.string.edit));
				editBtn.setSizeOfTitle(iconWidth, 0.23f);
				editBtn.setEventListener(this);
				content.addLayer(editBtn, 0.0f, 0.0f);
				editBtn.setEnabled(false);
				if (isEditClicked) {
					editBtn.setEnabled(true);
				} else {
					editBtn.setEnabled(false);
				}

				data.setActor(content);
				// The tag records which project this actor currently shows; async thumbnail
				// callbacks compare it with their own path, so they do not paint a recycled actor.
				content.setTag(data.getDataSourcePath());
				loadThumb(data);
				content.setEventListener(this);
				item.addChild(content);
			} else {
				// Reuse path: the name, image, tag and thumbnail load are redone for the new
				// position, and the delete and edit layers are re-enabled according to the current
				// mode flags.
				XImageText content = (XImageText) item.getChild("nptActor");
				if (content != null) {
					data.setActor(content);
					content.setTitle(data.getName(), data.getName());// 名字
					content.setImgName(isCreatedTexture ? textureName : "ic_cover_default.png", !isCreatedTexture ? "ic_cover_default.png" : textureName);
					content.setTag(data.getDataSourcePath());
					loadThumb(data);
					XActor layer = content.getLayer("deleteIcon");// 删除图标
					if (layer != null) {
						int startIndex = (mCurrentPage - 1) * 6;
						int endIndex = mCurrentPage * 6;
						if (isDeleteClicked && position >= startIndex && position < endIndex) {
							layer.setEnabled(true);
						} else {
							layer.setEnabled(false);
						}
						layer.setEventListener(this);
					}
					layer = content.getLayer("edit");// 编辑图标
					if (layer != null) {
						if (isEditClicked) {
							layer.setEnabled(true);
						} else {
							layer.setEnabled(false);
						}
						layer.setEventListener(this);
					}
					layer = content.getLayer("play");// 播放图标
					if (layer != null) {
						layer.setEventListener(this);
					}
				}
			}
			// getPositionAndTrigger parses this "item_<position>" name back into the list index,
			// so the format must stay as it is.
			item.setName("item_" + position);
			return item;
		}

		@Override
		public int getCount() {
			return nptDataList == null ? 0 : nptDataList.size();
		}

		@Override
		public Object getObject(int i) {
			return null;
		}

		@Override
		public void onGazeEnter(XActor actor) {
			if (actor.getName().startsWith("nptActor")) {
				// Play is toggled on gaze only in normal mode; in delete or edit mode the layers
				// keep the state getXItem gave them.
				if (!isDeleteClicked && !isEditClicked) {
					resetPlayBtnState(actor, true);
				}
			}
		}

		@Override
		public void onGazeExit(XActor actor) {
			if (actor.getName().startsWith("nptActor")) {
				if (!isDeleteClicked && !isEditClicked) {
					resetPlayBtnState(actor, false);
				}
			}
		}

		@Override
		public boolean onGazeTrigger(XActor actor) {
			String name = actor.getName();
			if ("play".equals(name)) {
				if (!isUnzipDialogShow() && !isDeleteDialogShow()) {
					// mode is set before triggering, so unzipSuccess later knows whether to open
					// the preview.
					mode = MODE_PLAY;
					getPositionAndTrigger(actor);
				}
				return true;
			} else if ("edit".equals(name)) {
				if (!isUnzipDialogShow() && !isDeleteDialogShow()) {
					mode = MODE_EDIT;
					getPositionAndTrigger(actor);
				}
				return true;
			} else if ("deleteIcon".equals(name)) {
				if (!isUnzipDialogShow() && !isDeleteDialogShow()) {
					getPositionAndTrigger(actor);
				}
				return true;
			}
			return false;
		}

		@Override
		public void onAnimation(XActor actor, boolean b) {
		}

		/**
		 * 重置编辑按钮的显示状态
		 */
		private void resetEditBtnState(XActor sender, boolean isGazeEnter) {
			XActor layer = ((XImageText) sender).getLayer("edit");
			if (layer != null) {
				layer.setEnabled(isGazeEnter);
			}
		}

		/**
		 * 重置播放按钮的显示状态
		 */
		private void resetPlayBtnState(XActor sender, boolean isGazeEnter) {
			XActor layer = ((XImageText) sender).getLayer("play");
			if (layer != null) {
				layer.setEnabled(isGazeEnter);
			}
		}
	}

	/**
	 * 根据所在条目的名称（item_位置）取得位置并触发
	 */
	private void getPositionAndTrigger(XActor actor) {
		if (actor.getParent() == null) {
			return;
		}
		// The trigger comes from a layer of the thumbnail, the thumbnail is a child of the item,
		// so the grandparent is the item that carries the "item_N" name.
		XActor parent = actor.getParent().getParent();
		if (parent != null) {
			// For example "item_7" splits into two parts and gives position 7.
			String[] parts = parent.getName().split("_");
			if (parts.length == 2) {
				int position = Integer.parseInt(parts[1]);
				if (nptDataList != null && position < nptDataList.size()) {
					onGridViewItemTrigger(position);
				}
			}
		}
	}

	/**
	 * Handles a chosen project in one of two ways: in delete mode it opens the confirm dialog,
	 * otherwise it checks for existing unpacked data and either goes straight to unzipSuccess or
	 * starts an unzip whose completion arrives in onNptDataUnzipSuccess.
	 */
	public void onGridViewItemTrigger(int index) {
		if (nptDataList != null && index < nptDataList.size()) {
			final NptData data = nptDataList.get(index);
			LogUtil.e("zkk======="+data);
			nptData = data;
			app.setName(data.getName());
			if (isDeleteClicked) {
				deleteDialog.show(data);
			} else {
				app.setNptData(data);
				boolean destinationFolderExist = false;
				// Reset to 0 (internal cache) for each trigger; it becomes 1 only when the
				// external card's cache or unzip target is used.
				CreatorHelper.destinationFolder = 0;
				// Paths ending in "npx" count as ready to open and skip all unzip checks.
				if (data.getDataSourcePath().endsWith("npx")) {// 判断项目路径是否以“npx”结尾
					destinationFolderExist = true;
					isNewVersion = true;
				} else {
					isNewVersion = false;
					destinationFolderExist = FileUtils.isCacheDirExists(data);
					LogUtil.e("zkk======"+"cache dir exists: " + destinationFolderExist);
					// The external cache is only consulted when an external card path is known and
					// no internal cache exists.
					if (!destinationFolderExist
							&& !TextUtils.isEmpty(CreatorHelper.externalSdCardPath)) {
						destinationFolderExist = FileUtils
								.isExternalCacheDirExists(data);
						if (destinationFolderExist) {
							CreatorHelper.destinationFolder = 1;
						}
					}
				}

				if (!destinationFolderExist) {
					// The unzip target is tried in this order: internal storage, then the external
					// card, then releaseAndUnzip, which frees space before retrying.
					if (FileUtils.canUnzip(data.getDataSourcePath())) {
							nptManager.setNptDataUnzipListener(CreatorListSceneLocal.this);
							unzipDialog.show();
							nptManager.unzipNptData(data);
					} else {
						if (!TextUtils.isEmpty(CreatorHelper.externalSdCardPath)) {
							if (FileUtils.canUnzip(true,
									data.getDataSourcePath())) {
								CreatorHelper.destinationFolder = 1;
								nptManager.setExternalSdCardExists(true);
								nptManager
										.setNptDataUnzipListener(CreatorListSceneLocal.this);
								unzipDialog.show();
								nptManager.unzipNptData(data);
							} else {
								releaseAndUnzip(data);
							}
						} else {
							releaseAndUnzip(data);
						}
					}
				} else {
					unzipSuccess();
				}
			}
		}
	}

	@Override
	public void onGazeEnter(XActor actor) {

	}

	@Override
	public void onGazeExit(XActor actor) {

	}

	@Override
	public boolean isForShowTip(boolean hasRotated) {
		// Without rotation the area shrinks by 14 on each side, from -46..46 by -33..33 to -32..32
		// by -19..19.
		if (hasRotated) {
			return XUI.getInstance().isGazeInArea(beginHorizontal, endHorizontal, beginVertical, endVertical);
		} else {
			return XUI.getInstance().isGazeInArea(beginHorizontal + EXCLUDE_TIP_DEGREE, endHorizontal - EXCLUDE_TIP_DEGREE, beginVertical + EXCLUDE_TIP_DEGREE, endVertical - EXCLUDE_TIP_DEGREE);
		}
	}

	@Override
	public boolean onGazeTrigger(XActor actor) {

		String name = actor.getName();
		/** 排序 */
		if ("reorder".equals(name)) {
			// Toolbar actions are ignored while any dialog is open or a page animation runs, which
			// keeps mCurrentPage in step with the grid.
			if (!isUnzipDialogShow() && !isDeleteDialogShow()
					&& !isDeleteClicked && !actorGridView.isPageAnimationing()) {
				reorder();
			}
			return true;
		} else if ("delete".equals(name)) {
			if (!isUnzipDialogShow() && !isDeleteDialogShow() && !isEditClicked
					&& !actorGridView.isPageAnimationing()) {
				// Delete mode can only be entered when at least one project exists.
				if (nptDataList != null && nptDataList.size() > 0) {
					resetDeleteBtn();
				}
			}
			return true;
		} else if ("left".equals(name)) {
			if (!isUnzipDialogShow() && !isDeleteDialogShow()
					&& !isDeleteClicked && !actorGridView.isPageAnimationing()) {
				goLeft();
			}
			return true;
		} else if ("right".equals(name)) {
			if (!isUnzipDialogShow() && !isDeleteDialogShow()
					&& !isDeleteClicked && !actorGridView.isPageAnimationing()) {
				goRight();
			}
			return true;
		} else if ("back".equals(name)) {
			goBack();
			return true;
		} else if ("deleteCancelBtn".equals(name)) {
			deleteDialog.hide();
			return true;
		} else if ("deleteConfirmBtn".equals(name)) {
			deleteFile();
			return true;
		} else if ("refresh".equals(name)) {
			if (!isUnzipDialogShow() && !isDeleteDialogShow()
					&& !isDeleteClicked && isLoaded
					&& !actorGridView.isPageAnimationing()) {
				// isLoaded is cleared here and set again when the scan result is applied, which
				// blocks repeated refreshes.
				if (nptManager != null) {
					nptManager.scanNptData();
					isLoaded = false;
				}
			}
			return true;
		} else if ("editB".equals(name)) {
			return true;
		} else if ("permissionConfirmBtn".equals(name)) {
			gotoAppDetailIntent();
			return true;
		}else if("btnToCloud".equals(name)){
			// Both branches mark the app as no longer local before switching; the user id is
			// copied only when auto-login is available.
			if(((MainActivity)getActivity()).isAutoLogin()){
				CreatorHelper.userId = ((MainActivity)getActivity()).getUserId();
				Constants.TAG_ISLOCAL =false;
				intentToScene(CreatorListScene.class);
			}else{
				Constants.TAG_ISLOCAL =false;
				intentToScene(CreatorLoginScene.class);
			}
			return true;
		}
		return super.onGazeTrigger(actor);
	}

	@Override
	public boolean onKeyDown(int keyCode) {
		LogUtil.e("onKeyDown: " + keyCode);
		// Back and key code 255 both go through goBack, which closes dialogs or leaves delete mode
		// before exiting the app.
		if (keyCode == KeyEvent.KEYCODE_BACK || keyCode == 255) {
			goBack();
			return true;
		}else if(keyCode ==KeyEvent.KEYCODE_DPAD_LEFT){
			if (!isUnzipDialogShow() && !isDeleteDialogShow() && !isDeleteClicked) {
				goLeft();
				return true;
			}
		}else if(keyCode ==KeyEvent.KEYCODE_DPAD_RIGHT){
			if (!isUnzipDialogShow() && !isDeleteDialogShow() && !isDeleteClicked) {
				goRight();
				return true;
			}
		}

		return super.onKeyDown(keyCode);
	}

	@Override
	public void onNptDataScanResult(List<NptData> npts) {
		// The scanned list replaces the current one outright, so items held from a previous scan
		// are dropped.
		nptDataList = npts;
		if (!isFromFTP) {
			refreshList();
			isLoaded = true;
		}
	}

	private void deleteFile() {
		// Removes the project file and its cached thumbnail, drops the entry, moves back a page if
		// the last page became empty, then deletes the unpacked cache and notifies Utils.deleteCR.
		File file = new File(nptData.getDataSourcePath());
		if (file.exists()) {
			boolean success = file.delete();
			if (nptManager != null) {
				nptManager.removeDiskCache(FileUtils.getThumbnailPath(nptData));
			}
			LogUtil.e("delete file: " + success);
		}
		int oldTotalPageNum = totalPageNum;
		List<NptData> deletedItems = new ArrayList<NptData>();
		deletedItems.add(nptData);
		// removeAll drops every entry equal to nptData, not just the first one.
		nptDataList.removeAll(deletedItems);
		deleteDialog.hide();
		totalPageNum = getTotalPageNum(nptDataList);
		boolean pageChanged = false; // 删除前当前位置为最后一页，删除该页所有项目后是否换页，默认为不换页
		// For example, 7 projects on page 2 of 2: deleting the seventh leaves 1 page, so
		// mCurrentPage becomes 1 and the grid is shown from position 0.
		if (mCurrentPage == oldTotalPageNum && oldTotalPageNum != totalPageNum) {
			mCurrentPage = mCurrentPage - 1;
			pageChanged = true;
		}
		adapter.notifyDataSetChanged();
		if (pageChanged) {
			// Math.max keeps the position at 0 when the last project was deleted and mCurrentPage
			// fell to 0.
			actorGridView.setCurrentShowGridPosition(Math.max(0, mCurrentPage - 1) * ROW * COLUMN);
		}
		if (nptDataList.size() == 0) {
			emptyTip.setEnabled(true);
			totalPageNum = 0;
			updatePageLabel(totalPageNum);
		}
		// The cache check runs after the list update, and it uses nptData, which still refers to
		// the deleted project.
		if (FileUtils.isCacheDirExists(nptData)) {
			File dir = new File(FileUtils.getCacheDir(nptData));
			FileUtils.deleteAllFiles(dir);
			LogUtil.e("delete cache dir: " + dir.getAbsolutePath());
		}
		CreatorHelper.deleteFromApp = true;
		Utils.deleteCR(this, nptData.getDataSourcePath());
	}

	private void releaseAndUnzip(NptData data) {
		if (data == null) {
			return;
		}
		// If no space can be freed, the unzip is not started and a toast is shown instead.
		if (FileUtils.releaseSpace(data.getDataSourcePath())) {
			nptManager.setNptDataUnzipListener(this);
			unzipDialog.show();
			nptManager.unzipNptData(data);
		} else {
			XToast toast = XToast.makeToast(this,
					getString(com.brisato.creator.R.string.tip_no_space), 1000);
			toast.setRenderOrder(20);
			toast.show();
		}
	}

	private int getPageIndex(int i) {
		// Maps a zero-based index to a one-based page: indices 0 to 5 give page 1, index 6 gives
		// page 2.
		return i / 6 + 1;
	}

	@Override
	public void onNptDataUpdate(NptData data) {
		final String textureName = data.getTextureName();
		// Without a texture name or a live bitmap there is nothing to upload, so nothing is
		// queued.
		if (textureName == null) {
			return;
		}
		final Bitmap thumb = data.getThumbnail();
		if (thumb == null || thumb.isRecycled()) {
			return;
		}
		mQueue.add(new Runnable() {
			@Override
			public void run() {
				PicturesUtil.createBitmapTexture(thumb, textureName, new IXBitmapTextureCreateSuccessListener() {
					@Override
					public void onCreateSuccess(String bitmapTextureName, boolean result) {
						XActor target = data.getActor();
						// The actor may have been recycled for another project by the time the
						// texture exists; the tag check applies the image only if it still shows
						// this project.
						if (target != null && data.getDataSourcePath().equals(target.getTag())) {
							((XImageText) target).setImgName(bitmapTextureName, bitmapTextureName);
						}
					}
				});
			}
		});
	}

	@Override
	public void onNptDataUnzipSuccess() {
		LogUtil.e("onNptDataUnzipSuccess");
		// While paused, the scene switch is deferred through isNeedSwitch and carried out in
		// onResume.
		if (isPaused) {
			isNeedSwitch = true;
			return;
		}
		isNeedSwitch = false;
		unzipSuccess();
	}

	private void unzipSuccess() {
		if (unzipDialog != null) {
			unzipDialog.hide();
		}
		// A non-empty encrypt parameter on the VR manager is overwritten before the project is
		// loaded.
		if (mBrisatoVRManager != null && !TextUtils.isEmpty(mBrisatoVRManager.getParameters("nvr.player.encrypt"))) {
			mBrisatoVRManager.setParameters("nvr.player.encrypt", "00000000");
		}
		hotPotDataManager.setNptData(nptData);
		// If loading flagged an encryption failure, a toast is shown, the flag is cleared, and no
		// scene is opened.
		if (CreatorHelper.isEncryptedFailure) {
			XToast toast = XToast.makeToast(this,
					getString(R.string.tip_encryption_project), 1000);
			toast.setRenderOrder(100);
			toast.show();
			CreatorHelper.isEncryptedFailure = false;
			return;
		}
		List<SceneData> sceneList = hotPotDataManager.getSceneDataList();
		if (sceneList != null && sceneList.size() > 0) {
			app.setSceneList(sceneList);
			SceneData.TYPE type = SceneData.TYPE.NPT;
			// The first primary scene decides the preview type; with no primary scene the type
			// stays NPT.
			for (SceneData scene : sceneList) {
				if (scene.isPrimaryScene()) {
					CreatorHelper.firstSceneId = scene.getSceneId();
					type = scene.getType();
					break;
				}
			}

			if (type == SceneData.TYPE.NPT) {
				if(mode == MODE_PLAY){
					intentToSceneWithName(CreatorNptPreviewScene.class, true);
				}
			} else {
				if(mode == MODE_PLAY){
					intentToSceneWithName(CreatorNpuPreviewScene.class, true);
				}
			}
		}
	}

	@Override
	public void onGetGlobalMessage(int msgtype, Bundle bundle) {
		// Rescans without re-registering the listener, unlike the refresh path in onResume.
		if (msgtype == CreatorHelper.MSG_REFRESH) {
			CreatorHelper.isRefresh = false;
			nptManager.scanNptData();
		} else if (msgtype == CreatorHelper.MSG_START_VIEW) {
			if (app != null && app.isStartPreview()) {
				isFromFTP = true;
				app.setStartPreview(false);
				startView();
			}
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		isPaused = false;
		// Completes an unzip that finished while the scene was paused.
		if (isNeedSwitch) {
			isNeedSwitch = false;
			unzipSuccess();
		}
		
		// The listener is registered again before scanning, so results come back to this scene.
		if (CreatorHelper.isRefresh) {
			CreatorHelper.isRefresh = false;
			nptManager.setNptDataScanListener(CreatorListSceneLocal.this);
			nptManager.scanNptData();
		}
		// The preview type is taken from CreatorHelper.firstSceneType; when no project is set, USB
		// mode opens the empty scene instead.
		if (CreatorHelper.isStartView) {
			CreatorHelper.isStartView = false;
			if (app.getNptData() != null) {
				if (CreatorHelper.firstSceneType == SceneData.TYPE.NPT) {
					intentToSceneWithName(CreatorNptPreviewScene.class, true);
				} else {
					intentToSceneWithName(CreatorNpuPreviewScene.class, true);
				}
			} else {
				if (Constants.value_isUSB) {
					intentToScene(CreatorEmptyScene.class);
				} else {
					intentToSceneWithName(CreatorNptPreviewScene.class, true);
				}
			}
		}
		// Applies a scan result whose display was held back because isFromFTP was set.
		if (!isLoaded && isFromFTP) {
			isFromFTP = false;
			refreshList();
			isLoaded = true;
		}
	}

	@Override
	public void onPause() {
		super.onPause();
		isPaused = true;
	}

	private void loadThumb(final NptData nptData) {

		if (nptData == null || TextUtils.isEmpty(nptData.getDataSourcePath())) {
			return;
		}

		String dataSourcePath = nptData.getDataSourcePath();

		// Project paths ending in ".npx" get their cover decoded at 600 by 300 and given rounded
		// corners, instead of a texture created from the archive.
		if (dataSourcePath.endsWith(".npx")) {//新版 - 直接加载原图片
			final XActor actor = nptData.getActor();
			if(hotPotDataManager != null){
				ImageLoaderUtils.loadImage(hotPotDataManager.getThumbPositionInfo(dataSourcePath), dataSourcePath, 600, 300, new ImageLoadListener() {
					@Override
					public void onLoadComplete(Bitmap bitmap) {
						if (bitmap != null && !bitmap.isRecycled()) {

                            bitmap = Utils.getRoundCornerBitmap(bitmap, 14);

							if (actor != null && nptData.getDataSourcePath().equals(actor.getTag())) {
                                ((XImageText) actor).setImageBitmap(bitmap, bitmap);
                            }
						}
					}
				});
			}
		} else {
			final String textureName = nptData.getTextureName();

			final boolean textureCreated = PicturesUtil.isBitmapTextureCreated(textureName);

			// If the archive holds NBview.ktx, it is extracted once into the unzip directory and
			// shown from SD card storage, with no texture creation.
			if (Utils.getFileHeader(dataSourcePath, "NBview.ktx") != null) { //project contains thumbnail
				String cacheDir = FileUtils.getUnzipDir(nptData);
				File ktxThumbFile = new File(cacheDir, "NBview.ktx");
				if (!ktxThumbFile.exists()) {
					Utils.extractSingleFile(dataSourcePath, "NBview.ktx", cacheDir);//从npt中解压缩略图到指定目录
				}

				final XActor actor = nptData.getActor();
				if (actor != null && dataSourcePath.equals(actor.getTag())) {
					final String imagePath = StringUtil.appendStrings(StringUtil.newStringBuilder(cacheDir), File.separator, "NBview.ktx");
					((XImageText) actor).getImage().setLocation(XUI.Location.SDCARD);
					((XImageText) actor).setImgName(imagePath, imagePath);
				}
			} else {
				// Otherwise the thumbnail is requested only once per texture name; entries are
				// never removed from textureList here.
				if (!textureCreated && !textureList.contains(textureName)) {
					textureList.add(textureName);
					nptManager.showThumb(nptData);
				}

			}
		}
	}

	public void gotoAppDetailIntent(){
		hidePermissionDialog();
		BrisatoStudioUtils utils =  getBrisatoStudioUtils();
		Intent appIntent = new Intent();
		appIntent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
		// Opens the system settings page for this app's own package with request code 123, after
		// hiding the permission dialog.
		appIntent.setData(Uri.parse(StringUtil.newStringBuilder("package:").append(getPackageName()).toString()));
		utils.startActivityForResult(appIntent,123);
	}

	private void reorder() {
		if (nptDataList == null || nptDataList.size() == 0) {
			return;
		}
		// The rule flips on each press; after sorting by name the time icon is shown, and after
		// sorting by time the name icon is shown.
		if (orderRule == ORDER_NAME) {
			reorder.setImgName("ic_name_focused.png", "ic_name_default.png");
			orderRule = ORDER_TIME;
			Collections.sort(nptDataList, new TimeComparator());
		} else {
			reorder.setImgName("ic_time_focused.png", "ic_time_default.png");
			orderRule = ORDER_NAME;
			Collections.sort(nptDataList, new PinyinComparator());
		}
		// After a re-sort the view returns to page 1 at grid position 0.
		mCurrentPage = 1;
		updatePageLabel(mCurrentPage);
		adapter.notifyDataSetChanged();
		actorGridView.setCurrentShowGridPosition(0);
	}

	private void updatePageLabel(int pageIndex) {
		// The label starts disabled and is enabled on first use; it reads as "page / total", for
		// example "2 / 3", or "0 / 0" when empty.
		if (!pageLabel.isEnabled()) {
			pageLabel.setEnabled(true);
		}
		pageLabel.setTextContent(pageIndex + " / " + totalPageNum);
	}

	private void goBack() {
		// Back is handled in this order: close the delete dialog, ignore while unzipping, leave
		// delete mode, then release the manager and exit.
		if (isDeleteDialogShow()) {
			deleteDialog.hide();
			return;
		} else if (isUnzipDialogShow()) {
			return;
		} else if (isDeleteClicked) {
			resetDeleteBtn();
			return;
		} else {
			if (nptManager != null) {
				nptManager.release();
			}
			app.exit();
		}
	}

	private void resetDeleteBtn() {
		// Toggles delete mode; the rebind via notifyDataSetChanged shows or hides the delete icons
		// on the current page.
		isDeleteClicked = !isDeleteClicked;
		if (isDeleteClicked) {
			delete.setImgName("ic_delete_clicked.png", "ic_delete_clicked.png");
		} else {
			delete.setImgName("ic_delete_focused.png", "ic_delete_default.png");
		}
		if (nptDataList != null && nptDataList.size() != 0) {
			adapter.notifyDataSetChanged();
		}
	}

	private void resetEditBtn() {
		isEditClicked = !isEditClicked;

		// Leaving edit mode also resets mode to MODE_PLAY.
		if (!isEditClicked) {
			mode = MODE_PLAY;
		}
		if (nptDataList != null && nptDataList.size() != 0) {
			adapter.notifyDataSetChanged();
		}

	}

	/**
	 * A dialog counts as open while it is enabled; every action guard relies on this.
	 */
	private boolean isDeleteDialogShow() {
		return deleteDialog.isEnabled();
	}

	private boolean isUnzipDialogShow() {
		return unzipDialog.isEnabled();
	}

	/**
	 * 刷新项目列表，处理列表为空的情况，隐藏loading
	 */
	private void refreshList() {
		hideLoading();
		// Hides the spinner first; an empty list resets both page counters to 0 and shows the
		// empty tip.
		if (nptDataList != null && nptDataList.size() > 0) {
			resetNptData();
		} else {
			mCurrentPage = 0;
			totalPageNum = 0;
			adapter.notifyDataSetChanged();
			actorGridView.setEnabled(false);
			emptyTip.setEnabled(true);
			updatePageLabel(totalPageNum);
		}
	}

	private void resetNptData() {
		if (nptDataList != null && nptDataList.size() > 0) {
			emptyTip.setEnabled(false);
			totalPageNum = getTotalPageNum(nptDataList);
			// The list is re-sorted by the saved rule on every refresh, because a new scan result
			// may come in any order.
			if (orderRule == ORDER_TIME) {
				Collections.sort(nptDataList, new TimeComparator());
			} else {
				Collections.sort(nptDataList, new PinyinComparator());
			}
			mCurrentPage = 1;
			adapter.notifyDataSetChanged();
			if (!actorGridView.isEnabled()) {
				actorGridView.setEnabled(true);
			}
			updatePageLabel(mCurrentPage);
			actorGridView.setCurrentShowGridPosition(mCurrentPage);
		} else {
			if (actorGridView.isEnabled()) {
				actorGridView.setEnabled(false);
			}
			emptyTip.setEnabled(true);
			totalPageNum = 0;
			updatePageLabel(totalPageNum);
		}
	}



	private void startView() {
		nptData = app.getNptData();
		if (nptData != null) {
			if (nptData.getType() == NptData.TYPE.NPT) {
				intentToSceneWithName(CreatorNptPreviewScene.class, true);
			} else {
				intentToSceneWithName(CreatorNpuPreviewScene.class, true);
			}
		}
	}

	private void goLeft() {
		// goLeft and goRight only change the page counter when the grid can move, and the label
		// follows in onEnd.
		if (nptDataList.size() > 0) {
			if (mCurrentPage > 1) {
				mCurrentPage--;
				actorGridView.moveLeft();
			}
		}
	}

	private void goRight() {
		if (nptDataList.size() > 0) {
			if (mCurrentPage < totalPageNum) {
				mCurrentPage++;
				actorGridView.moveRight();
			}
		}
	}


	private void showLoading() {
		if (loading != null) {
			if (!loading.isEnabled()) {
				loading.setEnabled(true);
			}
			XImage loadingView = (XImage) loading.getChild("loading");
			if (loadingView != null) {
				// A new rotation animation is started on the spinner image on each call.
				XRotateAnimation main = new XRotateAnimation(360.0F, 1000L, -1);
				loadingView.startAnimation(main);
			}
		}
	}

	private void hideLoading() {
		if (loading != null && loading.isEnabled()) {
			loading.setEnabled(false);
		}
	}

	private void showPermissionDialog() {
		// The panel is built lazily the first time it is needed.
		if (permissionDialog == null) {
			initPermissionDialog();
		}
		if (!permissionDialog.isEnabled()) {
			permissionDialog.setEnabled(true);
		}
	}

	private void hidePermissionDialog() {
		if (permissionDialog != null && permissionDialog.isEnabled()) {
			permissionDialog.setEnabled(false);
		}
	}

	private boolean isPermissionDialogShow() {
		return permissionDialog != null && permissionDialog.isEnabled();
	}

	private void initPermissionDialog() {
		permissionDialog = new XPanel();
		permissionDialog.setName("deleteDialog");
		// 684 by 334 divided by 100 gives a 6.84 by 3.34 panel, placed 3 units forward in z and
		// drawn at render order 100.
		permissionDialog.setSize(684 / 100.0f, 334 / 100.0f);
		permissionDialog.setCenterPosition(0.0f, 0.0f, Constants.CENTER_Z + 3.0f +mAdjustZ);
		permissionDialog.setBackGround("dialog_bg.png");
		permissionDialog.setRenderOrder(100);
		addActor(permissionDialog);

		XLabel deleteTitle = new XLabel(
				getString(R.string.permission_tip, getApplicationInfo().loadLabel(getPackageManager())));
		deleteTitle.setName("deleteDialogTitle");
		deleteTitle.setSize(6.84f, 0.3f);
		deleteTitle.setTextColor(Color.WHITE);
		deleteTitle.setAlignment(XLabel.XAlign.Center);
		deleteTitle.setArrangementMode(XLabel.XArrangementMode.MultiRow);
		deleteTitle.setLayoutParam(new XActorGroup.LayoutParam(0.0f,
				(permissionDialog.getHeight() - deleteTitle.getHeight()) / 2.0f - 0.96f, 0.002f,
				6));
		permissionDialog.addChild(deleteTitle);

		XImageText confirmBtn = new XImageText("btn_focused.png", "btn_default.png");
		confirmBtn.setName("permissionConfirmBtn");
		confirmBtn.setSize(1.44f, 0.64f);
		confirmBtn.setSizeOfImage(1.44f, 0.64f);
		confirmBtn
				.setLayoutParam(new XActorGroup.LayoutParam(0.0f,
						-(permissionDialog.getHeight() - confirmBtn.getHeight()) / 2.0f + 0.57f, 0.002f));
		confirmBtn.setTitle(getString(R.string.confirm), getString(R.string.confirm));
		confirmBtn.setSizeOfTitle(1.44f, 0.3f);
		confirmBtn.setTitlePosition(0, 0);
		confirmBtn.setTitleAlign(XLabel.XAlign.Center, XLabel.XAlign.Center);
		confirmBtn.setEventListener(this);
		permissionDialog.addChild(confirmBtn);
	}

	private int getTotalPageNum(List<NptData> nptDataList) {
		if (nptDataList == null || nptDataList.size() == 0) {
			return 0;
		}
		// Ceiling division by 6: 6 items give 1 page, 7 give 2, and 12 give 2.
		return (nptDataList.size() - 1) / 6 + 1;
	}

	@Override
	public void onProgressUpdate(int progress) {
		// Progress is forwarded only while the unzip dialog is visible.
		if (unzipDialog != null && unzipDialog.isEnabled()) {
			unzipDialog.updateProgress(progress);
		}
	}
}
