/*
 * Connects a nine-axis controller and the voice, gesture, basis and sync services to the stereo
 * renderer. The constructor reads the service version and calls initService. initService builds
 * the NineAxisController, registers this object as its key, device, service, sensor and battery
 * listener, and requests the other services. Voice and gesture listeners are attached later, in
 * onServiceReady. Key, gesture and voice events are forwarded to the renderer, on the activity's
 * UI thread when an activity exists, and are dropped while isPause is set. Within this class only
 * setScreenSignType changes screenSignType, which records whether the renderer shows nothing, a
 * gaze point or a controller line.
 */
package x.core.manager;

import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.media.AudioManager;
import android.provider.Settings;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.WindowManager;

import app.text.StringUtil;

import com.brisato.service.BrisatoBaseVerifyService;
import com.brisato.service.BrisatoBasisService;
import com.brisato.service.BrisatoGestureService;
import com.brisato.service.BrisatoService;
import com.brisato.service.BrisatoVoiceService;
import com.brisato.sync.sdk.ISyncSdkService;
import com.brisato.sync.sdk.OnSyncSdkListener;
import com.brisato.sync.sdk.SyncSdk;

import java.util.Arrays;
import java.util.List;
import java.util.Map;

import ralvaren.controller.sdk.CBikeEvent;
import ralvaren.controller.sdk.CBlinkEvent;
import ralvaren.controller.sdk.CBrainEvent;
import ralvaren.controller.sdk.CDevice;
import ralvaren.controller.sdk.CFiveDTeachEvent;
import ralvaren.controller.sdk.CGestureEvent;
import ralvaren.controller.sdk.CKeyEvent;
import ralvaren.controller.sdk.CMotionEvent;
import ralvaren.controller.sdk.CQuatEvent;
import ralvaren.controller.sdk.CSensorEvent;
import ralvaren.controller.sdk.CTouchEvent;
import ralvaren.controller.sdk.IIControllerService;
import ralvaren.controller.sdk.OnCKeyListener;
import ralvaren.controller.sdk.OnCSensorListener;
import ralvaren.controller.sdk.OnCServiceListener;
import ralvaren.gesture.sdk.GestureEvent2;
import ralvaren.gesture.sdk.HoverEvent;

import x.core.GlobalApplication;
import x.core.XBaseStereoRenderer;
import x.core.gaze.ScreenSignType;
import x.core.hardware.NineAxisController;
import x.core.ui.XActor;
import x.core.ui.XActorGroup;
import x.core.ui.XDialog;
import x.core.ui.XEditText;
import x.core.ui.XLabel;
import x.core.ui.XUI;
import x.core.util.SystemInfoDialogUtil;
import x.core.util.XDialogStackUtil;
import x.core.util.XLog;
import x.core.util.dialog.SysVoiceDialog;

/**
 * One instance serves all nine listener interfaces, so every callback shares the same isPause
 * flag, renderer and service fields.
 */
public class ControlManager implements
IIControllerService.OnDeviceListener,
OnCKeyListener,
OnCServiceListener, 
OnCSensorListener, 
BrisatoVoiceService.IBrisatoVoiceListener,
BrisatoGestureService.IBrisatoGestureListener,
BrisatoBaseVerifyService.IServiceErrorListener,
OnSyncSdkListener,
IIControllerService.OnBatteryListener {
	/**
	 * Markers of the phone-sync text format: sendToPhoneText appends the index tag and cursor
	 * index, optionally followed by the password and maxnum tags with their numbers, and
	 * getContentInt and getContentString split incoming text on the index tag.
	 */
	public static final String split_tag_index="lzh_index=";
	public static final String split_tag_password="lzh_password=";
	public static final String split_tag_maxnum="lzh_maxnum=";
	
	/**
	 * Created by initService and set to null by destroyService; most wrappers below check it and
	 * fall back to null, false or a default when it is absent.
	 */
	public NineAxisController mNineAxisController = null;
	
	/**
	 * Parsed from the VR manager's version string in the constructor, 0 when unavailable;
	 * syncQuatEvent compares it against 14.
	 */
	public int mServiceVersion;
	public boolean isConnected;

	/**
	 * Turned on by onServiceReady when the BASIS service reports ready; nothing in this class
	 * turns it off again.
	 */
	public boolean isAndroidViewEnable = false;
	
	/**
	 * Obtained in initVoiceService; it delivers voice callbacks only after onServiceReady
	 * registers this listener for VOICE.
	 */
	public BrisatoVoiceService mVoiceService;
	public BrisatoGestureService mGestureService;
	public BrisatoBasisService mBasisService;
	
	public ISyncSdkService mSyncSdk;
	/**
	 * setHandPos passes the ordinal to XUI, so RIGHT is sent as 0 and LEFT as 1; reordering the
	 * constants changes what XUI receives.
	 */
	public enum HAND_POS{
		RIGHT, LEFT;
	}
	
	public XBaseStereoRenderer renderer;
	
	/**
	 * Null until the first successful setScreenSignType, so early checks against None see a
	 * difference; for example, the first hideGaze call still applies None.
	 */
	public ScreenSignType screenSignType;
	
	/**
	 * Cap for the brightness steps and the divisor that turns a 0..252 setting into the window's
	 * 0..1 brightness, e.g. 126 gives 0.5.
	 */
	public static final int MAX_BRIGHT = 252; 
	
	/**
	 * Static and mutable, so it is shared by all instances; getCKeyState and every per-device
	 * event getter pass it instead of taking an id.
	 */
	public static int DEVICE_ID = 1;
	
	public boolean isNeedShowAdjustDialog = true;
	
	/**
	 * Gates both the nine-axis tip dialog and the voice dialog; when false, setEnableVoiceDialog
	 * does nothing at all, including not disabling an open voice dialog.
	 */
	public boolean isEnableSystemDialog = true;
		
	/**
	 * Set by onPause and destroyService and cleared only by onResume; while true, key, gesture and
	 * most voice events are dropped, sign-type changes are refused and syncQuatEvent is skipped.
	 */
	public boolean isPause = false;
	
	//用于控制手柄辅助线的显示与隐藏
	public boolean isShowGazeUser = false;
	/**
	 * Internal counterpart of isShowGazeUser; only the user flag can make showGaze display a sign,
	 * while hideGaze looks at both.
	 */
	public boolean isShowGazeInternal = false;
	/**
	 * When true, showGaze and hideGaze log both flags after each change.
	 */
	public boolean isShowGazeLog = false;
	
	/**
	 * Last level from onDeviceBatteryLevel, 0 until the first report; getControllerPower may
	 * overwrite it with a value read from the controller.
	 */
	public int mControllerPower = 0;
	
    /**
     * The version stays 0 if the VR service, its manager or the version string is missing or
     * empty; otherwise the string must parse as a decimal integer. initService runs immediately,
     * so the renderer must already supply a context and a main handler.
     */
    public ControlManager(XBaseStereoRenderer mRenderer) {
        renderer = mRenderer;
        int serviceVersion = 0;
        if(renderer.getBrisatoVRService() != null && 
        		renderer.getBrisatoVRService().getBrisatoVRManager() != null){
        	String version = renderer.getBrisatoVRService().getBrisatoVRManager().getServiceVersion();
        	if(!TextUtils.isEmpty(version)){
        		serviceVersion = Integer.parseInt(version);
        	}
        }
        mServiceVersion = serviceVersion;
        initService();
    }
    
    /**
     * Sets isPause first so callbacks arriving during teardown are ignored, then detaches from and
     * stops the controller, removes the voice dialog, unregisters voice and gesture and stops
     * sync. The controller, voice, gesture and sync fields end up null, so a later initService
     * builds a fresh controller, though isPause stays true until onResume.
     */
    public void destroyService() {
    	this.isPause = true;
    	if (mNineAxisController != null) {
            mNineAxisController.removeCKeyListener(this);
            mNineAxisController.removeDeviceListener(this);
            mNineAxisController.removeCServiceListener(this);
            mNineAxisController.removeBatteryListener(this);
            mNineAxisController.onStop();
            mNineAxisController.destroy();
            mNineAxisController = null;
            XLog.logInfo("[Controller] Control Manager has been destroyed");
        }

        XDialogStackUtil.removeVoiceDialog();
        if(mVoiceService != null){
    		XLog.info("voice: stopVoiceService");
    		mVoiceService.unregisterBrisatoVoiceListener(this);
    		mVoiceService = null;
    	}
    	if(mGestureService != null){
    		mGestureService.unregisterBrisatoGestureListener(this);
    		mGestureService = null;
    	}
    	if(mSyncSdk != null){
    		mSyncSdk.onStop();
    		mSyncSdk = null;
    	}
    }
    
    public void setNeedShowAdjustDialog(boolean isNeedShowAdjustDialog){
    	this.isNeedShowAdjustDialog = isNeedShowAdjustDialog;
    }
    
    /**
     * Opens the dialog registered under the key nineAxisDialog unless system dialogs are disabled.
     */
    private void createUSBDialog() {
        if (isEnableSystemDialog) {
            SystemInfoDialogUtil.getInstance().runSystemInfoDialog("nineAxisDialog");
        }
    }
    
    /**
     * false removes the dialog by its key regardless of isEnableSystemDialog; true opens it only
     * when system dialogs are enabled.
     */
    public void setEnableNineControllerTipDialog(boolean isNeedPop) {
        if (!isNeedPop) {
            XDialogStackUtil.removeDialog("nineAxisDialog");
        }

        if (isNeedPop) {
            createUSBDialog();
        }
    }
    
    public void setEnableSystemDialog(boolean isEnable) {
        isEnableSystemDialog = isEnable;
    }

    /**
     * An existing voice dialog is reused by toggling its enabled state; a new one is launched only
     * when showing is requested and none is found.
     */
    public void setEnableVoiceDialog(boolean isNeedPop) {
        if (isEnableSystemDialog) {
            if (!isNeedPop) {
                XActorGroup currentDialog = XDialogStackUtil.findDialog("voice");
                if (currentDialog != null) {
                    currentDialog.setEnabled(false);
                }
            }

            if (isNeedPop) {
                XActorGroup currentDialog = XDialogStackUtil.findDialog("voice");
                if (currentDialog != null) {
                    currentDialog.setEnabled(true);
                } else {
                    SystemInfoDialogUtil.getInstance().runSystemInfoDialog("voice");
                }
            }
        }
    }

	/**
	 * These listener wrappers do nothing once destroyService has nulled the controller, so
	 * listeners passed in after that are not registered anywhere.
	 */
	public void addDeviceListener(IIControllerService.OnDeviceListener listener) {
		if(mNineAxisController != null){
			mNineAxisController.addDeviceListener(listener);	
		}
	}

	public void removeDeviceListener(IIControllerService.OnDeviceListener listener) {
		if(mNineAxisController != null){
			mNineAxisController.removeDeviceListener(listener);	
		}
	}
	
	public void addCServiceListener(OnCServiceListener listener) {
		if(mNineAxisController != null){
			mNineAxisController.addCServiceListener(listener);
		}
	}

	public void removeCServiceListener(OnCServiceListener listener) {
		if(mNineAxisController != null){
			mNineAxisController.removeCServiceListener(listener);
		}
	}
	
	/**
	 * connect and disconnect need both the controller and its service; the request is dropped if
	 * either is missing.
	 */
	public void connect(BluetoothDevice device){
		if(mNineAxisController != null && mNineAxisController.getControllerService() != null){
			mNineAxisController.getControllerService().connect(device);
		}
	}
	
	public void disconnect(BluetoothDevice device){
		if(mNineAxisController != null && mNineAxisController.getControllerService() != null){
			mNineAxisController.getControllerService().disconnect(device);
		}
	}
	
	/**
	 * Each getter in this group returns null when the controller or its service is absent, so
	 * callers must handle null.
	 */
	public List<CDevice> getCDevices(){
		if(mNineAxisController != null && mNineAxisController.getControllerService() != null){
			return mNineAxisController.getControllerService().getCDevices();
		}
		return null;
	}
	
	public List<String> getCSupportDevices(){
		if(mNineAxisController != null && mNineAxisController.getControllerService() != null){
			return mNineAxisController.getControllerService().getCSupportDevices();
		}
		return null;
	}
	
	public int[] getCKeyState(){
		if(mNineAxisController != null && mNineAxisController.getControllerService() != null){
			return mNineAxisController.getControllerService().getCKeyState(DEVICE_ID);
		}
		return null;
	}
	
	public CTouchEvent getCTouchEvent(){
		if(mNineAxisController != null && mNineAxisController.getControllerService() != null){
			return mNineAxisController.getControllerService().getCTouchEvent(DEVICE_ID);
		}
		return null;
	}
	
	public CSensorEvent getCSensorEvent(int type){
		if(mNineAxisController != null && mNineAxisController.getControllerService() != null){
			return mNineAxisController.getControllerService().getCSensorEvent(type, DEVICE_ID);
		}
		return null;
	}
	
	public CQuatEvent getCQuatEvent(){
		if(mNineAxisController != null && mNineAxisController.getControllerService() != null){
			return mNineAxisController.getControllerService().getCQuatEvent(DEVICE_ID);
		}
		return null;
	}
	
	public boolean isControllerDragEnable(){
		if (mNineAxisController != null) {
			return mNineAxisController.isControllerDragEnable();
		}
		return false;
	}
	
	// showType: 1 = user, 0 = internal
	public void hideGaze(int showType){
		// Values other than 1 and 0 change no flag but still run the check below.
		if(showType == 1) isShowGazeUser = false;
		else if(showType == 0) isShowGazeInternal = false;
		if (isShowGazeLog) {
			XLog.logInfo(StringUtil.newStringBuilder("[GAZE] hide gaze: user->")
					.append(isShowGazeUser).append(" internal->")
					.append(isShowGazeInternal).toString());
		}
		// The sign goes to None unless both flags are true after the update, e.g. user true and
		// internal false clears it; comparing first avoids a redundant native call.
		if(!isShowGazeUser || !isShowGazeInternal){
			if(getScreenSignType() != ScreenSignType.None){
				setScreenSignType(ScreenSignType.None);
			}
		}
	}
	
	/**
	 * Only the user flag leads to a visible sign; setting the internal flag alone just records it.
	 */
	public void showGaze(int showType){
		if(showType == 1) isShowGazeUser = true;
		else if(showType == 0) isShowGazeInternal = true;
		if (isShowGazeLog) {
			XLog.logInfo(StringUtil.newStringBuilder("[GAZE] show gaze: user->")
					.append(isShowGazeUser).append(" internal->")
					.append(isShowGazeInternal).toString());
		}
		if(isShowGazeUser){
			// With no controller or no connected device the head gaze point is used; with a device
			// the controller line is used.
			if(mNineAxisController == null || !mNineAxisController.isHasDevice()){
				if(getScreenSignType() != ScreenSignType.GazePoint){
					setScreenSignType(ScreenSignType.GazePoint);
				}
			}else{
				if(getScreenSignType() != ScreenSignType.CheckLine){
					setScreenSignType(ScreenSignType.CheckLine);
				}
			}
		}
	}
	
	public boolean hasDeviceConntected(){
		if(mNineAxisController != null) return mNineAxisController.isHasDevice();
		return false;
	}
	
	public NineAxisController getNineAxisController(){
		return mNineAxisController;
	}
	
	/**
	 * mSyncSdk is assigned only when this runnable runs on the main handler, so it is null for a
	 * moment after initService returns; sendToPhoneText checks for that.
	 */
	public void initSyncService(){
		renderer.dispatchMainHandlerRunnable(new Runnable() {
			@Override
			public void run() {
				mSyncSdk = SyncSdk.getSyncSdkService(renderer.getContext());
				mSyncSdk.setType(1);
				mSyncSdk.setOnSyncSdkListener(ControlManager.this);
				mSyncSdk.onStart();
			}
		});
	}
	
	/**
	 * The cast expects the VOICE factory type to return a BrisatoVoiceService; the voice listener
	 * itself is registered later by onServiceReady.
	 */
	public void initVoiceService(){
		mVoiceService = (BrisatoVoiceService) BrisatoService.getBrisatoService(BrisatoService.TYPE.VOICE, renderer.getContext());
		
		if(mVoiceService != null){
			mVoiceService.setServiceErrorListener(this);
		}
	}

	public void initGestureService(){
		mGestureService = (BrisatoGestureService) BrisatoService.getBrisatoService(BrisatoService.TYPE.GESTURE, renderer.getContext());
		if(mGestureService != null){
			mGestureService.setServiceErrorListener(this);
		}
	}
	
	public void initBasisService(){
		mBasisService = (BrisatoBasisService) BrisatoService.getBrisatoService(BrisatoService.TYPE.BASIS, renderer.getContext());
		if(mBasisService != null){
			mBasisService.setServiceErrorListener(this);
		}
	}
	
	/**
	 * Returns early if a controller already exists, so repeated calls do not register this object
	 * twice. GESTURE is enabled on the controller only when the renderer uses that feature.
	 * Listeners are attached before the services are requested, and sync setup is deferred to the
	 * main handler.
	 */
	public void initService(){
		if(mNineAxisController != null) return;

        mNineAxisController = new NineAxisController(renderer.getContext(), renderer.getMainHandler());
        if(renderer != null && renderer.isUseFeature(GlobalApplication.Feature.GESTURE)){
        	mNineAxisController.enableFeature(GlobalApplication.Feature.GESTURE);
        }
        mNineAxisController.addCKeyListener(this);
        mNineAxisController.addDeviceListener(this);
        mNineAxisController.addCServiceListener(this);
        mNineAxisController.addCSensorListener(this);
        mNineAxisController.addBatteryListener(this);
        
		initVoiceService();
		initGestureService();
		initBasisService();
        initSyncService();
    }
	
    /**
     * Pauses the controller before setting the flag; onResume clears the flag before resuming the
     * controller.
     */
    public void onPause(){
    	XLog.logInfo("[Controller] Control Manager on Pause");
        if (mNineAxisController != null) {
        	mNineAxisController.onPause();
        }
        this.isPause = true;
    }

    public void onResume(){
    	this.isPause = false;
    	XLog.logInfo("[Controller] Control Manager on Resume");
        if (mNineAxisController != null) {
        	mNineAxisController.onResume();
        }
    }

    /**
     * initService does not start the controller; this call is needed to start it, and
     * destroyService stops it.
     */
    public void startService(){
        if (mNineAxisController != null) {
        	mNineAxisController.onStart();
        }
    }
    
    public void resetController(){
    	if(mNineAxisController != null) mNineAxisController.resetController();
    }
    
    /** 获取当前手柄旋转矩阵 */
    public float[] getControllerRotationMatrix(){
    	if(mNineAxisController != null)
    		return mNineAxisController.getRotationMatrix();
    	else
    		return null;
    }

    public boolean hasPaused(){
    	return isPause;
    }
    
    /**
     * Returns a fresh zeroed three-element array when no controller exists, so callers can index
     * it without a null check.
     */
    public float[] getDragRotateIncrease() {
        if (mNineAxisController != null) {
            return mNineAxisController.getDragRotateIncrease();
        }
        return new float[3];
    }
    
    public void setControllerDragEnable(boolean is){
        if (mNineAxisController != null) mNineAxisController.setControllerDragEnable(is);
    }
    
    public void setFocus(boolean isFocus){
    	if(mNineAxisController != null) mNineAxisController.setFocus(isFocus);
    }
    
    /**
     * Only updates XUI, and only when an XUI instance exists; the controller's own hand position,
     * which getHandPos reads, is not changed.
     */
    public void setHandPos(HAND_POS handPos){
		if(XUI.hasInstance()){
        	XUI.getInstance().setHoldPos(handPos.ordinal());
		}
    }
	
    /**
     * Defaults to RIGHT when no controller exists.
     */
    public HAND_POS getHandPos(){
    	if(getNineAxisController() != null){
    		return getNineAxisController().getHandPos();
    	}else{
    		return HAND_POS.RIGHT;
    	}
    }
    
	/**
	 * Refused, with an error log, when there is no VR view or while paused, leaving the stored
	 * type as it was. A request for the type already stored returns before any native or view
	 * call.
	 */
	public void setScreenSignType(ScreenSignType screenSignType){
        if(renderer == null || renderer.getBrisatoVRView() == null || isPause){
        	XLog.logErrorInfo(StringUtil.newStringBuilder("[Controller] set screen sign type failed: ")
        			.append(renderer == null).append(" ")
        			.append(renderer.getBrisatoVRView() == null).append(" ")
        			.append(isPause).toString());
        	return;
        }
        
        if(this.screenSignType == screenSignType) return;
        this.screenSignType = screenSignType;

        if (renderer != null) {
            // For the line, XUI's hold position is refreshed from the controller so that the line
            // follows the hand the controller reports now.
            if (screenSignType == ScreenSignType.CheckLine) {
            	if(getNineAxisController() != null && XUI.hasInstance()){
            		HAND_POS pos = getNineAxisController().getHandPos();
                	XUI.getInstance().setHoldPos(pos.ordinal());
            	}
            }

            // The native side gets the enum's numeric type before the Java view is changed below.
            renderer.nativeSetScreenSignType(screenSignType.getType());
        }

        XLog.logInfo("[GAZE] SHOW GAZE: " + screenSignType);

        switch (screenSignType) {
            case None: {
                renderer.getBrisatoVRView().hideGaze();
            }
            break;

            case GazePoint: {
                boolean isShow = renderer.getBrisatoVRView().showGaze();
                XLog.logInfo("[GAZE] SHOW GAZE: " + screenSignType + ", RES: " + isShow);
            }
            break;

            case CheckLine: {
                float[] lineShape = renderer.getLineShape();
		// The shape is applied only if its first three components are all positive; otherwise it
		// is just logged. The gaze point is hidden in both cases.
		if (lineShape[0] <= 0 || lineShape[1] <= 0 || lineShape[2] <= 0) {
                    XLog.logInfo(StringUtil.newStringBuilder("invalid lineshpae: ").append(Arrays.toString(lineShape)).toString());
		} else {
		    XLog.logInfo(StringUtil.newStringBuilder("set controller lineshpae: ").append(Arrays.toString(lineShape)).toString());
		    renderer.setControllerLineShape(lineShape);
		}
		
                renderer.getBrisatoVRView().hideGaze();
            }
            break;
        }
    }
	
    public ScreenSignType getScreenSignType(){
		return screenSignType;
	}
    
    /**
     * False for None and also for null before the first successful setScreenSignType.
     */
    public boolean isShowGaze() {
        return screenSignType == ScreenSignType.CheckLine ||
                screenSignType == ScreenSignType.GazePoint;
    }
    
    public boolean isAndroidViewEnable() {
        return isAndroidViewEnable;
    }
    
    /**
     * Skipped while paused. The flag is true only for service versions below 14, e.g. 13 gives
     * true, as does 0 when the version was unknown.
     */
    public void syncQuatEvent(){
        if (mNineAxisController != null && !isPause) {
			mNineAxisController.syncQuatEvent(mServiceVersion < 14);
        }
    }
    
    /**
     * Runs the end animation only if the voice dialog exists and is enabled; the cast expects the
     * dialog registered as voice to be a SysVoiceDialog.
     */
    public void startVoiceRecog(){
		XActor currentDialog = XDialogStackUtil.findDialog("voice");
		if (currentDialog != null && currentDialog.isEnabled()) {
			((SysVoiceDialog) currentDialog).startVoiceEndAnim();
		}
    }

    /**
     * Writes the system setting first and then the activity window; a failure writing the setting
     * is printed and the window is still updated.
     */
    public void setScreenBrightness(int brightness) {
        try {
            Settings.System.putInt(renderer.getContext().getContentResolver(),
                    Settings.System.SCREEN_BRIGHTNESS, brightness);
        } catch (Exception exp) {
            exp.printStackTrace();
        }

        if (renderer.getBrisatoVRActivity() != null) {
            WindowManager.LayoutParams lp = renderer.getBrisatoVRActivity().getWindow().getAttributes();
            // The window value is the ratio to MAX_BRIGHT, e.g. 210 gives about 0.83.
            lp.screenBrightness = (float) brightness / (float) MAX_BRIGHT;
            renderer.getBrisatoVRActivity().getWindow().setAttributes(lp);
        }
    }

    /**
     * When the channel code starts with MR the step is handed to the VR manager and the settings
     * path is skipped. Otherwise the step is +42 from the current setting (0 if the setting is
     * missing), capped at MAX_BRIGHT: 168 becomes 210 and 230 becomes 252.
     */
    public void brightUp() {
        int brightness = 0;
        if (renderer.getBrisatoVRView().getBrisatoVRService().getBrisatoVRManager().getChannelCode().startsWith("MR")) {
            renderer.getBrisatoVRView().getBrisatoVRService().getBrisatoVRManager().setParameters("brightness", "up");
            return;
        }
        try {
            brightness = Settings.System.getInt(renderer.getContext().getContentResolver(),
                    Settings.System.SCREEN_BRIGHTNESS);
        } catch (Settings.SettingNotFoundException exp) {
        }
        brightness += 42;

        if (brightness >= MAX_BRIGHT) {
            setScreenBrightness(MAX_BRIGHT);
        } else {
            setScreenBrightness(brightness);
        }
    }

    /**
     * Mirrors brightUp with a step of -42 floored at 0, e.g. 100 becomes 58 and 30 becomes 0.
     */
    public void brightDown() {
        int brightness = 0;
        if (renderer.getBrisatoVRView().getBrisatoVRService().getBrisatoVRManager().getChannelCode().startsWith("MR")) {
            renderer.getBrisatoVRView().getBrisatoVRService().getBrisatoVRManager().setParameters("brightness", "down");
            return;
        }
        try {
            brightness = Settings.System.getInt(renderer.getContext().getContentResolver(),
                    Settings.System.SCREEN_BRIGHTNESS);
        } catch (Settings.SettingNotFoundException exp) {
        }
        brightness -= 42;

        if (brightness <= 0) {
            setScreenBrightness(0);
        } else {
            setScreenBrightness(brightness);
        }
    }

    /**
     * Steps the music stream by 3 below 9 and by 2 from 9 up, capped at a fixed 15: 6 becomes 9, 9
     * becomes 11, 14 becomes 15. FLAG_PLAY_SOUND plays the volume feedback sound.
     */
    public void volumnUp(){
		AudioManager mAudioManager = (AudioManager) renderer.getContext().getSystemService(Context.AUDIO_SERVICE);
		int current = mAudioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
		if(current < 9){
			current = current + 3;
		}else{
			current = current + 2;
		}
		current = current > 15 ? 15 : current;
		mAudioManager.setStreamVolume(AudioManager.STREAM_MUSIC, current, AudioManager.FLAG_PLAY_SOUND);
    }

    /**
     * The threshold here is <= 9, so 9 steps down by 3 to 6 while 10 steps by 2 to 8; results
     * below 0 become 0, e.g. 2 gives 0.
     */
    public void volumnDown(){
    	AudioManager mAudioManager = (AudioManager) renderer.getContext().getSystemService(Context.AUDIO_SERVICE);
		int current = mAudioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
		if(current <= 9){
			current = current - 3;
		}else{
			current = current - 2;
		}
		current = current < 0 ? 0 : current;
		mAudioManager.setStreamVolume(AudioManager.STREAM_MUSIC, current, AudioManager.FLAG_PLAY_SOUND);
    }
    
    /**
     * Folds several confirm keys into KEYCODE_DPAD_CENTER and several others into KEYCODE_BACK;
     * every other code is returned unchanged.
     */
    public static int translateKeyCode(int keyCode) {
        switch (keyCode) {
            case KeyEvent.KEYCODE_DPAD_CENTER:
            case KeyEvent.KEYCODE_ENTER:
            case KeyEvent.KEYCODE_BUTTON_A:
            case 0x63:
            case 0x67:
            case 0x69:
                return KeyEvent.KEYCODE_DPAD_CENTER;

            case 0x61:
            case 0x64:
            case 0xFF:
                return KeyEvent.KEYCODE_BACK;
        }
        return keyCode;
    }
    
    /**
     * Logs every key and forwards it unless paused. With an activity the dispatch is posted to the
     * UI thread, which is why the event parameter is final for the anonymous Runnable; without one
     * it runs on the calling thread.
     */
    @Override
    public void onCKeyDown(int id, final CKeyEvent cKeyEvent) {
        XLog.logInfo("ControllerManager [Controller] onCKeyDown() called with: i = [" + id + "], cKeyEvent = [" + cKeyEvent + "]");
        if(renderer != null && !isPause){
			if(renderer.getBrisatoVRActivity() != null){
				renderer.getBrisatoVRActivity().runOnUiThread(new Runnable() {
					@Override
					public void run() {
					    renderer.dispatchCKeyEvent(cKeyEvent);
					}
				});
			}else{
			    renderer.dispatchCKeyEvent(cKeyEvent);
        	}
        }
    }

    /**
     * Takes the same path as onCKeyDown; both go through dispatchCKeyEvent, so the renderer tells
     * down from up from the event alone.
     */
    @Override
    public void onCKeyUp(int id, final CKeyEvent cKeyEvent) {
        XLog.logInfo("[Controller] ControllerManager onCKeyUp() called with: i = [" + id + "], cKeyEvent = [" + cKeyEvent + "]");
        if(renderer != null && !isPause){
        	if(renderer.getBrisatoVRActivity() != null){
        		renderer.getBrisatoVRActivity().runOnUiThread(new Runnable() {
					@Override
					public void run() {
					    renderer.dispatchCKeyEvent(cKeyEvent);
					}
				});
        	}else{
        	    renderer.dispatchCKeyEvent(cKeyEvent);
        	}
        }
    }

	/**
	 * Only a successful start is logged; a failed start is ignored.
	 */
	@Override
	public void onCServiceResult(boolean isStarted) {
		if(isStarted && renderer != null){
			XLog.logInfo("[Controller] >>>>>>>>>> onCServiceResult = " + isStarted);
		}
	}

	@Override
	public void onDeviceInfo(int h, String p, String t) {
	}
	
	@Override
	public void onCSensorEvent(int id, CSensorEvent sensorEvent) {
	}
	
	@Override
	public void onCode(String code) {
	}
	
	/**
	 * The renderer's connected flag follows isHasDevice rather than the reported state, and it is
	 * updated even while paused. While any device remains connected, state is forced to 0, so a
	 * non-zero report cannot switch to the gaze point.
	 */
	@Override
	public void onDeviceConnectState(int state, CDevice cDevice) {
        XLog.logErrorInfo("[Controller] onDeviceConnectState: i = [" + state + "], CDevice = [" + cDevice + "]");
        if (mNineAxisController == null) {
            XLog.logErrorInfo("[Controller] onDeviceConnectState: i = [" + state + "], CDevice = [" + cDevice + "] but impl is null");
            return;
        }
		
		if(mNineAxisController.isHasDevice()){
			renderer.setNineAxisConnected(true);
			state = 0;
		}else{
			renderer.setNineAxisConnected(false);
		}
		if(this.isPause){
			XLog.logErrorInfo("[Controller] onDeviceConnectState: i = [" + state + "], CDevice = [" + cDevice + "] FAILED due to Pause");
			return;
		}
		// A non-zero state shows the gaze point; with state 0 the line is shown only for device
		// types 1 and 2, and other types keep the current sign.
		if (state != 0) {
			setScreenSignType(ScreenSignType.GazePoint);
	    } else if (cDevice.getDeviceType() == 1 || cDevice.getDeviceType() == 2) {
	        setScreenSignType(ScreenSignType.CheckLine);
	    }
	}
	
	@Override
	public void onServerVerifyFailed() {
	}
	@Override
	public void onKeyStoreException() {
	}
	/**
	 * Four gesture codes become renderer voice events: 104 to 23, 102 to 4, 105 to 21 and 106 to
	 * 22. These four return true even while paused, when nothing is dispatched; any other gesture
	 * returns false.
	 */
	@Override
	public boolean onGestureEvent(GestureEvent2 event) {
		XLog.logInfo(StringUtil.newStringBuilder("Gesture:onGestureEvent:").append(event.toString()).toString());
		switch(event.getGesture()){
		case 104:
			if(renderer != null && !isPause){
	        	if(renderer.getBrisatoVRActivity() != null){
	        		renderer.getBrisatoVRActivity().runOnUiThread(new Runnable() {
						@Override
						public void run() {
					        renderer.dispatchVoiceEvent(23);
						}
					});
	        	}else{
	        	    renderer.dispatchVoiceEvent(23);
	        	}
	        }
			return true;
		case 102:
			if(renderer != null && !isPause){
	        	if(renderer.getBrisatoVRActivity() != null){
	        		renderer.getBrisatoVRActivity().runOnUiThread(new Runnable() {
						@Override
						public void run() {
					        renderer.dispatchVoiceEvent(4);
						}
					});
	        	}else{
	        	    renderer.dispatchVoiceEvent(4);
	        	}
	        }
			return true;
		case 105:
			if(renderer != null && !isPause){
	        	if(renderer.getBrisatoVRActivity() != null){
	        		renderer.getBrisatoVRActivity().runOnUiThread(new Runnable() {
						@Override
						public void run() {
					        renderer.dispatchVoiceEvent(21);
						}
					});
	        	}else{
	        	    renderer.dispatchVoiceEvent(21);
	        	}
	        }
			return true;
		case 106:
			if(renderer != null && !isPause){
	        	if(renderer.getBrisatoVRActivity() != null){
	        		renderer.getBrisatoVRActivity().runOnUiThread(new Runnable() {
						@Override
						public void run() {
					        renderer.dispatchVoiceEvent(22);
						}
					});
	        	}else{
	        	    renderer.dispatchVoiceEvent(22);
	        	}
	        }
			return true;
		}
		return false;
	}

	/**
	 * Hover events are never consumed.
	 */
	@Override
	public boolean onHoverEvent(HoverEvent event) {
		return false;
	}
	

    /**
     * Voice sessions drive the voice dialog: begin shows it, volume animates it, end plays its end
     * animation, and cancel or error disable it.
     */
    @Override
    public void onVoiceBegin() {
       XLog.info("voice: onVoiceBegin");
        setEnableVoiceDialog(true);
    }

    @Override
    public void onVoiceVolume(int volume) {
        XLog.info("voice: onVoiceVolume:" + volume);
       XDialogStackUtil.getCurrentDialog();
       // The volume is passed straight to the dialog as an animation frame; nothing happens if no
       // voice dialog exists.
       XDialog dialog = XDialogStackUtil.findDialog("voice");
       if(dialog != null) ((SysVoiceDialog) dialog).setVoiceAnimFrame(volume);
    }

    @Override
    public void onVoiceFinishError(int errorCode, String msg) {
    	XLog.info("voice: onVoiceFinishError");
        setEnableVoiceDialog(false);
    }

    /**
     * voice must be non-null, since equals is called on it. The first exact phrase dispatches
     * event 23, the next four adjust volume or brightness even while paused, and three more return
     * false. None of these change the dialog state.
     */
    @Override
    public boolean onVoiceFinishResult(String voice) {
    	XLog.info("voice: onVoiceFinishResult:" + voice);
        if (voice.equals("小妮确定")) {
        	if(renderer != null && !isPause){
	        	if(renderer.getBrisatoVRActivity() != null){
	        		renderer.getBrisatoVRActivity().runOnUiThread(new Runnable() {
						@Override
						public void run() {
					        renderer.dispatchVoiceEvent(23);
						}
					});
	        	}else{
	        	    renderer.dispatchVoiceEvent(23);
	        	}
        	}
            return true;
        }
        
        if (voice.equals("增大音量")) {
			volumnUp();
            return true;
        }
        
        if (voice.equals("减小音量")) {
			volumnDown();
			return true;
        }
        
        if (voice.equals("增大亮度")) {
			brightUp();
			return true;
        }
        
        if (voice.equals("减小亮度")) {
			brightDown();
			return true;
        }

        if(voice.equals("茄子")){
        	return false;
        }
        if(voice.equals("播放")){
        	return false;
        }
        if(voice.equals("暂停")){
        	return false;
        }
        // From here on the dialog is disabled whatever the outcome, including results that match
        // nothing.
        setEnableVoiceDialog(false);

        // Substring checks run in order and the first match wins, so a result holding both a
        // confirm word and a back word counts as confirm; Latin keywords are compared after
        // lowercasing, so any case of ok matches.
        if (voice.contains("确认") || voice.contains("确定") || voice.toLowerCase().contains("ok")) {
        	if(renderer != null && !isPause){
	        	if(renderer.getBrisatoVRActivity() != null){
	        		renderer.getBrisatoVRActivity().runOnUiThread(new Runnable() {
						@Override
						public void run() {
					        renderer.dispatchVoiceEvent(23);
						}
					});
	        	}else{
	        	    renderer.dispatchVoiceEvent(23);
	        	}
        	}
            return true;
        }
        if (voice.contains("返回") || voice.toLowerCase().contains("back")) {
			if(renderer != null && !isPause){
	        	if(renderer.getBrisatoVRActivity() != null){
	        		renderer.getBrisatoVRActivity().runOnUiThread(new Runnable() {
						@Override
						public void run() {
					        renderer.dispatchVoiceEvent(4);
						}
					});
	        	}else{
	        	    renderer.dispatchVoiceEvent(4);
	        	}
        	}
			return true;
        }
        // The four page-turn groups map to events 19, 20, 21 and 22 in the order they are checked.
        if (voice.contains("上一页") || voice.contains("上翻")) {
			if(renderer != null && !isPause){
	        	if(renderer.getBrisatoVRActivity() != null){
	        		renderer.getBrisatoVRActivity().runOnUiThread(new Runnable() {
						@Override
						public void run() {
					        renderer.dispatchVoiceEvent(19);
						}
					});
	        	}else{
	        	    renderer.dispatchVoiceEvent(19);
	        	}
        	}
			return true;
        }
        if (voice.contains("下一页") || voice.contains("下翻")) {
			if(renderer != null && !isPause){
	        	if(renderer.getBrisatoVRActivity() != null){
	        		renderer.getBrisatoVRActivity().runOnUiThread(new Runnable() {
						@Override
						public void run() {
					        renderer.dispatchVoiceEvent(20);
						}
					});
	        	}else{
	        	    renderer.dispatchVoiceEvent(20);
	        	}
        	}
			return true;
        }

        if (voice.contains("前一页") || voice.contains("左翻")) {
			if(renderer != null && !isPause){
	        	if(renderer.getBrisatoVRActivity() != null){
	        		renderer.getBrisatoVRActivity().runOnUiThread(new Runnable() {
						@Override
						public void run() {
					        renderer.dispatchVoiceEvent(21);
						}
					});
	        	}else{
	        	    renderer.dispatchVoiceEvent(21);
	        	}
        	}
			return true;
        }
        if (voice.contains("后一页") || voice.contains("右翻")) {
			if(renderer != null && !isPause){
	        	if(renderer.getBrisatoVRActivity() != null){
	        		renderer.getBrisatoVRActivity().runOnUiThread(new Runnable() {
						@Override
						public void run() {
					        renderer.dispatchVoiceEvent(22);
						}
					});
	        	}else{
	        	    renderer.dispatchVoiceEvent(22);
	        	}
        	}
			return true;
        }
        // Calibration re-centres the view on the tracker's current Z rotation but still returns
        // false, and it runs even while paused.
        if(voice.contains("校准") || voice.contains("复位") || voice.toLowerCase().contains("calibrate") || voice.toLowerCase().contains("reset")) {
        	renderer.fixedRotateView(renderer.getTrackerZRotation());
        	return false;
        }
        return false;
    }

	@Override
	public void onVoiceEnd() {
       XLog.info("voice: onVoiceEnd");
       startVoiceRecog();
	}

	@Override
	public void onVoiceCancel() {
        setEnableVoiceDialog(false);
	}

	/**
	 * Listeners are attached only on a ready report, using the field set by the matching init
	 * method; a not-ready report changes nothing and removes no listener.
	 */
	@Override
	public void onServiceReady(BrisatoService.TYPE type, boolean isReady) {
		boolean isServiceReady = isReady;
		if(isServiceReady){
			if(type == BrisatoService.TYPE.GESTURE){
				mGestureService.registerBrisatoGestureListener(this);
			}else if(type == BrisatoService.TYPE.VOICE){
				mVoiceService.registerBrisatoVoiceListener(this);
			}else if(type == BrisatoService.TYPE.BASIS){
				isAndroidViewEnable = true;
			}
		}
	}
	
	@Override
	public void onSyncServiceReady(boolean isReady) {
	}

	@Override
	public void onSyncConnState(int state, String msg) {
	}

	@Override
	public void onSyncDataState(int mode, int index, String success) {
	}

	/**
	 * Only mode 0 is handled, and only while sync is ready. The text goes to the actor the current
	 * IME is attached to: an XLabel directly, or the label inside an XEditText; other actor types
	 * are ignored. After the content is set, the runnable moves the cursor to the parsed index,
	 * e.g. hellolzh_index=3 sets hello with the cursor at 3.
	 */
	@Override
	public void onSyncInput(int mode, final String text) {
		if(mSyncSdk.isSyncReady() && mode == 0){
			XActor attachActor = null;
			if(renderer.getIMEManager() != null && renderer.getIMEManager().getCurrentIME() != null){
				attachActor = renderer.getIMEManager().getCurrentIME().getAttachActor();
			}
			if(text != null && attachActor != null){
				XLabel label = null;
				if(attachActor instanceof XLabel){
					label = (XLabel) attachActor;
				}else if(attachActor instanceof XEditText){
					label = ((XEditText)attachActor).getLabel();
				}
				if(label == null){
					return;
				}
			    final XLabel finalLabel = label;
				Runnable r = new Runnable() {
					@Override
					public void run() {
						finalLabel.XUIEnableCursoByIndex(getContentInt(text), true);
					}
				};
				if(attachActor instanceof XEditText){
					((XEditText) attachActor).setTextContent(getContentString(text), r);
				}else{
					label.setTextContent(getContentString(text), r);
				}
				// The IME's temporary string is reset to the same text and index so that it
				// matches what was just written to the label.
				renderer.getIMEManager().getCurrentIME().resetmTempStringAfterHide(getContentString(text), getContentInt(text));
			}
		}
	}

	/**
	 * Splits on the index tag and parses the part after it. Returns 0 when the tag is missing,
	 * when it appears twice (three parts), when nothing follows it (one part), or when the tail is
	 * not a plain integer, such as a tail still carrying the password tag.
	 */
	private int getContentInt(String text){
		try{
			if(text.indexOf(split_tag_index) != -1){
				String[] strs = text.split(split_tag_index);
				if(strs.length == 2){
					return Integer.parseInt(strs[1]);
				}
			}
		}catch(Exception e){
		}
		return 0;
	}
	
	/**
	 * Returns the part before the index tag under the same two-part rule, else an empty string, so
	 * text without the tag replaces the label content with an empty string.
	 */
	private String getContentString(String text){
		try{
			if(text.indexOf(split_tag_index) != -1){
				String[] strs = text.split(split_tag_index);
				if(strs.length == 2){
					return strs[0];
				}
			}
		}catch(Exception e){
		}
		return "";
	}
	
	/**
	 * Sends mode-1 text with the index, password and maxnum tags in that order, e.g. abc, 3, 1, 4
	 * produces abclzh_index=3lzh_password=1lzh_maxnum=4. Nothing is sent when sync is not ready or
	 * the text is null.
	 */
	public void sendToPhoneText(String normalString, int index, int pswIndex, int passwordsSize){
		if(mSyncSdk != null && mSyncSdk.isSyncReady()){
			if(normalString != null){
				mSyncSdk.syncInput(1, normalString + split_tag_index + index + split_tag_password + pswIndex + split_tag_maxnum + passwordsSize);
			}
		}
	}
	
	/**
	 * Shorter form carrying only the index tag, the format that getContentString and getContentInt
	 * parse.
	 */
	public void sendToPhoneText(String normalString, int index){
		if(mSyncSdk != null && mSyncSdk.isSyncReady()){
			if(normalString != null){
				mSyncSdk.syncInput(1, normalString + split_tag_index + index);
			}
		}
	}
	
	@Override
	public void onSyncPay(String payInfo, String orderInfo, String title,
			double price, Map<String, String> map) {
	}

	@Override
	public void onSyncPayResult(int result, String payInfo, double price) {
	}

	@Override
	public void onSyncUser(boolean isLogin, String openId, String accessToken) {
	}

	@Override
	public void onSyncAccount(long userId, String userName, double coins, int sex, String birthday, long score) {
	}

	@Override
	public void onSyncOther(int type, String data) {
	}

	@Override
	public void onDeviceBatteryLevel(int power, CDevice cDevice) {
		mControllerPower = power;
	}

	/**
	 * With the interact library in use, the level is read from the controller and cached;
	 * otherwise the last battery callback value is returned. It requires a created controller.
	 */
	public int getControllerPower() {
		if(getNineAxisController().isUsingInteractLib()) {
			mControllerPower = getNineAxisController().getControllerPower();
		}
		return mControllerPower;
	}
	
	/**
	 * Like the earlier getters, these return null without a controller or service and always query
	 * the static DEVICE_ID.
	 */
	public CBrainEvent getCBrainEvent() {
		if(mNineAxisController != null && mNineAxisController.getControllerService() != null){
			return mNineAxisController.getControllerService().getCBrainEvent(DEVICE_ID);
		}
		return null;
	}
	
	public CBikeEvent getCBikeEvent() {
		if(mNineAxisController != null && mNineAxisController.getControllerService() != null){
			return mNineAxisController.getControllerService().getCBikeEvent(DEVICE_ID);
		}
		return null;
	}
	
	public CBlinkEvent getCBlinkEvent() {
		if(mNineAxisController != null && mNineAxisController.getControllerService() != null){
			return mNineAxisController.getControllerService().getCBlinkEvent(DEVICE_ID);
		}
		return null;
	}
	
	public CFiveDTeachEvent getCFiveDTechEvent() {
		if(mNineAxisController != null && mNineAxisController.getControllerService() != null){
			return mNineAxisController.getControllerService().getCFiveDTeachEvent(DEVICE_ID);
		}
		return null;
	}
	
	public CGestureEvent getCGestureEvent() {
		if(mNineAxisController != null && mNineAxisController.getControllerService() != null){
			return mNineAxisController.getControllerService().getCGestureEvent(DEVICE_ID);
		}
		return null;
	}
	
	public CMotionEvent getCMotionEvent() {
		if(mNineAxisController != null && mNineAxisController.getControllerService() != null){
			return mNineAxisController.getControllerService().getCMotionEvent(DEVICE_ID);
		}
		return null;
	}
}
