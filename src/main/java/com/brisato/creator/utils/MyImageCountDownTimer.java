/*
 * Steps through a list of texture names, one per countdown tick. imageType chooses where each name
 * is shown: in a single image view or in a left and right pair. The views and the list are given
 * at construction and read on every tick.
 */
package com.brisato.creator.utils;

import android.os.CountDownTimer;

import java.util.List;

import x.core.ui.XImage;
import x.core.ui.XImageText;
import x.core.util.PicturesUtil;

public class MyImageCountDownTimer extends CountDownTimer {

    public int currentIndex;
    public XImageText image;
    public XImage imageLeft;
    public XImage imageRight;
    public int imageNum;
    public int imageType;
    public List<String> textureNameList;

    public MyImageCountDownTimer(long millisInFuture, long countDownInterval,
            XImageText image, XImage imageLeft, XImage imageRight,
            List<String> textureNameList, int imageType) {
        super(millisInFuture, countDownInterval);
        this.image = image;
        this.imageLeft = imageLeft;
        this.imageRight = imageRight;
        this.textureNameList = textureNameList;
        this.imageType = imageType;
        imageNum = textureNameList == null ? 0 : textureNameList.size();
    }

    @Override
    public void onFinish() {
        cancel();
    }

    @Override
    public void onTick(long millisUntilFinished) {
        LogUtil.e("onTick");
        // Advances before showing, so with three names the ticks show indices 1 and 2 and later
        // ticks do nothing. Index 0 is never set here, and with a null or empty list imageNum - 1
        // is -1, so every tick returns early.
        if (currentIndex < imageNum - 1) {
            currentIndex++;
        } else {
            return;
        }
        String name = textureNameList.get(currentIndex);
        if (PicturesUtil.isBitmapTextureCreated(name)) {
            // Type 1 passes the same name to both views, which differ only in the first value
            // after it, 0 versus 0.5. Other types, or a texture not yet created, leave the views
            // unchanged.
            switch (imageType) {
                case 0:
                    if (image.isEnabled()) {
                        image.setImgName(name, name);
                    }
                    break;
                case 1:
                    if (imageLeft.isEnabled()) {
                        imageLeft.setImageName(name, 0f, 0f, 0.5f, 1f);
                    }
                    if (imageRight.isEnabled()) {
                        imageRight.setImageName(name, 0.5f, 0f, 0.5f, 1f);
                    }
                    break;
            }
        }
    }

}
