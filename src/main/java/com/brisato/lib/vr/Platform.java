/*
 * Describes the VR hardware platform and its runtime options, decoded once from a long array in
 * the constructor and then read through getters. Constants name the platform ids, DTR
 * implementations, tracking modes, screen modes and sensor types. The fields start with defaults
 * for a general 60-frames-per-second device, and the array overrides each one only when it is long
 * enough. getPlatformStr and printPlatformInfo turn the decoded values into readable text, and
 * optMode is derived from platform and version at the end of decoding.
 */
package com.brisato.lib.vr;

import android.content.Context;
import android.os.Build;
import android.util.Log;

/**
 * Brisato platform info
 * 
 */
public class Platform {

	//------------------------------------------
	// platform define
	//------------------------------------------

	public static final int PLATFORM_GENERAL		= 0;
	/**
	 * Ids 0 to 11 are compared against platform; isPlatformINTEL and isPlatformSamsung each accept
	 * a group of them.
	 */
	public static final int PLATFORM_RK_3288_CG		= 1;
	public static final int PLATFORM_ACT_S900		= 2;
	public static final int PLATFORM_SAMSUNG		= 3;
	public static final int PLATFORM_INTEL_T3		= 4;
	public static final int PLATFORM_INTEL_T4		= 5;
	public static final int PLATFORM_MTK_X20		= 6;
	public static final int PLATFORM_QUALCOMM		= 7;
	public static final int PLATFORM_RK_3399		= 8;
	public static final int PLATFORM_SAMSUNG_8890VR	= 9;
	public static final int PLATFORM_SAMSUNG_8895	= 10;
	public static final int PLATFORM_V9				= 11;

	/**
	 * Ids 12 to 18 are looked up only in platformQcom, which getPlatformStr checks before
	 * platform.
	 */
	public static final int PLATFORM_QCOM_820		= 12;
	public static final int PLATFORM_QCOM_835		= 13;
	public static final int PLATFORM_QCOM_845		= 14;
	public static final int PLATFORM_QCOM_855		= 15;
	public static final int PLATFORM_QCOM_865		= 16;
	public static final int PLATFORM_QCOM_XR1		= 17;
	public static final int PLATFORM_QCOM_XR2		= 18;

	//---------------------------------------------
	// DTR Impl
	//---------------------------------------------
	public static final int DTR_IMPL_DEFAULT = 0;
	/**
	 * Compared against dtrImpl when printing; any other value prints as UNKNOWN.
	 */
	public static final int DTR_IMPL_FEN = 1;

	// tracking mode
	/**
	 * Use RawData Process with CVR DLL 
	 */
	public static final int TRACKING_RAW_DATA_CVR = 0;
	
	/**
	 * Tracking mode ids matched against trackingMode in printPlatformInfo, alongside mode 0 above;
	 * any other value prints as Unknown.
	 */
	public static final int TRACKING_QUAT		= 101;
	public static final int TRACKING_RAW		= 102;

	public static final int TRACKING_RAW_UNCALIBRATED	= 103;
	public static final int TRACKING_RAW_ALL	= 104;
	public static final int TRACKING_RAW_NATIVE	= 105;
	public static final int TRACKING_OS			= 106;
	
	// screen mode
	public static final int SCREEN_SINGLE		= 0;
	/**
	 * Values for screenMode; anything else prints as UNKNOWN.
	 */
	public static final int SCREEN_DUAL			= 1;

	//------------------------------
	// Sensor
	//------------------------------
	public static final int TRACKING_TYPE_GYROSCOPE = 200;
	public static final int TRACKING_TYPE_ACCELEROMETER = 201;
	public static final int TRACKING_TYPE_TYPE_MAGNETIC_FIELD = 202;

	//------------------------------------------
	// params
	//------------------------------------------
	public int platform = PLATFORM_GENERAL;
	/**
	 * Read from the array only when it has 27 or more entries; otherwise it stays 0, the general
	 * value.
	 */
	public int platformQcom = PLATFORM_GENERAL;
	public int version = 0;
	/**
	 * Nanoseconds per frame: 1,000,000,000 / 60 in int arithmetic gives 16,666,666.
	 */
	public long frameTime = 1000000000 / 60;
	public boolean optEnabled = false;
	public boolean vsyncSupport = false;
	/**
	 * Derived rather than read from the array: it is true only when platform > 0 and version > 0.
	 */
	public boolean optMode = false;
	public boolean distortion = true;
	public boolean dtrOpt = false;
	public int trackingMode = 0;
	/**
	 * Prints as AUTO for -1, DIRECT MODE for 0 and SYNC MODE for 1.
	 */
	public int dtrRenderMode = -1;
	public int dtrImpl = DTR_IMPL_DEFAULT;
	/**
	 * A value of 1 means left-then-right refresh (isLRRefresh); any other value prints as
	 * right-then-left.
	 */
	public int refreshOrder = 1;
	public long vsyncDrift = 0;
	public boolean optionFlag = false;
	/**
	 * Prints as APP for 0, Native for 1 and OS for 2; it is decoded from the tail of the array,
	 * not from a fixed slot.
	 */
	public int trackingSource = 0;
	public int reserved13 = 0;
	public int reserved14 = 0;
	public int osServiceCode = -1;
	public boolean supportUnityDTR = false;	// 记录是否Unity DTR
	public boolean supportSDKDTR = false;		// 记录是否SDK DTR
	public boolean supportUnrealDTR = false;	// 记录是否Unreal DTR
	public int multiViewMode = 0;			// 多视图支持：0=无，1=MultiView，2=MultiView2
	public int performanceLevel = -1;	
	public int screenMode = SCREEN_SINGLE;

	//------------------------------------------
	// get param
	//------------------------------------------
	/**
	 * Get Brisato Platform
	 * @return	返回定义的平台,如平台无效,则返回 Platform.PLATFORM_GENERAL
	 */
	public int getPlatform() {
		return platform;
	}

	public String getPlatformStr() {
		
		// 特殊处理QCOM
		if (platformQcom > 0) {
			// A positive platformQcom outside 12 to 18 matches no case and falls through to the
			// platform switch below.
			switch (platformQcom) {
			case PLATFORM_QCOM_820:
				return "QCOM_820";
			case PLATFORM_QCOM_835:
				return "QCOM_835";
			case PLATFORM_QCOM_845:
				return "QCOM_845";
			case PLATFORM_QCOM_855:
				return "QCOM_855";
			case PLATFORM_QCOM_865:
				return "QCOM_865";
			case PLATFORM_QCOM_XR1:
				return "QCOM_XR1";
			case PLATFORM_QCOM_XR2:
				return "QCOM_XR2";
			}
		}
		
		switch (platform) {
		case PLATFORM_RK_3288_CG:
			// RK3288 gets the -CG suffix only when SDK or Unity DTR support was decoded.
			if (!supportSDKDTR && !supportUnityDTR) {
				return "RK3288";
			}
			return "RK3288-CG";
		case PLATFORM_RK_3399:
			return "RK3399";
		case PLATFORM_ACT_S900:
			return "ACT S900";
		case PLATFORM_INTEL_T3:
			return "Intel T3";
		case PLATFORM_INTEL_T4:
			return "Intel T4";
		case PLATFORM_MTK_X20:
			return "MTK X20";
		case PLATFORM_QUALCOMM:
			return "Qualcomm";
		case PLATFORM_SAMSUNG:
			return "Samsung";
		case PLATFORM_SAMSUNG_8890VR:
			return "Samsung 8890VR";
		case PLATFORM_SAMSUNG_8895:
			return "Samsung 8895";
		case PLATFORM_V9:
			return "VR9";
		case PLATFORM_GENERAL:
			return "General";

		// Ids not listed here, including 12 to 18 when they are stored in platform rather than
		// platformQcom, return Unsupported.
		default:
			break;
		}
		return "Unsupported";
	}

	/**
	 * Check Brisato Platform for Rockchip-rk3288_cg
	 * 
	 * @return
	 */
	public boolean isPlatformRK3288() {
		return platform == PLATFORM_RK_3288_CG;
	}

	public boolean isPlatformINTEL() {
		return platform == PLATFORM_INTEL_T3 || platform == PLATFORM_INTEL_T4;
	}

	public boolean isPlatformSamsung() {
		return platform == PLATFORM_SAMSUNG || platform == PLATFORM_SAMSUNG_8890VR || platform == PLATFORM_SAMSUNG_8895;
	}

	public boolean isPlatformVR9() {
		return platform == PLATFORM_V9;
	}

	public boolean isPlatformQualcomm() {
		return platform == PLATFORM_QUALCOMM;
	}

	public boolean isPlatformACT() {
		return platform == PLATFORM_ACT_S900;
	}

	/**
	 * Get Brisato Platform Version
	 * @return	返回定义的平台版本,如平台无效,则返回 0
	 */
	public int getVersion() {
		return version;
	}

	/**
	 * Get Brisato Platform Frame Time  (nano second)
	 * @return	返回屏幕显示时间,如平台无效,则返回 16666666(1000000000 / 60) 	ns (纳秒级)
	 */
	public long getFrameTime() {
		return frameTime;
	}

	/**
	 * Check is Opt Mode or not
	 * 
	 * @return
	 */
	public boolean isOptMode() {
		return optMode;
	}

	/**
	 * Get Tracking Mode
	 * 
	 * @return
	 */
	public int getTrackingMode() {
		return trackingMode;
	}

	/**
	 * 获取 优化DTR 状态,否则用默认DTR
	 * 
	 * @return true = 需要优化DTR,否则用默认DTR
	 */
	public boolean isDTROpt() {
		return dtrOpt;
	}

	/**
	 * Get DTR Render Mode (NVR_DTR_RENDER_MODE)
	 * 
	 * @return
	 */
	public int getDTRRenderMode() {
		return dtrRenderMode;
	}

	/**
	 * Get Max VSync Drift
	 */
	public long getVSyncDrift() {
		return vsyncDrift;
	}

	/**
	 * is Left Right Refresh order
	 * 
	 * @return
	 */
	public boolean isLRRefresh() {
		return refreshOrder == 1;
	}
	
	public int getPlatformQCOM() {
		return this.platformQcom;
	}
	
	/**
	 * Get Screen Mode
	 * @return Platform.SCREEN_SINGLE / Platform.SCREEN_DUAL
	 */
	public int getScreenMode() {
		return this.screenMode;
	}

	/**
	 * Set OS Service Version
	 * @param osServiceVersion
	 */
	public void setOSServiceVersion(int osServiceVersion) {
		this.osServiceCode = osServiceVersion;
	}
	/**
	 * 获取当前的OS System Service 的版本号
	 * @return
	 */
	public int getOSServiceCode() {
		return this.osServiceCode;
	}
	/**
	 * 记录是否Unity DTR
	 * @return
	 */
	public boolean isSupportUnityDTR() {
		return supportUnityDTR;
	}

	/**
	 * 记录是否SDK DTR
	 * @return
	 */
	public boolean isSupportSDKDTR() {
		return supportSDKDTR;
	}

	/**
	 * 查询是否支持Unreal的DTR
	 * 
	 * @return true = 使用SDK的Unreal DTR
	 */
	public boolean isSupportUnrealDTR() {
		return supportUnrealDTR;
	}

	/**
	 * 获取 DTRImpl 的实现方式
	 * 
	 * @return 参见<code>com.brisato.lib.vr.Platform.DTR_IMPL_DEFAULT</code>
	 */
	public int getDTRImpl() {
		return dtrImpl;
	}

	/**
	 * 获取 Performance Level
	 * @return
	 */
	public int getPerformanceLevel() {
		return this.performanceLevel;
	}
	
	//------------------------------------------
	// public function
	//------------------------------------------
	public Platform() {
	}

	/**
	 * Constructor
	 */
	public Platform(long array[]) {
		Log.v("ccc", "platform length: " + array.length);
		// platform
		if (array.length >= 3) {
			// Slot i is read only when the array has at least i + 3 entries, which keeps the last
			// two entries for trackingSource and the vsync flag; slot 0 needs length 3 and slot 22
			// needs length 25. Slots 12, 15 and 18 are never read.
			platform = (int) array[0];
		}
		
		// version
		if (array.length >= 4) {
			version = (int) array[1];
		}
		
		// opt mode
		if (array.length >= 5) {
			// Only exactly 1 counts as true, here and in every other flag slot.
			optEnabled = array[2] == 1 ? true : false;
		}
		
		// frame time
		if (array.length >= 6) {
			frameTime = array[3];
			// Values under 1,000,000 ns (1 ms), including 0 and negative values, fall back to
			// 16,666,666 ns.
			if (frameTime < 1000000) {
				frameTime = 1000000000 / 60;
			}
		}
		
		// distortion mode
		if (array.length >= 7) {
			distortion = array[4] == 1;
		}
		
		// tracking mode
		if (array.length >= 8) {
			trackingMode = (int) array[5];
		}
		
		// dtrOpt
		if (array.length >= 9) {
			dtrOpt = array[6] == 1;
		}
		
		// dtrRenderMode
		if (array.length >= 10) {
			dtrRenderMode = (int) array[7];
		}
		
		// dtrImpl
		if (array.length >= 11) {
			dtrImpl = (int) array[8]; 
		}

		// refreshOrder
		if (array.length >= 12) {
			refreshOrder = (int) array[9];
		}
		
		// vsyncDrift
		if (array.length >= 13) {
			vsyncDrift = array[10];
		}
		
		// flag
		if (array.length >= 14) {
			optionFlag = array[11] == 1;
		}
		
		// reserved13
		if (array.length >= 16) {
			reserved13 = (int) array[13];
		}
		
		// reserved14
		if (array.length >= 17) {
			reserved14 = (int) array[14];
		}
		
		// 是否Support Unity DTR
		if (array.length >= 19) {
			supportUnityDTR = 1 == (int) array[16];
		}
		
		// 是否SDK处理DTR
		if (array.length >= 20) {
			supportSDKDTR = 1 == (int) array[17];
		}
		
		// Support MultiView
		if (array.length >= 22) {
			multiViewMode = (int) array[19];
		}
		
		// performance level
		if (array.length >= 23) {
			performanceLevel = (int) array[20];
		}
		
		// screen mode
		if (array.length >= 24) {
			screenMode = (int) array[21];
		}
		
		// 是否SDK处理Unreal的DTR
		if (array.length >= 25) {
			supportUnrealDTR = 1 == (int) array[22];
		}
		
		// tracking source
		if (array.length >= 27) {
			// With 27 or more entries, the last three are trackingSource, platformQcom and the
			// vsync flag, so length 27 reads slots 24, 25 and 26. Shorter arrays end with
			// trackingSource and the vsync flag only, so length 24 reads slots 22 and 23. Fewer
			// than two entries throw ArrayIndexOutOfBoundsException.
			trackingSource = (int) array[array.length - 3];
			platformQcom = (int) array[array.length - 2];
		}
		else {
			trackingSource = (int) array[array.length - 2];
		}
		
		vsyncSupport = array[array.length - 1] == 1;
		
		// optMode
		if (platform > PLATFORM_GENERAL && version > 0){
			optMode = true;
		}
		else {
			optMode = false;
		}
	}

	/**
	 * Print Info
	 */
	public void printPlatformInfo(Context context) {
		// Builds one multi-line summary of the decoded fields plus the SDK, library and app
		// versions, and logs it at info level under the tag ccc. Codes without a known label print
		// as UNKNOWN or Unknown, and a multiViewMode of 0 or below prints as NO SUPPORT; context
		// is dereferenced, so it must not be null.
		String info = ">>>>>>>>>>>>>>>>>>> Welcome to Brisato VR World "
					  + "\n>>>>>>>>>>>>>>>>>>> Release Date: 2022-03-09 11:04:33 "
					  + "\n>>>>>>>>>>>>>>>>>>> Hardware Platform: " + getPlatformStr() 
					  + " " + this.platform
					  + " "
					  + "\n>>>>>>>>>>>>>>>>>>> QCOM Platform: " + this.getPlatformQCOM()
					  + " "
					  + "\n>>>>>>>>>>>>>>>>>>> Brisato Platform Version: " + this.version
					  + " "
					  + "\n>>>>>>>>>>>>>>>>>>> Frame Time: " + this.frameTime
					  + " \n>>>>>>>>>>>>>>>>>>> VSYNC Support: " + this.vsyncSupport
					  + " \n>>>>>>>>>>>>>>>>>>> VSync Drift: " + this.vsyncDrift
					  + " \n>>>>>>>>>>>>>>>>>>> Screen Mode: " + (this.screenMode == Platform.SCREEN_SINGLE ? "SINGLE" : this.screenMode == Platform.SCREEN_DUAL ? "DUAL" : "UNKNOWN")
					  + " \n>>>>>>>>>>>>>>>>>>> DTR Opt Mode: " + this.dtrOpt 
					  + " \n>>>>>>>>>>>>>>>>>>> DTR Support: S->" + this.supportSDKDTR + " U->" + this.supportUnityDTR + " UE->" + this.supportUnrealDTR
					  + " \n>>>>>>>>>>>>>>>>>>> DTR Impl: " + (this.dtrImpl == Platform.DTR_IMPL_DEFAULT ? "Default" : this.dtrImpl == Platform.DTR_IMPL_FEN ? "FEN" : "UNKNOWN")
					  + " \n>>>>>>>>>>>>>>>>>>> DTR Support Render: " + (this.dtrRenderMode == -1 ? "AUTO" : this.dtrRenderMode == 0 ? "DIRECT MODE" : this.dtrRenderMode == 1 ? "SYNC MODE" : "UNKNOWN")
					  + " \n>>>>>>>>>>>>>>>>>>> MultiView Support: " + (this.multiViewMode <= 0 ? "NO SUPPORT" : (this.multiViewMode==1? "MultiView" : this.multiViewMode==2? "MultiView2": "Unknown: " + this.multiViewMode))
					  + " \n>>>>>>>>>>>>>>>>>>> Refresh Order: " + (this.isLRRefresh() ? "L -> R" : "R -> L")
					  + " \n>>>>>>>>>>>>>>>>>>> Distortion: " + this.distortion
					  + " \n>>>>>>>>>>>>>>>>>>> Tracking Mode: " + (this.trackingMode == TRACKING_RAW_DATA_CVR ? "Raw Data Fusion [C]" : this.trackingMode == TRACKING_QUAT ? "Fusion Quat" : this.trackingMode == TRACKING_RAW ? "Raw Data Fusion [N]" : this.trackingMode == TRACKING_RAW_UNCALIBRATED ? "Raw Data Uncalibrated" : this.trackingMode == TRACKING_RAW_ALL ? "Raw Data All" : this.trackingMode == TRACKING_RAW_NATIVE ? "Native" : this.trackingMode == TRACKING_OS ? "OS" : "Unknown")
					  + " \n>>>>>>>>>>>>>>>>>>> Tracking Source: " + (this.trackingSource == 0 ? "APP" : this.trackingSource == 1 ? "Native" : this.trackingSource == 2 ? "OS" : "Unkown")
					  + " \n>>>>>>>>>>>>>>>>>>> Performance Level: " + this.performanceLevel
					  + "\n>>>>>>>>>>>>>>>>>>> Version: SDK->" + BrisatoVRApi.NVR_SDK_VERSION + " JAR->" + BrisatoVRApi.NVR_JAR_VERSION + " DATE->"+BrisatoVRApi.NVR_JAR_RELEASE_DATE+" JID->"+BrisatoVR.JID+" Lib->"+BrisatoVRApi.getNVRLibVersion(context)+" Ser->" + this.osServiceCode + " SVNVER->"+BrisatoVRApi.NVR_JAR_RELEASE_SVN
					  + " \n>>>>>>>>>>>>>>>>>>> APP Package: " + context.getPackageName()
					  + " \n>>>>>>>>>>>>>>>>>>> Build.VERSION_CODES: " + Build.VERSION.SDK_INT
		;

		// log info
		Log.i("ccc", info);
	}
}
