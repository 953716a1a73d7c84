/*
 * Holds the description of a textured shape: a rectangle, full sphere or partial sphere, with a
 * texture id and a shown part. The shape is fixed once by one of the init methods. Each init
 * succeeds only while the shape is still undefined and returns false afterwards. Texture matrix,
 * ratio and texture id changes are forwarded to XUI. Each act step copies selection data from the
 * internal render into selectInfo.
 */
package x.core.ui;

import x.core.util.XVec3;

@Deprecated
public class XExplorer extends XActor {

    public static final int VideoPlayerShape_Undefine = 0;
    public static final int VideoPlayerShape_Rect = 1;
    public static final int VideoPlayerShape_Sphere = 2;
    public static final int VideoPlayerShape_SubSphere = 3;

    public static final int VideoPlayerShowPart_All = 0;
    public static final int VideoPlayerShowPart_Left = 1;
    public static final int VideoPlayerShowPart_Right = 2;
    public static final int VideoPlayerShowPart_Up = 3;
    public static final int VideoPlayerShowPart_Down = 4;

    /**
     * Holds one of the VideoPlayerShowPart constants. The public initWithRectInfo always passes
     * VideoPlayerShowPart_All.
     */
    public int showPartType;
    public int textureID;
    /**
     * Set by setTexMat, and cleared when getAndFlushTexMat hands out the matrix.
     */
    public boolean m_TexMatIsDirty = false;
    /**
     * Stays Undefine until an init method succeeds. setTexMat refuses while it is Undefine, and
     * each init refuses once it is not.
     */
    public int m_ShpType = VideoPlayerShape_Undefine;
    public float[] m_TexMatrix;

    public float m_SphereCenterX;
    public float m_SphereCenterY;
    public float m_SphereCenterZ;
    public float m_SphereR;

    public float m_beginVertical;
    public float m_endVertical;
    public float m_beginhorizontal;
    public float m_endhorizontal;

    /**
     * Three-slot buffer that act refills from native data.
     */
    public float[] selectInfo = new float[3];

    public XExplorer() {
        // Starts disabled at render order 10, with act callbacks enabled.
        enabled = false;
        setRenderOrder(10);
        setEnableActCallback(true);
    }

    private boolean initWithSphereInfo(int showPart, int texID, XVec3 center, float radius) {
        if (m_ShpType != VideoPlayerShape_Undefine) {
            return false;
        }

        textureID = texID;
        showPartType = showPart;
        m_SphereCenterX = center.m_X;
        m_SphereCenterY = center.m_Y;
        m_SphereCenterZ = center.m_Z;
        m_SphereR = radius;

        m_ShpType = VideoPlayerShape_Sphere;

        return true;
    }

    private boolean initWithSubSphereInfo(int showPart, int texID, XVec3 center, float radius,
            float beginVertical, float endVertical, float beginHorizontal, float endHorizontal) {
        if (m_ShpType != VideoPlayerShape_Undefine) {
            return false;
        }

        textureID = texID;
        showPartType = showPart;
        m_SphereCenterX = center.m_X;
        m_SphereCenterY = center.m_Y;
        m_SphereCenterZ = center.m_Z;
        m_SphereR = radius;
        m_beginVertical = beginVertical;
        m_endVertical = endVertical;
        m_beginhorizontal = beginHorizontal;
        m_endhorizontal = endHorizontal;

        m_ShpType = VideoPlayerShape_SubSphere;

        return true;
    }

    @Override
    public boolean act(float delta) {
        boolean canAct = super.act(delta);
        float[] selectionFromNative = XUI.getInstance().getInternalRender()
                .getExplorerSelectInfo(getJniPointer());

        // A one-element result zeroes only the first slot and leaves the others as they were. Any
        // other length is copied element by element from index 0, and an empty result changes
        // nothing.
        if (selectionFromNative.length == 1) {
            selectInfo[0] = 0;
        }
        else {
            for (int i = 0; i < selectionFromNative.length; i++) {
                selectInfo[i] = selectionFromNative[i];
            }
        }

        return canAct;
    }

    /**
     * Clears the dirty flag while returning the matrix. A second call with no setTexMat in between
     * returns the same array but reports it as clean.
     */
    public float[] getAndFlushTexMat() {
        m_TexMatIsDirty = false;
        return m_TexMatrix;
    }

    public float getBeginHorizontal() {
        return m_beginhorizontal;
    }

    public float getBeginVertical() {
        return m_beginVertical;
    }

    public float getEndHorizontal() {
        return m_endhorizontal;
    }

    public float getEndVertical() {
        return m_endVertical;
    }

    public float[] getSelectInfo() {
        return selectInfo;
    }

    public int getShowPartType() {
        return showPartType;
    }

    public float getSphereRadius() {
        return m_SphereR;
    }

    public int getTexID() {
        return textureID;
    }

    public int getVideoPlayerShape() {
        return m_ShpType;
    }

    public boolean initWithRectInfo(int texID, XSpaceRect xSpaceRect) {
        return initWithRectInfo(VideoPlayerShowPart_All, texID, xSpaceRect);
    }

    public void resize(float ratio) {
        XUI.getInstance().setVideoPlayerRatio(this, ratio);
    }

    /**
     * Refused until a shape is defined. The array reference is stored as given, marked dirty, and
     * then passed on through XUI.
     */
    public boolean setTexMat(float[] coordinate) {
        if (m_ShpType == VideoPlayerShape_Undefine) {
            return false;
        }
        m_TexMatIsDirty = true;
        m_TexMatrix = coordinate;
        XUI.getInstance().setVideoPlayerUVMatrix(this);
        return true;
    }

    public void setTextureID(int texID) {
        this.textureID = texID;
        XUI.getInstance().setXExplorerTexID(this, this.textureID);
    }


    /**
     * Stores the texture and part, applies the space rect, then marks the shape as Rect.
     */
    private boolean initWithRectInfo(int showPart, int texID, XSpaceRect xSpaceRect) {
        if (m_ShpType != VideoPlayerShape_Undefine) {
            return false;
        }

        textureID = texID;
        showPartType = showPart;
        setSpaceRect(xSpaceRect);

        m_ShpType = VideoPlayerShape_Rect;

        return true;
    }

    @Override
    public int getUIType() {
        return 24;
    }

}
