/*
 * Parses key=value text into a string map and serves per-eye integer rotation offsets from it. The
 * parsing constructor publishes the new object in the static instance, and clear empties that
 * shared instance and drops it.
 */
package com.brisato.lib.vr;

import android.text.TextUtils;

import java.util.HashMap;

/**
 * @info:SDK集成 配置参数
 */
public final class BrisatoConfig {
	/**
	 * Set only by the parsing constructor after it has parsed non-empty content; the no-arg
	 * constructor and the empty-content path leave it unchanged.
	 */
	public static BrisatoConfig instance;

	/**
	 * Eye 0 selects the left_ keys and any other value selects the right_ keys; a key that is not
	 * present yields 0.
	 */
	public final int getExtraRotX(int eye) {
		return getIntValue(eye == 0?"left_extra_rot_x":"right_extra_rot_x", 0);
	}
	
	public final int getExtraRotY(int eye) {
		return getIntValue(eye == 0?"left_extra_rot_y":"right_extra_rot_y", 0);
	}
	
	public final int getExtraRotZ(int eye) {
		return getIntValue(eye == 0?"left_extra_rot_z":"right_extra_rot_z", 0);
	}

	public BrisatoConfig() {
	}

	/***
	 * 解析配置内容 (key=value 每行一项, # 开头为注释)
	 * @param content
	 */
	public BrisatoConfig(String content) {
		if (TextUtils.isEmpty(content)) {
			BrisatoVR.logDebug("Empty BrisatoSDKConfig Data...");
			return;
		}
		int length = content.length();
		StringBuffer lineBuffer = new StringBuffer();
		// Runs one step past the end and supplies a synthetic newline there, so a last line
		// without a trailing newline is still parsed.
		for (int i = 0; i <= length; i++) {
			char c = i < length ? content.charAt(i) : '\n';
			// 只处理ASCII字符, 忽略 '\r'
			if (c < 128 && c != '\r') {
				// Characters of code 128 and above never reach the buffer, so the line a=é1 stores
				// key a with value 1.
				if (c == '\n') {
					String line = lineBuffer.toString();
					if (line.length() != 0) {
						if (line.charAt(0) != '#') {
							int index = line.indexOf('=');
							// An index above 0 skips lines with no '=' or with an empty key. Only
							// the first '=' splits the line, so a=b=c stores a with value b=c, and
							// a repeated key overwrites the earlier value.
							if (index > 0) {
								String key = line.substring(0, index).trim();
								String value = line.substring(index+1).trim();
								BrisatoVR.logDebug("Content is ["+key+"]=["+value+"]");
								values.put(key, value);
							}
						}
						lineBuffer.delete(0, lineBuffer.length());
					}
				} else {
					lineBuffer.append(content.charAt(i));
				}
			}
		}

		instance = this;
	}

	/***
	 * 配置内容
	 */
    public HashMap<String, String> values = new HashMap<String, String>();

    public final int getIntValue(String key,int defaultValue){
		if(values.containsKey(key) == true){
			// Throws NumberFormatException when the stored text is not a decimal integer, for
			// example 1.5.
			return Integer.valueOf(values.get(key));
		}
		return 0;
	}

	/**
	 * 清除配置文件
	 */
	public static void clear(){
		if(instance != null){
			instance.values.clear();
			instance = null;
		}
	}
}
