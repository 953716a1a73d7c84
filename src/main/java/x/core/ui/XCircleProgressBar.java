/*
 * A circular progress actor that keeps a value mCurrentProcess clamped to [0, mMax] and a fraction
 * process (value divided by mMax) that drives redraws. Native JSON can set its background, size,
 * opacity, id, visibility and fraction. While loading, act advances the value by mLoadingStep once
 * every mLoadingStepTime ms and wraps it at mMax, which makes the animation loop. startLoading
 * turns on the per-frame act callbacks and stopLoading turns them off.
 */
package x.core.ui;

import android.text.TextUtils;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * A circular progress bar on the UI, which can also run a looping loading animation.
 */
public class XCircleProgressBar extends XActor{
	
	public String bgName = "black.png";
	public float size = 0.2f;

	public XCircleProgressBar(long ref){
		super(ref);
	}
	
	public XCircleProgressBar(float circleSize, String bgName, float currentProcess, float maxProcess){
		this.bgName = bgName;
		this.size = circleSize;
		process = 0f;
		
		// Field initializers run before this body even though they appear later in the class, so
		// mMax stays 1 unless maxProcess is positive.
		if(maxProcess>0){
			mMax = maxProcess;
		}
		
		if(currentProcess>0){
			mCurrentProcess = currentProcess;
			this.setCurrentProcess(mCurrentProcess);
		}
	}
	
	public XCircleProgressBar(float circleSize, String bgName, float currentProcess){
		this(circleSize, bgName, currentProcess, 1f);
	}
	
	public float mMax = 1;
	public float mCurrentProcess = 0f;
	public float mLoadingStep = 0.05f;	//应该能够被mMax整除
	public long mLoadingStepTime = 200;	//milliseconds
	public long mLastLoadingTime = 0 ;
	public boolean isLoading = false;
	
	public float process = 0.0f;
	
	private float getCurrentProcessButtonProcess(){
		return this.process;
	}
	
	public float getCurrentProcess(){
		return this.mCurrentProcess;
	}
	
	public boolean isLoading(){
		return isLoading;
	}
	
	/**
	 * Example: with mMax 2, a value of 3 is clamped to 2 and the fraction is 1.0, while -1 becomes
	 * 0 and gives 0.0.
	 */
	public void setCurrentProcess(float value){
		if(mMax<0){
			mMax = 1;
		}
		
		if(value<0){
			value = 0;
		}
		
		if(value>mMax){
			value = mMax;
		}
		
		mCurrentProcess = value;
		
		setCurrentProcessButtonProcess(mCurrentProcess/mMax);
	}
	
	@Deprecated
	public void setCurrentProcessButtonProcess(final float process){
		// Only a changed fraction triggers a redraw.
		if(this.process!=process){
			this.process = process;
			invalidate(100);
		}
	}
	

	
	@Override
	public void setInfoFromNative(final String info, final int location, final String script, boolean sync) {
		super.setInfoFromNative(info, location, script, sync);
		// The JSON is parsed on the GL thread, and sync is passed along to it; any missing key
		// throws and skips the remaining assignments.
		XUI.getInstance().runOnGLThread(new Runnable() {
			@Override
			public void run() {
				try {
					JSONObject jsonObject = new JSONObject(info);
					JSONObject sceneObject = jsonObject.getJSONObject("SceneObject");
					
					if (sceneObject != null) {
						String strImg = sceneObject.getString("BackImg");
						float process = (float)sceneObject.getDouble("Process");
						// This sets the fraction directly and leaves mCurrentProcess unchanged.
						XCircleProgressBar.this.process = process;
						
						if(!TextUtils.isEmpty(strImg)) {
							if (strImg.contains("Plists")) {
								// Example: for "a/Plists/x.png" only "x.png" is kept.
								int pos = strImg.lastIndexOf("/");
								if (pos > 0) {
									XCircleProgressBar.this.bgName = strImg.substring(pos + 1);
								}
							} else {
								if(XUI.Location.values()[location]==XUI.Location.SDCARD) {
									// For SD card resources the third argument is prepended as a
									// path prefix.
									XCircleProgressBar.this.bgName = script + strImg;
								} else {
									XCircleProgressBar.this.bgName = strImg;
								}
							}
						}
						
						JSONArray sizeArray = sceneObject.getJSONArray("Size");
						if (sizeArray != null) {
							XCircleProgressBar.this.size = (float)sizeArray.getDouble(0);
						}
						
						// opacity
						int opacity = sceneObject.getInt("Opacity");
						// Example: an Opacity of 80 gives an alpha of 0.8.
						XCircleProgressBar.this.alpha = opacity/100.0f;
						
						XCircleProgressBar.this.name = sceneObject.getString("ID");
						
						if (!sceneObject.getBoolean("Visible")) {
							XCircleProgressBar.this.setEnabled(false);
						}
					}

				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}, sync);
	}

	@Override
	public int getUIType() {
		return 17;
	}
	

	@Override
	public boolean act(float delta) {
		if(!isLoading){
			return false;
		}
		
		if(System.currentTimeMillis()-mLastLoadingTime>mLoadingStepTime){
			// Example: with step 0.05, mMax 1 and current 0.98, the new value is 1.03 % 1 = 0.03.
			setCurrentProcess((mCurrentProcess + mLoadingStep)%mMax);
			mLastLoadingTime = System.currentTimeMillis();
			return true;
		}
		return false;
	}
	
	/**
	 * 开始播放动画
	 * @param step 每次变化的步进值
	 * @param stepTime 时间单位（毫秒）
	 */
	public void startLoading(float step, long stepTime){
		// While loading is already running, a second call is ignored, including a new step or
		// stepTime, until stopLoading runs.
		if(isLoading){
			return;
		}
		isLoading = true;
		if(this.mLoadingStep<0||this.mLoadingStepTime<0){
			throw new IllegalArgumentException("invalid progressbar step and step time");
		}
		// Starting the clock now delays the first step by one stepTime.
		mLastLoadingTime = System.currentTimeMillis();
		
		mLoadingStep = step;
		mLoadingStepTime = stepTime;
		this.setEnableActCallback(true);
	}

	public void stopLoading() {
		if(!isLoading){
			return;
		}
		isLoading = false;
		this.setEnableActCallback(false);
	}
}
