/*
 * Stores sizing data for hotspot groups in each actor's single tag slot, so setting one tag type
 * replaces any other. Each getter returns a fresh, unattached object when the tag is of another
 * type. For selector groups, checkSelectorGroupSize grows the actor and swaps its tag for a
 * SelectorGroupTag that keeps the original size, the original tag and each child's larger size.
 * refreshSelectorGroupSize later re-grows the actor for a named child, and resetSelectorGroupSize
 * shrinks it back to the recorded original.
 */
package com.brisato.creator.model;

import android.util.Log;

import com.brisato.creator.data.NpvHotPotData;
import com.brisato.creator.utils.Constants;
import com.brisato.creator.utils.ProductType;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import x.core.ui.XActor;

public class HotspotGroupHelper {
    public static final String TAG = "HotspotGroupHelper";

    public static void setAppTag(XActor actor,AppTag tag) {
        if (actor != null)
            actor.setTag(tag);
    }

    /**
     * When the tag is missing, the returned AppTag is not attached to the actor and its sizes are
     * null, so setting fields on it does not reach the actor.
     */
    public static AppTag getAppTag(XActor actor) {
        if (actor != null && actor.getTag() instanceof AppTag)
            return ((AppTag) actor.getTag());
        return new AppTag();
    }

    public static class AppTag {
        public Common2DSize appSize;
        public Common2DSize closeSize;
        public Common2DSize resetSize;

        // 真实App显示尺寸
        public Common2DSize realAppSize;
        // 真实显示方向
        public int realOrientation;

        public Common2DSize getAppSize() {
            return appSize;
        }

        public void setAppSize(Common2DSize appSize) {
            this.appSize = appSize;
        }

        public Common2DSize getCloseSize() {
            return closeSize;
        }

        public void setCloseSize(Common2DSize closeSize) {
            this.closeSize = closeSize;
        }

        public Common2DSize getRealAppSize() {
            return realAppSize;
        }

        public void setRealAppSize(Common2DSize realAppSize) {
            this.realAppSize = realAppSize;
        }

        public int getRealOrientation() {
            return realOrientation;
        }

        public void setRealOrientation(int realOrientation) {
            this.realOrientation = realOrientation;
        }

        public Common2DSize getResetSize() {
            return resetSize;
        }

        public void setResetSize(Common2DSize resetSize) {
            this.resetSize = resetSize;
        }


        // 获取组宽度
        public float getGroupWidth() {
            // Needs appSize and closeSize set. For example, buildAppTag(true, 4, 3, 1, 1, 1, 1)
            // gives a width of 4 + 1 = 5 and a height of 3 + 1 + 1 = 5. With noVideo false the
            // extras are zero, so the group is just the app size.
            return appSize.getWidth() + closeSize.getWidth();
        }
        // 获取组高度
        public float getGroupHeight() {
            return appSize.getHeight() + closeSize.getHeight() + resetSize.getHeight();
        }

    }


    public static void setCloseButtonSizeTag(XActor actor,CloseMarginSize tag) {
        if (actor != null)
            actor.setTag(tag);
    }

    public static CloseMarginSize getCloseButtonSizeTag(XActor actor) {
        if (actor != null && actor.getTag() instanceof CloseMarginSize)
            return ((CloseMarginSize) actor.getTag());
        return new CloseMarginSize();
    }

    /**
     * Base size type: a width, a height and a needSize flag. checkSelectorGroupSize only resizes
     * an actor whose tag is one of these with needSize set, or one that is already a
     * SelectorGroupTag.
     */
    public static class CloseMarginSize {

        public float width;
        public float height;

        public boolean needSize;

        public boolean isNeedSize() {
            return needSize;
        }

        public void setNeedSize(boolean needSize) {
            this.needSize = needSize;
        }


        public float getWidth() {
            return width;
        }

        public void setWidth(float width) {
            this.width = width;
        }

        public float getHeight() {
            return height;
        }

        public void setHeight(float height) {
            this.height = height;
        }

        public CloseMarginSize() {

        }

        public CloseMarginSize(float width, float height) {
            this.width = width;
            this.height = height;
        }

        @Override
        public String toString() {
            return "CloseMarginSize{" +
                    "width=" + width +
                    ", height=" + height +
                    ", needSize=" + needSize +
                    '}';
        }
    }

    /**
     * Takes over the actor's tag slot while keeping the replaced tag in originalTag. Width and
     * height read through to that original tag when it is a CloseMarginSize, so margin readers
     * still see the earlier values.
     */
    public static class SelectorGroupTag extends CloseMarginSize {
        public Common2DSize originalSize;
        public Map<String,Common2DSize> largeSizeMap;
        public Object originalTag;

        public void setOriginalSize(Common2DSize originalSize) {
            this.originalSize = originalSize;
        }

        /**
         * Adding a name a second time replaces its earlier size.
         */
        public void addChildSize(String name, float width, float height) {
            if (largeSizeMap == null)
                largeSizeMap = new HashMap<>();
            largeSizeMap.put(name, new Common2DSize(width, height));
        }

        public boolean containsSize(String name) {
            return largeSizeMap != null && largeSizeMap.containsKey(name);
        }

        public Common2DSize getChildSize(String name) {
           return largeSizeMap == null ? null : largeSizeMap.get(name);
        }

        public Common2DSize getOriginalSize() {
            return originalSize;
        }

        public Object getOriginalTag() {
            return originalTag;
        }

        public void setOriginalTag(Object originalTag) {
            this.originalTag = originalTag;
        }

        @Override
        public float getWidth() {
            return originalTag instanceof CloseMarginSize ? ((CloseMarginSize) originalTag).getWidth() : super.getWidth();
        }

        @Override
        public float getHeight() {
            return originalTag instanceof CloseMarginSize ? ((CloseMarginSize) originalTag).getHeight() : super.getHeight();
        }

        @Override
        public String toString() {
            return "SelectorGroupTag{" +
                    "originalSize=" + originalSize +
                    ", largeSizeMap=" + largeSizeMap +
                    ", originalTag=" + originalTag +
                    '}';
        }
    }


    public static class Common2DSize extends CloseMarginSize {

        public Common2DSize() {
        }

        public Common2DSize(float width, float height) {
            super(width, height);
        }
    }

    public static class CloseButtonSize extends CloseMarginSize {

    }

    /**
     * Without exactly three scale entries, CENTER_Z is used as the scale, which makes the factor
     * in the overload exactly 1.
     */
    public static CloseButtonSize getDefaultCloseButtonSize(float width,float height,float[] scale) {
        if (scale == null || scale.length != 3) {
            return getDefaultCloseButtonSize(width,height,Constants.CENTER_Z);
        } else {
            return getDefaultCloseButtonSize(width,height,scale[2]);
        }
    }

     public static CloseButtonSize getDefaultCloseButtonSize(float width,float height,float scale) {
        CloseButtonSize size = new CloseButtonSize();
        // The size scales linearly with the z scale relative to CENTER_Z. For example, a scale of
        // twice CENTER_Z turns 10 by 4 into 20 by 8.
        float scaleN = scale / Constants.CENTER_Z;
        size.setWidth(width * scaleN);
        size.setHeight(height * scaleN);
        return size;
    }
    
    /**
     * Only with noVideo are the close and reset sizes kept; otherwise they are zeroed, so
     * getGroupWidth and getGroupHeight reduce to the app size.
     */
    public static AppTag buildAppTag(boolean noVideo,float width,float height,float circleWidth,float circleHeight,float refreshWidth,float refreshHeight) {
        AppTag appTag = new AppTag();
        if (noVideo) {
            appTag.setAppSize(new Common2DSize(width,height));
            appTag.setCloseSize(new Common2DSize(circleWidth, circleHeight));
            appTag.setResetSize(new Common2DSize(refreshWidth, refreshHeight));
            
        } else {
            appTag.setAppSize(new Common2DSize(width,height));
            appTag.setCloseSize(new Common2DSize(0,0));
            appTag.setResetSize(new Common2DSize(0,0));
        }
        return appTag;
    }

    /**
     * Without a button, the button size is zero, so it adds nothing to either group dimension.
     */
    public static ImageTextTag buildImageTextTag(boolean hasButton,float imageWidth,float imageHeight,float textWidth,float textHeight,float buttonWidth,float buttonHeight,int mode,boolean isGlobal) {
        ImageTextTag appTag = new ImageTextTag();
        if (hasButton) {
            appTag.setImageSize(new Common2DSize(imageWidth, imageHeight));
            appTag.setTextSize(new Common2DSize(textWidth, textHeight));
            appTag.setButtonSize(new Common2DSize(buttonWidth, buttonHeight));
            
        } else {
            appTag.setImageSize(new Common2DSize(imageWidth, imageHeight));
            appTag.setTextSize(new Common2DSize(textWidth, textHeight));
            appTag.setButtonSize(new Common2DSize(0,0));
        }
        appTag.setMode(mode);
        appTag.setGlobal(isGlobal);
        return appTag;
    }
    /**
     * When needSize is set the given sizes are doubled, so 1.5 by 0.5 becomes 3 by 1. Otherwise
     * the result is 0 by 0 with needSize false.
     */
    public static CloseMarginSize buildMarginSize(boolean needSize,float width,float height) {
        CloseMarginSize closeMarginSize = new CloseMarginSize();
        closeMarginSize.setNeedSize(needSize);
        if (needSize) {
            closeMarginSize.setWidth(width * 2);
            closeMarginSize.setHeight(height * 2);
        }
        return closeMarginSize;
    }

    public static void setImageTextTag(XActor actor, ImageTextTag tag) {
        if (actor != null)
            actor.setTag(tag);
    }

    public static ImageTextTag getImageTextTag(XActor actor) {
        if (actor != null && actor.getTag() instanceof ImageTextTag)
            return ((ImageTextTag) actor.getTag());
        return new ImageTextTag();
    }

    /**
     * Each dimension takes the maximum, so the actor only grows. For example, a 4 by 3 actor with
     * a recorded child size of 5 by 2 becomes 5 by 3. The call does nothing on phones, when the
     * tag is not a SelectorGroupTag, or when the child's name was never recorded.
     */
    public static void refreshSelectorGroupSize(XActor actor,XActor child) {
        Log.d(TAG, "refreshSelectorGroupSize: " + actor + "  " + child);
        if (ProductType.isPhone())
            return;
        
        if (actor != null && child != null && actor.getTag() instanceof SelectorGroupTag) {
            SelectorGroupTag selectorGroupTag = (SelectorGroupTag) actor.getTag();
            CloseMarginSize size = selectorGroupTag.getChildSize(child.getName());
            if (size != null && (size.getWidth() > actor.getWidth() || size.getHeight() > actor.getHeight())) {
                actor.setSize(Math.max(size.getWidth(), actor.getWidth()), Math.max(size.getHeight(), actor.getHeight()));
            }
        }
    }

    /**
     * The actor must be non-null, since the log line reads it before any check. The second test is
     * needed because a SelectorGroupTag's own needSize field stays false.
     */
    public static void checkSelectorGroupSize(XActor actor,String name,float width,float height) {
         Log.d(TAG, "checkSelectorGroupSize: " + actor + "w=" + actor.getWidth() + " h= " + actor.getHeight() + "  " + name + " " + width + "  " + height);
         if (!(actor.getTag() instanceof CloseMarginSize && ((CloseMarginSize) actor.getTag()).needSize)
            && !(actor.getTag() instanceof SelectorGroupTag))
                 return;
        
        SelectorGroupTag selectorGroupTag;
        Common2DSize tempOriginalSize;
        // On the first call the current size becomes the original and the old tag is kept inside
        // the new SelectorGroupTag; later calls reuse both.
        if (actor.getTag() instanceof SelectorGroupTag) {
            // 已经有了尺寸保存
            selectorGroupTag = (SelectorGroupTag) actor.getTag();
            // 原始的大小
            tempOriginalSize = selectorGroupTag.getOriginalSize();
            Log.d(TAG, "checkSelectorGroupSize: had tag");
        } else {
            // 未记录原始的尺寸
            selectorGroupTag = new SelectorGroupTag();
            Common2DSize originalSize = new Common2DSize(actor.getWidth(),actor.getHeight());
            selectorGroupTag.setOriginalSize(originalSize);
            tempOriginalSize = originalSize;

            Object tag = actor.getTag();
            selectorGroupTag.setOriginalTag(tag);
            actor.setTag(selectorGroupTag);
        }

        // A child's size is recorded once per name, and only if it exceeds the original in some
        // dimension. With an original of 4 by 3, a child of 5 by 2 is recorded, but 3 by 2 is not,
        // so refreshing for it later changes nothing.
        if (!selectorGroupTag.containsSize(name)) {
            if (tempOriginalSize != null && (tempOriginalSize.getWidth() < width || tempOriginalSize.getHeight() < height)) {
                selectorGroupTag.addChildSize(name,width,height);
            }
        }
        
        // Like the refresh, this only grows the actor, taking the larger value in each dimension.
        if (actor.getWidth() < width || actor.getHeight() < height) {
            actor.setSize(Math.max(actor.getWidth(), width), Math.max(actor.getHeight(), height));
            Log.d(TAG, "checkSelectorGroupSize: w=" + actor.getWidth() + " h=" + actor.getHeight());
        }

    }

    /**
     * The tag stays a SelectorGroupTag after the reset, so recorded child sizes remain available
     * to refreshSelectorGroupSize.
     */
    public static void resetSelectorGroupSize(XActor actor) {
        Log.d(TAG, "resetSelectorGroupSize: " + actor);
        
        if (actor != null && actor.getTag() instanceof SelectorGroupTag) {
            SelectorGroupTag selectorGroupTag = (SelectorGroupTag) actor.getTag();
            if (actor.getWidth() != selectorGroupTag.getOriginalSize().getWidth() ||
                    actor.getHeight() != selectorGroupTag.getOriginalSize().getHeight()) {
                actor.setSize(selectorGroupTag.getOriginalSize().getWidth(),selectorGroupTag.getOriginalSize().getHeight());
            }
        } else {
            Log.d(TAG, "resetSelectorGroupSize: not selector tag or null");
        }
    }

    public static void setRelateActor(List<NpvHotPotData> mAllDatas,XActor selectorGroup,XActor tagActor) {
        if (mAllDatas != null && selectorGroup != null && tagActor != null) {
            for (NpvHotPotData data : mAllDatas) {
                // The match compares the actor by reference, so every data entry holding this
                // exact actor gets the related actor.
                if (data != null && data.getHotpotActor() == selectorGroup) {
                    data.setRelatedActor(tagActor);
                }
            }
        }
    }
    /**
     * The mode chooses how the three parts combine into the group size; only 0 and 1 are laid out,
     * and any other value falls back to the image alone.
     */
    public static class ImageTextTag {

        public Common2DSize imageSize;
        public Common2DSize textSize;
        public Common2DSize buttonSize;
        
        public int mode;

        public boolean isGlobal;

        public boolean isGlobal() {
            return isGlobal;
        }

        public void setGlobal(boolean global) {
            isGlobal = global;
        }

        public Common2DSize getImageSize() {
            return imageSize;
        }

        public void setImageSize(Common2DSize imageSize) {
            this.imageSize = imageSize;
        }

        public Common2DSize getTextSize() {
            return textSize;
        }

        public void setTextSize(Common2DSize textSize) {
            this.textSize = textSize;
        }

        public Common2DSize getButtonSize() {
            return buttonSize;
        }

        public void setButtonSize(Common2DSize buttonSize) {
            this.buttonSize = buttonSize;
        }

        public void setMode(int mode) {
            this.mode = mode;
        }

        public int getMode() {
            return mode;
        }

        // 获取组宽度
        public float getGroupWidth() {
            // For an image of 4 by 2, text of 3 by 1 and a button of 1 by 1: mode 0 gives a width
            // of max(4, 3) + 1 = 5 and a height of 2 + 1 + 1 = 4; mode 1 gives a width of 4 + 3 +
            // 1 = 8 and a height of 2 + 1 = 3.
            if (mode == 0) {
                float w = Math.max(imageSize.getWidth(), textSize.getWidth());
                return w + buttonSize.getWidth();
            } else if (mode == 1) {
                return imageSize.getWidth() + textSize.getWidth() + buttonSize.getWidth();
            } else {
                Log.w(TAG, "getGroupWidth: " + mode);
                return imageSize.getWidth();
            }
        }

        // 获取组高度
        public float getGroupHeight() {
            if (mode == 0) {
                return imageSize.getHeight() + textSize.getHeight() + buttonSize.getHeight();
            } else if (mode == 1) {
                return imageSize.getHeight() + buttonSize.getHeight();
            } else {
                Log.d(TAG, "getGroupHeight: " + mode);
                return imageSize.getHeight();
            }

        }

    }
}
