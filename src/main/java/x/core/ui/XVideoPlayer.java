/*
 * Holds the settings of a video surface actor and drives the gaze-cursor look used while
 * drag-scaling it. One of the initWith methods must run once to fix the shape, texture id and
 * geometry; any later init call returns false and changes nothing. Each frame, act polls the
 * renderer for a hit flag and hit position into selectInfo. While drag scaling and edge checking
 * are both on, checkgazeIsCorner sorts that position into one of eight edge or corner zones and
 * swaps the ray-point and gaze images on mScene; otherwise resetGazePointStyle restores the
 * defaults. gazeincurrentCorner caches the active zone so the scene calls run only when the zone
 * changes. Several setters forward their new value to the XUI singleton.
 */
package x.core.ui;

import java.util.Arrays;

import x.core.ui.surface.XSurfaceConfig;
import x.core.util.XVec3;

public class XVideoPlayer extends XActor {
    /**
     * Mesh subdivision counts, read back by getMeshH and getMeshV; setSphereMesh replaces both.
     */
    public int m_MeshH = 200;
    public int m_MeshV = 100;
    /**
     * Angular range fields; only the eight-argument initWithSubSphereInfo sets them.
     */
    public float m_beginVertical;
    public float m_endVertical;
    public float m_beginhorizontal;
    public float m_endhorizontal;

    public float m_SphereCenterX;
    public float m_SphereCenterY;
    public float m_SphereCenterZ;
    public float m_SphereR;
    /**
     * Angle and front flag; only the six-argument initWithSubSphereInfo sets them.
     */
    public float m_SubSphereAngle = 0.0f;
    public boolean m_SubSphereFront = false;
    /**
     * Stored by setTexMat as the caller's array reference, not a copy, and returned by
     * getAndFlushTexMat.
     */
    public float[] m_TexMatrix;
    public XBaseScene mScene;
    public int textureID;
    /**
     * Takes priority over the application-wide value in isOptimizedTexture once any call to
     * setOptimizedTexture has set it.
     */
    public int userSetIsOptTex = -1; // -1:none, 0:set false, 1:set true;
    /**
     * Set by setTexMat and cleared by getAndFlushTexMat, so it stays true until the matrix is
     * read.
     */
    public boolean m_TexMatIsDirty = false;
    /**
     * Holds one of the VideoPlayerShape constants; it stays 0 until an init method succeeds, and
     * every init method requires it to be 0.
     */
    public int m_ShpType = 0;
    public boolean isForImage = false;
    /**
     * Filled in act: index 0 is the hit flag (1 means selected), and indexes 1 and 2 are the hit x
     * and y tested against the edge bands.
     */
    public float[] selectInfo = new float[3];
    public boolean isEnableCheckSelection = false;
    /**
     * One shared output array; getSelectPosition overwrites and returns it on every call.
     */
    public float[] selectionPos = new float[2];
    /**
     * Set true when resetGazePointStyle restores the defaults and false each time act runs the
     * edge check; act uses it to skip the reset call while drag scaling is closed.
     */
    public boolean gazepointreset = false;
    /**
     * video display part
     */
    public int showPartType;
    /**
     * act runs the edge-zone check only when this and dragScaleisOpen are both true.
     */
    public boolean isOpenDragScaleEdgeCheck = false;
    /**
     * Fraction of each axis that the content spans, centred on 0.5; set by resizeArea and used by
     * the four band bounds.
     */
    public float fixScalex = 1f;
    public float fixScaley = 1f;
    /**
     * -1 means no zone; 0 to 3 are the bottom-left, top-left, bottom-right and top-right corners,
     * then 4 left, 5 right, 6 top and 7 bottom.
     */
    public int gazeincurrentCorner = -1;
    /**
     * Sizes applied while a zone is active; resetGazePointStyle puts the ray point back to 10.
     */
    public int gazeSize = 2;
    public float rayPointSize = 40f;
    /**
     * Width of each edge band, in the same units as the hit coordinates.
     */
    public float edgew = 0.02f;
    /**
     * Per-edge switches; a corner zone needs both of its edges enabled, otherwise the style is
     * reset.
     */
    public boolean isEnableDragleft = true;
    public boolean isEnableDragright = true;
    public boolean isEnableDragtop = true;
    public boolean isEnableDragbottom = true;
    public boolean dragScaleisOpen = false;
    /**
     * When true, every zone branch and resetGazePointStyle return early, so the cursor style stays
     * as it is.
     */
    public boolean clickScaleEnable = false;
    public float reSizeRect;

    /**
     * Left band bound: content starts at (1 - s) / 2, plus the band width; with fixScalex 0.5 and
     * edgew 0.02 this gives 0.25 + 0.02 = 0.27.
     */
    private float leftarea() {
        return ((1f - fixScalex) / 2f) + edgew;
    }

    /**
     * Right band bound: content ends at (1 + s) / 2, minus the band width; with fixScalex 0.5 this
     * gives 0.75 - 0.02 = 0.73.
     */
    private float rightarea() {
        return ((fixScalex + 1f) / 2f) - edgew;
    }

    /**
     * Top band bound: y above this counts as top; with fixScaley 1 it is 0.98.
     */
    private float toparea() {
        return ((fixScaley + 1f) / 2f) - edgew;
    }

    /**
     * Bottom band bound: y below this counts as bottom; with fixScaley 1 it is 0.02.
     */
    private float bottomtarea() {
        return ((1f - fixScaley) / 2f) + edgew;
    }

    /**
     * Corners are tested before edges, so a point inside two bands gets the corner zone; with both
     * scales at 1, x 0.01 and y 0.5 fails every corner test and lands in the left zone 4. Diagonal
     * corners share one image, left and right share one, and top and bottom share one. An
     * unselected actor, or a point inside every bound, resets the style.
     */
    private void checkgazeIsCorner(float x,float y) {
        if (isSelected()) {
            if (x < leftarea() && y < bottomtarea()) {//左下角
                if(this.clickScaleEnable){
                    return;
                }
                if (isEnableDragleft && isEnableDragbottom) {
                    // Only a change of zone reloads the images, so repeated frames in the same
                    // zone make no scene calls.
                    if (gazeincurrentCorner != 0) {
                        gazeincurrentCorner = 0;
                        mScene.setRayPointSize(rayPointSize);
                        mScene.setRayPointImg("drag_left_top.png", XUI.Location.ASSETS);
                        mScene.setGazeSize(gazeSize);
                        mScene.setGazeImage("drag_left_top.png", XUI.Location.ASSETS);
                    }
                } else {
                    resetGazePointStyle();
                }
            } else if (x < leftarea() && y > toparea()) {//左上
                if(this.clickScaleEnable){
                    return;
                }
                if (isEnableDragleft && isEnableDragtop) {
                    if (gazeincurrentCorner != 1) {
                        gazeincurrentCorner = 1;
                        mScene.setRayPointSize(rayPointSize);
                        mScene.setRayPointImg("drag_right_top.png", XUI.Location.ASSETS);
                        mScene.setGazeSize(gazeSize);
                        mScene.setGazeImage("drag_right_top.png", XUI.Location.ASSETS);
                    }
                } else {
                    resetGazePointStyle();
                }

            } else if (x > rightarea() && y < bottomtarea()) {//右下角
                if(this.clickScaleEnable){
                    return;
                }
                if (isEnableDragright && isEnableDragbottom) {
                    if (gazeincurrentCorner != 2) {
                        gazeincurrentCorner = 2;
                        mScene.setRayPointSize(rayPointSize);
                        mScene.setRayPointImg("drag_right_top.png", XUI.Location.ASSETS);
                        mScene.setGazeSize(gazeSize);
                        mScene.setGazeImage("drag_right_top.png", XUI.Location.ASSETS);
                    }
                } else {
                    resetGazePointStyle();
                }
            } else if (x > rightarea() && y > toparea()) {//右上角
                if(this.clickScaleEnable){
                    return;
                }
                if (isEnableDragright && isEnableDragtop) {
                    if (gazeincurrentCorner != 3) {
                        gazeincurrentCorner = 3;
                        mScene.setRayPointSize(rayPointSize);
                        mScene.setRayPointImg("drag_left_top.png", XUI.Location.ASSETS);
                        mScene.setGazeSize(gazeSize);
                        mScene.setGazeImage("drag_left_top.png", XUI.Location.ASSETS);
                    }
                } else {
                    resetGazePointStyle();
                }
            } else if (x < leftarea()) {//左边线
                if(this.clickScaleEnable){
                    return;
                }
                if (!isEnableDragleft) {
                    resetGazePointStyle();
                    return;
                }
                if (gazeincurrentCorner != 4) {
                    gazeincurrentCorner = 4;
                    mScene.setRayPointSize(rayPointSize);
                    mScene.setRayPointImg("drag_left.png", XUI.Location.ASSETS);
                    mScene.setGazeSize(gazeSize);
                    mScene.setGazeImage("drag_left.png", XUI.Location.ASSETS);
                }
            } else if (x > rightarea()) {//右边线
                if(this.clickScaleEnable){
                    return;
                }
                if (!isEnableDragright) {
                    resetGazePointStyle();
                    return;
                }
                if (gazeincurrentCorner != 5) {
                    gazeincurrentCorner = 5;
                    mScene.setRayPointSize(rayPointSize);
                    mScene.setRayPointImg("drag_left.png", XUI.Location.ASSETS);
                    mScene.setGazeSize(gazeSize);
                    mScene.setGazeImage("drag_left.png", XUI.Location.ASSETS);
                }
            } else if (y < bottomtarea()) {//下面线
                if(this.clickScaleEnable){
                    return;
                }
                if (!isEnableDragbottom) {
                    resetGazePointStyle();
                    return;
                }
                if (gazeincurrentCorner != 7) {
                    gazeincurrentCorner = 7;
                    mScene.setRayPointSize(rayPointSize);
                    mScene.setRayPointImg("drag_up.png", XUI.Location.ASSETS);
                    mScene.setGazeSize(gazeSize);
                    mScene.setGazeImage("drag_up.png", XUI.Location.ASSETS);
                }

            } else if (y > toparea()) {//上面线
                if(this.clickScaleEnable){
                    return;
                }
                if (!isEnableDragtop) {
                    resetGazePointStyle();
                    return;
                }
                if (gazeincurrentCorner != 6) {
                    gazeincurrentCorner = 6;
                    mScene.setRayPointSize(rayPointSize);
                    mScene.setRayPointImg("drag_up.png", XUI.Location.ASSETS);
                    mScene.setGazeSize(gazeSize);
                    mScene.setGazeImage("drag_up.png", XUI.Location.ASSETS);
                }

            } else {
                resetGazePointStyle();
            }
        } else {
            resetGazePointStyle();
        }
    }

    /**
     * Runs only while a zone is active, so calling it every frame costs nothing after the first
     * reset; it also marks gazepointreset for act.
     */
    private void resetGazePointStyle() {
        if(this.clickScaleEnable){
            return;
        }
        if (gazeincurrentCorner != -1) {
            gazeincurrentCorner = -1;
            mScene.setRayPointSize(10.0f);
            mScene.resetRayPointImg();
            mScene.resetGazeWhitePoint();
            gazepointreset = true;
        }
    }

    /**
     * Starts disabled with render order 10; selectInfo starts with a zero hit flag, so isSelected
     * is false until act fills it.
     */
    public XVideoPlayer() {
        this.enabled = false;
        this.setRenderOrder(10);

        Arrays.fill(selectInfo, 0f);
    }

    public float getBeginVertical() {
        return m_beginVertical;
    }

    public float getEndVertical() {
        return m_endVertical;
    }

    public float getBeginHorizontal() {
        return m_beginhorizontal;
    }

    public float getEndHorizontal() {
        return m_endhorizontal;
    }

    public float getSphereRadius() {
        return m_SphereR;
    }

    public int getVideoPlayerShape() {
        return m_ShpType;
    }

    public int getTexID() {
        return textureID;
    }

    /**
     * Only stores the counts; nothing is forwarded to XUI or invalidated here.
     */
    public void setSphereMesh(int h, int v) {
        this.m_MeshH = h;
        this.m_MeshV = v;
    }

    public int getMeshH() {
        return m_MeshH;
    }

    public int getMeshV() {
        return m_MeshV;
    }

    /**
     * After this, act skips its selection polling because it requires a non-null mScene.
     */
    public void destroy() {
        this.mScene = null;
    }

    /**
     * Reading clears the dirty flag, so a caller that polls m_TexMatIsDirty sees each new matrix
     * once.
     */
    public float[] getAndFlushTexMat() {
        m_TexMatIsDirty = false;
        return m_TexMatrix;
    }

    /**
     * Refused while the shape is undefined, so call it after an init method; on success the flag
     * is set before XUI is notified.
     */
    public boolean setTexMat(float[] mat) {
        if (m_ShpType == 0) return false;
        m_TexMatIsDirty = true;
        m_TexMatrix = mat;
        XUI.getInstance().setVideoPlayerUVMatrix(this);
        return true;
    }

    /**
     * Stores the flag and passes it to XUI; while true, isOptimizedTexture always returns false.
     */
    public void setIsForImage(boolean isforimage) {
        isForImage = isforimage;
        XUI.getInstance().setXExplorerTexForImage(this, isforimage);
    }

    public boolean isForImage() {
        return isForImage;
    }

    public void setOptimizedTexture(boolean isoptimized) {
        this.userSetIsOptTex = (isoptimized ? 1 : 0);
    }

    /**
     * Resolution order: image mode gives false, then the per-player setting, then the application
     * value when it is 0 or 1, else false; for example with userSetIsOptTex -1 and an application
     * value of 1 the result is true.
     */
    public boolean isOptimizedTexture() {
        if (isForImage) return false;

        boolean isopt = false;
        if (this.userSetIsOptTex >= 0) isopt = (this.userSetIsOptTex == 1);
        else {
            if (XUI.hasInstance()) {
                if (XUI.getInstance().getGlobalApplication() != null) {
                    int curvideoOptTex = XUI.getInstance().getGlobalApplication().isVideoOptimizedTexture();
                    if (curvideoOptTex >= 0) isopt = (curvideoOptTex == 1);
                }
            }
        }
        return isopt;
    }

    /**
     * Must run before any gaze-style change, because the zone methods call mScene directly.
     */
    public void init(XBaseScene scene) {
        mScene = scene;
    }

    /**
     * Values stored in m_ShpType.
     */
    public static final int VideoPlayerShape_Undefine = 0;
    public static final int VideoPlayerShape_Rect = 1;
    public static final int VideoPlayerShape_Sphere = 2;
    public static final int VideoPlayerShape_SubSphere = 3;
    public static final int VideoPlayerShape_CubeEAC = 4;
    public static final int VideoPlayerShape_Capsule = 5;

    /**
     * A null rect keeps the actor's current rect; the texture id and part type are stored either
     * way.
     */
    public boolean initWithRectInfo(int showPartType, int textureID, XSpaceRect rect) {
        if (m_ShpType != VideoPlayerShape_Undefine) return false;

        this.textureID = textureID;
        this.showPartType = showPartType;
        if (rect != null) setSpaceRect(rect);

        m_ShpType = VideoPlayerShape_Rect;
        return true;
    }

    /**
     * The centre components are copied as floats, so later changes to the XVec3 do not move the
     * sphere.
     */
    public boolean initWithSphereInfo(int showPartType, int textureID, XVec3 sphere_center, float sphere_r) {
        if (m_ShpType != VideoPlayerShape_Undefine) return false;

        this.textureID = textureID;
        this.showPartType = showPartType;
        m_SphereCenterX = sphere_center.m_X;
        m_SphereCenterY = sphere_center.m_Y;
        m_SphereCenterZ = sphere_center.m_Z;
        m_SphereR = sphere_r;

        m_ShpType = VideoPlayerShape_Sphere;
        return true;
    }

    /**
     * Shares shape 3 with the range overload; the range fields keep their previous values here.
     */
    public boolean initWithSubSphereInfo(int showPartType, int textureID, XVec3 sphere_center, float sphere_r, float angle, boolean front) {
        if (m_ShpType != VideoPlayerShape_Undefine) return false;

        this.textureID = textureID;
        this.showPartType = showPartType;
        m_SphereCenterX = sphere_center.m_X;
        m_SphereCenterY = sphere_center.m_Y;
        m_SphereCenterZ = sphere_center.m_Z;
        m_SphereR = sphere_r;
        m_SubSphereAngle = angle;
        m_SubSphereFront = front;

        m_ShpType = VideoPlayerShape_SubSphere;
        return true;
    }

    /**
     * Also sets shape 3; the angle and front fields keep their defaults of 0 and false in this
     * overload.
     */
    public boolean initWithSubSphereInfo(int showPartType, int textureID, XVec3 sphere_center, float sphere_r,
            float beginVertical, float endVertical, float beginHorizontal, float endHorizontal) {
        if (m_ShpType != VideoPlayerShape_Undefine) return false;

        this.textureID = textureID;
        this.showPartType = showPartType;
        m_SphereCenterX = sphere_center.m_X;
        m_SphereCenterY = sphere_center.m_Y;
        m_SphereCenterZ = sphere_center.m_Z;
        m_SphereR = sphere_r;
        m_beginVertical = beginVertical;
        m_endVertical = endVertical;
        m_beginhorizontal = beginHorizontal;
        m_endhorizontal = endHorizontal;

        m_ShpType = VideoPlayerShape_SubSphere;
        return true;
    }

    /**
     * Stores the same centre and radius as the sphere init; only the shape code differs.
     */
    public boolean initWithEACInfo(int showPartType, int textureID, XVec3 sphere_center, float sphere_r) {
        if (m_ShpType != VideoPlayerShape_Undefine) return false;

        this.textureID = textureID;
        this.showPartType = showPartType;
        m_SphereCenterX = sphere_center.m_X;
        m_SphereCenterY = sphere_center.m_Y;
        m_SphereCenterZ = sphere_center.m_Z;
        m_SphereR = sphere_r;

        m_ShpType = VideoPlayerShape_CubeEAC;
        return true;
    }

    /**
     * Same data as the sphere init, with the capsule shape code.
     */
    public boolean initWithCapsuleInfo(int showPartType, int textureID, XVec3 sphere_center, float sphere_r) {
        if (m_ShpType != VideoPlayerShape_Undefine) return false;

        this.textureID = textureID;
        this.showPartType = showPartType;
        m_SphereCenterX = sphere_center.m_X;
        m_SphereCenterY = sphere_center.m_Y;
        m_SphereCenterZ = sphere_center.m_Z;
        m_SphereR = sphere_r;

        m_ShpType = VideoPlayerShape_Capsule;
        return true;
    }

    /**
     * super.act runs first and its result is returned unchanged; polling needs checking enabled, a
     * scene with a renderer, a created actor and no pending removal.
     */
    @Override
    public boolean act(float delta) {
        boolean act = super.act(delta);
        if (isEnableCheckSelection && mScene != null && isCreated() && mScene.getRenderer() != null && !hasReqRemove()) {
            float[] tempArray = mScene.getRenderer().getExplorerSelectInfo(getJniPointer());
            // A one-element result counts as no hit: only the flag is cleared, indexes 1 and 2
            // keep their old values, and the gaze style is left untouched.
            if (tempArray.length == 1) {
                selectInfo[0] = 0;
            } else {
                System.arraycopy(tempArray, 0, selectInfo, 0, tempArray.length);
                // Drag scaling open with edge check on classifies the new point; drag scaling
                // closed resets the style once, guarded by gazepointreset.
                if (dragScaleisOpen) {
                    if (isOpenDragScaleEdgeCheck) {
                        gazepointreset = false;
                        checkgazeIsCorner(selectInfo[1], selectInfo[2]);
                    }
                } else {
                    if (!gazepointreset)
                        resetGazePointStyle();
                }
            }
        }
        return act;
    }

    public float getReSizeRect() {
        return reSizeRect;
    }

    /**
     * Stores the value and invalidates the actor with flag 100.
     */
    public void setReSizeRect(float reSizeRect) {
        this.reSizeRect = reSizeRect;
        invalidate(100);
    }

    /**
     * The local flag is stored before XUI is told, so the gaze methods see the new value at once.
     */
    public void setClickScaleEnable(boolean clickScaleEnable){
        this.clickScaleEnable = clickScaleEnable;
        XUI.getInstance().setVideoPlayerClickScaleEnable(this,clickScaleEnable);
    }

    public void setEnableCheckSelection(boolean isEnable) {
        isEnableCheckSelection = isEnable;
    }

    /**
     * Compares the flag with a 1e-6 tolerance, so a value within float error of 1 counts as
     * selected.
     */
    public boolean isSelected() {
        if (!isEnableCheckSelection) return false;
        return selectInfo != null && selectInfo.length >= 3 && Math.abs(selectInfo[0] - 1) < 0.000001;
    }

    public float[] getSelectInfo() {
        return this.selectInfo;
    }

    /**
     * Uses an exact comparison with 1, unlike isSelected; when not selected it returns (0, 0) in
     * the shared array.
     */
    public float[] getSelectPosition() {
        if (selectInfo[0] == 1 && isEnableCheckSelection) {
            selectionPos[0] = selectInfo[1];
            selectionPos[1] = selectInfo[2];
        } else {
            selectionPos[0] = 0;
            selectionPos[1] = 0;
        }
        return selectionPos;
    }

    /**
     * Only the full sphere shape queries native code; every other shape gets null.
     */
    public float[] getPickupLongitude() {
        if (m_ShpType == VideoPlayerShape_Sphere) {
            return getPickupLongitude(jniPointer);
        }
        return null;
    }

    public static native float[] getPickupLongitude(long ptr);

    public int getShowPartType() {
        return showPartType;
    }

    /**
     * Sets both dimensions, then invalidates with flag 7.
     */
    public void resize(float w, float h) {
        setWidth(w);
        setHeight(h);
        invalidate(7);
    }

    /**
     * Forwards the ratio to XUI; nothing changes locally.
     */
    public void resize(float ratio) {
        XUI.getInstance().setVideoPlayerRatio(this, ratio);
    }

    /**
     * Only stores the scales; the new band bounds apply on the next act that runs the edge check.
     */
    public void resizeArea(float fixscalex, float fixscaley) {
        this.fixScalex = fixscalex;
        this.fixScaley = fixscaley;
    }

    public void resizeVideoRatio(float ratio) {
        XUI.getInstance().setVideoPlayerVideoRatio(this, ratio);
    }

    @Override
    public int getUIType() {
        return 13;
    }

    /**
     * Stores the id and forwards it to XUI, unlike the init methods, which only store it.
     */
    public void setTextureID(int texId) {
        this.textureID = texId;
        XUI.getInstance().setXExplorerTexID(this, textureID);
    }

    @Override
    public void setJniPointer(long v) {
        super.setJniPointer(v);
    }

    public void setOpenDragScaleEdgeCheck(boolean isEnable) {
        isOpenDragScaleEdgeCheck = isEnable;
    }

    public boolean isOpenDragScaleEdgeCheck() {
        return isOpenDragScaleEdgeCheck;
    }

    public void setDragScaleisOpen(boolean isOpen) {
        dragScaleisOpen = isOpen;
    }

    public void switchDragleft(boolean isEnable) {
        isEnableDragleft = isEnable;
    }

    public void switchDragright(boolean isEnable) {
        isEnableDragright = isEnable;
    }

    public void switchDragtop(boolean isEnable) {
        isEnableDragtop = isEnable;
    }

    public void switchDragbottom(boolean isEnable) {
        isEnableDragbottom = isEnable;
    }

    /**
     * Takes the zone from the enum's declaration order rather than a hit point, so reordering the
     * enum changes which zone is chosen. The work is posted to the GL thread, and there is no
     * isSelected check. Ordinals 0 to 7 map to the same zone numbers as gazeincurrentCorner; any
     * other ordinal resets the style.
     */
    public void checkgazeIsCorner(final XSurfaceConfig.DragScaleDirection direction) {
        // The ordinal is read now, so the posted task does not depend on the direction object
        // later.
        final int ordinal = direction.ordinal();
        XUI.getInstance().runOnGLThread(new Runnable() {
            @Override
            public void run() {
                if (ordinal == 0) {//左下
                    if (isEnableDragleft && isEnableDragbottom) {
                        if (gazeincurrentCorner != 0) {
                            gazeincurrentCorner = 0;
                            mScene.setRayPointSize(rayPointSize);
                            mScene.setRayPointImg("drag_left_top.png", XUI.Location.ASSETS);
                            mScene.setGazeSize(gazeSize);
                            mScene.setGazeImage("drag_left_top.png", XUI.Location.ASSETS);
                        }
                    } else {
                        resetGazePointStyle();
                    }
                } else if (ordinal == 1) {//左上
                    if (isEnableDragleft && isEnableDragtop) {
                        if (gazeincurrentCorner != 1) {
                            gazeincurrentCorner = 1;
                            mScene.setRayPointSize(rayPointSize);
                            mScene.setRayPointImg("drag_right_top.png", XUI.Location.ASSETS);
                            mScene.setGazeSize(gazeSize);
                            mScene.setGazeImage("drag_right_top.png", XUI.Location.ASSETS);
                        }
                    } else {
                        resetGazePointStyle();
                    }
                } else if (ordinal == 2) {//右下
                    if (isEnableDragright && isEnableDragbottom) {
                        if (gazeincurrentCorner != 2) {
                            gazeincurrentCorner = 2;
                            mScene.setRayPointSize(rayPointSize);
                            mScene.setRayPointImg("drag_right_top.png", XUI.Location.ASSETS);
                            mScene.setGazeSize(gazeSize);
                            mScene.setGazeImage("drag_right_top.png", XUI.Location.ASSETS);
                        }
                    } else {
                        resetGazePointStyle();
                    }
                } else if (ordinal == 3) {//右上
                    if (isEnableDragright && isEnableDragtop) {
                        if (gazeincurrentCorner != 3) {
                            gazeincurrentCorner = 3;
                            mScene.setRayPointSize(rayPointSize);
                            mScene.setRayPointImg("drag_left_top.png", XUI.Location.ASSETS);
                            mScene.setGazeSize(gazeSize);
                            mScene.setGazeImage("drag_left_top.png", XUI.Location.ASSETS);
                        }
                    } else {
                        resetGazePointStyle();
                    }
                } else if (ordinal == 4) {//左边
                    if (!isEnableDragleft) {
                        resetGazePointStyle();
                        return;
                    }
                    if (gazeincurrentCorner != 4) {
                        gazeincurrentCorner = 4;
                        mScene.setRayPointSize(rayPointSize);
                        mScene.setRayPointImg("drag_left.png", XUI.Location.ASSETS);
                        mScene.setGazeSize(gazeSize);
                        mScene.setGazeImage("drag_left.png", XUI.Location.ASSETS);
                    }
                } else if (ordinal == 5) {//右边
                    if (!isEnableDragright) {
                        resetGazePointStyle();
                        return;
                    }
                    if (gazeincurrentCorner != 5) {
                        gazeincurrentCorner = 5;
                        mScene.setRayPointSize(rayPointSize);
                        mScene.setRayPointImg("drag_left.png", XUI.Location.ASSETS);
                        mScene.setGazeSize(gazeSize);
                        mScene.setGazeImage("drag_left.png", XUI.Location.ASSETS);
                    }
                } else if (ordinal == 7) {//下面
                    if (!isEnableDragbottom) {
                        resetGazePointStyle();
                        return;
                    }
                    if (gazeincurrentCorner != 7) {
                        gazeincurrentCorner = 7;
                        mScene.setRayPointSize(rayPointSize);
                        mScene.setRayPointImg("drag_up.png", XUI.Location.ASSETS);
                        mScene.setGazeSize(gazeSize);
                        mScene.setGazeImage("drag_up.png", XUI.Location.ASSETS);
                    }
                } else if (ordinal == 6) {//上面
                    if (!isEnableDragtop) {
                        resetGazePointStyle();
                        return;
                    }
                    if (gazeincurrentCorner != 6) {
                        gazeincurrentCorner = 6;
                        mScene.setRayPointSize(rayPointSize);
                        mScene.setRayPointImg("drag_up.png", XUI.Location.ASSETS);
                        mScene.setGazeSize(gazeSize);
                        mScene.setGazeImage("drag_up.png", XUI.Location.ASSETS);
                    }
                } else {
                    resetGazePointStyle();
                }
            }
        });
    }

    /**
     * Stored in showPartType by every init method and returned by getShowPartType.
     */
    public static final int VideoPlayerShowPart_All = 0;
    public static final int VideoPlayerShowPart_Left = 1;
    public static final int VideoPlayerShowPart_Right = 2;
    public static final int VideoPlayerShowPart_Up = 3;
    public static final int VideoPlayerShowPart_Down = 4;
}
