/*
 * Holds app-wide state for a stereo-rendered app and links the Android activity, the renderer and
 * the scenes it runs. Activity callbacks such as onCreate, onNewIntent, onActivityResult and
 * onRequestPermissionsResult store data here. The scene side picks that data up later through
 * notifySceneResult and onSceneResume, so a scene receives results only after it resumes. Activity
 * launches go through one startAppActivity method that runs on the UI thread, sometimes behind a
 * fade effect, and a busy flag blocks overlapping launches. Device queries such as the channel
 * code and skybox parameters go to a VR manager that is fetched lazily from the context, and the
 * non-final methods returning constants serve as defaults a subclass can override.
 */
package x.core;

import android.app.IBrisatoVRManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;

import com.brisato.lib.vr.BrisatoVR;
import com.brisato.service.BrisatoOSService;
import com.brisato.service.BrisatoService;
import com.brisato.service.BrisatoTask;

import java.util.ArrayList;
import java.util.List;

import x.core.constant.Constant;
import x.core.manager.ControlManager;
import x.core.ui.XBaseScene;
import x.core.util.XEngineSceneUtil;
import x.core.util.XLog;
import x.core.util.XUtils;

/**
 * you can set APP global state, and do something, override methods.
 */
public class GlobalApplication
{
	/** 绘制模式 */
	public static final int FRAME_REFRESH_PERFORMANCE = 0;
	/** 绘制模式 */
	public static final int FRAME_REFRESH_VIDEO = 1;
	/** 绘制模式 */
	public static final int FRAME_REFRESH_NORMAL = 2;
	/**
	 * Platform labels; PLATFORM_VR is also the fallback channel code when the manager gives none.
	 */
	public static final String PLATFORM_AR = "AR";
	public static final String PLATFORM_VR = "VR";
	
	/**
	 * Lifecycle states stored by setState and read by getState; mState stays STATE_NONE until a
	 * caller sets one.
	 */
	public static final int STATE_NONE = -1;
	public static final int STATE_CREATE = 0;
	public static final int STATE_RESUME = 1;
	public static final int STATE_PAUSE = 2;
	public static final int STATE_DESTROY = 3;

	public Context context;
	public Intent intent;
	public int mState = STATE_NONE;

	/**
	 * Busy flag for activity launches. It is set after a launch succeeds and cleared by
	 * notifyActivityStarted, by a failed launch, or by the 5-second timeout in startAppActivity.
	 */
	public boolean isStartingAppActivity = false;
	public long lastStartingAppActivityTime = 0;
	public boolean isFromActivitySwitch = false;
	/**
	 * -1 means no result is pending. A for-result launch stores its code here, and
	 * notifySceneResult resets it to -1 after delivery.
	 */
	public int requestCode = -1;
	public int resultCode = -1;
	public Intent resultData = null;

	public XBaseStereoRenderer renderer;
	public Handler mHandler;
	public IBrisatoVRManager mBrisatoVRManager;
	/**
	 * Static, so it is shared by all instances; it is refreshed only when initNVRManager obtains a
	 * manager.
	 */
	public static boolean isMR;
	public String mCurrentSceneName;
	public boolean isEnableAppBack = true;
	public boolean isLauncher;
	
	/**
	 * Permission results that arrive before a scene can take them wait here; onSceneResume
	 * delivers them and empties the list.
	 */
	public List<PermissionResult> mPendingPermissionResult = new ArrayList<GlobalApplication.PermissionResult>();
	
	/**
	 * Needs a context and does nothing once a manager is held, so a null lookup result is retried
	 * on the next call.
	 */
	private void initNVRManager()
	{
		if(context != null && mBrisatoVRManager ==null)
		{
			mBrisatoVRManager = (IBrisatoVRManager)context.getSystemService("nibiruvr");
			isMR = isMR();
		}
	}
	
	private boolean isEmulator() {
		// The device counts as an emulator only when the build characteristics property equals
		// "emulator" exactly; a missing property yields the empty default and false.
		String environment = BrisatoVR.getSystemProperty(
				"ro.build.characteristics", "");

		if (TextUtils.equals("emulator", environment)) {
			return true;
		}
		return false;
	}

	/**
	 * get the name of current scene <br>
	 * if none of scenes display, this return null
	 * @return
	 */
	public String getCurrentSceneName()
	{	
		if(renderer ==null)
		{
			return null;
		}
		// Returns the running scene's custom name, so two scenes of the same class can report
		// different names.
		XBaseScene scene = renderer.getRunningScene();
		if(scene!=null){
			return scene.getSceneCustomName();	
		}
		return null;
	}

	/**
	 * get current base scene status, used for
	 * later determine whether the scene is running
	 */
	public int getState()
	{
		return mState;
	}

	/**
	 * 配置皮肤(skybox)路径
	 * @return 以App包名进行区分
	 */
	public String getCustomConfigPath()
	{
		if(context == null)
		{
			return null;
		}
		
		// Example: package a.b gives "/system/etc/skybox/a.b/". The trailing slash lets file names
		// be appended directly.
		return new StringBuilder("/system/etc/skybox/").append(context.getPackageName()).append("/").toString();
	}
	
	/**
	 * 获取系统对话框默认尺寸
	 * @return
	 */
	public float getDefaultSystemDialogSize(){
		String channelCode;
		// A null channel code, meaning no manager is available, is treated as VR. Example: null
		// gives "VR" and size 0.6, a code starting "MR" gives 0.5, and any other code gives 1.0.
		if (getSystemChannelCode() != null) {
			channelCode = getSystemChannelCode();
		}else{
			channelCode = PLATFORM_VR;
		}
		if (channelCode.startsWith(PLATFORM_VR))
		{
			return 0.6f;
		} else if (channelCode.startsWith("MR"))
		{
			return 0.5f;
		}else{
			return 1.0f;
		}
	}
	
	/**
	 * 获取系统对话框默认位置
	 * @return
	 */
	public float getDefaultSystemDialogPosition(){
		String channelCode;
		// Uses the same channel choice as getDefaultSystemDialogSize: VR and unknown codes give
		// 1.0, and codes starting "MR" give 0.24.
		if (getSystemChannelCode() != null) {
			channelCode = getSystemChannelCode();
		}else{
			channelCode = PLATFORM_VR;
		}
		if (channelCode.startsWith(PLATFORM_VR))
		{
			return 1.0f;
		} else if (channelCode.startsWith("MR"))
		{
			return 0.24f;
		}else{
			return 1.0f;
		}
	}
	
	/**
	 * Get name of the paused scene
	 * @return null if there is no paused scene
	 */
	public String getPausedSceneName()
	{
		// Copies the field to a local so the null checks and the final call all use the same
		// renderer.
		XBaseStereoRenderer renderer = this.renderer;
		if(renderer !=null && renderer.getSceneManager()!=null && renderer.getSceneManager().getPausedScene() != null)
		{
			return renderer.getSceneManager().getPausedScene().getSceneCustomName();
		}
		return null;
	}

	/**
	 * Whether sensor is used
	 */
	public boolean getIsUseSensor()
	{
		return XEngineSceneUtil.getInstance().getIsUseSensor();
	}

	/**
	 * Get AR or VR
	 * @return
	 */
	public String getPlatfrom()
	{
		return XEngineSceneUtil.getInstance().getPlatform();
	}

	/**
	 * use this method to set current base scene status
	 * later determine whether the scene is running
	 */
	public void setState(int state)
	{
		mState = state;
	}

	/**
	 * Start one internal activity for result.
	 */
	public void startInternalActivityForResult(Intent intent, int requestCode)
	{
		if (intent == null)
			return;
		startAppActivity(intent, false, true, false, requestCode);
	}

	/**
	 * Start one internal activity.
	 */
	public void startInternalActivity(Intent intent, boolean isFinished)
	{
		startAppActivity(intent, isFinished, false, false, 0);
	}

	/**
	 * Start one application activity.
	 * The difference from internal is the activity always in a new task
	 */
	public void startAppActivity(Intent intent, boolean isFinished)
	{
		// Only this overload passes isNewTask as true, which sets FLAG_ACTIVITY_NEW_TASK on the
		// intent.
		startAppActivity(intent, isFinished, false, true, 0);
	}

	/**
	 * Start one application activity for result.
	 */
	public void startAppActivityForResult(Intent intent, int requestCode)
	{
		// Takes the same arguments as startInternalActivityForResult, so both launch in the
		// current task; a null intent is dropped by the shared method.
		startAppActivity(intent, false, true, false, requestCode);
	}

	/**
	 *  Start application activity
	 *  use {@link #startAppActivity} and {@link #startInternalActivity}
	 */
	public void startAppActivity(final Intent intent, final boolean isFinished, final boolean isForResult,
								  final boolean isNewTask, final int requestCode)
	{
		// The launch never runs on the calling thread. It is posted to the activity's UI thread,
		// either directly or from the fade effect's callback. With no renderer, no intent or no
		// activity, the call does nothing and reports nothing.
		if(renderer ==null)
		{
			return;
		}
		if(intent==null)
		{
			return;
		}
		
		// Blocks a second launch while one is in flight. Example: a launch succeeds at t=0. A call
		// at t=3000 ms is rejected, while a call at t=6000 ms clears the stale flag and proceeds.
		if(isStartingAppActivity)
		{
			if(System.currentTimeMillis() - lastStartingAppActivityTime <= 5*1000)
			{
				XLog.logErrorInfo("Start APP Activity Repeat, Wait last start task completed!");
				return;
			}
			else
			{
				XLog.logErrorInfo("Start APP: why starting activity beyond 5s, it may failed so reset the flag!");
				isStartingAppActivity = false;
			}
		}
		
		// Skips the fade and launches at once when there is no effect manager, when effects are
		// disabled, or on Android 10.
		if(renderer.getEffectManager()==null || !isEnableEffect() || XUtils.isAndroid10())
		{
			if(renderer.getBrisatoVRActivity() != null)
			{
				renderer.getBrisatoVRActivity().runOnUiThread(new Runnable()
				{
					@Override
					public void run()
					{
						// Checked again on the UI thread because the renderer may have stopped
						// between posting and running.
						if (renderer==null||renderer.isRunning()==false)
						{
							return;
						}
						// The flag is checked again here because another posted launch may have
						// succeeded after this one passed the first check.
						if(isStartingAppActivity)
						{
							XLog.logErrorInfo("Repeat START APP Activity(2), Wait last start task completed!");
							return;
						}
						try
						{
							if (isNewTask)
							{
								intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
							}
							if (isForResult)
							{
								// The code is stored before the launch so onActivityResult can
								// match the result and the running scene knows which request it
								// made.
								GlobalApplication.this.requestCode = requestCode;
								setSceneRequestCode(GlobalApplication.this.requestCode);
								renderer.getBrisatoVRActivity().startActivityForResult(intent, requestCode);
							}
							else
							{
								renderer.getBrisatoVRActivity().startActivity(intent);
							}
							XLog.logInfo("START APP ACTIVITY(2): " + intent + " FOR RESULT: " + isForResult + " NEW TASK: " + isNewTask);
							// The flags are set only after the start call returns without
							// throwing, so a failed start leaves the app free to try again.
							isStartingAppActivity = true;
							lastStartingAppActivityTime = System.currentTimeMillis();
							isFromActivitySwitch = true;
							if (isFinished)
							{
								// When isFinished is true, scene message 65535 is dispatched to
								// the current scene after the launch.
								dispatchSceneMessage(65535, null);
							}
						}
						catch (Exception e)
						{
							XLog.logErrorInfo("start app failed2: " + e.getMessage());
							if (isForResult)
							{
								// Clears the stored request code so a later result carrying this
								// code is not matched.
								GlobalApplication.this.requestCode = -1;
							}
							isStartingAppActivity = false;
							isFromActivitySwitch = false;
						}
					}
				});
			}
			return;
		}
		
		// The launch runs from the callback given to startEffect with FADE_OUT_HOLD and 300, and
		// the same guards are repeated inside that callback.
		renderer.getEffectManager().startEffect(Constant.Effect.FADE_OUT_HOLD,
				300,
				new Runnable()
		{
			@Override
			public void run()
			{
				if(renderer.getBrisatoVRActivity() != null)
				{
					renderer.getBrisatoVRActivity().runOnUiThread(new Runnable()
					{
						@Override
						public void run()
						{
							if (renderer == null || renderer.isRunning() == false)
							{
								return;
							}
							
							if(isStartingAppActivity)
							{
								XLog.logErrorInfo("Repeat START APP Activity, Wait last start task completed!");
								return;
							}
							try
							{
								if (isNewTask)
								{
									intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
								}
								if (isForResult)
								{
									// The activity is checked again. If it is gone, the thrown
									// exception takes the same failure path as a failed start.
									if(renderer.getBrisatoVRActivity() != null)
									{

										GlobalApplication.this.requestCode = requestCode;
										setSceneRequestCode(GlobalApplication.this.requestCode);
										renderer.getBrisatoVRActivity().startActivityForResult(intent, requestCode);
									}
									else
									{
										throw new Exception("context is not an activity!");
									}
								}
								else
								{
									renderer.getBrisatoVRActivity().startActivity(intent);
								}
								XLog.logInfo("START APP ACTIVITY: " + intent + " FOR RESULT: " + isForResult + " NEW TASK: " + isNewTask);
								isStartingAppActivity = true;
								lastStartingAppActivityTime = System.currentTimeMillis();
								isFromActivitySwitch = true;
								if (isFinished)
								{
									dispatchSceneMessage(65535, null);
								}
							}
							catch (Exception e)
							{
								XLog.logErrorInfo("start app failed: " + e.getMessage());
								// Besides resetting the flags, this failure path also cancels the
								// running effect, which the direct path has none of.
								renderer.getEffectManager().cancelEffect();
								if (isForResult)
								{
									GlobalApplication.this.requestCode = -1;
								}
								isStartingAppActivity = false;
								isFromActivitySwitch = false;
							}
						}
					});
				}
			}
		});
	}

	/**
	 * 设置run的场景
	 * @param scene 需要run的场景
	 */
	public void setSceneOnResume(Class scene, boolean isSetIntent) {
		// Has no effect when no renderer is set.
		if(renderer!=null)
			renderer.setSceneOnResume(scene , isSetIntent);
	}
	
	/**
	 * When you want start a Activity for result, after
	 * onResume you should set current scene request code
	 * to the Activity which request code value
	 * @param requestCode
	 */
	public void setSceneRequestCode(int requestCode)
	{
		// Does nothing without a renderer or a running scene, in which case the code is kept only
		// in GlobalApplication.requestCode.
		if(renderer !=null)
		{
			XBaseScene current = renderer.getRunningScene();
			if(current!=null)
			{
				current.setRequestCode(requestCode);
			}
		}
	}

	/**
	 * dispatch the global message
	 * @param message
	 * @param params
	 * @return
	 */
	public final synchronized boolean dispatchSceneMessage(int message, Bundle params)
	{
		// Synchronized on this instance. It returns false without sending when there is no handler
		// or no running scene. Otherwise it sends MESSAGE_GLOBAL_MSG, with the caller's message id
		// in arg1 and params as the data bundle.
		if(mHandler == null)
		{
			XLog.logErrorInfo("scene message: handler is null");
			return false;
		}
		String sceneName = getCurrentSceneName();
		if(sceneName ==null)
		{
			return false;
		}
		Message msg = Message.obtain();
		msg.what = Constant.MESSAGE_GLOBAL_MSG;
		msg.arg1 = message;
		msg.setData(params);
		mHandler.sendMessage(msg);
		return true;
	}

	public Handler getHandler()
	{
		return mHandler;
	}

	/**
	 * set the handler
	 * @param handler
	 */
	public void setHandler(Handler handler)
	{
		mHandler = handler;
	}
	
	public void setRenderer(XBaseStereoRenderer renderer)
	{
		this.renderer = renderer;
	}
	
	public ControlManager getControllerManager()
	{
		return renderer == null?null:renderer.getControlManager();
	}

	public void setIsUseSensor(boolean isUseSensor)
	{
		XEngineSceneUtil.getInstance().setIsUseSensor(isUseSensor);
	}
	
	public void setContext(Context context)
	{
		this.context = context;
		// Setting the context is what first triggers the manager lookup and the isMR refresh.
		this.initNVRManager();
	}

	public void setIntent(Intent intent)
	{
		this.intent = intent;
	}

	public void setIsLauncher(boolean isLauncher)
	{
		this.isLauncher = isLauncher;
	}

	public Intent getIntent()
	{
		return intent;
	}

	/**
	 * notify that another activity has started successfully
	 */
	public void notifyActivityStarted()
	{
		// Clears the busy flag so the next startAppActivity call is accepted without waiting for
		// the 5-second timeout.
		isStartingAppActivity = false;
	}

	/**
	 * notify that scene has received a result and finish resume
	 * if scene receive result, it more better to reset request code
	 * @param scene
	 */
	public void notifySceneResult(XBaseScene scene)
	{
		if(scene !=null)
		{
			// Delivers only when a for-result launch is pending. If no matching onActivityResult
			// arrived, the scene receives resultCode -1 and null data. All three fields are then
			// reset so the result is delivered only once.
			if(requestCode >=0)
			{
				scene.sceneResult(requestCode, resultCode, resultData);
				requestCode = -1;
				resultCode = -1;
				resultData = null;
			}
		}
	}

	/**
	 * @param requestCode
	 * @param resultCode
	 * @param data
	 */
	public void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		XLog.logInfo("on Activity Result in GA: cur: " + this.requestCode + " give: " + requestCode);
		// Results for other request codes are ignored. The stored request code stays set until
		// notifySceneResult or onDestroy clears it.
		if(this.requestCode == requestCode)
		{
			this.resultCode = resultCode;
			resultData = data;
		}
	}

	public void onCreate()
	{
		Log.d(XLog.TAG, "=============== GA: onCreate OS Channel: " + getSystemChannelCode());
		// Sensor input is switched off when running on an emulator.
		if(isEmulator())
		{
			//如果是在模拟器下运行，则不使用传感器
			this.setIsUseSensor(false);
		}
	}
	
	public void onResume(){}

	public void onPause(){}

	public void onDestroy()
	{
		// Drops any pending activity result so it is not delivered after destroy.
		requestCode = -1;
		resultCode = -1;
		resultData = null;
	}

	public void onNewIntent(Intent intent)
	{
		Log.d(XLog.TAG, "GA: onNewIntent: " + intent + " Paused Scene: " + getPausedSceneName());
		setIntent(intent);
		// If the new intent names a scene, that scene is set to run on resume with isSetIntent
		// true; otherwise the current scene choice is left alone.
		Class targetScene = getIntentTargetScene(intent);
		if(targetScene !=null)
		{
			Log.d(XLog.TAG, "onNewIntent set resume scene: " + targetScene.getName());
			setSceneOnResume(targetScene, true);
		}
	}

	public void onXRReady()
	{
		Log.d(XLog.TAG, "=============== GA: onXRReady");
	}

	public void runOnAndroidUiThread(Runnable runnable)
	{
		if(renderer!=null)
		{
			// Prefers the activity's UI thread, then the view's handler. With neither, the
			// runnable is dropped after a log; with no renderer, it is dropped without a log.
			if(renderer.getBrisatoVRActivity()!=null)
			{
				renderer.getBrisatoVRActivity().runOnUiThread(runnable);
			}
			else if(renderer.getBrisatoVRView()!=null && renderer.getBrisatoVRView().getHandler()!=null)
			{
				renderer.getBrisatoVRView().getHandler().post(runnable);
			}
			else
			{
				XLog.logErrorInfo("cannot run on ui thread!");
			}
		}
	}

	public void updateSceneIntent(Intent intent){
		if(renderer != null){
			renderer.updateSceneIntent(intent);
		}
	}

	public void saveSensorStatus(){
		if(renderer != null && renderer.getBrisatoVRService() != null){
			XLog.logInfo("save sensor status");
			renderer.getBrisatoVRService().doSaveSensorStatus();
		}
	}

	/**
	 * Reset Switch Activity flag.
	 */
	public void resetSwitchActivityFlag()
	{
		isFromActivitySwitch = false;
	}
	
	/**
	 * Get BrisatoVR Manager Object
	 * @return
	 */
	public IBrisatoVRManager getBrisatoVRManager()
	{
		// Fetches the manager lazily, so this returns null while no context is set or while the
		// lookup fails.
		if(mBrisatoVRManager ==null)
			initNVRManager();
		return mBrisatoVRManager;
	}

	public IBrisatoVRManager getBrisatoXRManager(){
		return getBrisatoVRManager();
	}
	
	/**
	 * 获取系统渠道号
	 * @return null if the manager is not available
	 */
	public String getSystemChannelCode()
	{
		// Uses the same lazy lookup as getBrisatoVRManager, so it can be called before setContext
		// and then returns null.
		if(mBrisatoVRManager ==null)
			initNVRManager();
		if(mBrisatoVRManager !=null)
		{
			return mBrisatoVRManager.getChannelCode();
		}
		return null;
	}
	
	/**
	 * whether app back key is enabled
	 * @return
	 */
	public boolean isEnableAppBackKey()
	{
		return isEnableAppBack;
	}
	
	/**
	 * enable or disable app back key
	 * @param isEnableReturnKey
	 */
	public void setEnableAppBackKey(boolean isEnableReturnKey)
	{
		this.isEnableAppBack = isEnableReturnKey;
	}
	
	/** whether an activity was started from this app */
	public boolean isFromActivitySwitch()
	{
		return isFromActivitySwitch;
	}
	
	/**
	 * Set DTR frame floor level, see FRAME_REFRESH_* constants
	 * @param floorLevel
	 */
	public void setFrameRefreshPolicy(int floorLevel)
	{
		if(renderer !=null && renderer.getBrisatoVRService()!=null)
		{
			// Passes floorLevel through unchanged; nothing happens without a renderer or its
			// service.
			renderer.getBrisatoVRService().setDTRFrameFloorLevel(floorLevel);
		}
	}

	/**
	 * check context, renderer and handler
	 * @return
	 */
	public boolean isReady()
	{
		// True only after setContext, setHandler and setRenderer have each been called with a
		// non-null value.
		return context!=null && mHandler !=null && renderer !=null;
	}
	
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults){
		PermissionResult result = new PermissionResult();
		result.requestCode = requestCode;
		result.permissions = permissions;
		result.grantResults = grantResults;
		// Results are queued rather than delivered, because a scene receives them only in
		// onSceneResume.
		mPendingPermissionResult.add(result);
	}
	
	public void onSceneResume(XBaseScene scene){
		if(scene !=null && !mPendingPermissionResult.isEmpty())
		{
			// Results are delivered in arrival order, and the list is then cleared so each one is
			// delivered once.
			for(PermissionResult result1 : mPendingPermissionResult)
			{
				scene.onRequestPermissionsResult(result1.requestCode, result1.permissions, result1.grantResults);
			}
			mPendingPermissionResult.clear();
		}
	}
	
	public boolean startBrisatoTask(BrisatoTask brisatoTask) {
		if (this.context == null) {
			return false;
		}
		// Returns false when there is no context, no OS service, or no intent for the task, and
		// also for an unknown start method or any exception.
		BrisatoOSService service = (BrisatoOSService) BrisatoService.getBrisatoService(
				BrisatoService.TYPE.OS, this.context);
		if (service == null) {
			return false;
		}
		Intent intent = service.getBrisatoTaskIntent(brisatoTask);
		if (intent == null) {
			return false;
		}
		try {
			if (brisatoTask.getStartMethod() == BrisatoTask.START_METHOD.ACTIVITY) {
				// True only means the intent was handed on. startAppActivity can still drop it,
				// for example without a renderer or while another launch is in flight.
				startAppActivity(intent, false);
				return true;
			} else if (brisatoTask.getStartMethod() == BrisatoTask.START_METHOD.BROADCAST) {
				this.context.sendBroadcast(intent);
				return true;
			} else if (brisatoTask.getStartMethod() == BrisatoTask.START_METHOD.ACTIVITY_RESULT) {
				// The task is registered with the service before the launch, and its action value
				// is used as the request code.
				service.registerActivityResultTask(brisatoTask);
				startAppActivityForResult(intent, brisatoTask.getAction());
				return true;
			} else {
				return false;
			}
		} catch (Exception e) {
			return false;
		}
	}

	/**
	 * Get launch scene from intent extra, or the default launcher scene
	 * @return
	 */
	public Class getLauncherScene()
	{
		// An intent naming a loadable scene class takes priority over the default launcher scene.
		Class target = getIntentTargetScene(intent);
		if(target !=null)
			return target;
		return XEngineSceneUtil.getInstance().getLauncherSceneClass();
	}
	
	/**
	 * @return 0 if not set or invalid
	 */
	public int getSkyboxMeshVertical(){
		int value = 0;
		// Uses the manager only if it has already been fetched; this method does not start the
		// lookup, so it returns 0 before setContext. Example: "12" gives 12, while "" or "abc"
		// gives 0.
		if(mBrisatoVRManager!=null){
			String meshV = mBrisatoVRManager.getParameters("ns.skybox.meshV");
			if(meshV !=null && !meshV.isEmpty())
			{
				try{
					value = Integer.parseInt(meshV);
				}catch(Exception e){
					// invalid value, keep default
				}
			}
		}
		return value;
	}
	
	/**
	 * @return 0 if not set or invalid
	 */
	public int getSkyboxMeshHorizon(){
		int value = 0;
		// Uses the same parsing as getSkyboxMeshVertical, with its own parameter key.
		if(mBrisatoVRManager!=null){
			String meshH = mBrisatoVRManager.getParameters("ns.skybox.meshH");
			if(meshH !=null && !meshH.isEmpty())
			{
				try{
					value = Integer.parseInt(meshH);
				}catch(Exception e){
					// invalid value, keep default
				}
			}
		}
		return value;
	}
	
	/**
	 * @return -1 if not supported
	 */
	public int isVideoOptimizedTexture(){
		// Same parsing, except that -1 is returned when the parameter is missing or not a number.
		int value = -1;
		if(mBrisatoVRManager!=null){
			String meshH = mBrisatoVRManager.getParameters("ns.video.opt");
			if(meshH !=null && !meshH.isEmpty())
			{
				try{
					value = Integer.parseInt(meshH);
				}catch(Exception e){
					// invalid value, keep default
				}
			}
		}
		return value;
	}
	
	public boolean isMR(){
		// True only for a channel code starting with "MR"; getChannelCode is called twice.
		if(mBrisatoVRManager!=null &&
		   mBrisatoVRManager.getChannelCode()!=null &&
		   mBrisatoVRManager.getChannelCode().startsWith("MR")){
			return true;
		}
		return false;
	}

	/**
	 * Get Target Scene of an Intent
	 * @param intent
	 * @return null imply no targets.
	 */
	public Class getIntentTargetScene(Intent intent)
	{
		Class targetScene = null;
		if(intent != null)
		{
			// The extra must hold a fully qualified class name, since Class.forName resolves it. A
			// missing extra and an unknown class both yield null, each with its own log message.
			String name = intent.getStringExtra("ns_start_scene");
			if(name != null)
			{
				try
				{
					targetScene = Class.forName(name);
				}
				catch (ClassNotFoundException e)
				{
					// class name error
					XLog.logErrorInfo("intent get scene name failed: " + name);
				}
			}
			else
			{
				XLog.logInfo("intent get scene name is null");
			}
		}
		return targetScene;
	}

	/**
	 * Whether to force the system theme
	 * @return
	 */
	public boolean isForceSystemTheme(){
		return false;
	}

	/**
	 * Return null if you want to use system default images
	 * @return image file path for loading into skybox
	 */
	public String getCustomDefaultSkybox(){
		return null;
	}

	/**
	 * Return theme name if app has fixed theme
	 * @return
	 */
	public String getDefaultSystemTheme(){
		return "sence_light1";
	}

	public Constant.Effect getStartSceneEnterEffect()
	{
		// The enter effect follows isEnableEffect, which also decides whether startAppActivity
		// fades out.
		if (isEnableEffect())
		{
			return Constant.Effect.FADE_IN;
		}
		else
		{
			return Constant.Effect.NONE;
		}
	}

	public boolean isEnableEffect()
	{
		return true;
	}
	
	/**
	 * Whether the IME hides automatically
	 * @return
	 */
	public boolean isAutoHideIME()
	{
		return true;
	}
	
	/**
	 * Whether the FOV level is adjusted
	 * @return
	 */
	public boolean isAdjustFovLevel()
	{
		return true;
	}
	
	/**
	 * indicate whether skybox in this App need computer rotation
	 * @return
	 */
	public boolean isNeedRot()
	{
		return false;
	}

	public Feature[] getUseFeatures()
	{
		return null;
	}

	public boolean isEnableSkybox()
	{
		// The skybox is turned off for MR channel codes.
		if(isMR())
			return false;
		return true;
	}

	public boolean isEnableSkyboxPreload()
	{
		return true;
	}

	public boolean isEnableEffectType(Constant.Effect type)
	{
		return true;
	}

	public boolean isLoadDefaultSkybox()
	{
		return true;
	}

	public boolean isLauncher()
	{
		return isLauncher;
	}

	public enum Feature
	{
		GESTURE
	}

	/**
	 * A non-static inner class, so each instance keeps a reference to its GlobalApplication. It
	 * only carries the arguments of one permission callback.
	 */
	public class PermissionResult{
		public int requestCode;
		public String[] permissions;
		public int[] grantResults;
	}
}
