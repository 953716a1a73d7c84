/*
 * Pairs two images back to back in one group. The back image faces +z and sits at -height, and the
 * front image faces -z and sits at +height. setSize resizes the group and both images together.
 * Page animation passes the current progress and the ordinal of the selected paging direction to
 * XUI, but only once both images have native pointers.
 */
package x.core.ui;

/**
 * {@link XDoubleSideImage} is the kind of {@link XActor} group which contain two sub-{@link XImage} component
 */

public class XDoubleSideImage extends XActorGroup {

    public XImage mBackImage;    // 底层{@link XImage}
    public XImage mFrontImage;    // 上层{@link XImage}
    public PageAnimateType mPagingType = PageAnimateType.Left;

    public XDoubleSideImage(String backTexturePath, String frontTexturePath) {
        super();
        mBackImage = new XImage(backTexturePath);
        mFrontImage = new XImage(frontTexturePath);
        // The default offset of 0.001 puts the two faces 0.002 apart along z.
        init(0.001f);
    }

    /**
     * 连接的XDoubleSideImage的构造函数
     */
    public XDoubleSideImage(String linkedBackImage, XUI.Location backImgLocation,
                            String linkedFrontImage, XUI.Location frontImgLocation, float height) {
        super();
        mBackImage = new XImage(linkedBackImage, backImgLocation);
        mFrontImage = new XImage(linkedFrontImage, frontImgLocation);
        init(height);
    }

    /**
     * 连接的XDoubleSideImage的构造函数
     */
    public XDoubleSideImage(String linkedBackImage, XUI.Location backImgLocation,
                            String linkedFrontImage, XUI.Location frontImgLocation) {
        super();
        mBackImage = new XImage(linkedBackImage, backImgLocation);
        mFrontImage = new XImage(linkedFrontImage, frontImgLocation);
        init(0.001f);
    }

    private void init(float height) {
        setNeedReset(true);
        mBackImage.setSpaceRectFront(0.0f, 0.0f, 1.0f);
        mBackImage.setEnableGazeAnimation(false);
        mFrontImage.setSpaceRectFront(0.0f, 0.0f, -1.0f);
        mFrontImage.setEnableGazeAnimation(false);
        // With a height of 0.5, the back image is placed at z -0.5 and the front image at z 0.5.
        addChild(mBackImage, new LayoutParam(0.0f, 0.0f, - 1 * height));
        addChild(mFrontImage, new LayoutParam(0.0f, 0.0f, height));
    }

    public XImage getBackImage() {
        return mBackImage;
    }

    public XImage getFrontImage() {
        return mFrontImage;
    }

    public enum PageAnimateType {
        Left,     // 左
        Right,    // 右
        Up,       // 上
        Bottom    // 下
    }

    public void pageAnimate(float current) {
        // Does nothing while either image still has a zero native pointer.
        if (mFrontImage.getJniPointer() != 0 && mBackImage.getJniPointer() != 0) {
            XUI.getInstance().doubleImagePageAnimate(this, current, mPagingType.ordinal());
        }
    }

    public void setPageAnimateType(PageAnimateType type) {
        // Resets the progress to 0 using the previous direction before the new direction is
        // stored.
        pageAnimate(0f);
        mPagingType = type;
    }

    @Override
    public void setSize(float width, float height) {
        super.setSize(width, height);
        mBackImage.setSize(width, height);
        mFrontImage.setSize(width, height);
    }
}
