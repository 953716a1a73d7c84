/*
 * Draws a TextView's text in one of three ways: scrolling upward line by line, scrolling leftward
 * as a single line, or normally with a bounded scrollTo. onMeasure records the paint, text, width
 * and right padding and prepares the chosen mode, and setText repeats that preparation once a
 * width is known. In the animated modes nothing is drawn until setDraw(true). onDraw then
 * invalidates itself every frame, advancing a step offset that wraps back to its start.
 */
package com.brisato.creator.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.text.Layout;
import android.text.StaticLayout;
import android.text.TextPaint;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

/**
 * 滚动文本控件
 */
public class ScrollTextView extends TextView {

    public TextPaint mPaint;
    public String text;
    public boolean isDrawing = false;
    public int width = 0;
    public int height;
    /**
     * onMeasure prepares only the mode that is set at the time it runs.
     */
    public int animation = ANIMATION_TYPE_NONE;
    public static int ANIMATION_TYPE_NONE = 0;
    public static int ANIMATION_TYPE_HORIZONTAL = 1;
    public static int ANIMATION_TYPE_VERTICAL = 2;
    public float verticalStep = 0;
    public List<String> textList = new ArrayList<>();
    public float offsetX;
    public float horizontalStep = 0;
    public float textLength;
    /**
     * 1 aligns left, 2 aligns right and any other value centers, for vertical drawing and
     * getTotalHeight.
     */
    public int alignment;
    public int right;

    public ScrollTextView(Context context) {
        super(context);
    }

    public ScrollTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * In the default mode, height becomes the full laid-out text height, which scrollTo uses as
     * its bound; that layout maps the view's own text alignment value, not the alignment field,
     * with 1 as normal, 2 as opposite and others centered.
     */
    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        mPaint = getPaint();
        text = getText().toString();
        width = View.MeasureSpec.getSize(widthMeasureSpec);
        right = getPaddingRight();
        if (animation == ANIMATION_TYPE_VERTICAL) {
            if (alignment == 1) {
                mPaint.setTextAlign(Paint.Align.LEFT);
            } else if (alignment == 2) {
                mPaint.setTextAlign(Paint.Align.RIGHT);
            } else {
                mPaint.setTextAlign(Paint.Align.CENTER);
            }
            verticalInit();
        } else if (animation == ANIMATION_TYPE_HORIZONTAL) {
            height = View.MeasureSpec.getSize(heightMeasureSpec);
            horizontalInit();
        } else {
            StaticLayout sl;
            int alignment = getTextAlignment();
            sl = new StaticLayout(text, mPaint, width,
                    alignment == 1 ? Layout.Alignment.ALIGN_NORMAL : alignment == 2 ? Layout.Alignment.ALIGN_OPPOSITE : Layout.Alignment.ALIGN_CENTER, 1, getLineSpacingExtra(),
                    false);
            height = sl.getHeight();
        }
    }


    public void setAnimation(int animation) {
        this.animation = animation;
        // Horizontal mode draws the whole string on one baseline, so the view is held to one line.
        if (animation == ANIMATION_TYPE_HORIZONTAL) {
            this.setLines(1);
        }
    }

    public int getTotalHeight() {
        StaticLayout sl;
        sl = new StaticLayout(text, mPaint, width,
                alignment == 1 ? Layout.Alignment.ALIGN_NORMAL : alignment == 2 ? Layout.Alignment.ALIGN_OPPOSITE : Layout.Alignment.ALIGN_CENTER, 1, getLineSpacingExtra(),
                false);
        height = sl.getHeight();
        return height;
    }

    public void setAlignment(int a) {
        alignment = a;
    }

    public void setDraw(boolean draw) {
        isDrawing = draw;
    }

    /**
     * Puts both animations back at their start, with vertical lines below the bottom edge and
     * horizontal text just past the right edge.
     */
    public void reset() {
        verticalStep = 0;
        horizontalStep = width;
    }

    public void setText(String text) {
        super.setText(text);
        this.text = getText().toString();
        // Before the first measure width is 0, so onMeasure prepares the mode later.
        if (animation == ANIMATION_TYPE_VERTICAL && width > 0) {
            verticalInit();
        } else if (animation == ANIMATION_TYPE_HORIZONTAL && width > 0) {
            horizontalInit();
        }
    }

    @Override
    public void onDraw(Canvas canvas) {
        if ((animation == ANIMATION_TYPE_VERTICAL) && isDrawing) {
            if (textList.size() == 0) {
                return;
            }
            if (alignment == 1) {
                offsetX = getPaddingLeft();
            } else if (alignment == 2) {
                offsetX = width;
            } else {
                offsetX = (float) width / 2;
            }
            for (int i = 0; i < textList.size(); i++) {
                // Line i's baseline starts i+1 line heights below the view's bottom and rises by
                // verticalStep.
                canvas.drawText(textList.get(i), offsetX, getHeight() + getLineHeight() * (i + 1) - verticalStep, mPaint);
            }
            invalidate();
            // Wraps once the last line has passed the top: with view height 100, line height 20
            // and 3 lines, this happens at a step of 160.
            if (verticalStep >= getLineHeight() * textList.size() + getHeight()) {
                verticalStep = 0;
            }
            verticalStep += 0.3F;
        } else if ((animation == ANIMATION_TYPE_HORIZONTAL) && isDrawing) {
            // x starts at width, off the right edge, and moves 1.3 px left per frame; once it is
            // below -textLength the whole string has left the view and restarts at the right.
            canvas.drawText(text, horizontalStep, getTextSize() / 2 + (float) height / 2, mPaint);
            invalidate();
            horizontalStep -= 1.3F;
            if (horizontalStep < -textLength) {
                horizontalStep = width;
            }
        } else {
            // Animated modes with drawing off draw nothing at all.
            if (animation != ANIMATION_TYPE_HORIZONTAL && animation != ANIMATION_TYPE_VERTICAL) {
                super.onDraw(canvas);
            }
        }
    }

    @Override
    public void scrollTo(int x, int y) {
        // Manual scrolling is ignored while animated. Otherwise y must stay within the text: with
        // text height 500 and view height 200, the largest accepted y is 310.
        if (animation == ANIMATION_TYPE_HORIZONTAL || animation == ANIMATION_TYPE_VERTICAL) {
            return;
        }
        if (y < 0) {
            return;
        }
        if (y + getHeight() - 10 > height) {
            return;
        }
        super.scrollTo(x, y);
    }

    /**
     * Greedy wrap: each character joins the current line while the characters before it measure
     * under width minus one text size minus right padding; otherwise the line is closed and the
     * character starts the next. A newline character ends its line and stays at its end. The
     * trailing line is always added, even when empty.
     */
    public void verticalInit() {
        textList.clear();
        if (TextUtils.isEmpty(text)) {
            return;
        }
        StringBuilder stringBuilder = new StringBuilder();
        int start = 0;
        for (int i = 0; i < text.length(); i++) {
            //如果字符串宽度超出控件宽度则换行
            if ((int) mPaint.measureText(text.substring(start, i)) < width - mPaint.getTextSize() - right) {
                //如果是换行符，则换行
                if (text.charAt(i) == '\n') {
                    stringBuilder.append(text.charAt(i));
                    textList.add(stringBuilder.toString());
                    stringBuilder = new StringBuilder();
                    start = i + 1;
                } else {
                    stringBuilder.append(text.charAt(i));
                }
            } else {
                textList.add(stringBuilder.toString());
                stringBuilder = new StringBuilder();
                stringBuilder.append(text.charAt(i));
                start = i;
            }
        }
        textList.add(stringBuilder.toString());
    }

    public void horizontalInit() {
        horizontalStep = width;
        // Full string width, used to tell when the text has scrolled completely off the left.
        textLength = mPaint.measureText(text);
    }
}
