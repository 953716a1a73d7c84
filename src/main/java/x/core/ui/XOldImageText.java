/*
 * Keeps the state of a two-state actor that shows a selected and an unselected image, a title for
 * each state, and extra image, icon and background layers, and passes it to the XUI singleton.
 * Layer, icon and background adds made before getJniPointer() is non-zero are queued in layers,
 * and act() forwards the queue to XUI on later ticks; once the pointer is set, adds go to XUI
 * directly. Image setters hand each new name to PicturesUtil.createBitmap, whose callback
 * listeners feed the name back into the same setters. Gaze strings are parsed into per-id
 * LayerListener records, which fire enter and exit callbacks and decide which listener answers
 * handleGazeTrigger. Getters expose ratios, ordinals and 0..1 colour components as plain numbers.
 */
package x.core.ui;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;

import app.text.StringUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import x.core.listener.IXActorEventListener;
import x.core.listener.IXBitmapTextureCreateSuccessListener;
import x.core.listener.IXImageTextIconListener;
import x.core.listener.IXImageTextImageLayerListener;
import x.core.util.PicturesUtil;
import x.core.util.XLog;
import x.core.util.XVec2;

@Deprecated
public class XOldImageText extends XActor {

    public static final String IS_AIMMING_ICON = "IsAimmingIcon";
    public static final String TAG = "XOldImageText";

    public int currentBackgroundLayerID = 0;
    public int currentIconLayerID = 0;
    /**
     * Written only by setWeightRatio and setHeightRatio and read back through
     * nativeGetWeightRatioOfAppTex and nativeGetHeightRatioOfAppTex; nothing in this class scales
     * by them itself.
     */
    public float weightRatioOfAppTex = 1.5f;
    public float heightRatioOfAppTex = 0.2f;

    /**
     * Only the ordinal of a constant is sent to XUI, so reordering or inserting constants changes
     * the integers sent for every strategy.
     */
    public static enum AttachStrategy {
        AttachStrategy_UnSelectedBack, // 0
        AttachStrategy_UnSelectedFront, // 1
        AttachStrategy_SelectedBack, // 2
        AttachStrategy_SelectedFront, // 3
    }

    /**
     * Its ordinal is sent to XUI. setImageLayerAnimation also compares it by identity against
     * ImageLayer.iconType, so queued layers must carry the same constant the caller later passes.
     */
    public static enum LayerToAttach {
        UnSelected,
        Selected,
    }

    /**
     * setAnimation writes frames, dis and animationType as one group, and invalidates only when at
     * least one of them differs.
     */
    public int frames = 15;
    public float dis = 1.1f;
    public AnimationType animationType = AnimationType.NULLAnimation;

    /**
     * setImageLayerAnimation sends the ordinal and stores it in ImageLayer.animationType as a
     * plain int.
     */
    public static enum AnimationType {
        NULLAnimation,
        Transform,
        Scale,
    }

    /**
     * Per-layer-id gaze record with two separate channels. The check channel is state, isEnter and
     * listener, driven by setImageLayerCheckState. The front channel is isFrontSelected and
     * onFrontSelectedChangedListener, driven by setImageLayerFrontState.
     */
    public static class LayerListener {
        public int id;
        /**
         * Set by setImageLayerCheckState and cleared by setImagetLayerActive when a layer is
         * deactivated. handleGazeTrigger and handleLayerListener only forward to records whose
         * state is true.
         */
        public boolean state;
        /**
         * Makes onGazeEnter fire once per entry: it is set when enter fires and cleared when exit
         * fires.
         */
        public boolean isEnter;
        public boolean enable;

        public IXImageTextImageLayerListener listener = null;

        public LayerListener() {

        }

        /**
         * Fills only the check channel; onFrontSelectedChangedListener stays null until
         * setOnFrontSelectedChangedListener is called.
         */
        public LayerListener(int id, IXImageTextImageLayerListener listener) {
            this.id = id;
            this.listener = listener;
        }

        public int getId() {
            return id;
        }

        public LayerListener setId(int id) {
            this.id = id;
            return this;
        }

        public IXImageTextImageLayerListener getListener() {
            return listener;
        }

        public LayerListener setListener(IXImageTextImageLayerListener listener) {
            this.listener = listener;
            return this;
        }

        public boolean isFrontSelected;

        public IXActorEventListener onFrontSelectedChangedListener;

        /**
         * Fills only the front channel; the check listener stays null, so setImageLayerCheckState
         * records the state for this id without calling back.
         */
        public LayerListener(int id, IXActorEventListener listener) {
            this.id = id;
            this.onFrontSelectedChangedListener = listener;
        }

        public IXActorEventListener getOnFrontSelectedChangedListener() {
            return onFrontSelectedChangedListener;
        }

        public LayerListener setOnFrontSelectedChangedListener(IXActorEventListener listener) {
            this.onFrontSelectedChangedListener = listener;
            return this;
        }
    }

    /**
     * Keyed by layer id, with at most one record per id, which setImageLayerListeners reuses.
     * Iteration order of a HashMap is unspecified, so when several ids are checked at once it is
     * not defined which listener handleGazeTrigger reaches first.
     */
    public Map<Integer, LayerListener> imageLayerListeners = new HashMap<>();

    /**
     * Describes one layer waiting to be passed to XUI. IMAGELAYER entries use id and iconType,
     * while ICON and BACKGROUND entries use iconStrategy instead.
     */
    public static class ImageLayer {
        public int id; //identifier
        public String imagename; //image name
        /**
         * act() drops every queued entry with this flag true before forwarding the rest.
         */
        public boolean isApplied;
        public LayerToAttach iconType;
        public float posOffsetX;
        public float posOffsetY;

        public float sizeRatioX;
        public float sizeRatioY;

        public boolean isActive;//is this layer active
        public boolean adpateHeight;

        public ImageLayer.LayerType layerType = ImageLayer.LayerType.IMAGELAYER;

        public static enum LayerType {
            IMAGELAYER,
            ICON,
            BACKGROUND,
        }

        public float frontRatio;

        public AttachStrategy iconStrategy;
        public boolean canCheck;

        public int orderOffset;

        public boolean hasAnimation = false;
        public int animationType = 0; //0 no animation //1 transform //2 scale
        public int animationFrams = 0;
        public float animationDis = 0.0f;

        /**
         * Builds an IMAGELAYER entry every time. iconStrategy stays null, and animation fields
         * keep their defaults until setImageLayerAnimation fills them.
         */
        public ImageLayer(int id, String imagename, LayerToAttach iconType, float sizeRatioX, float sizeRatioY,
                          float posOffsetX, float posOffsetY, float frontRatio, boolean isActive, boolean adpateHeight,
                          boolean canCheck, int orderOffset, boolean isApplied) {
            this.id = id;
            this.imagename = imagename;
            this.iconType = iconType;
            this.sizeRatioX = sizeRatioX;
            this.sizeRatioY = sizeRatioY;
            this.posOffsetX = posOffsetX;
            this.posOffsetY = posOffsetY;
            this.frontRatio = frontRatio;
            this.isActive = isActive;
            this.adpateHeight = adpateHeight;

            this.canCheck = canCheck;
            this.orderOffset = orderOffset;
            this.isApplied = isApplied;

            this.layerType = ImageLayer.LayerType.IMAGELAYER;

        }

        /**
         * Builds an icon or background entry. id is 0, iconType stays null, canCheck is false and
         * orderOffset is 0, so setImageLayerAnimation never matches these entries for a non-null
         * attach.
         */
        public ImageLayer(String imagename, AttachStrategy iconStrategy, float sizeRatioX, float sizeRatioY, float posOffsetX, float posOffsetY, float frontRatio, boolean isActive, boolean isApplied, boolean adpateHeight, ImageLayer.LayerType layerType) {
            id = 0;
            this.imagename = imagename;
            this.iconStrategy = iconStrategy;
            this.sizeRatioX = sizeRatioX;
            this.sizeRatioY = sizeRatioY;
            this.posOffsetX = posOffsetX;
            this.posOffsetY = posOffsetY;
            this.frontRatio = frontRatio;
            this.isActive = isActive;
            this.isApplied = isApplied;
            this.adpateHeight = adpateHeight;

            this.layerType = layerType;

        }


    }

    /**
     * Filled by the add methods while getJniPointer() is 0, and forwarded by act(). act() and the
     * private addImageLayer hold the lock on this while touching it.
     */
    public List<ImageLayer> layers = new ArrayList<>();
    /**
     * String resource ids behind the current titles; -1 means unset. setTitle(int, int) returns
     * early on -1, so localLanguageChanged only re-reads titles after both ids were set by that
     * method.
     */
    public int selectedID = -1;
    public int unselectedID = -1;
    public String imgNameSelected = "black.png";
    public String imgNameUnSelected = "blue.png";
    public String selectedTitle = "";
    public String unselectedTitle = "";

    /**
     * Android colour ints: -1 is 0xFFFFFFFF, opaque white, so each colour component getter returns
     * 255 / 255 = 1.0 until a colour is set.
     */
    public int unselectedTitleColor = -1;
    public int selectedTitleColor = -1;
    public XLabel.XAlign seletedAlign = XLabel.XAlign.Center;
    public XLabel.XAlign unseletedAlign = XLabel.XAlign.Center;
    public XLabel.XArrangementMode seletedArrangeMode = XLabel.XArrangementMode.SingleRowMove;
    public XLabel.XArrangementMode unseletedArrangeMode = XLabel.XArrangementMode.SingleRowMove;

    /**
     * setcharOffsetRatio with two arguments leaves Z at its current value; only the three-argument
     * form changes it.
     */
    public float charOffsetRatioX = 0.0f;
    public float charOffsetRatioY = -0.72900003f;
    public float charOffsetRatioZ = 0.003f;

    /**
     * These index-based accessors read layers directly, so the index must be within
     * 0..layers.size()-1, or List.get throws.
     */
    private boolean getLayerAdpateHeight(int index) {
        return layers.get(index).adpateHeight;
    }

    private String getLayerImagename(int index) {
        return layers.get(index).imagename;
    }

    private float getLayerSizeRatioX(int index) {
        return layers.get(index).sizeRatioX;
    }

    private float getLayerSizeRatioY(int index) {
        return layers.get(index).sizeRatioY;
    }

    private float getLayerFrontRatio(int index) {
        return layers.get(index).frontRatio;
    }

    private float getLayerPosOffsetX(int index) {
        return layers.get(index).posOffsetX;
    }

    private float getLayerPosOffsetY(int index) {
        return layers.get(index).posOffsetY;
    }


    private boolean getLayerIsActive(int index) {
        return layers.get(index).isActive;
    }

    private int getLayerID(int index) {
        return layers.get(index).id;
    }


    private int getLayerOrderOffset(int index) {
        return layers.get(index).orderOffset;
    }

    private int getLayerAttachType(int index) {
        return layers.get(index).iconType.ordinal();
    }

    private boolean getLayercanCheck(int index) {
        return layers.get(index).canCheck;
    }

    private int getLayerNum() {
        return layers.size();
    }

    /**
     * Returns the ordinal of the actor-wide animationType field, not of any queued layer's
     * setting.
     */
    private int getAnimationType() {
        return animationType.ordinal();
    }

    /**
     * Tracks whether iconFrontListener has seen enter without a matching exit, so
     * setIsFrontAimingIcon fires each callback once per transition.
     */
    public boolean iconFrontLisGazeEnter = false;

    public IXActorEventListener iconFrontListener;
    /**
     * The resource-id constructor also chains here through this(); the String, Bitmap and Drawable
     * constructors do not call setRenderOrder(8).
     */
    public XOldImageText(){
        setRenderOrder(8);
    }

    /**
     * A null argument keeps the default name. Otherwise the name is both the texture key and the
     * image source, and the matching listener receives the result.
     */
    public XOldImageText(String imgNameSelected, String imgNameUnSelected) {
        if (imgNameSelected != null) {
            this.imgNameSelected = imgNameSelected;
            PicturesUtil.createBitmap(context, imgNameSelected, imgNameSelected, selectedListener);
        }

        if (imgNameUnSelected != null) {
            this.imgNameUnSelected = imgNameUnSelected;
            PicturesUtil.createBitmap(context, imgNameUnSelected, imgNameUnSelected, unSelectedListener);
        }
    }


    /**
     * A zero id is skipped and keeps the default name. For a non-zero id, the name is built from
     * the id with StringUtil.joinInt, so later setImgName calls with the same id see an equal name
     * and skip createBitmap.
     */
    public XOldImageText(int imgRIdSelected, int imgRIdUnSelected) {
        this();

            if (imgRIdSelected != 0) {
                imgNameSelected = StringUtil.joinInt("", imgRIdSelected);
                PicturesUtil.createBitmap(context, imgNameSelected, imgRIdSelected, selectedListener);
            }
            if (imgRIdUnSelected != 0) {
                imgNameUnSelected = StringUtil.joinInt("", imgRIdUnSelected);
                PicturesUtil.createBitmap(context, imgNameUnSelected, imgRIdUnSelected, unSelectedListener);
            }
    }

    /**
     * The object's toString() becomes the stored name and texture key. Later setter calls compare
     * against this string to decide whether a new texture is needed.
     */
    public XOldImageText(Bitmap src_Selected, Bitmap src_UnSelect) {
            if (src_Selected != null) {
                imgNameSelected = src_Selected.toString();
                PicturesUtil.createBitmap(context, imgNameSelected, src_Selected, selectedListener);
            }
            if (src_UnSelect != null) {
                imgNameUnSelected = src_UnSelect.toString();
                PicturesUtil.createBitmap(context, imgNameUnSelected, src_UnSelect, unSelectedListener);
            }
    }

    public XOldImageText(Drawable src_Selected, Drawable src_UnSelect) {
            if (src_Selected != null) {
                imgNameSelected = src_Selected.toString();
                PicturesUtil.createBitmap(context, imgNameSelected, src_Selected, selectedListener);
            }
            if (src_UnSelect != null) {
                imgNameUnSelected = src_UnSelect.toString();
                PicturesUtil.createBitmap(context, imgNameUnSelected, src_UnSelect, unSelectedListener);
            }
    }



    /**
     * Locks on this so the queue cannot change from addImageLayer while it is filtered and walked.
     * The superclass act runs on every path, including the early return for an empty queue.
     */
    @Override
    public boolean act(float delta )
    {
        synchronized (this) {
            if (layers.size()  == 0)
                return super.act(delta);


            // Entries are collected first and removed together, so removing an element does not
            // shift the indexes the loop is still reading.
            List<ImageLayer> needdeletline=new ArrayList();
            for(int i=0;i<layers.size();++i)
            {
                ImageLayer layer =  layers.get(i);
                if(layer.isApplied)
                    needdeletline.add(layer);
            }
            layers.removeAll(needdeletline);

            for (int i = 0; i < layers.size(); ++i) {
                ImageLayer layer = layers.get(i);
                // Forwarding happens only once a native pointer exists. Until then entries stay in
                // layers and are tried again on the next act. The layerType chooses which XUI add
                // method receives the entry.
                if (!layer.isApplied && getJniPointer() != 0 && layer.imagename != "") {
                    //add show type
                    if (layer.layerType == ImageLayer.LayerType.IMAGELAYER) {
                        XUI.getInstance().addXImageLayer(this,
                                layer);
                    } else if (layer.layerType == ImageLayer.LayerType.ICON) {
                        XUI.getInstance().addXImageTextIcon(this,
                                layer);
                    } else if (layer.layerType == ImageLayer.LayerType.BACKGROUND) {
                        XUI.getInstance().addXImageTextBackGround(this,
                                layer);
                    }
                }
            }
        }

        return super.act(delta);
    }



    /**
     * Stores the mode without calling invalidate, unlike the image and title setters.
     */
    public void setUnseletedArrangeMode(XLabel.XArrangementMode unseletedArrangeMode) {
        this.unseletedArrangeMode = unseletedArrangeMode;
    }

    public IXImageTextIconListener iconListener = null;
    public boolean iconLisGazeEnter;
    public float offsetBetweenSelectAndUnselect = 0.f;

    public void setOffsetBetweenSelectAndUnselect(float offset) {
        offsetBetweenSelectAndUnselect = offset;
    }

    /**
     * Resolves both ids through the app Context. Each id is stored only when its resolved text
     * differs from the current title. For example, if the new selected text equals selectedTitle,
     * selectedID keeps its old value and no invalidate runs for it.
     */
    public void setTitle(int seletedID, int unseletedID) {
        if (seletedID == -1 || unseletedID == -1)
            return;
        String seletedtitle = XUI.getInstance().getContext().getString(seletedID);
        String unselectedtitle = XUI.getInstance().getContext().getString(unseletedID);

        if (!seletedtitle.equals(selectedTitle)) {
            this.selectedID = seletedID;
            setSelectedTitle(seletedtitle);
        }
        if (!unselectedtitle.equals(unselectedTitle)) {
            this.unselectedID = unseletedID;
            setUnselectedTitle(unselectedtitle);
        }
    }

    /**
     * Re-resolves the titles from the stored ids after a locale change; this does nothing while
     * either id is -1.
     */
    @Override
    public void localLanguageChanged() {
        super.localLanguageChanged();
        setTitle(selectedID, unselectedID);
    }

    /**
     * An empty string becomes a single space before storing. A null passes through unchanged,
     * because TextUtils.equals(null, "") is false.
     */
    public void setTitle(String selectedText, String unseletedText) {
        String localSelectedText = TextUtils.equals(selectedText, "") ? " " : selectedText;
        String localUnSelectedText = TextUtils.equals(unseletedText, "") ? " " : unseletedText;
        setSelectedTitle(localSelectedText);
        setUnselectedTitle(localUnSelectedText);
    }

    public void setTitleColor(int selectedColor, int unselectedColor) {
        setSelectedTitleColor(selectedColor);
        setUnselectedTitleColor(unselectedColor);
    }

    public void setImgName(String selectedName, String unselectedName) {
        setImgNameSelected(selectedName);
        setImgNameUnSelected(unselectedName);
    }

    public void setImgName(Drawable selectedTexture, Drawable unselectedTexture) {
        setImgNameSelected(selectedTexture);
        setImgNameUnSelected(unselectedTexture);
    }

    public void setImgName(Bitmap selectedTexture, Bitmap unselectedTexture) {
        setImgNameSelected(selectedTexture);
        setImgNameUnSelected(unselectedTexture);
    }

    public void setImgName(int resIdseleteback, int resIdnormal) {
        setImgNameSelected(resIdseleteback);
        setImgNameUnSelected(resIdnormal);
    }

    /**
     * A zero id is ignored. A texture is requested only when the derived name changes, but
     * invalidate(102) runs on every non-zero call.
     */
    public void setImgNameUnSelected(int resIdnormal) {
        if (resIdnormal != 0) {
            String imageResID = StringUtil.joinInt("", resIdnormal);
            if (!TextUtils.equals(imgNameUnSelected, imageResID)) {
                imgNameUnSelected = imageResID;
                PicturesUtil.createBitmap(context, imgNameUnSelected, resIdnormal, unSelectedListener);
            }
            invalidate(102);
        }
    }


    /**
     * A null drawable is ignored. Its toString() is the name, and invalidate(102) runs even when
     * the name is unchanged.
     */
    public void setImgNameUnSelected(Drawable unSeletedDrawable) {
        if (unSeletedDrawable != null) {
            if (!TextUtils.equals(imgNameUnSelected, unSeletedDrawable.toString())) {
                imgNameUnSelected = unSeletedDrawable.toString();
                PicturesUtil.createBitmap(context, imgNameUnSelected, unSeletedDrawable, unSelectedListener);
            }
            invalidate(102);
        }
    }

    /**
     * Same flow as the Drawable overload, keyed by the bitmap's toString().
     */
    public void setImgNameUnSelected(Bitmap unSelectedBitmap) {
        if (unSelectedBitmap != null) {
            if (!TextUtils.equals(imgNameUnSelected, unSelectedBitmap.toString())) {
                imgNameUnSelected = unSelectedBitmap.toString();
                PicturesUtil.createBitmap(context, imgNameUnSelected, unSelectedBitmap, unSelectedListener);
            }
            invalidate(102);
        }
    }


    /**
     * The icon listener is called first when the icon is aimed at, and its result is discarded.
     * Then the first checked layer listener found in imageLayerListeners returns its own result.
     * The superclass handler runs only when no checked listener exists.
     */
    @Override
    public boolean handleGazeTrigger() {

        if (isAmingIcon && iconListener != null) {
            iconListener.onGazeTrigger(this);
        }

        for (Integer id : imageLayerListeners.keySet())
        {
            LayerListener listener = imageLayerListeners.get(id);
            if (listener.listener != null && listener.state)
            {

                return listener.listener.onGazeTrigger(this);
            }
        }

        return super.handleGazeTrigger();
    }

    /**
     * Same search as the layer part of handleGazeTrigger, without the icon listener or the
     * superclass fallback; returns false when no record with a listener is checked.
     */
    public boolean handleLayerListener()
    {
        for (Integer id : imageLayerListeners.keySet())
        {
            LayerListener listener = imageLayerListeners.get(id);
            if (listener.listener != null && listener.state)
            {
                return listener.listener.onGazeTrigger(this);
            }
        }
        return false;
    }

    /**
     * Unknown ids are ignored. The flag is stored even without a callback, and enter or exit fires
     * on every call with no duplicate check. checkFrontImageLayer therefore fires onGazeEnter
     * again for each report with state 1.
     */
    private void setImageLayerFrontState(int id, boolean state)
    {
        LayerListener listener = imageLayerListeners.get(id);
        if (listener != null) {
            listener.isFrontSelected = state;
            if (listener.onFrontSelectedChangedListener == null)
                return;
            if (listener.isFrontSelected) {
                listener.onFrontSelectedChangedListener.onGazeEnter(this);
            } else {
                listener.onFrontSelectedChangedListener.onGazeExit(this);
            }
        }
    }

    public boolean getImageLayerFrontState(int id) {
        LayerListener listener = imageLayerListeners.get(id);
        return listener != null ? listener.isFrontSelected : false;
    }

    // entries are separated by '#', each holds four '_'-separated ints; the second is the layer id, the last the state
    private void checkFrontImageLayer(String gazetime) {
        // A null string is ignored here; checkImageLayer has no such check.
        if (gazetime == null)
            return;
        String[] objects = gazetime.split("#");
        for (int i = 0; i < objects.length; ++i) {
            String[] idTimes = objects[i].split("_");
            // Entries with any field count other than four are skipped. Non-numeric fields make
            // Integer.valueOf throw NumberFormatException, which stops parsing of the remaining
            // entries.
            if (idTimes.length == 4) {
                int UI_type = Integer.valueOf(idTimes[0]);
                int id = Integer.valueOf(idTimes[1]);
                int layerIndex = Integer.valueOf(idTimes[2]);
                int time = Integer.valueOf(idTimes[3]);
                boolean state;
                // Only 1 counts as true; every other value, 0 or 2 for example, is treated as
                // false.
                if (time == 1)
                    state = true;
                else state = false;

                // Example: "3_7_0_1#3_9_0_0" sets id 7 front-selected and fires enter. Id 9 is
                // cleared and fires exit only if it was front-selected before.
                if (state) {
                    setImageLayerFrontState(id, true);
                } else {
                    if (getImageLayerFrontState(id)) {
                        setImageLayerFrontState(id, false);
                    }
                }
            }

        }
    }

    /**
     * The state is stored before the null-listener check, so it counts for handleGazeTrigger even
     * without callbacks. Enter fires only on a false-to-true change through the isEnter guard.
     * Exit fires on every false call; checkImageLayer limits this by passing false only while the
     * state is true.
     */
    public void setImageLayerCheckState(int id, boolean state) {
        LayerListener listener = imageLayerListeners.get(id);
        if (listener != null) {
            listener.state = state;
            if (listener.listener == null)
                return;
            if (listener.state && !listener.isEnter) {
                listener.isEnter = true;
                listener.listener.onGazeEnter(this);

            } else if (!listener.state) {
                listener.isEnter = false;
                listener.listener.onGazeExit(this);
            }
        }
    }

    public boolean getImageLayerCheckState(int id) {
        LayerListener listener = imageLayerListeners.get(id);
        return listener != null ? listener.state : false;
    }

    // same format as checkFrontImageLayer, drives the check state instead
    public void checkImageLayer(String gazetime) {
        // gazetime must be non-null, because split is called on it directly.
        String[] objects = gazetime.split("#");
        for (int i = 0; i < objects.length; ++i) {
            String[] idTimes = objects[i].split("_");
            if (idTimes.length == 4) {
                int UI_type = Integer.valueOf(idTimes[0]);
                int id = Integer.valueOf(idTimes[1]);
                int layerIndex = Integer.valueOf(idTimes[2]);
                int time = Integer.valueOf(idTimes[3]);
                boolean state;
                if (time == 1)
                    state = true;
                else state = false;

                // Example: "3_4_0_1" checks id 4 and fires onGazeEnter once. Repeating that entry
                // only stores true again, because isEnter is already set.
                if (state) {
                    setImageLayerCheckState(id, true);
                } else {
                    if (getImageLayerCheckState(id)) {
                        setImageLayerCheckState(id, false);
                    }

                }


            }

        }
    }

    public void setAllLayerState(boolean state) {
    }

    @Override
    public int getUIType()
    {
        return 3;
    }

    /**
     * The float dis is compared with !=, so any change to the value, however small, invalidates
     * with code 100.
     */
    public void setAnimation(AnimationType animationType, int frames, float dis)
    {
        if(this.frames!=frames||this.dis!=dis||this.animationType!=animationType){
            this.frames=frames;
            this.dis=dis;
            this.animationType=animationType;
            invalidate(100);
        }
    }
    /**
     * Shorthand that always uses the Transform type.
     */
    public void setAnimation(int frames, float dis)
    {
        setAnimation(AnimationType.Transform, frames, dis);
    }


    /**
     * The child info is stored under hori whether or not a native pointer exists; XUI is told
     * about the child only when it does. childNumChanged is set in both cases.
     */
    public void addChild(int hori, XActor c) {
        ActorInfo info = new ActorInfo(c, false);
        if (getJniPointer() != 0) {
            child.put(hori, info);
            XUI.getInstance().addXActorChild(this, info, hori);
        }
        else
            child.put(hori, info);
        childNumChanged = true;
    }

    @Deprecated
    public void addImageBackGround(String textureName, AttachStrategy iconStrategy, boolean isActive) {
        if (getJniPointer() != 0)
        {
            if (textureName != "")
                XUI.getInstance().addXImageTextBackGround(this, textureName, iconStrategy.ordinal(),
                        1.1f, 0.0f, 0.0f, 0.051f, isActive);
        }
        else
        {
            ImageLayer layer = new ImageLayer(textureName, iconStrategy, 1.1f, 1.1f, 0.0f, 0.0f, 0.051f, isActive,
                    false, true, ImageLayer.LayerType.BACKGROUND);
            layers.add(layer);
        }


    }

    @Deprecated
    public void addImageBackGround(String bg_layer_name, AttachStrategy layer_strategy, float layer_sizeRatio, float offsetX, float offsetY, float zOffset, boolean isActive) {
        if (getJniPointer() != 0)
        {
            if (bg_layer_name != "")
                XUI.getInstance().addXImageTextBackGround(this, bg_layer_name, layer_strategy.ordinal(),
                        layer_sizeRatio, offsetX, offsetY, zOffset, isActive);
        }
        else
        {
            ImageLayer layer = new ImageLayer(bg_layer_name, layer_strategy, layer_sizeRatio, layer_sizeRatio, offsetX, offsetY, zOffset,
                    isActive, false, true, ImageLayer.LayerType.BACKGROUND);
            layers.add(layer);
        }
    }

    /**
     * In both paths height adaptation is fixed on (1 or true), the adapter argument fills the
     * canCheck slot, and the order offset is 0.
     */
    public void addImageLayer(int id, String iconLayerImagename, LayerToAttach iconlayerStrategy, boolean isactive, boolean adapter) {
        if (getJniPointer() != 0)
        {
            if (iconLayerImagename != "")
                XUI.getInstance().addXImageLayer(this, id, iconLayerImagename, iconlayerStrategy.ordinal(),
                        1.1f, 1.1f, 0.0f, 0.0f, 0.051f, isactive, 1, adapter, 0);
        }
        else
        {
            ImageLayer layer = new ImageLayer(id, iconLayerImagename, iconlayerStrategy, 1.1f, 1.1f, 0.0f, 0.0f, 0.051f,
                    isactive, true, adapter, 0, false);
            addImageLayer(layer);

        }


    }

    /**
     * adpate is sent as 1 or 0 to XUI, or stored as a boolean when queued. The order offset is 0
     * in both paths.
     */
    public void addImageLayer(int id, String iconLayerImagename, LayerToAttach iconlayerStrategy, float layer_sizeRatioX, float layer_sizeRatioY,
                              float offsetX, float offsetY, float zOffset, boolean isActive, boolean adpate, boolean canCheck) {
        if (getJniPointer() != 0)
        {
            if (iconLayerImagename != "")
                XUI.getInstance().addXImageLayer(this, id, iconLayerImagename, iconlayerStrategy.ordinal(),
                        layer_sizeRatioX, layer_sizeRatioY, offsetX, offsetY, zOffset, isActive, adpate?1:0, canCheck,
                        0);
        }
        else
        {
            ImageLayer layer = new ImageLayer(id, iconLayerImagename, iconlayerStrategy, layer_sizeRatioX, layer_sizeRatioY, offsetX, offsetY, zOffset,
                    isActive, adpate, canCheck, 0, false);

            addImageLayer(layer);

        }
    }

    /**
     * Same as the previous overload, but the caller's order offset is passed on or stored.
     */
    public void addImageLayer(int id, String iconLayerImagename, LayerToAttach iconlayerStrategy, float layer_sizeRatioX, float layer_sizeRatioY,
                              float offsetX, float offsetY, float zOffset, boolean isActive, boolean adpate, boolean canCheck, int OrderOffset) {
        if (getJniPointer() != 0)
        {
            if (iconLayerImagename != "")
                XUI.getInstance().addXImageLayer(this, id, iconLayerImagename, iconlayerStrategy.ordinal(),
                        layer_sizeRatioX, layer_sizeRatioY, offsetX, offsetY, zOffset, isActive, adpate?1:0, canCheck,
                        OrderOffset);
        }
        else
        {
            ImageLayer layer = new ImageLayer(id, iconLayerImagename, iconlayerStrategy, layer_sizeRatioX, layer_sizeRatioY, offsetX, offsetY, zOffset,
                    isActive, adpate, canCheck, OrderOffset, false);

            addImageLayer(layer);

        }
    }

    /**
     * Always forwarded to XUI, even before a native pointer exists. Deactivating clears the
     * layer's check state without firing onGazeExit, and isEnter stays unchanged.
     */
    public void setImagetLayerActive(int id, LayerToAttach attach, boolean isActive)
    {
         XUI.getInstance().setImageLayerActive(this, id, attach.ordinal(), isActive);
        if (!isActive) {
            LayerListener listener = imageLayerListeners.get(id);
            if(listener != null) {
                listener.state = false;
            }
        }

    }
    /**
     * Both selected-side switches pass the SelectedBack ordinal, and both unselected-side switches
     * pass the UnSelectedBack ordinal, for icons and backgrounds alike.
     */
    public void setSelectIconActive(boolean isActive)
    {
        XUI.getInstance().setImageTextIconActive(this, AttachStrategy.AttachStrategy_SelectedBack.ordinal(), isActive);
    }

    public void setSelectBackGroundActive(boolean isActive)
    {
        XUI.getInstance().setImageTextBackGroundActive(this, AttachStrategy.AttachStrategy_SelectedBack.ordinal(), isActive);
    }
    public void setUnSelectIconActive(boolean isActive)
    {
        XUI.getInstance().setImageTextIconActive(this, AttachStrategy.AttachStrategy_UnSelectedBack.ordinal(), isActive);
    }
    public void setUnSelectBackGroundActive(boolean isActive)
    {
        XUI.getInstance().setImageTextBackGroundActive(this, AttachStrategy.AttachStrategy_UnSelectedBack.ordinal(), isActive);
    }
    public void setHeightRatio(float heightRatio)
    {
        heightRatioOfAppTex = heightRatio;
    }
    public void setWeightRatio(float weightRatio)
    {
        weightRatioOfAppTex = weightRatio;
    }
    public float nativeGetWeightRatioOfAppTex()
    {
        return weightRatioOfAppTex;
    }

    public float nativeGetHeightRatioOfAppTex()
    {
        return heightRatioOfAppTex;
    }

    /**
     * @param bg_layer_name    background texture name
     * @param back_strategy    where to place this bg layer
     */
    public void updateBackGroundTexture(String bg_layer_name, AttachStrategy back_strategy) {
        XUI.getInstance().updateBackGroundTexture(this, back_strategy.ordinal(), bg_layer_name);
    }

    /**
     * Unlike the add methods, update and delete go straight to XUI and never touch the local
     * queue.
     */
    public void updateImageLayer(int index, LayerToAttach attach, String iconLayerImagename) {
        XUI.getInstance().updateImageLayerTex(this, index, attach.ordinal(), iconLayerImagename);
    }
    public void deleteImageLayer(int index, LayerToAttach attach) {
        XUI.getInstance().deleteImageLayer(this, index, attach.ordinal());
    }

    /**
     * One size ratio serves both axes. The direct path passes 1 for height adaptation, and the
     * queued ICON entry has it set to true.
     */
    public void addImageIcon(String icon_name, AttachStrategy iconStrategy, float layer_sizeRatio, float offsetX, float offsetY, float zOffset, boolean isActive) {
        if (getJniPointer() != 0)
        {
            if (icon_name != "")
                XUI.getInstance().addXImageTextIcon(this, icon_name, iconStrategy.ordinal(),
                        layer_sizeRatio, layer_sizeRatio, offsetX, offsetY, zOffset, isActive, 1);
        }
        else
        {
            ImageLayer layer = new ImageLayer(icon_name, iconStrategy, layer_sizeRatio, layer_sizeRatio, offsetX, offsetY, zOffset, isActive,
                    false, true, ImageLayer.LayerType.ICON);
            layers.add(layer);
        }


    }

    /**
     * The direct path passes 1 for height adaptation regardless of adpate; only a queued ICON
     * entry stores adpate.
     */
    public void addImageIcon(String textureName, AttachStrategy iconStrategy, float layer_sizeRatioX, float layer_sizeRatioY,
                             float offsetX, float offsetY, float zOffset, boolean isActive, boolean adpate) {
        if (getJniPointer() != 0)
        {
            if (textureName != "")
                XUI.getInstance().addXImageTextIcon(this, textureName, iconStrategy.ordinal(),
                    layer_sizeRatioX,layer_sizeRatioY, offsetX, offsetY, zOffset, isActive, 1);
        }
        else
        {
            ImageLayer layer = new ImageLayer(textureName, iconStrategy, layer_sizeRatioX, layer_sizeRatioY, offsetX, offsetY, zOffset, isActive,
                    false, adpate, ImageLayer.LayerType.ICON);
            layers.add(layer);
        }


    }

    /**
     * Fills in fixed defaults: size 0.3 on both axes, offsets 0.2, z 0.05.
     */
    public void addImageIcon(String textureName, AttachStrategy iconStrategy, boolean isActive) {
        if (getJniPointer() != 0)
        {
            if (textureName != "")
                XUI.getInstance().addXImageTextIcon(this, textureName, iconStrategy.ordinal(),
                    0.3f, 0.3f, 0.2f, 0.2f, 0.05f, isActive, 1);
        }
        else
        {
            ImageLayer layer = new ImageLayer(textureName, iconStrategy, 0.3f, 0.3f, 0.2f, 0.2f, 0.05f,
                    isActive, false, true, ImageLayer.LayerType.ICON);
            layers.add(layer);
        }


    }


    /**
     * Read by handleGazeTrigger to decide whether iconListener is called first.
     */
    public boolean isAmingIcon = false;

    public boolean getIsAimingIcon() {
        return isAmingIcon;
    }

    /**
     * The flag is stored even without a listener. Enter fires only on the first true call after an
     * exit, while exit fires on every false call, including repeated ones.
     */
    public void setIsAimingIcon(boolean isAmingIcon) {
        this.isAmingIcon = isAmingIcon;

        if (iconListener != null) {
            if (this.isAmingIcon && !iconLisGazeEnter) {
                this.iconListener.onGazeEnter(this);
                iconLisGazeEnter = true;
            } else if (!this.isAmingIcon) {
                this.iconListener.onGazeExit(this);
                iconLisGazeEnter = false;
            }
        }
    }

    public boolean isFrontAmingIcon = false;

    /**
     * Does nothing unless the value changes. Both callbacks are also guarded by
     * iconFrontLisGazeEnter, so each fires once per transition.
     */
    public void setIsFrontAimingIcon(boolean isAmingFrontIcon) {

        if (this.isFrontAmingIcon != isAmingFrontIcon) {
            this.isFrontAmingIcon = isAmingFrontIcon;

            if (iconFrontListener != null) {
                if (this.isFrontAmingIcon && !iconFrontLisGazeEnter) {
                    this.iconFrontListener.onGazeEnter(this);
                    iconFrontLisGazeEnter = true;
                }
                if (!this.isFrontAmingIcon && iconFrontLisGazeEnter) {
                    this.iconFrontListener.onGazeExit(this);
                    iconFrontLisGazeEnter = false;
                }
            }
        }
    }

    public int getTmpLayerID() {
        return tmpLayerID;
    }

    public void setTmpLayerID(int index) {
        this.tmpLayerID = index;
    }

    /**
     * Only stored and read through its getter and setter.
     */
    public int tmpLayerID = -1;

    /**
     * A null name is ignored. When selectedListener calls back with the name already stored, the
     * equality check skips createBitmap and only invalidate(101) runs, so the callback does not
     * request the texture again.
     */
    public void setImgNameSelected(String imgNameSelected) {
        if (imgNameSelected != null) {
            if (!TextUtils.equals(this.imgNameSelected, imgNameSelected)) {
                this.imgNameSelected = imgNameSelected;
                PicturesUtil.createBitmap(context, imgNameSelected, imgNameSelected, selectedListener);
            }
            invalidate(101);
        }
    }

    /**
     * Same flow as setImgNameSelected(String), for the unselected image with code 102;
     * unSelectedListener calls it back.
     */
    public void setImgNameUnSelected(String imgNameUnSelected) {
        if (imgNameUnSelected != null) {
            if (!TextUtils.equals(this.imgNameUnSelected, imgNameUnSelected)) {
                this.imgNameUnSelected = imgNameUnSelected;
                PicturesUtil.createBitmap(context, imgNameUnSelected, imgNameUnSelected, unSelectedListener);
            }
            invalidate(102);
        }
    }

    /**
     * The drawable's toString() is the name. A new texture is requested only when that name
     * differs, while invalidate(101) runs on every non-null call.
     */
    public void setImgNameSelected(Drawable selectedTexture) {

        if (selectedTexture != null) {
            if (!TextUtils.equals(this.imgNameSelected, selectedTexture.toString())) {
                this.imgNameSelected = selectedTexture.toString();
                PicturesUtil.createBitmap(context, imgNameSelected, selectedTexture, selectedListener);
            }
            invalidate(101);
        }

    }

    public void setImgNameSelected(Bitmap selectedTexture) {
        if (selectedTexture != null) {
            if (!TextUtils.equals(this.imgNameSelected, selectedTexture.toString())) {
                this.imgNameSelected = selectedTexture.toString();
                PicturesUtil.createBitmap(context, imgNameSelected, selectedTexture, selectedListener);
            }
            invalidate(101);
        }
    }

    /**
     * Zero is ignored. The name is derived from the id, compared with the current one, and derived
     * again when stored.
     */
    public void setImgNameSelected(int resIdselect) {
        if (resIdselect != 0 ) {

            String imageResID = StringUtil.joinInt("", resIdselect);
            if (!TextUtils.equals(this.imgNameSelected, imageResID)) {
                this.imgNameSelected = StringUtil.joinInt("", resIdselect);
                PicturesUtil.createBitmap(context, imgNameSelected, resIdselect, selectedListener);
            }
            invalidate(101);
        }
    }


    public void updateIconTexture(String icon_name, AttachStrategy iconStrategy) {
        XUI.getInstance().updateIconTexture(this, iconStrategy.ordinal(), icon_name);
    }

    /**
     * Reuses any existing record for the id, so front-channel listeners and current flags survive
     * when the check listener is replaced.
     */
    public XOldImageText setImageLayerListeners(int id, IXImageTextImageLayerListener listener) {
        LayerListener listenerinvalid = imageLayerListeners.get(id);
        if (listenerinvalid == null) {
            listenerinvalid = new LayerListener(id, listener);
        } else {
            listenerinvalid.setListener(listener);
        }
        imageLayerListeners.put(id, listenerinvalid);
        return this;
    }

    /**
     * Same reuse rule, replacing only the front-channel listener and keeping the check channel.
     */
    public XOldImageText setImageLayerListeners(int id, IXActorEventListener listener) {
        LayerListener listenerinvalid = imageLayerListeners.get(id);
        if (listenerinvalid == null) {
            listenerinvalid = new LayerListener(id, listener);
        } else {
            listenerinvalid.setOnFrontSelectedChangedListener(listener);
        }
        imageLayerListeners.put(id, listenerinvalid);
        return this;
    }

    /**
     * With a native pointer, the setting goes straight to XUI. Otherwise every queued entry with
     * this id and the same LayerToAttach constant is marked. If none matches, the setting is
     * dropped, and a layer queued later does not pick it up.
     */
    public void setImageLayerAnimation(int id, LayerToAttach attach, AnimationType aniType, int animationFrams, float animationDisRatio)
    {
        if (getJniPointer() != 0)
        {
            XUI.getInstance().setImageLayerAnimation(this, id, attach.ordinal(), aniType.ordinal(), animationFrams, animationDisRatio);
        }
        else
        {
            for (int i = 0; i < layers.size(); ++i)
            {
                if (layers.get(i).id == id && layers.get(i).iconType == attach)
                {
                    layers.get(i).hasAnimation = true;
                    layers.get(i).animationType = aniType.ordinal();
                    layers.get(i).animationFrams = animationFrams;
                    layers.get(i).animationDis = animationDisRatio;
                }
            }

        }

    }


    /**
     * Takes the same lock as act(), so an entry cannot be added while act() filters or walks the
     * queue.
     */
    private void addImageLayer(ImageLayer tmpLayer)
    {
        synchronized (this)
        {
            layers.add(tmpLayer);
        }
    }

    /**
     * Writes a fixed log line, then forwards the flag to XUI for this actor.
     */
    public void setCallBackEnable(boolean iscallbackXEngine)
    {
        XLog.logInfo("ximagetextcall comein imagetext 1061");
        XUI.getInstance().setImageTextCallBackEnable(this, iscallbackXEngine);

    }

    public void setcharOffsetRatio(float offsetRatioX, float offsetRatioY)
    {
        charOffsetRatioX = offsetRatioX;
        charOffsetRatioY = offsetRatioY;
    }



    public float nativeGetCharOffsetRatioX()
    {
        return charOffsetRatioX;
    }

    public float nativeGetCharOffsetRatioY()
    {
        return charOffsetRatioY;
    }

    public float nativeGetCharOffsetRatioZ()
    {
        return charOffsetRatioZ;
    }

    public void setcharOffsetRatio(float offsetRatioX, float offsetRatioY, float offsetRatioZ)
    {
        charOffsetRatioX = offsetRatioX;
        charOffsetRatioY = offsetRatioY;
        charOffsetRatioZ = offsetRatioZ;
    }

    /**
     * Only callbacks with isInternal true update the name. The callback re-enters
     * setImgNameSelected, whose equality check decides whether another texture is requested.
     */
    public IXBitmapTextureCreateSuccessListener selectedListener = new IXBitmapTextureCreateSuccessListener() {


        @Override
        public void onCreateSuccess(String name, boolean isInternal) {

            if (isInternal)
            {
                setImgNameSelected(name);
            }
        }
    };

    /**
     * Mirror of selectedListener for the unselected image, ignoring callbacks with isInternal
     * false.
     */
    public IXBitmapTextureCreateSuccessListener unSelectedListener = new IXBitmapTextureCreateSuccessListener() {

        @Override
        public void onCreateSuccess(String name,boolean isInternal) {
            if (isInternal)
                setImgNameUnSelected(name);
        }
    };

    /**
     * Each colour getter divides an 8-bit component by 255 to give 0..1. For example, a red
     * component of 128 gives about 0.502.
     */
    public float selectedTitleColorRed() {
        return (float) Color.red(selectedTitleColor) / 255;
    }

    public float selectedTitleColorGreen() {
        return (float) Color.green(selectedTitleColor) / 255;
    }

    public float selectedTitleColorBlue() {
        return (float) Color.blue(selectedTitleColor) / 255;
    }

    public float unselectedTitleColorRed() {
        return (float) Color.red(unselectedTitleColor) / 255;
    }

    public float unselectedTitleColorGreen() {
        return (float) Color.green(unselectedTitleColor) / 255;
    }


    public float unselectedTitleColorBlue() {
        return (float) Color.blue(unselectedTitleColor) / 255;
    }

    /**
     * These return enum ordinals, so reordering the XLabel enums changes the ints these getters
     * return.
     */
    public int getSeletedAlignInt() {
        return seletedAlign.ordinal();
    }

    public int getUnseletedAlignInt() {
        return unseletedAlign.ordinal();
    }

    public int getSeletedArrangeModeInt() {
        return seletedArrangeMode.ordinal();
    }

    public int getUnseletedArrangeModeInt() {
        return unseletedArrangeMode.ordinal();
    }

    public void setSeletedArrangeMode(XLabel.XArrangementMode seletedArrangeMode) {
        this.seletedArrangeMode = seletedArrangeMode;
    }

    public void setSeletedAlign(XLabel.XAlign seletedAlign) {
        this.seletedAlign = seletedAlign;
    }

    public void setUnseletedAlign(XLabel.XAlign unseletedAlign) {
        this.unseletedAlign = unseletedAlign;
    }

    /**
     * Ignores an empty name and does nothing before a native pointer exists. A null name passes
     * the empty check, but setImgNameSelected then ignores it.
     */
    public void updateSelectedImage(String selectedName) {
        if (!TextUtils.equals(selectedName, "") && getJniPointer() != 0) {
            setImgNameSelected(selectedName);
        }
    }

    /**
     * Same guards as updateSelectedImage, applied to the unselected image.
     */
    public void updateUnSelectedImage(String unSelectedName) {
        if (!TextUtils.equals(unSelectedName, "") && getJniPointer() != 0) {
            setImgNameUnSelected(unSelectedName);
        }
    }

    public void updateSelectedTitle(String selectedTitle) {
        setSelectedTitle(selectedTitle);
    }

    public void updateUnSelectedTitle(String unSelectedTitle) {
        setUnselectedTitle(unSelectedTitle);
    }

    /**
     * Invalidates with 103 on every call, even for the same text, unlike setUnselectedTitle, which
     * first checks for a change.
     */
    public void setSelectedTitle(String selectedTitle) {
        this.selectedTitle = selectedTitle;
        invalidate(103);
    }

    public void setUnselectedTitle(String unselectedTitle) {
        if (!TextUtils.equals(this.unselectedTitle, unselectedTitle)) {
            this.unselectedTitle = unselectedTitle;
            invalidate(104);
        }

    }

    /**
     * Invalidates with 105 only when the colour actually changes; repeated calls with the same
     * colour do nothing.
     */
    public void setSelectedTitleColor(int color) {
        if (this.selectedTitleColor != color) {
            this.selectedTitleColor = color;
            invalidate(105);
        }


    }

    /**
     * Same rule as the selected colour, using code 106.
     */
    public void setUnselectedTitleColor(int color) {
        if (this.unselectedTitleColor != color) {
            this.unselectedTitleColor = color;
            invalidate(106);
        }
    }

    public float getDis() {
        return dis;
    }

    public int getFrames() {
        return frames;
    }

    public IXImageTextIconListener getIconListener() {
        return iconListener;
    }

    public void setIconListener(IXImageTextIconListener iconListener) {
        this.iconListener = iconListener;
    }

    public IXActorEventListener getIconFrontListener() {
        return iconFrontListener;
    }

    public void setIconFrontListener(IXActorEventListener iconListener) {
        this.iconFrontListener = iconListener;
    }

    /**
     * Returns null until setAngleInGriedView runs; each call to the setter replaces the vector
     * with a new XVec2.
     */
    public XVec2 getAngleInGriedView() {
        return angleInGriedView;
    }

    public void setAngleInGriedView(float x, float y) {
        this.angleInGriedView = new XVec2(x, y);
    }

    public XVec2 angleInGriedView;

    public String getSelectedTitle() {
        return selectedTitle;
    }

    public String getUnselectedTitle() {
        return unselectedTitle;
    }

    public int getSelectedTitleColor() {
        return selectedTitleColor;
    }

    public int getUnselectedTitleColor() {
        return unselectedTitleColor;
    }

    public XLabel.XAlign getSeletedAlign() {
        return seletedAlign;
    }

    public XLabel.XAlign getUnseletedAlign() {
        return unseletedAlign;
    }

    public XLabel.XArrangementMode getSeletedArrangeMode() {
        return seletedArrangeMode;
    }

    public XLabel.XArrangementMode getUnseletedArrangeMode() {
        return unseletedArrangeMode;
    }


    public String getImgNameSelected() {
        return imgNameSelected;
    }

    public String getImgNameUnSelected() {
        return imgNameUnSelected;
    }

    public float getOffsetBetweenSelectAndUnselect() {
        return offsetBetweenSelectAndUnselect;
    }
}
