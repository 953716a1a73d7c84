/*
 * Enumerates two tracker modes, each carrying an integer code in value; toString appends that code
 * in parentheses after the constant name.
 */
package com.brisato.lib.vr;

import app.text.StringUtil;

public enum TrackerMode  {
	/** 旋转模式 */
	ROTATION(1),
	/** 位置模式 */
	POSITION(2)
	;

	TrackerMode(int value) {
		this.value = value;
	}

	public int value;

	public final int getValue() {
		return value;
	}

  @Override
public final String toString() {
    StringBuilder stringBuilder = new StringBuilder().append(super.toString());
    return StringUtil.appendIntString(stringBuilder.append("("), value, ")");
  }

}
