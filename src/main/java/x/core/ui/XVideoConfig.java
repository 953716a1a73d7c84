/*
 * Groups the enums and plain field holders that describe how a video is shown: the 3D image
 * layout, texture clipping, which texture part appears, and the player surface shape. Per-shape
 * geometry holders cover rectangle, sphere and sub-sphere. The holders are non-static inner
 * classes, so creating one requires an XVideoConfig instance.
 */
package x.core.ui;

import x.core.util.XVec2;
import x.core.util.XVec3;

public class XVideoConfig{

	public enum Image3DViewType
	{
		Image3DViewType_Vertical,
		Image3DViewType_Horizontal
	};
	
	public enum VideoTextureClipWay
	{
		VideoTextureClipWayNone,
		VideoTextureClipWayUp_dDown,
		VideoTextureClipWayRight_Left,
	};
	
	public enum VRTextureShowPart {
		VideoPlayerShowPart_All,
		VideoPlayerShowPart_Left, 
		VideoPlayerShowPart_Right,
		VideoPlayerShowPart_Up, 
		VideoPlayerShowPart_Down
	}
	
	public enum VRPlayerShape
	{
		VideoPlayerShape_Null,
		VideoPlayerShape_Rect,
		VideoPlayerShape_Sphere,
		VideoPlayerShape_HalfSphere,
		VideoPlayerShape_SubSphere
	};
	
	public class RectConfig
	{
		public XVec3 m_Center;
		public XVec2 m_Size;
		public XSpaceRect m_Pose;
	};
	
	public class SphereShapeConfig
	{
		public XVec3 m_Cneter;
		public float m_SphereR;
	};
	
	/**
	 * Its angle range fields match the begin and end vertical and horizontal angles that
	 * XSubSphereVideoPlayer stores.
	 */
	public class SubSphereConfig
	{
		public XVec3 m_Cneter;
		public float m_SphereR;
		public float m_beginVertical;
		public float m_endVertical;
		public float m_beginhorizontal;
		public float m_endhorizontal;
	};
}
