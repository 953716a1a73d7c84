/*
 * Integer IDs for setting and reading actor properties. ActorAttributeList holds the IDs shared by
 * every actor kind, from 0 to 29. Each nested list for one actor kind extends it, so it inherits
 * those names and adds its own IDs from 100 upward, or in blocks at 500, 550 and 560.
 */
package x.core.interfaces;

public interface UIAttributeList {
	interface ActorAttributeList {
		/**设置/获取 透明度 浮点*/
		static final int ALPHA = 0x00000000;
		/**
		 * Each base ID is ALPHA plus an offset, and with ALPHA at 0 the value is the offset
		 * itself, so CENTER_POSITION is 2. Offset 1 has no constant. DIS_COMPUTE (12) is declared
		 * before TOWARDORGIN (11), so declaration order is not value order.
		 */
		static final int CENTER_POSITION = ALPHA + 2;
		/**设置/获取 旋转角度 浮点*/
		static final int ROTATION = ALPHA + 3;
		/**设置 旋转角度 浮点*/
		static final int ROTATION_CENTER = ALPHA + 4;
		/**设置/获取 缩放倍数 浮点*/
		static final int SCALE = ALPHA + 5;
		/**设置 相对缩放 浮点*/
		static final int SCALE_CENTER = ALPHA + 6;
		/**获取 尺寸*/
		static final int SIZE = ALPHA + 7;

		/**设置/获取 控件是否可用  布尔*/
		static final int ENABLE = ALPHA + 8;
		/**设置 布局*/
		static final int LAYOUTPARAM = ALPHA + 9;
		/**设置/获取 控件是否被选择 布尔*/
		static final int SELECTION = ALPHA + 10;
		/**获取相距原点的距离*/
		static final int DIS_COMPUTE = ALPHA + 12;
		/**面向原点，布尔 变换旋转角度*/
		static final int TOWARDORGIN = ALPHA + 11;
		static final int SD_MODE = ALPHA + 13;
		static final int FOLLOW_ADAPT = ALPHA + 14;
		static final int POSITIONAL = ALPHA + 15;
		/**拖拽*/
		static final int DRAG_ENABLE = ALPHA + 16;
		/**旋转不渲染*/
		static final int ROTATION2 = ALPHA + 17;
		/**局部坐标系旋转*/
		static final int ROTATION_LOCAL = ALPHA + 18;
		/**拖动设置距离*/
		static final int DRAG_DIS_MOVE = ALPHA + 19;
		/**重置Matrix*/
		static final int RESET_TRANSFORM_MATRIX = ALPHA + 20;
		/**重置拖拽*/
		static final int RESET_DRAG_LOCATION = ALPHA + 21;
		/**设置/获取设置旋转角度,世界角度*/
		static final int ROTATIONTO_LOCAL = ALPHA + 22;
		static final int BATCH_ROTATION_SCALE = ALPHA + 23;
		static final int BATCH_SYNC_TRANSFORM = ALPHA + 24;
		static final int MOVE_TO_GAZE = ALPHA + 25;
		static final int LOCK_IN_EYE = ALPHA + 26;
		/**放大本身大小*/
		static final int SCALEBY= ALPHA + 27;
		/**
		 * DRAG_NEW at 28 sits below OVERLAY_STATUS at 29, the highest base ID; every subtype ID
		 * stays above it, so none clashes with an inherited name.
		 */
		static final int DRAG_NEW = ALPHA + 28;
		/** 获取/设置 带有overlay属性的控件是否启用该属性*/
		static final int OVERLAY_STATUS = ALPHA + 29;
	}
	
	/**
	 * Label IDs run 100 to 118 without gaps. The value 100 is TEXT here and IMAGE_NAME in
	 * ImageAttributeList, so a value only has one meaning together with its list.
	 */
	interface LabelAttributeList extends ActorAttributeList {
		static final int TEXT = 100;
		static final int TEXT_COLOR = 101;
		static final int MARQUEE = 102;
		static final int MAXLINE = 103;
		static final int ALIGN = 104;
		static final int ARRANGEMENTMODE = 105;
		static final int SPACE = 106;
		static final int TEXTSUBCOLOR = 107;
		static final int TEXTSTYLE = 108;
		static final int MARGINSIZE = 109;
		static final int MARGINCENTER = 110;
		/**
		 * MOVEUP is 112 and MOVEDOWN 111, the reverse of their declaration order.
		 */
		static final int MOVEUP = 112;
		static final int MOVEDOWN = 111;
		static final int TEXT_IMAGE_PATH = 113;
		static final int TEXTMOVESTEP = 114;
		static final int CURSORWIDTH = 115;
		static final int CURSORCOLOR = 116;
		static final int TEXT_INFO_BATCH = 117;
		static final int TEXT_SINGLECOLORENABLE = 118;
	}
	
	/**
	 * Image IDs use 100 to 109, the same range as the label IDs.
	 */
	interface ImageAttributeList extends ActorAttributeList {
		static final int IMAGE_NAME = 100;	
		static final int PROGRESS = 101;
		static final int IMAGE_SINGLECOLORENABLE = 102;
		static final int IMAGE_SUB_UV = 103;
		/**是否启用透明度*/
		static final int IMAGE_ALPHABLENDER = 104;
		static final int IMAGE_ISENABLEWAVEANIM = 105;
		static final int IMAGE_ISENABLESPOTLIGHT = 106;
		static final int IMAGE_GET_SPOTLIGHT_RATIO = 107;
		static final int IMAGE_SPOTLIGHT_MODE = 108;
		static final int IMAGE_SPOTLIGHT_WORLDPOS = 109;
	}

	/**
	 * PROCESS is 100 in both progress-bar lists and clashes with no inherited base ID below 30.
	 */
	interface ProcessBarAttributeList extends ActorAttributeList {
		/**设置/获取 进度*/
		static final int PROCESS = 100;
		/**借用Image 进度*/
		static final int IMAGE = 101;
	}

	interface CircleProgressBarAttributeList extends ActorAttributeList {
		/**设置/获取 进度*/
		static final int PROCESS = 100;

	}
	/**
	 * ANIMATION_INFO takes 100 though it is declared last; the other IDs here run 101 to 106.
	 */
	interface ImageTextAttributeList extends ActorAttributeList {
		static final int IMAGE_NAME_SELECTED = 101;  	
		static final int IMAGE_NAME_UNSELECTED = 102;
		static final int TITLE_SELECTED = 103;  	
		static final int TITLE_UNSELECTED = 104; 
		static final int TITLE_COLOR_SELECTED = 105;
		static final int TITLE_COLOR_UNSELECTED = 106;
		/**动画数据，填入一个所有图片名的列表*/
		static final int ANIMATION_INFO = 100;
	}
	
	/**
	 * This list and the next three each define a single ID at 100.
	 */
	interface SubSphereAttributeList extends ActorAttributeList {
		static final int IMAGE_NAME = 100; 
	}
	
	interface ToastAttributeList extends ActorAttributeList {
		static final int POSITION = 100;
	}
	
	interface GroupAttributeList extends ActorAttributeList {
		static final int CHILD = 100;
	}
	
	interface VideoPlayerAttributeList extends ActorAttributeList {
		static final int RESIZERECT = 100;
	}
	
	interface StaticModelActorAttributeList extends ActorAttributeList {
		static final int FILENAME = 100; 
		static final int TRANSFORM = 101;
		static final int ROTATEBY = 102;
		static final int ROTATE_MATRIX = 103;
		static final int MVP_MATRIX = 104;
	}
	
	/**
	 * Adds no IDs, so only the inherited base IDs apply to list-view actors.
	 */
	interface ActorListViewAttributeList extends ActorAttributeList{
		
	}
	
	/**
	 * The model, particle and skybox lists use 500 to 501, 550 to 557 and 560 instead of 100.
	 */
	interface ModelActorAttributeList extends ActorAttributeList {
		static final int PROCESS = 500; 
		static final int DETECTOR = 501;
	}
	
	interface SkyboxActorAttributeList extends ActorAttributeList {
		static final int COMPLETE = 560; 
	}
	
	interface ParticleActorAttributeList extends ActorAttributeList {
		static final int PARTICLE_COLOR = 550; 
		static final int PARTICLE_FLOORPOSITION = 551;
		static final int PARTICLE_SPEED = 552; 
		static final int PARTICLE_RADIUS = 553; 
		static final int PARTICLE_SIZE = 554; 
		static final int PARTICLE_SHAKE = 555; 
		static final int PARTICLE_RESOUCE = 556; 
		static final int PARTICLE_COUNT = 557; 
	}
	
	/**
	 * Geometry IDs run 100 to 108 without gaps.
	 */
	interface GeometryAttributeList extends ActorAttributeList{
		static final int CUBESIZE = 100;
		static final int SPHERERADIUS = 101; 
		static final int ANNULUSPARAMETER = 102;
		static final int RINGPARAMETER = 103;
		static final int POLYGONPARAMETER = 104;
		static final int RECTSIZE = 105;
		static final int CONEPARAMETER = 106;
		static final int GEOMETRYCOLOR = 107;
		static final int LINESVETEX = 108;
	}
}
