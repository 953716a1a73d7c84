/*
 * Shows an external-texture stream, such as video frames, on one or two XVideoPlayer actors, as a
 * flat rectangle or a sphere-type surface. In 3D mode there is a second player for the right eye.
 * setParameters rebuilds the players from a shared Parameters object and binds them to the single
 * XSurfaceTexture. When a frame arrives, onFrameAvailable calls updateMediaDraw, which latches the
 * image on the render thread and passes changed texture matrices to the players. Most setters
 * forward to both players, while most getters read the left one. Drag-scaling runs from the
 * confirm key through gazeIsCorner and act into dragScale, which clamps the size around the
 * original.
 */
package x.core.ui.surface;

import android.opengl.GLES11Ext;
import android.opengl.GLES20;
import android.util.Log;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import x.core.XBaseStereoRenderer;
import x.core.ui.XActor;
import x.core.ui.XBaseScene;
import x.core.ui.XSpaceRect;
import x.core.ui.XUI;
import x.core.ui.XVideoPlayer;
import x.core.ui.surface.XSurfaceConfig.Format;
import x.core.ui.surface.XSurfaceConfig.Layout;
import x.core.ui.surface.XSurfaceConfig.Mode;
import x.core.ui.surface.XSurfaceConfig.VRTextureShowPart;
import x.core.ui.view.XAndroidView;
import x.core.util.XLog;
import x.core.util.XVec3;

/**
 * 可展示 Surface 内容的区域
 * 可能包含 2D/3D 视频, 也可能是其他类型
 *
 */

public class XSurfaceArea extends XActor implements XSurfaceTexture.OnFrameListener {

    /**
     * Mutable bundle that setParameters reads. mParam holds this same object, so resize,
     * notifySurfaceSizeChanged, act and the setters that call updateParameters all change it in
     * place, and a Builder hands out this same instance too.
     */
    public static class Parameters {
        /**
         * Picks the geometry branch in setParameters. It also drives checkSkyboxState, which hides
         * the scene skybox for every value other than TYPE_PLANE, including null.
         */
        public XSurfaceConfig.Format format;    // 展示类型
        /**
         * Read only when mode is MODE_3D. HORIZONTAL splits the texture into left and right halves
         * and VERTICAL splits it into top and bottom halves; any other value gives both eyes the
         * full texture.
         */
        public XSurfaceConfig.Layout layout;    // 3D布局类型
        /**
         * MODE_3D makes setParameters create a second player with eye masks for the left and right
         * eyes; any other value leaves a single player.
         */
        public XSurfaceConfig.Mode mode;        // 2D/3D

        // Plane display by set size
        public float width = 0.0f;
        /**
         * In the plane branch, a height below 0.0001 (zero or negative) is replaced by width. For
         * example, width 2 with the default height 0 gives a 2 x 2 rectangle.
         */
        public float height = 0.0f;

        /**
         * Used by every non-plane branch of setParameters; setInfoFromNative defaults it to 1.0.
         */
        public float radius;
        /**
         * For a plane, a null center leaves the player's own position; the sphere-type init calls
         * receive it as is.
         */
        public XVec3 center;

        // Plane display pose
        public XSpaceRect pose;

        // Sub sphere display
        // 1. sphere by angles
        public float beginVertical;
        /**
         * Used by TYPE_SPHERE only when subSphereAngle is not positive. setInfoFromNative fills
         * the four values in the order beginVertical, endVertical, beginHorizontal, endHorizontal
         * from the AngleRanges array.
         */
        public float endVertical;
        public float beginHorizontal;
        public float endHorizontal;

        // 2. sphere by fov angle
        public float subSphereAngle = 0.0f;     // 球体展示角度
        public boolean subSphereFront = false;  // 球体展示正面(生成蒙板)

        /**
         * Passed to both players. When true, updateMediaDraw skips latching frames, and
         * Builder.buildParameters rejects it for the EAC and capsule formats.
         */
        public boolean isForImage;              // 是否用于展示图片
        /**
         * Copied into mTextureSize by setParameters only when isAdaptive is false, where it
         * becomes the pixel size that selection ratios are scaled by.
         */
        public float resWidth = 0.0f;           // 内容的分辨率-宽
        public float resHeight = 0.0f;          // 内容的分辨率-高

        /**
         * Height divided by width. When isAdaptive is set, notifySurfaceSizeChanged recomputes it
         * from the surface size, for example 720 / 1280 = 0.5625. act uses it to fix the height on
         * the first drag frame.
         */
        public float proportion = 9.0f / 16.0f; //video height/width

        /**
         * Set only through scaleVideoWidth, which accepts only values above zero and forwards them
         * to each player's resize.
         */
        public float scaleWidth = 1.0f; // video plane resize scale

        /**
         * Read only in the TYPE_PANORAMA branch.
         */
        public int optTex = -1;     // 1 - enable; 0 - disable; negative - left unchanged

        /**
         * The constructor creates and owns an OES texture when this is zero or negative. Otherwise
         * the given id is wrapped without ownership, as the isManaged flag records.
         */
        public int textureId = 0;   // if <= 0, create it

        public boolean isAdaptive = true; //video plane resize adapt Proportion tag
        /**
         * Passed unchanged to setSphereMesh on the players. Builder.setSphereMesh changes both
         * values only when both are positive, and setInfoFromNative falls back to 200 and 100 for
         * missing MeshHV entries.
         */
        public int meshH = -1;
        public int meshV = -1;

        /**
         * Applied as selectability on both players, but as the check-selection flag on the left
         * player only.
         */
        public boolean isEnableSelection = false;       // 是否允许被选中(射线)

        public Parameters() {
        }
    }

    // ----------------------------------------------
    // User-define surface texture state listener
    //
    public interface XSurfaceTextureStateListener {
        /**
         * Called after a new XSurfaceTexture is stored while a listener is set; onReleased follows
         * each release in destroyTexture, releaseTexture and updateTextureId.
         */
        void onCreated(XSurfaceTexture texture);
        void onReleased();
    }

    /**
     * Passes the value straight to setCenterZ on each existing player; mParam is not touched.
     */
    public void setTransform(float scale)
    {
        if(null!=mSurfaceLeft)
        {
            mSurfaceLeft.setCenterZ(scale);
        }

        if(null!= mSurfaceRight)
        {
            mSurfaceRight.setCenterZ(scale);
        }

    }

    /**
     * Unlike setSize(width, height), this forwards to setReSizeRect on the players and does not
     * change mParam or trigger a rebuild.
     */
    public void setSize(float size)
    {
        if(null!=mSurfaceLeft)
        {
            mSurfaceLeft.setReSizeRect(size);
        }

        if(null!= mSurfaceRight)
        {
            mSurfaceRight.setReSizeRect(size);
        }

    }
    /**
     * Single texture shared by both eyes: every init call in setParameters reads its mTexId, so it
     * has to exist before setParameters runs.
     */
    public XSurfaceTexture mSurfaceTexture = null;
    public XSurfaceTextureStateListener mSurfaceTextureListener;
    /**
     * Null in 2D mode. Getters that read the left player fall back to a default or to the
     * superclass when this is null.
     */
    public XVideoPlayer mSurfaceLeft;
    public XVideoPlayer mSurfaceRight;

    public Parameters mParam = null;

    public boolean isCheckSelection=false;
    /**
     * Surface size in pixels as width then height. It comes from notifySurfaceSizeChanged for
     * planes, or from resWidth and resHeight when the area is not adaptive, and
     * getSelectionPosition multiplies ratios by it.
     */
    public float mTextureSize[] = new float[2];
    /**
     * Last hover point in pixels sent to the attached Android view; handleAndroidViewKeyCode
     * reuses it as the click position.
     */
    public float mLastSelectionPos[] = new float[2];

    /**
     * Filled from the surface texture on each latched frame.
     */
    public float mTexMatrix[] = new float[16];
    /**
     * Matrix last passed to the players, so an unchanged matrix is not resent. updateParameters
     * replaces it with a zeroed array so that the rebuilt players receive the next matrix.
     */
    public float mLastTexMatrix[] = new float[16];

    public boolean isAutoHideSkybox = true;

    /**
     * Set while an updateParameters task is queued; a second call made before the task finishes
     * returns false and is dropped.
     */
    public boolean isUpdating = false;

    // native children: pointers and ids of the sub actors
    public long[] childrenPoint;
    public String[] childrenID;
    public Map<String, Long> childrenIDMap;

    /**
     * Must run on the GL thread because it may generate a GL texture. The order is required: the
     * scene and parameters are stored first, then the texture is made, and only then does
     * setParameters run, since it dereferences mSurfaceTexture. It throws
     * IllegalThreadStateException off the GL thread, IllegalArgumentException for null arguments,
     * and IllegalStateException when texture generation yields an id of zero or less.
     */
    public XSurfaceArea(XBaseScene scene, final Parameters parameters){
        if (!XBaseStereoRenderer.isGLThread()) {
            throw new IllegalThreadStateException("XSurfaceArea ONLY support construct in GL Thread");
        }
        if (scene == null || parameters == null) {
            throw new IllegalArgumentException("XSurfaceArea construct failed: scene or parameter is null!");
        }

        mScene = scene;
        mParam = parameters;

        Arrays.fill(mLastSelectionPos, 0.0f);

        int texId = parameters.textureId;
        // True only when this object generated the texture, and handed to XSurfaceTexture as its
        // ownership flag.
        boolean isManaged = false;
        if (texId <= 0) {
            // 1. create or get texture
            isManaged = true;
            texId = createTextureID();
            if (texId <= 0) {
                throw new IllegalStateException("XSurfaceArea texture id created failed: " + texId);
            }
            XLog.logInfo("get XSurfaceArea texture id: " + texId);
        }

        // 2. create xsurface texture object
        if (mSurfaceTexture == null) {
            mSurfaceTexture = new XSurfaceTexture(texId, isManaged, this);
            if (mSurfaceTextureListener != null) {
                mSurfaceTextureListener.onCreated(mSurfaceTexture);
            }
        }
        // 3. setup parameters
        setParameters(parameters);

        // 4. init children and enable xactor
        setEnableActCallback(true);
    }

    /**
     * Wraps an actor that already exists natively. It builds no texture and no players, and leaves
     * mParam null until setInfoFromNative runs. Child ids map to pointers by index, so ids {A, B}
     * with pointers {p1, p2} give A→p1 and B→p2. A repeated id keeps the later pointer, and the
     * map is built only when both arrays are non-null.
     */
    public XSurfaceArea(XBaseScene scene, long pointer, long[] childrenPoint, String[] childrenID, boolean reserved) {
        super(pointer);
        mScene = scene;
        if (childrenPoint != null && childrenID != null) {
            if (childrenPoint.length != childrenID.length) {
                throw new RuntimeException("\u5b50\u63a7\u4ef6\u7684id\u548cpointer\u6570\u91cf\u4e0d\u4e00\u81f4\uff01\uff01\uff01\uff01\uff01\uff01\uff01\uff01\uff01\uff01");
            }
            this.childrenPoint = childrenPoint;
            this.childrenID = childrenID;
            childrenIDMap = new HashMap<>();
            for (int i = 0; i < childrenID.length; i++) {
                childrenIDMap.put(childrenID[i], childrenPoint[i]);
            }
        }
    }



    /**
     * Takes effect at the next checkSkyboxState, which runs on onCreated and after each rebuild.
     */
    public void setAutoHideSkybox(boolean autoHideSkybox) {
        isAutoHideSkybox = autoHideSkybox;
    }

    /**
     * act reads this flag to decide whether to track the parent's scale; only the left player is
     * told about it.
     */
    public void openDragScaleFunction()
    {
        dragScaleisOpen = true;
        if(null  !=mSurfaceLeft)
        {
            mSurfaceLeft.setDragScaleisOpen(dragScaleisOpen);
        }
    }



    public boolean isAutoHideSkybox() {
        return isAutoHideSkybox;
    }

    /**
     * Any format other than TYPE_PLANE hides the scene skybox and a plane restores it; nothing
     * happens without a scene or when auto-hide is off. A null mParam counts as plane here.
     */
    public void checkSkyboxState() {
        if (mScene != null && isAutoHideSkybox()) {
            XLog.logInfo("check skybox state");
            Format format = getSurfaceFormat();
            if (format != Format.TYPE_PLANE) {
                // hide skybox
                XLog.logInfo("check skybox state: hide skybox");
                mScene.hideSkybox();
            } else {
                // resume skybox
                XLog.logInfo("check skybox state: resume skybox");
                mScene.resumeSkybox();
            }
        }
    }

    public XBaseScene getScene() {
        return mScene;
    }

    /**
     * Adds only players that are not yet created. The same runnable is handed to both addActor
     * calls, so in 3D it can run once for each player.
     */
    public void addSubActor(Runnable runnable) {
        if (mScene != null && mSurfaceLeft != null && !mSurfaceLeft.isCreated()) {
            mScene.addActor(mSurfaceLeft, runnable);
        }
        if (mScene != null && mSurfaceRight != null && !mSurfaceRight.isCreated()) {
            mScene.addActor(mSurfaceRight, runnable);
        }
    }

    /**
     * Sets this actor's JNI pointer to 1L and runs callback only on a completion that finds the
     * whole area created. In 3D that means both players, so a completion that arrives while the
     * other player is still pending returns early.
     */
    public void beforeCreate(Runnable callback) {
        addSubActor(new Runnable() {
            @Override
            public void run() {
                if (!isCreated()) {
                    return;
                }

                setJniPointer(1L);

                if (callback != null) {
                    callback.run();
                }
            }
        });
    }

    /**
     * /////////////////////////////////////////////////////////////////////////
     */
    @Override
    public void onFrameAvailable(XSurfaceTexture texture) {
        // Each new frame queues one latch-and-draw task through updateMediaDraw.
        updateMediaDraw();
    }

    /**
     * /////////////////////////////////////////////////////////////////////////
     */
    @Override
    public void setEnabled(boolean enabled) {
        // Stores the flag on this actor and copies it to each existing player.
        XLog.logInfo("================= set surface area enable: " + enabled);
        super.setEnabled(enabled);
        if (mSurfaceLeft != null) {
            mSurfaceLeft.setEnabled(enabled);
        }

        if (mSurfaceRight != null) {
            mSurfaceRight.setEnabled(enabled);
        }
    }

    @Override
    public boolean isEnabled() {
        if (mSurfaceLeft != null) {
            return mSurfaceLeft.isEnabled();
        } else {
            return super.isEnabled();
        }
    }

    @Override
    public void requestRemove() {
        super.requestRemove();
        if (mSurfaceLeft != null) {
            mSurfaceLeft.requestRemove();
        }

        if (mSurfaceRight != null) {
            mSurfaceRight.requestRemove();
        }
    }

    @Override
    public void resumeActor() {
        updateMediaDraw();
    }

    @Override
    public void onDestroy() {
        if (mSurfaceLeft != null && mSurfaceLeft.isCreated()) {
            XUI.getInstance().removeActor(mSurfaceLeft);
            mSurfaceLeft.destroy();
            mSurfaceLeft = null;
        }

        if (mSurfaceRight != null && mSurfaceRight.isCreated()) {
            XUI.getInstance().removeActor(mSurfaceRight);
            mSurfaceRight.destroy();
            mSurfaceRight = null;
        }

        destroyTexture();

        if (mScene != null) {
            mScene.resumeSkybox();
        }
        mScene = null;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (o != null && getClass() == o.getClass()) {
            if (mSurfaceLeft != null) {
                return mSurfaceLeft.equals(((XSurfaceArea) o).mSurfaceLeft);
            }
            return super.equals(o);
        }
        return false;
    }

    /**
     * /////////////////////////////////////////////////////////////////////////
     */

    @Override
    public boolean isCreated() {
        if (mSurfaceLeft != null && mSurfaceLeft.isCreated()) {
            return (mSurfaceRight == null || mSurfaceRight != null && mSurfaceRight.isCreated());
        } else {
            return false;
        }
    }

    /**
     * Generates one texture name and sets it up as an external OES texture, the target that
     * Android SurfaceTexture writes to, with linear filtering and edge clamping. The local texId
     * holds the target constant, not the name, and textures[0] is what is returned.
     */
    private int createTextureID() {
        int[] textures = new int[1];
        GLES20.glGenTextures(1, textures, 0);
        int texId = GLES11Ext.GL_TEXTURE_EXTERNAL_OES;
        GLES20.glBindTexture(texId, textures[0]);
        GLES20.glTexParameterf(texId, GLES20.GL_TEXTURE_MIN_FILTER,
                GLES20.GL_LINEAR);
        GLES20.glTexParameterf(texId, GLES20.GL_TEXTURE_MAG_FILTER,
                GLES20.GL_LINEAR);
        GLES20.glTexParameterf(texId, GLES20.GL_TEXTURE_WRAP_S,
                GLES20.GL_CLAMP_TO_EDGE);
        GLES20.glTexParameterf(texId, GLES20.GL_TEXTURE_WRAP_T,
                GLES20.GL_CLAMP_TO_EDGE);

        return textures[0];
    }
    /**
     * Releases the texture and notifies the listener, but leaves the scene and skybox to the
     * caller, onDestroy.
     */
    private void destroyTexture() {
        if (mSurfaceTexture != null) {
            Log.d(XLog.TAG, "destroy texture");
            mSurfaceTexture.release();
            mSurfaceTexture = null;

            if (mSurfaceTextureListener != null) {
                mSurfaceTextureListener.onReleased();
            }
        }
    }

    /**
     * Does what destroyTexture does and, only when a texture was present, also restores the skybox
     * and drops the scene reference. After that, updateParameters and updateMediaDraw return
     * early.
     */
    public void releaseTexture() {
        if (mSurfaceTexture != null) {
            Log.d(XLog.TAG, "releaseTexture");
            mSurfaceTexture.release();
            mSurfaceTexture = null;

            if (mSurfaceTextureListener != null) {
                mSurfaceTextureListener.onReleased();
            }

            if (mScene != null) {
                mScene.resumeSkybox();
            }
            mScene = null;
        }
    }

    public void setSurfaceTextureListener(XSurfaceTextureStateListener listener) {
        mSurfaceTextureListener = listener;
    }


    /**
     * Stores the order on the players only; the area keeps no value of its own.
     */
    @Override
    public void setRenderOrder(int order) {
        if (mSurfaceLeft != null) {
            mSurfaceLeft.setRenderOrder(order);
        }

        if (mSurfaceRight != null) {
            mSurfaceRight.setRenderOrder(order);
        }
    }
    @Override
    public void setEnableSelection(boolean enableSelect) {
        if (mSurfaceLeft != null) {
            mSurfaceLeft.setEnableSelection(enableSelect);
        }

        if (mSurfaceRight != null) {
            mSurfaceRight.setEnableSelection(enableSelect);
        }
    }

    @Override
    public void setEnableActorPositional(boolean enable) {
        if (mSurfaceLeft != null) {
            mSurfaceLeft.setEnableActorPositional(enable);
        }

        if (mSurfaceRight != null) {
            mSurfaceRight.setEnableActorPositional(enable);
        }
    }

    @Override
    public void setFollowAdaptState(FOLLOW_ADAPT_STATE state) {
        if (mSurfaceLeft != null) {
            mSurfaceLeft.setFollowAdaptState(state);
        }

        if (mSurfaceRight != null) {
            mSurfaceRight.setFollowAdaptState(state);
        }
    }

    @Override
    public void setFollowAdaptPos(float x, float y, float z) {
        if (mSurfaceLeft != null) {
            mSurfaceLeft.setFollowAdaptPos(x, y, z);
        }

        if (mSurfaceRight != null) {
            mSurfaceRight.setFollowAdaptPos(x, y, z);
        }
    }

    @Override
    public boolean isEnableSelection() {
        if (mSurfaceLeft != null) {
            return mSurfaceLeft.isEnableSelection();
        } else if (mSurfaceRight != null) {
            return mSurfaceRight.isEnableSelection();
        }

        return true;
    }

    @Override
    public void setActorFollowGaze(boolean enable) {
        if (mSurfaceLeft != null) {
            mSurfaceLeft.setActorFollowGaze(enable);
        }

        if (mSurfaceRight != null) {
            mSurfaceRight.setActorFollowGaze(enable);
        }
    }

    @Override
    public void setOverLay(boolean enable) {
        if (mSurfaceLeft != null) {
            mSurfaceLeft.setOverLay(enable);
        }

        if (mSurfaceRight != null) {
            mSurfaceRight.setOverLay(enable);
        }
    }

    @Override
    public void setName(String name) {
        this.name = name;
    }

    @Override
    public void setInfoFromNative(final String info, int type, String extra, boolean immediate) {
        super.setInfoFromNative(info, type, extra, immediate);
        XUI.getInstance().runOnGLThread(new Runnable() {
            @Override
            public void run() {
                try {
                    Parameters parameters = new Parameters();
                    JSONObject sceneObject = new JSONObject(info).getJSONObject("SceneObject");
                    // Both reads are only for their side effect: getString throws when Type is
                    // missing, and optString reads ImagePath without using it.
                    sceneObject.getString("Type");
                    String id = sceneObject.getString("ID");
                    sceneObject.optString("ImagePath", "");
                    parameters.isForImage = sceneObject.optBoolean("IsForImg", false);
                    parameters.proportion = (float) sceneObject.optDouble("AspectRatio", 0.5625);
                    parameters.radius = (float) sceneObject.optDouble("Radius", 1.0);
                    parameters.format = convertFormat(sceneObject.optInt("VideoFmt", 0));
                    // getJSONArray throws JSONException when the key is absent. The same holds for
                    // Size, CenterPosition and MeshHV below, so any of them missing ends the parse
                    // here.
                    JSONArray angleRanges = sceneObject.getJSONArray("AngleRanges");
                    if (angleRanges != null) {
                        parameters.beginVertical = (float) angleRanges.optDouble(0, 0.0);
                        parameters.endVertical = (float) angleRanges.optDouble(1, 0.0);
                        parameters.beginHorizontal = (float) angleRanges.optDouble(2, 0.0);
                        parameters.endHorizontal = (float) angleRanges.optDouble(3, 0.0);
                    }
                    JSONArray size = sceneObject.getJSONArray("Size");
                    if (size != null) {
                        parameters.width = (float) size.getDouble(0);
                        parameters.height = (float) size.getDouble(1);
                    }
                    JSONArray centerPosition = sceneObject.getJSONArray("CenterPosition");
                    if (centerPosition != null) {
                        // Also stored in the inherited center fields, not only in the parameters.
                        centerX = (float) centerPosition.getDouble(0);
                        centerY = (float) centerPosition.getDouble(1);
                        centerZ = (float) centerPosition.getDouble(2);
                        parameters.center = new XVec3(centerX, centerY, centerZ);
                    } else {
                        parameters.center = new XVec3(0.0f, 0.0f, 0.0f);
                    }
                    // Reuses the current surface texture's id, or 0 when there is none.
                    parameters.textureId = getTextureId();
                    parameters.subSphereAngle = (float) sceneObject.optDouble("SphereAngle", 110.0);
                    parameters.subSphereFront = sceneObject.optBoolean("SphereFront", false);
                    parameters.layout = convertLayout(sceneObject.optInt("VideoMode", 0));
                    parameters.mode = convertMode(sceneObject.optInt("VideoMode", 0));
                    JSONArray meshHV = sceneObject.getJSONArray("MeshHV");
                    if (meshHV != null) {
                        parameters.meshH = meshHV.optInt(0, 200);
                        parameters.meshV = meshHV.optInt(1, 100);
                    }
                    name = id;
                    // Opacity is a percentage, so 50 becomes an alpha of 0.5. The alpha is applied
                    // after setParameters creates new players.
                    int opacity = sceneObject.optInt("Opacity", 100);
                    // Read for its default only; the value is not used.
                    sceneObject.optInt("RenderLevel", 7);
                    // Must come before setAlpha and the pointer binding below, because it replaces
                    // mSurfaceLeft and mSurfaceRight with new players.
                    setParameters(parameters);
                    setAlpha(opacity / 100.0f);
                    if (mSurfaceLeft != null) {
                        mSurfaceLeft.setJniPointer(childrenIDMap.get("SurfaceArea_Left").longValue());
                    }
                    if (mSurfaceRight != null) {
                        mSurfaceRight.setJniPointer(childrenIDMap.get("SurfaceArea_Right").longValue());
                    }
                    // getBoolean throws when Visible is missing. A false value disables the area
                    // and both players.
                    if (!sceneObject.getBoolean("Visible")) {
                        setEnabled(false);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }, immediate);
    }

    @Override
    public void setAlpha(float alpha) {
        if (mSurfaceLeft != null) {
            mSurfaceLeft.setAlpha(alpha);
        }

        if (mSurfaceRight != null) {
            mSurfaceRight.setAlpha(alpha);
        }
    }

    @Override
    public void rotateBy(float x, float y, float z) {
        if (mSurfaceLeft != null) {
            mSurfaceLeft.rotateBy(x, y, z);
        }

        if (mSurfaceRight != null) {
            mSurfaceRight.rotateBy(x, y, z);
        }
    }

    @Override
    public void setRotationX(float angle) {
        if (mSurfaceLeft != null) {
            mSurfaceLeft.setRotationX(angle);
        }

        if (mSurfaceRight != null) {
            mSurfaceRight.setRotationX(angle);
        }
    }

    @Override
    public void setRotationY(float angle) {
        if (mSurfaceLeft != null) {
            mSurfaceLeft.setRotationY(angle);
        }

        if (mSurfaceRight != null) {
            mSurfaceRight.setRotationY(angle);
        }
    }

    @Override
    public void setRotationZ(float angle) {
        if (mSurfaceLeft != null) {
            mSurfaceLeft.setRotationZ(angle);
        }

        if (mSurfaceRight != null) {
            mSurfaceRight.setRotationZ(angle);
        }
    }


    @Override
    public void setRotationCenter(float x, float y, float z) {
        if (mSurfaceLeft != null) {
            mSurfaceLeft.setRotationCenter(x, y, z);
        }

        if (mSurfaceRight != null) {
            mSurfaceRight.setRotationCenter(x, y, z);
        }
    }

    @Override
    public void setRotation(float x, float y, float z) {
        if (mSurfaceLeft != null) {
            mSurfaceLeft.setRotation(x, y, z);
        }

        if (mSurfaceRight != null) {
            mSurfaceRight.setRotation(x, y, z);
        }
    }
    @Override
    public void resetTransformMatrix() {
        if (mSurfaceLeft != null) {
            mSurfaceLeft.resetTransformMatrix();
        }

        if (mSurfaceRight != null) {
            mSurfaceRight.resetTransformMatrix();
        }
    }

    @Override
    public void translateFirstBy(float x, float y, float z) {
        if (mSurfaceLeft != null) {
            mSurfaceLeft.translateFirstBy(x, y, z);
        }

        if (mSurfaceRight != null) {
            mSurfaceRight.translateFirstBy(x, y, z);
        }
    }

    @Override
    public void translateBy(float x, float y, float z) {
        if (mSurfaceLeft != null) {
            mSurfaceLeft.translateBy(x, y, z);
        }

        if (mSurfaceRight != null) {
            mSurfaceRight.translateBy(x, y, z);
        }
    }

    @Override
    public void towardOrigin_Sphere() {
        if (mSurfaceLeft != null) {
            mSurfaceLeft.towardOrigin_Sphere();
        }

        if (mSurfaceRight != null) {
            mSurfaceRight.towardOrigin_Sphere();
        }
    }

    @Override
    public void towardOrigin() {
        if (mSurfaceLeft != null) {
            mSurfaceLeft.towardOrigin();
        }

        if (mSurfaceRight != null) {
            mSurfaceRight.towardOrigin();
        }
    }

    @Override
    public void setCenterPosition(float x, float y, float z) {
        Parameters parameters = getParameters();
        if (parameters == null) {
            return;
        }

        parameters.center = new XVec3(x, y, z);
        updateParameters(parameters);
    }

    @Override
    public void setSpaceRect(XSpaceRect rect) {
        Parameters parameters = getParameters();
        if (parameters == null) {
            return;
        }

        parameters.pose = rect;
        updateParameters(parameters);
    }

    @Override
    public void setSize(float width, float height) {
        Parameters parameters = getParameters();
        if (parameters == null) {
            return;
        }

        parameters.width = width;
        parameters.height = height;
        updateParameters(parameters);
    }

    public Parameters getParameters() {
        return mParam;
    }

    //------------------------------------------------------------------------------
    //    拖动与手势放缩
    public boolean dragScaleSurfaceAreaEvent(int keyCode){

        boolean isHandle=false;
        if(keyCode==23){ // confirm (center) key
            if(isClickScaleEnable()){
                setClickScaleEnable(false);
                isHandle=true;
            }
            else{
                if(gazeIsCorner()){
                    setClickScaleEnable(true);
                    isHandle=true;
                }
            }
        }
        else if(keyCode==4){ // back key
            if(isClickScaleEnable()){
                setClickScaleEnable(false);
                isHandle=true;
            }
        }
        return isHandle;
    }

    /**
     * The flag gates the left-side cases in act. These drag switches are forwarded to the left
     * player only.
     */
    public void switchDragleft(boolean enable){
        isEnableDragleft=enable;
        if(null!=mSurfaceLeft)
        {
            mSurfaceLeft.switchDragleft(enable);
        }
    }
    public void switchDragright(boolean enable){
        isEnableDragright=enable;
        if(null!=mSurfaceLeft)
        {
            mSurfaceLeft.switchDragright(enable);
        }
    }
    public void switchDragtop(boolean enable){
        isEnableDragtop=enable;
        if(null!=mSurfaceLeft)
        {
            mSurfaceLeft.switchDragtop(enable);
        }
    }
    public void switchDragbottom(boolean enable){
        isEnableDragbottom=enable;
        if(null!=mSurfaceLeft)
        {
            mSurfaceLeft.switchDragbottom(enable);
        }
    }
    public boolean isEnableDragleft() {
        return isEnableDragleft;
    }
    public boolean isEnableDragright() {
        return isEnableDragright;
    }
    public boolean isEnableDragtop() {
        return isEnableDragtop;
    }
    public boolean isEnableDragbottom() {
        return isEnableDragbottom;
    }

    public void closeDragScaleFunction() {
        dragScaleisOpen = false;
        if(null != mSurfaceLeft)
        {
            mSurfaceLeft.setDragScaleisOpen(dragScaleisOpen);
        }
    }

    /**
     * With no left player it reports false.
     */
    public boolean isOpenDragScaleEdgeCheck() {
        if(null != mSurfaceLeft)
        {
            return mSurfaceLeft.isOpenDragScaleEdgeCheck();
        }
        return false;
    }

    public void setOpenDragScaleEdgeCheck(boolean enable) {
        if(null != mSurfaceLeft)
        {
            mSurfaceLeft.setOpenDragScaleEdgeCheck(enable);
        }
    }

    //用于设置拖拽缺省点
    public float edgew = 0.02f;		// width (ratio) of the edge band that counts as a corner/edge for dragging

    /**
     * Asks the left player to evaluate the gaze against the given direction; nothing happens in 2D
     * without a left player.
     */
    public void changeDragScaleGazeStyle(XSurfaceConfig.DragScaleDirection direction){
        if(null!=mSurfaceLeft){
            mSurfaceLeft.checkgazeIsCorner(direction);
        }
    }

    //设置放大倍数
    public float dragmaxMult = 3.0f;
    //x,y轴扩大的倍率
    public void setDragScalemaxMult(float maxmult){
        if(maxmult > 1.0f){
            this.dragmaxMult = maxmult;
        }
    }

    /**
     * Bottom band limit on the selection ratio, moved in by the parent's Y scale. With psy 0.5 it
     * is 0.25 + 0.02 = 0.27.
     */
    private float bottomtarea(){//底部区域边界值
        return (1 - psy) / 2 + edgew;
    }

    /**
     * Top band limit; with psy 1 it is 1 - 0.02 = 0.98.
     */
    private float toparea(){//顶部区域边界值
        return (psy + 1) / 2 - edgew;
    }
    /**
     * Left band limit; with psx 0.5 it is 0.25 + 0.02 = 0.27.
     */
    private float leftarea(){//左侧区域边界值
        return (1 - psx) / 2 + edgew;
    }

    /**
     * Right band limit; with psx 0.5 it is 0.75 - 0.02 = 0.73.
     */
    private float rightarea(){//右侧区域边界值
        return (psx + 1) / 2 - edgew;
    }

    //控制x,y轴放大的倍率
    public float psx=1.0f,psy=1.0f;
    /**
     * 按当前拖拽的角或边缩放区域, 尺寸限制在原始尺寸的 1/dragmaxMult 到 dragmaxMult 倍之间
     */
    public void dragScale(float offsetx,float offsety){
        // Cases 0, 4 and 7 shrink by the offset and cases 2, 3, 5 and 6 grow by it, each axis
        // clamped on its own. Shifting by half the size change keeps the opposite edge fixed. For
        // example, width 2 with offsetx 0.4 gives width 1.6 and a shift of +0.2. With an original
        // width of 2 and a multiplier of 3, a width of 1 with offsetx 0.5 clamps to 0.667 and
        // shifts by 0.167. Each axis sends its own callback with the other value set to 0.
        switch (currntCornerPosition) {
            case 0://左下
            case 4://左侧边
            case 7://底部边
                // This group and the 3, 5, 6 group send the callback only for a non-zero offset,
                // while cases 1 and 2 always send it. The first argument is 1 in the bottom cases
                // and the third is 1 in the left cases.
                if(mParam.width-offsetx<originalWidth/dragmaxMult) {//当小于最小尺寸的时候
                    translateFirstBy((mParam.width-originalWidth/dragmaxMult)/2, 0,0);
                    if(offsetx != 0) {
                        setChagesizeCallbackdata(1,0,1,(originalWidth/dragmaxMult-mParam.width));
                    }
                    resize(originalWidth/dragmaxMult,mParam.height);
                }
                else if(mParam.width-offsetx>originalWidth*dragmaxMult) {//当大于最大尺寸的时候
                    translateFirstBy((mParam.width-originalWidth*dragmaxMult)/2, 0,0);
                    if(offsetx != 0) {
                        setChagesizeCallbackdata(1,0,1,(originalWidth*dragmaxMult-mParam.width));
                    }
                    resize(originalWidth*dragmaxMult,mParam.height);
                }
                else {
                    translateFirstBy(offsetx/2, 0,0);
                    if(offsetx != 0) {
                        setChagesizeCallbackdata(1,0,1,-offsetx);
                    }
                    resize(mParam.width-offsetx,mParam.height);
                }
                if(mParam.height-offsety<originalHeight/dragmaxMult) {//当小于最小尺寸的时候
                    translateFirstBy(0, (mParam.height-originalHeight/dragmaxMult)/2,0);
                    if(offsety != 0) {
                        setChagesizeCallbackdata(1,(originalHeight/dragmaxMult-mParam.height),1,0);
                    }
                    resize(mParam.width,originalHeight/dragmaxMult);
                }
                else if(mParam.height-offsety>originalHeight*dragmaxMult) {//当大于最大尺寸的时候
                    translateFirstBy(0, (mParam.height-originalHeight*dragmaxMult)/2,0);
                    if(offsety != 0) {
                        setChagesizeCallbackdata(1,(originalHeight*dragmaxMult-mParam.height),1,0);
                    }
                    resize(mParam.width,originalHeight*dragmaxMult);
                }
                else {
                    translateFirstBy(0, offsety/2,0);
                    if(offsety != 0) {
                        setChagesizeCallbackdata(1,-offsety,1,0);
                    }
                    resize(mParam.width,mParam.height-offsety);
                }
                break;
            // Width uses the left-edge rule, but height grows by offsety, as at the top.
            case 1://左上
                if(mParam.width-offsetx<originalWidth/dragmaxMult) {//当小于最小尺寸的时候
                    translateFirstBy((mParam.width-originalWidth/dragmaxMult)/2, 0,0);
                    setChagesizeCallbackdata(0,0,1,(originalWidth/dragmaxMult-mParam.width));
                    resize(originalWidth/dragmaxMult,mParam.height);
                }
                else if(mParam.width-offsetx>originalWidth*dragmaxMult) {//当大于最大尺寸的时候
                    translateFirstBy((mParam.width-originalWidth*dragmaxMult)/2, 0,0);
                    setChagesizeCallbackdata(0,0,1,(originalWidth*dragmaxMult-mParam.width));
                    resize(originalWidth*dragmaxMult,mParam.height);
                }
                else {
                    translateFirstBy(offsetx/2, 0,0);
                    setChagesizeCallbackdata(0,0,1,-offsetx);
                    resize(mParam.width-offsetx,mParam.height);
                }

                if(mParam.height+offsety<originalHeight/dragmaxMult) {//当小于最小尺寸的时候
                    translateFirstBy(0, (originalHeight/dragmaxMult-mParam.height)/2,0);
                    setChagesizeCallbackdata(0,(originalHeight/dragmaxMult-mParam.height),1,0);
                    resize(mParam.width,originalHeight/dragmaxMult);
                }
                else if(mParam.height+offsety>originalHeight*dragmaxMult) {//当大于最大尺寸的时候
                    translateFirstBy(0, (originalHeight*dragmaxMult-mParam.height)/2,0);
                    setChagesizeCallbackdata(0,(originalHeight*dragmaxMult-mParam.height),1,0);
                    resize(mParam.width,originalHeight*dragmaxMult);
                }
                else {
                    translateFirstBy(0, offsety/2,0);
                    setChagesizeCallbackdata(0,offsety,1,0);
                    resize(mParam.width,mParam.height + offsety);
                }
                break;
            // Width grows by offsetx as at the right, while height shrinks by offsety as at the
            // bottom.
            case 2://右下角
                if(mParam.width+offsetx<originalWidth/dragmaxMult) {//当小于最小尺寸的时候
                    translateFirstBy((originalWidth/dragmaxMult-mParam.width)/2, 0,0);
                    setChagesizeCallbackdata(1,0,0,(originalWidth/dragmaxMult-mParam.width));
                    resize(originalWidth/dragmaxMult,mParam.height);
                }
                else if(mParam.width+offsetx>originalWidth*dragmaxMult) {//当大于最大尺寸的时候
                    translateFirstBy((originalWidth*dragmaxMult-mParam.width)/2, 0,0);
                    setChagesizeCallbackdata(1,0,0,(originalWidth*dragmaxMult-mParam.width));
                    resize(originalWidth*dragmaxMult,mParam.height);
                }
                else {
                    translateFirstBy(offsetx/2, 0,0);
                    setChagesizeCallbackdata(1,0,0,offsetx);
                    resize(mParam.width+offsetx,mParam.height);
                }
                if(mParam.height-offsety<originalHeight/dragmaxMult) {//当小于最小尺寸的时候
                    translateFirstBy(0, (mParam.height-originalHeight/dragmaxMult)/2,0);
                    setChagesizeCallbackdata(1,(originalHeight/dragmaxMult-mParam.height),0,0);
                    resize(mParam.width,originalHeight/dragmaxMult);
                }
                else if(mParam.height-offsety>originalHeight*dragmaxMult) {//当大于最大尺寸的时候
                    translateFirstBy(0, (mParam.height-originalHeight*dragmaxMult)/2,0);
                    setChagesizeCallbackdata(1,(originalHeight*dragmaxMult-mParam.height),0,0);
                    resize(mParam.width,originalHeight*dragmaxMult);
                }
                else {
                    translateFirstBy(0, offsety/2,0);
                    setChagesizeCallbackdata(1,-offsety,0,0);
                    resize(mParam.width,mParam.height-offsety);
                }
                break;
            case 3://右上角
            case 5://右侧边
            case 6://顶部边
                if(mParam.width+offsetx<originalWidth/dragmaxMult) {//当小于最小尺寸的时候
                    translateFirstBy((originalWidth/dragmaxMult-mParam.width)/2, 0,0);
                    if(offsetx != 0) {
                        setChagesizeCallbackdata(0,0,0,(originalWidth/dragmaxMult-mParam.width));
                    }
                    resize(originalWidth/dragmaxMult,mParam.height);
                }
                else if(mParam.width+offsetx>originalWidth*dragmaxMult) {//当大于最大尺寸的时候
                    translateFirstBy((originalWidth*dragmaxMult-mParam.width)/2, 0,0);
                    if(offsetx != 0) {
                        setChagesizeCallbackdata(0,0,0,(originalWidth*dragmaxMult-mParam.width));
                    }
                    resize(originalWidth*dragmaxMult,mParam.height);
                }
                else {
                    translateFirstBy(offsetx/2, 0,0);
                    if(offsetx != 0) {
                        setChagesizeCallbackdata(0,0,0,offsetx);
                    }
                    resize(mParam.width+offsetx,mParam.height);
                }

                if(mParam.height+offsety<originalHeight/dragmaxMult) {//当小于最小尺寸的时候
                    translateFirstBy(0, (originalHeight/dragmaxMult-mParam.height)/2,0);
                    if(offsety != 0) {
                        setChagesizeCallbackdata(0,(originalHeight/dragmaxMult-mParam.height),0,0);
                    }
                    resize(mParam.width,originalHeight/dragmaxMult);
                }
                else if(mParam.height+offsety>originalHeight*dragmaxMult) {//当大于最大尺寸的时候
                    translateFirstBy(0, (originalHeight*dragmaxMult-mParam.height)/2,0);
                    if(offsety != 0) {
                        setChagesizeCallbackdata(0,(originalHeight*dragmaxMult-mParam.height),0,0);
                    }
                    resize(mParam.width,originalHeight*dragmaxMult);
                }
                else {
                    translateFirstBy(0, offsety/2,0);
                    if(offsety != 0) {
                        setChagesizeCallbackdata(0,offsety,0,0);
                    }
                    resize(mParam.width,mParam.height + offsety);
                }

                break;
            default:
                break;
        }
    }
    /**
     * Set by openDragScaleFunction and cleared by closeDragScaleFunction; act checks it on every
     * tick.
     */
    public boolean dragScaleisOpen = false;
    //拖拽扩大缩小相关
    public float originalWidth=0.0f;//原始图片宽
    public float originalHeight=0.0f;//原始图片高

    /**
     * Cleared on the first valid drag frame, after which the original size is not recorded again.
     */
    public boolean isfirstfix = true;
    /**
     * act applies drag offsets only while this is true.
     */
    public boolean isFirst = true;
    public boolean clickScaleEnable = false;
   /**
    * Forwarded to the left player only.
    */
   public void setClickScaleEnable(boolean enable){

        clickScaleEnable = enable;
        if(mSurfaceLeft!=null)
        {
            mSurfaceLeft.setClickScaleEnable(clickScaleEnable);
        }

   }
    /**
     * Stores the direction's ordinal as the corner code, so the enum order has to match the codes
     * 0 to 7 that dragScale and act switch on.
     */
    public void setClickScaleEnable(boolean enable,XSurfaceConfig.DragScaleDirection gazeType){
        clickScaleEnable = enable;

        if(mSurfaceLeft!=null)
        {
            mSurfaceLeft.setClickScaleEnable(clickScaleEnable);
        }

        currntCornerPosition = gazeType.ordinal();
    }

    public boolean isClickScaleEnable(){
        return clickScaleEnable;
    }


    /**
     * Only planes are handled. When adaptive, the ratio becomes height / width, so 1280 x 720
     * gives 0.5625, and created players are resized right away. Before creation, only the stored
     * ratio changes until syncSurfaceSize runs after a rebuild. A zero size gives NaN, which
     * resizeVideoRatio rejects because NaN > 0 is false.
     */
    public void notifySurfaceSizeChanged(float width,float height){
        if(mParam!=null
                &&mParam.format == Format.TYPE_PLANE)//add only in plane
        {
            mTextureSize[0] = width;
            mTextureSize[1] = height;

            if(mParam.isAdaptive){
                mParam.proportion = mTextureSize[1]/mTextureSize[0];
                XLog.logInfo("=================== proportion: " + mParam.proportion + " height: " + mParam.scaleWidth);
                if (isCreated()) {
                    resizeVideoRatio(mParam.proportion);
                    scaleVideoWidth(mParam. scaleWidth);
                }
            }
        }
    }
    /**
     * Reapplies the stored size so that rebuilt players get the adaptive ratio and width scale
     * again.
     */
    public void syncSurfaceSize() {
        notifySurfaceSizeChanged(mTextureSize[0], mTextureSize[1]);
    }
    /**
     * Only for planes with a positive ratio; otherwise mParam is left unchanged.
     */
    public void resizeVideoRatio(float proportion) {

        if(mParam!=null ) {
            if (mParam.format == Format.TYPE_PLANE && proportion > 0) {//only in plane
                mParam.proportion = proportion;

                if (mSurfaceLeft != null) {
                    mSurfaceLeft.resizeVideoRatio(mParam.proportion);
                }

                if (mSurfaceRight != null) {
                    mSurfaceRight.resizeVideoRatio(mParam.proportion);
                }

            }
        }

    }
    /**
     * Only for planes with a positive scale; the value is stored and passed to each player's
     * one-argument resize.
     */
    public void scaleVideoWidth(float scale) {

        if(mParam!=null ) {
            if (mParam.format == Format.TYPE_PLANE && scale > 0) {//only in plane
                mParam.scaleWidth = scale;

                if (mSurfaceLeft != null) {
                    mSurfaceLeft.resize(mParam.scaleWidth);
                }

                if (mSurfaceRight != null) {
                    mSurfaceRight.resize(mParam.scaleWidth);
                }

            }
        }
    }
    /**
     * Sets the texture's buffer size, truncating the floats to int, and updates the adaptive ratio
     * on the calling thread. The Android view is then detached and re-added to the activity with
     * the new layout size on the UI thread, but only when it already has a parent.
     */
    public void setAttachedAndroidViewSize(float w,float h){
        getSurfaceTexture().setDefaultBufferSize((int)w, (int)h);

        notifySurfaceSizeChanged(w, h);

        if (mAttachedAndroidView != null) {
            if (XUI.hasInstance()) {
                final XBaseStereoRenderer render = XUI.getInstance().getInternalRender();
                render.getBrisatoXRActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (mAttachedAndroidView != null) {
                            if (mAttachedAndroidView.getParent() != null) {
                                ((ViewGroup)mAttachedAndroidView.getParent()).removeView(mAttachedAndroidView);
                                render.getBrisatoXRActivity().addContentView(mAttachedAndroidView, new FrameLayout.LayoutParams((int)w, (int)h));
                                mAttachedAndroidView.invalidate();
                            }
                        }
                    }
                });
            }
        }
    }
    /**
     * Does nothing while disabled or without a scene. The surface texture is read again on the UI
     * thread because it may have been released before the task runs.
     */
    public void invalidateAndroidView() {
        if (!isEnabled()) {
            return;
        }

        if (mAttachedAndroidView != null) {
            if (mScene != null) {
                mScene.runOnUIThread(new Runnable() {
                    @Override
                    public void run() {
                        if (getSurfaceTexture() != null) {
                            mAttachedAndroidView.setSurfaceTexture(getSurfaceTexture());
                            mAttachedAndroidView.invalidate();
                        }
                    }
                });
            }
        }
    }
    public XSurfaceTexture getSurfaceTexture() {
        return mSurfaceTexture;
    }

    /**
     * Returns 0 when no surface texture exists, so callers can test for an id greater than zero.
     */
    public int getTextureId() {
        if (mSurfaceTexture != null) {
            return mSurfaceTexture.mTexId;
        }

        XLog.logErrorInfo("get texture id error: surface texture is null");
        return 0;
    }

    /**
     * Ratio on the surface from the left player, or (0, 0) without one.
     */
    public float[] getSelectionPositionRatio() {
        if (mSurfaceLeft != null) {
            return mSurfaceLeft.getSelectPosition();
        }

        return new float[]{0.0f, 0.0f};
    }
    /**
     * Converts the ratio to pixels with Y flipped. For example, ratio (0.25, 0.75) on a 1920 x
     * 1080 surface gives (480, 270).
     */
    public float[] getSelectionPosition() {
        float[] ratio = getSelectionPositionRatio();

        float[] pos = new float[]{ 0.0f, 0.0f };
        pos[0] = ratio[0] * mTextureSize[0];
        pos[1] = (1.0f - ratio[1]) * mTextureSize[1];
        return pos;
    }
    /**
     * A null mParam is reported as TYPE_PLANE.
     */
    public Format getSurfaceFormat() {
        if (mParam == null) {
            XLog.logErrorInfo("why video format is null?");
            return Format.TYPE_PLANE;
        }

        return mParam.format;
    }
    /**
     * Unknown codes fall back to TYPE_PLANE; no code maps to the EAC or capsule formats.
     */
    private Format convertFormat(int type) {
        switch (type) {
            case 0:
                return Format.TYPE_PLANE;
            case 1:
                return Format.TYPE_SEMI_PANORAMA;
            case 2:
                return Format.TYPE_PANORAMA;
            case 3:
                return Format.TYPE_SPHERE;
            default:
                break;
        }

        return Format.TYPE_PLANE;
    }
    /**
     * Codes 1 and 2 match convertMode's 3D codes, so one VideoMode value sets both fields.
     */
    private Layout convertLayout(int type) {
        switch (type) {
            case 0:
                return Layout.LAYOUT_FULL;
            case 1:
                return Layout.LAYOUT_VERTICAL;
            case 2:
                return Layout.LAYOUT_HORIZONTAL;
            default:
                break;
        }

        return Layout.LAYOUT_FULL;
    }
    private Mode convertMode(int type) {
        switch (type) {
            case 0:
                return Mode.MODE_2D;
            case 1:
            case 2:
                return Mode.MODE_3D;
            default:
                break;
        }

        return Mode.MODE_2D;
    }
    /**
     * Converts the eye's texture part into the integer code that the player init calls take, 0 to
     * 4; a null or unlisted part gives -1.
     */
    private int getTexType(VRTextureShowPart part) {
        if (VRTextureShowPart.VideoPlayerShowPart_All == part) {
            return 0;
        } else if (VRTextureShowPart.VideoPlayerShowPart_Left == part) {
            return 1;
        } else if (VRTextureShowPart.VideoPlayerShowPart_Right == part) {
            return 2;
        } else if (VRTextureShowPart.VideoPlayerShowPart_Up == part) {
            return 3;
        } else if (VRTextureShowPart.VideoPlayerShowPart_Down == part) {
            return 4;
        }
        return -1;
    }

    /**
     * ======================================
     */
    public void setAttachedAndroidView(XAndroidView view) {
        mAttachedAndroidView = view;
        if (mAttachedAndroidView != null) {

            XLog.logInfo("register android view selection: " + getActorDesc());
            setEnableActCallback(true, new Runnable() {
                @Override
                public void run() {
                    updateAndroidViewSelectionPos();
                }
            });
        } else {
            XLog.logInfo("unregister android view selection: " + getActorDesc());
            setEnableActCallback(false, null);
        }
    }


    /**
     * When the gaze is off the area or has not moved since the last report, the view receives (-1,
     * -1); a new position is sent and remembered only when it changes.
     */
    public void updateAndroidViewSelectionPos() {
        if (mAttachedAndroidView == null || !isEnabled()) {
            return;
        }

        if (isSelected() && isHoverChanged()) {
            float[] newPos = getSelectionPosition();
            float x = newPos[0];
            float y = newPos[1];
            mAttachedAndroidView.onHover(x, y);
            mLastSelectionPos[0] = x;
            mLastSelectionPos[1] = y;
        } else {
            mAttachedAndroidView.onHover(-1, -1);
        }
    }

    /**
     * Uses exact float comparison against the last sent point, so any change in position counts.
     */
    public boolean isHoverChanged() {
        if (isSelected()) {
            float[] newPos = getSelectionPosition();
            return (newPos[0] != mLastSelectionPos[0]
                    || newPos[1] != mLastSelectionPos[1]);
        }

        return false;
    }
    /**
     * Only key 23 (the center key) is handled, and only while enabled, gazed at and selected. The
     * click reuses the last hover point rather than recomputing it.
     */
    public boolean handleAndroidViewKeyCode(int keyCode) {
        if (isEnabled() && isGazeInner() && mAttachedAndroidView != null) {

            if (keyCode == 23) { // confirm (center) key
                if (isSelected()) {
                    XLog.logInfo("Android View " + getName() + " onClick: " + mLastSelectionPos[0] + ", " + mLastSelectionPos[1]);
                    mAttachedAndroidView.onClick(mLastSelectionPos[0], mLastSelectionPos[1]);
                return true;
                }
            }
        }

        return false;
    }

    /**
     * =========================================
     */

    @Override
    public void onCreated() {
        super.onCreated();

        checkSkyboxState();
    }

    public XVideoPlayer getLeftSurface() {
        return mSurfaceLeft;
    }
    public XVideoPlayer getRealRightSurface() {
        return mSurfaceRight;
    }
    /**
     * Falls back to the left player, so in 2D callers still get the single player.
     */
    public XVideoPlayer getRightSurface() {
        return mSurfaceRight != null ? mSurfaceRight : mSurfaceLeft;
    }

    public XAndroidView mAttachedAndroidView = null;



    /**
     * Corner code: -1 for none, 0 bottom-left, 1 top-left, 2 bottom-right, 3 top-right, 4 left, 5
     * right, 6 top, 7 bottom. Set by gazeIsCorner or by the direction ordinal.
     */
    public int currntCornerPosition = -1;				//当前注视点位置

    // notify the drag scale listener about a size change
    private void setChagesizeCallbackdata(float xRegionGaze, float ycompensatoryValue, float yRegionGaze, float chgxgazelen){
        if (this.dragScaleSizeChangeListener ==null){
        }else{
            this.dragScaleSizeChangeListener.changeSizeCallback(xRegionGaze,ycompensatoryValue,yRegionGaze,chgxgazelen);
        }
    }

    /**
     * 拖拽缩放回调函数
     */
    public interface DragScaleSizeChangeListener {

        void changeSizeCallback(float xRegionGaze,float ycompensatoryValue,float yRegionGaze,float xchgzoomratio) ;
    }
    public void setDragScaleSizeChangeListener(DragScaleSizeChangeListener dragScaleSizeChangeListener) {
        this.dragScaleSizeChangeListener = dragScaleSizeChangeListener;
    }

    /**
     * Corners are tested before edges, so a point inside both bands counts as a corner. With a
     * parent scale of 1, ratio (0.01, 0.5) gives code 4 and (0.99, 0.99) gives code 3. Ratio Y
     * grows upward here, since a low Y means bottom. Any point outside all bands, or the absence
     * of a selection, resets the code to -1.
     */
    public boolean gazeIsCorner(){
        if(mSurfaceLeft != null && isSelected()){
            {
                float[] currpos = getSelectionPositionRatio();
                float padxpos = currpos[0];
                float padypos = currpos[1];
                if(padxpos < leftarea() && padypos < bottomtarea()){
                    currntCornerPosition = 0;
                    return true;
                }
                else if(padxpos < leftarea() && padypos > toparea()){
                    currntCornerPosition = 1;
                    return true;
                }
                else if(padxpos > rightarea() && padypos < bottomtarea()){
                    currntCornerPosition = 2;
                    return true;
                }
                else if(padxpos > rightarea() && padypos > toparea()){
                    currntCornerPosition = 3;
                    return true;
                }
                else if(padxpos < leftarea()){//左边
                    currntCornerPosition = 4;
                    return true;
                }
                else if(padxpos > rightarea()){//右边
                    currntCornerPosition = 5;
                    return true;
                }
                else if(padypos < bottomtarea()){//底部边
                    currntCornerPosition = 7;
                    return true;
                }
                else if(padypos > toparea()){//顶部边
                    currntCornerPosition = 6;
                    return true;
                }
                currntCornerPosition = -1;
                return false;
            }
        }else{
            currntCornerPosition = -1;
            return false;
        }

    }
    /**
     * The four switches gate the matching cases in act and are all true by default.
     */
    public boolean isEnableDragleft = true;//左侧拖拽边缘开关是否打开
    public boolean isEnableDragright = true;//右侧拖拽边缘开关是否打开
    public boolean isEnableDragtop = true;//顶部拖拽边缘开关是否打开
    public boolean isEnableDragbottom = true;//底部拖拽边缘开关是否打开

    public DragScaleSizeChangeListener dragScaleSizeChangeListener;


    public boolean isEnableDragScale() {
        return dragScaleisOpen;
    }
    //----------------------------------------------------------------------------
    @Override
    public boolean isDraggingActor() {
        if(mSurfaceLeft !=null)
        {
            return mSurfaceLeft.isDraggingActor();
        }
        return false;
    }

    @Override
    public void startDragActor() {
        if(mSurfaceLeft !=null)
        {
            mSurfaceLeft.startDragActor();
        }
        if(mSurfaceRight !=null)
        {
            mSurfaceRight.startDragActor();
        }
    }

    @Override
    public void stopDragActor() {
        if(mSurfaceLeft !=null)
        {
            mSurfaceLeft.stopDragActor();
        }
        if(mSurfaceRight !=null)
        {
            mSurfaceRight.stopDragActor();
        }
    }

    @Override
    public boolean isGazeInner() {
        if(mSurfaceLeft !=null)
        {
            return mSurfaceLeft.isGazeInner();
        }
        return  super.isGazeInner();
    }

    @Override
    public float getDragDistanceCustom() {
        if(mSurfaceLeft !=null)
        {
            return mSurfaceLeft.getDragDistanceCustom();
        }
        return  0;
    }

    @Override
    public void setDragDistanceCustom(float distance) {
        if(mSurfaceLeft !=null)
        {
            mSurfaceLeft.setDragDistanceCustom(distance);
        }
        if(mSurfaceRight!=null)
        {
            mSurfaceRight.setDragDistanceCustom(distance);
        }

    }

    @Override
    public float getDragDistanceMax() {
        if(mSurfaceLeft !=null)
        {
            return mSurfaceLeft.getDragDistanceMax();
        }
        return  0;
    }

    @Override
    public void setDragDistanceMax(float distance) {
        if(mSurfaceLeft !=null)
        {
            mSurfaceLeft.setDragDistanceMax(distance);
        }

        if(mSurfaceRight!=null)
        {
            mSurfaceRight.setDragDistanceMax(distance);
        }
    }

    @Override
    public float getDragDistanceMin() {
        if(mSurfaceLeft !=null)
        {
            return mSurfaceLeft.getDragDistanceMin();
        }
        return  0;
    }

    @Override
    public void setDragDistanceMin(float distance) {
        if(mSurfaceLeft !=null)
        {
            mSurfaceLeft.setDragDistanceMin(distance);
        }

        if(mSurfaceRight!=null)
        {
            mSurfaceRight.setDragDistanceMin(distance);
        }
    }

    @Override
    public float getDragDistanceOffset(){
        if(mSurfaceLeft !=null)
        {
            return mSurfaceLeft.getDragDistanceOffset();
        }
        return  0;
    }

    @Override
    public void setDragDistanceOffset(float distance){
        if(mSurfaceLeft !=null)
        {
            mSurfaceLeft.setDragDistanceOffset(distance);
        }
        if(mSurfaceRight!=null)
        {
            mSurfaceRight.setDragDistanceOffset(distance);
        }

    }
    @Override
    public void setDragDistanceRange(float distanceMin, float distanceMax) {
        if(mSurfaceLeft !=null)
        {
            mSurfaceLeft.setDragDistanceRange(distanceMin,distanceMax);
        }

        if(mSurfaceRight!=null)
        {
            mSurfaceRight.setDragDistanceRange(distanceMin,distanceMax);
        }
    }

    @Override
    public boolean isDragFixCenter() {
        if(mSurfaceLeft !=null)
        {
            return mSurfaceLeft.isDragFixCenter();
        }
        return  false;
    }

    @Override
    public void setDragFixCenter(boolean dragFixed) {
        if(mSurfaceLeft !=null)
        {
            mSurfaceLeft.setDragFixCenter(dragFixed);
        }

        if(mSurfaceRight!=null)
        {
            mSurfaceRight.setDragFixCenter(dragFixed);
        }
    }
    /**
     * Selection is taken from the left player only; without one, nothing is selected.
     */
    public boolean isSelected()
    {

        if(null != mSurfaceLeft)
        {
            return mSurfaceLeft.isSelected();
        }
        return  false;
    }

    /**
     * Sets both check-selection and act events on the left player only.
     */
    public void setCheckSelection(boolean checkSelection) {
        if(null != mSurfaceLeft){

            mSurfaceLeft.setEnableCheckSelection(checkSelection);
            mSurfaceLeft.setEnableActEvent(checkSelection);
        }
    }
    /**
     * Cleared by onDestroy and releaseTexture; many methods treat a null value as "do nothing".
     */
    public XBaseScene mScene;

    /**
     * Passing the current id does nothing. Otherwise the old texture is released and a new,
     * unowned XSurfaceTexture wraps texId. Only players that are already created get the id now;
     * later rebuilds read it from mSurfaceTexture. An id of zero or less leaves the area without a
     * texture.
     */
    public void updateTextureId(int texId) {
        if (mSurfaceTexture != null && mSurfaceTexture.mTexId == texId) {
            XLog.logInfo("updateTextureId is same, not need update");
            return;
        }
        
        if (mSurfaceTexture != null) {
            mSurfaceTexture.release();
            mSurfaceTexture = null;

            if (mSurfaceTextureListener != null) {
                mSurfaceTextureListener.onReleased();
            }
        }

        if (texId > 0) {
            mSurfaceTexture = new XSurfaceTexture(texId, false, this);

            if (mSurfaceLeft != null && mSurfaceLeft.isCreated()) {
                mSurfaceLeft.setTextureID(texId);
            }

            if (mSurfaceRight != null && mSurfaceRight.isCreated()) {
                mSurfaceRight.setTextureID(texId);
            }

            if (mSurfaceTextureListener != null) {
                mSurfaceTextureListener.onCreated(mSurfaceTexture);
            }

            XLog.logInfo("=============== update texture Id: " + texId);
        } else {
            XLog.logErrorInfo("update texture in XSurfaceArea failed: texId: " + texId);
        }
    }

    /**
     * Anything other than a 16-element array is logged and ignored; only created players receive
     * the matrix.
     */
    public void updateTextureMatrix(float[] texMat) {
        if (texMat != null && texMat.length == 16) {
            if (mSurfaceLeft != null && mSurfaceLeft.isCreated()) {
                mSurfaceLeft.setTexMat(texMat);
            }
            if (mSurfaceRight != null && mSurfaceRight.isCreated()) {
                mSurfaceRight.setTexMat(texMat);
            }
        } else {
            XLog.logErrorInfo("texture matrix invalid");
        }
    }

    public void updateParameters(final Parameters parameters) {
        updateParameters(parameters, null);
    }

    /**
     * Returns true once the work is queued and false for null parameters, no scene or a pending
     * update. When created, the render-thread task removes the created players, rebuilds them,
     * re-adds them, rechecks the skybox, redraws and resyncs the size, then clears the flag and
     * runs callback. Before creation, it only applies the parameters.
     */
    public boolean updateParameters(final Parameters parameters, final Runnable callback) {
        if (parameters == null || mScene == null || isUpdating) {
            return false;
        }

        isUpdating = true;
        if (isCreated()) {
            // update more inner params: size/center/screen rect/alpha...
            mScene.runOnRenderThread(new Runnable() {
                @Override
                public void run() {
                    if (mScene == null) {
                        isUpdating = true;
                        return;
                    }

                    // handle update
                    mLastTexMatrix = new float[16];
                    if (mSurfaceLeft != null && mSurfaceLeft.isCreated()) {
                        mScene.removeActor(mSurfaceLeft);
                        mSurfaceLeft = null;
                    }
                    if (mSurfaceRight != null && mSurfaceRight.isCreated()) {
                        mScene.removeActor(mSurfaceRight);
                        mSurfaceRight = null;
                    }
                    setParameters(parameters);

                    // re-add to scene
                    addSubActor(null);

                    checkSkyboxState();

                    updateMediaDraw();

                    syncSurfaceSize();

                    // finished here
                    isUpdating = false;
                    if (callback != null) {
                        callback.run();
                    }

                }
            });
        } else {
            mScene.runOnRenderThread(new Runnable() {
                @Override
                public void run() {
                    setParameters(parameters);
                    isUpdating = false;
                    if (callback != null) {
                        callback.run();
                    }
                }
            });
        }

        return true;
    }

    /**
     * Creates new players on every call and replaces both fields; updateParameters removes the
     * created old ones first. The param must not be null, because meshH is read right after.
     * mScene and mSurfaceTexture must be set too, because init and every branch use them.
     */
    public void setParameters(XSurfaceArea.Parameters param) {
        mParam = param;
        boolean isStereo = (mParam != null && mParam.mode == Mode.MODE_3D);
        mSurfaceLeft = new XVideoPlayer();
        mSurfaceLeft.setName("SurfaceArea_Left");
        mSurfaceLeft.init(mScene);
        mSurfaceLeft.setSphereMesh(mParam.meshH,mParam.meshV);
        if (isStereo) {
            mSurfaceLeft.setEyeMask(XActor.EyeMask.LeftEye);
        }
        if(mParam.isForImage){
            mSurfaceLeft.setIsForImage(true);
        }
        mSurfaceLeft.setEnabled(true);
        mSurfaceLeft.setEnableSelection(param.isEnableSelection);
        mSurfaceLeft.setEnableCheckSelection(param.isEnableSelection);

        if (isStereo) {
            XLog.logInfo("Init Surface Area in 3D Mode");
            mSurfaceRight = new XVideoPlayer();
            mSurfaceRight.init(mScene);
            mSurfaceRight.setName("SurfaceArea_Right");
            mSurfaceRight.setEyeMask(XActor.EyeMask.RightEye);
            if(mParam.isForImage){
                mSurfaceRight.setIsForImage(true);
            }
            mSurfaceRight.setEnabled(true);
            mSurfaceRight.setEnableSelection(param.isEnableSelection);
        } else {
            XLog.logInfo("Init Surface Area in 2D Mode");
            mSurfaceRight = null;
        }

        // part is for the left eye and part1 for the right. For example, 3D with a horizontal
        // layout gives codes 1 and 2, vertical gives 3 and 4, and 2D keeps 0.
        VRTextureShowPart part = VRTextureShowPart.VideoPlayerShowPart_All;
        VRTextureShowPart part1 = VRTextureShowPart.VideoPlayerShowPart_All;
        Mode xrmode = mParam.mode;
        if (xrmode == Mode.MODE_2D) {
            part = VRTextureShowPart.VideoPlayerShowPart_All;
        } else if (xrmode == Mode.MODE_3D) {
            Layout layout = mParam.layout;
            if (layout == Layout.LAYOUT_HORIZONTAL) {
                part = VRTextureShowPart.VideoPlayerShowPart_Left;
                part1 = VRTextureShowPart.VideoPlayerShowPart_Right;
            } else if (layout == Layout.LAYOUT_VERTICAL) {
                part = VRTextureShowPart.VideoPlayerShowPart_Up;
                part1 = VRTextureShowPart.VideoPlayerShowPart_Down;
            }
        }

        Format format = mParam.format;
        if (format == Format.TYPE_PLANE) {
            mSurfaceLeft.initWithRectInfo(getTexType(part), mSurfaceTexture.mTexId, mParam.pose);
            XVec3 center = mParam.center;
            if (center != null) {
                mSurfaceLeft.setCenterPosition(center.m_X, center.m_Y, center.m_Z);
            }

            // set rect size
            if (mParam.height < 0.0f || (0.0001 > mParam.height)) {
                mParam.height = mParam.width;
            }

            // Adaptive areas get their pixel size later from notifySurfaceSizeChanged.
            if (!mParam.isAdaptive) {
                mTextureSize[0] = mParam.resWidth;
                mTextureSize[1] = mParam.resHeight;
            }
            mSurfaceLeft.setSize(mParam.width, mParam.height);

            if (mSurfaceRight != null) {
                mSurfaceRight.initWithRectInfo(getTexType(part1), mSurfaceTexture.mTexId, mParam.pose);
                center = mParam.center;
                if (center != null) {
                    mSurfaceRight.setCenterPosition(center.m_X, center.m_Y, center.m_Z);
                }

                // set rect size
                mSurfaceRight.setSize(mParam.width, mParam.height);
            }
        } else if (format == Format.TYPE_SEMI_PANORAMA) {
            // Semi-panorama always spans -90 to 90 on both axes, whatever the angle fields hold.
            mSurfaceLeft.initWithSubSphereInfo(getTexType(part), mSurfaceTexture.mTexId,
                    mParam.center, mParam.radius, -90.0f, 90.0f, -90.0f, 90.0f);
            mSurfaceLeft.setSphereMesh(mParam.meshH,mParam.meshV);

            if (mSurfaceRight != null) {
                mSurfaceRight.initWithSubSphereInfo(getTexType(part1), mSurfaceTexture.mTexId,
                        mParam.center, mParam.radius,  -90.0f, 90.0f, -90.0f, 90.0f);
                mSurfaceRight.setSphereMesh(mParam.meshH,mParam.meshV);
            }
        } else if (format == Format.TYPE_PANORAMA) {
            mSurfaceLeft.initWithSphereInfo(getTexType(part), mSurfaceTexture.mTexId,
                    mParam.center, mParam.radius);
            mSurfaceLeft.setSphereMesh(mParam.meshH,mParam.meshV);
            // A negative value leaves the players' setting unchanged; 1 turns it on and 0 turns it
            // off.
            if (mParam.optTex >= 0) {
                mSurfaceLeft.setOptimizedTexture(mParam.optTex == 1 ? true : false);
            }

            if (mSurfaceRight != null) {
                mSurfaceRight.initWithSphereInfo(getTexType(part1), mSurfaceTexture.mTexId,
                        mParam.center, mParam.radius);
                mSurfaceRight.setSphereMesh(mParam.meshH,mParam.meshV);
                if (mParam.optTex >= 0) {
                    mSurfaceRight.setOptimizedTexture(mParam.optTex == 1 ? true : false);
                }
            }
        } else if (format == Format.TYPE_SPHERE) {
            // A positive field-of-view angle wins over the four angle-range fields.
            if (mParam.subSphereAngle > 0.0f) {
                mSurfaceLeft.initWithSubSphereInfo(getTexType(part), mSurfaceTexture.mTexId,
                        mParam.center, mParam.radius, mParam.subSphereAngle, mParam.subSphereFront);
                mSurfaceLeft.setSphereMesh(mParam.meshH,mParam.meshV);

                if (mSurfaceRight != null) {
                    mSurfaceRight.initWithSubSphereInfo(getTexType(part1), mSurfaceTexture.mTexId,
                            mParam.center, mParam.radius, mParam.subSphereAngle, mParam.subSphereFront);
                    mSurfaceRight.setSphereMesh(mParam.meshH,mParam.meshV);
                }
            } else {
                mSurfaceLeft.initWithSubSphereInfo(getTexType(part), mSurfaceTexture.mTexId,
                        mParam.center, mParam.radius, mParam.beginVertical, mParam.endVertical,
                        mParam.beginHorizontal, mParam.endHorizontal);
                mSurfaceLeft.setSphereMesh(mParam.meshH,mParam.meshV);
                if (mSurfaceRight != null) {
                    mSurfaceRight.initWithSubSphereInfo(getTexType(part1), mSurfaceTexture.mTexId,
                            mParam.center, mParam.radius, mParam.beginVertical, mParam.endVertical,
                            mParam.beginHorizontal, mParam.endHorizontal);
                    mSurfaceRight.setSphereMesh(mParam.meshH,mParam.meshV);
                }
            }
        } else if (format == Format.TYPE_CUBEMAP_EAC) {
            // Only center and radius are used here; the format cannot be built with isForImage
            // through buildParameters.
            mSurfaceLeft.initWithEACInfo(getTexType(part), mSurfaceTexture.mTexId,
                    mParam.center, mParam.radius);
            if (mSurfaceRight != null) {
                mSurfaceRight.initWithEACInfo(getTexType(part1), mSurfaceTexture.mTexId,
                        mParam.center, mParam.radius);
            }
        } else if (format == Format.TYPE_CAPSULE) {
            mSurfaceLeft.initWithCapsuleInfo(getTexType(part), mSurfaceTexture.mTexId,mParam.center,mParam.radius);
            if (mSurfaceRight != null) {
                mSurfaceRight.initWithCapsuleInfo(getTexType(part1), mSurfaceTexture.mTexId,mParam.center,mParam.radius);
            }
        }
    }
    /**
     * A negative width or height is rejected, while zero is accepted. mParam is updated in place
     * without a rebuild.
     */
    public void resize(float width, float height) {
        if (width < 0.0f || height < 0.0f) {
            return;
        }

        if (mParam != null) {
            mParam.width = width;
            mParam.height = height;
        }

        if (mSurfaceLeft != null) {
            mSurfaceLeft.resize(width, height);
        }

        if (mSurfaceRight != null) {
            mSurfaceRight.resize(width, height);
        }
    }
    /**
     * The checks run once on the caller and again inside the task, because the scene, texture or
     * players can be released before the render thread gets to it. Images skip latching. Each task
     * latches the newest frame, reads its matrix and passes it on only when it differs from the
     * last one. In video mode it also tells the renderer's service about the new frame.
     */
    public void updateMediaDraw() {
        if (mScene == null) {
            return;
        }

        // handle texture update via scene
        if (mSurfaceTexture == null || !isCreated() || mSurfaceTexture.mTexId <= 0) {
            return ;
        }

        if (mParam == null || !mParam.isForImage) {
            mScene.runOnRenderThread(new Runnable() {
                @Override
                public void run() {
                    if (mScene == null || mSurfaceTexture == null || !isCreated()) {
                        return;
                    }

                    if (!XUI.hasInstance()
                            || XUI.getInstance().getInternalRender() == null
                            || !XUI.getInstance().getInternalRender().isRunning()
                            || XUI.getInstance().getInternalRender().hasPaused) {
                        return;
                    }
                    mSurfaceTexture.updateTexImage();

                    //获取纹理的变换矩阵
                    mSurfaceTexture.getTransformMatrix(mTexMatrix);
                    //更新纹理的变换矩阵到sphere或者rect
                    if (!Arrays.equals(mTexMatrix, mLastTexMatrix)) {
                        updateTextureMatrix(mTexMatrix);
                        System.arraycopy(mTexMatrix, 0, mLastTexMatrix, 0, 16);
                    }

                    if (XUI.getInstance().getInternalRender() != null
                            && XUI.getInstance().getInternalRender().getBrisatoVRService() != null
                            && XUI.getInstance().getInternalRender().getBrisatoVRService().isVideoMode()) {
                        XUI.getInstance().getInternalRender().getBrisatoVRService().notifyVideoFrameUpdate();
                    }
                }
            });
        }
    }

    @Override
    public boolean act(float deltaTime) {
        if(isEnableDragScale()){
            checkparentScaleChange();
        }
        if(isClickScaleEnable()&&isEnableDragScale()){
            float [] poschg=null;
            float offxpos = 0;
            float offypos = 0;
            poschg = mScene.getRenderer().getExplorerScaleSelectInfo(getLeftSurface().getJniPointer());
            if(poschg.length >= 2 && poschg[0]!=0 && poschg[1]!=0){
                offxpos = poschg[0];
                offypos = poschg[1];
                //将该图片适配到拖拽缺省值
                if(mParam.isAdaptive && isfirstfix){//对图片按当前拖拽宽高适配
                    mParam.height = mParam.width*mParam.proportion;
                }
                if(isfirstfix)
                {
                    isfirstfix = false;
                    //add set the originalWidth as the width after the fix width
                    originalWidth = mParam.width;
                    originalHeight = mParam.height;

                }
                if(isFirst) {
                    switch (currntCornerPosition) {//利用凝视的时候直接是以缺省值位置位基点

                        case 0://左下
                            //x,y轴的缩放进行剪裁值调整
                            offxpos = offxpos/2 + (psx-1)/4;
                            offypos = offypos/2 + (psy-1)/4;

                            if(mScene != null && isEnableDragleft() && isEnableDragbottom()) {
                                dragScale(offxpos*mParam.width,offypos*mParam.height);
                            }

                            break;
                        case 1://左上
                            //x,y轴的缩放进行剪裁值调整
                            offxpos = offxpos/2 + (psx-1)/4;
                            offypos = offypos*2/(psy+1);

                            if(mScene != null && isEnableDragleft() && isEnableDragtop())
                                dragScale(offxpos*mParam.width,(offypos-1)*mParam.height);

                            break;
                        case 2://右下
                            //x,y轴的缩放进行剪裁值调整
                            offxpos = offxpos*2/(psx+1);
                            offypos = offypos/2 + (psy-1)/4;

                            if(mScene != null && isEnableDragright() && isEnableDragbottom()) {
                                dragScale((offxpos-1)*mParam.width,offypos*mParam.height);
                            }

                            break;
                        case 3://右上
                            //x,y轴的缩放进行剪裁值调整
                            offxpos = offxpos*2/(psx+1);
                            offypos = offypos*2/(psy+1);

                            if(mScene != null && isEnableDragright() && isEnableDragtop()) {
                                dragScale((offxpos-1)*mParam.width,(offypos - 1)*mParam.height);
                            }

                            break;
                        case 4://左侧
                            //x轴的缩放进行剪裁值调整
                            offxpos = offxpos/2 + (psx-1)/4;
                            if(mScene != null && isEnableDragleft())
                                dragScale(offxpos*mParam.width,0);
                            break;
                        case 5://右侧
                            //x轴的缩放进行剪裁值调整
                            offxpos = offxpos*2/(psx+1);
                            if(mScene != null && isEnableDragright())
                                dragScale((offxpos - 1)*mParam.width,0);
                            break;
                        case 6://顶部
                            //y轴的缩放进行剪裁值调整
                            offypos = offypos*2/(psy+1);
                            if(mScene != null && isEnableDragtop())
                                dragScale(0,(offypos - 1)*mParam.height);
                            break;
                        case 7://底部
                            //y轴的缩放进行剪裁值调整
                            offypos = offypos/2 + (psy-1)/4;
                            if(mScene != null && isEnableDragbottom())
                                dragScale(0,offypos*mParam.height);
                            break;

                        default:
                            break;
                    }
                }

            }

        }




        if(mSurfaceLeft != null){
            mSurfaceLeft.act(deltaTime);
        }
        return super.act(deltaTime);
    }

    /**
     * Without a parent, psx and psy keep their previous values, starting at 1.
     */
    private void checkparentScaleChange(){//检查父控件是否进行了放大操作
        XActor parent = getParent();
        if(parent!=null)
        {
            psx = parent.getScaleX();
            psy = parent.getScaleY();

            //对视频资源也进行伸缩
            if(mSurfaceLeft!=null){
                mSurfaceLeft.resizeArea(psx, psy);
            }
            if(mSurfaceRight!=null){
                mSurfaceRight.resizeArea(psx, psy);
            }
        }

    }
    /**
     * Fills one Parameters object P in place. build() passes P itself to the constructor, so later
     * changes to P also reach the built area's mParam.
     */
    public static class Builder {
        public XSurfaceArea.Parameters P;
        public XBaseScene mScene;
        public Builder(XBaseScene scene, XSurfaceArea.Parameters param) {
            P = param;
            mScene = scene;
        }

        /**
         * Starts from default parameters and sets mode and format straight away.
         */
        public Builder(XBaseScene scene, Mode mode, Format format) {
            P = new XSurfaceArea.Parameters();
            mScene = scene;
            setVideoParameters(mode, format);
        }

        public Builder setIsForImage(boolean isForImage){
            P.isForImage = isForImage;
            return this;
        }

        public Builder setCenter(XVec3 center) {
            P.center = center;
            return this;
        }

        public Builder setHeight(float height) {
            P.height = height;
            return this;
        }

        public Builder setPosition(XSpaceRect rect) {
            P.pose = rect;
            return this;
        }

        /**
         * Maps the flag to 1 or 0. A Parameters object that never calls this keeps -1, which
         * leaves the players' setting unchanged.
         */
        public Builder setOptimizedTexture(boolean enable) {
            P.optTex = (enable ? 1 : 0);
            return this;
        }

        public Builder setResolutionSize(float width, float height) {
            P.resWidth = width;
            P.resHeight = height;
            return this;
        }

        public Builder setEnableSelection(boolean enable) {
            P.isEnableSelection = enable;

            return this;
        }

        public Builder setSizeAdaptive(boolean isAdaptive){
            P.isAdaptive = isAdaptive;
            return this;
        }

        public Builder setSize(float width, float height) {
            P.width = width;
            P.height = height;
            return this;
        }

        public Builder setWidth(float width) {
            P.width = width;
            return this;
        }

        public Builder setRadius(float radius) {
            P.radius = radius;
            return this;
        }

        public Builder setSphereArea(float vb, float ve, float hb, float he) {
            P.beginVertical = vb;
            P.endVertical = ve;
            P.beginHorizontal = hb;
            P.endHorizontal = he;
            return this;
        }

        /**
         * @param fov sphere display angle
         */
        public Builder setSubSphereAngle(float fov) {
            P.subSphereAngle = fov;
            return this;
        }
        public Builder setSubSphereFront(boolean front) {
            P.subSphereFront = front;
            return this;
        }

        public Builder setVideoParameters(Mode mode, Format format) {
            P.mode = mode;
            P.format = format;
            return this;
        }

        public Builder setVideoLayout(Layout layout) {
            P.layout = layout;
            return this;
        }

        public Builder setTextureId(int textureId) {
            P.textureId = textureId;
            return this;
        }
        /**
         * Both counts have to be positive, or the previous values stay.
         */
        public Builder setSphereMesh(int horizontal, int vertical){
            if(horizontal > 0 && vertical >0){
                P.meshH = horizontal;
                P.meshV = vertical;
            }
            return this;
        }
        /**
         * Throws for the EAC and capsule formats when isForImage is set; otherwise it returns P
         * unchanged.
         */
        public Parameters buildParameters() {
            if (Format.TYPE_CUBEMAP_EAC == P.format && P.isForImage){
                throw new RuntimeException("EAC current does not support image !!!!!!!!!!!");
            }
            if (Format.TYPE_CAPSULE == P.format && P.isForImage){
                throw new RuntimeException("CAPSULE current does not support image !!!!!!!!!!!");
            }
            return P;
        }

        /**
         * 创建 Surface Area
         */
        public XSurfaceArea build() {
            return new XSurfaceArea(mScene, P);
        }

        public Parameters getParameters() {
            return P;
        }
    }



    /**
     * ===================================================
     */
    @Override
    public int getUIType() {
        // Fixed type code that this actor reports.
        return 28;
    }

}
