/*
 * Shows a volume dialog with an icon and a progress bar that steps the music stream volume on
 * volume key presses. The constructor reads the stream's current and maximum volume and maps the
 * current value to a step index, volumeIndex, using one of three mappings. Each key press moves
 * the index one step, writes the mapped level back through setStreamVolume, and redraws the bar as
 * volumeIndex/volumecount. onShow and every key press stamp lastShowTime. act pulls the dialog off
 * the dialog stack once two seconds pass without a press while it is the current dialog.
 */
package x.core.util.dialog;

import android.content.Context;
import android.media.AudioManager;
import android.view.Gravity;
import android.view.KeyEvent;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

import x.core.constant.Constant;
import x.core.listener.IXActorKeyEventListener;
import x.core.ui.XActor;
import x.core.ui.XActorGroup;
import x.core.ui.XDialog;
import x.core.ui.XImage;
import x.core.ui.XProgressBar;
import x.core.util.SystemInfoDialogUtil;
import x.core.util.XDialogStackUtil;

public class SysVolumeDialog extends XDialog implements IXActorKeyEventListener{
	public XImage volume;
	public XProgressBar progressBar;
	/**
	 * Step position from 0 up to volumecount; when isOppoSys is true it equals the raw stream
	 * volume.
	 */
	public int volumeIndex; //当前音量的游标位置
	/**
	 * 如果是直接音量模式设置总的音量数量
	 * 如果是原生模式设置倍数
	 */
	public int volumecount = 6; 
	
	public int currentVolume; //当前音量
	
	public int mStreamMaxVolume; //音量的总个数
	/**
	 * Stream units per step under the general strategy, mStreamMaxVolume / 6; e.g. a maximum of 30
	 * gives 5.
	 */
	public int mVolumeInterval;
	public boolean mGeneralStrategy = false; //是否采用通用的音量策略
	public AudioManager mAudioManager = null;
	
	/**
	 * Zero while hidden, which act treats as no timer running.
	 */
	public long lastShowTime = 0;//重置时间
	
	public SysVolumeDialog(){
		super("ns_internal_dialog_rectangle.png");
		// isOppoSys maps steps one to one onto stream levels, hence 16 steps.
		if(isOppoSys()){//设置为OPPO手机需要
			volumecount = 16;
		}
		// mAudioManager must be set before initVolumnIdx, which reads it.
		mAudioManager = (AudioManager)context.getSystemService(Context.AUDIO_SERVICE);
		initVolumnIdx();
		float rate = Constant.systemDialogPosition;
		float size = Constant.systemDialogSize;
		float z0 = SystemInfoDialogUtil.getInstance().getDialogZ();
		// Unlike the plain case, the depth comes from Constant.DIALOG_AR_Z and the scale is
		// doubled.
		if(Constant.systemDialogPosition != 1){
			z0 = Constant.DIALOG_AR_Z ;
			rate = Constant.systemDialogPosition * 2;
		}	
		List<XActor> list = new ArrayList<XActor>();
		//音量提示
		volume = new XImage(volumeIndex==0?"ns_internal_dialog_no_volume.png":"ns_internal_dialog_volume.png");
		volume.setSize(0.15f*rate*size, 0.15f*rate*size);
		list.add(volume);
		//音量进度条
		float percent = volumeIndex*1.0f / volumecount;
		// Clamped to 1 so an index above volumecount still draws a full bar.
		if(percent > 1){
			percent = 1;
		}
		progressBar = new XProgressBar(percent, "ns_internal_dialog_volumeprogress1.png", 
				"ns_internal_dialog_volumeprogress2.png","ns_internal_dialog_volumeprogressBtn.png");
		progressBar.setPrecessBarBtnShowType(2);
		progressBar.setSize(0.8f*rate*size, 0.04f*rate*size);
		progressBar.setName("volumeprogress");
		list.add(progressBar);
		//初始化子控件
		initChildren(list);
		//设置自己
		setCenterPosition( 0 * rate, 0 * rate, z0);
		setSize(1.4f * rate * size, 0.35f * rate * size);
		setAlpha(0.8f);
		setName("volumePowerDialog");
		
		volume.setLayoutParam(new XActorGroup.LayoutParam(-0.5f*rate*size, 0*size, 0.02f*rate*size, Gravity.TOP | Gravity.LEFT));
		progressBar.setLayoutParam(new XActorGroup.LayoutParam(0.1f*rate*size, 0*size, 0.02f*rate*size, Gravity.TOP | Gravity.LEFT));
		//注册音量监听值
		super.setKeyEventListener(this);
		///每次弹出直接弹出，而不弹出坐标不好调整
		setEnableGazeShow(false);
		setEnableActCallback(true);
	}
	
	/**
	 * 设置系统音量大小
	 */
	private void setStreamVolume(){
		if(isOppoSys()){
			mAudioManager.setStreamVolume(AudioManager.STREAM_MUSIC, volumeIndex, AudioManager.FLAG_PLAY_SOUND);
		}else if(mGeneralStrategy){//0,1,2,3,4,5,6
			// Below the top step the level is index times interval, and the top step writes the
			// true maximum; e.g. a maximum of 20 gives interval 3, so step 5 writes 15 and step 6
			// writes 20 rather than 18.
			if(volumeIndex < volumecount){
				mAudioManager.setStreamVolume(AudioManager.STREAM_MUSIC, volumeIndex * mVolumeInterval, AudioManager.FLAG_PLAY_SOUND);
			}else{
				mAudioManager.setStreamVolume(AudioManager.STREAM_MUSIC, mStreamMaxVolume, AudioManager.FLAG_PLAY_SOUND);
			}
		}else{//0,1,2,3,4,5,6
			// Fallback for 15 or fewer levels: steps 0 to 3 write 0, 3, 6 and 9, then 2 per step,
			// so 4 writes 11, 5 writes 13 and 6 writes 15.
			if(volumeIndex < 4){
				mAudioManager.setStreamVolume(AudioManager.STREAM_MUSIC, volumeIndex * 3, AudioManager.FLAG_PLAY_SOUND);
			}else{
				mAudioManager.setStreamVolume(AudioManager.STREAM_MUSIC, (volumeIndex - 3) * 2 + 9, AudioManager.FLAG_PLAY_SOUND);
			}	
		}
		if(volumeIndex == 0){
			volume.setImageName("ns_internal_dialog_no_volume.png");
		}else{
			volume.setImageName("ns_internal_dialog_volume.png");
		}
	}
	
	@Override
	public boolean act(float delta) {
		if(isEnabled()){
			if(XDialogStackUtil.getCurrentDialog()!=null && lastShowTime!=0
					&& "volumePowerDialog".equals(XDialogStackUtil.getCurrentDialog().getName())){
				// Closes after 2000 ms without a show or key press.
				if(System.currentTimeMillis()-lastShowTime>2000){//大于2s自动消失
					XDialogStackUtil.pullDialog();
				}
			}
		}
		// Returns false in every case.
		return false;
	}
	  
	  public String getSystemProperty(String key, String defaultValue) {
	        String value = defaultValue;
	        try {
	            // Reads a system property by reflection; any failure leaves defaultValue as the
	            // result.
	            Class<?> c = Class.forName("android.os.SystemProperties");
	            Method get = c.getMethod("get", String.class, String.class);
	            value = (String) (get.invoke(c, key, defaultValue));
	        } catch (Exception e) {
	        }
	        return value;
	    }
	public void initVolumnIdx(){
		currentVolume = mAudioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
		mStreamMaxVolume = mAudioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
		mGeneralStrategy = mStreamMaxVolume>15;
		mVolumeInterval = mStreamMaxVolume / 6;
		if(isOppoSys()){
			volumeIndex = currentVolume;
		}else if(mGeneralStrategy){ //采用通用的策略规则
			if(currentVolume == 0){
				volumeIndex = 0;
			}else if(currentVolume < mStreamMaxVolume){
				// Inverse of the general mapping: e.g. maximum 20, interval 3, current 10 gives
				// 9/3 + 1 = 4, capped at volumecount.
				volumeIndex = Math.min((currentVolume-1) / mVolumeInterval+1, volumecount);
			}else{
				volumeIndex = volumecount;
			}
		}else{
			if(currentVolume == 0){
				volumeIndex = 0;
			}else if(currentVolume <=9){
				// Inverse of the fallback mapping: levels 1-3 give 1, 4-6 give 2 and 7-9 give 3;
				// above 9 it is current/2 - 1, so 13 gives 5 and 15 gives 6.
				volumeIndex = (currentVolume-1)/3 + 1;
			}else{
				volumeIndex = currentVolume / 2 - 1;
			}
		}
	}
	public boolean isOppoSys(){
		// The default is empty, so a missing property yields false.
		String val = getSystemProperty("ro.brisato.product.model", "");
		if(val!=null && val.contains("OPPO")){
			return true;
		}else {
			return false;
		}
	}
	@Override
	public void onDismiss() {
		super.onDismiss();
		lastShowTime = 0;
	}

	@Override
	public void onShow() {
		super.onShow();
		// Starts the two-second auto-close timer checked in act.
		lastShowTime = System.currentTimeMillis();
	}
	
	/**
	 * 音量减少
	 */
	public void volumeDown() {
		// Stops at 0, as volumeUp stops at volumecount, so the stream is not rewritten at either
		// bound.
		if(volumeIndex>0){
			volumeIndex--;
			setStreamVolume();
		}
		
	}
	
	public void volumeUp() {
		if(volumeIndex<volumecount ){
			volumeIndex++;
			setStreamVolume();
		}
	}
	@Override
	public boolean onKeyDown(int keyCode) {
		if(mAudioManager == null){
			return false;
		}
		if (keyCode == KeyEvent.KEYCODE_VOLUME_DOWN) {
			volumeDown();
			if (progressBar != null) {
				float perc = volumeIndex*1.0f / volumecount;
				if(perc >= 1){
					perc = 1;
				}
				progressBar.setProcess(perc);
			}
			// Each press restarts the two-second timer.
			lastShowTime = System.currentTimeMillis();
			if(isClickResetPosition && !isGazeInner() && !isEnabled()){
				moveToGazePosition();
			}
			return true;
		} else if (keyCode == KeyEvent.KEYCODE_VOLUME_UP) {
			volumeUp();
			if (progressBar != null) {
				float perc = volumeIndex*1.0f / volumecount;
				if(perc >= 1){
					perc = 1;
				}
				progressBar.setProcess(perc);
			}
			lastShowTime = System.currentTimeMillis();
			if(isClickResetPosition && !isGazeInner() && !isEnabled()){
				moveToGazePosition();
			}
			return true;
		}
		// Other keys are left unconsumed.
		return false;
	}
	@Override
	public boolean onKeyUp(int keyCode) {
		
		// Key releases are never consumed.
		return false;
	}
}
