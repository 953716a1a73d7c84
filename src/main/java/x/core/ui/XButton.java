package x.core.ui;

import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;

import x.core.listener.IXActorEventListener;

/**
 * A button on the UI, made of a background image and a title.
 */
public class XButton extends XImageText implements IXActorEventListener {
	public static final int SIZE_BITMAP_DEFAULT = 50;
	public static final int COLOR_DEFAULT = 0xFFFFFF;
	/**
	 * buttonEventListener receives gaze events. onClickListener, when set, takes over the trigger
	 * event.
	 */
	public IXActorEventListener buttonEventListener;
	public IXOnClickListener onClickListener;


	/**
	 * Default construct method, do not use it.
	 */
	public XButton(long nativeXActorRef, long[] actorPoint,
					  long[] childrenPoint, String[] stringArgs, boolean sync){
		super(nativeXActorRef, actorPoint, childrenPoint, stringArgs, sync);
		// The super call registers the button itself as the actor listener. This class's
		// setEventListener only stores a user listener and would not register it.
		super.setEventListener(this);
	}

	/**
	 * Initialize the uiImageText object using native style.
	 */
	private void init() {
		// Every constructor below calls init after setTitle. It re-registers the button as
		// listener and puts the title at 0, 0.
		super.init(false);
		super.setEventListener(this);
		setTitlePosition(0, 0);
	}

	/**
	 * This button entity could be initialize by name of title.
	 * @param title 标题
	 */
	public XButton(String title) {
		// The same title is used for the selected and unselected states.
		super(SIZE_BITMAP_DEFAULT, COLOR_DEFAULT, COLOR_DEFAULT);
		this.setTitle(title, title);
		init();
	}

	/**
	 * This button entity could be initialize by id of title.
	 * @param titleId 标题id
	 */
	public XButton(int titleId) {
		super(SIZE_BITMAP_DEFAULT, COLOR_DEFAULT, COLOR_DEFAULT);
		this.setTitle(titleId, titleId);
		init();
	}

	/**
	 * This button entity could be initialize by name of title.
	 * @param titleSelected        	title of button under state of Selected
	 * @param titleUnselected      	title of button under state of UnSelected
	 */
	public XButton(String titleSelected, String titleUnselected) {
		super(SIZE_BITMAP_DEFAULT, COLOR_DEFAULT, COLOR_DEFAULT);
		this.setTitle(titleSelected, titleUnselected);
		init();
	}

	/**
	 * This button entity could be initialize by id of title.
	 * @param titleSelectedId 	title id of button under state of Selected
	 * @param titleUnSelectedId 	title id of button under state of UnSelected
	 */
	public XButton(int titleSelectedId, int titleUnSelectedId) {
		super(SIZE_BITMAP_DEFAULT, COLOR_DEFAULT, COLOR_DEFAULT);
		this.setTitle(titleSelectedId, titleUnSelectedId);
		init();
	}

	@Override
	public void setSize(float width, float height) {
		super.setSize(width, height);
		// The background image fills the new size. The title takes the new width but keeps its own
		// height.
		this.getImage().setSize(width, height);
		this.getTitle().setSize(width, this.getTitle().getHeight());
	}

	@Override
	public void setInfoFromNative(String info, int location, String sdcardPath, boolean usingParentAlpha) {
		super.setInfoFromNative(info, location, sdcardPath, usingParentAlpha);
	}

	public void setTextArrangementMode(XLabel.XArrangementMode selectedMode, XLabel.XArrangementMode unSelectedMode){
		this.setSelectedArrangementMode(selectedMode);
		this.setUnSelectedArrangementMode(unSelectedMode);
	}

	@Override
	public void setSelectedArrangementMode(XLabel.XArrangementMode mode){
		super.setSelectedArrangementMode(mode);
	}

	public void setUnSelectedArrangementMode(XLabel.XArrangementMode mode){
		super.setUnselectedArrangementMode(mode);
	}

	public XLabel.XArrangementMode getTextSelectedMode(){
		return super.getTitleSelectedMode();
	}
	public XLabel.XArrangementMode getTextUnSelectedMode(){
		return super.getTitleUnSelectedMode();
	}

    /**
     * 设置文字对齐方式
     * @param selectedAlign 标题(选中状态)的对齐方式
     * @param unSelectedAlign 标题(未选中状态)的对齐方式
     */
    public void setTextAlign(XLabel.XAlign selectedAlign, XLabel.XAlign unSelectedAlign){
        setSelectedAlign(selectedAlign);
        setUnselectedAlign(unSelectedAlign);
    }

    /**
     * 设置文字对齐方式
     * @param selectedAlign 标题(选中状态)的对齐方式
     */
    @Override
    public void setSelectedAlign(XLabel.XAlign selectedAlign){
        super.setSelectedAlign(selectedAlign);
    }

    /**
     * 设置文字对齐方式
     * @param unSelectedAlign 标题(未选中状态)的对齐方式
     */
    @Override
    public void setUnselectedAlign(XLabel.XAlign unSelectedAlign){
        super.setUnselectedAlign(unSelectedAlign);
    }

    /**
     * 获取文字对齐方式
     * @return 文字对齐方式
     */
    public XLabel.XAlign getTextSelectedAlign(){
        return super.getTitleSelectedAlign();
    }
    /**
     * 获取文字对齐方式
     * @return 文字对齐方式
     */
    public XLabel.XAlign getTextUnSelectedAlign(){
        return super.getTitleUnSelectedAlign();
    }


	/**
	 * Set text of button for selected and unselected states.
	 */
	public void setText(String selectedText, String unselectedText) {
		super.setTitle(selectedText, unselectedText);
	}
	
	/**
	 * Set text of button for selected and unselected states.
	 */
	public void setText(int selectedTextId, int unselectedTextId) {
		super.setTitle(selectedTextId, unselectedTextId);
	}
	
	/**
	 * Set text color of button for selected and unselected states.
	 */
	public void setTextColor(int selectedColor, int unselectedColor) {
		setSelectedColor(selectedColor);
		setUnSelectedColor(unselectedColor);
	}
	
	@Override
	public void setSelectedColor(int color) {
		super.setSelectedColor(color);
	}
	
	
	public void setUnSelectedColor(int color) {
		super.setUnselectedColor(color);
	}
	
	public int getTextSelectedColor(){
		return super.getTitleSelectedColor();
	}
	
	public int getTextUnSelectedColor(){
		return super.getTitleUnSelectedColor();
	}
	
	public void setTextSize(float size){
		// The button's current width is passed along with the new size.
		this.setSizeOfTitle(this.getWidth(), size);
	}
	
	public void updateSelectedText(int textId) {
		super.updateSelectedTitle(textId);
	}

	public void updateSelectedText(String text) {
		super.updateSelectedTitle(text);
	}
	
	public void updateUnSelectedText(int textId) {
		super.updateUnSelectedTitle(textId);
	}
	
	public void updateUnSelectedText(String text) {
		super.updateUnSelectedTitle(text);
	}

	public String getTextSelected(){
		return super.getTitleSelected();
	}
	
	public String getTextUnSelected(){
		return super.getTitleUnSelected();
	}
	
	/**
	 * Set object's background by resource id, please notice.
	 */
	public void setBackgroundResourceId(int selectedResId, int unSelectedResId) {
		// Sets both states in one call. The per-state setters below go straight to the image.
		super.setImageResourceId(selectedResId, unSelectedResId);
	}
	
	/**
	 * Set object's background by one resource id for both states.
	 */
	public void setBackgroundResourceId(int resId) {
		// The same resource serves both states.
		super.setImageResourceId(resId, resId);
	}
	
	public void setBackgroundSelectedResourceId(int selectedResId) {
		this.getImage().setImgSelectedResourceId(selectedResId);
	}
	
	public void setBackgroundUnSelectedResourceId(int unSelectedResId) {
		this.getImage().setImgUnselectedResourceId(unSelectedResId);
	}
	
	/**
	 * Set object's background by color, please notice.
	 *
	 * @param selectedColor
	 *        Integer that represent a color.
	 *
	 * @param unSelectedColor
	 *        Integer that represent a color.
	 */
	public void setBackgroundColor(int selectedColor, int unSelectedColor) {
		setBackgroundSelectedColor(selectedColor);
		setBackgroundUnSelectedColor(unSelectedColor);
	}
	
	/**
	 * Set object's background by color, please notice.
	 *
	 * @param color
	 *        Integer that represent a color.
	 */
	public void setBackgroundSelectedColor(int color) {
		// The bitmap is 100 wide and its height keeps the button's aspect ratio. A 2 by 1 button
		// gives scale 50 and a 100 by 50 bitmap.
		float scale = 100/this.getWidth();
		int w = 100;
		int h = (int)(this.getHeight() * scale);
		Bitmap bm = XImageText.getBackgourndBitmap(w, h, 0, color);
		setBackgroundSelectedBitmap(bm);
	}

	public void setBackgroundUnSelectedColor(int color) {
		// Same sizing as setBackgroundSelectedColor.
		float scale = 100/this.getWidth();
		int w = 100;
		int h = (int)(this.getHeight() * scale);
		Bitmap bm = XImageText.getBackgourndBitmap(w, h, 0, color);
		setBackgroundUnSelectedBitmap(bm);
	}
	
	public void updateSelectedBackground(String backgroundSelected) {
		super.updateSelectedImage(backgroundSelected);
	}
	
	public void updateUnSelectedBackground(String backgroundUnSelected) {
		super.updateUnSelectedImage(backgroundUnSelected);
	}

	public String getBackgroundSelectedName(){
		return super.getImgNameSelected();
	}
	
	public String getBackgroundUnselectedName(){
		return super.getImgNameUnSelected();
	}

	public String getBackgroundName(){
		// Returns the selected-state name, the same as getBackgroundSelectedName.
		return super.getImgNameSelected();
	}

	/**
	 * Set object's background by a name of texture, please notice.
	 *
	 * @param backgroundSelected 		the name of selected background, can not be null.
	 * @param backgroundUnselected      the name of unselected background, can not be null.
	 */
	public void setBackgroundName(String backgroundSelected, String backgroundUnselected) {
		super.setImgName(backgroundSelected, backgroundUnselected);
	}
	
	/**
	 * Set object's background for both states by a name of texture.
	 *
	 * @param background 		the name of background.
	 */
	public void setBackgroundName(String background) {
		super.setImgName(background, background);
	}
	
	public void setBackgroundSelectedName(String backgroundSelected) {
		this.getImage().setImgSelectedName(backgroundSelected);
	}
	
	public void setBackgroundUnselectedName(String backgroundUnselected) {
		this.getImage().setImgUnselectedName(backgroundUnselected);
	}

	/**
	 * Set object's background by a name of texture, please notice.
	 *
	 * @param backgroundSelected     the name of selected background, can not be null.
	 * @param backgroundUnselected   the name of unselected background, can not be null.
	 * @param backgroundLocation     location of resource file.
	 */
	public void setBackgroundName(String backgroundSelected, String backgroundUnselected, XUI.Location backgroundLocation) {
		// The location is set on the image before the names are passed on.
		this.getImage().setLocation(backgroundLocation);
		super.setImgName(backgroundSelected, backgroundUnselected);
	}
	
	/**
	 * Set object's background by drawable object, please notice.
	 *
	 * @param backgroundSelected 		selected background of button.
	 * @param backgroundUnselected  un selected background of button.
	 */
	public void setBackgroundDrawable(Drawable backgroundSelected, Drawable backgroundUnselected) {
		super.setImageDrawable(backgroundSelected, backgroundUnselected);
	}
	
	/**
	 * Set object's background by drawable object, please notice.
	 *
	 * @param drawable 		background of button.
	 */
	public void setBackgroundDrawable(Drawable drawable) {
		super.setImageDrawable(drawable, drawable);
	}
	
	/**
	 * Set object's background by bitmap object, please notice.
	 *
	 * @param backgroundSelected 		selected background of button.
	 * @param backgroundUnselected  un selected background of button.
	 */
	public void setBackgroundBitmap(Bitmap backgroundSelected, Bitmap backgroundUnselected) {
		super.setImageBitmap(backgroundSelected, backgroundUnselected);
	}
	
	/**
	 * Set background of button for both states by android bitmap.
	 *
	 * @param backgroundSelected background of button.
	 */
	public void setBackgroundBitmap(Bitmap backgroundSelected) {
		super.setImageBitmap(backgroundSelected, backgroundSelected);
	}
	
	/**
	 * Set selected background of button by  android bitmap.
	 *
	 * @param backgroundSelected selected background of button.
	 */
	public void setBackgroundSelectedBitmap(Bitmap backgroundSelected) {
		this.getImage().setImgSelectedBitmap(backgroundSelected);
	}
	
	/**
	 * Set un selected background of button by  android bitmap.
	 *
	 * @param backgroundUnselected  un selected background of button.
	 */
	public void setBackgroundUnSelectedBitmap(Bitmap backgroundUnselected) {
		this.getImage().setImgUnselectedBitmap(backgroundUnselected);
	}
	
	/**
	 * Set selected background of button by  android drawable.
	 *
	 * @param backgroundSelected 		selected background of button.
	 */
	public void setBackgroundSelectedDrawable(Drawable backgroundSelected) {
		this.getImage().setImgSelectedDrawable(backgroundSelected);
	}
	
	/**
	 * Set un selected background of button by  android drawable.
	 *
	 * @param backgroundUnselected  un selected background of button.
	 */
	public void setBackgroundUnSelectedDrawable(Drawable backgroundUnselected) {
		this.getImage().setImgUnselectedDrawable(backgroundUnselected);
	}


	@Override
	public void onGazeEnter(XActor actor) {
		// Gaze enter and exit go only to the event listener, never to the click listener.
		if(this.buttonEventListener!=null){
			this.buttonEventListener.onGazeEnter(actor);
		}
	}

	@Override
	public void onGazeExit(XActor actor) {
		if(this.buttonEventListener!=null){
			this.buttonEventListener.onGazeExit(actor);
		}
	}

	@Override
	public boolean onGazeTrigger(XActor actor) {
		// A click listener takes precedence. When it is set, the event listener's onGazeTrigger is
		// not called for this event. With neither listener set, the result is false.
		if(this.onClickListener!=null){
			return this.onClickListener.onClick(actor);
		}
		else if(this.buttonEventListener!=null){
			return this.buttonEventListener.onGazeTrigger(actor);
		}
		return false;
	}

	@Override
	public void onAnimation(XActor actor, boolean enter) {
	}

	/**
	 * Set a listener to perceive user's gaze event, please note.
	 *
	 * @param listener 	user defined listener.
	 */
	@Override
	public void setEventListener(final IXActorEventListener listener) {
		// Only stores the user listener. The button stays the listener registered with the
		// superclass and forwards gaze events to it.
		this.buttonEventListener = listener;
	}
	
	public void setOnClickListener(IXOnClickListener listener){
		this.onClickListener = listener;
	}


	public interface IXOnClickListener {

		/**
		 * The returned value becomes the result of onGazeTrigger.
		 */
		public boolean onClick(XActor actor);
	}

}
