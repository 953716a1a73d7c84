/*
 * Styles a ScrollTextView once its hosting Android view has loaded, and adds a slide hint to the
 * scene when the text is taller than its box. OnContentViewLoaded looks up the view by key in the
 * scene's map. It sets alignment, spacing, colours, font and paint flags, then sets the text. For
 * non-scrolling effects it reads the laid-out height on the UI thread and adds the hint on the
 * render thread.
 */
package com.brisato.creator.scene;

import android.graphics.Paint;
import android.graphics.Typeface;
import android.text.TextPaint;
import android.view.Gravity;
import android.view.View;

import com.brisato.creator.R;
import com.brisato.creator.data.HotPotData;
import com.brisato.creator.utils.ActorUtils;
import com.brisato.creator.utils.CreatorHelper;
import com.brisato.creator.utils.FontCache;
import com.brisato.creator.view.ScrollTextView;

import x.core.ui.XActor;
import x.core.ui.XActorGroup;
import x.core.ui.view.XAndroidUI;

class TextViewLoadedListener implements XAndroidUI.OnContentViewLoadedListener {
    private final CreatorAllBaseScene scene;
    private final String key;
    private final int alignment;
    private final float spacingMultiplier;
    private final HotPotData.Font font;
    private final int scale;
    private final float itemScale;
    private final int titleColor;
    private final int finalBtnColor;
    private final String finalTextFont;
    private final int fontSize;
    private final float workSpacing;
    private final int bold;
    private final int underline;
    private final int italic;
    private final int finalTextEffect;
    private final String content;
    private final float bgH;
    private final float finalSlideWidth;
    private final float opacity;
    private final XActorGroup xActorGroup;
    private final float finalBtnHeight;

    public TextViewLoadedListener(CreatorAllBaseScene scene, String key, int alignment, float spacingMultiplier, HotPotData.Font font, int scale, float itemScale, int titleColor, int finalBtnColor, String finalTextFont, int fontSize, float workSpacing, int bold, int underline, int italic, int finalTextEffect, String content, float bgH, float finalSlideWidth, float opacity, XActorGroup xActorGroup, float finalBtnHeight) {
        this.scene = scene;
        this.key = key;
        this.alignment = alignment;
        this.spacingMultiplier = spacingMultiplier;
        this.font = font;
        this.scale = scale;
        this.itemScale = itemScale;
        this.titleColor = titleColor;
        this.finalBtnColor = finalBtnColor;
        this.finalTextFont = finalTextFont;
        this.fontSize = fontSize;
        this.workSpacing = workSpacing;
        this.bold = bold;
        this.underline = underline;
        this.italic = italic;
        this.finalTextEffect = finalTextEffect;
        this.content = content;
        this.bgH = bgH;
        this.finalSlideWidth = finalSlideWidth;
        this.opacity = opacity;
        this.xActorGroup = xActorGroup;
        this.finalBtnHeight = finalBtnHeight;
    }

    @Override
    public void OnContentViewLoaded() {
        // Returns quietly if the key has no entry or the Android view is not there yet, so nothing
        // is styled in either case.
        if (this.scene.xAndroidViewSelectorHashMap.get(key) == null) {
            return;
        }
        if (this.scene.xAndroidViewSelectorHashMap.get(key).getAndroidView() == null) {
            return;
        }
        final ScrollTextView view = (ScrollTextView) this.scene.xAndroidViewSelectorHashMap.get(key).getAndroidView().findViewById(R.id.selector);
        // Alignment 1 is start and 2 is end; any other value, 0 included, centres the text. The
        // raw value is also passed on to the view.
        if (alignment == 1) {
            view.setTextAlignment(View.TEXT_ALIGNMENT_VIEW_START);
        } else if (alignment == 2) {
            view.setTextAlignment(View.TEXT_ALIGNMENT_VIEW_END);
        } else {
            view.setTextAlignment(View.TEXT_ALIGNMENT_CENTER);
        }
        view.setAlignment(alignment);
        // From version 590 on, spacing is a pure multiplier. Earlier versions add a fixed extra of
        // line height times scale times itemScale with multiplier 1, for example 10 * 2 * 1.5 = 30
        // px.
        if (CreatorHelper.version >= 590) {
            view.setLineSpacing(0, spacingMultiplier);
        } else {
            view.setLineSpacing(font.getMLineHeight() * scale * itemScale, 1);
        }
        view.setTextColor(titleColor);
        view.setBackgroundColor(finalBtnColor);//设置文本框背景色
        view.setGravity(Gravity.CENTER_VERTICAL);
        TextPaint paint = view.getPaint();
        Typeface typeface = FontCache.get(scene.getActivity(), finalTextFont);
        // If FontCache returns null, the paint keeps its current typeface.
        if (typeface != null) {
            paint.setTypeface(typeface);
        }
        paint.setColor(titleColor);
        // Size is fontSize times scale, for example 12 * 2 = 24 px. Letter spacing is in ems, as
        // Paint defines it.
        paint.setTextSize(fontSize * scale);
        paint.setLetterSpacing(workSpacing);
        paint.setStyle(Paint.Style.FILL_AND_STROKE);
        paint.setAntiAlias(true);
        // Each style flag applies only when it equals exactly 1. Italic is a fake slant made with
        // a -0.25 skew.
        if (bold == 1) {
            paint.setFakeBoldText(true);
        }
        if (underline == 1) {
            paint.setUnderlineText(true);
        }
        if (italic == 1) {
            paint.setTextSkewX(-0.25f);
        }
        view.setAnimation(finalTextEffect);
        view.setDraw(true);
        view.setText(content);
        // Scrolling effects skip the overflow check, so no slide hint is ever added for them.
        if (finalTextEffect == ScrollTextView.ANIMATION_TYPE_HORIZONTAL || finalTextEffect == ScrollTextView.ANIMATION_TYPE_VERTICAL) {
            return;
        }
        // The height is read in a posted runnable that runs after this method returns, rather than
        // straight after setText. The hint is then added on the render thread.
        view.post(new Runnable() {
            @Override
            public void run() {
                final int totalHeight = view.getTotalHeight();
                scene.runOnRenderThread(new Runnable() {
                    @Override
                    public void run() {
                        // The hint shows only when the text is taller than bgH times scale,
                        // truncated to int; bgH 100 and scale 2 give a limit of 200. The hint is
                        // placed at y = -(finalBtnHeight + finalSlideWidth) / 2, so 80 and 40 give
                        // -60.
                        if (totalHeight > (int) (bgH * scale)) {
                            XActor xActor = ActorUtils.getGIFImage("slide.gif", finalSlideWidth, finalSlideWidth, true);
                            xActor.setAlpha(opacity);
                            xActorGroup.addChild(xActor, new XActorGroup.LayoutParam(0, -(finalBtnHeight + finalSlideWidth) / 2, 0));
                        }
                    }
                });

            }
        });
    }
}
