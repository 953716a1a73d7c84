package x.core.ui.surface;

/**
 * 该文件用于配置XSurfaceArea相关参数
 */
public class XSurfaceConfig {

    /**
     * 使用枚举来定义一些状态的类型
     */
    //视频UI播放模式：2D/3D
    public enum Mode {
        MODE_2D, // init 2D component
        MODE_3D, // init 3D component
    }
    //视频格式:普通格式\LR格式\LR全景
    public enum Format {
        TYPE_PLANE,           //普通视频
        TYPE_SEMI_PANORAMA,   //LR视频
        TYPE_PANORAMA,        //LR全景
        TYPE_SPHERE,          //球全景
        TYPE_CUBEMAP_EAC,     //720全景  cubemap
        TYPE_CAPSULE          // 窄视角全景

    }
    //画面布局：全画面、上下、左右
    public enum Layout {
        LAYOUT_FULL,        // 全image
        LAYOUT_VERTICAL,    // 上下
        LAYOUT_HORIZONTAL   // 左右
    }
    //拖拽缩放的类型：左下角、左上角、右下角、右上角、左边缘、右边缘、上边缘、下边缘
    public enum DragScaleDirection {
        LEFT_DOWN_CONNER,   //左下角
        LEFT_UP_CONNER,     //左上角
        RIGHT_DOWN_CONNER,  //右下角
        RIGHT_UP_CONNER,    //右上角
        LEFT_EDGE,          //左边缘
        RIGHT_EDGE,         //右边缘
        TOP_EDGE,           //上边缘
        BOTTOM_EDGE,        //下边缘
        NULL                //无
    }

    /**
     * Chooses which part of a stereo frame is shown. VideoPlayerShowPart_All leaves the frame as
     * decoded.
     */
    public enum VRTextureShowPart {
        VideoPlayerShowPart_All,        //正常，原始效果
        VideoPlayerShowPart_Left,       //左眼画面
        VideoPlayerShowPart_Right,      //右眼画面
        VideoPlayerShowPart_Up,         //上眼画面
        VideoPlayerShowPart_Down,       //下眼画面
    }
}
