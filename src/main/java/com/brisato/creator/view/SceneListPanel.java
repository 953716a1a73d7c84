/*
 * Builds and drives a floating, paged picker of scene thumbnails. init(mode, showType,
 * categoryList) turns the first category's sub-categories into SceneData. init(List) resets
 * paging, initListView creates the actors, and updateImage binds the five reusable slots to the
 * current page. Gaze triggers reach onGazeTrigger, which acts on the actor names given during
 * construction: it pages, collapses, changes category or switches scene. Shared state is the page
 * counters, the isAnimating and isAlphaAnimating flags that block paging while a fade or rotation
 * runs, and the focus flags read by delayed hide runnables on the scene's main handler. Paging,
 * hiding and switching use the panels without null checks, so initListView must run first.
 */
package com.brisato.creator.view;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.animation.LinearInterpolator;

import com.brisato.creator.R;
import com.brisato.creator.data.CategoryData;
import com.brisato.creator.data.SceneData;
import com.brisato.creator.data.SubCategoryData;
import com.brisato.creator.listener.ImageLoadListener;
import com.brisato.creator.listener.KtxLoadListener;
import com.brisato.creator.scene.CreatorAllBaseScene;
import com.brisato.creator.utils.Constants;
import com.brisato.creator.utils.CreatorHelper;
import com.brisato.creator.utils.ImageLoaderUtils;
import com.brisato.creator.utils.LogUtil;
import com.brisato.creator.utils.NavCalculateUtils;
import com.brisato.creator.utils.ProductType;
import com.brisato.creator.utils.Utils;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;

import java.util.ArrayList;
import java.util.List;

import ralvaren.udp.core.utils.MessageHelper;

import x.core.listener.IXActorEventListener;
import x.core.listener.IXBitmapTextureCreateSuccessListener;
import x.core.ui.XActor;
import x.core.ui.XActorGroup;
import x.core.ui.XBaseScene;
import x.core.ui.XImage;
import x.core.ui.XImageText;
import x.core.ui.XLabel;
import x.core.ui.XPanel;
import x.core.ui.XUI;
import x.core.ui.animation.XAnimation;
import x.core.util.PicturesUtil;

/**
 * Class Description: Scene list, which represent the scene category or scene in a list, and user can make select and switch between scenes.
 */
public class SceneListPanel implements IXActorEventListener {
    /**
     * Log TAG.
     */
    public static final String TAG = "SceneListPanel";

    /**
     * Show 5 scenes(images) at the same time.
     */
    public static final int PAGE_SIZE = 5;

    /**
     * Reference to the CreatorAllBaseScene.
     */
    public CreatorAllBaseScene scene;

    /**
     * The base factor.
     */
    public float baseFloat = ProductType.isPhone() ? 100 : NavCalculateUtils.getFactor();

    /**
     * Size of the scene.
     */
    public float sceneWidth = 230 / baseFloat;

    /**
     * Both sizes are pixel-style numbers divided by baseFloat; on phones, where baseFloat is 100,
     * 230 and 130 become 2.3 by 1.3 scene units. Field initializers run in declaration order, so
     * baseFloat must stay declared above every size that divides by it.
     */
    public float sceneHeight = 130 / baseFloat;

    /**
     * The panel's width.
     */
    public float panelWidth = 0;

    /**
     * The mark's size.
     */
    public float markWidth = 35 / baseFloat;

    public float markHeight = 35 / baseFloat;

    /**
     * The scene type's size.
     */
    public float typeWidth = 32 / baseFloat;

    public float typeHeight = 28 / baseFloat;

    /**
     * The icon size.
     */
    public float iconWidth = ProductType.isPhone() ? 0.8f : 50 / baseFloat;

    /**
     * On phones the icon size is an absolute 0.8 units, not scaled by baseFloat, and
     * initSceneListBtn lowers both to 0.6 in portrait before initListView reads iconHeight for
     * centerY.
     */
    public float iconHeight = ProductType.isPhone() ? 0.8f : 50 / baseFloat;

    /**
     * The previous/next's icon size.
     */
    public float pageIconWidth = 60 / baseFloat;

    /**
     * The page number's size.
     */
    public float pageNumWidth = 50 / baseFloat;

    /**
     * The page label is 0.5 by 0.25 units on phones; pageNumWidth also enters the page control's
     * total width in initListView.
     */
    public float pageNumHeight = 25 / baseFloat;

    /**
     * One degree size.
     */
    public float oneDegree = 18;

    /**
     * Scene list.
     */
    public List<SceneData> sceneList;

    /**
     * Number of five-scene pages, from getTotalPage; set together with sceneList in init and
     * changeGroup.
     */
    public int totalSceneListPage;

    /**
     * One-based page on screen; slot k on page p shows sceneList index (p - 1) * PAGE_SIZE + k.
     */
    public int currentSceneListPage = 1;

    /**
     * Last animated angle seen by startRotateAnimation, so each frame rotates items by the
     * difference only; reset to 0 when the rotation ends.
     */
    public float preValue = 0;

    /**
     * While true, goLeft, goRight, changePage and startAlphaAnimation do nothing; the rotation
     * animator's listener sets and clears it.
     */
    public boolean isAnimating = false;
    /**
     * Same guard for fades: set in onAnimationStart and cleared in onAnimationEnd of the animator
     * built in startAlphaAnimation.
     */
    public boolean isAlphaAnimating = false;

    /**
     * Starts empty rather than null; init(mode, showType, list) replaces its contents and
     * changeGroup reads it by index.
     */
    public List<CategoryData> categoryList = new ArrayList<>();

    /**
     * Container of the scene list items.
     */
    public XPanel sceneListPanel;

    /**
     * Holds the previous and next arrows, the page label and, on phones, the collapse button;
     * created in initListView.
     */
    public XPanel pageControlPanel;

    /**
     * Shows "current/total", for example "2/3"; rewritten by goLeft, goRight and changePage.
     */
    public XLabel pageNum;

    public XImage pageLeft;

    public XImage pageRight;

    /**
     * Category bar; stays null for showType 2 and 3, which is why each use in this class checks it
     * first.
     */
    public XPanel groupPanel;

    /**
     * The highlighted category tab; initListView sets it to tab 0 for showType 0 and 4, and
     * changeGroup moves it only when the chosen actor is an XPanel.
     */
    public XPanel previousGroupItem;

    public DisplayImageOptions displayImageOptions;

    /**
     * Set once init or changeGroup has loaded a scene list; read through isSceneListLoaded().
     */
    public boolean isSceneListLoaded;

    public int mode;
    /**
     * Chooses the layout in initListView: 2 and 3 give no category bar, 0 and 4 a text tab bar, 1
     * an icon bar; any other value uses the 190 (185 on phones) page-control offset and builds no
     * bar.
     */
    public int showType;

    /**
     * The scene's main handler; hide runnables are posted here with a 3000 ms delay and cancelled
     * with removeCallbacks.
     */
    public Handler handler;

    /**
     * Set while gaze is on a list slot or the bar on BasicVr products; hideSceneListRunnable skips
     * the fade while it is true.
     */
    public boolean isSceneListFocused;
    /**
     * Set while gaze is on the non-phone button panel; hideSceneListBtnRunnable leaves the button
     * shown while it is true.
     */
    public boolean isSceneListBtnFocused;

    /**
     * Scene list button.
     */
    public XPanel sceneListBtn;

    /**
     * Vertical centre of the list on phones, recomputed in initListView, where the page control
     * and category bar are placed relative to it. Non-phone layout puts the list at y 0 and does
     * not read this value.
     */
    public float centerY = -8;

    /**
     * Constructor, initializes the SceneListPanel instance.
     * @param scene the scene the list belongs to
     * @param withoutBtn whether the scene list button is left out
     */
    public SceneListPanel(XBaseScene scene, boolean withoutBtn) {
        // The cast requires a CreatorAllBaseScene; any other XBaseScene throws ClassCastException
        // here.
        this.scene = (CreatorAllBaseScene) scene;
        handler = scene.getMainHandler();
        // With the button, initSceneListBtn runs now, before any init call, so its portrait resize
        // of iconWidth and iconHeight is in place when initListView later computes centerY.
        if (!withoutBtn) {
            initSceneListBtn();
        }

        displayImageOptions = new DisplayImageOptions.Builder()
                .cacheInMemory(false)
                .cacheOnDisk(false)
                .imageScaleType(ImageScaleType.EXACTLY)
                .bitmapConfig(Bitmap.Config.ARGB_8888)
                .build();
    }

    /**
     * Loads the category whose index follows the underscore in the item's name ("groupItem_2"
     * gives category 2), rebuilds sceneList from its sub-categories at page 1 and rebinds the
     * slots. The highlight moves even when that category has no sub-categories, as long as the
     * index is in range. Names without exactly one underscore are ignored, and a non-numeric
     * suffix makes parseInt throw NumberFormatException.
     */
    private void changeGroup(XActor actor, String name) {
        String[] array = name.split("_");
        if (array.length == 2) {
            int position = Integer.parseInt(array[1]);
            if (categoryList != null && position < categoryList.size()) {
                List<SubCategoryData> subCategoryList = categoryList.get(position).getSubCategory();
                if (subCategoryList != null && subCategoryList.size() > 0) {
                    // Only phones report the chosen category index through scene.sendMessage.
                    if (ProductType.isPhone()) {
                        scene.sendMessage(MessageHelper.buildMessageObject(8, 3, position));
                    }
                    List<SceneData> sceneList = new ArrayList<>();
                    for (SubCategoryData data : subCategoryList) {
                        SceneData sceneData = new SceneData();
                        sceneData.setSceneId(data.getSceneId());
                        sceneData.setName(data.getName());
                        // Texture names are taken as given here, with no suffix, and updateImage
                        // reuses any texture already created under such a name.
                        sceneData.setTextureName(data.getTextureName());
                        sceneData.setPath(data.getIcon());
                        sceneData.setHasFilePos(data.isHasFilePos());
                        sceneData.setPositionInfo(data.getPositionInfo());
                        // A link type outside 0 to 3 leaves the SceneData type unset.
                        int linkType = data.getLinkType();
                        // Link types 0 and 1 are NPT, 2 and 3 are NPU
                        if (linkType == 0 || linkType == 1) {
                            sceneData.setType(SceneData.TYPE.NPT);
                        } else if (linkType == 2 || linkType == 3) {
                            sceneData.setType(SceneData.TYPE.NPU);
                        }
                        sceneList.add(sceneData);
                    }
                    this.sceneList = sceneList;
                    currentSceneListPage = 1;
                    totalSceneListPage = getTotalPage(this.sceneList.size());
                    isSceneListLoaded = true;
                    updateImage();
                }
                // The old highlight is cleared first so only the chosen tab looks selected.
                if (previousGroupItem != null) {
                    changeState(previousGroupItem, false);
                }
                // In showType 1 the category items are XImage, not XPanel, so for them neither the
                // highlight nor previousGroupItem changes.
                if (actor instanceof XPanel) {
                    XPanel panel = (XPanel) actor;
                    changeState(panel, true);
                    previousGroupItem = panel;
                }
            }
        }
    }

    /**
     * Switches a text tab between selected (white rounded "groupItem" texture, #333333 text) and
     * unselected (transparent image, white text); children are found by the names initListView
     * gave them.
     */
    private void changeState(XPanel panel, boolean isFocus) {
        if (panel != null) {
            XActor actor = panel.getChild("groupImage");
            if (actor instanceof XImage) {
                ((XImage) actor).setImageName(isFocus ? "groupItem" : "transparent.png");
            }
            XActor actor2 = panel.getChild("groupTitle");
            // The title child is cast to XLabel without a type check; initListView adds an XLabel
            // under this name.
            if (actor2 != null) {
                ((XLabel) actor2).setTextColor(isFocus ? Color.parseColor("#333333") : Color.WHITE);
            }
        }
    }

    /**
     *  Get the skybox bitmap, this can save memory space.
     *
     * @param path Skybox path
     * @param Width Skybox width
     * @param Height Skybox height
     * @return Scaled image after resizing
     */
    private Bitmap getSkyBoxBitmap(String path, int Width, int Height) {
        // Two-pass decode: with inJustDecodeBounds the first pass only fills outWidth and
        // outHeight, which Utils.getRatioSize weighs against the requested size to choose
        // inSampleSize. The second pass decodes pixels subsampled by that factor, so the full-size
        // bitmap is not held in memory.
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;

        BitmapFactory.decodeFile(path, options);
        options.inSampleSize = Utils.getRatioSize(Width, Height,
                options.outWidth, options.outHeight);
        // Must be reset, or the second decode would again return only bounds and no bitmap.
        options.inJustDecodeBounds = false;

        return BitmapFactory.decodeFile(path, options);
    }

    /**
     * Calculate the total page according to sceneList's size.
     * @param sceneCount number of scenes
     * @return number of pages
     */
    private int getTotalPage(int sceneCount) {
        // Ceiling division for positive counts: 12 scenes give 11 / 5 + 1 = 3 pages, 10 give 9 / 5
        // + 1 = 2, and 5 give 1. Both callers pass only non-empty lists.
        return (sceneCount - 1) / PAGE_SIZE + 1;
    }

    /**
     * Request the left scene data.
     */
    private void goLeft() {
        // Moves back one page only when not on page 1 and no rotation or fade is running; the
        // label changes before updateImage rebinds the slots.
        if (currentSceneListPage > 1 && !isAnimating && !isAlphaAnimating) {
            currentSceneListPage -= 1;
            pageNum.setTextContent(currentSceneListPage + "/" + totalSceneListPage);
            if (ProductType.isPhone()) {
                // Phones report the new page number through the scene's message channel.
                scene.sendMessage(MessageHelper.buildMessageObject(8, 4, currentSceneListPage));
            }
            updateImage();
        }
    }

    /**
     * Request the right scene data.
     */
    private void goRight() {
        // Mirror of goLeft, bounded by totalSceneListPage: on page 3 of 3 nothing happens.
        if (currentSceneListPage < totalSceneListPage && !isAnimating && !isAlphaAnimating) {
            currentSceneListPage += 1;
            pageNum.setTextContent(currentSceneListPage + "/" + totalSceneListPage);
            if (ProductType.isPhone()) {
                scene.sendMessage(MessageHelper.buildMessageObject(8, 4, currentSceneListPage));
            }
            updateImage();
        }
    }

    /**
     * The panels are disabled later, in hideSceneList, when this fade-out ends.
     */
    private void hideSceneListWithAlpha() {
        startAlphaAnimation(false);
    }

    /**
     * Initialize the panels that show the scene list.
     */
    private void initListView() {
        // Creates all actors the list needs, each disabled until showSceneList: the five-slot list
        // panel, the page control and, depending on showType, a category bar. Does nothing for a
        // null or empty sceneList. The list contents only gate the build; updateImage fills the
        // slots afterwards.
        if (sceneList != null && sceneList.size() > 0) {
            // Gap between slots in pixel-style units, divided by baseFloat where used; 20 / 100 =
            // 0.2 units on phones.
            int interval = 20;

            float offsetX = 0;
            float offsetZ = 0;

            //For performance and draw a rectangle for each table item
            if (!PicturesUtil.isBitmapTextureCreated("bg")) {
                // All five slot backgrounds share the "bg" texture by name, so it is drawn only
                // when no texture of that name exists yet.
                PicturesUtil.createBitmapTexture(
                        Utils.getBitmapWithEdge(244, 144, Color.parseColor("#70A7E5"), Color.parseColor("#A7AAB0")),
                        "bg"
                );
            }

            /**
             * Set List view parameters(width and height include the interval and settings).
             */
            panelWidth = sceneWidth;
            // Five slot widths plus four gaps; on phones 5 * 2.3 + 4 * 0.2 = 12.3 units.
            float listWidth = (panelWidth * PAGE_SIZE + interval / baseFloat * (PAGE_SIZE - 1));
            sceneListPanel = new XPanel();
            sceneListPanel.setName("sceneList");
            sceneListPanel.setSize(listWidth, sceneHeight + 0.1f);
            if (ProductType.isPhone()) {
                // Phones pick the depth by orientation. centerY then starts half the visible
                // height below centre (from Utils.getMaxHeight at that depth) and adds three
                // page-icon widths, two icon heights and one slot height.
                offsetZ = scene.isLandScape() ? -0.00999999f : 0.20000005f;
                centerY = pageIconWidth * 3 + (iconHeight * 2 - Utils.getMaxHeight(offsetZ) / 2 + sceneHeight + 0.1f);
            }
            // Non-phone products place the list at x 0, y 0, z -8; phones use centerY and the
            // orientation depth.
            sceneListPanel.setCenterPosition(0, ProductType.isPhone() ? centerY : 0, ProductType.isPhone() ? offsetZ : -8);
            sceneListPanel.setRenderOrder(getRenderOrder());
            if (ProductType.isPhone()) {
                sceneListPanel.setEnableFovOffset(false);
            }
            scene.addActor(sceneListPanel);
            if (ProductType.isPhone()) {
                sceneListPanel.setLockInEye(true);
            }
            // Starts hidden; showSceneList enables it.
            sceneListPanel.setEnabled(false);

            /**
             * Add list items to the list panel.
             */
            for (int i = 0; i < PAGE_SIZE; i++) {
                // Builds exactly PAGE_SIZE reusable slots named item_0 to item_4; pages get no
                // actors of their own, updateImage rebinds these.
                XPanel panel = new XPanel();
                //Item's size
                panel.setSize(sceneWidth + 0.1f, sceneHeight + 0.1f);
                panel.setName("item_" + i);
                panel.setBackGround("bg", "bg");
                if (!ProductType.isPhone()) {
                    panel.setEnableGazeAnimation(true);
                    if (ProductType.isSyncVr()) {
                        panel.setEnableSelection(false);
                    }
                    // Non-phone slots report gaze enter and exit to sceneListListener, which
                    // drives the auto-hide timer; triggers go to the thumbnail inside.
                    panel.setEventListener(sceneListListener);
                }
                // Centres the row on slot 2 (PAGE_SIZE - 3); on phones each step is 0.2 + 2.3 =
                // 2.5, giving x = -5, -2.5, 0, 2.5, 5.
                offsetX = (i - (PAGE_SIZE - 3)) * (interval / baseFloat + sceneWidth);
                sceneListPanel.addChild(panel, new XActorGroup.LayoutParam(offsetX, 0, 0, 3));
                // Named scene_i; onGazeTrigger sends any name starting with "scene_" to
                // switchScene, which reads the slot number back from it.
                XImageText sceneImgText = new XImageText("scene_thumb.png", "scene_thumb.png");
                sceneImgText.setName("scene_" + i);
                //Image size
                sceneImgText.setSize(sceneWidth, sceneHeight);
                sceneImgText.setSizeOfImage(sceneWidth, sceneHeight);
                sceneImgText.setTitleColor(Color.WHITE, Color.WHITE);
                sceneImgText.setTitleAlign(XLabel.XAlign.Left, XLabel.XAlign.Left);
                sceneImgText.setSizeOfTitle(sceneWidth - 0.1f, 18 / baseFloat);
                // The title sits near the bottom edge at -(height - 0.27) / 2; the dark title
                // strip layer added below uses the same y.
                sceneImgText.setTitlePosition(0, -(sceneHeight - 0.27f) / 2);
                sceneImgText.setEventListener(this);
                if (ProductType.isSyncVr()) {
                    sceneImgText.setEnableSelection(false);
                }
                sceneImgText.setEnabled(false);
                // Like "bg", the title strip texture is created only once and shared by every
                // slot.
                if (!PicturesUtil.isBitmapTextureCreated("scene_title_bg")) {
                        PicturesUtil.createBitmapTexture(
                                Utils.generateBitmap(230, 30, Color.parseColor("#99060606")),
                                "scene_title_bg");
                }
                XImage xImage = new XImage("scene_title_bg", "scene_title_bg");
                xImage.setSize(sceneWidth + 0.02f, 30 / baseFloat);
                xImage.setLayoutParam(new XActorGroup.LayoutParam(0, -(sceneHeight - 0.27f) / 2, 0, 4));
                sceneImgText.addLayer(xImage);
                panel.addChild(sceneImgText, new XActorGroup.LayoutParam(0, 0, 0, 8));
            }

            // Vertical position of the page control below the list
            float listBottom;
            float bottomOffset;
            // On phones (baseFloat 100): showType 2 gives -1.3 - 0.5 = -1.8; showType 0 gives
            // -(0.7 + 1.3) / 2 - 1.5 = -2.5; other types give -1.0 - 1.85 = -2.85. The larger
            // drops leave room below the list for the category bar, which is taller for showType
            // 1.
            if (showType == 2 || showType == 3) {
                listBottom = -sceneHeight;
                bottomOffset = 50;
            } else if (showType == 4 || showType == 0) {
                listBottom = -(70 / baseFloat + sceneHeight) / 2;
                bottomOffset = 150;
            } else {
                listBottom = -(70 / baseFloat + sceneHeight) / 2;
                bottomOffset = ProductType.isPhone() ? 185 : 190;
            }
            float controlOffsetY = listBottom - bottomOffset / baseFloat;

            /**
             * Page control layout.
             */
            pageControlPanel = new XPanel();
            pageControlPanel.setName("pageControlPanel");
            // Phones add a third icon-sized place for the collapse button.
            int pageIconCount = 2;
            if (ProductType.isPhone()) {
                pageIconCount = 3;
            }
            // On phones 0.5 + 3 * 0.6 + 0.5 = 2.8 units wide.
            float controlWidth = 50 / baseFloat + pageIconCount * pageIconWidth + pageNumWidth;
            pageControlPanel.setSize(controlWidth, pageIconWidth);
            // On phones the y is relative to centerY, so the control follows the list.
            pageControlPanel.setCenterPosition(0, ProductType.isPhone() ? controlOffsetY + centerY : controlOffsetY, ProductType.isPhone() ? (scene.isLandScape() ? -0.00999999f : 0.20000005f) : -8);
            pageControlPanel.setRenderOrder(getRenderOrder());
            if (ProductType.isPhone()) {
                pageControlPanel.setEnableFovOffset(false);
            }
            scene.addActor(pageControlPanel);
            if (ProductType.isPhone()) {
                pageControlPanel.setLockInEye(true);
            }
            pageControlPanel.setEnabled(false);

            /**
             * Previous scene.
             */
            String previousFocused = "previous_focused.png";
            // Phones use the default image for both states, so the arrows show no focus highlight
            // there.
            if (ProductType.isPhone()) {
                previousFocused = "previous_default.png";
            }
            pageLeft = new XImage(previousFocused, "previous_default.png");
            pageLeft.setName("pageLeft");
            pageLeft.setSize(pageIconWidth, pageIconWidth);
            // Left edge of the control: -(2.8 - 0.6) / 2 = -1.1 on phones.
            offsetX = -(controlWidth - pageIconWidth) / 2;
            pageLeft.setLayoutParam(new XActorGroup.LayoutParam(offsetX, 0, 0.01f, 3));
            pageLeft.setEventListener(this);
            if (ProductType.isSyncVr()) {
                pageLeft.setEnableSelection(false);
            }
            pageControlPanel.addChild(pageLeft);

            String nextFocused = "next_focused.png";
            if (ProductType.isPhone()) {
                nextFocused = "next_default.png";
            }
            pageRight = new XImage(nextFocused, "next_default.png");
            pageRight.setName("pageRight");
            pageRight.setSize(pageIconWidth, pageIconWidth);
            if (ProductType.isPhone()) {
                // On phones the right arrow steps one icon plus 0.2 in from the right edge, 1.1 -
                // 0.8 = 0.3, leaving x 1.1 for the collapse button.
                offsetX = (controlWidth - pageIconWidth) / 2 - (20 / baseFloat + pageIconWidth);
            } else {
                offsetX = (controlWidth - pageIconWidth) / 2;
            }
            pageRight.setLayoutParam(new XActorGroup.LayoutParam(offsetX, 0, 0.01f, 3));
            pageRight.setEventListener(this);
            if (ProductType.isSyncVr()) {
                pageRight.setEnableSelection(false);
            }
            pageControlPanel.addChild(pageRight);

            //The page text
            String pageStr = currentSceneListPage
                    + "/" + totalSceneListPage;
            pageNum = new XLabel(pageStr);
            pageNum.setName("pageNum");
            pageNum.setAlignment(XLabel.XAlign.Center);
            pageNum.setArrangementMode(XLabel.XArrangementMode.SingleRowNotMove);
            pageNum.setSize(pageNumWidth, pageNumHeight);
            // Puts the label between the arrows; on phones (0.3 + 0.6 + 0.5) / 2 - 1.1 = -0.4.
            offsetX = (30 / baseFloat + pageIconWidth + pageNumWidth) / 2 - (controlWidth - pageIconWidth) / 2;
            pageNum.setLayoutParam(new XActorGroup.LayoutParam(offsetX, 0, 0.01f, 3));
            pageControlPanel.addChild(pageNum);

            if (ProductType.isPhone()) {
                XImage collapseBtn = new XImage("collapse_common.png", "collapse_common.png");
                collapseBtn.setName("collapseBtn");
                collapseBtn.setSize(pageIconWidth, pageIconWidth);
                collapseBtn.setEventListener(this);
                offsetX = (controlWidth - pageIconWidth) / 2;
                pageControlPanel.addChild(collapseBtn, new XActorGroup.LayoutParam(offsetX, 0, 0.01f, 3));
            }

            // showType 2 and 3 stop here, so groupPanel stays null for them.
            if (showType == 2 || showType == 3) {
                return;
            }

            int groupCount = categoryList.size();
            if (showType == 0 || showType == 4) {
                // Bar width in pixels: one 241-wide tab per category plus 17 of padding, 740 for
                // three categories.
                int backgroundWidth = groupCount * 241 + 5 + 12;
                if (!PicturesUtil.isBitmapTextureCreated("groupBg")) {
                    PicturesUtil.createBitmapTexture(
                            Utils.generateRoundBitmap(backgroundWidth, 60, Color.parseColor("#4C000000"), 30),
                            "groupBg");
                }
                groupPanel = new XPanel();
                groupPanel.setBackGround("groupBg");
                groupPanel.setSize(backgroundWidth / baseFloat, 60 / baseFloat);
                // The bar sits 60 / baseFloat below the list's lower edge, measured from centerY
                // on phones.
                float groupOffsetY = (ProductType.isPhone() ? centerY - sceneHeight / 2 : -sceneHeight / 2) - 60 / baseFloat;
                groupPanel.setCenterPosition(0, groupOffsetY, ProductType.isPhone() ? (scene.isLandScape() ? -0.00999999f : 0.20000005f) : -8);
                groupPanel.setRenderOrder(getRenderOrder());
                if (ProductType.isPhone()) {
                    groupPanel.setEnableFovOffset(false);
                } else {
                    // Non-phone bars share sceneListListener with the slots, so gaze on the bar
                    // also holds off the auto-hide on BasicVr.
                    groupPanel.setEventListener(sceneListListener);
                }
                scene.addActor(groupPanel);
                if (ProductType.isPhone()) {
                    groupPanel.setLockInEye(true);
                }
                groupPanel.setEnabled(false);
                if (!PicturesUtil.isBitmapTextureCreated("groupItem")) {
                    PicturesUtil.createBitmapTexture(
                            Utils.generateRoundBitmap(241, 50, Color.WHITE, 25),
                            "groupItem");
                }
                for (int i = 0; i < groupCount; i++) {
                    CategoryData groupData = categoryList.get(i);
                    XPanel panel = new XPanel();
                    panel.setName("groupItem_" + i);
                    //Group item size
                    panel.setSize(241/baseFloat, 50/baseFloat);
                    if (!ProductType.isPhone()) {
                        panel.setGazeAnimation(XAnimation.AnimationType.TRANSLATE, 0.2f, 150);
                    }
                    if (ProductType.isSyncVr()) {
                        panel.setEnableSelection(false);
                    }
                    panel.setEventListener(this);
                    // Tab 0 starts highlighted, matching init, which loads the first category's
                    // scenes.
                    String resName = i == 0 ? "groupItem" : "transparent.png";
                    XImage groupItem = new XImage(resName);
                    groupItem.setName("groupImage");
                    //Group image size
                    groupItem.setSize(241/baseFloat, 50/baseFloat);
                    panel.addChild(groupItem);
                    String title = groupData.getName();
                    XLabel groupTitle = new XLabel(title);
                    groupTitle.setName("groupTitle");
                    //Group text size
                    groupTitle.setSize(241/baseFloat * 0.9f, 30/baseFloat);
                    groupTitle.setTextColor(i == 0 ? Color.parseColor("#333333") : Color.WHITE);
                    groupTitle.setAlignment(XLabel.XAlign.Center);
                    groupTitle.setArrangementMode(XLabel.XArrangementMode.SingleRowMove);
                    panel.addChild(groupTitle, new XActorGroup.LayoutParam(0, 0, 0, 10));

                    // Centres the tabs at a 244 pitch: four tabs give (i - 1.5) * 2.44 = -3.66,
                    // -1.22, 1.22, 3.66 on phones; three tabs use integer 3 / 2 = 1 and give
                    // -2.44, 0, 2.44.
                    if (groupCount % 2 == 0) {
                        offsetX = (i - (groupCount - 1) / 2f) * (244 / baseFloat);
                    } else {
                        offsetX = 244 / baseFloat * (i - groupCount / 2);
                    }
                    groupPanel.addChild(panel, new XActorGroup.LayoutParam(offsetX, 0, 0, 10));

                    // Starting previousGroupItem at tab 0 lets the first changeGroup clear its
                    // highlight.
                    if (i == 0) {
                        previousGroupItem = panel;
                    }
                }
            } else if (showType == 1) {
                // Icon bar: 100 per icon plus 26 between, so three categories need 3 * 100 + 2 *
                // 26 = 352 pixels.
                int backgroundWidth = groupCount * 100 + (groupCount - 1) * 26;
                if (!PicturesUtil.isBitmapTextureCreated("groupBg")) {
                    PicturesUtil.createBitmapTexture(
                            Utils.generateRoundBitmap(backgroundWidth, 100, Color.parseColor("#4C000000"), 30),
                            "groupBg");
                }
                groupPanel = new XPanel();
                //Group background size
                groupPanel.setSize(backgroundWidth / baseFloat, 100 / baseFloat);
                float groupOffsetY = (ProductType.isPhone() ? centerY - sceneHeight / 2 : -sceneHeight / 2) - 80 / baseFloat;
                groupPanel.setCenterPosition(0, groupOffsetY, ProductType.isPhone() ? (scene.isLandScape() ? -0.00999999f : 0.20000005f) : -8);
                groupPanel.setRenderOrder(getRenderOrder());
                if (ProductType.isPhone()) {
                    groupPanel.setEnableFovOffset(false);
                }
                scene.addActor(groupPanel);
                if (ProductType.isPhone()) {
                    groupPanel.setLockInEye(true);
                }
                groupPanel.setEnabled(false);
                for (int i = 0; i < groupCount; i++) {
                    CategoryData groupData = categoryList.get(i);
                    XImage groupItem = new XImage("transparent.png");
                    groupItem.setName("groupItem_" + i);
                    //Group item size
                    groupItem.setSize(100/baseFloat, 100/baseFloat);
                    if (!ProductType.isPhone()) {
                        groupItem.setGazeAnimation(XAnimation.AnimationType.TRANSLATE, 0.2f, 150);
                    }
                    if (ProductType.isSyncVr()) {
                        groupItem.setEnableSelection(false);
                    }
                    // Icons are XImage, so changeGroup finds them by name but changeState does not
                    // restyle them.
                    groupItem.setEventListener(this);

                    // Same centring as the tab bar, with a 110 pitch.
                    if (groupCount % 2 == 0) {
                        offsetX = (i - (groupCount - 1) / 2f) * (110 / baseFloat);
                    } else {
                        offsetX = 110 / baseFloat * (i - groupCount / 2);
                    }
                    groupPanel.addChild(groupItem, new XActorGroup.LayoutParam(offsetX, 0, 0, 10));

                    String icon = groupData.getIcon();
                    boolean isHasFilePos = groupData.isHasFilePos();
                    if (!TextUtils.isEmpty(icon)) {
                        if (Constants.TAG_ISLOCAL) {
                            groupItem.setTag("file://" + icon);
                        } else {
                            groupItem.setTag(icon);
                        }
                        LogUtil.d("updateImage", "init path = " + icon);
                        // KTX icons from encrypted packages go through the asynchronous loader,
                        // which returns a path used as the image name; plain ones are read from SD
                        // card storage. Other formats are decoded to a Bitmap by ImageLoaderUtils,
                        // phones also passing the scene, and only a non-null, non-recycled bitmap
                        // is applied.
                        if (icon.endsWith(".ktx")) {
                            if (CreatorHelper.isNpxEncrypted) {
                                ImageLoaderUtils.loadImage(scene, groupData.getPositionInfo(), icon, new KtxLoadListener() {
                                    @Override
                                    public void onLoadComplete(final String path) {
                                        groupItem.setImageName(path);
                                    }
                                });
                            } else {
                                groupItem.setImageName(icon, XUI.Location.SDCARD);
                            }
                        } else {
                            if (ProductType.isPhone()) {
                                ImageLoaderUtils.loadImage(scene, isHasFilePos, groupData.getPositionInfo(), icon, new ImageLoadListener() {
                                    @Override
                                    public void onLoadComplete(final Bitmap bitmap) {
                                        if (bitmap != null && !bitmap.isRecycled()) {
                                            groupItem.setImageBitmap(bitmap);
                                        }
                                    }
                                });
                            } else {
                                ImageLoaderUtils.loadImage(isHasFilePos, groupData.getPositionInfo(), icon, new ImageLoadListener() {
                                    @Override
                                    public void onLoadComplete(final Bitmap bitmap) {
                                        if (bitmap != null && !bitmap.isRecycled()) {
                                            groupItem.setImageBitmap(bitmap);
                                        }
                                    }
                                });
                            }
                        }
                    } else {
                        // No icon: the item grows by 10% and shows a border image.
                        groupItem.setSize(groupItem.getWidth() * 1.1f, groupItem.getHeight() * 1.1f);
                        groupItem.setImageName("navigation_border.png");
                    }
                }
            }
        }
    }

    /**
     * Initialize SceneListBtn.
     */
    private void initSceneListBtn() {
        // Builds the toggle panel, disabled until showSceneListBtn. Phones get one icon panel near
        // the bottom-left of the visible area. Other products get a panel at z -6 holding a list
        // button and a back button side by side.
        float maxWidth2 = 0;
        float maxHeight2 = 0;
        float offsetZ = 0;

        if (ProductType.isPhone()) {
            // Portrait phones shrink the icon to 0.6; initListView reads these same fields later,
            // so the resize also moves the list.
            if (!scene.isLandScape()) {
                iconWidth = 0.6f;
                iconHeight = 0.6f;
            }
            LogUtil.d("initSceneListBtn", "iconWidth = " + iconWidth + " iconHeight = " + iconHeight);
            // Depth 0 in landscape, 4 in portrait; the visible height and width at that depth fix
            // the corner position.
            offsetZ = scene.isLandScape() ? 0 : 4;
            maxHeight2 = Utils.getMaxHeight(offsetZ);
            maxWidth2 = Utils.getMaxWidthByHeight(maxHeight2);
        }

        // The non-phone panel holds two icons with 0.18 between them: 2 * iconWidth + 0.18.
        float sceneBtnWidth = ProductType.isPhone() ? iconWidth : iconWidth * 2 + 0.18f;
        // Phones place the button one icon size in from the left and bottom edges: x = -maxWidth /
        // 2 + iconWidth.
        float btnOffsetX = ProductType.isPhone() ? -maxWidth2 / 2 + iconWidth : 0;
        float btnOffsetY = ProductType.isPhone() ? -maxHeight2 / 2 + iconHeight : 0;
        float btnOffsetZ = ProductType.isPhone() ? offsetZ : -6;

        sceneListBtn = new XPanel();
        sceneListBtn.setName("sceneBtnPanel");
        sceneListBtn.setSize(sceneBtnWidth, iconHeight);
        sceneListBtn.setCenterPosition(btnOffsetX, btnOffsetY, btnOffsetZ);
        // On phones the panel itself takes triggers ("sceneBtnPanel" in onGazeTrigger); elsewhere
        // the panel only tracks focus and its two children take triggers.
        sceneListBtn.setEventListener(ProductType.isPhone() ? this : sceneListBtnListener);
        sceneListBtn.setRenderOrder(getRenderOrder());
        if (ProductType.isPhone()) {
            sceneListBtn.setBackGround("scene_default.png");
            sceneListBtn.setEnableFovOffset(false);
        }
        scene.addActor(sceneListBtn);
        if (ProductType.isPhone()) {
            sceneListBtn.setLockInEye(true);
        }
        sceneListBtn.setEnabled(false);
        if (!ProductType.isPhone()) {
            XImageText listBtn = new XImageText("scene_focused.png", "scene_default.png");
            listBtn.setName("sceneListBtn");
            listBtn.setSize(iconWidth, iconHeight);
            listBtn.setSizeOfImage(iconWidth, iconHeight);
            listBtn.setTitle(scene.getString(R.string.scene_list), scene.getString(R.string.scene_list));
            listBtn.setTitleArrangementMode(XLabel.XArrangementMode.SingleRowNotMove, XLabel.XArrangementMode.SingleRowNotMove);
            // Titles are 1.2 icons wide and sit 0.05 below the icon's lower edge.
            listBtn.setSizeOfTitle(iconWidth * 1.2f, 0.16f);
            listBtn.setTitlePosition(0, -(iconHeight + 0.16f) / 2 - 0.05f);
            listBtn.setEventListener(this);

            XImageText backBtn = new XImageText("scene_back_focused.png", "scene_back_default.png");
            backBtn.setName("sceneBackBtn");
            backBtn.setSize(iconWidth, iconHeight);
            backBtn.setSizeOfImage(iconWidth, iconHeight);
            backBtn.setTitle(scene.getString(R.string.back), scene.getString(R.string.back));
            backBtn.setTitleArrangementMode(XLabel.XArrangementMode.SingleRowNotMove, XLabel.XArrangementMode.SingleRowNotMove);
            backBtn.setSizeOfTitle(iconWidth * 1.2f, 0.16f);
            backBtn.setTitlePosition(0, -(iconHeight + 0.16f) / 2 - 0.05f);
            backBtn.setEventListener(this);

            // Children sit at -(iconWidth / 2 + 0.08) and +(iconWidth / 2 + 0.08), so their
            // centres are one icon plus 0.16 apart.
            sceneListBtn.addChild(listBtn, new XActorGroup.LayoutParam(-iconWidth / 2 - 0.08f, 0, 0));
            sceneListBtn.addChild(backBtn, new XActorGroup.LayoutParam(iconWidth / 2 + 0.08f, 0, 0));
        }
    }

    /**
     * Fades the current page's slots, the page control and the category bar in (0 to 1) or out (1
     * to 0), over 200 ms on phones and 1000 ms elsewhere. Skipped while a fade or rotation runs.
     * The animator is built and started through scene.runOnUIThread, since ValueAnimator delivers
     * its callbacks on the looper of the starting thread.
     */
    private void startAlphaAnimation(final boolean isShow) {
        if (!isAlphaAnimating && !isAnimating) {
            scene.runOnUIThread(new Runnable() {
                @Override
                public void run() {
                    // Index range of the current page in sceneList, 5 to 9 on page 2; items are
                    // looked up by the name item_i and any not found are skipped.
                    final int firstIndex = currentSceneListPage * PAGE_SIZE - PAGE_SIZE;
                    final int endIndex = currentSceneListPage * PAGE_SIZE - 1;

                    ValueAnimator anim = ValueAnimator.ofFloat(isShow ? 0 : 1, isShow ? 1 : 0);
                    anim.setInterpolator(new LinearInterpolator());
                    anim.setDuration(ProductType.isPhone() ? 200 : 1000);
                    anim.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {

                        @Override
                        public void onAnimationUpdate(ValueAnimator animation) {
                            float animatedValue = (Float) animation.getAnimatedValue();
                            // With an empty list nothing fades, not even the page control or bar.
                            if (sceneList != null && sceneList.size() > 0 ) {
                                for (int i = 0; i < sceneList.size(); i++) {
                                    XPanel item = (XPanel) sceneListPanel.getChild("item_" + i);
                                    if (i >= firstIndex && i <= endIndex) {
                                        if (item != null) {
                                            item.setAlpha(animatedValue);
                                        }
                                    }
                                }
                                pageControlPanel.setAlpha(animatedValue);
                                if (groupPanel != null) {
                                    groupPanel.setAlpha(animatedValue);
                                }
                            }
                        }
                    });
                    anim.addListener(new AnimatorListenerAdapter() {
                        @Override
                        public void onAnimationEnd(Animator animation) {
                            super.onAnimationEnd(animation);
                            // Only a fade-out ends in hideSceneList, which disables the panels;
                            // non-phone products also call the navigation view's
                            // autoHideSceneList. A fade-in leaves the panels as showSceneList
                            // enabled them.
                            if (!isShow) {
                                hideSceneList();
                                if (!ProductType.isPhone()) {
                                    scene.getNavigationView().autoHideSceneList();
                                }
                            }
                            isAlphaAnimating = false;
                        }

                        @Override
                        public void onAnimationStart(Animator animation) {
                            super.onAnimationStart(animation);
                            // The busy flag is set when the animator starts, not when
                            // startAlphaAnimation is called.
                            isAlphaAnimating = true;
                        }
                    });
                    anim.start();
                }
            });
        }
    }

    /**
     * Scene list animation.
     */
    private void startRotateAnimation(final float value, final boolean isLeft) {
        // Turns each list item about the y axis by value over one second and cross-fades slots in
        // five steps of value / PAGE_SIZE, then rebinds the slots. isLeft compares the current
        // page with the one after it; otherwise the previous page with the current one. Needs the
        // list actors built by initListView.
        int firstIndex = 0;
        int endIndex = 0;
        // The enabled range spans two pages: from page 2, isLeft gives 5 to 14 and the other
        // direction 0 to 9.
        firstIndex = (isLeft ? currentSceneListPage : currentSceneListPage - 1) * PAGE_SIZE - PAGE_SIZE;
        endIndex = (isLeft ? currentSceneListPage + 1 : currentSceneListPage) * PAGE_SIZE - 1;
        Log.d(TAG, "startRotateAnimation firstIndex = " + firstIndex + " endIndex = " + endIndex);
        if (sceneList != null && sceneList.size() > 0 ) {
            for (int i = 0; i < sceneList.size(); i++) {
                XPanel item = (XPanel) sceneListPanel.getChild("item_" + i);
                //Set the list item's animation attributes
                if (i >= firstIndex && i <= endIndex) {
                    item.setEnabled(true);
                } else {
                    item.setEnabled(false);
                }
            }
        }

        scene.runOnUIThread(new Runnable() {
            @Override
            public void run() {
                ValueAnimator anim = ValueAnimator.ofFloat(0, value);
                anim.setInterpolator(new LinearInterpolator());
                anim.setDuration(1000);
                anim.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {

                    @Override
                    public void onAnimationUpdate(ValueAnimator animation) {
                        float animatedValue = (Float) animation.getAnimatedValue();
                        Log.d(TAG, "animatedValue = " + animatedValue);
                        if (sceneList != null && sceneList.size() > 0 && sceneListPanel != null && sceneListPanel.getChildCount() > 0) {
                            for (int i = 0; i < sceneList.size(); i++) {
                                // Rotation is incremental: each frame turns items by the change
                                // since the last frame, kept in preValue, so after the final frame
                                // the total turn equals value.
                                float angle = (animatedValue - preValue);
                                XPanel item = (XPanel) sceneListPanel.getChild("item_" + i);
                                item.rotateBy(0, angle, 0);
                            }

                            // Each step is a fifth of the sweep; for value 90 the steps fall at
                            // 18, 36, 54, 72 and 90.
                            float delta = value / PAGE_SIZE;

                            if (isLeft) {
                                int remainder = sceneList.size() % PAGE_SIZE;
                                // Number of scenes on the compared page: with 12 scenes on page 1,
                                // 12 / 5 = 2 > 1 gives a full 5; on page 2, 2 > 2 fails and the
                                // remainder 2 is used. Slots past this count are not faded.
                                int matchCount = sceneList.size() / PAGE_SIZE > currentSceneListPage ? PAGE_SIZE : remainder;
                                // Once the first step is reached, the last slot of the current
                                // page fades in as animatedValue / delta; when the page is full,
                                // the slot four past the next page's start fades out. On page 1
                                // these are item_4 and item_9.
                                if (animatedValue >= delta) {
                                    XPanel item = (XPanel) sceneListPanel.getChild("item_" + (currentSceneListPage*PAGE_SIZE - 1));
                                    item.setAlpha(animatedValue/delta);
                                    if (matchCount == PAGE_SIZE) {
                                        XPanel item2 = (XPanel) sceneListPanel.getChild("item_" + (currentSceneListPage*PAGE_SIZE + 4));
                                        item2.setAlpha(1 - animatedValue/delta);
                                    }
                                } else if (animatedValue >= 2 * delta && animatedValue < delta) {
                                    XPanel item = (XPanel) sceneListPanel.getChild("item_" + (currentSceneListPage*PAGE_SIZE - 1));
                                    item.setAlpha(1);
                                    if (matchCount == PAGE_SIZE) {
                                        XPanel item2 = (XPanel) sceneListPanel.getChild("item_" + (currentSceneListPage*PAGE_SIZE + 4));
                                        item2.setAlpha(0);
                                    }
                                    XPanel item2 = (XPanel) sceneListPanel.getChild("item_" + (currentSceneListPage*PAGE_SIZE - 2));
                                    item2.setAlpha(animatedValue/(2 * delta));
                                    if (matchCount >= 4) {
                                        XPanel item3 = (XPanel) sceneListPanel.getChild("item_" + (currentSceneListPage*PAGE_SIZE + 3));
                                        item3.setAlpha(1 - animatedValue/(2 * delta));
                                    }
                                } else if (animatedValue >= 3 * delta && animatedValue < 2 * delta) {
                                    XPanel item = (XPanel) sceneListPanel.getChild("item_" + (currentSceneListPage*PAGE_SIZE - 2));
                                    item.setAlpha(1);
                                    if (matchCount >= 4) {
                                        XPanel item2 = (XPanel) sceneListPanel.getChild("item_" + (currentSceneListPage*PAGE_SIZE + 3));
                                        item2.setAlpha(0);
                                    }
                                    XPanel item2 = (XPanel) sceneListPanel.getChild("item_" + (currentSceneListPage*PAGE_SIZE - 3));
                                    item2.setAlpha(animatedValue/(3 * delta));
                                    if (matchCount >= 3) {
                                        XPanel item3 = (XPanel) sceneListPanel.getChild("item_" + (currentSceneListPage*PAGE_SIZE + 2));
                                        item3.setAlpha(1 - animatedValue/(3 * delta));
                                    }
                                } else if (animatedValue >= 4 * delta && animatedValue < 3 * delta) {
                                    XPanel item = (XPanel) sceneListPanel.getChild("item_" + (currentSceneListPage*PAGE_SIZE - 3));
                                    item.setAlpha(1);
                                    if (matchCount >= 3) {
                                        XPanel item2 = (XPanel) sceneListPanel.getChild("item_" + (currentSceneListPage*PAGE_SIZE + 2));
                                        item2.setAlpha(0);
                                    }
                                    XPanel item2 = (XPanel) sceneListPanel.getChild("item_" + (currentSceneListPage*PAGE_SIZE - 4));
                                    item2.setAlpha(animatedValue/(4 * delta));
                                    if (matchCount >= 2) {
                                        XPanel item3 = (XPanel) sceneListPanel.getChild("item_" + (currentSceneListPage*PAGE_SIZE + 1));
                                        item3.setAlpha(1 - animatedValue/(4 * delta));
                                    }
                                } else if (animatedValue >= 5 * delta && animatedValue < 4 * delta) {
                                    XPanel item = (XPanel) sceneListPanel.getChild("item_" + (currentSceneListPage*PAGE_SIZE - 4));
                                    item.setAlpha(1);
                                    if (matchCount >= 2) {
                                        XPanel item2 = (XPanel) sceneListPanel.getChild("item_" + (currentSceneListPage*PAGE_SIZE + 1));
                                        item2.setAlpha(0);
                                    }
                                    XPanel item2 = (XPanel) sceneListPanel.getChild("item_" + (currentSceneListPage*PAGE_SIZE - 5));
                                    item2.setAlpha(animatedValue/(5 * delta));
                                    if (matchCount >= 1) {
                                        XPanel item3 = (XPanel) sceneListPanel.getChild("item_" + (currentSceneListPage*PAGE_SIZE));
                                        item3.setAlpha(1 - animatedValue/(5 * delta));
                                    }
                                }
                            } else {
                                // The other direction compares against the previous page, with the
                                // same matchCount rule and the fades reversed.
                                int nextPage = currentSceneListPage - 1;
                                int remainder = sceneList.size() % PAGE_SIZE;
                                int matchCount = sceneList.size() / PAGE_SIZE > nextPage ? PAGE_SIZE : remainder;
                                // First step: the start of the page before the previous one,
                                // (nextPage - 1) * 5, fades out as 1 - animatedValue / delta. When
                                // the previous page has a scene, its first slot, nextPage * 5,
                                // fades in.
                                if (animatedValue <= delta) {
                                    XPanel item = (XPanel) sceneListPanel.getChild("item_" + (nextPage*PAGE_SIZE - 5));
                                    item.setAlpha(1 - animatedValue/delta);
                                    if (matchCount >= 1) {
                                        XPanel item2 = (XPanel) sceneListPanel.getChild("item_" + (nextPage*PAGE_SIZE));
                                        item2.setAlpha(animatedValue/delta);
                                    }
                                } else if (animatedValue <= 2 * delta && animatedValue > delta) {
                                    XPanel item = (XPanel) sceneListPanel.getChild("item_" + (nextPage*PAGE_SIZE - 5));
                                    item.setAlpha(0);
                                    if (matchCount >= 1) {
                                        XPanel item2 = (XPanel) sceneListPanel.getChild("item_" + (nextPage*PAGE_SIZE));
                                        item2.setAlpha(1);
                                    }
                                    XPanel item2 = (XPanel) sceneListPanel.getChild("item_" + (nextPage*PAGE_SIZE - 4));
                                    item2.setAlpha(1 - animatedValue/(2 * delta));
                                    if (matchCount >= 2) {
                                        XPanel item3 = (XPanel) sceneListPanel.getChild("item_" + (nextPage*PAGE_SIZE + 1));
                                        item3.setAlpha(animatedValue/(2 * delta));
                                    }
                                } else if (animatedValue <= 3 * delta && animatedValue > 2 * delta) {
                                    XPanel item = (XPanel) sceneListPanel.getChild("item_" + (nextPage*PAGE_SIZE - 4));
                                    item.setAlpha(0);
                                    if (matchCount >= 2) {
                                        XPanel item2 = (XPanel) sceneListPanel.getChild("item_" + (nextPage*PAGE_SIZE + 1));
                                        item2.setAlpha(1);
                                    }
                                    XPanel item2 = (XPanel) sceneListPanel.getChild("item_" + (nextPage*PAGE_SIZE - 3));
                                    item2.setAlpha(1 - animatedValue/(3 * delta));
                                    if (matchCount >= 3) {
                                        XPanel item3 = (XPanel) sceneListPanel.getChild("item_" + (nextPage*PAGE_SIZE + 2));
                                        item3.setAlpha(animatedValue/(3 * delta));
                                    }
                                } else if (animatedValue <= 4 * delta && animatedValue > 3 * delta) {
                                    XPanel item = (XPanel) sceneListPanel.getChild("item_" + (nextPage*PAGE_SIZE - 3));
                                    item.setAlpha(0);
                                    if (matchCount >= 3) {
                                        XPanel item2 = (XPanel) sceneListPanel.getChild("item_" + (nextPage*PAGE_SIZE + 2));
                                        item2.setAlpha(1);
                                    }
                                    XPanel item2 = (XPanel) sceneListPanel.getChild("item_" + (nextPage*PAGE_SIZE - 2));
                                    item2.setAlpha(1 - animatedValue/(4 * delta));
                                    if (matchCount >= 4) {
                                        XPanel item3 = (XPanel) sceneListPanel.getChild("item_" + (nextPage*PAGE_SIZE + 3));
                                        item3.setAlpha(animatedValue/(4 * delta));
                                    }
                                } else if (animatedValue <= 5 * delta && animatedValue > 4 * delta) {
                                    XPanel item = (XPanel) sceneListPanel.getChild("item_" + (nextPage*PAGE_SIZE - 2));
                                    item.setAlpha(0);
                                    if (matchCount >= 4) {
                                        XPanel item2 = (XPanel) sceneListPanel.getChild("item_" + (nextPage*PAGE_SIZE + 3));
                                        item2.setAlpha(1);
                                    }
                                    XPanel item2 = (XPanel) sceneListPanel.getChild("item_" + (nextPage*PAGE_SIZE - 1));
                                    item2.setAlpha(1 - animatedValue/(5 * delta));
                                    if (matchCount == 5) {
                                        XPanel item3 = (XPanel) sceneListPanel.getChild("item_" + (nextPage*PAGE_SIZE + 4));
                                        item3.setAlpha(animatedValue/(5 * delta));
                                    }
                                }
                            }
                            // Saved after the fades so the next frame rotates relative to this
                            // one.
                            preValue = animatedValue;
                        }
                    }
                });
                anim.addListener(new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationStart(Animator animation) {
                        super.onAnimationStart(animation);
                        isAnimating = true;
                    }

                    @Override
                    public void onAnimationEnd(Animator animation) {
                        super.onAnimationEnd(animation);
                        isAnimating = false;
                        // Reset so the next rotation starts from 0, then the slots are rebound for
                        // the new page.
                        preValue = 0;
                        updateImage();
                    }
                });
                anim.start();
            }
        });
    }

    /**
     * Switch to the scene of the triggered list item.
     * @param actorName name of the triggered item
     */
    private void switchScene(String actorName) {
        // Closes the list before switching: all three panels are disabled and, on non-phone
        // products, the navigation view is hidden.
        if (sceneListPanel.isEnabled()) {
            sceneListPanel.setEnabled(false);
        }
        if (pageControlPanel.isEnabled()) {
            pageControlPanel.setEnabled(false);
        }
        if (groupPanel != null && groupPanel.isEnabled()) {
            groupPanel.setEnabled(false);
        }

        if (!ProductType.isPhone()) {
            scene.getNavigationView().hide();
        }
        Log.d(TAG, "switchScene actorName = "+ actorName);
        String[] array = actorName.split("_");
        if (array.length == 2) {
            // Slot number from a name such as "scene_3", turned into a list index on the current
            // page: page 2 gives (2 - 1) * 5 + 3 = 8. An index at or past the end of the list is
            // ignored.
            int position = Integer.parseInt(array[1]);
            position = (currentSceneListPage - 1) * PAGE_SIZE + position;
            Log.d(TAG, "switchScene position = " + position);
            if (scene != null && sceneList != null && position < sceneList.size()) {
                SceneData data = sceneList.get(position);
               if (ProductType.isPhone()) {
                   // Phones report the chosen scene id through the scene's message channel.
                   scene.sendMessage(MessageHelper.buildMessageObject(8, 2, data.getSceneId()));
               }
                // The force flag brackets this one call, so it applies to this switch only.
                scene.setForceSwitch(true);
                scene.switchScene(data);
                scene.setForceSwitch(false);
            }
        }
    }

    /**
     * 更新列表item的信息
     */
    final void updateImage() {
        // Rebinds the five slots to the current page. It first disables every slot, so slots
        // unused on a short last page stay hidden, then enables and fills slots for indices
        // beginIndex to endIndex - 1. A thumbnail reuses a texture already created under the
        // scene's texture name; otherwise it loads from the path and creates that texture when the
        // bitmap arrives.
        if (sceneList == null || sceneList.size() == 0) {
            return;
        }
        int beginIndex = (currentSceneListPage - 1) * PAGE_SIZE;
        // End is exclusive. With 12 scenes, page 3 has begin 10 and 12 - 10 = 2 <= 5, so end is 12
        // and only slots 0 and 1 show; page 2 has begin 5 and 7 > 5, so end is 10.
        int endIndex = ((sceneList.size() - beginIndex) <= PAGE_SIZE ? sceneList.size() : beginIndex + 5);
        for (int i = 0; i < PAGE_SIZE; i++) {
            XPanel item = (XPanel) sceneListPanel.getChild("item_" + i);
            item.setEnabled(false);
        }

        // Only indices on the current page do work; slot = index % PAGE_SIZE, so index 8 uses
        // item_3 and scene_3.
        for (int i = 0; i < sceneList.size(); i++) {
            if (i >= beginIndex && i < endIndex) {
                final SceneData sceneData = sceneList.get(i);
                final XPanel item = (XPanel) sceneListPanel.getChild("item_" + i % PAGE_SIZE);
                item.setEnabled(true);
                // This local XImageText shadows the scene field; this.scene is used below where
                // the CreatorAllBaseScene is needed.
                final XImageText scene = (XImageText) item.getChild("scene_" + i % PAGE_SIZE);
                if (scene != null) {
                    scene.setTitle(sceneData.getName(), sceneData.getName());
                    final String textureName = sceneData.getTextureName();
                    if (PicturesUtil.isBitmapTextureCreated(textureName)) {
                        scene.setImgName(textureName, textureName);
                    } else {
                        String path = sceneData.getPath();
                        if (!TextUtils.isEmpty(path)) {
                            // The tag records the requested source; updateView's loader callback
                            // compares results against it.
                            if (Constants.TAG_ISLOCAL) {
                                scene.setTag("file://" + path);
                            } else {
                                scene.setTag(path);
                            }
                            LogUtil.d("updateImage", " path = " + path);
                            // Paths ending in "ktx" load asynchronously when packages are
                            // encrypted, the result serving as image name; otherwise they are read
                            // from SD card storage.
                            if (path.endsWith("ktx")) {
                                if (CreatorHelper.isNpxEncrypted) {
                                    ImageLoaderUtils.loadImage(this.scene, sceneData.getPositionInfo(), path, new KtxLoadListener() {
                                        @Override
                                        public void onLoadComplete(String path) {
                                            scene.setImgName(path, path);
                                        }
                                    });
                                } else {
                                    if (scene.getImage() != null) {
                                        scene.getImage().setImageName(path, path, XUI.Location.SDCARD);
                                    }
                                }
                            } else {
                                if (ProductType.isPhone()) {
                                    ImageLoaderUtils.loadImage(this.scene, sceneData.isHasFilePos(), sceneData.getPositionInfo(), path, new ImageLoadListener() {
                                        @Override
                                        public void onLoadComplete(final Bitmap bitmap) {
                                            if (bitmap != null && !bitmap.isRecycled()) {
                                                // Creating the texture under the scene's texture
                                                // name lets a later updateImage find it and skip
                                                // loading; SceneTextureCreateListener shows it on
                                                // this thumbnail once created.
                                                PicturesUtil.createBitmapTexture(bitmap, textureName, new SceneTextureCreateListener(scene));
                                            }
                                        }
                                    });
                                } else {
                                    ImageLoaderUtils.loadImage(sceneData.isHasFilePos(), sceneData.getPositionInfo(), path, new ImageLoadListener() {
                                        @Override
                                        public void onLoadComplete(final Bitmap bitmap) {
                                            if (bitmap != null && !bitmap.isRecycled()) {
                                                PicturesUtil.createBitmapTexture(bitmap, textureName, new SceneTextureCreateListener(scene));
                                            }
                                        }
                                    });
                                }
                            }
                        }
                    }
                    // Enabled at once, before any asynchronous load finishes, so the thumbnail
                    // shows the image it already had until then.
                    scene.setEnabled(true);
                }
            }
        }
    }

    /**
     * Binds up to the first ten scenes to slots by their own index, filling title and thumbnail as
     * updateImage does. It shows the children mark_i for primary scenes and typeImg_i for NPU
     * scenes when they exist. The loader callback drops a result whose URI no longer matches the
     * thumbnail's tag, and otherwise stores the bitmap on the SceneData before turning it into a
     * texture.
     */
    private void updateView() {
        for (int i = 0; i < sceneList.size(); i++) {
            if (i < 10) {
                final SceneData sceneData = sceneList.get(i);
                final XPanel item = (XPanel) sceneListPanel.getChild("item_" + i);
                final XImageText scene = (XImageText) item.getChild("scene_" + i);
                XImageText collectImg = (XImageText) item.getChild("mark_" + i);
                XImage typeImg = (XImage) item.getChild("typeImg_" + i);
                if (scene != null) {
                    scene.setTitle(sceneData.getName(), sceneData.getName());
                    final String textureName = sceneData.getTextureName();
                    if (PicturesUtil.isBitmapTextureCreated(textureName)) {
                        scene.setImgName(textureName, textureName);
                    } else {
                        String path = sceneData.getPath();
                        if (!TextUtils.isEmpty(path)) {
                            if (Constants.TAG_ISLOCAL) {
                                scene.setTag("file://" + path);
                            } else {
                                scene.setTag(path);
                            }
                            ImageLoaderUtils.loadImage(true, path, new SimpleImageLoadingListener() {
                                @Override
                                public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                                    if (imageUri.equals(scene.getTag())) {
                                        sceneData.setBitmap(loadedImage);
                                        if (loadedImage != null && !loadedImage.isRecycled()) {
                                            PicturesUtil.createBitmapTexture(loadedImage, textureName, new SceneTextureCreateListener(scene));
                                        }
                                    }
                                }
                            });
                        }
                    }
                    scene.setEnabled(true);
                }

                if (collectImg != null) {
                    if (sceneData.isPrimaryScene()) {
                        collectImg.setEnabled(true);
                    } else {
                        collectImg.setEnabled(false);
                    }
                }
                if (typeImg != null) {
                    typeImg.setEnabled(sceneData.getType() == SceneData.TYPE.NPU);
                }
            }
        }
    }

    /**
     * Change page.
     * @param page the page to show
     */
    public void changePage(int page) {
        // Jumps straight to a page, with no range check and no phone message; callers pass 1 to
        // totalSceneListPage. A page past the end leaves each slot disabled, because updateImage
        // then finds no index in range.
        if (page != currentSceneListPage && !isAnimating && !isAlphaAnimating) {
            currentSceneListPage = page;
            pageNum.setTextContent(currentSceneListPage + "/" + totalSceneListPage);
            updateImage();
        }
    }

    /**
     * Every top-level panel built here uses this order: the phone global constant on phones, 200
     * elsewhere.
     */
    public int getRenderOrder() {
        return ProductType.isPhone() ? Constants.RENDER_ORDER_PHONE_GLOBAL : 200;
    }

    /**
     * Hide the scene list.
     */
    public void hideSceneList() {
        // Sets the open/closed flags in CreatorHelper and cancels a pending auto-hide on non-phone
        // products. Then it disables the three panels, which requires initListView to have built
        // the list and page control.
        CreatorHelper.isSceneListClose = true;
        CreatorHelper.isSceneListOpen = false;
        if (!ProductType.isPhone() && handler != null) {
            handler.removeCallbacks(hideSceneListRunnable);
        }
        if (sceneListPanel.isEnabled()) {
            sceneListPanel.setEnabled(false);
        }
        if (pageControlPanel.isEnabled()) {
            pageControlPanel.setEnabled(false);
        }
        if (groupPanel != null && groupPanel.isEnabled()) {
            groupPanel.setEnabled(false);
        }
    }

    /**
     * Hide the SceneListBtn.
     */
    public void hideSceneListBtn() {
        // Requires initSceneListBtn to have run, which the constructor skips when withoutBtn is
        // true.
        if (sceneListBtn.isEnabled()) {
            sceneListBtn.setEnabled(false);
        }
    }

    /**
     * Initiate the SceneList and add data to the scene list.
     * @param sceneList scenes to show
     */
    public void init(List<SceneData> sceneList) {
        // Entry point for a ready-made list: resets to page 1, builds the actors and binds the
        // first page. Null or empty lists are ignored and earlier state is kept. Each call runs
        // initListView, which creates and adds a new set of panels.
        if (sceneList == null || sceneList.size() == 0) {
            return;
        }
        this.sceneList = sceneList;
        currentSceneListPage = 1;
        totalSceneListPage = getTotalPage(this.sceneList.size());
        isSceneListLoaded = true;

        initListView();
        updateImage();
    }

    /**
     * Whether the scene list button is enabled.
     */
    public boolean isSceneListBtnEnabled() {
        // False until the button exists, so panels built with withoutBtn report false.
        return sceneListBtn != null && sceneListBtn.isEnabled();
    }

    /**
     * Whether the scene list is visible.
     */
    public boolean isSceneListEnabled() {
        return sceneListPanel != null && sceneListPanel.isEnabled();
    }

    /**
     * Whether the scene list has been loaded.
     */
    public boolean isSceneListLoaded() {
        return isSceneListLoaded;
    }

    /**
     * Handles triggers from the thumbnails, page controls, buttons and category items that
     * register this object. During a drag on the scene model it returns false without acting. With
     * the phone centre view shown, or a key press already consumed, it returns true without
     * acting. Otherwise the actor name picks the action, and true marks the trigger handled.
     */
    @Override
    public boolean onGazeTrigger(XActor actor) {
        if (scene != null) {
            if (scene.getBaseSceneModel() != null && scene.getBaseSceneModel().isDragging()) {
                return false;
            }
            if ((ProductType.isPhone() && scene.isShowCenter) || scene.isOnKeyDownConsume) {
                return true;
            }
        }

        String name = actor.getName();
        if ("pageLeft".equals(name)) {
            goLeft();
            return true;
        } else if ("pageRight".equals(name)) {
            goRight();
            return true;
        } else if ("collapseBtn".equals(name)) {
            // Collapse fades the list out; phones also send the same message as a hide from the
            // phone button, second field 0.
            hideSceneListWithAlpha();
            if (ProductType.isPhone()) {
                scene.sendMessage(MessageHelper.buildMessageObject(8, 0, -1));
            }
            return true;
        } else if ("sceneBtnPanel".equals(name)) {
            // Phone toggle: hides or shows by the current state, sending second field 1 after
            // showing and 0 after hiding.
            if (ProductType.isPhone()) {
                int type = 0;
                if (isSceneListEnabled()) {
                    hideSceneList();
                } else {
                    showSceneList();
                    type = 1;
                }
                scene.sendMessage(MessageHelper.buildMessageObject(8, type, -1));
            }
            return true;
        } else if ("sceneListBtn".equals(name)) {
            // The non-phone list button opens the list and hides the button panel; on phones this
            // name goes unhandled and falls through to false.
            if (!ProductType.isPhone()) {
                showSceneList();
                if (sceneListBtn != null) {
                    sceneListBtn.setEnabled(false);
                }
                return true;
            }
        } else if ("sceneBackBtn".equals(name)) {
            scene.sceneBack();
            return true;
        }  else if (name.startsWith("scene_")) {
            // Thumbnails faded to alpha 0 do not switch, but the trigger still counts as handled.
            if (actor.getAlpha() > 0) {
                switchScene(name);
            }
            return true;
        } else if (name.startsWith("groupItem") && actor != previousGroupItem) {
            changeGroup(actor, name);
            return true;
        }
        return false;
    }

    /**
     * Gaze enter and exit need no handling here; focus is tracked by sceneListBtnListener and
     * sceneListListener.
     */
    @Override
    public void onGazeEnter(XActor actor) {

    }

    @Override
    public void onGazeExit(XActor actor) {

    }

    @Override
    public void onAnimation(XActor actor, boolean isStart) {

    }

    /**
     * Show the scene list.
     */
    public void showSceneList() {
        // Starts the fade-in and enables the panels at once, so the animator drives their alpha
        // from 0 upward. Without a built list the panels are left alone. On BasicVr an auto-hide
        // is posted for 3000 ms later, and hideSceneListRunnable skips it while the list has gaze.
        if (sceneListPanel != null) {
            startAlphaAnimation(true);
            CreatorHelper.isSceneListClose = false;
            CreatorHelper.isSceneListOpen = true;
            if (sceneListPanel != null && !sceneListPanel.isEnabled()) {
                sceneListPanel.setEnabled(true);
            }
            if (pageControlPanel != null && !pageControlPanel.isEnabled()) {
                pageControlPanel.setEnabled(true);
            }
            if (groupPanel != null && !groupPanel.isEnabled()) {
                groupPanel.setEnabled(true);
            }
        }
        if (ProductType.isBasicVr()) {
            handler.postDelayed(hideSceneListRunnable, 3000);
        }
    }

    /**
     * Show the SceneListBtn.
     */
    public void showSceneListBtn() {
        // Phones only enable the button. Other products show it only while the list is hidden: it
        // moves to the gaze position, it and its children are enabled, and an auto-hide is posted
        // for 3000 ms later.
        if (ProductType.isPhone()) {
            sceneListBtn.setEnabled(true);
        } else {
            if (!sceneListPanel.isEnabled()) {
                sceneListBtn.moveToGazePosition();
                if (!sceneListBtn.isEnabled()) {
                    sceneListBtn.setEnabled(true);
                    List<XActor> children = sceneListBtn.getChildren();
                    if (children != null && children.size() > 0) {
                        for (XActor actor : children) {
                            if (!actor.isEnabled()) {
                                actor.setEnabled(true);
                            }
                        }
                    }
                }
                handler.postDelayed(hideSceneListBtnRunnable, 3000);
            }
        }
    }

    /**
     * Focus tracking for the non-phone button panel: gaze exit restarts the 3000 ms hide timer
     * while the button is shown. A trigger on the panel itself is reported as handled only when no
     * drag is running.
     */
    public IXActorEventListener sceneListBtnListener = new IXActorEventListener() {
        @Override
        public void onGazeEnter(XActor actor) {
            isSceneListBtnFocused = true;
        }

        @Override
        public void onGazeExit(XActor actor) {
            Log.d(TAG, "sceneListBtnListener onGazeExit");
            isSceneListBtnFocused = false;
            handler.removeCallbacks(hideSceneListBtnRunnable);
            if (sceneListBtn.isEnabled()) {
                handler.postDelayed(hideSceneListBtnRunnable, 3000);
            }
        }

        @Override
        public boolean onGazeTrigger(XActor actor) {
            if (scene == null || scene.getBaseSceneModel() == null) {
                return true;
            } else {
                return !scene.getBaseSceneModel().isDragging();
            }
        }

        @Override
        public void onAnimation(XActor actor, boolean isStart) {

        }
    };

    /**
     * Focus tracking for the non-phone list slots and category bar; only BasicVr records focus and
     * restarts the 3000 ms auto-hide on gaze exit. Triggers return false, left unhandled.
     */
    public IXActorEventListener sceneListListener = new IXActorEventListener() {
        @Override
        public void onGazeEnter(XActor actor) {
            if (ProductType.isBasicVr()) {
                isSceneListFocused = true;
            }
        }

        @Override
        public void onGazeExit(XActor actor) {
            if (ProductType.isBasicVr()) {
                Log.d(TAG, "sceneListListener onGazeExit");
                isSceneListFocused = false;
                handler.removeCallbacks(hideSceneListRunnable);
                if (sceneListPanel.isEnabled()) {
                    handler.postDelayed(hideSceneListRunnable, 3000);
                }
            }
        }

        @Override
        public boolean onGazeTrigger(XActor actor) {
            return false;
        }

        @Override
        public void onAnimation(XActor actor, boolean isStart) {

        }
    };

    /**
     * Auto-hide for the list: fades it out unless gaze is on it when the delay ends.
     */
    public Runnable hideSceneListRunnable = new Runnable() {
        @Override
        public void run() {
            if (!isSceneListFocused) {
                hideSceneListWithAlpha();
            }
        }
    };

    /**
     * Auto-hide for the button: hides it unless gaze is on it when the delay ends.
     */
    public Runnable hideSceneListBtnRunnable = new Runnable() {
        @Override
        public void run() {
            if (!isSceneListBtnFocused) {
                hideSceneListBtn();
            }
        }
    };

    /**
     * Entry point from category data: keeps its own copy of the category entries, stores mode and
     * showType, and builds SceneData for the first category's sub-categories for init(List).
     * showType must be stored before that call, because initListView picks the layout from it.
     * Null or empty input only logs and returns.
     */
    public void init(int mode, int showType, final List<CategoryData> categoryList) {
        if (categoryList == null || categoryList.size() == 0) {
            Log.d(TAG, "init: empty");
            return;
        }
        this.categoryList.clear();
        this.categoryList.addAll(categoryList);
        this.mode = mode;
        this.showType = showType;

        List<SubCategoryData> subCategoryList = categoryList.get(0).getSubCategory();
        if (subCategoryList != null && subCategoryList.size() > 0) {
            List<SceneData> sceneList = new ArrayList<>();
            // Hex identity hash of the owning scene, appended to each texture name so the names
            // used for PicturesUtil lookups differ between scene objects.
            String keySeed = Integer.toHexString(System.identityHashCode(scene));
            for (SubCategoryData data : subCategoryList) {
                SceneData sceneData = new SceneData();
                sceneData.setSceneId(data.getSceneId());
                sceneData.setName(data.getName());
                sceneData.setTextureName(data.getTextureName() + "_" + keySeed);
                sceneData.setPath(data.getIcon());
                sceneData.setHasFilePos(data.isHasFilePos());
                sceneData.setPositionInfo(data.getPositionInfo());
                int linkType = data.getLinkType();
                // Link types 0 and 1 are NPT, 2 and 3 are NPU
                if (linkType == 0 || linkType == 1) {
                    sceneData.setType(SceneData.TYPE.NPT);
                } else if (linkType == 2 || linkType == 3) {
                    sceneData.setType(SceneData.TYPE.NPU);
                }
                sceneList.add(sceneData);
            }
            init(sceneList);
        }

        // Non-phone products mark the navigation view as having a scene list even when the first
        // category had no sub-categories and no list was built.
        if (!ProductType.isPhone()) {
            scene.getNavigationView().setHasSceneList(true);
        }
    }

    /**
     * Closes the list, then switches to the first scene in sceneList with this id; an unknown id
     * only closes the list. Needs the panels built by initListView.
     */
    public void switchScene(int sceneId) {
        if (sceneListPanel.isEnabled()) {
            sceneListPanel.setEnabled(false);
        }
        if (pageControlPanel.isEnabled()) {
            pageControlPanel.setEnabled(false);
        }
        if (groupPanel != null && groupPanel.isEnabled()) {
            groupPanel.setEnabled(false);
        }

        if (sceneList != null) {
            for (SceneData sceneData : sceneList) {
                if (sceneId == sceneData.getSceneId()) {
                    scene.setForceSwitch(true);
                    scene.switchScene(sceneData);
                    scene.setForceSwitch(false);
                    break;
                }
            }
        }
    }

    /**
     * Callback for one thumbnail: once PicturesUtil reports the texture created, it shows that
     * texture by name in both states; on failure the thumbnail keeps its current image.
     */
    public class SceneTextureCreateListener implements IXBitmapTextureCreateSuccessListener {
        public XImageText scene;

        private SceneTextureCreateListener(XImageText scene) {
            this.scene = scene;
        }

        @Override
        public void onCreateSuccess(String name, boolean isSuccess) {
            if (isSuccess) {
                scene.setImgName(name, name);
            }
        }
    }

    /**
     * Selects a category by index: finds "groupItem_" + position in the bar and passes it to
     * changeGroup. Unlike a gaze trigger it does not skip the tab already selected, so that
     * category reloads at page 1. Does nothing without a bar or a matching item.
     */
    public void changeGroup(int position) {
        if (groupPanel != null) {
            String name = "groupItem_" + position;
            XActor target = groupPanel.getChild(name);
            if (target != null) {
                changeGroup(target, name);
            }
        }
    }
}
