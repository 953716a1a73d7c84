/*
 * Shows a small dialog holding one image whose frames are driven by four frame animations built
 * from numbered asset images. Showing the dialog starts the begin sequence, frames 21 to 44 played
 * once. Its end listener chains into the repeat loop, frames 45 to 52, whose frame interval
 * follows the volume passed to setVoiceAnimFrame. startVoiceEndAnim plays frames 53 to 74 once and
 * then hands off to the looping recognition sequence, frames 75 to 104. Each animation is built on
 * first use and reused afterwards, and currentAnimVoice names the last one started, which
 * cancelVoiceAnim stops on dismiss.
 */
package x.core.util.dialog;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.view.Gravity;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

import x.core.constant.Constant;
import x.core.listener.IXActorAnimationListener;
import x.core.ui.XActor;
import x.core.ui.XActorGroup;
import x.core.ui.XDialog;
import x.core.ui.XImage;
import x.core.ui.XUI;
import x.core.ui.animation.XAnimation;
import x.core.ui.animation.XFrameImageAnimation;
import x.core.util.SystemInfoDialogUtil;

public class SysVoiceDialog extends XDialog {
	
	//动画帧速
	public static int ANIM_TIME_NORMAL = 30;
	/**
	 * The repeat loop's slowest interval: it is the loop's starting interval and the one used at
	 * volume 0.
	 */
	public static int ANIM_TIME_MAX = 50;  //表示音量为：0
	/**
	 * The fastest interval, reached at volume 50 or above.
	 */
	public static int ANIM_TIME_MIN = 5;   //表示音量为：50
	
	//动画
	public XFrameImageAnimation animVoice_begin = null;
	public XFrameImageAnimation animVoice_repeat =null;
	public XFrameImageAnimation animVoice_end = null;
	public XFrameImageAnimation animVoice_recog = null;
	/**
	 * Set by every start method; setVoiceAnimFrame compares it with animVoice_repeat to tell
	 * whether the loop is running.
	 */
	public XFrameImageAnimation currentAnimVoice; //当前动画的引用
	
	
	/**
	 * When systemDialogPosition is not 1, the scale is halved and the depth becomes -5 times that
	 * scale, so position 2 gives rate 1 and z -5; otherwise the depth comes from
	 * SystemInfoDialogUtil.
	 */
	public SysVoiceDialog(String type) {
		super(type);
		float rate = Constant.systemDialogPosition;
		float z0 = SystemInfoDialogUtil.getInstance().getDialogZ();
		if(Constant.systemDialogPosition != 1){
			rate = Constant.systemDialogPosition/2;
			z0 = -5.0f * rate;
		}	
		
		List<XActor> list_children = new ArrayList<XActor>();
		
		// The child is named so that every animation method can find it again with getChild.
		XImage image = new XImage("00021.png");
		image.setName("anim_image");
		image.setSize(1 * rate, 1 * rate);
		list_children.add(image);
		initChildren(list_children);
		
		setCenterPosition( 0 * rate, 0 * rate, z0 * 1);
		setName("voice");
		setSize(1 * rate, 1 * rate);
		
		image.setLayoutParam(new XActorGroup.LayoutParam(0 * rate, -0.5f * rate, 0.02f, Gravity.TOP | Gravity.LEFT));
	}
	
	/**
	 * Draws a filled anti-aliased rounded rectangle into a bitmap 4 pixels larger in each
	 * dimension, leaving a 2-pixel transparent margin on every side; e.g. 100x40 gives a 104x44
	 * bitmap with the shape spanning 2..102 by 2..42.
	 */
	public static Bitmap getVoiceTransBitmap(int width, int height, int radius, int color) {
		Bitmap bitmap = Bitmap.createBitmap(width + 4, height + 4, Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(bitmap);
		Paint paint = new Paint();
		paint.setAntiAlias(true);
		paint.setColor(color);
		RectF rectf = new RectF(2, 2, width + 2, height + 2);
		canvas.drawRoundRect(rectf, radius, radius, paint);
		return bitmap;
	}
	
	@Override
	public void onDismiss() {
		super.onDismiss();
		// Stops whichever of the four animations was started last.
		cancelVoiceAnim();
	}
	
	@Override
	public void onShow() {
		super.onShow();
		startVoiceBeginAnim();
	}
	
	//-----------------------
	//私有方法
	//-----------------------
	
    private void startVoiceRecogAnim(){
		//动态生成动画的图片名称
		if(animVoice_recog == null){
			List<String> list = new ArrayList<String>();
			DecimalFormat df = new DecimalFormat();
			df.applyPattern("00000");
			// The pattern zero-pads to five digits, so i = 75 yields "00075.png"; this gives 30
			// frames ending at "00104.png".
			for (int i = 75; i < 105; i++) {
				list.add(df.format(i)+".png");
			}
			//创建动画
			animVoice_recog = new XFrameImageAnimation(list, XUI.Location.ASSETS, ANIM_TIME_NORMAL, -1);
		}
		
		//动画执行
		XImage image = (XImage)getChild("anim_image");
		image.startImageFrameAnimation(animVoice_recog);
		this.currentAnimVoice = animVoice_recog;
	}
    
	private void startVoiceRepeatAnim(){
		//动态生成动画的图片名称
		if(animVoice_repeat == null){
			List<String> list = new ArrayList<String>();
			DecimalFormat df = new DecimalFormat();
			df.applyPattern("00000");
			// Eight frames, "00045.png" to "00052.png", starting at ANIM_TIME_MAX until
			// setVoiceAnimFrame speeds them up.
			for (int i = 45; i < 53; i++) {
				list.add(df.format(i)+".png");
			}
			//创建动画
			animVoice_repeat = new XFrameImageAnimation(list, XUI.Location.ASSETS, ANIM_TIME_MAX, -1);
		}
		
		//动画执行
		XImage image = (XImage)getChild("anim_image");
		image.startImageFrameAnimation(animVoice_repeat);
		this.currentAnimVoice = animVoice_repeat;
	}
	
	/**
	 * 语音动画取消接口
	 */
	public void cancelVoiceAnim(){
		XImage image = (XImage)getChild("anim_image");
		image.cancelImageFrameAnimation(this.currentAnimVoice);
	}
	/**
	 * 设置重复动画的帧速，由音量决定：目前设计：音量MAX 为：5 MIN 为50
	 * 说明：值越小动画播放速度越快
	 * @param volume0 音量值，取值范围：0-50，长度暂定50
	 */
	public void setVoiceAnimFrame(int volume0){
		// Only the running repeat loop is retuned; the null check stops a false match when both
		// fields are still null before any animation exists.
		if(this.currentAnimVoice == this.animVoice_repeat && this.currentAnimVoice != null){ //如果当前的动画是重复动画
			//根据音量更改动画播放的帧率
			float tmp = 50;
			if(volume0 > tmp){
				tmp = 50;
			}else{
				tmp = volume0;
			}
			// Maps volume linearly to interval as 50 - 45*v/50, truncated; e.g. volume 20 gives 50
			// - 18 = 32, and volume 50 or more gives 5.
			int time = (int) (ANIM_TIME_MAX - ((ANIM_TIME_MAX - ANIM_TIME_MIN) * tmp / 50));
			this.currentAnimVoice.setIntervalTime(time);
		}
	}
	
	public  void startVoiceBeginAnim(){
		//动态生成动画的图片名称
		if(animVoice_begin == null){
			List<String> list = new ArrayList<String>();
			DecimalFormat df = new DecimalFormat();
			df.applyPattern("00000");
			for (int i = 21; i < 45; i++) {
				list.add(df.format(i)+".png");
			}
			//创建动画
			animVoice_begin = new XFrameImageAnimation(list, XUI.Location.ASSETS, ANIM_TIME_NORMAL, 1);
			animVoice_begin.setAnimationListener(new IXActorAnimationListener() {
				
				@Override
				public void onAnimationStart(XAnimation animation) {}
				
				@Override
				public void onAnimationRepeat(XAnimation animation, int repeat) {}
				
				@Override
				public void onAnimationProcess(XAnimation animation, float progress) {}
				
				@Override
				public void onAnimationEnd(XAnimation animation) {
					// Once the one-shot begin sequence finishes, hands over to the repeat loop.
					startVoiceRepeatAnim();
				}
				
				@Override
				public void onAnimationCancel(XAnimation animation) {}
				});
		}
		
		//动画执行
		XImage image = (XImage)getChild("anim_image");
		image.startImageFrameAnimation(animVoice_begin);
		this.currentAnimVoice = animVoice_begin;
	}
	
	public  void startVoiceEndAnim(){
		//动态生成动画的图片名称
		if(animVoice_end == null){
			List<String> list = new ArrayList<String>();
			DecimalFormat df = new DecimalFormat();
			df.applyPattern("00000");
			for (int i = 53; i < 75; i++) {
				list.add(df.format(i)+".png");
			}
			//创建动画
			animVoice_end = new XFrameImageAnimation(list, XUI.Location.ASSETS, ANIM_TIME_NORMAL, 1);
			animVoice_end.setAnimationListener(new IXActorAnimationListener() {
				
				@Override
				public void onAnimationStart(XAnimation animation) {}
				
				@Override
				public void onAnimationRepeat(XAnimation animation, int repeat) {}
				
				@Override
				public void onAnimationProcess(XAnimation animation, float progress) {}
				
				@Override
				public void onAnimationEnd(XAnimation animation) {
					// Once the one-shot end sequence finishes, hands over to the looping
					// recognition sequence.
					startVoiceRecogAnim();
				}
				
				@Override
				public void onAnimationCancel(XAnimation animation) {}
				});
		}
		
		//动画执行
		XImage image = (XImage)getChild("anim_image");
		image.startImageFrameAnimation(animVoice_end);
		this.currentAnimVoice = animVoice_end;
	}
}
