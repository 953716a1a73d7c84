/*
 * Plays a video onto a pair of stereo actors, one per eye, inside a VR scene. initMediaPlayer, run
 * on a GL thread, creates an external OES texture and a SurfaceTexture that the media player
 * decodes into. One of the init methods then builds left and right XVideoPlayer actors shaped as a
 * rectangle, sphere, half sphere or partial sphere, each sampling either the whole frame or one
 * half of it. prepareVideoPlayer marks the scene ready on the VR view's event queue, after which
 * playback calls pass through to the media player and switch the VR service's video mode and the
 * gaze cursor. Each render pass calls updateMediaDraw to latch the newest frame and hand its
 * texture matrix to both actors.
 */
package x.core.ui;

import android.graphics.SurfaceTexture;
import android.opengl.GLES11Ext;
import android.opengl.GLES20;

import com.brisato.lib.vr.BrisatoVRService;

import x.core.XBaseStereoRenderer;
import x.core.interfaces.IMediaPlayer;
import x.core.ui.XVideoConfig.VRPlayerShape;
import x.core.ui.XVideoConfig.VRTextureShowPart;
import x.core.ui.XVideoConfig.VideoTextureClipWay;
import x.core.util.XLog;
import x.core.util.XVec2;
import x.core.util.XVec3;

@Deprecated
public class XVideoVRPlayer{
	
	/**
	 * Player that decodes into mSurfaceTexture; once non-null it is never replaced through
	 * setMediaPlayer, and release does not clear it.
	 */
	public IMediaPlayer mMediaPlayer = null;
	/**
	 * Created by initMediaPlayer around m_TexID; updateMediaDraw assumes it exists once the other
	 * guards pass.
	 */
	public SurfaceTexture mSurfaceTexture;
	
	/**
	 * Last path handed to play, recorded whether or not the player accepted it.
	 */
	public String m_VideoPath;
	
	/**
	 * GL name of the external OES texture the video is decoded into; 0 means none has been created
	 * or it was deleted by release.
	 */
	public int m_TexID = 0;
	
	/**
	 * Public hook with no setter here; the size-changed callback forwards the new width and height
	 * to it after any rectangle resize.
	 */
	public IMediaPlayer.OnVideoSizeChangedListener m_OnVRVideoSizeChangeListener = null;
	public IMediaPlayer.OnVRPlayerCompleteListener m_VideoCompleteLister = null;
	public IMediaPlayer.OnVRSeekComleteListener m_SeekCompleteListener = null;
	
	/**
	 * Public hook invoked on every frame-available callback, after mNeedUpdate is raised and the
	 * VR service is notified.
	 */
	public IMediaPlayer.OnVRFrameAvailableListener m_AvaiableListener = null;
	
	/**
	 * Becomes true the first time updateMediaDraw copies a texture matrix, and is cleared by
	 * release.
	 */
	public boolean m_HasFrame = false;
	
	/**
	 * Layout of a stereo frame, as the 3D init methods read it: Horizontal splits the frame into
	 * left and right halves (texture types 1 and 2), Vertical into top and bottom halves (3 for
	 * the left eye, 4 for the right).
	 */
	public enum Image3DViewType
	{
		Image3DViewType_Vertical,
		Image3DViewType_Horizontal,
	}
	
	/**
	 * Set by the frame-available callback and cleared by updateMediaDraw once the transform matrix
	 * has been pushed to both actors; starts true so the first draw fetches a matrix.
	 */
	public boolean mNeedUpdate = true;
	public boolean isSceneReady = false;
	
	/**
	 * User height multiplier for rectangle shapes; the actors are resized to m_Proportion *
	 * m_ScaleHeight. Reset to 1 by removeVideoPlayerActor.
	 */
	public float m_ScaleHeight = 1.0f;
	/**
	 * Height over width of the latest video, stored only for rectangle shapes by the size-changed
	 * callback.
	 */
	public float m_Proportion;
	/**
	 * True once a size callback has arrived for a rectangle shape, so scaleVideoHeight can resize
	 * at once instead of waiting.
	 */
	public boolean m_HasFinish = false;
	
	public VRTextureShowPart m_LeftEyeShowPart;
	public VRTextureShowPart m_RightEyeShowPart;
	/**
	 * Shape chosen by the last successful init; scaleVideoHeight and the size callback act only
	 * when it is Rect.
	 */
	public VRPlayerShape m_ShpaeType = VRPlayerShape.VideoPlayerShape_Null;
	/**
	 * Derived from a single show part by setClipMode; in the per-eye init methods it follows the
	 * left eye's part only.
	 */
	public VideoTextureClipWay m_ClipMode = VideoTextureClipWay.VideoTextureClipWayNone;
	
	public XBaseScene xBaseScene;
	
	/**
	 * Both actors are rebuilt by initVideoPlayer on every successful init and nulled by
	 * removeVideoPlayerActor; methods such as setTransform and setSize dereference them without a
	 * null check.
	 */
	public XVideoPlayer m_XVideoPlayerLeft;
	public XVideoPlayer m_XVideoPlayerRight;
	
	public XBaseStereoRenderer renderer;
		
	public OnVRVideoStateListener m_OnVRVideoSceneStateListener;
	
	public BrisatoVRService mNVRService;
	
	/**
	 * 是否已经初始化, bFlase : 未初始化 / bTrue : 已经初始化
	 */
	public boolean m_Init = false;
	
	/**
	 * Called once per prepareVideoPlayer call, from the Runnable queued on the VR view, right
	 * after isSceneReady turns true.
	 */
	public interface OnVRVideoStateListener
	{
		public void onVRVideoSceneReady();
	}
	
	
	/**
	 * Same preconditions as the two-argument constructor; the player can be supplied later with
	 * setMediaPlayer.
	 */
	public XVideoVRPlayer( XBaseScene xBaseScene)
	{
		this( xBaseScene , null);
	}
	
	public int getUIType()
	{
		return 19;
	}
	
	/**
	 * The scene must already have a renderer and a Brisato VR view, because both are read here. The
	 * media player may be null and set later through setMediaPlayer.
	 */
	public XVideoVRPlayer( XBaseScene xBaseScene , IMediaPlayer mediaPlayer)
	{
		super();
		
		isSceneReady = false;
		this.xBaseScene = xBaseScene;
		renderer = xBaseScene.getRenderer();
		mNVRService = xBaseScene.getBrisatoVRView().getBrisatoVRService();

		mMediaPlayer = mediaPlayer;
	}
	
	/**
	 * Generates one texture name and binds it to the external OES target, which a SurfaceTexture
	 * needs, with linear filtering and edge clamping. Must run with a current GL context, and it
	 * leaves the texture bound.
	 */
	private int createTextureID()
	{
		int[] texID = new int[1];
		GLES20.glGenTextures(1, texID,0);
		GLES20.glBindTexture(GLES11Ext.GL_TEXTURE_EXTERNAL_OES,texID[0]);
		GLES20.glTexParameterf(GLES11Ext.GL_TEXTURE_EXTERNAL_OES, GLES20.GL_TEXTURE_MIN_FILTER,GLES20.GL_LINEAR);
		GLES20.glTexParameterf(GLES11Ext.GL_TEXTURE_EXTERNAL_OES, GLES20.GL_TEXTURE_MAG_FILTER,GLES20.GL_LINEAR);
		GLES20.glTexParameterf(GLES11Ext.GL_TEXTURE_EXTERNAL_OES, GLES20.GL_TEXTURE_WRAP_S,GLES20.GL_CLAMP_TO_EDGE);
		GLES20.glTexParameterf(GLES11Ext.GL_TEXTURE_EXTERNAL_OES, GLES20.GL_TEXTURE_WRAP_T,GLES20.GL_CLAMP_TO_EDGE);
		return texID[0];
	}

	
	/**
	 * Replaces any existing actors with two fresh ones, both initialised against the scene given
	 * to the constructor rather than the sceneNode passed to the init overloads.
	 */
	private void initVideoPlayer()
	{
		m_XVideoPlayerLeft = new XVideoPlayer();
		m_XVideoPlayerRight = new XVideoPlayer();
		
		m_XVideoPlayerLeft.init( xBaseScene );
		m_XVideoPlayerRight.init( xBaseScene );
	}
	
	/**
	 * Only assigns eye masks, so that the left actor renders for the left eye and the right actor
	 * for the right eye.
	 */
	private void addActorToScene( XBaseScene sceneNode ) 
	{
		m_XVideoPlayerLeft.setEyeMask( XActor.EyeMask.LeftEye );
		m_XVideoPlayerRight.setEyeMask( XActor.EyeMask.RightEye );
	}
	
	/**
	 * Detaches both actors from the scene and clears m_Init, which lets the following init call
	 * pass its m_Init guard. m_Proportion is left as it was, while the scale and size-known flag
	 * return to their defaults.
	 */
	public void removeVideoPlayerActor( XBaseScene sceneNode )
	{
		if (m_XVideoPlayerLeft != null) {
			sceneNode.removeActor( m_XVideoPlayerLeft );
			m_XVideoPlayerLeft = null;
		}
		
		if (m_XVideoPlayerRight != null) {
			sceneNode.removeActor( m_XVideoPlayerRight );
			m_XVideoPlayerRight = null;
		}
		
		m_HasFinish = false;
		m_Init = false;
		m_ScaleHeight = 1.0f;
	}
	
	/**
	 * Maps a show part to the integer texture type the actors take: All is 0, Left 1, Right 2, Up
	 * 3, Down 4. Anything else, null included, gives -1.
	 */
	private int getTexType( VRTextureShowPart type )
	{
		if ( VRTextureShowPart.VideoPlayerShowPart_All == type )
		{
			return 0;
		}
		else if ( VRTextureShowPart.VideoPlayerShowPart_Down == type)
		{
			return 4;
		}
		else if (  VRTextureShowPart.VideoPlayerShowPart_Left == type )
		{
			return 1;
		}
		else if ( VRTextureShowPart.VideoPlayerShowPart_Right == type )
		{
			return 2;
		}else if ( VRTextureShowPart.VideoPlayerShowPart_Up  == type)
		{
			return 3;
		}
		else
		{
			return -1;
		}
	}
	
	/**
	 * Runs on the render thread once per frame. Nothing happens until the scene is ready, a player
	 * exists, an init has succeeded and both actors report a JNI pointer of at least 1.
	 */
	public void updateMediaDraw()
	{
		if ( !isSceneReady )
        {  
            return; 
        }
		
		if ( mMediaPlayer == null )
		{
			return ;
		}
		
		if ( !m_Init )
		{
			return;
		}
		
		if ( m_XVideoPlayerLeft.getJniPointer() < 1 || m_XVideoPlayerRight.getJniPointer() < 1 )
		{
			return;
		}
		
		// Latches the newest decoded frame into m_TexID on every call. SurfaceTexture requires
		// this on the thread that owns the GL context.
		mSurfaceTexture.updateTexImage();
		// The matrix is fetched only when the frame callback raised mNeedUpdate. The same array is
		// passed to both actors, since both sample the same texture.
		if (mNeedUpdate) 
		{
			m_HasFrame = true;
			mSurfaceTexture.getTransformMatrix(mTexMatrix);
			if ( m_Init )
			{
				m_XVideoPlayerLeft.setTexMat( mTexMatrix );
				m_XVideoPlayerRight.setTexMat( mTexMatrix );
			}
			
			mNeedUpdate = false;
		}
	}
	
	/**
	 * Holds the 4x4 texture transform from SurfaceTexture.getTransformMatrix, in column-major
	 * order, and is reused for every frame.
	 */
	public float [ ] mTexMatrix = new float [ 16 ];
		
	/**
	 * Square shortcut: fSize becomes both width and height.
	 */
	public boolean	initWith2D_NormalView ( XVec3 vCenterPointReal ,  float fSize , XSpaceRect rectangle )
	{
		return initWith2D_NormalView( vCenterPointReal , fSize , fSize , rectangle );
	}
	
	/**
	 * Like the other scene-taking overloads, it removes the old actors first, so re-initialising
	 * always succeeds, and it sets eye masks only if the init returned true.
	 */
	public boolean	initWith2D_NormalView ( XBaseScene sceneNode , XVec3 vCenterPointReal ,  float fSize , XSpaceRect rectangle )
	{
		removeVideoPlayerActor(sceneNode);
		boolean ret = initWith2D_NormalView( vCenterPointReal , fSize , rectangle );
		if ( ret ) {
			addActorToScene(sceneNode);
		}
		return ret;
	}
	
	/**
	 * Mono rectangle: both eyes sample the whole frame (type 0), with the same centre and size.
	 * Returns false without changes if an init has already succeeded.
	 */
	public boolean	initWith2D_NormalView ( XVec3 vCenterPointReal , float fWidth , float fHeight , XSpaceRect rectangle )
	{
		if ( m_Init )
		{
			return false;
		}
		
		setClipMode( VRTextureShowPart.VideoPlayerShowPart_All );
		
		m_ShpaeType = VRPlayerShape.VideoPlayerShape_Rect;
		m_RightEyeShowPart = m_LeftEyeShowPart = VRTextureShowPart.VideoPlayerShowPart_All;
		
		initVideoPlayer();
		
		// m_TexID is passed by value, so each actor keeps whatever texture id exists now; it is 0
		// until initMediaPlayer has run.
		m_XVideoPlayerLeft.initWithRectInfo( getTexType( m_LeftEyeShowPart ) , m_TexID ,  rectangle );
		m_XVideoPlayerLeft.setCenterPosition( vCenterPointReal.m_X, vCenterPointReal.m_Y, vCenterPointReal.m_Z );
		m_XVideoPlayerLeft.setSize( fWidth, fHeight );
		m_XVideoPlayerLeft.setEnabled( true );
		
		m_XVideoPlayerRight.initWithRectInfo( getTexType( m_RightEyeShowPart ) , m_TexID ,  rectangle );
		m_XVideoPlayerRight.setCenterPosition( vCenterPointReal.m_X, vCenterPointReal.m_Y, vCenterPointReal.m_Z );
		m_XVideoPlayerRight.setSize( fWidth, fHeight );
		m_XVideoPlayerRight.setEnabled( true );
		
		// Only XAndroidMediaPlayer gets a decode-mode change. The 360 variants call
		// setVideoDecodeMode, and every other mono or 3D view calls resetVideoDecodeMode.
		if (  mMediaPlayer instanceof XAndroidMediaPlayer )
		{
			((XAndroidMediaPlayer)mMediaPlayer).resetVideoDecodeMode();
		}
		
		m_Init = true;
		
		return true;
	}
	
	public boolean	initWith2D_NormalView ( XBaseScene sceneNode , XVec3 vCenterPointReal , float fWidth , float fHeight , XSpaceRect rectangle )
	{
		removeVideoPlayerActor(sceneNode);
		boolean ret = initWith2D_NormalView(vCenterPointReal, fWidth, fHeight, rectangle );
		if ( ret )
		{
			addActorToScene(sceneNode);
		}

		return ret;
	}
	
	/**
	 * Half sphere built as a sub-sphere spanning -90 to 90 degrees on both angle pairs, that is
	 * 180 degrees of longitude and 180 of latitude, with both eyes showing the whole frame.
	 */
	public boolean	initWith2D_180View ( XVec3 vCenterPointReal , float fRadius )
	{
		if ( m_Init )
		{
			return false;
		}
		
		setClipMode( VRTextureShowPart.VideoPlayerShowPart_All );
		
		m_ShpaeType = VRPlayerShape.VideoPlayerShape_HalfSphere;
		m_RightEyeShowPart = m_LeftEyeShowPart = VRTextureShowPart.VideoPlayerShowPart_All;
		
		initVideoPlayer();
		
		m_XVideoPlayerLeft.initWithSubSphereInfo( getTexType( m_LeftEyeShowPart ) , m_TexID ,  vCenterPointReal , fRadius , -90f , 90f , -90f , 90f );
		
		m_XVideoPlayerRight.initWithSubSphereInfo( getTexType( m_RightEyeShowPart ) , m_TexID ,  vCenterPointReal , fRadius , -90f , 90f , -90f , 90f );
		
		m_XVideoPlayerLeft.setEnabled( true );
		m_XVideoPlayerRight.setEnabled( true );
		
		if (  mMediaPlayer instanceof XAndroidMediaPlayer )
		{
			((XAndroidMediaPlayer)mMediaPlayer).resetVideoDecodeMode();
		}
		
		m_Init = true;
		
		return true;
	}
	
	public boolean	initWith2D_180View ( XBaseScene sceneNode , XVec3 vCenterPointReal , float fRadius )
	{
		removeVideoPlayerActor(sceneNode);
		boolean ret = initWith2D_180View( vCenterPointReal , fRadius );
		if ( ret ) {
			addActorToScene(sceneNode);
		}
		return ret;
	}
	
	/**
	 * Full sphere with both eyes showing the whole frame; the only mono variant that calls
	 * setVideoDecodeMode.
	 */
	public boolean	initWith2D_360View ( XVec3 vCenterPointReal ,  float fRadius )
	{
		if ( m_Init )
		{
			return false;
		}
		
		setClipMode( VRTextureShowPart.VideoPlayerShowPart_All );
		
		m_ShpaeType = VRPlayerShape.VideoPlayerShape_Sphere;
		m_RightEyeShowPart = m_LeftEyeShowPart = VRTextureShowPart.VideoPlayerShowPart_All;
		
		
		initVideoPlayer();
		
		m_XVideoPlayerLeft.initWithSphereInfo( getTexType( m_LeftEyeShowPart ) , m_TexID ,  vCenterPointReal , fRadius );
		
		m_XVideoPlayerRight.initWithSphereInfo( getTexType( m_RightEyeShowPart ) , m_TexID ,  vCenterPointReal , fRadius );
		
		m_XVideoPlayerLeft.setEnabled( true );
		m_XVideoPlayerRight.setEnabled( true );
		
		if (  mMediaPlayer instanceof XAndroidMediaPlayer )
		{
			((XAndroidMediaPlayer)mMediaPlayer).setVideoDecodeMode();
		}
		
		m_Init = true;
		
		return true;
	}
	
	public boolean	initWith2D_360View ( XBaseScene sceneNode , XVec3 vCenterPointReal ,  float fRadius )
	{
		removeVideoPlayerActor(sceneNode);
		boolean ret = initWith2D_360View( vCenterPointReal , fRadius );
		if ( ret ) {
			addActorToScene(sceneNode);
		}
		return ret;
	}
	
	/**
	 * Sphere with a caller-chosen part per eye; the clip mode is taken from the left eye's part.
	 * Leaves the player's decode mode and the actors' enabled state untouched.
	 */
	public boolean	initSphereMode ( XVec3 center ,  float radius ,  VRTextureShowPart leftEyeShowType ,  VRTextureShowPart rightEyeShowType  )
	{
		if ( m_Init )
		{
			return false;
		}
		
		setClipMode( leftEyeShowType );
		
		m_ShpaeType = VRPlayerShape.VideoPlayerShape_Sphere;

		m_LeftEyeShowPart = leftEyeShowType;
		m_RightEyeShowPart = rightEyeShowType;
		
		initVideoPlayer();
		
		m_XVideoPlayerLeft.initWithSphereInfo( getTexType( leftEyeShowType ) , m_TexID ,  center , radius );
		
		m_XVideoPlayerRight.initWithSphereInfo( getTexType( rightEyeShowType ) , m_TexID ,  center , radius );
		
		m_Init = true;
		
		return true;
	}
	
	public boolean	initSphereMode ( XBaseScene sceneNode , XVec3 center ,  float radius ,  VRTextureShowPart leftEyeShowType ,  VRTextureShowPart rightEyeShowType  )
	{
		removeVideoPlayerActor(sceneNode);
		boolean ret = initSphereMode( center , radius , leftEyeShowType , rightEyeShowType  );
		if ( ret ) {
			addActorToScene(sceneNode);
		}
		return ret;
	}

	/**
	 * Rectangle with a caller-chosen part per eye. vSize.m_X is the width and vSize.m_Y the
	 * height. Decode mode is not touched.
	 */
	public boolean	initRectShapeMode ( XVec3 vCenterPointReal , XVec2 vSize , XSpaceRect rectangle , VRTextureShowPart leftEyeShowType ,  VRTextureShowPart rightEyeShowType  )
	{
		if ( m_Init )
		{
			return false;
		}
		
		setClipMode(  leftEyeShowType );
		
		m_ShpaeType = VRPlayerShape.VideoPlayerShape_Rect;
		
		m_LeftEyeShowPart = leftEyeShowType;
		m_RightEyeShowPart = rightEyeShowType;
		
		initVideoPlayer();
		
		m_XVideoPlayerLeft.initWithRectInfo( getTexType( leftEyeShowType ) , m_TexID ,  rectangle );
		m_XVideoPlayerLeft.setCenterPosition( vCenterPointReal.m_X, vCenterPointReal.m_Y, vCenterPointReal.m_Z );
		m_XVideoPlayerLeft.setSize( vSize.m_X, vSize.m_Y );

		
		m_XVideoPlayerRight.initWithRectInfo( getTexType( rightEyeShowType ) , m_TexID ,  rectangle );
		m_XVideoPlayerRight.setCenterPosition( vCenterPointReal.m_X, vCenterPointReal.m_Y, vCenterPointReal.m_Z );
		m_XVideoPlayerRight.setSize( vSize.m_X, vSize.m_Y );
		
		m_XVideoPlayerLeft.setEnabled( true );
		m_XVideoPlayerLeft.setEnabled( true );
		
		m_Init = true;
		
		return true;
	}
	
	public boolean	initRectShapeMode ( XBaseScene sceneNode , XVec3 vCenterPointReal , XVec2 vSize , XSpaceRect rectangle , VRTextureShowPart leftEyeShowType ,  VRTextureShowPart rightEyeShowType  )
	{
		removeVideoPlayerActor(sceneNode);
		boolean ret = initRectShapeMode( vCenterPointReal , vSize , rectangle , leftEyeShowType , rightEyeShowType  );
		if ( ret ) {
			addActorToScene(sceneNode);
		}
		return ret;
	}
	
	public boolean	initSubSphereMode ( XBaseScene sceneNode , XVec3 center ,  float radius , float minLongitudeAngle , float maxLongitudeAngle , float minLatitudeAngle , float maxLatitudeAngle , VRTextureShowPart leftEyeShowType ,  VRTextureShowPart rightEyeShowType  )
	{
		removeVideoPlayerActor(sceneNode);
		boolean ret =initSubSphereMode( center , radius , minLongitudeAngle , maxLongitudeAngle , minLatitudeAngle , maxLatitudeAngle , leftEyeShowType , rightEyeShowType  );
		if ( ret ) {
			addActorToScene(sceneNode);
		}
		return ret;
	}
	
	public boolean	initWith2D_SubSphereView ( XBaseScene sceneNode , XVec3 vCenterPointReal ,  float fRadius , float minLongitudeAngle,  float maxLongitudeAngle,  float minLatitudeAngle,  float maxLatitudeAngle)
	{
		removeVideoPlayerActor(sceneNode);
		boolean ret =initWith2D_SubSphereView( vCenterPointReal, fRadius, minLongitudeAngle, maxLongitudeAngle, minLatitudeAngle, maxLatitudeAngle);
		if ( ret ) {
			addActorToScene(sceneNode);
		}
		return ret;
	}
	
	/**
	 * Partial sphere bounded by the given longitude and latitude angles, in the order the actors'
	 * initWithSubSphereInfo takes them, with both eyes showing the whole frame.
	 */
	public boolean	initWith2D_SubSphereView ( XVec3 vCenterPointReal , float fRadius , float minLongitudeAngle , float maxLongitudeAngle , float minLatitudeAngle , float maxLatitudeAngle )
	{
		if ( m_Init )
		{
			return false;
		}
		
		setClipMode( VRTextureShowPart.VideoPlayerShowPart_All );
		
		m_ShpaeType = VRPlayerShape.VideoPlayerShape_SubSphere;
		m_RightEyeShowPart = m_LeftEyeShowPart = VRTextureShowPart.VideoPlayerShowPart_All;
		
		initVideoPlayer();
		
		m_XVideoPlayerLeft.initWithSubSphereInfo( getTexType( m_LeftEyeShowPart ) , m_TexID ,  vCenterPointReal , fRadius , 
				minLongitudeAngle , maxLongitudeAngle , minLatitudeAngle , maxLatitudeAngle );
		
		m_XVideoPlayerRight.initWithSubSphereInfo( getTexType( m_RightEyeShowPart ) , m_TexID ,  vCenterPointReal , fRadius , 
				minLongitudeAngle , maxLongitudeAngle , minLatitudeAngle , maxLatitudeAngle  );
		
		m_XVideoPlayerLeft.setEnabled( true );
		m_XVideoPlayerRight.setEnabled( true );
		
		if (  mMediaPlayer instanceof XAndroidMediaPlayer )
		{
			((XAndroidMediaPlayer)mMediaPlayer).resetVideoDecodeMode();
		}
		
		m_Init = true;
		
		return true;
	}
	
	/**
	 * Stereo rectangle. Example: Horizontal gives the left eye texture type 1 and the right eye
	 * type 2 with clip mode Right_Left, while Vertical gives 3 and 4 with Up_dDown.
	 */
	public boolean	intiWith3D_NoramlView( Image3DViewType imageType , XVec3 vCenterPointReal , float fWidth , float fHeight , XSpaceRect rectangle )
	{
		if ( m_Init )
		{
			return false;
		}
		
		m_ShpaeType = VRPlayerShape.VideoPlayerShape_Rect;
		
		if ( imageType == Image3DViewType.Image3DViewType_Horizontal )
		{
			setClipMode(  VRTextureShowPart.VideoPlayerShowPart_Left );
			m_LeftEyeShowPart = VRTextureShowPart.VideoPlayerShowPart_Left;
			m_RightEyeShowPart = VRTextureShowPart.VideoPlayerShowPart_Right;
		}
		else
		{
			setClipMode(VRTextureShowPart.VideoPlayerShowPart_Up );
			m_LeftEyeShowPart = VRTextureShowPart.VideoPlayerShowPart_Up;
			m_RightEyeShowPart = VRTextureShowPart.VideoPlayerShowPart_Down;
		}
		
		initVideoPlayer();
		
		m_XVideoPlayerLeft.initWithRectInfo( getTexType( m_LeftEyeShowPart ) , m_TexID ,  rectangle );
		m_XVideoPlayerLeft.setCenterPosition( vCenterPointReal.m_X, vCenterPointReal.m_Y, vCenterPointReal.m_Z );
		m_XVideoPlayerLeft.setSize( fWidth, fHeight );

		
		m_XVideoPlayerRight.initWithRectInfo( getTexType( m_RightEyeShowPart ) , m_TexID ,  rectangle );
		m_XVideoPlayerRight.setCenterPosition( vCenterPointReal.m_X, vCenterPointReal.m_Y, vCenterPointReal.m_Z );
		m_XVideoPlayerRight.setSize( fWidth, fHeight );
		
		m_XVideoPlayerLeft.setEnabled( true );
		m_XVideoPlayerRight.setEnabled( true );
		
		if (  mMediaPlayer instanceof XAndroidMediaPlayer )
		{
			((XAndroidMediaPlayer)mMediaPlayer).resetVideoDecodeMode();
		}
		
		m_Init = true;
		
		return true;
	}
	
	/**
	 * Stereo partial sphere using the same half split as the other 3D methods; the actors are
	 * enabled before their geometry is set here.
	 */
	public boolean	initWith3D_SubSphereView ( Image3DViewType imageType , XVec3 vCenterPointReal , float fRadius , float minLongitudeAngle , float maxLongitudeAngle , float minLatitudeAngle , float maxLatitudeAngle )
	{
		if ( m_Init )
		{
			return false;
		}
		
		if ( imageType == Image3DViewType.Image3DViewType_Horizontal )
		{
			setClipMode( VRTextureShowPart.VideoPlayerShowPart_Left );
			m_LeftEyeShowPart = VRTextureShowPart.VideoPlayerShowPart_Left;
			m_RightEyeShowPart = VRTextureShowPart.VideoPlayerShowPart_Right;
		}
		else
		{
			setClipMode( VRTextureShowPart.VideoPlayerShowPart_Up );
			m_LeftEyeShowPart = VRTextureShowPart.VideoPlayerShowPart_Up;
			m_RightEyeShowPart = VRTextureShowPart.VideoPlayerShowPart_Down;
		}
		
		m_ShpaeType = VRPlayerShape.VideoPlayerShape_SubSphere;
		
		initVideoPlayer();
		
		m_XVideoPlayerLeft.setEnabled( true );
		m_XVideoPlayerRight.setEnabled( true );
		
		m_XVideoPlayerLeft.initWithSubSphereInfo( getTexType( m_LeftEyeShowPart ) , m_TexID ,  vCenterPointReal , fRadius , 
				minLongitudeAngle , maxLongitudeAngle , minLatitudeAngle , maxLatitudeAngle );
		
		m_XVideoPlayerRight.initWithSubSphereInfo( getTexType( m_RightEyeShowPart ) , m_TexID ,  vCenterPointReal , fRadius , 
				minLongitudeAngle , maxLongitudeAngle , minLatitudeAngle , maxLatitudeAngle );
		
		if (  mMediaPlayer instanceof XAndroidMediaPlayer )
		{
			((XAndroidMediaPlayer)mMediaPlayer).resetVideoDecodeMode();
		}
		
		m_Init = true;
		
		return true;
	}
	
	/**
	 * Stereo half sphere with the same -90 to 90 degree bounds as the mono 180 view.
	 */
	public boolean	initWith3D_180View( Image3DViewType imageType , XVec3 vCenterPointReal , float fRadius )
	{
		if ( m_Init )
		{
			return false;
		}
		
		if ( imageType == Image3DViewType.Image3DViewType_Horizontal )
		{
			setClipMode( VRTextureShowPart.VideoPlayerShowPart_Left );
			m_LeftEyeShowPart = VRTextureShowPart.VideoPlayerShowPart_Left;
			m_RightEyeShowPart = VRTextureShowPart.VideoPlayerShowPart_Right;
		}
		else
		{
			setClipMode( VRTextureShowPart.VideoPlayerShowPart_Up );
			m_LeftEyeShowPart = VRTextureShowPart.VideoPlayerShowPart_Up;
			m_RightEyeShowPart = VRTextureShowPart.VideoPlayerShowPart_Down;
		}
		
		m_ShpaeType = VRPlayerShape.VideoPlayerShape_HalfSphere;
		
		initVideoPlayer();
		
		m_XVideoPlayerLeft.initWithSubSphereInfo( getTexType( m_LeftEyeShowPart ) , m_TexID ,  vCenterPointReal , fRadius , -90f , 90f , -90f , 90f );
		m_XVideoPlayerRight.initWithSubSphereInfo( getTexType( m_RightEyeShowPart ) , m_TexID ,  vCenterPointReal , fRadius , -90f , 90f , -90f , 90f );
		
		m_XVideoPlayerLeft.setEnabled( true );
		m_XVideoPlayerRight.setEnabled( true );
		
		if (  mMediaPlayer instanceof XAndroidMediaPlayer )
		{
			((XAndroidMediaPlayer)mMediaPlayer).resetVideoDecodeMode();
		}
		
		m_Init = true;
		
		return true;
	}
	
	/**
	 * Stereo full sphere; like the mono 360 view, it calls setVideoDecodeMode rather than
	 * resetting it.
	 */
	public boolean	initWith3D_360View  ( Image3DViewType imageType , XVec3 vCenterPointReal , float fRadius )
	{
		if ( m_Init )
		{
			return false;
		}
		
		if ( imageType == Image3DViewType.Image3DViewType_Horizontal )
		{
			setClipMode( VRTextureShowPart.VideoPlayerShowPart_Left );
			m_LeftEyeShowPart = VRTextureShowPart.VideoPlayerShowPart_Left;
			m_RightEyeShowPart = VRTextureShowPart.VideoPlayerShowPart_Right;
		}
		else
		{
			setClipMode( VRTextureShowPart.VideoPlayerShowPart_Up );
			m_LeftEyeShowPart = VRTextureShowPart.VideoPlayerShowPart_Up;
			m_RightEyeShowPart = VRTextureShowPart.VideoPlayerShowPart_Down;
		}
		
		m_ShpaeType = VRPlayerShape.VideoPlayerShape_Sphere;
		
		initVideoPlayer();
		
		m_XVideoPlayerLeft.initWithSphereInfo( getTexType( m_LeftEyeShowPart ) , m_TexID ,  vCenterPointReal , fRadius );
		m_XVideoPlayerRight.initWithSphereInfo( getTexType( m_RightEyeShowPart ) , m_TexID ,  vCenterPointReal , fRadius );
		
		m_XVideoPlayerLeft.setEnabled( true );
		m_XVideoPlayerRight.setEnabled( true );
		
		if (  mMediaPlayer instanceof XAndroidMediaPlayer )
		{
			((XAndroidMediaPlayer)mMediaPlayer).setVideoDecodeMode();
		}
		
		m_Init = true;
		
		return true;
	}
	
	/**
	 * Square shortcut for the 3D rectangle that keeps the current actors and m_Init.
	 */
	public boolean	intiWith3D_NoramlView( Image3DViewType imageType , XVec3 vCenterPointReal , float fSize , XSpaceRect rectangle )
	{
		return intiWith3D_NoramlView( imageType , vCenterPointReal , fSize , fSize , rectangle );
	}
	
	public boolean	intiWith3D_NoramlView( XBaseScene sceneNode , Image3DViewType imageType , XVec3 vCenterPointReal , float fSize , XSpaceRect rectangle )
	{
		removeVideoPlayerActor(sceneNode);
		boolean ret = intiWith3D_NoramlView( imageType , vCenterPointReal , fSize , fSize , rectangle );
		if ( ret )
		{
			addActorToScene(sceneNode);
		}

		return ret;
	}
	
	public boolean	intiWith3D_NoramlView( XBaseScene sceneNode , Image3DViewType imageType , XVec3 vCenterPointReal , float fWidth , float fHeight , XSpaceRect rectangle )
	{
		removeVideoPlayerActor(sceneNode);
		boolean ret = intiWith3D_NoramlView( imageType , vCenterPointReal , fWidth , fHeight , rectangle );
		if ( ret )
		{
			addActorToScene(sceneNode);
		}

		return ret;
	}
	
	public boolean	initWith3D_180View( XBaseScene sceneNode , Image3DViewType imageType , XVec3 vCenterPointReal , float fRadius )
	{
		removeVideoPlayerActor(sceneNode);
		boolean ret = initWith3D_180View( imageType , vCenterPointReal , fRadius );
		if ( ret ) {
			addActorToScene(sceneNode);
		}
		return ret;
	}
	
	public boolean	initWith3D_360View( XBaseScene sceneNode , Image3DViewType imageType , XVec3 vCenterPointReal , float fRadius )
	{
		removeVideoPlayerActor(sceneNode);
		boolean ret = initWith3D_360View( imageType , vCenterPointReal , fRadius );
		if ( ret ) {
			addActorToScene(sceneNode);
		}
		return ret;
	}
	
	public boolean	initWith3D_SubSphereView( XBaseScene sceneNode , Image3DViewType imageType , XVec3 vCenterPointReal , float fRadius , float minLongitudeAngle , float maxLongitudeAngle , float minLatitudeAngle , float maxLatitudeAngle )
	{
		removeVideoPlayerActor(sceneNode);
		boolean ret =initWith3D_SubSphereView( imageType , vCenterPointReal , fRadius , minLongitudeAngle , maxLongitudeAngle , minLatitudeAngle , maxLatitudeAngle );
		if ( ret ) {
			addActorToScene(sceneNode);
		}
		return ret;
	}
	
	/**
	 * Until the queued Runnable runs on the VR view's thread, every method guarded by isSceneReady
	 * (start, seek, position queries) does nothing or returns 0/false.
	 */
	public void prepareVideoPlayer(OnVRVideoStateListener nVideoStateListener)
	{
		m_OnVRVideoSceneStateListener = nVideoStateListener;
		xBaseScene.getBrisatoVRView().queueEvent(new Runnable()
		{
			public void run()
			{
				
				// isSceneReady is set before the listener runs, so playback calls made from inside
				// it take effect.
				isSceneReady =true;
				if (null != m_OnVRVideoSceneStateListener)
				{
					m_OnVRVideoSceneStateListener.onVRVideoSceneReady();
				}
				
			}
		});
	}
	
	/**
	 * Ignored unless the shape is Rect and nHeight > 0. Example: a 1920x1080 video gives
	 * m_Proportion 0.5625, so nHeight 2 resizes both actors to 1.125. Before the first size
	 * callback, the value is only stored and applied when that callback arrives.
	 */
	public void scaleVideoHeight( float nHeight )
	{
		if ( m_ShpaeType == VRPlayerShape.VideoPlayerShape_Rect )
		{
			if ( nHeight > 0 )
			{
				m_ScaleHeight = nHeight;
				
				if ( m_HasFinish )
				{
					if ( m_XVideoPlayerLeft != null )
					{
						m_XVideoPlayerLeft.resize( m_Proportion * m_ScaleHeight );
					}
					
					if ( m_XVideoPlayerRight != null )
					{
						m_XVideoPlayerRight.resize( m_Proportion * m_ScaleHeight );
					}
				}
			}
		}
	}
	
	public XVideoPlayer getLeftVideoPlayerActor()
	{
		return m_XVideoPlayerLeft;
	}
	
	public XVideoPlayer getRightVideoPlayerActor()
	{
		return m_XVideoPlayerRight;
	}
	
	/**
	 * Collapses a show part into a clip mode: All gives None, Left or Right gives Right_Left, Up
	 * or Down gives Up_dDown. Any other value, null included, leaves m_ClipMode unchanged.
	 */
	public void setClipMode( VRTextureShowPart type )
	{
		if ( type == VRTextureShowPart.VideoPlayerShowPart_All )
		{
			m_ClipMode = VideoTextureClipWay.VideoTextureClipWayNone;
		}
		else if ( type == VRTextureShowPart.VideoPlayerShowPart_Left || type == VRTextureShowPart.VideoPlayerShowPart_Right )
		{
			m_ClipMode = VideoTextureClipWay.VideoTextureClipWayRight_Left;
		}
		else if ( type == VRTextureShowPart.VideoPlayerShowPart_Down || type == VRTextureShowPart.VideoPlayerShowPart_Up )
		{
			m_ClipMode = VideoTextureClipWay.VideoTextureClipWayUp_dDown;
		}
	}
	
	/**
	 * First player wins. Since release does not clear mMediaPlayer, a player can't be swapped
	 * through this method once one is set.
	 */
	public void setMediaPlayer( IMediaPlayer player )
	{
		if ( mMediaPlayer != null)
		{
			return;
		}
		
		mMediaPlayer = player;
	}
	
	 public void setVRPlayerCompleteListener(IMediaPlayer.OnVRPlayerCompleteListener listener)
	 {
		 m_VideoCompleteLister = listener;
	 }
	
	public void setVRSeektoCompleteIlstener( IMediaPlayer.OnVRSeekComleteListener nListener ) 
	{
		m_SeekCompleteListener = nListener;
	 }
	
	/**
	 * Stops and releases the player, leaves VR video mode, hides the gaze cursor and deletes the
	 * texture; the GL delete needs the GL thread. Readiness and the texture id are cleared even
	 * with no player, so prepareVideoPlayer must run again before playback calls work.
	 */
	public void release()
	{
		if ( mMediaPlayer != null)
		{
			mMediaPlayer.stop();
			
			if (null != mNVRService) {
				mNVRService.stopVideoMode();
				renderer.hideGaze(0);
			}

			GLES20.glDeleteTextures(1, new int[]{m_TexID}, 0);
			
			mMediaPlayer.release();
			XLog.logInfo("=================== release media player");
			m_HasFrame = false;
		}
		
		isSceneReady = false;
		m_TexID = 0;
	}
	
	/**
	 * Resets the player only after the scene is ready.
	 */
	public void reset()
	{
		if ( !isSceneReady )
        {  
            return; 
        }

		if (null != mMediaPlayer) {
			mMediaPlayer.reset();
		}
	}
	
	/**
	 * Starts the player and switches the VR service into video mode with the gaze cursor hidden; a
	 * no-op before the scene is ready.
	 */
	public void start()
	{
		if ( !isSceneReady )
        {  
            return; 
        }

		if (null != mMediaPlayer) {
			mMediaPlayer.start();
		}
		
		if (null != mNVRService) {
			mNVRService.startVideoMode();
			renderer.hideGaze(0);
		}
	}
	
	/**
	 * Shows the gaze cursor even when the scene is not ready, then pauses the player and leaves
	 * video mode.
	 */
	public void pause()
	{
		renderer.showGaze(0);
		if ( !isSceneReady )
        {  
            return; 
        }
		
		if (null != mMediaPlayer) {
			mMediaPlayer.pause();
		}
		
		if (null != mNVRService) {
			mNVRService.stopVideoMode();
		}
	}
	
	/**
	 * Like pause, but stops the player. Past the readiness guard it expects mMediaPlayer to be
	 * non-null.
	 */
	public void stop()
	{
		renderer.showGaze(0);
		if ( !isSceneReady )
        {  
            return; 
        }

		mMediaPlayer.stop();
		if (null != mNVRService) {
			mNVRService.stopVideoMode();
		}
	}
	
	/**
	 * Returns false before the scene is ready; after that it asks the player.
	 */
	public boolean isPlay()
	{
		if ( !isSceneReady )
        {  
            return false; 
        }

		return mMediaPlayer.isPlaying();
	}
	
	/**
	 * nProcess is a fraction of the duration, as setCurrentPosition shows by dividing milliseconds
	 * by it.
	 */
	public void seektoProcess( float nProcess )
	{
		if ( !isSceneReady )
        {  
            return; 
        }
		
		mMediaPlayer.seekTo( nProcess );
	}
	
	/**
	 * Must run on a thread whose name contains "GL", or it throws once a player is set. With no
	 * player it returns before creating anything, so mSurfaceTexture stays null.
	 */
	public void initMediaPlayer()
	{
		if ( null == mMediaPlayer )
		{
			return;
		}
		
		// Any earlier texture is deleted and m_TexID zeroed, so the branch below always runs and
		// each call creates a fresh texture. Actors built before this call keep the old id.
		if ( m_TexID > 0 )
		{
			GLES20.glDeleteTextures( 1, new int[]{ m_TexID }, 0 );
			m_TexID = 0;
		}
		
		if ( m_TexID <= 0 )
		{
			if( !Thread.currentThread().getName().contains("GL") )
			{
				throw new RuntimeException( "Must instance in a GLThread !!!!!!" );
			}
			
			m_TexID = createTextureID();
		}
				
		mSurfaceTexture = new SurfaceTexture( m_TexID );
		mMediaPlayer.create( mSurfaceTexture );
		
		// The four callbacks read the listener fields at call time, so those listeners can be set
		// before or after this method.
		mMediaPlayer.setOnFrameAvailableListener( new IMediaPlayer.OnVRFrameAvailableListener() {
			
			@Override
			public void onVRFrameAvailable() 
			{
				// Raising mNeedUpdate makes the next updateMediaDraw fetch a new transform matrix.
				mNeedUpdate = true;
				
				if ( null != mNVRService )
				{
					mNVRService.notifyVideoFrameUpdate();
				}
				
				if ( null != m_AvaiableListener )
				{
					m_AvaiableListener.onVRFrameAvailable();
				}
			}
		});
		
		mMediaPlayer.setOnVideoSizeChangedListener( new IMediaPlayer.OnVideoSizeChangedListener() {
			
			@Override
			public void OnVideoSizeChanged(int width, int height) 
			{
				// Sizing applies only to rectangle shapes; spheres keep their geometry.
				if ( m_ShpaeType == VRPlayerShape.VideoPlayerShape_Rect )
				{
					m_HasFinish = true;
					float fScale = 1.0f;
					
					// Every clip mode computes height / width of the full decoded frame. Example:
					// 1920x1080 gives 0.5625, and with m_ScaleHeight 1 both actors are resized to
					// 0.5625.
					if ( m_ClipMode == VideoTextureClipWay.VideoTextureClipWayNone  )
					{
						fScale = height / ( float )( width );
					}
					else if ( m_ClipMode == VideoTextureClipWay.VideoTextureClipWayUp_dDown )
					{
						fScale = height / ( float )( width );
					}
					else if ( m_ClipMode == VideoTextureClipWay.VideoTextureClipWayRight_Left )
					{
						fScale = height / ( float )( width );
					}
					
					m_Proportion = fScale;
					
					if (null != m_XVideoPlayerLeft )
					{
						m_XVideoPlayerLeft.resize( fScale * m_ScaleHeight );
					}
					
					if ( null != m_XVideoPlayerRight )
					{
						m_XVideoPlayerRight.resize( fScale * m_ScaleHeight );
					}
				}
				
				if ( null != m_OnVRVideoSizeChangeListener )
				{
					m_OnVRVideoSizeChangeListener.OnVideoSizeChanged( width , height );
				}
			}
		});
		
		mMediaPlayer.setOnVRPlayerCompleteListener( new IMediaPlayer.OnVRPlayerCompleteListener() {
			
			@Override
			public void onVRPlayerCompleteComplete()
			{
				if ( null != m_VideoCompleteLister )
				{
					m_VideoCompleteLister.onVRPlayerCompleteComplete();
				}
			}
		} );
		
		mMediaPlayer.setOnVRSeekComleteListener( new IMediaPlayer.OnVRSeekComleteListener() {
			
			@Override
			public void onVRSeekToComplete()
			{
				if ( null != m_SeekCompleteListener )
				{
					m_SeekCompleteListener.onVRSeekToComplete();
				}
			}
		} );
	}


	public IMediaPlayer getMediaPlayer()
	{
		
		return mMediaPlayer;
	}
	
	/**
	 * Converts milliseconds to the fraction seekTo takes. Example: 30000 ms of a 120000 ms video
	 * gives 0.25.
	 */
	public void setCurrentPosition( int nProcessMs )
	{
		if ( !isSceneReady )
        {  
            return; 
        }
		
		float fProcess = nProcessMs / ((float)mMediaPlayer.getDuration());
		mMediaPlayer.seekTo( fProcess );
	}
	
	/**
	 * Inverse of setCurrentPosition: a fraction of 0.25 with a 120000 ms duration returns 30000,
	 * truncated to int. Returns 0 before the scene is ready.
	 */
	public int getCurrentPosition()
	{
		if ( !isSceneReady )
        {  
            return 0; 
        }
		
		return (int)( mMediaPlayer.getCurrentPositionProcess() * mMediaPlayer.getDuration() );
	}
	
	/**
	 * Duration as the player reports it, which the conversions above treat as milliseconds; 0
	 * before the scene is ready.
	 */
	public int getVideoTotalTime()
	{
		if ( !isSceneReady )
        {  
            return 0; 
        }
		
		return mMediaPlayer.getDuration();
	}
	
	public int getVideoHeight()
	{
		if ( !isSceneReady )
        {  
            return 0; 
        }
		
		return mMediaPlayer.getVideoHeight();
	}
	
	public int getVideoWidth()
	{
		if ( !isSceneReady )
        {  
            return 0; 
        }
		
		return mMediaPlayer.getVideoWidth();
	}
	/**
	 * Starts from the beginning, fraction 0.
	 */
	public void play( String path )
	{
		play( path , 0  );
	}
	/**
	 * Rejects a missing player or a start fraction outside 0 to 1 without recording the path. It
	 * does not check isSceneReady.
	 */
	public void play( String path, float fstartProcess)
	{
		if ( mMediaPlayer == null || fstartProcess > 1.0f||fstartProcess<0.0f )
		{
			return;
		}
		boolean param = mMediaPlayer.play(path, fstartProcess);
		
		// Video mode and the hidden gaze cursor follow only when the player reports that playback
		// began.
		if ((null != mNVRService) && (param)) {
			mNVRService.startVideoMode();
			renderer.hideGaze(0);
		}
		// Recorded even when the player's play returned false.
		m_VideoPath = path;
	}
	
	/**
	 * Moves both actors to depth fDis. Throws NullPointerException if no init has created the
	 * actors.
	 */
	public void setTransform( float fDis )
	{
		m_XVideoPlayerLeft.setCenterZ( fDis );
		m_XVideoPlayerRight.setCenterZ( fDis );
	}
	
	/**
	 * Passes fSize to both actors' setReSizeRect; needs the actors to exist.
	 */
	public void setSize( float fSize )
	{
		m_XVideoPlayerLeft.setReSizeRect( fSize );
		m_XVideoPlayerRight.setReSizeRect( fSize );
	}
	
	/**
	 * Partial sphere with a caller-chosen part per eye; the clip mode follows the left eye. Decode
	 * mode and enabled state are left untouched.
	 */
	public boolean initSubSphereMode( XVec3 center, float radius, float minLongitudeAngle, float maxLongitudeAngle, float minLatitudeAngle, float maxLatitudeAngle,
			VRTextureShowPart leftEyeShowType, VRTextureShowPart rightEyeShowType) {
		if ( m_Init )
		{
			return false;
		}
		
		setClipMode( leftEyeShowType );
		
		m_ShpaeType = VRPlayerShape.VideoPlayerShape_SubSphere;

		m_LeftEyeShowPart = leftEyeShowType;
		m_RightEyeShowPart = rightEyeShowType;
		
		initVideoPlayer();
		
		m_XVideoPlayerLeft.initWithSubSphereInfo( getTexType( leftEyeShowType ) , m_TexID ,  center , radius , 
				minLongitudeAngle , maxLongitudeAngle , minLatitudeAngle , maxLatitudeAngle );
		
		m_XVideoPlayerRight.initWithSubSphereInfo( getTexType( rightEyeShowType ) , m_TexID ,  center , radius , 
				minLongitudeAngle , maxLongitudeAngle , minLatitudeAngle , maxLatitudeAngle );
		
		m_Init = true;
		
		return true;
	}
	/**
	 * Same 0 to 1 range check as play, but with no path; video mode is entered only if the player
	 * reports success.
	 */
	public void playMultiSection(float fstartProcess)
	{
		if ( mMediaPlayer == null ||fstartProcess > 1.0f||fstartProcess<0.0f )
		{
			return;
		}
		boolean param = mMediaPlayer.playMultiSection(fstartProcess);
		if ((null != mNVRService) && (param)) {
			mNVRService.startVideoMode();
			renderer.hideGaze(0);
		}
	}
	
}
