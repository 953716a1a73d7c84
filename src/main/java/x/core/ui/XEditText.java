/*
 * A single-line text field built as a panel with one child XLabel, driven by a shared
 * multi-language input method (IME). The label holds either the hint or the entered text, and
 * getTextContent maps the hint back to an empty string. A gaze trigger calls showIME, which runs
 * showIMEInternal once the panel exists. The IME then calls back onIMEShow, onIMEInput and
 * onIMEHide, and each of these first checks that the IME is attached to this panel. syncTextState
 * picks color and arrangement mode from two facts: whether the label shows the hint, and whether
 * the IME is attached here.
 */
package x.core.ui;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.text.TextUtils;
import android.view.KeyEvent;

import org.json.JSONException;
import org.json.JSONObject;

import x.core.GlobalApplication;
import x.core.ime.GlobalIME;
import x.core.ime.IMEKeyboard;
import x.core.listener.IXActorEventListener;
import x.core.listener.IXActorKeyEventListener;
import x.core.listener.IXBitmapTextureCreateSuccessListener;
import x.core.listener.IXEditTextListener;
import x.core.listener.IXMultiIMEInputListener;
import x.core.listener.IXMultiIMEStateListener;
import x.core.util.BitmapUtil;
import x.core.util.PicturesUtil;
import x.core.util.XLog;
import x.core.util.XUtils;
import x.core.util.XVec3;

public class XEditText extends XPanel implements IXActorEventListener,
        IXMultiIMEInputListener, IXMultiIMEStateListener,
        IXActorKeyEventListener {
    /**
     * Default cursor width, shared by mCursorWidth, XEditStyle.cursorWidth and the MouseWidth
     * fallback in setInfoFromNative.
     */
    public static final float DEFAULT_CURSOR_WIDTH = 2.5f;
    /**
     * Either the style passed to the constructor or one rebuilt from native JSON; setSize reads it
     * to regenerate the background.
     */
    public XEditStyle editStyle;
    /**
     * Child label that renders both hint and text; most methods do nothing when it is null.
     */
    public XLabel label;

    /**
     * Only stored and returned here; setInfoFromNative sets it true when KeyboardFocusState is 0.
     */
    public boolean isHideIMEOutside = false;
    /**
     * Label content equal to this string counts as empty input, so typed text identical to the
     * hint also reads as "" from getTextContent.
     */
    public String mHintText;
    public IXEditTextListener editTextListener;
    public IXMultiIMEStateListener mIMEStateListener;

    public boolean mIsBold;
    public boolean mIsItalic;
    public boolean mIsUnderline;
    /**
     * A value of -1 means the hint did not come from a resource, so localLanguageChanged leaves it
     * alone; only positive ids are reloaded.
     */
    public int mHintTextId = -1;

    public enum TextType {
        NORMALTEXT,
        PASSWORD
    }

    /**
     * Values of 0 or below are not sent to the IME as a limit, but the raw value still goes to
     * sendToPhoneText.
     */
    public int maxLength = -1;

    public int mTextColor = Color.BLACK;
    public int mHintTextColor = Color.GRAY;

    /**
     * Three modes used by syncTextState: hint mode while the hint shows, text mode for real text,
     * and input mode whenever the IME is attached here.
     */
    public XLabel.XArrangementMode mHintArrangementMode = XLabel.XArrangementMode.SingleRowClipRight;
    public XLabel.XArrangementMode mArrangementMode = XLabel.XArrangementMode.SingleRowClipRight;
    public XLabel.XArrangementMode mInputArrangementMode = XLabel.XArrangementMode.SingleRowClipRight;
    public int mCursorColor = Color.GRAY;
    /**
     * Color applied to the gaze while editing; setGazeColor turns 0 into the current gaze color.
     */
    public int mGazeColor = 0;
    /**
     * Gaze color captured before recoloring, restored by onGazeExit; only its RGB parts are read
     * back.
     */
    public int mLastGazeColor = 0;
    public float mCursorWidth = DEFAULT_CURSOR_WIDTH;
    public boolean isEnableCursor = true;
    /**
     * Chooses between the global and the custom multi-method IME in getIME and showIMEInternal.
     */
    public boolean isEnableSystemIME = true;
    /**
     * When null, showIMEInternal falls back to the IME manager's own language code.
     */
    public String customIMELang = null;
    /**
     * Outside listener set through setEventListener; gaze callbacks are forwarded to it while this
     * panel stays the registered listener.
     */
    public IXActorEventListener mCustomListener = null;
    public boolean isNumberKeyboard = false;
    public TextType mTextType = TextType.NORMALTEXT;
    public IMEKeyboard mCustomKeyboard = null;
    public String mFirstKeyboardName = null;
    /**
     * Label height as a share of panel height, e.g. a panel 0.5 high gets a label 0.4 high.
     */
    public float mTextSizeRatio = 0.8f;
    /**
     * When null, showIMEInternal resets the IME offset instead of applying one.
     */
    public XVec3 mIMEOffset = null;

    /**
     * Native-backed instance; label and style are filled later by setInfoFromNative.
     */
    public XEditText(final long jniPointer, final long[] objIDs, final long[] actorIds,
                     final String[] names, boolean isLoadFromJSON) {
        super(jniPointer, objIDs, actorIds, names, isLoadFromJSON);
    }

    public XEditText(String hint) {
        this(hint, null);
    }

    public XEditText(int hintResId) {
        this(hintResId, null);
    }

    /**
     * initHint must run before init, because init gives up when the label is still null.
     */
    public XEditText(String hint, XEditStyle style) {
        super();
        initHint(hint);
        init(style);
    }

    public XEditText(String hint, XEditStyle style,
                     String backgroundPath, XUI.Location loc) {
        super();
        initHint(hint);
        init(style);
        setBackGround(backgroundPath, loc);
    }

    public XEditText(String hint, XEditStyle style, Bitmap backgroundBitmap) {
        super();
        initHint(hint);
        init(style);
        setBackGround(backgroundBitmap);
    }

    public XEditText(int hintResId, XEditStyle style) {
        super();
        initHint(hintResId);
        init(style);
    }

    public XEditText(int hintResId, XEditStyle style,
                     String backgroundPath, XUI.Location loc) {
        super();
        initHint(hintResId);
        init(style);
        setBackGround(backgroundPath, loc);
    }

    public XEditText(int hintResId, XEditStyle style, Bitmap backgroundBitmap) {
        super();
        initHint(hintResId);
        init(style);
        setBackGround(backgroundBitmap);
    }

    /**
     * Creates the label and puts the hint into it as its first content.
     */
    private void initHint(String hint) {
        label = new XLabel(hint);
        this.setHintText(hint);
    }

    private void initHint(int hintResId) {
        label = new XLabel(hintResId);
        this.setHintText(hintResId);
    }

    private void init(XEditStyle style) {
        // Only hit when init runs before initHint has created the label.
        if (label == null) {
            XLog.logErrorInfo("why label is null in init?");
            return;
        }
        editStyle = style;
        // Limits the label to a single row, matching the single-row arrangement modes.
        label.setMaxLine(1);
        // A value of 0 is passed on to setGazeColor, which then follows the current gaze color.
        int gazeColor = 0;
        if (style != null) {
            mTextColor = style.textColor;
            mHintTextColor = style.hintTextColor;
            mCursorWidth = style.cursorWidth;
            mCursorColor = style.cursorColor;
            mHintArrangementMode = style.xHintArrangementMode ;
            mArrangementMode = style.xArrangementMode ;
            mInputArrangementMode = style.xInputArrangementMode;
            gazeColor = style.gazeColor;
            label.setAlignment(style.xAlign);
            label.setArrangementMode(style.xArrangementMode);
        }
        // Runs even with a null style, so the field defaults still reach the label.
        setTextColor(mTextColor);
        setHintTextColor(mHintTextColor);
        setCursorWidth(mCursorWidth);
        setCursorColor(mCursorColor);
        setGazeColor(gazeColor);
        // nanoTime keeps names apart between fields that share a hint, e.g.
        // "edittext_98765_Search" for the label and the same with "_panel" for the panel.
        String uniqueName = "edittext_" + System.nanoTime() + "_" + this.mHintText;
        label.setName(uniqueName);
        // Sized before the panel is fully set up, so it uses whatever width and height exist now;
        // setSize and setTextSize resize it later.
        label.setSize(getWidth(), getHeight() * mTextSizeRatio);
        setEnableCursor(isEnableCursor);
        // Passing this reaches super.setEventListener through the override below, rather than
        // filling mCustomListener.
        setEventListener(this);
        setName(uniqueName + "_panel");
        label.setPasswordMode(mTextType == TextType.PASSWORD);
        // Same layout as the normal-text case of setTextType and the native path, so the label
        // sits at the panel origin.
        XActorGroup.LayoutParam lp = new XActorGroup.LayoutParam(0, 0, 0.002f, 2);
        addChild(label, lp);
        setKeyEventListener(this);
    }

    /**
     * Builds an image background for a texture path and caches it in XUI under
     * generateBackgroundPathKey. A cached texture is reused only if PicturesUtil reports it
     * created.
     */
    public void initDefaultBackground(XEditStyle style,
                                      final String path, final XUI.Location loc) {
        if (style == null)
            return;
        final String key  = style.generateBackgroundPathKey();
        String tex = XUI.getInstance().getEditTextBkgTexture(key);
        if (tex == null || !PicturesUtil.isBitmapTextureCreated(tex)){
            XLog.logInfo("EditText gen new bitmap texture");
            Color.argb(255,94,94,94);
            int storkColor = style.strokeColor;
            int storkWidth = (int) style.strokeWidth;
            // Panel units scaled by 100 to pixels, e.g. width 1.2 gives 120; a size of 0 falls
            // back to 120 by 60 when decoding and framing.
            int refWidth = (int) (width * 100);
            int refHeight = (int) (height * 100);
            Bitmap backBmp = null;
            if (loc == XUI.Location.SDCARD) {
                backBmp = BitmapUtil.decodeSampledBitmapFromFile(path, refWidth == 0 ? 120 : refWidth,
                        refHeight == 0 ? 60 : refHeight);
            } else {
                backBmp = BitmapUtil.getImageFromAssetsFile(context.getResources(), path);
            }
            // Scales to the size plus the stroke on both sides, e.g. 120 by 60 with stroke 4
            // becomes 128 by 68.
            backBmp = XUtils.zoomImg(backBmp, refWidth + storkWidth * 2, refHeight + storkWidth * 2);
            backBmp = XUtils.generateRectangleBitmap(backBmp, refWidth == 0 ? 120 : refWidth,
                    refHeight == 0 ? 60 : refHeight, storkColor, storkWidth);
            String uniqueName = "edittext_" + System.nanoTime();
            // Texture creation is asynchronous; the cache entry and the background are only set
            // once the success callback runs.
            XUI.getInstance().createTexture(backBmp, uniqueName, false, new IXBitmapTextureCreateSuccessListener() {
                @Override
                public void onCreateSuccess(String textureName, boolean isBmp) {
                    XUI.getInstance().setEditTextBkgTexture(key, textureName);
                    setBackGround(textureName);
                }
            });
        } else {
            XLog.logInfo("EditText used cached texture");
            setBackGround(tex);
        }
    }

    /**
     * Same caching as above, for a solid rectangle keyed by background color, stroke color and
     * stroke width.
     */
    public void initDefaultBackground(XEditStyle style) {
        if (style == null)
            return;
        final String key  = style.generateBackgroundKey();
        String tex = XUI.getInstance().getEditTextBkgTexture(key);
        if (tex == null || !PicturesUtil.isBitmapTextureCreated(tex)){
            XLog.logInfo("EditText gen new bitmap texture");
            int bkgColor = Color.argb(255, 94, 94, 94);
            bkgColor = style.backgroundColor;
            int storkColor = style.strokeColor;
            int storkWidth = (int) style.strokeWidth;
            int refWidth = (int) (width * 100);
            int refHeight = (int) (height * 100);
            // Fallback pixel size for a panel that has no size yet, e.g. a width of 0 gives 120.
            refWidth = refWidth == 0 ? 120 : refWidth;
            refHeight = refHeight == 0 ? 60 : refHeight;
            Bitmap backBmp = XUtils.generateRectangleBitmap(refWidth, refHeight, bkgColor, storkColor, storkWidth);
            String uniqueName = "edittext_" + System.nanoTime();
            XUI.getInstance().createTexture(backBmp, uniqueName, false, new IXBitmapTextureCreateSuccessListener() {
                @Override
                public void onCreateSuccess(String textureName, boolean isBmp) {
                    XUI.getInstance().setEditTextBkgTexture(key, textureName);
                    setBackGround(textureName);
                }
            });
        } else {
            XLog.logInfo("EditText used cached texture");
            setBackGround(tex);
        }
    }

    /**
     * The loc argument is an ordinal index into XUI.Location.values(); a null or empty path leaves
     * the background unchanged.
     */
    private void initBackGround(String bgPath, int loc, String sdcard) {
        if (!TextUtils.isEmpty(bgPath)) {
            // Paths containing "Plists" are loaded from assets by file name only, e.g.
            // "Plists/t1.png" gives "t1.png". A slash at index 0 or no slash at all skips loading.
            if (bgPath.contains("Plists")) {
                int lastIndex = bgPath.lastIndexOf("/");
                if (lastIndex > 0) {
                    editStyle.backgroundPath = bgPath.substring(lastIndex + 1);
                    initDefaultBackground(editStyle, bgPath.substring(lastIndex + 1), XUI.Location.ASSETS);
                }
            } else {
                // Only SD card paths are prefixed with the sdcard root; every other location uses
                // the path as given.
                String realPath = XUI.Location.values()[loc] == XUI.Location.SDCARD ?
                        sdcard + bgPath : bgPath;
                editStyle.backgroundPath = realPath;
                initDefaultBackground(editStyle,realPath,
                        XUI.Location.values()[loc] == XUI.Location.SDCARD ?
                        XUI.Location.SDCARD : XUI.Location.ASSETS);
            }
        }
    }

    /**
     * Label index -1 means the cursor sits before the first character, and the IME counts
     * positions one higher. A cursor at 0 moves to -1, and the IME is told 0.
     */
    public void cursorMoveLeft() {
        boolean isInputIME = this.isIMEShowSelf();
        if (label != null && isEnableCursor && isInputIME) {
            int index = label.XUIGetCursorIndex() - 1;
            index = Math.max(index, -1);
            label.enableCursorByIndex(index, true);
            getIME().updateCursorIndex(index + 1);
        }
    }

    /**
     * Clamps at the last character index, e.g. with 5 characters and the cursor at 4 it stays at
     * 4, and the IME is told 5.
     */
    public void cursorMoveRight() {
        if (label != null && isEnableCursor && isIMEShowSelf()) {
            int curIndex = label.XUIGetCursorIndex();
            int index = curIndex >= label.getTextContent().length() - 1 ?
                    label.getTextContent().length() - 1 : curIndex + 1;
            label.enableCursorByIndex(index, true);
            getIME().updateCursorIndex(index + 1);
        }
    }

    /**
     * Resizes the native group behind this panel; the label and background are handled separately
     * in setSize.
     */
    public void changeRectSize(float w, float h) {
        XUI.getInstance().changeGroupSize(getJniPointer(), w, h);
    }

    @Override
    public void onAnimation(XActor actor, boolean start) {

    }

    @Override
    public boolean onKeyDown(int keyCode) {
        // Arrow keys are consumed only while the IME is attached here; otherwise they fall through
        // by returning false.
        if (keyCode == KeyEvent.KEYCODE_DPAD_LEFT && isIMEShowSelf()) {
            this.cursorMoveLeft();
            return true;
        } else if (keyCode == KeyEvent.KEYCODE_DPAD_RIGHT && isIMEShowSelf()) {
            this.cursorMoveRight();
            return true;
        }
        return false;
    }

    @Override
    public boolean onKeyUp(int keyCode) {
        return false;
    }

    @Override
    public void onIMEShow() {
        // Callbacks meant for another field are ignored, so a shared IME cannot move this cursor.
        if (getIME().getAttachActor() != this) {
            XLog.logErrorInfo("onIMEShow but the attached actor is not this XEditText");
            return;
        }
        XLog.logInfo(new StringBuilder("[EditText] ").append("onIMEShow->").append(label.getTextContent()).toString());
        if (label != null) {
            // Editing starts with the cursor after the last character.
            label.enableCursorAtTail();
        }

        if (mIMEStateListener != null) {
            mIMEStateListener.onIMEShow();
        }

    }

    /**
     * @param key string for put to EditText
     */
    @Override
    public void onIMEInput(XMultiLanguageInputMethod.XInputKeyCode keyCode, final String key, final int newCursorIndex) {
        // The key argument is the whole new text, not one character; it replaces the label
        // content.
        if (label == null) {
            return;
        }
        XMultiLanguageInputMethod ime = getIME();
        if (ime.getAttachActor() != this) {
            XLog.logErrorInfo(new StringBuilder("onIMEInput but the attached actor is not this XEditText: ")
                    .append(ime.getAttachActor()).toString());
            return;
        }

        // Closing the keyboard with nothing typed puts the hint back and hides the cursor.
        if (XMultiLanguageInputMethod.XInputKeyCode.KeyType_Hide == keyCode && getTextContent().isEmpty()) {
            setTextContentInternal(mHintText);
            label.disableCurosr();
            return;
        }
        // The cursor is placed only after the label has applied the new text, so the index refers
        // to the updated string.
        setTextContentInternal(key, new Runnable() {
            @Override
            public void run() {
                label.XUIEnableCursoByIndex(newCursorIndex, true);
            }
        }, false);
        // Notified after the label update, so getTextContent already returns the new text.
        if(editTextListener != null)
            editTextListener.afterTextChanged(this,keyCode, key);

    }

    @Override
    public void onIMEHide() {
        // Ignores hide callbacks for other fields.
        XMultiLanguageInputMethod ime = getIME();
        if (ime.getAttachActor() != this) {
            XLog.logErrorInfo(new StringBuilder("onIMEHide but the attached actor is not this XEditText: ")
                    .append(ime.getAttachActor()).toString());
            return;
        }
        XLog.logInfo(new StringBuilder("[EditText] ").append("onIMEHide->").append(label.getTextContent()).toString());
        // Drops the IME's cursor split so the next session starts clean.
        ime.clearCursorSplitString();
        if (label != null) {
            label.disableCurosr();
        }
        // An empty field shows its hint again once editing ends.
        if (getTextContent().isEmpty()) {
            setTextContentInternal(mHintText);
        }
        // Switches the label to hint or text styling now that the IME is no longer attached.
        syncTextState();
        if (mIMEStateListener != null) {
            mIMEStateListener.onIMEHide();
        }
    }

    @Override
    public void localLanguageChanged() {
        super.localLanguageChanged();
        // Reloads only a resource hint that is currently shown, so text the user typed is never
        // replaced.
        if (mHintTextId > 0 && TextUtils.equals(label.getTextContent(), mHintText)) {
            String text = XUI.getInstance().getContext().getResources().getString(mHintTextId);
            // An unchanged translation needs no label update.
            if (text == null || TextUtils.equals(text, mHintText)) {
                return;
            }
            mHintText = text;
            label.setTextContent(mHintText);
        }
    }

    @Override
    public void onGazeEnter(XActor actor) {
        // The outside listener hears gaze enter before this panel reacts.
        if (mCustomListener != null) {
            mCustomListener.onGazeEnter(actor);
        }
        if (label != null) {
            if(XUI.getInstance().getVRView().getBrisatoVRService().isSupportReticleStyle()){
                // Switches the reticle style only where the VR service supports it.
                XUI.getInstance().getVRView().getBrisatoVRService().changeReticleStyle(3);
            }
            float color[] = XUI.getInstance().getVRView().getGaze().getColor();
            // Saves the current gaze color so onGazeExit can put it back.
            mLastGazeColor = Color.argb(1, (int) (color[0] * 255),(int)(color[1] * 255), (int)(color[2] * 255));
            // The gaze is recolored only while this field is being edited.
            if (isIMEShowSelf()) {
                XUI.getInstance().
                        getInternalRender().getBrisatoVRService().setGazeColor(
                        Color.red(mGazeColor) / 255.0f,Color.green(mGazeColor) / 255.0f,Color.blue(mGazeColor) / 255.0f);
            }
        }
    }

    @Override
    public void onGazeExit(XActor actor) {
        if (label != null) {
            // Restores the color saved on enter, then resets the reticle style.
            XUI.getInstance().getInternalRender().getBrisatoVRService().setGazeColor(
                    Color.red(mLastGazeColor) / 255.0f,
                    Color.green(mLastGazeColor) / 255.0f,
                    Color.blue(mLastGazeColor) / 255.0f);
            if(XUI.getInstance().getVRView().getBrisatoVRService().isSupportReticleStyle()){
                XUI.getInstance().getVRView().getBrisatoVRService().changeReticleStyle(1);
            }
        }
        // The outside listener hears gaze exit after the gaze is restored.
        if (mCustomListener != null) {
            mCustomListener.onGazeExit(actor);
        }
    }

    @Override
    public boolean onGazeTrigger(XActor actor) {
        // An outside listener returning true takes over the trigger completely.
        if (mCustomListener != null) {
            if (mCustomListener.onGazeTrigger(actor)) {
                return true;
            }
        }

        // A trigger on a field being edited moves the cursor; on any other field it opens the IME.
        if (isIMEShowSelf()) {
            if (label != null) {
                if (!isEnableCursor) {
                    label.disableCurosr();
                } else {
                    // Runs after the label picks a cursor from the gaze point; it reports that
                    // index plus one to the IME, e.g. label index 2 gives IME position 3.
                    Runnable r = new Runnable() {
                        @Override
                        public void run() {
                            if (label != null && isIMEShowSelf() &&
                                    isEnableCursor) {
                                int cursorIndex = label.XUIGetCursorIndex();
                                cursorIndex += 1;
                                if (cursorIndex > -1) {
                                    getIME().updateCursorIndex(cursorIndex);
                                }
                            }
                        }
                    };
                    label.enableCursorBySelect(r);

                }
            }
        } else {
            showIME();
        }
        // Always reports the trigger as handled.
        return true;
    }

    public XEditStyle getEditStyle() {
        return editStyle;
    }

    public XLabel getLabel() {
        return label;
    }

    /**
     * Stored even when there is no label, so a later label can be given the value.
     */
    public void setCursorWidth(float cursorWidth) {
        this.mCursorWidth = cursorWidth;
        if (label != null) {
            label.setCursorWidth(cursorWidth);
        }
    }

    public float getCursorWidth() {
        return mCursorWidth;
    }

    public void setEditTextListener(IXEditTextListener listener) {
        this.editTextListener = listener;
    }

    public IXEditTextListener getEditTextListener() {
        return editTextListener;
    }

    public void setTextContentInternal(String text) {
        setTextContentInternal(text, null, false);
    }

    /**
     * The forcible flag selects the label's forcible setter, which showIMEInternal uses to
     * re-apply unchanged text. A null text is treated as "".
     */
    public void setTextContentInternal(String text, Runnable r, boolean forcible) {
        if (label == null) {
            return;
        }
        if (text == null) {
            text = "";
        }
        if (forcible) {
            label.setTextContentForcible(text, r);
        } else {
            label.setTextContent(text, r);
        }
        //密码模式
        if (TextUtils.equals(text, mHintText)) {
            label.setPasswordMode(false);
        } else {
            // The callback is handed to password mode only for password fields, where masking runs
            // after the label update.
            label.setPasswordMode(mTextType == TextType.PASSWORD, mTextType != TextType.PASSWORD ? null : r);
        }
        // Recomputes color and arrangement for the new content.
        syncTextState();
    }

    public String getHintText() {
        return mHintText;
    }

    /**
     * 用于实时更新编辑框内文字颜色和渲染模式
     */
    public void syncTextState() {
        // Both an empty label and one showing the hint get hint color; only the arrangement mode
        // depends on whether the IME is attached here.
        if (label != null) {
            if (TextUtils.isEmpty(label.getTextContent()) || TextUtils.equals(label.getTextContent(), mHintText)) {
                label.setTextColor(mHintTextColor);
                label.setTextStyleForEditText(mIsBold,mIsItalic,mIsUnderline,mHintTextColor);
                label.setArrangementMode(isIMEShowSelf() ? mInputArrangementMode : mHintArrangementMode);
            } else {
                label.setTextColor(mTextColor);
                label.setTextStyleForEditText(mIsBold,mIsItalic,mIsUnderline,mTextColor);
                label.setArrangementMode(isIMEShowSelf() ? mInputArrangementMode : mArrangementMode);
            }
            // Makes the label redraw with the color and style just set.
            label.invalidateTextStyleColor();
        }
    }

    /**
     * Configures a JSON-loaded field on the GL thread after the base panel is set up. getString
     * and getInt throw when a key is missing; the catch only prints the error, so later settings
     * are skipped.
     */
    @Override
    public void setInfoFromNative(final String sceneObjectInfo, final int type, final String sdCardPath, final boolean isChildNeed) {
        super.setInfoFromNative(sceneObjectInfo, type, sdCardPath, isChildNeed);
        XUI.getInstance().runOnGLThread(new Runnable() {
            @Override
            public void run() {
                try {
                    JSONObject jsonObject = new JSONObject(sceneObjectInfo);
                    JSONObject jo = jsonObject.getJSONObject("SceneObject");
                    String id = jo.optString("ID");
                    if (label == null) {
                        // The label is found by the scene id plus "_child" in the map filled by
                        // the base class.
                        long childID = childrenIDMap.get(id + "_child");
                        label = new XLabel(childID);
                    }
                    label.setInfoFromNative(sceneObjectInfo, type, sdCardPath, isChildNeed);
                    JSONObject jsonFont = jo.getJSONObject("Font");
                    if (jsonFont != null) {
                        mIsBold = jsonFont.optBoolean("Bold", false);
                        mIsItalic = jsonFont.optBoolean("Italic", false);
                        mIsUnderline = jsonFont.optBoolean("Underline", false);
                    }
                    // Adds the label as a child by hand, because it was built from native data
                    // rather than through addChild.
                    children.add(label);
                    childrenNames.add(label.getName());
                    label.setParent(XEditText.this);
                    label.setLayoutParam(new XActorGroup.LayoutParam(0, 0, 0.002f, 2));
                    // Color": "#FFF8DCFF
                    String bkgColorStr = jo.getString("Color");
                    // "Background": "Plists/t1.png"
                    String bkgTexPath = jo.getString("Background");
                    // "BorderColor": "#RGBA
                    String borderColorStr = jo.getString("BorderColor");
                    // "BorderWidth": 4
                    double borderWidth = jo.optDouble("BorderWidth", 0);
                    // "KeyboardFocusState": 1,
                    int keyboardFocusState = jo.getInt("KeyboardFocusState");
                    // "KeyboardNumberState": 1,
                    int keyboardNumberState = jo.getInt("KeyboardNumberState");
                    // "KeyboardType": 0,
                    int keyboardType = jo.getInt("KeyboardType");
                    // "LabelType": 0,
                    int labelType = jo.optInt("LabelType", 0);
                    // "Alignment": 1,
                    int alignment = jo.optInt("Alignment", 0);
                    // "MouseColor": "#RGBA",
                    String mouseColorStr = jo.getString("MouseColor");
                    // "MouseState": 1,   //1:隐藏光标
                    int mouseState = jo.getInt("MouseState");
                    // Falls back to the same 2.5 as DEFAULT_CURSOR_WIDTH.
                    double mouseWidth = jo.optDouble("MouseWidth", 2.5);
                    // "Opacity": 89,
                    int alpha = jo.getInt("Opacity");
                    int rowSpace = jo.getInt("RowSpace");
                    // "TextType": 0,  //密码模式设置
                    int textType = jo.getInt("TextType");
                    // "Text": ""
                    String text = jo.getString("Text");
                    // "PlaceHolder": "点此输入"
                    String placeHolder = jo.getString("PlaceHolder");
                    // "TextColor": "#RGBA"
                    String textColor = jo.optString("TextColor", "#FF000000");
                    // "HintColor": "#RGBA"
                    String hintColor = jo.optString("HintColor", "#FF888888");
                    // "Layout": 0,
                    int layoutMode = jo.getInt("Layout");
                    // "PreferColor": false,
                    boolean isPreferNativeColor = jo.optBoolean("PreferColor");
                    XLabel.XArrangementMode mode = XLabel.XArrangementMode.SingleRowMove;
                    if (layoutMode == 0) {
                        mode = XLabel.XArrangementMode.SingleRowMove;
                    } else if (layoutMode == 1) {
                        mode = XLabel.XArrangementMode.SingleRowNotMove;
                    }
                    // A fresh style replaces any earlier one, so setSize later rebuilds the
                    // background from these JSON values.
                    editStyle = new XEditStyle();
                    // Without PreferColor the background color stays 0, and the background comes
                    // from a texture path instead.
                    if (isPreferNativeColor) {
                        if (TextUtils.isEmpty(bkgColorStr)) {
                            editStyle.backgroundColor = Color.WHITE;
                        } else {
                            editStyle.backgroundColor = Color.parseColor(bkgColorStr);
                        }
                    }
                    // An empty border color becomes opaque black.
                    if (TextUtils.isEmpty(borderColorStr)) {
                        editStyle.strokeColor = Color.argb(0xff, 0, 0, 0);
                    } else {
                        editStyle.strokeColor = Color.parseColor(borderColorStr);
                    }
                    editStyle.strokeWidth = (float) borderWidth;
                    // Both an empty string and the literal "null" count as no color, giving black
                    // text or gray hint.
                    editStyle.textColor = !TextUtils.isEmpty(textColor) && !TextUtils.equals("null", textColor)
                            ? Color.parseColor(textColor) : Color.BLACK;
                    editStyle.hintTextColor = TextUtils.isEmpty(hintColor) || TextUtils.equals("null", hintColor)
                            ? Color.GRAY : Color.parseColor(hintColor);
                    mHintTextColor = editStyle.hintTextColor;
                    mTextColor = editStyle.textColor;
                    // An empty cursor color becomes black.
                    editStyle.cursorColor = !TextUtils.isEmpty(mouseColorStr) ? Color.parseColor(mouseColorStr) : Color.BLACK;
                    mCursorColor = editStyle.cursorColor;
                    editStyle.cursorWidth = (float) mouseWidth;
                    mCursorWidth = editStyle.cursorWidth;
                    // 更新渲染模式
                    editStyle.xAlign = label.getAlignment();
                    setCursorColor(mCursorColor);
                    setCursorWidth(mCursorWidth);
                    // MouseState 0 turns the cursor on; any other value turns it off.
                    setEnableCursor(mouseState == 0);
                    setGazeColor(editStyle.gazeColor);
                    // With no initial text the placeholder becomes the hint. mHintTextId becomes
                    // -1, so a language change does not replace it.
                    if (TextUtils.isEmpty(text)) {
                        mHintText = placeHolder;
                        label.setTextContent(mHintText);
                        label.setPasswordMode(false);
                        mHintTextId = -1;
                    } else {
                        // TextType 0 is normal text; any other value turns on password mode before
                        // the text is set.
                        setTextType(textType == 0 ? TextType.NORMALTEXT : TextType.PASSWORD);
                        setTextContent(text);
                        setTextColor(mTextColor);
                    }
                    if (isPreferNativeColor) {
                        initDefaultBackground(editStyle);
                    } else {
                        initBackGround(bkgTexPath, type, sdCardPath);
                    }
                    // Opacity is a percentage, e.g. 89 gives alpha 0.89.
                    if (getBackGround() != null) {
                        getBackGround().setAlpha(alpha / 100.0f);
                    }
                    setNumberKeyboard(keyboardNumberState == 1);
                    // KeyboardFocusState 0 turns on hiding the IME on outside taps.
                    setEnableHideIMEOutside(keyboardFocusState == 0);
                    // KeyboardType 1 starts on Simplified Chinese, any other non-zero value on
                    // English, and 0 keeps the default.
                    if (keyboardType != 0) {
                        setIMEFirstLanguage(
                                keyboardType == 1 ? GlobalIME.LANGUAGE.CHINESE_SIMPLE : GlobalIME.LANGUAGE.ENGLISH);
                    }
                    // Makes sure this panel is the registered listener after loading.
                    setEventListener(XEditText.this);
                    // A field hidden in the scene data is disabled.
                    if (!jo.getBoolean("Visible")) {
                        setEnabled(false);
                    }
                    // The id maps are only needed during loading and are dropped afterwards.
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
            }
        }, isChildNeed);
    }


    public boolean isIMECurrentShow() {
        // True when the current IME is enabled for any field, not only this one.
        return getIME() != null && getIME().isEnabled();
    }

    public boolean isIMEShowSelf() {
        // True only when the IME is enabled and attached to this panel.
        return getIME() != null && getIME().isEnabled() &&
                getIME().getAttachActor() == this;
    }

    /**
     * Returns true when a new show request must be dropped. That happens when this field already
     * owns the IME, when the current IME is still showing, when it is enabled for this field, or
     * when the system IME is showing or enabled. An IME enabled for another field is dismissed,
     * and false lets this field take over.
     */
    private boolean checkPreviousInputMethod() {

        if (isIMEShowSelf()) {
            return true;
        }

        XMultiLanguageInputMethod lim = XUI.getInstance().getInternalRender().getIMEManager().getCurrentIME();
        if (lim != null && lim.isShowing()) {
            XLog.logErrorInfo("previous IME keyboard is loading, abandon new request");
            return true;
        }

        if (lim != null && lim.isCreated() && lim.enabled) {
            if (lim.getAttachActor() == this) {
                return true;
            } else {
                lim.dismissInternal(false, -1);
                return false;
            }
        } else {
            if (XUI.getInstance().getInternalRender().getSystemIME().isShowing() ||
                    XUI.getInstance().getInternalRender().getSystemIME().isEnabled()) {
                return true;
            } else {
                return false;
            }
        }

    }

    /**
     * Returns false without changes when checkPreviousInputMethod blocks the request. Otherwise it
     * sets up and shows the chosen IME, syncs the phone side, and moves the label into input
     * state.
     */
    public boolean showIMEInternal() {
        String content = getTextContent();
        XLog.logInfo("show IME: " + content);
        if (checkPreviousInputMethod()) {
            return false;
        }
        if (isEnableSystemIME) {
            XMultiLanguageInputMethod multiMethod = XUI.getInstance().getGlobalMultiMethodInputMethod();
            // setIMEFirstLanguage with NUMBER also sets isNumberKeyboard, so the number keyboard
            // stays selected.
            if (isNumberKeyboard) {
                XUI.getInstance().getInternalRender().getIMEManager().setCurrentNumberKeyboard();
                setIMEFirstLanguage(GlobalIME.LANGUAGE.NUMBER);
            } else {
                if (customIMELang != null) {
                    XUI.getInstance().getInternalRender().getIMEManager().setCurrentIMELanguage(customIMELang);
                } else {
                    XUI.getInstance().getInternalRender().getIMEManager().setCurrentIMELanguage(
                            XUI.getInstance().getInternalRender().getIMEManager().getLanguageCode());
                }
                // Password fields start on English; this overwrites mFirstKeyboardName just before
                // it is applied below.
                if (mTextType == TextType.PASSWORD) {
                    setIMEFirstLanguage(GlobalIME.LANGUAGE.ENGLISH);
                }
                if (mFirstKeyboardName != null) {
                    multiMethod.setFirstKeyboard(mFirstKeyboardName);
                }
            }
            if (mIMEOffset != null) {
                // Passes a new vector built from the stored offset.
                multiMethod.setOffset(new XVec3(mIMEOffset.m_X, mIMEOffset.m_Y, mIMEOffset.m_Z));
            } else {
                multiMethod.resetOffset();
            }
            // Listeners are set before show so the show callback reaches this panel.
            multiMethod.setIMEStateListener(this);
            multiMethod.setInputListener(this);
            // The content passed is from getTextContent, so a shown hint starts the IME with "".
            multiMethod.show(this, content);
        } else {
            // Only the input listener is registered for the custom IME.
            XMultiLanguageInputMethod multiMethod = XUI.getInstance().getCustomMultiMethodInputMethod();
            if (mCustomKeyboard != null) {
                multiMethod.setCurrentKeyboard(mCustomKeyboard, null);
            }
            multiMethod.setInputListener(this);
            multiMethod.show(this, content);
        }

        if (maxLength > 0) {
            // Applied after show and only for positive limits.
            getIME().setMaxInputLength(maxLength);
        }

        if (label != null) {
            final String text = label.getTextContent();
            if (text == null) {
                // A null or hint label is sent as "" with length 0; flag 1 marks password fields
                // and 0 normal ones.
                XUI.getInstance().getGlobalApplication().getControllerManager().sendToPhoneText
                        ("", 0, mTextType == TextType.PASSWORD ? 1 : 0, maxLength);
            } else if (TextUtils.equals(mHintText, text)) {
                XUI.getInstance().getGlobalApplication().getControllerManager().sendToPhoneText
                        ("", 0, mTextType == TextType.PASSWORD ? 1 : 0, maxLength);
            } else {
                XUI.getInstance().getGlobalApplication().getControllerManager().sendToPhoneText
                        (text, text.length(), mTextType == TextType.PASSWORD ? 1 : 0, maxLength);
            }

            // A shown hint is cleared before editing; both branches place the cursor at the tail
            // once the label has updated.
            if (TextUtils.equals(mHintText, text)) {
                Runnable runnable = new Runnable() {
                    @Override
                    public void run() {
                        label.XUIEnableCursorAtTail();
                    }
                };
                label.setTextContent("", runnable);
            } else {
                Runnable runnable = new Runnable() {
                    @Override
                    public void run() {
                        label.XUIEnableCursorAtTail();
                    }
                };
                // Re-applies the same text forcibly so the tail-cursor callback still runs.
                setTextContentInternal(label.getTextContent(), runnable, true);
            }

            float color[] = XUI.getInstance().getVRView().getGaze().getColor();
            // Saves the current gaze color for onGazeExit before any recoloring.
            mLastGazeColor = Color.argb(1, (int) (color[0] * 255),
                    (int) (color[1] * 255), (int) (color[2] * 255));

            if (isGazeInner()) {
                XUI.getInstance().
                        getInternalRender().getBrisatoVRService().setGazeColor(
                        Color.red(mGazeColor) / 255.0f,Color.green(mGazeColor) / 255.0f,Color.blue(mGazeColor) / 255.0f);
            }

            syncTextState();

            // Sets input mode directly, whatever isIMEShowSelf reported inside syncTextState.
            label.setArrangementMode(mInputArrangementMode);
        }
        return true;
    }

    public void dismissIME() {
        if (getIME() != null) {
            getIME().dismiss();
        }
    }

    public void setIMEStateListener(IXMultiIMEStateListener listener) {
        this.mIMEStateListener = listener;
    }

    /**
     * Picks the IME from the current isEnableSystemIME flag, so changing that flag changes which
     * IME later calls look at.
     */
    public XMultiLanguageInputMethod getIME() {
        XMultiLanguageInputMethod i = null;
        if (isEnableSystemIME) {
            i = XUI.getInstance().getGlobalMultiMethodInputMethod();
        } else {
            i = XUI.getInstance().getCustomMultiMethodInputMethod();
        }
        return i;
    }

    public GlobalIME.LANGUAGE getIMELanguage() {
        // Maps the stored language string back to the enum; customIMELang may still be null.
        return GlobalIME.getIMELanguageType(customIMELang);
    }

    public void setTextType(TextType type) {
        mTextType = type;
        // Password text is moved down inside the panel, by -0.005 on MR builds and -0.04
        // otherwise.
        if (label != null && mTextType == TextType.PASSWORD) {
            XActorGroup.LayoutParam lp = null;
            //密码模式的偏移
            if (GlobalApplication.isMR) {
                lp = new XActorGroup.LayoutParam(0, -0.005f, 0.002f, 2);
            } else {
                lp = new XActorGroup.LayoutParam(0, -0.04f, 0.002f, 2);
            }
            label.setLayoutParam(lp);
        } else {
            XActorGroup.LayoutParam lp = new XActorGroup.LayoutParam(0, 0, 0.002f, 2);
            label.setLayoutParam(lp);
        }
        // Re-applying the current content turns masking on or off for the new type.
        setTextContentInternal(label.getTextContent());
    }

    public TextType getTextType() {
        return mTextType;
    }

    public void setIMECustomKeyboard(IMEKeyboard kb) {
        // Moves this field to the custom IME; showIMEInternal selects the keyboard when it opens.
        isEnableSystemIME = false;
        XMultiLanguageInputMethod multiMethod = XUI.getInstance().getCustomMultiMethodInputMethod();
        multiMethod.addKeyboard(kb);
        this.mCustomKeyboard = kb;
    }

    public void setIMELanguage(GlobalIME.LANGUAGE l) {
        // NUMBER sets the number flag, but other languages do not clear it.
        if (l == GlobalIME.LANGUAGE.NUMBER) {
            isNumberKeyboard = true;
        }
        final String lang = GlobalIME.getIMELanguage(l);
        this.customIMELang = lang;
        // Choosing a language always switches back to the system IME.
        isEnableSystemIME = true;
    }

    public void setIMEFirstLanguage(GlobalIME.LANGUAGE l) {
        if (l == GlobalIME.LANGUAGE.NUMBER) {
            isNumberKeyboard = true;
        }
        // Unlike setIMELanguage, this leaves isEnableSystemIME as it is.
        mFirstKeyboardName = GlobalIME.getIMELanguage(l);
    }

    public void setIMEOffset(float x, float y, float z) {
        mIMEOffset = new XVec3(x, y, z);
    }

    public void setCursorColor(int color) {
        this.mCursorColor = color;
        if (label != null) {
            label.setCursorColor(color);
        }
    }


    public void setMaxLength(int maxLength) {
        this.maxLength = maxLength;
    }

    public int getMaxLength() {
        return maxLength;
    }

    public void setEnableCursor(boolean enableCursor) {
        this.isEnableCursor = enableCursor;
        if (label != null) {
            label.setEnableCursor(enableCursor);
            // Text splitting follows the cursor setting.
            label.setNeedSplit(enableCursor);
        }
    }

    public void setEnableHideIMEOutside(boolean hideIme) {
        this.isHideIMEOutside = hideIme;
    }

    public boolean isHideIMEOutside() {
        return isHideIMEOutside;
    }

    @Override
    public void setEventListener(IXActorEventListener listener) {
        // Any listener other than this panel is kept as the outside listener, and super only ever
        // receives this panel.
        if (listener != this) {
            mCustomListener = listener;
        } else {
            super.setEventListener(listener);
        }
    }

    public void setHintTextColor(int hintTextColor) {
        this.mHintTextColor = hintTextColor;
        this.syncTextState();
    }

    /**
     * 单行文本
     *
     * @param text 输入内容
     */
    public void setTextContent(String text) {
        // While editing, the IME string is updated and the cursor goes to the tail, and an empty
        // text stays empty. Otherwise an empty text shows the hint, e.g. setTextContent("") then
        // makes getTextContent return "".
        Runnable callBack = null;
        if (text == null) {
            text = "";
        }
        if (isIMEShowSelf()) {
            callBack = new Runnable() {
                @Override
                public void run() {
                    getLabel().enableCursorAtTail();
                }
            };
            //当前输入法为光标，设置输入法光标到后面
            getIME().setIMECurrentString(text);
        } else {
            //当前输入法不是编辑输入法
            if (text.isEmpty()) {
                if (mHintText != null) {
                    text = mHintText;
                }
            }
        }
        setTextContentInternal(text, callBack, false);
    }

    public void setTextContent(String text, Runnable runnable) {
        // Unlike the single-argument form, this always swaps empty text for the hint and never
        // updates the IME string.
        if (text == null) {
            text = "";
        }
        if (text.isEmpty()) {
            if (mHintText != null) {
                text = mHintText;
            }
        }
        setTextContentInternal(text, runnable, false);
    }

    public void setTextContent(int textResId) {
        // Id 0 clears the label with "" and no hint substitution.
        if (label == null) {
            return;
        }
        if (textResId == 0) {
            setTextContentInternal("");
            return;
        }
        // The label loads the resource itself, then the resolved string is applied again through
        // the usual path.
        label.setTextContent(textResId);
        String text = XUI.getInstance().getContext().getResources().getString(textResId);
        Runnable callBack = null;
        if (isIMEShowSelf()) {
            callBack = new Runnable() {
                @Override
                public void run() {
                    getLabel().enableCursorAtTail();
                }
            };
            //当前输入法为光标，设置输入法光标到后面
            getIME().setIMECurrentString(text);
        } else {
            //当前输入法不是编辑输入法
            if (text.isEmpty()) {
                if (mHintText != null) {
                    text = mHintText;
                }
            }
        }
        setTextContentInternal(text, callBack, false);
    }

    public void setHintArrangementMode(XLabel.XArrangementMode arrangementMode) {
        this.mHintArrangementMode = arrangementMode;
        syncTextState();
    }

    public void setTextColor(int color) {
        mTextColor = color;
        syncTextState();
    }

    public void setHintText(String hint) {
        // A null hint is ignored; otherwise the label content is replaced, so typed text is
        // dropped.
        if (hint == null) {
            return;
        }
        mHintText = hint;
        label.setTextContent(mHintText == null ? " " : mHintText);
        setHintTextColor(mHintTextColor);
        label.setPasswordMode(false);
        // Reset here; setHintText(int) sets the resource id again after this call.
        mHintTextId = -1;
    }

    public void setHintText(int resId) {
        // Only positive resource ids are looked up.
        if (resId > 0) {
            String hint = XUI.getInstance().getContext().getString(resId);
            if (hint != null) {
                setHintText(hint);
                mHintTextId = resId;
            }
        }
    }

    public void setInputTextArrangementMode(XLabel.XArrangementMode arrangementMode) {
        this.mInputArrangementMode = arrangementMode;
        syncTextState();
    }

    public void setTextArrangementMode(XLabel.XArrangementMode arrangementMode) {
        this.mArrangementMode = arrangementMode;
        syncTextState();
    }

    public void setNumberKeyboard(boolean isNumberKeyboard) {
        this.isNumberKeyboard = isNumberKeyboard;
    }

    public void setGazeColor(int gazeColor) {
        // A gazeColor of 0 means use the current gaze color; the saved color is always refreshed
        // from the gaze.
        float color[] = XUI.getInstance().getVRView().getGaze().getColor();
        if (gazeColor == 0) {
            mGazeColor = Color.argb(1, (int) (color[0] * 255),
                    (int) (color[1] * 255), (int) (color[2] * 255));
        } else {
            mGazeColor = gazeColor;
        }

        mLastGazeColor = Color.argb(1, (int) (color[0] * 255),
                (int) (color[1] * 255), (int) (color[2] * 255));

        // Applies the color right away only if this field is being edited and the gaze is inside
        // it.
        if (isIMEShowSelf() && isGazeInner()) {
            XUI.getInstance().
                    getInternalRender().getBrisatoVRService().setGazeColor(
                    Color.red(mGazeColor) / 255.0f,Color.green(mGazeColor) / 255.0f,Color.blue(mGazeColor) / 255.0f);
        }
    }

    @Override
    public void setHeight(float height) {
        super.setHeight(height);
        if (label != null) {
            // Uses a fixed half height, e.g. height 1.0 gives 0.5, while setSize and setTextSize
            // use mTextSizeRatio.
            label.setHeight(height * 0.5f);
        }
    }

    @Override
    public void setWidth(float width) {
        super.setWidth(width);
        XActor c = label;
        if (c != null) {
            c.setWidth(width);
        }
    }

    @Override
    public void setJniPointer(long pointer) {
        super.setJniPointer(pointer);
    }

    @Override
    public void setRenderOrder(int renderOrder) {
        super.setRenderOrder(renderOrder);
        // Panel, background and label get consecutive orders, e.g. 10, 11 and 12.
        this.setBackGroundRenderOrder(renderOrder + 1);
        if (label != null) {
            label.setRenderOrder(renderOrder + 2);
        }
    }

    @Override
    public void setSize(float width, float height) {
        super.setSize(width, height);
        // Resizes the native group alongside the Java-side size.
        changeRectSize(width, height);
        if (label != null) {
            // The label keeps the text ratio, e.g. height 0.5 with ratio 0.8 gives 0.4.
            label.setSize(width, height * mTextSizeRatio);
        }
        // Each resize rebuilds or reuses the background from the style, so the pixel size follows
        // the new panel size. A null style, or one with a texture path, skips this.
        if (editStyle == null || TextUtils.isEmpty(editStyle.backgroundPath)) {
            initDefaultBackground(editStyle);
        }
    }

    @Override
    public void onDismiss() {
        super.onDismiss();
        XLog.logInfo(new StringBuilder("[EditText] ").append("onDismiss -->")
                .append("onDismiss->813").append(label != null ? label.getTextContent() : "label is null ").toString());
        // A dismissed panel that is being edited closes its IME, unless the app is paused, and
        // shows the hint if empty.
        if (isIMEShowSelf() && !hasPaused()) {
            dismissIME();
            if (getTextContent().isEmpty()) {
                setTextContentInternal(mHintText);
            }
        }
    }

    public String getTextContent() {
        // Both a missing label and a shown hint give "".
        if (label == null) {
            return "";
        }
        if (TextUtils.equals(label.getTextContent(), mHintText)) {
            return "";
        }
        return label.getTextContent();
    }

    public void showIME() {
        // Before creation the request is held until the panel exists; afterwards it is queued
        // through XUI.
        if (isCreated()) {
            XUI.getInstance().queueEvent(new Runnable() {
                @Override
                public void run() {
                    showIMEInternal();
                }
            });
        } else {
            this.addCreatePendingRunnable(new Runnable() {
                @Override
                public void run() {
                    showIMEInternal();
                }
            });

        }

    }

    public void setTextSize(float textSizeRatio){
        // Ratios of 0 or below, and the current ratio, are ignored.
        if (textSizeRatio <= 0.0f || textSizeRatio == mTextSizeRatio) {
            return;
        }
        mTextSizeRatio = textSizeRatio;
        if (isCreated()) {
            // Label height and font size both follow the ratio, e.g. height 0.5 with ratio 0.6
            // gives 0.3.
            getLabel().setHeight(this.height * mTextSizeRatio);
            getLabel().setFontSize(this.height * mTextSizeRatio);
        } else {
            this.addCreatePendingRunnable(new Runnable() {
                @Override
                public void run() {
                    // The pending task reads height when it runs, so a resize made before creation
                    // is used.
                    if (label != null) {
                        label.setHeight(height * mTextSizeRatio);
                        label.setFontSize(height * mTextSizeRatio);
                    }
                }
            });
        }
    }

    /**
     * Bundle of colors, cursor, alignment, arrangement and background settings that init and
     * setInfoFromNative copy into a field.
     */
    public static class XEditStyle {
        public int textColor = Color.BLACK;
        public int hintTextColor = Color.GRAY;
        public int gazeColor = 0;
        public int cursorColor = Color.GRAY;
        public float cursorWidth = DEFAULT_CURSOR_WIDTH;
        public XLabel.XAlign xAlign = XLabel.XAlign.Left;
        public XLabel.XArrangementMode xArrangementMode = XLabel.XArrangementMode.SingleRowClip;
        public XLabel.XArrangementMode xInputArrangementMode = XLabel.XArrangementMode.SingleRowClipRight;
        public XLabel.XArrangementMode xHintArrangementMode = XLabel.XArrangementMode.SingleRowClip;
        public XLabel.RectFixType rectFixType = XLabel.RectFixType.NoStretch;
        public int backgroundColor;
        public String backgroundPath;
        public int strokeColor;
        public float strokeWidth;

        public XEditStyle() {
        }

        /**
         * Copies every field except xInputArrangementMode and rectFixType, which keep their
         * defaults.
         */
        public XEditStyle(XEditStyle style) {
            backgroundColor = style.backgroundColor;
            backgroundPath = style.backgroundPath;
            strokeColor = style.strokeColor;
            strokeWidth = style.strokeWidth;
            textColor = style.textColor;
            hintTextColor = style.hintTextColor;
            xHintArrangementMode = style.xHintArrangementMode;
            gazeColor = style.gazeColor;
            cursorColor = style.cursorColor;
            cursorWidth = style.cursorWidth;
            xAlign = style.xAlign;
            xArrangementMode = style.xArrangementMode;
        }

        /**
         * Compares only background color, background path, stroke color, stroke width and text
         * color. The path is compared with != on references, not with equals.
         */
        @Override
        public boolean equals(Object o) {
            if (this == o) {
                return true;
            }
            if (o == null || getClass() != o.getClass()) {
                return false;
            }
            XEditStyle style = (XEditStyle) o;
            if (backgroundColor != style.backgroundColor) {
                return false;
            }
            if (backgroundPath != style.backgroundPath) {
                return false;
            }
            if (strokeColor != style.strokeColor) {
                return false;
            }
            if (Float.compare(style.strokeWidth, strokeWidth) != 0) {
                return false;
            }
            return textColor == style.textColor;
        }

        @Override
        public int hashCode() {
            // Uses the same fields as equals minus the path; a zero stroke width adds 0.
            int result = backgroundColor;
            result = 31 * result + strokeColor;
            result = 31 * result + (strokeWidth != 0.0f ? Float.floatToIntBits(strokeWidth) : 0);
            result = 31 * result + textColor;
            return result;
        }

        /**
         * Cache key for solid backgrounds, e.g. white fill, black stroke and width 4 give
         * "XEditStyle_-1_-16777216_4.0".
         */
        public String generateBackgroundKey() {
            return XEditStyle.class.getSimpleName() + "_" + backgroundColor + "_" + strokeColor + "_" + strokeWidth;
        }

        /**
         * Cache key for image backgrounds, e.g. "t1.png" with black stroke width 4 gives
         * "XEditStyle_t1.png_-16777216_4.0".
         */
        public String generateBackgroundPathKey() {
            return XEditStyle.class.getSimpleName() + "_" + backgroundPath + "_" + strokeColor + "_" + strokeWidth;
        }
    }
}
