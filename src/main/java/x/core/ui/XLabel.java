/*
 * Keeps the Java-side state of a text label actor: its text, colors, alignment, layout mode,
 * spacing, font, cursor, scrolling and per-character styles. Changes reach the renderer in two
 * ways. Most setters store a value and call invalidate with a change code. Others call XUI
 * directly, some passing the native handle from getJniPointer. Per-character styling lives in
 * three shared structures: mColors, the bit flags in mBoldAndItalic, and the ranges in
 * mUnderLineInfos. The public style methods check the range, clear mIsSameColor, grow the arrays
 * and then call the range setters, while the private getters return each entry with a default.
 * setInfoFromNative applies a JSON description on the GL thread, and pause/resume and visibility
 * changes re-invalidate the text and apply any deferred style update.
 */
package x.core.ui;

import android.graphics.Color;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

import x.core.util.XLog;

public class XLabel extends XActor {

  public ICursorIndexChanged mCursorIndexChanged;
  public void setCursorChangedListener(ICursorIndexChanged listener) {
    mCursorIndexChanged = listener;
  }

  public ICursorIndexChanged getCursorIndexChanged() {
    return mCursorIndexChanged;
  }

  // set on pause; refresh() only re-invalidates the text after a pause
  public boolean hasPausedLabel = false;

  /**
   * getXArrangementModeInt passes this enum out by ordinal, so reordering or inserting constants
   * changes the numbers the other side receives.
   */
  public enum XArrangementMode
  {
    SingleRowMove,
    SingleRowNotMove,
    MultiRow,
    SingleRowClip,
    SingleRowClipRight,
    @SuppressWarnings("unused")
    SingleRowClipRightByLength,
    @SuppressWarnings("unused")
    SigleRowMargin,
    @SuppressWarnings("unused")
    SigleRowClipWithTexcoord,
    SingleRowClipLeft,
  }



  /**
   * getFixType passes this enum out by ordinal, so the declaration order is part of the contract.
   */
  public enum RectFixType {
    NoStretch,
    @SuppressWarnings("unused")
    StretchSide,
    StretchDown,
  }


  public boolean mIsPassWord = false;

  /**
   * getAlignmentInt passes this enum out by ordinal, and setInfoFromNative maps incoming codes 0,
   * 1, 2 and 3 onto Left, Right, Center and Side.
   */
  public enum XAlign
  {
    Left,
    Right,
    Center,
    @SuppressWarnings("unused")
    Side,
  }

  public RectFixType mFixType = RectFixType.StretchDown;

  /**
   * Selects what setTextStyle edits: Bold and Italic set bits in mBoldAndItalic, and Underline
   * appends a range to mUnderLineInfos.
   */
  public enum TextStyle {
    Bold,
    Italic,
    Underline
  }

  public XUI.Location mImageLocation = XUI.Location.ASSETS;

  /**
   * The constructors and setTextContentForcible assign this directly, so it can be null. Several
   * style methods call length() on it, and only setTextContentInternal maps null to an empty
   * string.
   */
  public String textContent;
  public int textColor = 0xFFFFFFFF;
  public XAlign labelAlign = XAlign.Left;
  public XArrangementMode arrangementMode = XArrangementMode.SingleRowMove;
  /**
   * setWordSpace and setInfoFromNative clamp this to a minimum of 0.01.
   */
  public float mWordSpace = 0.12f;
  public float mLineSpace = 0.15f;

  public float mMarginSize = 1f;
  public float mMarginCenterX = 0.5f;
  public float mMarginCenterY = 0.5f;
  public float mFuzziness = 0.1f;
  public boolean mIsTextureLabel = false;

  public boolean mScrollEnable = false;

  public float lableProgress = 0.0f;

  /**
   * While this is true, setBold, setDifferentColor and setUnderLine return without changing
   * anything. Every sub-style method sets it to false before delegating for that reason.
   */
  public boolean mIsSameColor = true;
  /**
   * Holds one ARGB color per character index of textContent. It is grown but never shrunk by the
   * sub-color methods, so it can be longer than the current text.
   */
  public int[] mColors = null;
  /**
   * Holds one flag word per character: 0x2 marks bold and 0x1 marks italic, so 3 means both.
   */
  public int[] mBoldAndItalic = null;

  /**
   * Holds underline ranges. setUnderLine only appends a range whose start lies beyond the previous
   * end, which keeps the list in ascending order.
   */
  public List<UnderLineInfo> mUnderLineInfos;

  public XUI.Location mFontFileLocation = XUI.Location.ASSETS;
  /**
   * setInfoFromNative derives this as PixelSize / 100, so a 30-pixel font gives the default 0.3.
   */
  public float mFontSize = 0.3f;
  public String mFontFilePath = "";


  public void disableCurosr() {
    mEnableCursor = false;
    XUI.getInstance().disableCursor(XLabel.this);
  }

  public void enableCursorByIndex(final int index, final boolean isAtTail) {
    mEnableCursor = true;
    XUI.getInstance().enableCursorByIndex(XLabel.this, index, isAtTail);
  }

  public void enableCursorAtTail() {
    mEnableCursor = true;
    XUI.getInstance().enableCursorAtTail(XLabel.this);
  }

  public void enableCursorBySelect(final Runnable runnable) {
    mEnableCursor = true;
    XLog.logErrorInfo("setCursorIndex enableCursorBySelect->" + 624);
    XUI.getInstance().enableCursorBySelect(XLabel.this, runnable);
  }

  public interface ICursorIndexChanged {
    void onCursorIndexChanged(XLabel label, int index);
  }

  public float mCursorWidth = 1f;
  /**
   * Copied from textColor at construction, when it is still 0xFFFFFFFF. Later changes to textColor
   * do not reach the cursor.
   */
  public int mCursorColor = textColor;

  public boolean mEnableCursor = false;
  public boolean getNeedCursor() {
    return mEnableCursor;
  }
  public void setEnableCursor(boolean enable) {
    mEnableCursor = enable;
  }

  /**
   * Returns -2 instead of calling native code when no native object exists yet (pointer 0).
   */
  public int XUIGetCursorIndex() {
    if (getJniPointer() != 0) {
      return XUI.getInstance().nativeGetCurrentCursor(getJniPointer());
    } else {
      return -2;
    }
  }

  /**
   * The XUI-prefixed cursor methods call native code with this label's pointer, while the
   * enable/disable methods above go through XUI instance methods that take the label itself.
   */
  public void XUIEnableCursoByIndex(int index, boolean isAtTail) {
    mEnableCursor = true;
    XUI.getInstance().nativeEnableCursorByIndex(getJniPointer(), index, isAtTail);
  }

  public void XUIEnableCursorAtTail() {
    mEnableCursor = true;
    XUI.getInstance().nativeEnableCursorAtTail(getJniPointer());
  }

  public void XUIEnableCursorBySelect() {
    mEnableCursor = true;
    XUI.getInstance().nativeEnableCursorBySelect(getJniPointer());
  }

  public void XUIDisableCurosr() {
    mEnableCursor = false;
    XUI.getInstance().nativeDisableCursor(getJniPointer());
  }

  /**
   * Reports true when there is no native object yet (pointer 0).
   */
  public boolean XUIIsCursorAtTail() {
    if (getJniPointer() != 0) {
      return XUI.getInstance().nativeGetIsAtTail(getJniPointer());
    } else {
      return true;
    }
  }


  /**
   * Accepts only values in [0.01, 1): 0.5 is stored and forwarded, while 0.005 or 1.0 leave the
   * current value untouched.
   */
  private void setFuzziness(float fuzziness) {
    if (fuzziness < 1f && fuzziness >= .01f) {
      mFuzziness = fuzziness;
      XUI.getInstance().setCharThickness(this, fuzziness);
    }
  }

  private float getFuzziness() {
    return mFuzziness;
  }

  private boolean IsTextureLabel() {
    return mIsTextureLabel;
  }

  //Bold and italic
  private int getBoldAndItalic(int i) {
    if(mBoldAndItalic != null && i > -1 && i < mBoldAndItalic.length) {
      return mBoldAndItalic[i];
    }
    return 0;
  }

  /**
   * Valid indexes for getUnderLineInfoBegin and getUnderLineInfoEnd run from 0 to this value minus
   * one. With no list they return 0, and otherwise List.get throws for an index outside that
   * range.
   */
  private int getUnderLineInfoSize() {
    if(mUnderLineInfos == null) {
      return 0;
    }
    return mUnderLineInfos.size();
  }

  /**
   * Holds one underline span. The color field is never set by this class, so it keeps the int
   * default 0.
   */
  public static class UnderLineInfo {
    public int begin;
    public int end;
    public int color;
    public UnderLineInfo(int beginIn, int endIn) {
      begin = beginIn;
      end = endIn;
    }


    /**
     * Two spans are equal when begin and end match; color is not compared.
     */
    @Override
    public boolean equals(Object o) {
      if (this == o) {
        return true;
      }
      if (o == null || UnderLineInfo.class != o.getClass()) {
        return false;
      }
      UnderLineInfo other = (UnderLineInfo) o;
      if(this.begin != other.begin) {
        return false;
      }
      if(this.end != other.end) {
        return false;
      }
      return true;
    }

    /**
     * Combines the same two fields as equals, so equal spans hash alike: (2, 5) gives 2 * 31 + 5 =
     * 67.
     */
    @Override
    public int hashCode() {
      return this.begin * 31 + this.end;
    }
  }

  private int getUnderLineInfoBegin(int index) {
    if(mUnderLineInfos == null) {
      return 0;
    }
    return mUnderLineInfos.get(index).begin;
  }

  private int getUnderLineInfoEnd(int index) {
    if(mUnderLineInfos == null) {
      return 0;
    }
    return mUnderLineInfos.get(index).end;
  }

  //text Color
  private int getTextColor(int i) {
    if(mColors != null && i > -1 && i < mColors.length) {
      return mColors[i];
    }

    return -1;
  }

  //text Color
  public float colorRed() {
    int color = this.textColor;
    return Color.red(color) / 255f;
  }

  public float colorBlue() {
    int color = this.textColor;
    return Color.blue(color) / 255f;
  }

  public float colorGreen() {
    int color = this.textColor;
    return Color.green(color) / 255f;
  }

  public float colorAlpha() {
    int color = this.textColor;
    return Color.alpha(color) / 255f;
  }

  //font size
  public float getFontSize() {
    return mFontSize;
  }

  //font file path
  public String getFontFilePath() {
    return mFontFilePath;
  }

  //font file resource location
  public int getFontFileLocationInt() {
    return mFontFileLocation.ordinal();
  }

  //Label file resource location
  public int getImageLocationInt() {
    return mImageLocation.ordinal();
  }

  public int maxLine = 0;

  public boolean marquee = false;

  public float mMoveStep = 1.0f;

  @Override
  public int getUIType() {
    return 2;
  }

  public String mLabelImagePath = "ns_internal_empty.png";

  /**
   * Keeps the current image location and only swaps the path.
   */
  public void changeImagePath(String path) {
    changeImagePath(path, mImageLocation);
  }

  public void setRectFixType(RectFixType fixType) {
    mFixType = fixType;
  }

  /**
   * @param path     文件相对路径
   * @param location 文件资源位置
   */
  public void changeImagePath(String path, XUI.Location location) {
    // The new path and location are stored before invalidate, so the redraw reads both.
    mLabelImagePath = path;
    mImageLocation = location;
    invalidate(113);
  }

  /**
   * Both progress accessors go straight to native code through getJniPointer; lableProgress is not
   * involved.
   */
  public float getScrollLableProgress() {
    return XUIgetMoveProgress();
  }

  public void setScrollLableProgress(float progress) {
    XUIsetMoveProgress(progress);
  }

  public float getMoveStep() {
    return mMoveStep;
  }

  public void setMoveStep(float val) {
    mMoveStep = val;
    invalidate(114);
  }

  public float getLineSpace() {
    return mLineSpace;
  }

  /**
   * The change test uses the raw argument but stores the clamped value. For example,
   * setLineSpace(0) stores 0.01, and a second call with 0 still differs from 0.01 and invalidates
   * again.
   */
  public void setLineSpace(float space) {
    if (mLineSpace != space) {
      mLineSpace = space < 0.01f ? 0.01f : space;
      invalidate(106);
    }
  }

  public float getWordSpace() {
    return mWordSpace;
  }

  public void setWordSpace(float space) {
    if (mWordSpace != space) {
      mWordSpace = space < 0.01f ? 0.01f : space;
      invalidate(106);
    }
  }

  /**
   * Invalidates only when the value actually changes.
   */
  public void setMaxLine(int line) {
    if (maxLine != line) {
      maxLine = line;
      invalidate(103);
    }
  }

  public int getMaxLine() {
    return maxLine;
  }

  private boolean isMarquee() {
    return marquee;
  }

  /**
   * Forces a single line but does not invalidate, so the change shows on the next redraw.
   */
  private void setMarquee(boolean enable) {
    marquee = enable;
    maxLine = 1;
  }

  /**
   * Forwards to XUI only when an instance exists, which lets the constructors call this before XUI
   * is set up.
   */
  @Override
  public void setRenderOrder(int renderOrder) {
    super.setRenderOrder(renderOrder);
    if (XUI.hasInstance()) {
      XUI.getInstance().setRenderOrder(this, renderOrder);
    }
  }

  public boolean setTextContent(String s) {
    return setTextContent(s, true);
  }

  /**
   * Resets textID to -1 so that localLanguageChanged will not replace text that was set directly
   * with a resource string.
   */
  public boolean setTextContent(String s, boolean shouldInvalidate) {
    boolean changed = setTextContentInternal(s, null, shouldInvalidate);
    textID = -1;
    return changed;
  }

  /**
   * A negative id clears the text. Otherwise the string is loaded from resources and textID is
   * kept, so the text follows language changes. setTextContentInternal is called directly here so
   * that textID is not reset.
   */
  public void setTextContent(int textResID) {
    if (textResID < 0) {
      setTextContent("");
      textID = -1;
    } else {
      String str = XUI
          .getInstance()
          .getContext().getString(textResID);
      if (str != null) {
        textID = textResID;
      }
      setTextContentInternal(str);
    }
  }

  public boolean setTextContent(String s, Runnable callback) {
    boolean changed = setTextContentInternal(s, callback, true);
    textID = -1;
    return changed;
  }

  public void setTextContentForcible(String s, Runnable callback) {
    setTextContentForcible(s, callback, true);
  }

  /**
   * Skips the null mapping and the equality test, so it stores s as is (null included) and
   * invalidates even when the text is unchanged.
   */
  public void setTextContentForcible(String s, Runnable callback, boolean shouldInvalidate) {
    textContent = s;
    if (shouldInvalidate) {
      invalidate(100, callback, false);
    }
  }

  private boolean setTextContentInternal(String s) {
    return setTextContentInternal(s, null, true);
  }

  /**
   * Returns false without invalidating when the text is already equal, and null is treated as the
   * empty string; a null text followed by "" counts as no change.
   */
  private boolean setTextContentInternal(String s, Runnable callback, boolean shouldInvalidate) {
    if (s == null) s = "";
    if (TextUtils.equals(textContent, s)) return false;
    textContent = s;
    if (shouldInvalidate) {
      invalidate(100, callback, false);
    }
    return true;
  }

  public String getTextContent() {
    return this.textContent;
  }

  public void setAlignment(XAlign alignment) {
    setAlignment(alignment, true);
  }

  /**
   * Returns whether the value changed so that setTextInfo can merge several changes into one
   * invalidate.
   */
  public boolean setAlignment(XAlign alignment, boolean shouldInvalidate) {
    if (labelAlign == alignment) return false;
    labelAlign = alignment;
    if (shouldInvalidate) {
      invalidate(104);
    }
    return true;
  }

  public XAlign getAlignment() {
    return labelAlign;
  }

  public int getAlignmentInt() {
    return labelAlign.ordinal();
  }

  public void setArrangementMode(XArrangementMode mode) {
    setArrangementMode(mode, true);
  }

  public boolean setArrangementMode(XArrangementMode mode, boolean shouldInvalidate) {
    if (arrangementMode == mode) return false;
    arrangementMode = mode;
    if (shouldInvalidate) {
      invalidate(105);
    }
    return true;
  }

  public XArrangementMode getXArrangementMode() {
    return arrangementMode;
  }

  public int getXArrangementModeInt() {
    return arrangementMode.ordinal();
  }

  public void setTextColor(int color) {
    setTextColor(color, true);
  }

  public int getTextColor() {
    return textColor;
  }

  /**
   * Any real change overwrites every per-character color, which drops earlier sub-text colors.
   * With no array but some text, it allocates one sized to the text; with neither, only textColor
   * changes.
   */
  public boolean setTextColor(int color, boolean shouldInvalidate) {
    if (textColor == color) return false;
    if (mColors == null && textContent != null) {
        mColors = new int[textContent.length()];
        Arrays.fill(mColors, color);
    } else if (mColors != null) {
        Arrays.fill(mColors, color);
    }
    textColor = color;
    if (shouldInvalidate) {
      invalidate(101);
    }
    return true;
  }

  /**
   * The cursor channel getters have no alpha counterpart.
   */
  public float getCursorColorRed() { return Color.red(mCursorColor) / 255f; }
  public float getCursorColorGreen() {
    return Color.green(mCursorColor) / 255f;
  }
  public float getCursorColorBlue() { return Color.blue(mCursorColor) / 255f; }

  public float getCursorWidth() {
    return mCursorWidth;
  }

  public void setCursorWidth(float width) {
    mCursorWidth = width;
    XLog.logErrorInfo("set cursor width: "+width);
    invalidate(115, true);
  }
  public void setCursorColor(int color) {
    mCursorColor = color;
    invalidate(116, true);
  }

  public boolean isSameColor() {
    return mIsSameColor;
  }

  /**
   * The argument is stored as is, so passing true turns the same-color mode on.
   */
  public void setmIsSameColor(boolean differentColor) {
    mIsSameColor = differentColor;
  }

  public void setTextMoveCallback(TextMoveCallback callback) {
    mTextMoveCallback = callback;
  }
  public TextMoveCallback mTextMoveCallback;
  /**
   * Called from the completion runnables of scrollUp and scrollDown, after the scroll has been
   * applied.
   */
  public interface TextMoveCallback {
    public void onHead();
    public void onBottom();
    public void onMoveComplete(float progress);
  }

  @Deprecated
  public XLabel(String str, boolean bDifferentColor)
  {
    this.mIsSameColor = !bDifferentColor;
    textContent = str;
    setRenderOrder(7);
    if(!mIsSameColor) {
      mColors = new int[textContent.length()];
      mBoldAndItalic = new int[textContent.length()];
      for(int i = 0; i < textContent.length(); i++) {
        mColors[i] = 0xFFFFFFFF;
        mBoldAndItalic[i] = 0;
      }
    }
  }


  /**
   * textID is already -1 from its initializer here, and setTextContent sets it only when the
   * resource string is found.
   */
  public XLabel(int textResID) {
    setTextContent(textResID);
  }

  public XLabel(String s)
  {
    textContent = s;
    setRenderOrder(7);
  }

  public XLabel(String s, XUI.Location fontLocation, String fontPath)
  {
    textContent = s;
    setRenderOrder(7);
    mFontFileLocation = fontLocation;
    mFontFilePath = fontPath;
  }

  public XLabel(String path, String text) {
    this(path, text, XUI.Location.ASSETS, true);
  }

  public XLabel(String path, String text, XUI.Location location) {
    this(path, text, location, true);
  }

  /**
   * Marks this label as a texture label and takes its image path and location, whereas the
   * text-only constructors keep the default image.
   */
  public XLabel(String path, String text, XUI.Location location, boolean sameColor) {
    mIsTextureLabel = true;
    textContent = text;
    mLabelImagePath = path;
    mImageLocation = location;
    mIsSameColor = sameColor;
    setRenderOrder(7);
  }

  /**
   * Wraps an existing native object and, unlike the other constructors, does not set render order
   * 7.
   */
  public XLabel(long nativePointer) {
    super(nativePointer);
  }

  /**
   * Reloads the resource string only for labels whose text came from a resource id.
   */
  @Override
  public void localLanguageChanged() {
    super.localLanguageChanged();
    if (textID >= 0) {
      setTextContent(textID);
    }
  }

  /**
   * Holds -1 when the text was not set from a resource id.
   */
  public int textID = -1;


  public void setPasswordMode(boolean enable) {
    setPasswordMode(enable, null);
  }

  /**
   * Does nothing when the mode is unchanged. A redraw is requested only once the actor is created
   * and the text is non-empty; textContent must be non-null at that point, because isEmpty is
   * called on it.
   */
  public void setPasswordMode(boolean enable, final Runnable callback) {
    if (enable == mIsPassWord) {
      return;
    }
    mIsPassWord = enable;
    if (isCreated() && !textContent.isEmpty()) {
      if (callback != null) {
        invalidate(100, callback, false);
      } else {
        invalidate(100);
      }
    }
  }

  public boolean isPasswordMode() {
    return mIsPassWord;
  }

  private void setMarginSizeCenter(float x, float y, float size) {
    mMarginCenterX = x;
    mMarginCenterY = y;
    mMarginSize = size;
  }

  /**
   * Stores the margin center and redraws only in SigleRowMargin mode; in other modes the value
   * waits for a later redraw.
   */
  public void setMarginCenter(float x, float y) {
    setMarginSizeCenter(x, y, mMarginSize);
    if (arrangementMode == XArrangementMode.SigleRowMargin) {
      invalidate(110);
    }
  }

  /**
   * A size of 0 is ignored entirely.
   */
  public void setMarginSize(float size) {
    if (size != 0) {
      setMarginSizeCenter(mMarginCenterX, mMarginCenterY, size);
      if (arrangementMode == XArrangementMode.SigleRowMargin) {
        invalidate(109);
      }
    }
  }

  /**
   * A disabled label only sets mPendingUpdateSubColor; setVisible issues the deferred redraw once
   * the label becomes visible again.
   */
  public void invalidateTextStyleColor() {
    if (!isEnabled()) {
      mPendingUpdateSubColor = true;
    } else {
      mPendingUpdateSubColor = false;
      invalidate(108);
    }
  }

  public boolean mPendingUpdateSubColor = false;

  /**
   * Resets every character to plain style and removes all underlines. mColors is rebuilt at the
   * current text length and filled with textColor. Requires textContent to be non-null.
   */
  public void clearTextStyle() {
    if (mBoldAndItalic == null) {
      mBoldAndItalic = new int[textContent.length()];
      Arrays.fill(mBoldAndItalic, 0);
    } else if(mBoldAndItalic.length < textContent.length())
    {
      int[] temp = new int[textContent.length()];
      Arrays.fill(temp, 0);
      System.arraycopy(mBoldAndItalic, 0, temp, 0, mBoldAndItalic.length);
      mBoldAndItalic = temp;
    }
    Arrays.fill(mBoldAndItalic,0);
    if (mUnderLineInfos != null) {
      mUnderLineInfos.clear();
    }
    mColors = new int[textContent.length()];
    Arrays.fill(mColors,textColor);
    invalidateTextStyleColor();
  }

  /**
   * Applies one style to the whole text. The bold/italic array is reallocated without copying when
   * it is too short, and an underline replaces all ranges with a single (0, length) span. The
   * method does not invalidate, and it returns false for empty or null text.
   */
  public boolean setTextStyleForEditText(boolean bold, boolean italic, boolean underLine, int color) {
    if (TextUtils.isEmpty(this.textContent)) {
      XLog.logErrorInfo("no need invalid style");

      return false;
    }
    mIsSameColor = false;
    if (bold || italic) {
      if (mBoldAndItalic == null) {
        mBoldAndItalic = new int[this.textContent.length()];
        Arrays.fill(mBoldAndItalic, 0);
      } else if (mBoldAndItalic.length < this.textContent.length()) {
        mBoldAndItalic = new int[this.textContent.length()];
        Arrays.fill(mBoldAndItalic, 0);
      }
      for (int i = 0; i < this.textContent.length(); i++) {
        mBoldAndItalic[i] = (bold ? 0x2 : 0) | (italic ? 0x1 : 0);
      }

    }
    if (underLine) {
      if (mUnderLineInfos == null) {
        mUnderLineInfos = new ArrayList<UnderLineInfo>();
      }
      mUnderLineInfos.clear();
      mUnderLineInfos.add(new UnderLineInfo(0, this.textContent.length()));

    }
    if (mColors == null || mColors.length < this.textContent.length()) {
      mColors = new int[this.textContent.length()];
    }
    Arrays.fill(mColors, color);

    return true;
  }
  /**
   * A grown array copies the old colors, but its new tail keeps the int default 0, whereas
   * setSubTextColor fills the tail with 0xFFFFFFFF first. Neither method invalidates.
   */
  public boolean setSubTextColorOverlay(int color, int start, int length) {
    if (start < 0 || textContent == null || start + length > textContent.length()) {
      XLog.logErrorInfo("invalid style range: start->" + start
          + " length->" + length
          + " text length: " + (textContent != null ? textContent.length() : 0));
      return false;
    }

    mIsSameColor = false;
    if (mColors == null) {
      mColors = new int[textContent.length()];
      Arrays.fill(mColors, 0xFFFFFFFF);
    } else if (mColors.length < textContent.length()) {
      int[] newArray = new int[textContent.length()];
      System.arraycopy(mColors, 0, newArray, 0, mColors.length);
      mColors = newArray;
    }

    setDifferentColor(color, start, start + length);

    return true;
  }

  /**
   * For text "hello", start 3 and length 2 recolor indexes 3 and 4, while start 4 and length 2
   * give 6 > 5 and are rejected. mIsSameColor is cleared before setDifferentColor, which would
   * otherwise return early.
   */
  public boolean setSubTextColor(int color, int start, int length) {
    if (start < 0 || textContent == null || start + length > textContent.length()) {
      XLog.logErrorInfo("invalid style range: start->" + start
          + " length->" + length
          + " text length: " + (textContent != null ? textContent.length() : 0));
      return false;
    }

    mIsSameColor = false;
    if (mColors == null) {
      mColors = new int[textContent.length()];
      Arrays.fill(mColors, 0xFFFFFFFF);
    } else if (mColors.length < textContent.length()) {
      int[] newArray = new int[textContent.length()];
      Arrays.fill(newArray, 0xFFFFFFFF);
      System.arraycopy(mColors, 0, newArray, 0, mColors.length);
      mColors = newArray;
    }

    setDifferentColor(color, start, start + length);
    return true;
  }
  /**
   * Validates the range the same way as the color methods. mBoldAndItalic is grown with its old
   * flags kept, because setBold and setItalic only write up to the array length.
   */
  public boolean setTextStyle(TextStyle style, int start, int length) {
    if (start < 0 || textContent == null || start + length > textContent.length()) {
      XLog.logErrorInfo("invalid style range: start->" + start
          + " length->" + length
          + " text length: " + (textContent != null ? textContent.length() : 0));
      return false;
    }

    mIsSameColor = false;


    if (style == TextStyle.Bold) {
      if (mBoldAndItalic == null) {
        mBoldAndItalic = new int[textContent.length()];
        Arrays.fill(mBoldAndItalic, 0);
      } else if (mBoldAndItalic.length < textContent.length()) {
        int[] newArray = new int[textContent.length()];
        Arrays.fill(newArray, 0);
        System.arraycopy(mBoldAndItalic, 0, newArray, 0, mBoldAndItalic.length);
        mBoldAndItalic = newArray;
      }
      setBold(start, start + length);
    } else if (style == TextStyle.Italic) {
      if (mBoldAndItalic == null) {
        mBoldAndItalic = new int[textContent.length()];
        Arrays.fill(mBoldAndItalic, 0);
      } else if (mBoldAndItalic.length < textContent.length()) {
        int[] newArray = new int[textContent.length()];
        Arrays.fill(newArray, 0);
        System.arraycopy(mBoldAndItalic, 0, newArray, 0, mBoldAndItalic.length);
        mBoldAndItalic = newArray;
      }
      setItalic(start, start + length);
    } else if (style == TextStyle.Underline) {
      // Underline ends are passed as the last included index: start 2 with length 3 gives the span
      // 2 to 4.
      setUnderLine(start, start + length - 1);
    }

    return true;
  }

  /**
   * Clears every bit except italic and then sets bold, so a plain 0 becomes 2 and an italic 1
   * becomes 3. end is exclusive and clamped to the array length.
   */
  @Deprecated
  public XLabel setBold(int start, int end) {
    if (mIsSameColor) {
      return this;
    }
    if(mBoldAndItalic != null) {
      if (start < 0) {
        start = 0;
      }
      if (end > mBoldAndItalic.length) {
        end = mBoldAndItalic.length;
      }

      for (int i = start; i < end; i++) {
        mBoldAndItalic[i] = mBoldAndItalic[i] & 0x1;
        mBoldAndItalic[i] = mBoldAndItalic[i] | 0x2;
      }
    }
    return this;
  }

  /**
   * Moves the bold bit down and back into place, then sets italic: 2 → 1 → 3, and 0 → 0 → 1.
   * Expects mBoldAndItalic to be allocated, as every caller in this class does first.
   */
  @Deprecated
  public  XLabel setItalic(int start, int end) {
    int temp = 0x1;
    if (start < 0) {
      start = 0;
    }
    if (end > mBoldAndItalic.length) {
      end = mBoldAndItalic.length;
    }
    for (int i = start; i < end; i++) {
      mBoldAndItalic[i] = (mBoldAndItalic[i] >> 1) & temp;
      mBoldAndItalic[i] = (mBoldAndItalic[i] << 1) | temp;
    }
    return this;
  }


  /**
   * Clamps the start to 0 and the exclusive end to the array length, so an end past the array
   * colors only up to its last entry.
   */
  @Deprecated
  public XLabel setDifferentColor(int color, int start, int end) {
    if (mIsSameColor) {
      return this;
    }
    if (mColors != null) {
      if (start < 0) {
        start = 0;
      }
      if (end > mColors.length) {
        end = mColors.length;
      }
      for (int i = start; i < end; i++) {
        mColors[i] = color;
      }
    }
    return this;
  }

  public boolean isEnableEffsetColor = false;
  public boolean isEnableEffsetColor() {
    return isEnableEffsetColor;
  }

  /**
   * Overwrites textColor with the start color but leaves mColors as it is.
   */
  public void setEffectColorAndDirection(int beginColor, int endColor, float degree) {
    isEnableEffsetColor = true;
    textColor = beginColor;
    mEndColor = endColor;
    this.degree = degree;
    invalidate(118, true);
  }

  public int mEndColor = Color.WHITE;
  public float degree = 0f;

  public float endColorRed() {
    return  Color.red(mEndColor) / 255f;
  }

  public float endColorGreen() {
    return  Color.green(mEndColor) / 255f;
  }

  public float endColorBlue() {
    return  Color.blue(mEndColor) / 255f;
  }

  public float endColorAlpha() {
    return  Color.alpha(mEndColor) / 255f;
  }

  public float getDegree() {
    return degree;
  }

  /**
   * A reversed range collapses to start. A new span is added only if it starts after the last
   * stored end, so with [0, 4] stored, start 3 is dropped and start 5 is appended.
   */
  @Deprecated
  public XLabel setUnderLine(int start,int end) {
    if (mIsSameColor) {
      return this;
    }
    if(end < start) {
      end = start;
    }
    if(mUnderLineInfos == null) {
      mUnderLineInfos = new ArrayList<UnderLineInfo>();
    }
    if(mUnderLineInfos.size() == 0) {
      mUnderLineInfos.add(new UnderLineInfo(start,end));
    } else {
      if(start > mUnderLineInfos.get(mUnderLineInfos.size() - 1).end) {
        mUnderLineInfos.add(new UnderLineInfo(start,end));
      }
    }
    return this;
  }


  /**
   * Pushes the size to XUI only when the height actually changes.
   */
  @Override
  public void setHeight(float height) {
    if (this.height != height) {
      this.height = height;
      XUI.getInstance().setLabelSize(this, this.width, this.height);
    }
  }

  /**
   * The renderer hears the new size right away, while width and height are assigned later on the
   * GL thread.
   */
  @Override
  public void setSize(final float width, final float height) {
    if (this.width != width || this.height != height) {
      XUI.getInstance().setLabelSize(this, width, height);
    }
    XUI.getInstance().runOnGLThread(new Runnable() {
      @Override
      public void run() {
        XLabel.this.setWidth(width);
        XLabel.this.setHeight(height);
      }
    });
  }

  /**
   * Forwards to XUI on every call, even when the size is unchanged.
   */
  public void setFontSize(float size) {

    this.mFontSize = size;
    XUI.getInstance().setLabelFrontSize(this, this.mFontSize);
  }

  public void setNeedSplit(boolean sps) {
    mSplit = sps;
  }

  public boolean getNeedSplit() {
    return mSplit;
  }


  public boolean mSplit = false;

  /**
   * Applies text, alignment and mode without redrawing, then sets the color, which invalidates
   * only if the color changed. A single invalidate(117) follows if any of the first three changed;
   * for example, a change to alignment alone costs one redraw.
   */
  public void setTextInfo(String text, XAlign align, XArrangementMode mode, int color) {
    boolean info = setTextContent(text, false);
    boolean align2 = setAlignment(align, false);
    boolean arrangement = setArrangementMode(mode, false);
    setTextColor(color, true);
    if (info || align2 || arrangement) {
      invalidate(117);
    }
  }

  public void setScrollEnable(boolean enable) {
    mScrollEnable = enable;
    XUI.getInstance().setLabelScroll(this, enable);
  }

  public boolean getScrollEnable() {
    return mScrollEnable;
  }

  /**
   * Only stores the path and location; unlike setFontSize it neither notifies XUI nor invalidates.
   */
  public void setTextFont(String path, XUI.Location location) {
    mFontFilePath = path;
    mFontFileLocation = location;
  }

  /**
   * Has no effect in NoStretch mode. Otherwise true selects StretchSide and false selects
   * StretchDown, which is the only case getIsConstCenter reports as true.
   */
  @Deprecated
  public void setIsConstCenter(boolean isConstCenter) {
    if (mFixType == RectFixType.NoStretch) {
      return;
    }
    if (isConstCenter) {
      mFixType = RectFixType.StretchSide;
    } else {
      mFixType = RectFixType.StretchDown;
    }
  }


  public boolean getIsConstCenter() {//是否固定中心 故名思议
    return mFixType == RectFixType.StretchSide;
  }

  public int getFixType() {
    return mFixType.ordinal();
  }
  public int getLabelImageLocation() {
    return mImageLocation.ordinal();
  }

  public String getLabelImagePath() {
    return mLabelImagePath;
  }

  public float getmMarginSize() {
    return mMarginSize;
  }

  public float getmMarginCenterX() {
    return mMarginCenterX;
  }

  public float getmMarginCenterY() {
    return mMarginCenterY;
  }

  private void XUIsetMoveProgress(float progress) {
    XUI.getInstance().nativeLabelSetProgress(getJniPointer(), progress);
  }

  public float XUIgetMoveProgress() {
    return XUI.getInstance().nativeLabelGetProgress(getJniPointer());
  }

  public boolean XUIIsLabelCanMove() {
    return XUI.getInstance().nativeLabelCanMove(getJniPointer());
  }

  /**
   * True only when scrolling is enabled and XUI reports a label UV length in Y below 1.
   */
  public boolean isCanScroll() {
    if (!mScrollEnable) {
      return false;
    } else {
      return XUI.getInstance() != null && mScrollEnable && XUI.getInstance().getLabelUVLengthY(getJniPointer()) < 1;
    }
  }

  /**
   * The first call records the current native progress as the baseline in lableProgress, and the
   * baseline is taken again only while it is 0. After the redraw, the callback gets the new
   * progress and onHead fires once progress is at or below that baseline.
   */
  public void scrollUp() {
    if (!mScrollEnable) {
      return;
    }
    if (lableProgress == 0) {
      lableProgress = XUIgetMoveProgress();
    }
    invalidate(112, new Runnable() {
      @Override
      public void run() {
        if (mTextMoveCallback != null) {
          float currentProgress = XUIgetMoveProgress();
          mTextMoveCallback.onMoveComplete(currentProgress);
          if (currentProgress <= lableProgress) {
            mTextMoveCallback.onHead();
          }
        }
      }
    }, false);
  }

  /**
   * Uses the same baseline capture as scrollUp, but after the redraw onBottom fires only when the
   * progress equals exactly 1.
   */
  public void scrollDown() {
    if (!mScrollEnable) {
      return;
    }
    if (lableProgress == 0) {
      lableProgress = XUIgetMoveProgress();
    }
    invalidate(111, new Runnable() {
      @Override
      public void run() {
        if (mTextMoveCallback != null) {
          float currentProgress = XUIgetMoveProgress();
          mTextMoveCallback.onMoveComplete(currentProgress);
          if (currentProgress == 1) {
            mTextMoveCallback.onBottom();
          }
        }
      }
    }, false);
  }

  /**
   * Only sets the flag that refresh checks.
   */
  @Override
  public void onActorPause() {
    hasPausedLabel = true;
  }

  @Override
  public void pauseActor() {
    super.pauseActor();
    onActorPause();
  }

  /**
   * refresh runs while the pause flag is still set, so a resumed label forces a text redraw; the
   * flag is cleared again afterwards.
   */
  @Override
  public void resumeActor() {
    super.resumeActor();
    refresh();
    hasPausedLabel = false;
  }

  /**
   * Returns without calling super.refresh unless the label was paused. Once created, it forces a
   * text invalidate even if the text is unchanged.
   */
  @Override
  public void refresh() {
    if (!hasPausedLabel) {
      return;
    }
    hasPausedLabel = false;
    super.refresh();
    if (isCreated()) {
      new StringBuilder("resume label prepare invalidate text: ").append(this.textContent).toString();
      invalidateForce(100, null, false);
    }
  }

  @Override
  public void setInfoFromNative(final String info, int refreshType, String name, boolean fromRT) {
    super.setInfoFromNative(info, refreshType, name, fromRT);
    XUI.getInstance().runOnGLThread(new Runnable() {
      @Override
      public void run() {
        try {
          JSONObject jsonObject = new JSONObject(info).getJSONObject("SceneObject");
          if (jsonObject == null) {
            return;
          }
          boolean CurveEnable = jsonObject.optBoolean("CurveEnable");
          float mCurveRadius = (float) jsonObject.optDouble("CurveRadius");
          setCurveConfig(CurveEnable, mCurveRadius);

          XLabel.this.name = jsonObject.getString("ID");
          renderOrder = jsonObject.getInt("RenderLevel");
          String Text = jsonObject.getString("Text");
          if (!TextUtils.equals(XLabel.this.textContent, Text)) {
            XLabel.this.textContent = Text;
          }

          // Color.parseColor accepts #RRGGBB or #AARRGGBB.
          String textColorString = jsonObject.getString("Color");
          XLabel.this.textColor = Color.parseColor(textColorString);
          // Only the nine-character #AARRGGBB form updates the actor alpha: for example,
          // "#80FF0000" gives 128 / 255 ≈ 0.502.
          if (textColorString.length() == "#00000000".length()) { // 带透明度
            int a = Color.alpha(textColor);
            alpha = a / 255f;
          }
          // Both spacings are clamped to at least 0.01, as in the public setters.
          float wordSpace = (float) jsonObject.getDouble("WordSpace");
          float rowSpace = (float) jsonObject.getDouble("RowSpace");
          wordSpace = wordSpace < 0.01f ? 0.01f : wordSpace;
          rowSpace = rowSpace < 0.01f ? 0.01f : rowSpace;
          XLabel.this.mWordSpace = wordSpace;
          XLabel.this.mLineSpace = rowSpace;

          // Codes other than 0 and 1 leave the arrangement mode as it was.
          int layout = jsonObject.getInt("Layout");
          if (layout == 0) {
            XLabel.this.arrangementMode = XArrangementMode.SingleRowMove;
          } else if (layout == 1) {
            XLabel.this.arrangementMode = XArrangementMode.SingleRowNotMove;
          }

          // For anything that is not a TextEdit, LabelType 1 switches to MultiRow and overrides
          // the Layout value above.
          String type = jsonObject.getString("Type");
          if (!TextUtils.equals(type, "TextEdit")) {
            int labelType = jsonObject.getInt("LabelType");
            if (labelType == 1) {
              XLabel.this.arrangementMode = XArrangementMode.MultiRow;
            }
          }

          // Unknown alignment codes fall back to Left.
          XLabel.XAlign labelAlignment = XLabel.XAlign.Left;
          int Alignment = jsonObject.getInt("Alignment");
          if (Alignment == 0) {
            labelAlignment = XLabel.XAlign.Left;
          } else if (Alignment == 2) {
            labelAlignment = XLabel.XAlign.Center;
          } else if (Alignment == 1) {
            labelAlignment = XLabel.XAlign.Right;
          } else if (Alignment == 3) {
            labelAlignment = XLabel.XAlign.Side;
          }
          XLabel.this.labelAlign = labelAlignment;

          boolean Visible = jsonObject.getBoolean("Visible");

          // A Font block fixes the label to NoStretch and replaces the font path only when Family
          // is non-empty.
          float PixelSize = 0;
          String Family = "";
          JSONObject jsonObjectFont = jsonObject.getJSONObject("Font");
          if (jsonObjectFont != null) {
            boolean Bold = jsonObjectFont.getBoolean("Bold");
            boolean Italic = jsonObjectFont.getBoolean("Italic");
            boolean Underline = jsonObjectFont.getBoolean("Underline");
            PixelSize = (float) jsonObjectFont.getDouble("PixelSize");
            Family = jsonObjectFont.getString("Family");
            if (!TextUtils.isEmpty(Family)) {
              XLabel.this.mFontFilePath = Family;
            }
            XLabel.this.mFixType = RectFixType.NoStretch;
            // 字体大小转到 0 - 1
            XLabel.this.mFontSize = PixelSize / 100;
            // mIsSameColor must be false before setBold, which otherwise returns without marking
            // any character.
            if (Bold) {
              if (mBoldAndItalic == null) {
                mBoldAndItalic = new int[textContent.length()];
                Arrays.fill(mBoldAndItalic, 0);
              } else if (mBoldAndItalic.length < textContent.length()) {
                int[] temp = new int[textContent.length()];
                Arrays.fill(temp, 0);
                System.arraycopy(mBoldAndItalic, 0, temp, 0, mBoldAndItalic.length);
                mBoldAndItalic = temp;
              }
              mIsSameColor = false;
              setBold(0, textContent.length());
            }

            if (Italic) {
              if (mBoldAndItalic == null) {
                mBoldAndItalic = new int[textContent.length()];
                Arrays.fill(mBoldAndItalic, 0);
              } else if (mBoldAndItalic.length < textContent.length()) {
                int[] temp = new int[textContent.length()];
                Arrays.fill(temp, 0);
                System.arraycopy(mBoldAndItalic, 0, temp, 0, mBoldAndItalic.length);
                mBoldAndItalic = temp;
              }
              mIsSameColor = false;
              setItalic(0, textContent.length());
            }
            // Per-character colors are read once the same-color flag is off.
            if ((Bold || Italic) && mColors == null) {
              mColors = new int[textContent.length()];
              Arrays.fill(mColors, textColor);
            }

            // The span ends at the last index, length - 1 (0 for empty text). It is appended when
            // the list is empty or the last stored end is negative.
            if (Underline) {
              int temp = textContent.length() + 0 - 1;
              if (temp < 0) {
                temp = 0;
              }

              if (mUnderLineInfos == null) {
                mUnderLineInfos = new ArrayList<UnderLineInfo>();
              }
              if (mUnderLineInfos.size() == 0) {
                mUnderLineInfos.add(new UnderLineInfo(0, temp));
              } else {
                UnderLineInfo p = mUnderLineInfos.get(mUnderLineInfos.size() - 1);
                if (p.end < 0) {
                  mUnderLineInfos.add(new UnderLineInfo(0, temp));
                }
              }
            }
          }

          // Only hides the label; a visible flag never re-enables it here.
          if (!Visible) {
            XLabel.this.setEnabled(Visible);
          }
        } catch (JSONException e) {
          e.printStackTrace();
        }
      }
    }, fromRT);
  }


  /**
   * The old state is read before super.setVisible changes it. Only a hidden-to-visible change
   * redraws the text and applies a style update that invalidateTextStyleColor deferred.
   */
  @Override
  public void setVisible(boolean newVisibility) {
    boolean isAlreadyVisible = this.isEnabled();
    super.setVisible(newVisibility);
    if (newVisibility && !isAlreadyVisible) {
      if (textContent != null) invalidate(100);
    }
    if (newVisibility && !isAlreadyVisible && this.mColors != null
        && mPendingUpdateSubColor) {
      mPendingUpdateSubColor = false;
      invalidate(108);
    }
  }


}
