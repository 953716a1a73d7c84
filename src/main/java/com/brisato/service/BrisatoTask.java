/*
 * Describes one request as an integer action code, a map of string parameters and a start method.
 * The constants supply the action codes, the parameter keys and their allowed values. A caller
 * creates a task with an action, adds parameters through the addParameter overloads, which store
 * numbers as decimal text, and picks a start method. The getters then expose all three.
 */
package com.brisato.service;

import java.util.HashMap;
import java.util.Map;

public class BrisatoTask {
	public static final String OPEN_FILE_ACTION_NAME = "com.brisato.vrfilemanager.action.VEFILEMANAGER";
	public static final String OPEN_FILE_KEY_PATH = "path";

	/**
	 * When passed through addParameter(String, int), these are stored under SHOW_IMAGE_KEY_TYPE as
	 * the text "0", "1" or "2".
	 */
	public static final int SHOW_IMAGE_2D = 0;
	public static final int SHOW_IMAGE_3D = 1;
	public static final int SHOW_IMAGE_360 = 2;

	public static final String SHOW_IMAGE_ACTION_NAME = "com.brisato.action.IMAGE_SHOW";
	public static final String SHOW_IMAGE_KEY_TYPE = "type";
	public static final String SHOW_IMAGE_KEY_PATH = "path";

	/**
	 * Each video key is paired with the int constants that follow it, so the stored values are
	 * their decimal text, such as "1" for 3D.
	 */
	public static final String VIDEO_KEY_PARAMETERS_TYPE = "TYPE_2DOR3D";
	public static final int VIDEO_PARAMETERS_TYPE_2D = 0;
	public static final int VIDEO_PARAMETERS_TYPE_3D = 1;

	public static final String VIDEO_KEY_PARAMETERS_DECODE = "TYPE_DECODE";
	public static final int VIDEO_PARAMETERS_DECODE_HARDWARE = 0;
	public static final int VIDEO_PARAMETERS_DECODE_SOFTWARE = 1;

	public static final String VIDEO_KEY_PARAMETERS_MODE = "TYPE_MODEL";
	public static final int VIDEO_PARAMETERS_MODE_NORMAL = 0;
	public static final int VIDEO_PARAMETERS_MODE_360 = 1;
	public static final int VIDEO_PARAMETERS_MODE_180 = 2;
	public static final int VIDEO_PARAMETERS_MODE_FULLDOME = 3;

	public static final String VIDEO_KEY_PATH = "PATH";
	public static final String VIDEO_KEY_LOOP = "Loop";
	/**
	 * Example: addParameter(VIDEO_KEY_LOOP, VIDEO_KEY_LOOP_ON) stores "Loop" mapped to "1".
	 */
	public static final int VIDEO_KEY_LOOP_ON = 1;
	public static final int VIDEO_KEY_LOOP_OFF = 0;

	public static final String VIDEO_KEY_CONTROL = "video_play_control";
	public static final String VIDEO_KEY_CONTROL_PANEL = "hideController";
	public static final String VIDEO_KEY_SEEKTO_TIME = "time";

	/**
	 * The values are inverted because the key is hideController: showing the panel means storing
	 * "false".
	 */
	public static final String VIDEO_CONTROL_PANEL_SHOW = "false";
	public static final String VIDEO_CONTROL_PANEL_HIDE = "true";

	public static final String VIDEO_CONTROL_START = "com.brisato.videostart";
	public static final String VIDEO_CONTROL_PAUSE = "com.brisato.video.pause";
	public static final String VIDEO_CONTROL_RESUME = "com.brisato.video.resume";
	public static final String VIDEO_CONTROL_SEEKTO = "com.brisato.video.seekto";
	public static final String VIDEO_CONTROL_HIDE_CONTROLLER = "com.brisato.video.hidecontroller";
	public static final String VIDEO_CONTROL_CLOSE = "com.brisato.videofinish";

	public static final String EXPLORER_KEY_URL = "url";
	public static final String EXPLORER_KEY_ACTIONBAR = "hideActionBar";

	/**
	 * Same inversion as the video panel: the key is hideActionBar, so showing the action bar
	 * stores "false".
	 */
	public static final String EXPLORER_ACTIONBAR_SHOW = "false";
	public static final String EXPLORER_ACTIONBAR_HIDE = "true";

	public static final String FILE_KEY_OPEN_FILE = "isOpen";
	public static final String FILE_KEY_TYPE = "fileType";

	public static final String SETTINGS_KEY_TYPE = "settings_type";
	public static final String SETTINGS_TYPE_GENERAL = "android.brisato.settings.NORMAL_SETTINGS";
	public static final String SETTINGS_TYPE_WIFI = "android.brisato.settings.WIFI_SETTINGS";
	public static final String SETTINGS_TYPE_BLUETOOTH = "android.brisato.settings.BLUE_SETTINGS";
	public static final String SETTINGS_TYPE_SYSTEM = "android.brisato.settings.SYSTEM_SETTINGS";
	public static final String SETTINGS_TYPE_MAIN = "android.settings.LANGUAGE_SETTINGS";

	/**
	 * Each real action is an offset from this base, giving the values 101 through 106. The base
	 * itself is not used as an action.
	 */
	public static final int TASK_ACTION = 100;// 取值范围
	public static final int TASK_ACTION_VIDEO_PLAY = TASK_ACTION + 1; // 播放视频
	public static final int TASK_ACTION_OPEN_FILE = TASK_ACTION + 2; // 打开三维文件管理界面
	public static final int TASK_ACTION_SHOW_IMAGE = TASK_ACTION + 3; // 查看图片
	public static final int TASK_ACTION_SETTINGS = TASK_ACTION + 4; // 设置对应子界面
	public static final int TASK_ACTION_EXPLORER = TASK_ACTION + 5; // 打开视觉窗
	public static final int TASK_ACTION_DEVICE_DRIVER = TASK_ACTION + 6; // 安装设备驱动

	/**
	 * Keys are unique, so adding a key again replaces its earlier value. All values are held as
	 * strings whatever overload added them.
	 */
	public Map<String, String> mParameters = new HashMap<String, String>();
	/**
	 * Stays UNKNOWN until setStartMethod is called.
	 */
	public START_METHOD mStartMethod = START_METHOD.UNKNOWN;
	public int mAction;

	/**
	 * The action is stored as given and is not checked against the TASK_ACTION constants.
	 */
	public BrisatoTask(int action) {
		mAction = action;
	}

	/**
	 * append the input parameters
	 *
	 * @param key
	 *            brisato defined key
	 * @param value
	 */
	public void addParameter(String key, int value) {
		// Concatenating with an empty string gives the decimal text, so 3 becomes "3" and -1
		// becomes "-1".
		mParameters.put(key, value + "");
	}

	/**
	 * append the input parameters
	 * 
	 * @param key
	 *            brisato defined key
	 * @param value
	 */
	public void addParameter(String key, long value) {
		mParameters.put(key, value + "");
	}

	/**
	 * append the input parameters
	 * 
	 * @param key
	 *            brisato defined key
	 * @param value
	 */
	public void addParameter(String key, String value) {
		// The string is stored unchanged, and HashMap accepts a null value here.
		mParameters.put(key, value);
	}

	public int getAction() {
		return mAction;
	}

	/**
	 * Returns the task's own map, so changes made through it change this task's parameters.
	 */
	public Map<String, String> getParameters() {
		return mParameters;
	}

	public START_METHOD getStartMethod() {
		return mStartMethod;
	}

	/**
	 * Remove the parameter from internal list
	 * 
	 * @param key
	 *            the parameter that you want to remove
	 */
	public void removeParameter(String key) {
		// Removing a key that is not present leaves the map unchanged.
		mParameters.remove(key);
	}

	/**
	 * set the start method
	 * 
	 * @param method
	 */
	public void setStartMethod(START_METHOD method) {
		mStartMethod = method;
	}

	public enum START_METHOD {
		UNKNOWN, ACTIVITY, ACTIVITY_RESULT, BROADCAST,
	}
}
