/*
 * Shows the user's items as a paged, curved 2×3 grid of thumbnails fetched in one remote list
 * request. onCreate builds every view, shows the spinner and starts the request. The success
 * callback keeps only rows with type pid 3, tags each with its pinyin initial, and hands the list
 * to refreshList, which sorts it, counts pages and refreshes the grid. dataList, currentPage,
 * totalPageNum and orderRule are shared by the request callback, the adapter, paging, reordering
 * and the play trigger. Gaze, D-pad keys and buttons page, resort, refresh, go back or switch
 * scenes. A static flag polled in update opens a permission dialog.
 */
package com.brisato.creator.scene;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;

import com.brisato.creator.R;
import com.brisato.creator.data.NptData;
import com.brisato.creator.data.NptResultData;
import com.brisato.creator.utils.Constants;
import com.brisato.creator.utils.CreatorHelper;
import com.brisato.creator.utils.Logger;
import com.brisato.creator.utils.PinyinComparator;
import com.brisato.creator.utils.PinyinUtils;
import com.brisato.creator.utils.TimeComparator;
import com.brisato.creator.utils.Utils;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;

import io.reactivex.functions.Consumer;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

import x.core.adapter.XItemAdapter;
import x.core.listener.IXActorEventListener;
import x.core.listener.IXActorKeyEventListener;
import x.core.ui.XActor;
import x.core.ui.XActorGroup;
import x.core.ui.XImage;
import x.core.ui.XImageText;
import x.core.ui.XLabel;
import x.core.ui.XPanel;
import x.core.ui.XUI;
import x.core.ui.animation.XAnimation;
import x.core.ui.animation.XRotateAnimation;
import x.core.ui.group.XActorGridView;
import x.core.ui.group.XActorPageView;
import x.core.ui.group.XItem;
import x.core.util.PicturesUtil;
import x.core.util.XVec3;

public class CreatorListScene extends CreatorBaseScene implements IXActorEventListener {

    /**
     * pageLabel is enabled on its first update and then shows "current / total"; emptyTip appears
     * only when refreshList finds no data.
     */
    public XLabel pageLabel, emptyTip;
    public XImageText refresh, reorder, edit, delete;
    public XPanel loading, permissionDialog;

    /**
     * Disabled after creation and enabled by refreshList only when there is data, so an empty grid
     * is never shown.
     */
    public XActorGridView actorGridView;
    public MyAdapter adapter;
    /**
     * Each page holds ROW * COLUMN = 6 thumbnails, which getTotalPageNum relies on.
     */
    public static final int ROW = 2, COLUMN = 3;//GridPageView的行列数量

    /**
     * currentPage is 1-based and is set to 1 after every load or reorder. goLeft and goRight keep
     * it within 1..totalPageNum. Both are 0 when the list is empty.
     */
    public int currentPage, totalPageNum;//当前页面位置，总页面数

    //0 按最新地编辑时间排序，1 按名称排序
    public static final int ORDER_TIME = 0, ORDER_NAME = 1;

    /**
     * Read by refreshList so a reload keeps the order the user picked; only reorder() changes it.
     */
    public int orderRule = ORDER_TIME;//0-按最新编辑时间排序，1-按地编名称排序
    /**
     * The adapter reads this list under a lock on the class object. The request callback clears
     * and refills it, and reorder and refreshList sort it in place.
     */
    public List<NptData> dataList = new ArrayList<NptData>();//存储接口返回的地编数据
    /**
     * Stays false until the first request callback runs, so the refresh button does nothing while
     * a request is pending.
     */
    public boolean isLoaded = false;
    /**
     * Shrinks each edge of the long-tip gaze area, giving a horizontal range of -32..32 and a
     * vertical range of -19..19 for the short tip.
     */
    public static final float EXCLUDE_TIP_DEGREE = 14.0f;

    @Override
    public boolean isForShowTip(boolean isLong) {
        if (isLong) {
            return XUI.getInstance().isGazeInArea(-46, 46, -33, 33);
        } else {
            return XUI.getInstance().isGazeInArea(-46 + EXCLUDE_TIP_DEGREE, 46 - EXCLUDE_TIP_DEGREE, -33 + EXCLUDE_TIP_DEGREE, 33 - EXCLUDE_TIP_DEGREE);
        }
    }

    @Override
    public void onCreate() {
        super.onCreate();

        isNeedResetPosition = false;

        initTitle();
        initLoading();
        initEmptyTip();
        initBottomActors();
        initGridView();
        // All views must exist before the request, because its callback uses the adapter, grid,
        // empty tip and label; the spinner stays on until the request callbacks hide it.
        showLoading();
        getDataList();
        initToLocalBtn();
    }

    @Override
    public void update(float dTime) {
        if (isRunning() && CreatorHelper.showPermissionDialog) {
            CreatorHelper.showPermissionDialog = false;
            showPermissionDialog();
        }
    }

    @Override
    public boolean onKeyDown(int keyCode) {
        switch (keyCode) {
            case KeyEvent.KEYCODE_BACK:
            // Handled exactly like the back key.
            case 255:
                goBack();
                return true;

            case KeyEvent.KEYCODE_DPAD_LEFT:
                if (!isPageAnimating()) {
                    goLeft();
                }
                return true;

            case KeyEvent.KEYCODE_DPAD_RIGHT:
                if (!isPageAnimating()) {
                    goRight();
                }
                return true;

            default:
                break;
        }

        return super.onKeyDown(keyCode);
    }

    @Override
    public String[] getScenePlist() {
        return new String[]{"Main.plist"};
    }

    @Override
    public void onAnimation(XActor actor, boolean finish) {
    }

    @Override
    public void onGazeEnter(XActor actor) {
    }

    @Override
    public void onGazeExit(XActor actor) {
    }

    @Override
    public boolean onGazeTrigger(XActor actor) {
        String name = actor.getName();
        if ("reorder".equals(name)) {
            if (!isPageAnimating()) {
                reorder();
            }
            return true;
        } else if ("left".equals(name)) {
            if (!isPageAnimating()) {
                goLeft();
            }
            return true;
        } else if ("right".equals(name)) {
            if (!isPageAnimating()) {
                goRight();
            }
            return true;
        } else if ("back".equals(name)) {
            goBack();
            return true;
        } else if ("refresh".equals(name)) {
            // isLoaded is set back to true by the request callbacks, so further refresh taps
            // are ignored until a response has been handled.
            if (isLoaded && !isPageAnimating()) {
                getDataList();
                isLoaded = false;
            }
            return true;
        } else if ("permissionConfirmBtn".equals(name)) {
            hidePermissionDialog();
            return true;
        } else if ("btnToLocal".equals(name)) {
            // The static flag is set before the scene switch so the local scene can read it when
            // it starts.
            Constants.TAG_ISLOCAL = true;
            intentToScene(CreatorListSceneLocal.class);
            return true;
        }

        return false;
    }

    /**
     * Safe to call before initGridView runs, because it reports no animation while the grid is
     * null.
     */
    private boolean isPageAnimating() {
        if (actorGridView != null) {
            return actorGridView.isPageAnimationing();
        }

        return false;
    }

    /**
     * Builds one thumbnail per dataList entry. Each thumbnail is named "nptActor_<position>" so
     * its play layer can later recover the position from the name.
     */
    public class MyAdapter extends XItemAdapter implements IXActorEventListener {
        /**
         * Sizes in scene units. The title strip and the play layer are placed relative to these
         * sizes.
         */
        public float thumbnailWidth = 3.06f, thumbnailHeight = 2.26f;
        public float fontBgHeight = 0.7f, playIconWidth = 0.8f, playIconHeight = 0.8f;

        private MyAdapter() {
        }

        @Override
        public Object getObject(int pos) {
            return null;
        }

        @Override
        public int getCount() {
            // Reads dataList live, so calling notifyDataSetChanged after a sort or reload is
            // enough to refresh the grid.
            return dataList == null ? 0 : dataList.size();
        }

        @Override
        public XItem getXItem(int pos, XItem item, XActor recyclerView) {
            NptData data; //获取Item数据对象

            // The lock guards the bounds check and the read together, so a position past the end
            // returns null instead of throwing.
            synchronized (CreatorListScene.class) {
                if (pos < 0 || pos >= dataList.size()) {
                    return null;
                }

                data = dataList.get(pos);
            }

            String imageName = data.getTextureName();
            // If a texture for this item is already cached it is shown at once. Otherwise the
            // default cover is shown and loadThumb fetches the icon URL in the background.
            boolean isCreated = PicturesUtil.isBitmapTextureCreated(imageName);

            if (item == null) {
                item = new XItem();

                XImageText actor = new XImageText(isCreated ? imageName : "ic_cover_default.png", isCreated ? imageName : "ic_cover_default.png");

                // The position in the name is parsed back by getPositionAndTrigger. For example
                // "nptActor_7" splits into ["nptActor", "7"] and opens dataList.get(7).
                actor.setName("nptActor_" + pos);
                actor.setSize(thumbnailWidth, thumbnailHeight);
                actor.setSizeOfImage(thumbnailWidth, thumbnailHeight);

                actor.setTitle(data.getNameZh(), data.getNameZh());
                actor.setTitleColor(Color.WHITE, Color.WHITE);
                actor.setSizeOfTitle(thumbnailWidth, thumbnailHeight * 0.15f);
                // Puts the title near the bottom edge. With a height of 2.26 the offset is 0.02 -
                // 0.949 ≈ -0.929.
                actor.setTitlePosition(0, 0.02f + thumbnailHeight * -0.42000002f);
                actor.setTitleAlign(XLabel.XAlign.Left, XLabel.XAlign.Left);
                actor.setSelectedArrangementMode(XLabel.XArrangementMode.SingleRowMove);
                actor.setUnselectedArrangementMode(XLabel.XArrangementMode.SingleRowClip);
                actor.setGazeAnimation(XAnimation.AnimationType.TRANSLATE, 0.2f, 150);

                //字体背景
                XImage fontBg = new XImage("ic_title_bg.png");
                fontBg.setName("fontBg");
                fontBg.setSize(thumbnailWidth + 0.06f, fontBgHeight + 0.02f);
                // Centres the strip vertically at (0.7 - 2.26) / 2 = -0.78, so the title sits on
                // it.
                actor.addLayer(fontBg, 0.0f, (fontBgHeight - thumbnailHeight) / 2);

                //动画按钮
                XImageText playIcon = new XImageText("play_focused.png", "play_default.png");
                playIcon.setName("play");
                playIcon.setSize(playIconWidth, playIconHeight);
                playIcon.setSizeOfImage(playIconWidth, playIconHeight);
                playIcon.setTitle(getString(R.string.play), getString(R.string.play));
                playIcon.setSizeOfTitle(playIconWidth, 0.23f);
                playIcon.setEventListener(MyAdapter.this);
                actor.addLayer(playIcon, 0.0f, 0.0f);
                // The play layer starts disabled and is enabled only while gaze is on its
                // thumbnail, see onGazeEnter and onGazeExit.
                playIcon.setEnabled(false);

                actor.setEventListener(MyAdapter.this);

                // The tag holds the icon URL that loadThumb compares against, so an image that
                // arrives after the actor has been reused for another item is dropped.
                actor.setTag(data.getIconImg());
                item.addChild(actor);

                loadThumb(data.getIconImg(), actor);
            } else {
                // A recycled item may have been built for another position, so its only child is
                // taken and renamed to this position.
                XImageText actor = (XImageText) item.getChild(0);

                if (actor != null) {
                    actor.setName("nptActor_" + pos);
                    // The tag must be updated before loadThumb, otherwise the new item's image
                    // would fail the URL check in the load callback.
                    actor.setTag(data.getIconImg());
                    actor.setTitle(data.getNameZh(), data.getNameZh());
                    actor.setImgName(isCreated ? imageName : "ic_cover_default.png", isCreated ? imageName : "ic_cover_default.png");

                    XImageText playIcon = (XImageText) actor.getLayer("play");
                    if (playIcon != null) {
                        playIcon.setEventListener(MyAdapter.this);
                    }

                    // If the texture is cached, setImgName above already shows it and no download
                    // is needed.
                    if (!isCreated) {
                        loadThumb(data.getIconImg(), actor);
                    }
                }
            }

            return item;
        }

        @Override
        public void onAnimation(XActor actor, boolean finish) {
        }

        @Override
        public void onGazeEnter(XActor actor) {
            // Only thumbnails react here. Gaze on the play layer itself is handled by
            // onGazeTrigger.
            if (actor.getName().startsWith("nptActor")) {
                resetPlayBtnState(actor, true);
            }
        }

        @Override
        public void onGazeExit(XActor actor) {
            if (actor.getName().startsWith("nptActor")) {
                resetPlayBtnState(actor, false);
            }
        }

        @Override
        public boolean onGazeTrigger(XActor actor) {
            // Only the play layer triggers opening an item; a gaze trigger on the thumbnail itself
            // returns false.
            if ("play".equals(actor.getName())) {
                getPositionAndTrigger(actor);
                return true;
            }
            return false;
        }

        /**
         * Assumes the actor is an XImageText. Thumbnails without a "play" layer are left
         * unchanged.
         */
        private void resetPlayBtnState(XActor actor, boolean isEnabled) {
            XImageText tmp = (XImageText) actor;
            XImageText playIcon = (XImageText) tmp.getLayer("play");
            if (playIcon != null) {
                playIcon.setEnabled(isEnabled);
            }
        }
    }

    private void getDataList() {
        // Paging is done locally from dataList, so the whole result is handled in this one
        // callback.
        retrofitHelper.getNptList(CreatorHelper.userId, 1, Integer.MAX_VALUE, 1, 4, Constants.ISCUSTOM, new Consumer<NptResultData>() {
            @Override
            public void accept(NptResultData resultData) throws Exception {
                // If resCode is not 1, or there are no rows, dataList is not cleared, and
                // refreshList shows the previous contents again.
                if (resultData.getResCode() == 1) {
                    NptResultData.ResData resData = resultData.getResData();

                    if (null != resData) {
                        List<NptData> rowList = resData.getRows();

                        if (null != rowList && rowList.size() > 0) {
                            //获取数据列表成功，清空原先数据
                            dataList.clear();

                            for (NptData npt : rowList) {
                                // Items with any other type pid are dropped, so dataList can end
                                // up empty even when the server returned rows.
                                if (npt.getTypePid() == 3) {
                                    //设置Npt首字母
                                    String pinyinStr = PinyinUtils.getPingYin(npt.getNameZh());
                                    // The upper-cased first pinyin letter is stored as the sort
                                    // letter that the name order uses.
                                    String firstLetter = pinyinStr.substring(0, 1).toUpperCase(Locale.getDefault());
                                    npt.setSortLetter(firstLetter);

                                    dataList.add(npt);
                                }
                            }
                        }
                    }
                }

                // Also hides the spinner and resets paging. isLoaded is set afterwards so a
                // refresh tap cannot start another request while the grid is being rebuilt.
                refreshList();
                isLoaded = true;
            }
        }, new Consumer<Throwable>() {
            @Override
            public void accept(Throwable throwable) throws Exception {
                // On failure only the spinner is hidden. The grid, the empty tip and dataList keep
                // their state, and the refresh button works again.
                hideLoading();
                isLoaded = true;
            }
        });

    }

    private void initTitle() {
        // The title is the application's label followed by the list title string.
        XLabel app = new XLabel(getApplicationInfo().loadLabel(getPackageManager()).toString() + " " + getString(R.string.list_title));
        app.setName("creator");
        app.setSize(5f, 0.45f);
        app.setCenterPosition(0, 3.6f, CreatorBaseScene.CENTER_Z);
        app.setTextColor(Color.WHITE);
        app.setAlignment(XLabel.XAlign.Center);
        addActor(app);

    }

    /**
     * The page arrows and the page label share y = -2.8, with the arrows 1.075 to each side. Back,
     * reorder and refresh share y = -3.7 at x = -1.38, 0 and 1.38.
     */
    private void initBottomActors() {
        //分页Label
        pageLabel = new XLabel("");
        pageLabel.setName("pageLabel");
        pageLabel.setSize(1.5f, 0.45f);
        pageLabel.setCenterPosition(0, -2.8f, CreatorBaseScene.CENTER_Z);
        pageLabel.setAlignment(XLabel.XAlign.Center);
        pageLabel.setArrangementMode(XLabel.XArrangementMode.SingleRowNotMove);
        addActor(pageLabel);
        // Stays hidden until updatePageLabel first runs and enables it.
        pageLabel.setEnabled(false);

        //向左箭头
        XImageText left = new XImageText("ic_left_focused.png", "ic_left_default.png");
        left.setName("left");
        left.setSize(0.5f, 0.5f);
        left.setSizeOfImage(0.5f, 0.5f);
        left.setCenterPosition(-1.075f, -2.8f, CreatorBaseScene.CENTER_Z);
        left.setEventListener(this);
        addActor(left);

        //向右箭头
        XImageText right = new XImageText("ic_right_focused.png", "ic_right_default.png");
        right.setName("right");
        right.setSize(0.5f, 0.5f);
        right.setSizeOfImage(0.5f, 0.5f);
        right.setCenterPosition(1.075f, -2.8f, CreatorBaseScene.CENTER_Z);
        right.setEventListener(this);
        addActor(right);

        //返回
        XImageText back = new XImageText("ic_back_focused.png", "ic_back_default.png");
        back.setName("back");
        back.setSize(0.9f, 0.9f);
        back.setSizeOfImage(0.9f, 0.9f);
        back.setCenterPosition(-1.38f, -3.7f, CreatorBaseScene.CENTER_Z);
        back.setEventListener(this);
        addActor(back);

        //排序
        reorder = new XImageText("ic_name_focused.png", "ic_name_default.png");
        reorder.setName("reorder");
        reorder.setSize(0.9f, 0.9f);
        reorder.setSizeOfImage(0.9f, 0.9f);
        reorder.setCenterPosition(0, -3.7f, CreatorBaseScene.CENTER_Z);
        reorder.setEventListener(this);
        addActor(reorder);

        //刷新
        refresh = new XImageText("refresh_select.png", "refresh_common.png");
        refresh.setName("refresh");
        refresh.setSize(0.9f, 0.9f);
        refresh.setSizeOfImage(0.9f, 0.9f);
        refresh.setCenterPosition(1.38f, -3.7f, CreatorBaseScene.CENTER_Z);
        refresh.setEventListener(this);
        addActor(refresh);
    }

    private void initGridView() {
        //创建GridView
        actorGridView = new XActorGridView(XActorPageView.PageViewDefaultType.CONVEX, 9.700001f, 4.84f, ROW, COLUMN);

        //自定义设置3个控制点坐标
        List<XVec3> points = new ArrayList<XVec3>();


        // The three control points are symmetric: the outer ones lie 16 units further back than
        // the centre one, which shapes the convex curve along which the left, middle and right
        // pages are laid out.
        points.add(new XVec3(-14.94f, 0.0f, -20.5f));
        points.add(new XVec3(0.0f, 0.0f, -4.5f));
        points.add(new XVec3(14.94f, 0.0f, -20.5f));

        actorGridView.setControlPoints(points);
        actorGridView.translateBy(0, 0.4f, -3.0000002f);
        adapter = new MyAdapter();
        actorGridView.setAdapter(adapter);
        //设置可见页面
        actorGridView.setVisiblePageLayout(XActorPageView.VisiblePage.LEFT_MIDDLE_RIGHT);
        //关闭循环
        actorGridView.setCirculation(false);
        //取消侧页触发切页动作
        actorGridView.setEnableSidePageTriggerMove(false);
        actorGridView.setPageAnimationListener(new XActorPageView.IXPageAnimationListener() {
            @Override
            public void onBegin() {
            }

            @Override
            public void onEnd(XActorPageView.XPageState pageState) {
                // currentPage is already changed in goLeft or goRight before the animation starts,
                // so the label catches up only once the move has finished.
                updatePageLabel(currentPage);
            }
        });
        // Key events the grid receives directly also page it, but unlike the scene's onKeyDown
        // there is no animation check here.
        actorGridView.setKeyEventListener(new IXActorKeyEventListener() {
            @Override
            public boolean onKeyDown(int keyCode) {
                switch (keyCode) {
                    case KeyEvent.KEYCODE_DPAD_LEFT:
                        goLeft();
                        return true;

                    case KeyEvent.KEYCODE_DPAD_RIGHT:
                        goRight();
                        return true;
                }
                return false;
            }

            @Override
            public boolean onKeyUp(int keyCode) {
                return false;
            }
        });

        addActor(actorGridView);
        actorGridView.setEnabled(false);
    }

    /**
     * Shows "page / total", for example "1 / 2" for 7 items on page one, or "0 / 0" when empty.
     */
    private void updatePageLabel(int page) {
        if (!pageLabel.isEnabled()) {
            pageLabel.setEnabled(true);
        }
        pageLabel.setTextContent(page + " / " + totalPageNum);
    }

    private void initEmptyTip() {
        emptyTip = new XLabel(R.string.no_data);
        emptyTip.setName("emptyTip");
        emptyTip.setSize(5.0F, 0.45F);
        emptyTip.setCenterPosition(0.0F, 0.2F, CENTER_Z);
        emptyTip.setTextColor(Color.WHITE);
        emptyTip.setAlignment(XLabel.XAlign.Center);
        this.addActor(emptyTip);
        emptyTip.setEnabled(false);
    }

    private void initLoading() {
        loading = new XPanel();
        loading.setName("loadingPanel");
        loading.setSize(1.5f, 1.8f);
        loading.setCenterPosition(0, 0, CENTER_Z);
        addActor(loading);
        loading.setEnabled(false);

        XImage progress = new XImage("loading.png");
        progress.setName("loading");
        progress.setSize(1.24f, 1.24f);
        progress.setLayoutParam(new XActorGroup.LayoutParam(0, 0.28f, 0));
        loading.addChild(progress);

        XLabel tip = new XLabel(R.string.list_loading);
        tip.setName("loadingTip");
        tip.setSize(1.5f, 0.3f);
        tip.setLayoutParam(new XActorGroup.LayoutParam(0, -0.75f, 0));
        tip.setTextColor(Color.WHITE);
        tip.setAlignment(XLabel.XAlign.Center);
        tip.setArrangementMode(XLabel.XArrangementMode.SingleRowNotMove);
        loading.addChild(tip);
    }

    /**
     * Starts the spin animation again each time the panel is shown. hideLoading only disables the
     * panel.
     */
    private void showLoading() {
        if (loading != null) {
            if (!loading.isEnabled()) {
                loading.setEnabled(true);
            }

            XImage progress = (XImage) loading.getChild("loading");
            if (progress != null) {
                XRotateAnimation rotate = new XRotateAnimation(360.0F, 1000L, -1);
                progress.startAnimation(rotate);
            }
        }
    }

    private void hideLoading() {
        if (loading != null && loading.isEnabled()) {
            loading.setEnabled(false);
        }
    }

    private void loadThumb(final String uri, final XImageText thumb) {
        // An empty URL or a null actor leaves the current image as it is.
        if (!TextUtils.isEmpty(uri) && thumb != null) {

            //设置成圆角图片
            DisplayImageOptions options = new DisplayImageOptions.Builder()
                    .displayer(new RoundedBitmapDisplayer(10)) //设置圆角半径
                    .build();

            ImageLoader.getInstance().loadImage(uri, new SimpleImageLoadingListener() {
                @Override
                public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                    // The image is applied only if the actor's tag still equals the requested URL.
                    // A reused actor now tagged with another URL ignores the late result.
                    if (imageUri.equals(thumb.getTag())) {
                        // Both the focused and the default images get the same bitmap with rounded
                        // corners of radius 10.
                        thumb.setImageBitmap(Utils.getRoundedCornerBitmap(loadedImage, 10), Utils.getRoundedCornerBitmap(loadedImage, 10));
                    }
                }
            });
        }
    }

    private void refreshList() {
        hideLoading();

        // The page count is taken before sorting, which is fine because sorting does not change
        // the size.
        if (dataList != null && dataList.size() > 0) {
            emptyTip.setEnabled(false);
            totalPageNum = getTotalPageNum(dataList);

            // Reapplies the current order after every load, since the server order is not kept.
            if (orderRule == ORDER_TIME) {
                Collections.sort(dataList, new TimeComparator());
            } else {
                Collections.sort(dataList, new PinyinComparator());
            }

            // Every load jumps back to page 1, even if the user was on a later page before
            // refreshing.
            currentPage = 1;
            adapter.notifyDataSetChanged();
            if (!actorGridView.isEnabled()) {
                actorGridView.setEnabled(true);
            }
            updatePageLabel(currentPage);
            actorGridView.setCurrentShowGridPosition(currentPage);
        } else {
            // With no data the grid is disabled and the empty tip is shown, and the label reads "0
            // / 0".
            if (actorGridView.isEnabled()) {
                actorGridView.setEnabled(false);
            }
            emptyTip.setEnabled(true);
            totalPageNum = 0;
            updatePageLabel(0);
        }
    }

    /**
     * Rounds up to whole pages of 6: 6 items give (5 / 6) + 1 = 1 page, 7 give 2, and 12 give (11
     * / 6) + 1 = 2.
     */
    private int getTotalPageNum(List<NptData> list) {
        if (null == list || list.size() == 0) {
            return 0;
        }

        return (list.size() - 1) / (ROW * COLUMN) + 1;
    }

    /**
     * currentPage is moved only while it stays within 1..totalPageNum, so the grid is never asked
     * to move past its first or last page.
     */
    private void goLeft() {
        if (dataList.size() > 0) {
            if (currentPage > 1) {
                currentPage--;
                actorGridView.moveLeft();
            }
        }
    }

    private void goRight() {
        if (dataList.size() > 0) {
            if (currentPage < totalPageNum) {
                currentPage++;
                actorGridView.moveRight();
            }
        }
    }

    private void goBack() {
        intentToScene(CreatorLoginScene.class);
    }

    /**
     * Toggles between the two orders and does nothing when there is no data. The button then shows
     * the images for the other order: switching to name order shows the time images, and switching
     * back shows the name images.
     */
    private void reorder() {
        if (dataList != null && dataList.size() != 0) {
            if (orderRule == ORDER_NAME) {
                reorder.setImgName("ic_name_focused.png", "ic_name_default.png");
                orderRule = ORDER_TIME;
                Collections.sort(dataList, new TimeComparator());
            } else {
                reorder.setImgName("ic_time_focused.png", "ic_time_default.png");
                orderRule = ORDER_NAME;
                Collections.sort(dataList, new PinyinComparator());
            }

            // Resets to the first page, because after the sort the items on the current page are
            // different.
            currentPage = 1;
            updatePageLabel(currentPage);
            adapter.notifyDataSetChanged();
            actorGridView.setCurrentShowGridPosition(0);
        }
    }

    /**
     * 按"播放"按钮
     */
    private void getPositionAndTrigger(XActor playIcon) {
        // The play layer's parent is the thumbnail, whose "nptActor_<pos>" name carries the
        // position.
        XImageText parent = (XImageText) playIcon.getParent();
        if (parent == null) {
            return;
        }

        String[] values = parent.getName().split("_");
        // A name without exactly one underscore is ignored rather than parsed.
        if (values.length != 2) {
            return;
        }

        int position = Integer.parseInt(values[1]);
        onGridViewItemTrigger(position);
    }

    public void onGridViewItemTrigger(int position) {
        // Guards against a position that is no longer valid after a reload has shortened dataList.
        if (dataList == null || position >= dataList.size()) {
            return;
        }

        NptData data = dataList.get(position);
        // The next scene receives the item's id and Chinese name as extras.
        Intent intent = new Intent(this, CreatorEmptyScene.class);
        Logger.e("DEV_test" + "IDName = " + data.getId() + ", name = " + data.getNameZh());
        intent.putExtra("id", data.getId());
        intent.putExtra("name", data.getNameZh());

        startScene(intent);
    }

    private void initPermissionDialog() {
        permissionDialog = new XPanel();
        permissionDialog.setName("deleteDialog");
        // 684 × 334 pixels at 100 pixels per unit gives 6.84 × 3.34 scene units.
        permissionDialog.setSize(684 / 100.0f, 334 / 100.0f);
        // Placed 3 units in front of the grid's depth, with render order 100, so it draws over the
        // list.
        permissionDialog.setCenterPosition(0.0f, 0.0f, Constants.CENTER_Z + 3f);
        permissionDialog.setBackGround("dialog_bg.png");
        permissionDialog.setRenderOrder(100);
        addActor(permissionDialog);

        //添加标题
        XLabel deleteDialogTitle = new XLabel(getString(R.string.permission_tip, getApplicationInfo().loadLabel(getPackageManager())));
        deleteDialogTitle.setName("deleteDialogTitle");
        deleteDialogTitle.setSize(6.84f, 0.3f);
        deleteDialogTitle.setTextColor(Color.WHITE);
        deleteDialogTitle.setAlignment(XLabel.XAlign.Center);
        deleteDialogTitle.setArrangementMode(XLabel.XArrangementMode.MultiRow);
        // The title is placed 0.96 below the top edge, and the confirm button 0.57 above the
        // bottom edge. Both sit 0.002 in front of the panel background.
        deleteDialogTitle.setLayoutParam(new XActorGroup.LayoutParam(0.0f, (permissionDialog.getHeight() - deleteDialogTitle.getHeight()) / 2 - 0.96f, 0.002f, 6));
        permissionDialog.addChild(deleteDialogTitle);

        //添加确定按钮
        XImageText confirmBtn = new XImageText("btn_focused.png", "btn_default.png");
        confirmBtn.setName("permissionConfirmBtn");
        confirmBtn.setSize(1.44f, 0.64f);
        confirmBtn.setSizeOfImage(1.44f, 0.64f);
        confirmBtn.setLayoutParam(new XActorGroup.LayoutParam(0.0f, -(permissionDialog.getHeight() - confirmBtn.getHeight()) / 2 + 0.57f, 0.002f));
        confirmBtn.setTitle(getString(R.string.confirm), getString(R.string.confirm));
        confirmBtn.setSizeOfTitle(1.44f, 0.3f);
        confirmBtn.setTitlePosition(0.0f, 0.0f);
        confirmBtn.setTitleAlign(XLabel.XAlign.Center, XLabel.XAlign.Center);
        // Its triggers reach this scene's onGazeTrigger, which hides the dialog.
        confirmBtn.setEventListener(this);
        permissionDialog.addChild(confirmBtn);
    }

    private void showPermissionDialog() {
        // The dialog is built the first time it is needed and then only toggled between enabled
        // and disabled.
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

    private void initToLocalBtn() {
        //切换到本地版按钮
        XImageText gotoLocalBtn = new XImageText("btn_focused.png", "btn_default.png");
        gotoLocalBtn.setSize(1.0f, 0.3f);
        gotoLocalBtn.setSizeOfImage(1.3f, 0.5f);
        gotoLocalBtn.setTitle("本地版", "本地版");
        gotoLocalBtn.setSizeOfTitle(1.3f, 0.25f);
        gotoLocalBtn.setTitlePosition(0.0f, 0.0f);
        gotoLocalBtn.setTitleArrangementMode(XLabel.XArrangementMode.SingleRowMove, XLabel.XArrangementMode.SingleRowClip);
        gotoLocalBtn.setTitleAlign(XLabel.XAlign.Center, XLabel.XAlign.Center);
        // Sits on the title row, at the right of the list title.
        gotoLocalBtn.setCenterPosition(5.0f, 3.6f, CENTER_Z);
        gotoLocalBtn.setName("btnToLocal");
        gotoLocalBtn.setEventListener(this);

        addActor(gotoLocalBtn);
    }
}
