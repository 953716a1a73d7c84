/*
 * Deprecated scrolling text actor that keeps text, font size, color, alignment and scroll bar
 * settings, and passes display work to methods on the XUI singleton. Some setters notify XUI at
 * once while others only store the value. DPAD up and down scroll by mEachStep through moveUp and
 * moveDown. Only the one-argument constructor registers the view as its own key listener.
 */
package x.core.ui;

import android.graphics.Color;
import android.view.KeyEvent;

import x.core.listener.IXActorKeyEventListener;

/**
 * 文本滚动
 */
@Deprecated
public class XScrollingView extends XActor implements IXActorKeyEventListener {
    /**
     * Scroll position as a fraction; setStep accepts only 0 to 1 and then notifies XUI.
     */
    public float mStep = 0.0f;
    public float mFontSize = 0.3f;
    public XLabel.XAlign mAlign = XLabel.XAlign.Left;
    public String mText = "";
    public int textColor = Color.WHITE;
    /**
     * 单击一下移动的距离
     */
    public float mEachStep = 0.1f;
    public String mBarName = "ScrollingViewBar.png";
    public boolean mCanScroll = true;
    public int mTexOffset = 3;
    public boolean mBarEnable = true;

    public interface ScrollViewEvent {

        void onBottom();

        void onTop();

        void onUpdateSizeEnd();

        void onUpdateTextEnd();
    }

    public ScrollViewEvent mViewMoveEvent;

    public XScrollingView(String text) {
        mText = text;

        // Views built with the two-argument constructor skip this registration.
        this.setKeyEventListener(this);
    }

    public XScrollingView(String text, int color) {
        mText = text;
        textColor = color;
    }

    public float colorBlue() {
        // Converts one channel of the packed color to the 0-1 range, e.g. Color.WHITE gives 255 /
        // 255 = 1.0 for each channel.
        return Color.blue(textColor) / 255.f;
    }

    public float colorGreen() {
        return Color.green(textColor) / 255.f;
    }

    public float colorRed() {
        return Color.red(textColor) / 255.f;
    }

    private boolean getBarEnable() {
        return this.mBarEnable;
    }

    /**
     * 返回对齐方式的序号
     *
     * @return align
     */
    public int getAlign() {
        // Returns the enum position, so the value changes if the XLabel.XAlign constants are
        // reordered.
        return mAlign.ordinal();
    }

    public boolean getCanScroll() {
        return mCanScroll;
    }

    public float getFontSize() {
        return mFontSize;
    }

    public float getMoveStep() {
        return mEachStep;
    }

    public String getScrolBarName() {
        return mBarName;
    }

    private float getStep() {
        return mStep;
    }

    public String getText() {
        return mText;
    }

    private int getTexOffset() {
        return mTexOffset;
    }

    public int getTextColor() {
        return textColor;
    }

    public ScrollViewEvent getViewMoveEvent() {
        return mViewMoveEvent;
    }

    @Override
    public int getUIType() {
        return 27;
    }

    /**
     * 下移
     */
    public void moveDown() {
        XUI.getInstance().scrollingViewMoveStep(this, false, mEachStep);
    }

    /**
     * 上移一步
     */
    public void moveUp() {
        XUI.getInstance().scrollingViewMoveStep(this, true, mEachStep);
    }

    @Override
    public boolean onKeyDown(int keyCode) {
        // Up and down consume the key and move by one mEachStep; other keys are left unhandled,
        // and onKeyUp never consumes.
        if (keyCode == KeyEvent.KEYCODE_DPAD_UP) {
            moveUp();
            return true;
        }

        if (keyCode == KeyEvent.KEYCODE_DPAD_DOWN) {
            moveDown();
            return true;
        }
        return false;
    }

    @Override
    public boolean onKeyUp(int keyCode) {
        return false;
    }

    public void setBarEnable(boolean barEnable) {
        mBarEnable = barEnable;

        XUI.getInstance().scrollingViewBarEnable(this, mBarEnable);
    }

    private void setCanScroll(boolean canScroll) {
        this.mCanScroll = canScroll;

    }

    public void setFontSize(float size) {
        mFontSize = size;

        XUI.getInstance().scrollingViewUpdateTextSize(this, mFontSize);
    }

    /**
     * 每次移动距离
     */
    public void setMoveStep(float ratio) {
        // Only stored; it takes effect on the next moveUp or moveDown.
        mEachStep = ratio;
    }

    public void setScrolBarName(String name) {
        // Only stored, unlike setBarEnable and setFontSize, which notify XUI at once.
        mBarName = name;
    }

    public void setStep(float step) {
        // The negated test rejects NaN as well as values outside 0 to 1.
        if (!(step >= 0 && step <= 1)) {
            return;
        }
        mStep = step;
        XUI.getInstance().scrollingViewSetStep(this);
    }

    public void setTextureOffset(int pix) {
        mTexOffset = pix;
    }

    public void setViewMoveEvent(ScrollViewEvent moveEvent) {
        mViewMoveEvent = moveEvent;
    }

    public void updateText(String text) {
        mText = text;
        XUI.getInstance().scrollingViewUpdateText(this);
    }
}
