/*
 * Shows the project files found on the device as a paged grid of two rows by three columns, and
 * lets the user play, edit, delete, reorder or rescan them from gaze or key input. onCreate builds
 * the widgets and starts a scan on nptManager. onNptDataScanResult then stores the list, and
 * refreshList sorts it and enables the grid. MyAdapter builds one actor per position and asks
 * loadThumb for thumbnails; those come back through onNptDataUpdate and are turned into textures
 * one per frame in update. Triggering an item goes through onGridViewItemTrigger, which unzips the
 * project if needed and reaches unzipSuccess to open a preview scene. nptDataList, mCurrentPage,
 * totalPageNum, isDeleteClicked and mode are shared by all of these paths.
 */
package com.brisato.creator.scene;

import android.app.IBrisatoVRManager;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;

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
import com.brisato.creator.utils.NameComparator;
import com.brisato.creator.utils.PinyinComparator;
import com.brisato.creator.utils.ProductType;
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
import x.core.ui.XActorGroup.LayoutParam;
import x.core.ui.XImage;
import x.core.ui.XImageText;
import x.core.ui.XLabel;
import x.core.ui.XLabel.XAlign;
import x.core.ui.XLabel.XArrangementMode;
import x.core.ui.XPanel;
import x.core.ui.XToast;
import x.core.ui.XUI;
import x.core.ui.XUI.Location;
import x.core.ui.animation.XAnimation.AnimationType;
import x.core.ui.animation.XRotateAnimation;
import x.core.ui.group.XActorGridView;
import x.core.ui.group.XActorPageView.IXPageAnimationListener;
import x.core.ui.group.XActorPageView.PageViewDefaultType;
import x.core.ui.group.XActorPageView.VisiblePage;
import x.core.ui.group.XActorPageView.XPageState;
import x.core.ui.group.XItem;
import x.core.util.BrisatoStudioUtils;
import x.core.util.PicturesUtil;
import x.core.util.XVec3;

/**
 * Receives scan results and unzip progress from nptManager through the two listener interfaces.
 * onClickToCloud, onClickEditNpt and onClickEditNpu are empty public hooks called from
 * onGazeTrigger and unzipSuccess, so overriding them supplies that behavior.
 */
public class CreatorBaseListScene extends CreatorBaseScene implements NptManager.OnNptDataScanListener, NptManager.onNptDataUnzipListener {
	/**
	 * Degrees trimmed from every side of the gaze area when no key event occurred: horizontally
	 * -46..46 becomes -32..32, and vertically -33..33 becomes -19..19.
	 */
	public static final float EXCLUDE_TIP_DEGREE = 14.0f;
	public final static int ORDER_TIME = 0;
	public final static int ORDER_NAME = 1;
	public static final int MODE_PLAY = 1;
	public static final int MODE_EDIT = 2;
	/**
	 * ROW * COLUMN = 6 items per page; every page and position calculation below divides or
	 * multiplies by this product.
	 */
	public static final int ROW = 2;
	public static final int COLUMN = 3;

	public XPanel loading;
	public XPanel permissionDialog;
	public XLabel emptyTip;
	public XImageText edit;
	public XImageText delete;
	public XImageText left;
	public XImageText right;
	public XLabel pageLabel;
	public XImageText back;
	public XImageText reorder;
	public XImageText refresh;
	public UnzipDialog unzipDialog;
	public DeleteDialog deleteDialog;
	public XActorGridView actorGridView;
	public MyAdapter adapter;
	/**
	 * Flipped by reorder() and reapplied by resetNptData() on every rescan, so a chosen order
	 * survives a refresh.
	 */
	public int orderRule = ORDER_TIME;
	/**
	 * Delete mode: while true, paging, reorder and refresh are blocked, delete icons show on the
	 * current page, and triggering an item opens the delete dialog instead of playing it.
	 */
	public boolean isDeleteClicked;
	public boolean isEditClicked;
	public boolean isLoaded;
	/**
	 * Set when a preview was requested from outside the list; scan results are then stored without
	 * redrawing until onResume performs the deferred refreshList.
	 */
	public boolean isFromFTP;
	/**
	 * Texture-creation jobs queued by onNptDataUpdate; update() runs at most one per frame.
	 */
	public LinkedList<Runnable> mQueue = new LinkedList<Runnable>();

	public IBrisatoVRManager mBrisatoVRManager;

	public List<NptData> nptDataList = new ArrayList<NptData>();
	public List<XActor> nptActorList = new ArrayList<XActor>();
	/**
	 * The item most recently triggered, used by deleteFile and unzipSuccess; startView replaces it
	 * with the app's current data.
	 */
	public NptData nptData;
	public boolean isNewVersion;
	/**
	 * Set by the play or edit layer before an item is triggered, and read by unzipSuccess to
	 * choose between preview and the edit hooks.
	 */
	public int mode = MODE_PLAY;// 1 for play, 2 for edit
	public long lastClickTime;
	/**
	 * Gaze area bounds in degrees, read by isForShowTip.
	 */
	public int beginHorizontal = -46;
	public int endHorizontal = 46;
	public int beginVertical = -33;
	public int endVertical = 33;
	/**
	 * Pages are 1-based: mCurrentPage runs from 1 to totalPageNum when there are items, and
	 * totalPageNum is 0 for an empty list.
	 */
	public int totalPageNum;
	public int mCurrentPage = 0;
	/**
	 * An unzip that finishes while paused only sets isNeedSwitch; onResume then performs the scene
	 * switch.
	 */
	public boolean isPaused;
	public boolean isNeedSwitch;
	/**
	 * Texture names whose thumbnails were already requested, so scrolling back to an item does not
	 * ask nptManager for the same thumbnail twice.
	 */
	public List<String> textureList = new ArrayList<String>();

	@Override
	public String[] getScenePlist() {
		return new String[] { "Main.plist" };
	}

	@Override
	public boolean isForShowTip(boolean haveKeyDownOrUp) {
		if (haveKeyDownOrUp) {
			return XUI.getInstance().isGazeInArea(beginHorizontal, endHorizontal, beginVertical,
					endVertical);
		} else {
			return XUI.getInstance().isGazeInArea(beginHorizontal + EXCLUDE_TIP_DEGREE,
					endHorizontal - EXCLUDE_TIP_DEGREE, beginVertical + EXCLUDE_TIP_DEGREE,
					endVertical - EXCLUDE_TIP_DEGREE);
		}
	}

	@Override
	public void onCreate() {
		super.onCreate();

		isNeedResetPosition = false;
		mBrisatoVRManager = (IBrisatoVRManager) getSystemService("nibiruvr");

		initTitle();

		initLoading();

		initEmptyTip();

		initBottomActors();

		initGridView();

		deleteDialog = new DeleteDialog(this, this);
		unzipDialog = new UnzipDialog(this);

		nptManager.setNptDataScanListener(this);
		showLoading();
		if (ProductType.isVr()) {
			nptManager.scanNptData();
		} else {
			nptManager.scanNpjNpxList();
		}

		//初始化返回云化版按钮
		initToCloudBtn();
	}

	@Override
	public boolean onGazeTrigger(XActor actor) {
		String name = actor.getName();

		if ("reorder".equals(name)) {
			if (!isUnzipDialogShow() && !isDeleteDialogShow() && !isDeleteClicked && !actorGridView.isPageAnimationing()) {
				reorder();
			}
			return true;
		} else if ("delete".equals(name)) {
			if (!isUnzipDialogShow() && !isDeleteDialogShow() && !isEditClicked && !actorGridView.isPageAnimationing()) {
				// Delete mode can only be entered when there is something to delete.
				// resetDeleteBtn toggles the mode, so a second press leaves it.
				if (nptDataList != null && nptDataList.size() > 0) {
					resetDeleteBtn();
				}
			}
			return true;
		} else  if ("left".equals(name)) {
			if (!isUnzipDialogShow() && !isDeleteDialogShow() && !isDeleteClicked && !actorGridView.isPageAnimationing()) {
				goLeft();
			}
			return true;
		} else if ("right".equals(name)) {
			if (!isUnzipDialogShow() && !isDeleteDialogShow() && !isDeleteClicked && !actorGridView.isPageAnimationing()) {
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
			// isLoaded must be true, and it is cleared right after the scan starts. A second
			// refresh is therefore ignored until onNptDataScanResult sets it again.
			if (!isUnzipDialogShow() && !isDeleteDialogShow() && !isDeleteClicked && isLoaded && !actorGridView.isPageAnimationing()) {
				if (nptManager != null) {
					if (ProductType.isVr()) {
						nptManager.scanNptData();
					} else {
						nptManager.scanNpjNpxList();
					}
					isLoaded = false;
				}
			}
			return true;
		} else if ("permissionConfirmBtn".equals(name)) {
			gotoAppDetailIntent();
			return true;
		} else if("btnToCloud".equals(name)) {
			//跳转到云化版
			if (((MainActivity)getActivity()).isAutoLogin()) {
				CreatorHelper.userId = ((MainActivity)getActivity()).getUserId();
				Constants.TAG_ISLOCAL = false;
				if (ProductType.isVr()) {
					onClickToCloud(true);
				}
			} else {
				Constants.TAG_ISLOCAL = false;
				if (ProductType.isVr()) {
					onClickToCloud(false);
				}
			}
			return true;
		}

		return super.onGazeTrigger(actor);
	}

	@Override
	public void onGetGlobalMessage(int what, Bundle bundle) {
		if(what == CreatorHelper.MSG_REFRESH) {
			CreatorHelper.isRefresh = false;
			if (ProductType.isVr()) {
				nptManager.scanNptData();
			}
		} else if (what == CreatorHelper.MSG_START_VIEW) {
			if(app != null && app.isStartPreview()) {
				isFromFTP = true;
				app.setStartPreview(false);
				startView();
			}
		}
	}

	@Override
	public boolean onKeyDown(int keyCode) {
		LogUtil.e("onKeyDown: " + keyCode);
		switch (keyCode) {
		case KeyEvent.KEYCODE_DPAD_LEFT:
			if (!isUnzipDialogShow() && !isDeleteDialogShow() && !isDeleteClicked && !actorGridView.isPageAnimationing()) {
				goLeft();
				return true;
			}
			break;

		case KeyEvent.KEYCODE_DPAD_RIGHT:
			if (!isUnzipDialogShow() && !isDeleteDialogShow() && !isDeleteClicked && !actorGridView.isPageAnimationing()) {
				goRight();
				return true;
			}
			break;

		case KeyEvent.KEYCODE_BACK:
		case 255:
			goBack();
			return true;
		default:
			break;
		}
		return super.onKeyDown(keyCode);
	}

	@Override
	public void onNptDataScanResult(List<NptData> nptDataList) {
		if (isRunning()) {
			this.nptDataList = nptDataList;

			if (!isFromFTP) {
				refreshList();
				isLoaded = true;
			}
		}
	}

	@Override
	public void onNptDataUpdate(final NptData nptData) {
		final String textureName = nptData.getTextureName();
		if (null == textureName) {
			return;
		}
		final android.graphics.Bitmap thumb = nptData.getThumbnail();
		if (null == thumb || thumb.isRecycled()) {
			return;
		}
		mQueue.add(new Runnable() {

			@Override
			public void run() {
				PicturesUtil.createBitmapTexture(thumb, textureName,
						new IXBitmapTextureCreateSuccessListener() {

					@Override
					public void onCreateSuccess(String path, boolean isDefaultTexture) {

						XActor actor = nptData.getActor();

						// Actors are reused for other positions, so the texture is applied only if
						// the actor's tag still equals this data's path. Otherwise a late
						// thumbnail would land on the wrong item.
						if (actor != null && nptData.getDataSourcePath().equals(actor.getTag())) {
							((XImageText) actor).setImgName(path, path);
						}
					}
				});
			}
		});
	}

	@Override
	public void onNptDataUnzipSuccess() {
		LogUtil.e("onNptDataUnzipSuccess");
		isNeedSwitch = true;
		if (isPaused) {
			return;
		}
		isNeedSwitch = false;
		unzipSuccess();
	}

	@Override
	public void onProgressUpdate(int percent) {
		if (unzipDialog != null && unzipDialog.isEnabled()) {
			unzipDialog.updateProgress(percent);
		}
	}

	public void onGridViewItemTrigger(int position) {
		// Positions past the end of the list are ignored, which covers stale triggers after a
		// delete or rescan.
		if (nptDataList == null || position >= nptDataList.size()) {
			return;
		}
		NptData data = nptDataList.get(position);
		LogUtil.e("dbg=======" + data);
		nptData = data;
		app.setName(data.getName());
		// In delete mode the item is only offered for deletion; nothing is unzipped or opened.
		if (isDeleteClicked) {
			deleteDialog.show(data);
		} else {
			app.setNptData(data);
			if (ProductType.isVr()) {
				// destinationFolder 0 selects the default cache location. It becomes 1 only when
				// the external SD card holds or will hold the unpacked data.
				CreatorHelper.destinationFolder = 0;
			}
			boolean cacheDirExists = false;
			// Paths ending in npx are used without unpacking and marked isNewVersion. Other files
			// need an unpacked cache directory, and on VR the external card is checked as a
			// fallback.
			if (data.getDataSourcePath().endsWith("npx")) {
				cacheDirExists = true;
				isNewVersion = true;
			} else {
				isNewVersion = false;
				cacheDirExists = FileUtils.isCacheDirExists(data);
				if (ProductType.isVr()) {
					LogUtil.e("dbg======cache dir exists: " + cacheDirExists);
					if (!cacheDirExists && !TextUtils.isEmpty(CreatorHelper.externalSdCardPath)) {
						cacheDirExists = FileUtils.isExternalCacheDirExists(data);
						if (cacheDirExists) {
							CreatorHelper.destinationFolder = 1;
						}
					}
				}
			}
			LogUtil.e("dbg======cache dir exists: " + cacheDirExists);
			// No cache: unzip where there is room. On VR this means the internal cache, then the
			// external card, then releaseAndUnzip. Other products show a no-space toast.
			// unzipSuccess is then reached through the unzip callback, not directly.
			if (!cacheDirExists) {
				if (FileUtils.canUnzip(data.getDataSourcePath())) {
					nptManager.setNptDataUnzipListener(this);
					unzipDialog.show();
					nptManager.unzipNptData(data);
				} else {
					if (ProductType.isVr()) {
						if (!TextUtils.isEmpty(CreatorHelper.externalSdCardPath)) {
							if (FileUtils.canUnzip(true, data.getDataSourcePath())) {
								CreatorHelper.destinationFolder = 1;
								nptManager.setExternalSdCardExists(true);
								nptManager.setNptDataUnzipListener(this);
								unzipDialog.show();
								nptManager.unzipNptData(data);
							} else {
								releaseAndUnzip(data);
							}
						} else {
							releaseAndUnzip(data);
						}
					} else {
						XToast toast = XToast.makeToast(this, getString(R.string.tip_no_space), 1000);
						toast.setRenderOrder(20);
						toast.show();
					}
				}
			} else {
				unzipSuccess();
			}
			return;
		}
	}

	@Override
	public void update(float tpf) {
		super.update(tpf);

		if (isRunning()) {
			try{
				if (mQueue.size() > 0) {
					mQueue.pop().run();
				}
			}catch (Exception e){
				e.printStackTrace();
			}

			if (CreatorHelper.showPermissionDialog) {
				CreatorHelper.showPermissionDialog = false;
				showPermissionDialog();
			}

			if(app != null && app.isStartPreview()) {
				isFromFTP = true;
				app.setStartPreview(false);
				startView();
			}
		}
	}

	@Override
	public void onPause() {
		super.onPause();
		isPaused = true;
	}

	@Override
	public void onResume() {
		super.onResume();
		isPaused = false;
		if (isNeedSwitch) {
			isNeedSwitch = false;
			unzipSuccess();
		}

		if (CreatorHelper.isRefresh) {
			CreatorHelper.isRefresh = false;
			nptManager.setNptDataScanListener(this);

			if (ProductType.isVr()) {
				nptManager.scanNptData();
			} else {
				nptManager.scanNpjNpxList();
			}
		}

		if (CreatorHelper.isStartView) {
			CreatorHelper.isStartView = false;
			// With no current data, USB mode goes to the empty scene, and otherwise the NPT
			// preview is still opened.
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

		//刷新页面
		if (!isLoaded) {
			if (isFromFTP) {
				isFromFTP = false;
				refreshList();
				isLoaded = true;
			}
		}
	}

	private void goBack() {
		// Back closes things in priority order: the delete dialog, then delete mode, then the app.
		// Nothing happens while the unzip dialog is showing.
		if (isDeleteDialogShow()) {
			deleteDialog.hide();
		} else if (!isUnzipDialogShow()){
			if (isDeleteClicked) {
				resetDeleteBtn();
			} else {
				if (nptManager != null) {
					nptManager.release();
				}
				app.exit();
			}
		}
	}

	private void goLeft() {
		// Page numbers are 1-based, so the grid stops at page 1. The label is updated in the
		// grid's animation onEnd, not here.
		if(nptDataList.size() > 0) {
			if (mCurrentPage > 1) {
				mCurrentPage = mCurrentPage - 1;
				actorGridView.moveLeft();
			}
		}
	}

	private void goRight() {
		// Stops at totalPageNum; for example, with 7 items there are 2 pages and no move past page
		// 2.
		if(nptDataList.size() > 0) {
			if (mCurrentPage < totalPageNum) {
				mCurrentPage = mCurrentPage + 1;
				actorGridView.moveRight();
			}
		}
	}

	private void updatePageLabel(int value) {
		// Shows "current / total", for example "2 / 3". The label starts disabled and is enabled
		// on first use.
		if(!pageLabel.isEnabled()) {
			pageLabel.setEnabled(true);
		}
		pageLabel.setTextContent(value + " / " + totalPageNum);
	}

	private void unzipSuccess() {
		// Clears the player encrypt parameter whenever it holds any value before the project is
		// loaded. Then it hands the triggered item to hotPotDataManager and reads back its scene
		// list.
		if (unzipDialog != null) {
			unzipDialog.hide();
		}
		if (mBrisatoVRManager != null) {
			if (!TextUtils.isEmpty(mBrisatoVRManager.getParameters("nvr.player.encrypt"))) {
				mBrisatoVRManager.setParameters("nvr.player.encrypt", "00000000");
			}
		}
		hotPotDataManager.setNptData(nptData);
		// An encryption failure flagged during loading shows a toast and clears the flag instead
		// of opening anything.
		if (CreatorHelper.isEncryptedFailure) {
			XToast toast = XToast.makeToast(this, "加密工程，请在指定机器中打开", 1000);
			toast.setRenderOrder(100);
			toast.show();
			CreatorHelper.isEncryptedFailure = false;
		} else {
			List<SceneData> sceneDatas = hotPotDataManager.getSceneDataList();
			if (sceneDatas != null && sceneDatas.size() > 0) {
				app.setSceneList(sceneDatas);
				// The type defaults to NPT when no scene is marked primary, and firstSceneId is
				// then left unchanged. The type and mode pick the preview scene, or on VR the
				// matching edit hook. An empty scene list does nothing.
				SceneData.TYPE type = SceneData.TYPE.NPT;
				for (SceneData sceneData : sceneDatas) {
					if (sceneData.isPrimaryScene()) {
						CreatorHelper.firstSceneId = sceneData.getSceneId();
						type = sceneData.getType();
						break;
					}
				}

				if (type == SceneData.TYPE.NPT) {
					if (mode == MODE_PLAY) {
						intentToSceneWithName(CreatorNptPreviewScene.class, true);
					} else if (mode == MODE_EDIT) {
						if (ProductType.isVr()) {
							onClickEditNpt();
						}
					}
				} else {
					if (mode == MODE_PLAY) {
						intentToSceneWithName(CreatorNpuPreviewScene.class, true);
					} else if (mode == MODE_EDIT) {
						if (ProductType.isVr()) {
							onClickEditNpu();
						}
					}
				}
			}
		}
	}

	private boolean isDeleteDialogShow() {
		return deleteDialog.isEnabled();
	}

	private boolean isUnzipDialogShow() {
		return unzipDialog.isEnabled();
	}

	private boolean isPermissionDialogShow() {
		return (permissionDialog != null && permissionDialog.isEnabled());
	}

	private void deleteFile() {
		// Removes the file and its cached thumbnail, then every list entry equal to nptData. This
		// is followed by the page fix-up, the cache directory removal and Utils.deleteCR.
		File file = new File(nptData.getDataSourcePath());
		if (file.exists()) {
			boolean ret = file.delete();
			if (nptManager != null) {
				nptManager.removeDiskCache(FileUtils.getThumbnailPath(nptData));
			}
			LogUtil.e("delete file: " + ret);
		}
		int lastTotalPageNum = totalPageNum;
		List<NptData> deleteList = new ArrayList<NptData>();
		deleteList.add(nptData);
		nptDataList.removeAll(deleteList);
        // ui update
		deleteDialog.hide();
		totalPageNum = getTotalPageNum(nptDataList);
		boolean currentPage = false;
		// If the user was on the last page and that page vanished, step back one page. Example: 7
		// items on page 2, delete the 7th, leaving 6 items and 1 page; mCurrentPage becomes 1 and
		// the grid is shown from position (1-1)*6 = 0. Math.max keeps the position at 0 when the
		// page drops to 0.
		if(mCurrentPage == lastTotalPageNum && lastTotalPageNum != totalPageNum) {
			currentPage = true;
			mCurrentPage = mCurrentPage - 1;
		}
		adapter.notifyDataSetChanged();
		if(currentPage) {
			actorGridView.setCurrentShowGridPosition(Math.max(0, mCurrentPage - 1) * ROW * COLUMN);
		}
		if(nptDataList.size() == 0) {
			emptyTip.setEnabled(true);
			totalPageNum = 0;
			updatePageLabel(0);
		}

		if (FileUtils.isCacheDirExists(nptData)) {
			File tmp = new File(FileUtils.getCacheDir(nptData));
			FileUtils.deleteAllFiles(tmp);
			LogUtil.e("delete cache dir: " + tmp.getAbsolutePath());
		}

		// Set before Utils.deleteCR so other code can tell the removal came from inside the app.
		CreatorHelper.deleteFromApp = true;
		Utils.deleteCR(this, nptData.getDataSourcePath());
	}

	private void releaseAndUnzip(NptData data) {
		// Only unzips if FileUtils.releaseSpace reports success for this source; otherwise it
		// shows the same no-space toast as the non-VR path.
		if (data == null) {
			return;
		}
		if (FileUtils.releaseSpace(data.getDataSourcePath())) {
			nptManager.setNptDataUnzipListener(this);
			unzipDialog.show();
			nptManager.unzipNptData(data);
		} else {
			XToast toast = XToast.makeToast(this, getString(R.string.tip_no_space), 1000);
			toast.setRenderOrder(20);
			toast.show();
		}
	}

	private void initTitle() {
		// The title is the application label read from the package manager.
		XLabel title = new XLabel(getApplicationInfo().loadLabel(getPackageManager()).toString());
		title.setName("creator");
		title.setSize(5.0f, 0.45f);
		title.setTextColor(Color.WHITE);
		title.setAlignment(XAlign.Center);
		title.setCenterPosition(0, 3.6f, CENTER_Z);
		addActor(title);
	}

	private void initLoading() {
		// Built hidden; showLoading enables it and starts the spinner, and hideLoading runs from
		// refreshList.
		loading = new XPanel();
		loading.setName("loadingPanel");
		loading.setSize(1.5f, 1.8f);
		loading.setCenterPosition(0, 0, CENTER_Z);
		addActor(loading);
		loading.setEnabled(false);

		XImage loadingImg = new XImage("loading.png");
		loadingImg.setName("loading");
		loadingImg.setSize(1.24f, 1.24f);
		loadingImg.setLayoutParam(new LayoutParam(0, 0.28f, 0));
		loading.addChild(loadingImg);

		XLabel loadingTip = new XLabel(R.string.list_loading);
		loadingTip.setName("loadingTip");
		loadingTip.setSize(1.5f, 0.3f);
		loadingTip.setLayoutParam(new LayoutParam(0, -0.75f, 0));
		loadingTip.setTextColor(Color.WHITE);
		loadingTip.setAlignment(XAlign.Center);
		loadingTip.setArrangementMode(XArrangementMode.SingleRowNotMove);
		loading.addChild(loadingTip);
	}

	private void initEmptyTip() {
		emptyTip = new XLabel(R.string.no_data);
		emptyTip.setTextColor(Color.WHITE);
		emptyTip.setAlignment(XAlign.Center);
		emptyTip.setSize(5.0f, 0.45f);
		emptyTip.setCenterPosition(0, 0.2f, CENTER_Z);
		emptyTip.setName("emptyTip");
		addActor(emptyTip);
		emptyTip.setEnabled(false);
	}

	private void initToCloudBtn() {
		// Its name "btnToCloud" routes gaze triggers to the cloud branch of onGazeTrigger. It is
		// created disabled.
		XImageText fullWindow = new XImageText("btn_focused.png", "btn_default.png");
		fullWindow.setSize(1.0f, 0.3f);
		fullWindow.setSizeOfImage(1.3f, 0.5f);
		fullWindow.setTitle("云化版","云化版");
		fullWindow.setSizeOfTitle(1.3f, 0.25f);
		fullWindow.setTitlePosition(0, 0f);
		fullWindow.setTitleArrangementMode(XArrangementMode.SingleRowMove,
				XArrangementMode.SingleRowClip);
		fullWindow.setTitleAlign(XAlign.Center, XAlign.Center);
		fullWindow.setCenterPosition(5.0f, 3.6f, CENTER_Z);
		fullWindow.setName("btnToCloud");
		fullWindow.setEventListener(this);
		addActor(fullWindow);
		fullWindow.setEnabled(false);
	}

	private void initBottomActors() {
		// Each button's name must match a branch in onGazeTrigger. On VR the focused image differs
		// from the default image, while on other products both images are the same.
		pageLabel = new XLabel("");
		pageLabel.setName("pageLabel");
		pageLabel.setSize(1.5f, 0.45f);
		pageLabel.setCenterPosition(0, -2.8f, CENTER_Z);
		pageLabel.setAlignment(XAlign.Center);
		addActor(pageLabel);
		pageLabel.setEnabled(false);

		left = new XImageText(ProductType.isVr() ? "ic_left_focused.png" : "ic_left_default.png", "ic_left_default.png");
		left.setName("left");
		left.setSize(0.5f, 0.5f);
		left.setSizeOfImage(0.5f, 0.5f);
		left.setCenterPosition(-1.075f, -2.8f, CENTER_Z);
		left.setEventListener(this);
		addActor(left);

		right = new XImageText(ProductType.isVr() ? "ic_right_focused.png" : "ic_right_default.png", "ic_right_default.png");
		right.setName("right");
		right.setSize(0.5f, 0.5f);
		right.setSizeOfImage(0.5f, 0.5f);
		right.setCenterPosition(1.075f, -2.8f, CENTER_Z);
		right.setEventListener(this);
		addActor(right);

		back = new XImageText(ProductType.isVr() ? "ic_back_focused.png" : "ic_back_default.png", "ic_back_default.png");
		back.setName("back");
		back.setSize(0.9f, 0.9f);
		back.setSizeOfImage(0.9f, 0.9f);
		back.setCenterPosition(-2.07f, -3.7f, CENTER_Z);
		back.setEventListener(this);
		addActor(back);

		reorder = new XImageText(ProductType.isVr() ? "ic_name_focused.png" : "ic_name_default.png", "ic_name_default.png");
		reorder.setName("reorder");
		reorder.setSize(0.9f, 0.9f);
		reorder.setSizeOfImage(0.9f, 0.9f);
		reorder.setCenterPosition(-0.69f, -3.7f, CENTER_Z);
		reorder.setEventListener(this);
		addActor(reorder);

		delete = new XImageText("ic_delete_focused.png", "ic_delete_default.png");
		delete.setName("delete");
		delete.setSize(0.9f, 0.9f);
		delete.setSizeOfImage(0.9f, 0.9f);
		delete.setCenterPosition(0.69f, -3.7f, CENTER_Z);
		delete.setEventListener(this);
		addActor(delete);

		refresh = new XImageText(ProductType.isVr() ? "refresh_select.png" : "refresh_common.png", "refresh_common.png");
		refresh.setName("refresh");
		refresh.setSize(0.9f, 0.9f);
		refresh.setSizeOfImage(0.9f, 0.9f);
		refresh.setCenterPosition(2.07f, -3.7f, CENTER_Z);
		refresh.setEventListener(this);
		addActor(refresh);
	}

	private void initGridView() {
		// 初始化图形GridView
		actorGridView = new XActorGridView(PageViewDefaultType.CONVEX, 9.700001f, 4.84f, ROW, COLUMN);

		List<XVec3> controlPoints = new ArrayList<XVec3>();
		controlPoints.add(new XVec3(-14.94f, 0, ProductType.isVr() ? -5.5f : Constants.CENTER_Z));
		controlPoints.add(new XVec3(0.0f, 0, ProductType.isVr() ? -1.5f - 3.0f: Constants.CENTER_Z + 0.5f));
		controlPoints.add(new XVec3(14.94f, 0, ProductType.isVr() ? -5.5f : Constants.CENTER_Z));
		actorGridView.setControlPoints(controlPoints);
		actorGridView.translateBy(0.0f, 0.4f, ProductType.isVr() ? -6.8f : -0.3f);
		adapter = new MyAdapter();
		actorGridView.setAdapter(adapter);
		actorGridView.setVisiblePageLayout(VisiblePage.LEFT_MIDDLE_RIGHT);
		actorGridView.setCirculation(false);
		actorGridView.setEnableSidePageTriggerMove(false);
		actorGridView.setPageAnimationListener(new IXPageAnimationListener() {

			@Override
			public void onEnd(XPageState page) {
				updatePageLabel(mCurrentPage);

			}

			@Override
			public void onBegin() {

			}
		});

		actorGridView.setKeyEventListener(new IXActorKeyEventListener() {

			@Override
			public boolean onKeyUp(int keyCode) {
				return false;
			}

			@Override
			public boolean onKeyDown(int keyCode) {
				switch (keyCode) {
					case KeyEvent.KEYCODE_DPAD_LEFT:
						if (!isUnzipDialogShow() && !isDeleteDialogShow() && !isDeleteClicked && !actorGridView.isPageAnimationing()) {
							goLeft();
							return true;
						}
						break;

					case KeyEvent.KEYCODE_DPAD_RIGHT:
						if (!isUnzipDialogShow() && !isDeleteDialogShow() && !isDeleteClicked && !actorGridView.isPageAnimationing()) {
							goRight();
							return true;
						}
						break;
				}
				return false;
			}
		});

		addActor(actorGridView);
		actorGridView.setEnabled(false);
	}

	//获得页码数
	private int getPageIndex(int itemPosition) {
		// Maps a 0-based item position to a 1-based page: positions 0 to 5 give page 1, and
		// position 6 gives page 2.
		return itemPosition/(ROW*COLUMN) + 1;
	}

	private void resetDeleteBtn() {
		// Toggles delete mode and its icon. Redrawing the adapter shows or hides the delete icons,
		// and is skipped when there are no items.
		isDeleteClicked = !isDeleteClicked;
		if (isDeleteClicked) {
			delete.setImgName("ic_delete_clicked.png", "ic_delete_clicked.png");
		} else {
			delete.setImgName(ProductType.isVr() ? "ic_delete_focused.png" : "ic_delete_default.png", "ic_delete_default.png");
		}
		if (nptDataList == null || nptDataList.size() == 0) {
			return;
		}
		adapter.notifyDataSetChanged();

	}

	private void reorder() {
		// Alternates between time order and name order, with pinyin order on VR. The button image
		// is swapped with each switch. The view then returns to page 1 at grid position 0.
		if(nptDataList == null || nptDataList.size() == 0) {
			return;
		}
		if (orderRule == ORDER_NAME) {
			reorder.setImgName(ProductType.isVr() ? "ic_name_focused.png" : "ic_name_default.png", "ic_name_default.png");
			orderRule = ORDER_TIME;
			Collections.sort(nptDataList, new TimeComparator());
		} else {
			reorder.setImgName(ProductType.isVr() ? "ic_time_focused.png" : "ic_time_default.png",
					"ic_time_default.png");
			orderRule = ORDER_NAME;

			if (ProductType.isVr()) {
				Collections.sort(nptDataList, new PinyinComparator());
			} else {
				Collections.sort(nptDataList, new NameComparator());
			}
		}
		mCurrentPage = 1;
		updatePageLabel(mCurrentPage);
        adapter.notifyDataSetChanged();
		actorGridView.setCurrentShowGridPosition(0);
	}

	private void showLoading() {
		// Enables the panel and starts a rotation animation on its "loading" image.
		if (loading != null) {

			if (!loading.isEnabled()) {
				loading.setEnabled(true);
			}
			XImage gameLoading = (XImage) loading.getChild("loading");
			if (gameLoading != null) {
				gameLoading.startAnimation(new XRotateAnimation(360.0f, 1000, -1));
			}
		}
	}

	private void startView() {
		// Opens the NPT preview or the NPU preview by the data's type, and does nothing when the
		// app holds no data.
		nptData = app.getNptData();

		if(nptData != null) {
			if(nptData.getType() == NptData.TYPE.NPT) {
				intentToSceneWithName(CreatorNptPreviewScene.class, true);
			} else {
				intentToSceneWithName(CreatorNpuPreviewScene.class, true);
			}
		}
	}

	private void getPositionAndTrigger(XActor actor) {
		// Finds the item index from the name of the actor that holds the triggered layer. On VR
		// the grandparent is the XItem named "item_N"; elsewhere the parent is the XImageText
		// named "nptActor_N". Example: "item_7" gives position 7. A name that does not split into
		// exactly two parts is ignored.
		if (ProductType.isVr()) {
			if(actor.getParent() == null) {
				return;
			}
			XActor parent  = actor.getParent().getParent();
			if(parent != null) {
				String[] splits = parent.getName().split("_");
				if (splits.length == 2) {
					int position = Integer.parseInt(splits[1]);

					if (nptDataList != null && position < nptDataList.size()) {
						onGridViewItemTrigger(position);
					}
				}
			}
		} else {
			XImageText parent  = (XImageText)actor.getParent();
			if(parent != null) {
				String[] splits = parent.getName().split("_");
				if (splits.length == 2) {
					int position = Integer.parseInt(splits[1]);

					if (nptDataList != null && position < nptDataList.size()) {
						onGridViewItemTrigger(position);
					}
				}
			}
		}
	}

	private void getPositionAndTrigger(XImageText nptActor) {
		// Same parsing for a phone item actor triggered directly; its name is "nptActor_N".
		if (nptActor != null) {
			String[] splits = nptActor.getName().split("_");
			if (splits.length == 2) {
				int position = Integer.parseInt(splits[1]);

				if (nptDataList != null && position < nptDataList.size()) {
					onGridViewItemTrigger(position);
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

	/**
	 * Builds and recycles the grid's item actors and receives gaze events from their play, edit
	 * and delete layers. It reads the scene's list and mode flags directly.
	 */
	public class MyAdapter extends XItemAdapter implements IXActorEventListener {

		/**
		 * Item layout sizes in scene units; the layers are placed relative to the thumbnail's
		 * half-width and half-height.
		 */
		public float thumbnailWidth = 3.06F;
		public float thumbnailHeight = 2.26f;
		public float fontBgHeight = 0.7f;
		public float iconDelete = 0.4f;
		public float iconWidth = 0.8f;
		public float iconHeight = 0.8f;

		private MyAdapter() {

		}

		private void resetPlayBtnState(XActor playBtn, boolean isEnabled) {
			// Shows or hides the "play" layer of a gazed item actor.
			XImageText editLayer = (XImageText) ((XImageText)playBtn).getLayer("play");
			if(editLayer != null) {
				editLayer.setEnabled(isEnabled);
			}

		}

		private void resetEditBtnState(XActor editBtn, boolean isEnabled) {
			XImageText editLayer = (XImageText) ((XImageText)editBtn).getLayer("edit");
			if(editLayer != null) {
				editLayer.setEnabled(isEnabled);
			}
		}

		@Override
		public int getCount() {
			return nptDataList == null ? 0 : nptDataList.size();
		}

		@Override
		public XItem getXItem(int position, XItem item, XActor container) {
			NptData data = null;

			synchronized (CreatorBaseListScene.class) {
				if (position < 0 || position >= nptDataList.size()) {
					return null;
				}

				data = nptDataList.get(position);
			}

			String textureName = data.getTextureName();
			LogUtil.e("DevTest npt textureName = " + textureName);
			boolean isTextureCreated = PicturesUtil.isBitmapTextureCreated(textureName);
			XImageText nptActor = null;

			if (null == item) {
				item = new XItem();

				nptActor = new XImageText(isTextureCreated ? textureName : "ic_cover_default.png",
						isTextureCreated ? textureName : "ic_cover_default.png");
				nptActor.setName("nptActor" + (ProductType.isVr() ? "" : ("_" + position)));
				nptActor.setSize(thumbnailWidth, thumbnailHeight);
				nptActor.setSizeOfImage(thumbnailWidth, thumbnailHeight);
				nptActor.setTitle(data.getName(), data.getName());
				nptActor.setTitleColor(Color.WHITE, Color.WHITE);
				nptActor.setSizeOfTitle(thumbnailWidth, thumbnailHeight * 0.15f);
				nptActor.setTitlePosition(0, thumbnailHeight * -0.42000002f + 0.02f);
				nptActor.setTitleAlign(XAlign.Left, XAlign.Left);
				nptActor.setSelectedArrangementMode(XArrangementMode.SingleRowMove);

				nptActor.setUnselectedArrangementMode(XArrangementMode.SingleRowClip);
				if (ProductType.isVr()) {
					nptActor.setGazeAnimation(AnimationType.TRANSLATE, 0.2f, 150);
				}

				XImage fontBg = new XImage("ic_title_bg.png");
				fontBg.setName("fontBg");
				fontBg.setSize(thumbnailWidth, fontBgHeight);
				nptActor.addLayer(fontBg, 0, (fontBgHeight - thumbnailHeight) / 2f);

				XImage deleteIcon = new XImage("ic_delete.png");
				deleteIcon.setName("deleteIcon");
				deleteIcon.setSize(iconDelete, iconDelete);
				deleteIcon.setEventListener(this);
				nptActor.addLayer(deleteIcon, (thumbnailWidth - iconDelete) / 2f, (thumbnailHeight - iconDelete) / 2f);
				// Delete icons show only for positions on the current page. Example: page 2 covers
				// positions 6 through 11.
				int beginPos = (mCurrentPage - 1) * (ROW * COLUMN);

				int endPos = mCurrentPage * (ROW * COLUMN);

				if (isDeleteClicked && position >= beginPos && position < endPos) {
					deleteIcon.setEnabled(true);
				} else {
					deleteIcon.setEnabled(false);
				}

				XImageText playBtn = new XImageText("play_focused.png", "play_default.png");
				playBtn.setName("play");
				playBtn.setSize(iconWidth, iconHeight);
				playBtn.setSizeOfImage(iconWidth, iconHeight);
				playBtn.setTitle(getString(R.string.play), getString(R.string.play));
				playBtn.setSizeOfTitle(iconWidth, 0.23f);
				playBtn.setEventListener(this);
				nptActor.addLayer(playBtn, 0, 0);
				playBtn.setEnabled(false);
				XImageText editBtn = new XImageText("ic_edit_focused.png", "ic_edit_default.png");
				editBtn.setName("edit");
				editBtn.setSize(iconWidth, iconHeight);
				editBtn.setSizeOfImage(iconWidth, iconHeight);
				editBtn.setTitle(getString(R.string.edit),
						getString(R.string.edit));
				editBtn.setSizeOfTitle(iconWidth, 0.23f);
				editBtn.setEventListener(this);
				nptActor.addLayer(editBtn, 0, 0);

				editBtn.setEnabled(false);

				if (isEditClicked) {
					editBtn.setEnabled(true);
				} else {
					editBtn.setEnabled(false);
				}

				// Links data and actor both ways. The path in the tag is what the asynchronous
				// thumbnail callbacks compare against to detect reuse.
				data.setActor(nptActor);
				nptActor.setTag(data.getDataSourcePath());
				if (ProductType.isVr()) {
					nptActor.setEventListener(this);
				}

				// 懒加载
				loadThumb(data);
				item.addChild(nptActor);
            } else {
                nptActor = (XImageText) (ProductType.isVr() ? item.getChild("nptActor") : item.getChild(0));

				if (nptActor != null) {
					nptActor.setName("nptActor" + (ProductType.isVr() ? "" : ("_" + position)));
					data.setActor(nptActor);
					nptActor.setTitle(data.getName(), data.getName());
					nptActor.setImgName(isTextureCreated ? textureName : "ic_cover_default.png",
							isTextureCreated ? textureName : "ic_cover_default.png");
					nptActor.setTag(data.getDataSourcePath());
					loadThumb(data);
					// On phones a recycled item prefers an already extracted NBview.ktx. Otherwise
					// it requests the thumbnail once per texture name through textureList.
					if (ProductType.isPhone()) {
						String path = data.getDataSourcePath();
						String cacheNvrsDir = FileUtils.getUnzipDir(data);
						File file = new File(cacheNvrsDir, "NBview.ktx");
						if (file.exists()) {
							XActor tmp = data.getActor();
							if (tmp != null && path.equals(tmp.getTag())) {
								String ktxPath = cacheNvrsDir + File.separator + "NBview.ktx";
								((XImageText) tmp).getImage().setLocation(Location.SDCARD);
								((XImageText) tmp).setImgName(ktxPath, ktxPath);
							}
						} else {
							if (!isTextureCreated && !textureList.contains(textureName)) {
								textureList.add(textureName);
								nptManager.showNpjThumb(data);
							}
						}
					}

					XImage deleteIcon = (XImage) nptActor.getLayer("deleteIcon");
					if (deleteIcon != null) {
						int beginPos = (mCurrentPage - 1) * (ROW * COLUMN);
						int endPos = mCurrentPage * (ROW * COLUMN);

						if (isDeleteClicked && position >= beginPos && position < endPos) {
							deleteIcon.setEnabled(true);
						} else {
							deleteIcon.setEnabled(false);
						}
						deleteIcon.setEventListener(this);
					}

					XImageText editIcon = (XImageText) nptActor.getLayer("edit");
					if (editIcon != null) {
						if (isEditClicked) {
							editIcon.setEnabled(true);
						} else {
							editIcon.setEnabled(false);
						}

						editIcon.setEventListener(this);
					}

                    XImageText playIcon = (XImageText) nptActor.getLayer("play");
                    if (playIcon != null) {
                        playIcon.setEventListener(this);
                    }
				}
            }

			if (ProductType.isVr()) {
				item.setName("item_" + position);

			} else {
				if(nptActor != null) {
					nptActor.setEventListener(this);
				}
			}

			return item;
		}

		@Override
		public Object getObject(int index) {
			return null;
		}

		@Override
		public boolean onGazeTrigger(XActor actor) {
			String actorName = actor.getName();
			boolean isEnabled = true;
			if("play".equals(actorName)) {
				if (!isUnzipDialogShow() && !isDeleteDialogShow()) {
                    mode = MODE_PLAY;
                    getPositionAndTrigger(actor);
				}
				return true;
			} else if("edit".equals(actorName)) {
				if (!isUnzipDialogShow() && !isDeleteDialogShow()) {
                    mode = MODE_EDIT;
                    getPositionAndTrigger(actor);
				}
			} else if("deleteIcon".equals(actorName)) {
				if (!isUnzipDialogShow() && !isDeleteDialogShow()) {
					getPositionAndTrigger(actor);
				}
			} else if (actorName.startsWith("nptActor_")){
				if (!isUnzipDialogShow() && !isDeleteDialogShow()) {
                    mode = MODE_PLAY;
                    getPositionAndTrigger((XImageText)actor);
				}
			} else {
				isEnabled = false;
			}

			return isEnabled;
		}


		//实现MyAdapter里的关于XImage、XImageText的接口回调
		@Override
		public void onGazeEnter(XActor actor) {
			String actorName = actor.getName();
			if (ProductType.isVr() && actorName.startsWith("nptActor")) {
				if (!isDeleteClicked && !isEditClicked) {
					resetPlayBtnState(actor, true);
				}
			}

		}

		@Override
		public void onGazeExit(XActor actor) {
			String actorName = actor.getName();
			if (ProductType.isVr() && actorName.startsWith("nptActor")) {
				if (!isDeleteClicked && !isEditClicked) {
					resetPlayBtnState(actor, false);
				}
			}
		}

		@Override
		public void onAnimation(XActor actor, boolean isStart) {

		}

	}

	private void loadThumb(NptData data) {
		// Data with no source path is ignored. The actor is captured now, and each callback
		// applies an image only if the actor's tag still matches the path.
		if (data == null || TextUtils.isEmpty(data.getDataSourcePath())) {
			return;
		}
		final String path = data.getDataSourcePath();

		// .npx thumbnails are decoded by ImageLoaderUtils at 600x300 from hotPotDataManager's
		// position info and given corners of radius 14.
		if (path.endsWith(".npx")) {
			final XActor actor = data.getActor();
			if (hotPotDataManager != null) {
				ImageLoaderUtils.loadImage(
						hotPotDataManager.getThumbPositionInfo(path),
						path, 600, 300,
						new ImageLoadListener() {

							@Override
							public void onLoadComplete(
									android.graphics.Bitmap bitmap) {
								if (null != bitmap && !bitmap.isRecycled()) {
									android.graphics.Bitmap b = Utils
											.getRoundCornerBitmap(bitmap, 14);
									if (actor != null
											&& data.getDataSourcePath()
													.equals(actor.getTag())) {
										((XImageText) actor).setImageBitmap(b,
												b);
									}
								}
							}
						});
			}
		} else {
            String textureName = data.getTextureName();
            boolean isCreated = PicturesUtil.isBitmapTextureCreated(textureName);

            // Archives containing NBview.ktx have that file extracted once into the unzip
            // directory, and the image is pointed at it on the SD card. Other archives have their
            // thumbnail requested once from nptManager, and the result returns through
            // onNptDataUpdate.
            if (Utils.getFileHeader(path, "NBview.ktx") != null) {
				String cacheNvrsDir = FileUtils.getUnzipDir(data);
                File file = new File(cacheNvrsDir, "NBview.ktx");
                if (!file.exists()) {
					Utils.extractSingleFile(path, "NBview.ktx", cacheNvrsDir);
                }
				XActor tmp = data.getActor();
				if (tmp != null && path.equals(tmp.getTag())) {
					String ktxPath = cacheNvrsDir + File.separator + "NBview.ktx";
					((XImageText) tmp).getImage().setLocation(Location.SDCARD);
					((XImageText) tmp).setImgName(ktxPath, ktxPath);
				}
			} else {
				if (!isCreated && !textureList.contains(textureName)) {
					textureList.add(textureName);
					if (ProductType.isVr()) {
						nptManager.showThumb(data);
					} else {
						nptManager.showNpjThumb(data);
					}
				}
			}
		}
	}

	private void refreshList() {
		// Hides the spinner, then shows either the sorted grid or the empty tip. The current list
		// is passed to FileUtils in both cases, including when it is empty.
		hideLoading();
		if (nptDataList != null && nptDataList.size() > 0) {
			resetNptData();
		} else {
			emptyTip.setEnabled(true);
			totalPageNum = 0;
			updatePageLabel(0);
		}
		if (ProductType.isVr()) {
			FileUtils.deleteExclude(nptDataList);
		} else {
			FileUtils.deletePhoneExclude(nptDataList);
		}
	}

	private void resetNptData() {
		// Sorts by the current orderRule, resets to page 1 and enables the grid. An empty list
		// falls back to the empty tip with 0 pages.
		if (nptDataList != null && nptDataList.size() > 0) {
			emptyTip.setEnabled(false);
			totalPageNum = getTotalPageNum(nptDataList);
			if (orderRule == ORDER_TIME) {
				Collections.sort(nptDataList, new TimeComparator());
			} else {
				if (ProductType.isVr()) {
					Collections.sort(nptDataList, new PinyinComparator());
				} else {
					Collections.sort(nptDataList, new NameComparator());
				}
			}
			mCurrentPage = 1;
			adapter.notifyDataSetChanged();
			if(!actorGridView.isEnabled()) {
				actorGridView.setEnabled(true);
			}
			updatePageLabel(mCurrentPage);
			actorGridView.setCurrentShowGridPosition(mCurrentPage);
		} else {
			if(actorGridView.isEnabled()) {
				actorGridView.setEnabled(false);
			}

			emptyTip.setEnabled(true);
			totalPageNum = 0;
			updatePageLabel(0);
		}
	}

	private int getTotalPageNum(List<NptData> nptDataList) {
		// Ceiling division by 6: 12 items give 2 pages, 13 items give 13/6 + 1 = 3 pages, and an
		// empty or null list gives 0.
		if(nptDataList == null || nptDataList.size() == 0) {
			return 0;
		}

		return nptDataList.size()%(ROW*COLUMN) == 0 ? nptDataList.size()/(ROW * COLUMN) : (nptDataList.size()/(ROW * COLUMN)) + 1;
	}

	private void hideLoading() {
		if (loading != null && loading.isEnabled()) {
			loading.setEnabled(false);
		}
	}

	private void hidePermissionDialog() {
		if (permissionDialog != null && permissionDialog.isEnabled()) {
			permissionDialog.setEnabled(false);
		}
	}

	private void showPermissionDialog() {
		// The dialog is built on first use; update() calls this when
		// CreatorHelper.showPermissionDialog is set.
		if(permissionDialog == null) {
			initPermissionDialog();
		}

		if (!permissionDialog.isEnabled()) {
			permissionDialog.setEnabled(true);
		}
	}

	private void initPermissionDialog() {
		// Sizes are written in hundredths of a scene unit, so 684 x 334 becomes 6.84 x 3.34. The
		// confirm button's name routes it to gotoAppDetailIntent through onGazeTrigger.
		permissionDialog = new XPanel();
		permissionDialog.setName("deleteDialog");
		permissionDialog.setSize(684 / 100.0f, 334 / 100.0f);
		permissionDialog.setCenterPosition(0, 0, Constants.CENTER_Z + 3);
		permissionDialog.setBackGround("dialog_bg.png");
		permissionDialog.setRenderOrder(100);
		addActor(permissionDialog);

		XLabel deleteDialogTitle = new XLabel(getString(R.string.permission_tip,
				getApplicationInfo().loadLabel(getPackageManager())));
		deleteDialogTitle.setName("deleteDialogTitle");
		deleteDialogTitle.setSize(684 / 100.0f, 0.3f);
		deleteDialogTitle.setTextColor(Color.WHITE);
		deleteDialogTitle.setAlignment(XAlign.Center);
		deleteDialogTitle.setArrangementMode(XArrangementMode.MultiRow);

		LayoutParam layoutParam = new LayoutParam(0, (permissionDialog.getHeight()
				- deleteDialogTitle.getHeight())
				/ 2.0f - 0.96f, 0.002f, 6);
		deleteDialogTitle.setLayoutParam(layoutParam);
		permissionDialog.addChild(deleteDialogTitle);

		XImageText permissionConfirmBtn = new XImageText("btn_focused.png", "btn_default.png");
		permissionConfirmBtn.setName("permissionConfirmBtn");
		permissionConfirmBtn.setSize(144 / 100.0f, 64 / 100.0f);
		permissionConfirmBtn.setSizeOfImage(144 / 100.0f, 64 / 100.0f);
		layoutParam = new LayoutParam(0, -(permissionDialog.getHeight() - permissionConfirmBtn.getHeight()) / 2.0f + 57 / 100.0f, 0.002f);
		permissionConfirmBtn.setLayoutParam(layoutParam);
		permissionConfirmBtn.setTitle(getString(R.string.confirm),
				getString(R.string.confirm));
		permissionConfirmBtn.setSizeOfTitle(144 / 100.0f, 0.3f);
		permissionConfirmBtn.setTitlePosition(0.0f, 0.0f);
		permissionConfirmBtn.setTitleAlign(XAlign.Center, XAlign.Center);
		permissionConfirmBtn.setEventListener(this);
		permissionDialog.addChild(permissionConfirmBtn);
	}

	public void gotoAppDetailIntent() {
		// Hides the dialog and opens this package's system app-details settings page through
		// BrisatoStudioUtils with request code 123.
		hidePermissionDialog();
		BrisatoStudioUtils brisatoStudioUtils = this.getBrisatoStudioUtils();
		Intent intent = new Intent();
		intent.setAction(android.provider.Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
		intent.setData(Uri.parse("package:" + getPackageName()));
		brisatoStudioUtils.startActivityForResult(intent, 123);
	}

	/**
	 * 跳转到云化版
	 * */
	public void onClickToCloud(boolean autoLogin) {

	}

	/**
	 * Empty hook called from unzipSuccess for NPT projects in edit mode on VR.
	 */
	public void onClickEditNpt() {

	}

	/**
	 * Empty hook called from unzipSuccess for non-NPT projects in edit mode on VR.
	 */
	public void onClickEditNpu() {

	}

}
