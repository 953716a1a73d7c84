/*
 * Builds a two-part widget: an image child and a text label child grouped in a panel, whose look
 * switches with the gaze (selected) state. Callers store separate selected and unselected text,
 * alignment, arrangement, colour and style; setGazeInner routes through setState, which pushes the
 * matching set onto the label and, through setImageState, sets the image alpha according to
 * imageType. The Java-side constructors build both children in init at fixed layout indices and
 * depths. The native constructor builds neither; setInfoFromNative later picks them out of the
 * layout children on the GL thread. addLayer inserts extra actors relative to the label's depth
 * and render layer, so the label stays on top when asked.
 */
package x.core.ui;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;

import java.util.Iterator;

import org.json.JSONException;
import org.json.JSONObject;

import x.core.XBaseStereoRenderer;
import x.core.util.XLog;

public class XImageText extends XPanel{

    /**
     * Chooses how setImageState treats the image alpha; ALPHA has no case in that switch, so it
     * leaves the alpha as it is, just like a null imageType.
     */
    public static enum ImageType{
        BOTH,
        SELECTED,
        UNSELECTED,
        ALPHA
    }

    public XImage image;
    public XLabel title;
    /**
     * Records whether init turned both children toward the origin.
     */
    public boolean mTowardOrigin;

    /**
     * Offset of the label from the panel origin, passed to the label's layout param in init and
     * setTitlePosition.
     */
    public float xDisBetweenImageAndTitle;
    public float yDisBetweenImageAndTitle;

    /**
     * Selected and unselected strings are kept here even while the label is absent or disabled, so
     * setState can reapply them on each gaze change.
     */
    public String titleSelected = "";
    public String titleUnSelected = "";
    public XLabel.XAlign titleSelectedAlign = XLabel.XAlign.Center, titleUnSelectedAlign = XLabel.XAlign.Center;
    public XLabel.XArrangementMode titleSelectedMode = XLabel.XArrangementMode.SingleRowMove, titleUnSelectedMode = XLabel.XArrangementMode.SingleRowMove;
    /**
     * -1 is the stored default colour until setSelectedColor or setUnselectedColor replaces it.
     */
    public int titleSelectedColor = -1;
    public int titleUnSelectedColor = -1;
    // 图像透明度
    public float imageAlpha = 1.0f;

    /**
     * Style ranges are applied by setState only when the style is non-null and its length is
     * positive; a length of 0 disables the style without clearing the stored value.
     */
    public XLabel.TextStyle selectTitleStyle = null;
    public int selectTitlestart = 0;
    public int selectTitlelength = 0;
    public XLabel.TextStyle unselectTitleStyle = null;
    public int unselectTitlestart = 0;
    public int unselectTitlelength = 0;

    /**
     * Null means setImageState does nothing, so the image alpha is never switched by gaze until
     * setImageType is called.
     */
    public ImageType imageType = null;


    /**
     * Native-backed form: neither image nor title is built here; both stay null until
     * setInfoFromNative assigns them from the layout children.
     */
    public XImageText(long nType, long[] nChildrenID, long[] nLayoutchildrenID, String[] strUIAttrArray, boolean isNeedUpdateGazeInner) {
        super(nType, nChildrenID, nLayoutchildrenID, strUIAttrArray, isNeedUpdateGazeInner);
    }

    /**
     * Android string resource ids behind the titles; -1 means the title was given as plain text,
     * and localLanguageChanged then leaves it alone.
     */
    public int titleSelectedId = -1;
    public int titleUnSelectedId = -1;

    /**
     * Applies the location only after the delegated constructor has created the image.
     */
    public XImageText(String bottomImgName,String panelImgName, XUI.Location location) {
        this(bottomImgName,panelImgName, false);
        if (image != null) {
            image.setLocation(location);
        }
    }

    public XImageText(String bottomImgName,String panelImgName) {
        this(bottomImgName, panelImgName, false);
    }

    /**
     * Gaze updates on the inner image are switched off because this panel forwards its own gaze
     * state to the image in setState.
     */
    public XImageText(String bottomImgName,String panelImgName, boolean isTowardOrigin) {
        super();
        this.image = new XImage(bottomImgName, panelImgName);
        this.image.setIsNeedUpdateGazeInner(false);
        init(isTowardOrigin);
    }

    public XImageText(int bottomImgId, int panelImgId) {
        this(bottomImgId, panelImgId, false);
    }

    public XImageText(int bottomImgId, int panelImgId, boolean isTowardOrigin){
        super();
        this.image = new XImage(bottomImgId, panelImgId);
        this.image.setIsNeedUpdateGazeInner(false);
        init(isTowardOrigin);
    }

    public XImageText(Bitmap bottomImgBitmap, Bitmap panelImgBitmap) {
        this(bottomImgBitmap, panelImgBitmap, false);
    }

    public XImageText(Bitmap bottomImgBitmap, Bitmap panelImgBitmap, boolean isTowardOrigin) {
        super();
        this.image = new XImage(bottomImgBitmap, panelImgBitmap);
        this.image.setIsNeedUpdateGazeInner(false);
        init(isTowardOrigin);
    }

    public XImageText(Drawable bottomImgDrawable, Drawable panelImgDrawable) {
        this(bottomImgDrawable, panelImgDrawable, false);
    }

    public XImageText(Drawable bottomImgDrawable, Drawable panelImgDrawable, boolean isTowardOrigin) {
        super();
        this.image = new XImage(bottomImgDrawable, panelImgDrawable);
        this.image.setIsNeedUpdateGazeInner(false);
        init(isTowardOrigin);
    }

    /**
     * Builds square solid-colour bitmaps of side wh for both states, so the image differs only by
     * colour between selected and unselected.
     */
    public XImageText(int wh, int bottomColor, int panelColor) {
        Bitmap bottom = getBackgourndBitmap(wh, wh, 0, bottomColor);
        Bitmap panel = getBackgourndBitmap(wh, wh, 0, panelColor);
        this.image = new XImage(bottom, panel);
        this.image.setIsNeedUpdateGazeInner(false);
        init(false);
    }

    /**
     * Draws a filled rounded rectangle with a 2-pixel transparent margin on every side; for width
     * 100, height 60, the bitmap is 104 by 64 and the rectangle spans 2..102 by 2..62, and a round
     * of 0 gives square corners.
     */
    public static Bitmap getBackgourndBitmap(int width_,int height_,int round,int color)
    {
        Bitmap myBitmap = Bitmap.createBitmap(width_+4, height_+4, Bitmap.Config.ARGB_8888);
        Canvas myCanvas = new Canvas(myBitmap);
        Paint myPaint = new Paint();
        myPaint.setAntiAlias(true);
        myPaint.setColor(color);
        RectF rect=new  RectF(2,2,width_+2,height_+2);
        myCanvas.drawRoundRect(rect, round, round, myPaint);
        return myBitmap;
    }

    /**
     * Must run after image is assigned, since it sizes and adds it; the label starts at 0 by 0 and
     * disabled, so it stays hidden until a title setter enables it and gives it a size.
     */
    public void init(boolean isTowardOrigin) {
        image.setName("imagexx");
        image.setSize(1f, 1f);
        //set title
        title = new XLabel(titleUnSelected);
        title.setName("titlexx");
        title.setSize(0,0);
        title.setEnabled(false);
        title.setAlignment(XLabel.XAlign.Center);
        title.setArrangementMode(XLabel.XArrangementMode.SingleRowMove);
        mTowardOrigin = isTowardOrigin;
        if(isTowardOrigin){
            image.towardOrigin();
            title.towardOrigin();
        }
        xDisBetweenImageAndTitle = 0;
        // Vertical label offset is minus half the height difference; with the image at 1 by 1 and
        // the label at 0 by 0 this is -0.5.
        yDisBetweenImageAndTitle = - ((image.getHeight() - title.getHeight()) / 2.0f);
        //init group size
        setSize(image.getWidth() , image.getHeight() );
        // Image sits at index 0, z 0.00001, layer 2, and the label at index 1, z 0.00004, layer 5,
        // keeping the label drawn in front; addLayer reads the label's values to place new actors.
        addChild(0, image, new XActorGroup.LayoutParam(0.0f, 0.f, 0.00001f, 2)); //0
        addChild(1, title, new XActorGroup.LayoutParam(xDisBetweenImageAndTitle, yDisBetweenImageAndTitle, 0.00004f, 5));//1
    }

    /**
     * An actor that already carries a layout param keeps it, and the supplied x, y, z and layer
     * are then ignored.
     */
    private XActorGroup.LayoutParam getLayerLayoutParam(XActor actor, float x, float y, float z, int layer) {
        XActorGroup.LayoutParam xLayerParam;
        if (actor.getLayoutParam() != null) {
            xLayerParam = actor.getLayoutParam();
        } else {
            xLayerParam = new XActorGroup.LayoutParam(x, y, z, layer);
        }
        return xLayerParam;
    }

    private float getTitleVertical(){
        if (title == null) {
            return 0;
        }
        float distance = image.getHeight() / 2.0f;
        distance += title.getHeight() / 2.0f;
        return -distance;
    }

    /**
     * Label text is only pushed when the label is enabled, so an unused label stays empty; the
     * image alpha is set first and then the image's own gaze state is updated.
     */
    private void setState(boolean gazeInner){
        if(image != null){
            setImageState(gazeInner);
            if(gazeInner){
                if (title != null && title.isEnabled()) {
                    // At native version 227 or later, text, alignment, mode and colour go in one
                    // setTextInfo call, followed by the stored style range; below that, four
                    // separate setters are used and no style is applied.
                    if(XBaseStereoRenderer.STUDIO_NATIVE_VERSION >= 227){
                        title.setTextInfo(titleSelected,titleSelectedAlign,titleSelectedMode, titleSelectedColor);
                        if(null != selectTitleStyle ){
                            if(selectTitlelength >0){
                                title.clearTextStyle();
                                title.setTextStyle(selectTitleStyle,selectTitlestart,selectTitlelength);
                            }
                        }
                    }else{
                        title.setTextContent(titleSelected);
                        title.setAlignment(titleSelectedAlign);
                        title.setArrangementMode(titleSelectedMode);
                        title.setTextColor(titleSelectedColor);
                    }
                }
            }else{
                if (title != null && title.isEnabled()) {

                    if(XBaseStereoRenderer.STUDIO_NATIVE_VERSION >= 227){
                        title.setTextInfo(titleUnSelected,titleUnSelectedAlign,titleUnSelectedMode, titleUnSelectedColor);
                        if(null != unselectTitleStyle ){
                            if(unselectTitlelength >0){
                                title.clearTextStyle();
                                title.setTextStyle(unselectTitleStyle,unselectTitlestart,unselectTitlelength);
                            }
                        }
                    }else{
                        title.setTextContent(titleUnSelected);
                        title.setAlignment(titleUnSelectedAlign);
                        title.setArrangementMode(titleUnSelectedMode);
                        title.setTextColor(titleUnSelectedColor);
                    }

                }
            }
            if(image != null && image.isEnabled()){
                image.updateGazeInner(gazeInner);
            }
        }
    }

    /**
     * 根据控件类型和注视状态设置图片透明度
     * param gazeInner 是否处于注视状态
     */
    public void setImageState(boolean gazeInner){
        // Does nothing until the image has been created; onCreated calls this again so an early
        // gaze change still ends with the right alpha.
        if(image != null && image.isCreated() && imageType != null){
            XLog.logInfo("actor set image state: " + getName() + " inner: " + gazeInner);
            // BOTH：始终显示；SELECTED：仅注视时显示；UNSELECTED：仅未注视时显示
            switch (imageType){
                case BOTH:
                    // imageAlpha is the remembered visible alpha; for SELECTED with imageAlpha
                    // 0.8, gazing in sets 0.8 and gazing out sets 0.
                    image.setAlpha(imageAlpha);
                    break;
                case SELECTED:
                    if(gazeInner){
                        image.setAlpha(imageAlpha);
                    }else{
                        image.setAlpha(0);
                    }
                    break;
                case UNSELECTED:
                    if(!gazeInner){
                        image.setAlpha(imageAlpha);
                    }else{
                        image.setAlpha(0);
                    }
                    break;
                default:
                    break;
            }
            XLog.logInfo("actor set image state end: " + getName() + " inner: " + gazeInner);
        }
    }

    /**拓展方法
     * @deprecated use addLayer instead
     */
    @Deprecated
    @Override
    public void addChild(int index, XActor actor, XActorGroup.LayoutParam param) {
        // Passes null as the extra fourth argument of the parent's four-argument addChild.
        super.addChild(index, actor, param, null);
    }

    /**
     * 暴露给用户使用，添加控件，比底层节点高一层
     * @param layer 层次
     * @param actor 添加的控件
     * @param offX actor x 偏移
     * @param offY actor y 偏移
     * @param front 是否在底层上面,true:顶层，false:底层
     */
    @Override
    public void addLayer(int layer, XActor actor, float offX, float offY, boolean front){
        if(actor == null){
            return;
        }
        // An index equal to the child count is accepted, which appends after the last child;
        // anything larger is logged and dropped.
        if(layer > children.size()){
            XLog.logErrorInfo("The Child Out Of ArrayIndex!");
            return ;
        }

        // If title is null, the layout param stays null and the actor is added without one.
        XActorGroup.LayoutParam xLayerPam = null;
        if(title != null){
            // Front: the new actor takes the label's current z and layer, and the label moves up
            // by 0.0001 in z and 2 in layer; from z 0.00004 and layer 5 the actor gets 0.00004/5
            // and the label becomes 0.00014/7.
            if(front){
                float posZ = title.getLayoutParam().getZ();
                int rendOrder =  title.getLayoutParam().getLayer();
                xLayerPam = getLayerLayoutParam(actor,offX,offY,posZ,rendOrder);
                title.getLayoutParam().setZ(posZ+0.0001f);
                title.getLayoutParam().setLayer(rendOrder+2);
                // The modified param is set back on the label so its new depth and layer take
                // effect.
                title.setLayoutParam(title.getLayoutParam());
            }else{
                // Back: the actor goes 0.00002 in z and 2 layers below the label; with the initial
                // label at 0.00004/5 that is 0.00002/3, between the image and the label.
                float posZ = title.getLayoutParam().getZ()-0.00002f;
                int rendOrder =  title.getLayoutParam().getLayer()-2;
                xLayerPam = getLayerLayoutParam(actor,offX,offY,posZ,rendOrder);
            }
        }
        addChild(layer, actor, xLayerPam);
    }

    /**
     * 暴露给用户使用，获取控件，比底层节点高一层
     * @param layerName 通过层取取控件
     */
    public XActor getLayer(String layerName){
        return getChild(layerName);
    }

    @Override
    public void onCreated() {
        // Reapplies the image alpha once the image exists, because earlier setImageState calls
        // return without effect before creation.
        setImageState(isGazeInner());
    }

    @Override
    public final synchronized void setGazeInner(boolean gazeInner) {
        setState(gazeInner);
        super.setGazeInner(gazeInner);
    }

    @Override
    public void setAlpha(float alpha) {
        // A zero alpha is passed on but not stored, so imageAlpha keeps the last visible value
        // that setImageState restores.
        if(alpha != 0){
            this.imageAlpha = alpha;
        }

        super.setAlpha(alpha);
    }

    @Override
    public void setCurveSelectionMoveDistance(float moveDistance) {
        // The move distance is passed on to both children so they shift together with the panel.
        super.setCurveSelectionMoveDistance(moveDistance);
        if (null != image) {
            image.setCurveSelectionMoveDistance(moveDistance);
        }
        if (null != title) {
            title.setCurveSelectionMoveDistance(moveDistance);
        }
    }

    public void setEnableWaveAnim(boolean isEnableWaveAnim) {
        // Only a real change is passed to the image; repeated calls with the same flag do nothing.
        if (this.isEnableWaveAnim != isEnableWaveAnim) {
            this.isEnableWaveAnim = isEnableWaveAnim;
            if (image != null) {
                image.setEnableWaveAnim(isEnableWaveAnim);
            }
        }
    }

    /**
     * 将新名称设置给组件
     * @param name 新名称
     */
    @Override
    public void setName(String name) {
        // Child names follow the panel's: naming the panel "play" makes them "play_image" and
        // "play_title", replacing the defaults set in init.
        super.setName(name);
        if (image != null) {
            image.setName(name + "_image");
        }
        if (title != null) {
            title.setName(name + "_title");
        }
    }

    /** 设置选中时的对齐方式*/
    public void setSelectedAlign(XLabel.XAlign align){
        if(title == null){
            return ;
        }
        title.setEnabled(true);
        if(title!= null && isGazeInner()){
            title.setAlignment(align);
        }
        titleSelectedAlign = align;
    }

    /** 设置未选中对齐方式*/
    public void setUnselectedAlign(XLabel.XAlign align){
        if(title == null){
            return ;
        }
        title.setEnabled(true);
        if(title != null && !isGazeInner()){
            title.setAlignment(align);
        }
        titleUnSelectedAlign = align;
    }

    /** 设置选中时字体排列方式*/
    public void setSelectedArrangementMode(XLabel.XArrangementMode mode){
        if(title == null){
            return ;
        }
        title.setEnabled(true);
        if(title!= null && isGazeInner()){
            title.setArrangementMode(mode);
        }
        titleSelectedMode = mode;
    }

    /** 设置未选中字体排列方式*/
    public void setUnselectedArrangementMode(XLabel.XArrangementMode mode){
        if(title == null){
            return ;
        }
        title.setEnabled(true);
        if(title != null && !isGazeInner()){
            title.setArrangementMode(mode);
        }
        titleUnSelectedMode = mode;

    }

    /** 设置字体颜色*/
    public void setSelectedColor(int color){
        if(title == null){
            return ;
        }
        title.setEnabled(true);
        if(title != null && isGazeInner()){
            title.setTextColor(color);
        }
        titleSelectedColor = color;
    }

    public void setUnselectedColor(int color){
        if(title == null){
            return ;
        }
        title.setEnabled(true);
        if(title != null && !isGazeInner()){
            title.setTextColor(color);
        }
        titleUnSelectedColor = color;
    }

    /**
     * Stores the style only; it shows on the next gaze-in, and only on the native version path in
     * setState.
     */
    public boolean setSelectedTitleTextStyle(XLabel.TextStyle style, int start, int length) {
        if(null == title)return false;

        this.selectTitleStyle = style;
        this.selectTitlestart = start;
        this.selectTitlelength = length;
        return true;
    }

    /**
     * Stores the style and also applies it to the label at once, whatever the gaze state,
     * returning the label's result.
     */
    public boolean setUnSelectedTitleTextStyle(XLabel.TextStyle style, int start, int length) {
        if(null == title)return false;

        this.unselectTitleStyle = style;
        this.unselectTitlestart = start;
        this.unselectTitlelength = length;

        return title.setTextStyle(style,start,length);
    }

    /** 设置选中或未选中对齐方式*/
    public void setTitleAlign(XLabel.XAlign selectedAlign, XLabel.XAlign unselectedAlign){
        setSelectedAlign(selectedAlign);
        setUnselectedAlign(unselectedAlign);
    }

    /** 设置选中或未选中字体排列方式*/
    public void setTitleArrangementMode(XLabel.XArrangementMode selectedMode, XLabel.XArrangementMode unselectedMode){
        setSelectedArrangementMode(selectedMode);
        setUnselectedArrangementMode(unselectedMode);
    }

    /** 设置字体颜色*/
    public void setTitleColor(int selectedColor, int unselectedColor){
        setSelectedColor(selectedColor);
        setUnselectedColor(unselectedColor);
    }

    /**
     * 设置选中或未选中的标题字符串
     * param titleSelected 选中后出现的字符串
     * param titleUnSelected 未选中后出现的字符串
     */
    public void setTitle(String titleSelected_, String titleUnSelected_) {
        this.titleSelected = titleSelected_;
        this.titleUnSelected = titleUnSelected_;
        if (title == null) {
            return;
        }
        if (title.getWidth() == 0 && title.getHeight() == 0) {
            title.setSize(0.2f, 0.2f);
        }
        title.setEnabled(true);
        if (isGazeInner()) {
            title.setTextContent(titleSelected);
        }else{
            title.setTextContent(titleUnSelected);
        }
    }

    /**
     * 设置（选中并且初始）时标题字符串
     * param titleSelected 选中后出现的字符串
     */
    public void updateSelectedTitle(String titleSelected_) {
        if (title == null) {
            titleSelected = titleSelected_;
            setTitle(titleSelected, titleUnSelected);
            return;
        }
        if (title.getWidth() == 0 && title.getHeight() == 0) {
            title.setSize(0.2f, 0.2f);
        }
        title.setEnabled(true);
        titleSelected = titleSelected_;
        if (title != null && isGazeInner()) {
            title.setTextContent(titleSelected);
        }
    }

    /**
     * 设置（未选中）并且默认时标题字符串
     * param titleSelected 未选中后出现的字符串
     */
    public void updateUnSelectedTitle(String titleUnSelected_) {
        if(title == null){
            titleUnSelected = titleUnSelected_;
            setTitle(titleSelected, titleUnSelected);
            return ;
        }
        if(title.getWidth() == 0 && title.getHeight() == 0){
            title.setSize(0.2f, 0.2f);
        }
        title.setEnabled(true);
        titleUnSelected = titleUnSelected_;
        if(title!= null && !isGazeInner()){
            title.setTextContent(titleUnSelected);
        }
    }

    /**
     * 使用字符串的方式设置底部图片选中和未选中时的图片
     * param bottomImg 选中后出现的图片
     * param panelImg 未选中后出现的图片
     */
    public void setImgName(String bottomImg_, String panelImg_){
        // The first argument goes to the selected image and the second to the unselected one.
        updateSelectedImage(bottomImg_);
        updateUnSelectedImage(panelImg_);
    }

    /**
     * 使用字符串的方式设置（选中并且初始）底部图片
     * param bottomImg 选中后出现的图片
     */
    public void updateSelectedImage(String bottomImg_){
        if(image != null){
            image.updateSelectedImage(bottomImg_);
        }
    }

    /**
     * 使用字符串的方式设置（未选中）并且默认底部图片
     * param panelImg 未选中后出现的图片
     */
    public void updateUnSelectedImage(String panelImg_){
        if(image != null){
            image.updateUnSelectedImage(panelImg_);
        }
    }

    /**
     * 设置选中或未选中控件的类型
     * param type 控件类型
     */
    public void setImageType(ImageType type){
        imageType = type;
    }

    /**
     * 获取选中或未选中控件的类型
     */
    public ImageType getImageType(){
        return imageType;
    }

    /**
     * 设置图片控件的位置
     * param location 位置
     */
    public void setImageLocation(XUI.Location location){
        // Assigns the image's location field directly instead of calling setLocation as the
        // location constructor does.
        if(image != null){
            image.location = location;
        }
    }


    /**
     * 使用资源id的方式设置底部选中和未选中时的图片
     * param bottomImgId 选中时出现的图片资源的id
     * param panelImgId 未选中时出现的图片资源的id
     */
    public void setImageResourceId(int bottomImgId, int panelImgId){
        if(image != null){
            image.setImageResourceId(bottomImgId, panelImgId);
        }
    }

    /**
     * 使用bitmap的图片方式设置底部选中和未选中时的图片
     * param selectedBitmap 选中时出现的图片
     * param unselectedBitmap 未选中时出现的图片
     */
    public void setImageBitmap(Bitmap selectedBitmap, Bitmap unselectedBitmap){
        if(image != null){
            image.setImageBitmap(selectedBitmap, unselectedBitmap);
        }
    }

    /**
     * 使用drawable的图片方式设置底部选中和未选中时的图片
     * param selectedDrawable 选中时出现的图片
     * param unselectedDrawable 未选中时出现的图片
     */
    public void setImageDrawable(Drawable selectedDrawable, Drawable unselectedDrawable){
        if(image != null){
            image.setImageDrawable(selectedDrawable, unselectedDrawable);
        }
    }

    /**
     * 使用资源id的方式设置（选中时或初始时）底部图片
     * param bottomImgId 选中后出现的图片资源id
     */
    public void updateSelectedImageResourceId(int bottomImgId){
        if(image != null){
            image.setImgSelectedResourceId(bottomImgId);
        }
    }

    /**
     * 使用bitmap的图片方式设置（选中时或初始时）底部图片
     * param selectedBitmap 选中后出现的图片
     */
    public void updateSelectedImageBitmap(Bitmap selectedBitmap){
        if(image != null){
            image.setImgSelectedBitmap(selectedBitmap);
        }
    }

    /**
     * 使用drawable的图片方式设置（选中时或初始时）底部图片
     * param selectedDrawable 选中后出现的图片
     */
    public void updateSelectedImageDrawable(Drawable selectedDrawable){
        if(image != null){
            image.setImgSelectedDrawable(selectedDrawable);
        }
    }

    /**
     * 使用资源id的方式设置（未选中或初始时）底部图片
     * param panelImgId 未选中后出现的图片资源id
     */
    public void updateUnSelectedImageResourceId(int panelImgId){
        if(image != null){
            image.setImgUnselectedResourceId(panelImgId);
        }
    }

    /**
     * 使用bitmap的图片方式设置（未选中或初始时）底部图片
     * param selectedBitmap 未选中后出现的图片
     */
    public void updateUnSelectedImageBitmap(Bitmap unselectedBitmap){
        if(image != null){
            image.setImgUnselectedBitmap(unselectedBitmap);
        }
    }

    /**
     * 使用drawable的图片方式设置（未选中或初始时）底部图片
     * param selectedDrawable 未选中后出现的图片
     */
    public void updateUnSelectedImageDrawable(Drawable unselectedDrawable){
        if(image != null){
            image.setImgUnselectedDrawable(unselectedDrawable);
        }
    }

    /**
     * 设置图文对象中的图片控件
     * @param image 图片控件
     */
    public void setImage(XImage image){
        // Replaces the reference only; the new image is not added as a child and the old one stays
        // in the group.
        this.image = image;
    }

    /**
     * 获取图文对象中的图片控件
     * @return 图片控件
     */
    public XImage getImage(){
        return image;
    }
    /**
     * 获取图文对象中的文字控件
     * @return XLabel文字控件
     */
    public XLabel getTitle() {
        return title;
    }

    /**
     * 设置图文对象中图片的长宽
     * @param width 宽度
     * @param height 高度
     */
    public void setSizeOfImage(float width, float height){
        image.setSize(width,height);
    }
    /**
     * 设置图文对象中字体的大小
     * @param width 宽度
     * @param height 高度
     */
    public void setSizeOfTitle(float width, float height){
        // The label is enabled before resizing, so sizing it also makes it show.
        if (title == null) {
            setTitle(titleSelected, titleUnSelected);
            if (title == null) {
                return;
            }
            title.setSize(width, height);
            return;
        }
        title.setEnabled(true);
        title.setSize(width, height);
    }
    /**
     * 设置字体和图片之间的偏移
     * @param x 横向偏移
     * @param y 纵向偏移
     */
    public void setTitlePosition(float x, float y){
        // Stored offsets and the label's layout param are updated together, and setLayoutParam
        // reapplies the param so the move takes effect.
        if (title == null) {
            setTitle(titleSelected, titleUnSelected);
            xDisBetweenImageAndTitle = x;
            yDisBetweenImageAndTitle = y;
            if (title == null) {
                return;
            }
            title.getLayoutParam().setX(xDisBetweenImageAndTitle);
            title.getLayoutParam().setY(yDisBetweenImageAndTitle);
            title.setLayoutParam(title.getLayoutParam());
            return;
        }
        title.setEnabled(true);
        xDisBetweenImageAndTitle = x;
        yDisBetweenImageAndTitle = y;
        title.getLayoutParam().setX(xDisBetweenImageAndTitle);
        title.getLayoutParam().setY(yDisBetweenImageAndTitle);
        title.setLayoutParam(title.getLayoutParam());
    }

    /**
     * 添加一个子控件
     * @param actor XActor对象
     * @deprecated use addLayer instead.
     */
    @Override
    @Deprecated
    public void addChild(XActor actor) {
        super.addChild(actor);
    }
    /**
     * 添加一个带布局参数的子控件
     * @param actor XActor对象
     * @param param 布局参数
     */
    @Override
    @Deprecated
    public void addChild(XActor actor, XActorGroup.LayoutParam param) {
        super.addChild(actor, param);
    }
    /**
     * 获取本类中的一个子控件
     * @param name 控件名称(是控件设置了名称的一个字段)
     * @return XActor对象
     */
    @Override
    @Deprecated
    public XActor getChild(String name) {
        return super.getChild(name);
    }
    /**
    * 添加一个子控件
    * @param index 控件层级
    * @param actor XActor对象
    * @deprecated use addLayer instead.
    */
    @Override
    @Deprecated
    public void addChild(int index, XActor actor) {
        super.addChild(index, actor);
    }
    /**
     * 清空所有子控件
     */
    @Override
    public void clearChildren() {
        // Both references are cleared with the children, so later setters hit their null checks
        // and only store values.
        super.clearChildren();
        image = null;
        title = null;
    }

    @Override
    public void localLanguageChanged() {
        super.localLanguageChanged();
        // For titles set by resource id, the string is read again for the current locale and
        // pushed only when it differs from the stored text.
        if(titleSelectedId != -1){
            String titleSelected_ = XUI.getInstance().getContext().getString(titleSelectedId);
            if(titleSelected_ != null && !TextUtils.equals(titleSelected_, this.titleSelected)){
                updateSelectedTitle(titleSelected_);
            }
        }
        if(titleUnSelectedId != -1){
            String titleSelected_ = XUI.getInstance().getContext().getString(titleUnSelectedId);
            if(titleSelected_ != null && !TextUtils.equals(titleSelected_, this.titleUnSelected)){
                updateUnSelectedTitle(titleSelected_);
            }
        }
    }

    /**
     * The id is kept so localLanguageChanged can reload the text; a null string becomes empty.
     */
    public void updateSelectedTitle(int resId){
        titleSelectedId = resId;
        String titleSelected_ = XUI.getInstance().getContext().getString(titleSelectedId);
        if(titleSelected_ == null){
            titleSelected_ = "";
        }
        updateSelectedTitle(titleSelected_);
    }

    public void updateUnSelectedTitle(int resId){
        titleUnSelectedId = resId;
        String titleSelected_ = XUI.getInstance().getContext().getString(titleUnSelectedId);
        if(titleSelected_ == null){
            titleSelected_ = "";
        }
        updateUnSelectedTitle(titleSelected_);
    }

    /**
     * Records both ids, reads both strings with null turned into empty, then stores and shows them
     * through setTitle.
     */
    public void setTitle(int resIdSelect, int resIdUnSelect){
        this.titleSelectedId = resIdSelect;
        this.titleUnSelectedId = resIdUnSelect;
        String titleSelected_ = XUI.getInstance().getContext().getString(resIdSelect);
        if(titleSelected_ == null){
            titleSelected_ = "";
        }
        String titleUnselect = XUI.getInstance().getContext().getString(resIdUnSelect);
        if(titleUnselect == null){
            titleUnselect = "";
        }
        setTitle(titleSelected_, titleUnselect);
    }

    /**
     * @desc:获取选中时的图片名称
     * @return: java.lang.String
    **/
    public String getImgNameSelected(){
        // An empty string is returned when no image is attached.
        if (image != null){
            return image.getImgSelectedName();
        }
        return "";
    }

    /**
     * @desc:获取未选中时的图片名称
     * @return: java.lang.String
    **/
    public String getImgNameUnSelected(){
        if (image != null){
            return image.getImgUnselectedName();
        }
        return "";
    }
    /**
     * @desc:获取选中的title
     * @return: java.lang.String
     **/
    public String getTitleSelected(){
        return titleSelected;
    }
    /**
     * @desc:获取未选中的title
     * @return: java.lang.String
     **/
    public String getTitleUnSelected(){
        return titleUnSelected;
    }
    /**
     * @desc:获取选中的title字体颜色
     * @return: int
     **/
    public int getTitleSelectedColor(){
        return titleSelectedColor;
    }
    /**
     * @desc:获取未选中的title字体颜色
     * @return: int
     **/
    public int getTitleUnSelectedColor(){
        return titleUnSelectedColor;
    }
    /**
     * @desc:获取选中的title的align
     * @return: XAlign
     **/
    public XLabel.XAlign getTitleSelectedAlign(){
        return titleSelectedAlign;
    }
    /**
     * @desc:获取未选中的title的align
     * @return: XAlign
     **/
    public XLabel.XAlign getTitleUnSelectedAlign(){
        return titleUnSelectedAlign;
    }
    /**
     * @desc:获取选中title的arrangementmode
     * @return: XArrangementMode
     **/
    public XLabel.XArrangementMode getTitleSelectedMode(){
        return titleSelectedMode;
    }
    /**
     * @desc:获取未选中title的arrangementmode
     * @return: XArrangementMode
     **/
    public XLabel.XArrangementMode getTitleUnSelectedMode(){
        return titleUnSelectedMode;
    }

    @Override
    public String getActorDesc() {
        // ImageText: title: ^title^ image: ^image_name^
        StringBuilder descBuilder = new StringBuilder(" ImageText: ");
        descBuilder.append("title: ").append(titleSelected);

        if (null != image) {
            descBuilder.append(" image: ").append(image.imageName);
        } else {
            descBuilder.append(" image: null");
        }
        String desc = descBuilder.toString();
        StringBuilder builder = new StringBuilder();
        builder.append(super.getActorDesc());
        builder.append(desc);
        return builder.toString();
    }

    @Override
    public void setInfoFromNative(final String info, final int interestevent,final String val, boolean gazeInnerNative) {
        // The parent handles the info first; the child lookup below then runs on the GL thread
        // with the same gaze flag.
        super.setInfoFromNative(info, interestevent, val, gazeInnerNative);
        XUI.getInstance().runOnGLThread(new Runnable() {
            @Override
            public void run() {
                boolean isVisible = true;
                try {
                    JSONObject json = new JSONObject(info);
                    JSONObject imageObj = json.getJSONObject("SceneObject");
                    String type = imageObj.getString("Type");

                    // A "Button" scene object clears both id maps and returns before the Visible
                    // flag is read, so it is never disabled here.
                    if(type.equals("Button")){
                        if (childrenIDMap != null) {
                            childrenIDMap.clear();
                            childrenIDMap = null;
                        }

                        if (actorMap != null) {
                            actorMap.clear();
                            actorMap = null;
                        }

                        return;
                    } else if (layoutchildrenMap != null && layoutchildrenMap.size() > 0) {
                        Iterator<XActor> it =  layoutchildrenMap.keySet().iterator();
                        while (it.hasNext()){
                            XActor actor = it.next();
                            // Only layout children whose mapped value is 0 are taken; UI type 1 is
                            // cast to XImage and type 2 to XLabel.
                            if(layoutchildrenMap.get(actor) == 0){
                                if((actor.getUIType() == 1)){
                                    image = (XImage) actor;
                                    continue;
                                }else if(actor.getUIType() == 2){
                                    XLabel label = (XLabel) actor;
                                    title = label;
                                    // The label's current text, arrangement mode and alignment are
                                    // copied into both the selected and unselected fields, so gaze
                                    // changes keep the native look until a setter changes one
                                    // side.
                                    titleSelected = title.getTextContent();
                                    titleUnSelected = title.getTextContent();
                                    titleSelectedMode = title.getXArrangementMode();
                                    titleUnSelectedMode = title.getXArrangementMode();
                                    titleSelectedAlign = title.getAlignment();
                                    titleUnSelectedAlign = title.getAlignment();
                                }
                            }
                        }
                    }

                    // A missing "Visible" key throws JSONException, which skips the map clearing
                    // below and leaves isVisible true.
                    isVisible = imageObj.getBoolean("Visible");

                    if (childrenIDMap != null) {
                        childrenIDMap.clear();
                        childrenIDMap = null;
                    }

                    if (actorMap != null) {
                        actorMap.clear();
                        actorMap = null;
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                }

                // Only a false Visible disables the panel; a parse failure leaves it enabled.
                if(!isVisible){
                    XImageText.this.setEnabled(false);
                }
            }
        },gazeInnerNative);
    }
}
