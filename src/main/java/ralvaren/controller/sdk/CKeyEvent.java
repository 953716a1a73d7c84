package ralvaren.controller.sdk;

import android.os.Bundle;
import android.view.KeyEvent;

/**
 * Key event that round-trips through a Bundle via getBundle and the Bundle constructor. Fields are
 * public and mutable, so an instance used as a map key must not change after insertion.
 */
public class CKeyEvent {

	/**
	 * Volume and home alias android.view.KeyEvent. The pad and button codes below are hex literals
	 * equal to the platform values, e.g. 0x13 = 19 = KEYCODE_DPAD_UP and 0x60 = 96 =
	 * KEYCODE_BUTTON_A.
	 */
	public static final int KEYCODE_VOLUME_DOWN = KeyEvent.KEYCODE_VOLUME_DOWN;
	/**
	 * key Sound volume up
	 */
	public static final int KEYCODE_VOLUME_UP = KeyEvent.KEYCODE_VOLUME_UP;
	/**
	 * key home
	 */
	public static final int KEYCODE_BUTTON_HOME = KeyEvent.KEYCODE_HOME;
	/**
	 * key app
	 */
	public static final int KEYCODE_BUTTON_APP = 255;
	// ------------------------bike keycode---------------------- //
	// /////// bike keycode ///////////
	/**
	 * key left
	 */
	public static final int KEYCODE_DPAD_LEFT = 0x00000015;
	/**
	 * key center
	 */
	public static final int KEYCODE_DPAD_CENTER = 0x00000017;
	/**
	 * key right
	 */
	public static final int KEYCODE_DPAD_RIGHT = 0x00000016;
	/**
	 * key up
	 */
	public static final int KEYCODE_DPAD_UP = 0x00000013;
	/**
	 * key down
	 */
	public static final int KEYCODE_DPAD_DOWN = 0x00000014;
	// ------------------------brain keycode---------------------- //
	// ////// brain keycode///////////
	/**
	 * keyA
	 */
	public static final int KEYCODE_BUTTON_A = 0x00000060;
	/**
	 * keyB
	 */
	public static final int KEYCODE_BUTTON_B = 0x00000061;
	/**
	 * keyX
	 */
	public static final int KEYCODE_BUTTON_X = 0x00000063;
	/**
	 * keyY
	 */
	public static final int KEYCODE_BUTTON_Y = 0x00000064;
	/**
	 * keyLeft Shoulder
	 */
	public static final int KEYCODE_BUTTON_L1 = 0x00000066;
	/**
	 * keyRight Shoulder
	 */
	public static final int KEYCODE_BUTTON_R1 = 0x00000067;
	/**
	 * keyLeft trigger
	 */
	public static final int KEYCODE_BUTTON_L2 = 0x00000068;
	/**
	 * keyRight trigger
	 */
	public static final int KEYCODE_BUTTON_R2 = 0x00000069;
	/**
	 * keyLeft stick
	 */
	public static final int KEYCODE_BUTTON_THUMBL = 0x0000006a;
	/**
	 * keyRight stick
	 */
	public static final int KEYCODE_BUTTON_THUMBR = 0x0000006b;
	/**
	 * keyMenu
	 */
	public static final int KEYCODE_BUTTON_START = 0x0000006c;
	/**
	 * keyBack
	 */
	public static final int KEYCODE_BUTTON_SELECT = 0x0000006d;

	public static final int KEYCODE_BUTTON_BRISATO = 0x0000006e;

	public static final int ACTION_DOWN = KeyEvent.ACTION_DOWN;
	
	public static final int ACTION_UP = KeyEvent.ACTION_UP;

	public int action;
	public int keycode;
	public int deviceId;
	public long eventTime;
	/**
	 * Stays 0 after the four-argument constructor, and after a Bundle without a "type" key.
	 */
	public int type = 0;
	

	public CKeyEvent(int action, int keycode, int deviceId, long eventTime) {
		this.action = action;
		this.keycode = keycode;
		this.deviceId = deviceId;
		this.eventTime = eventTime;
		this.type = 0;
	}

	public CKeyEvent(int action, int keycode, int deviceId, long eventTime, int type) {
		this.action = action;
		this.keycode = keycode;
		this.deviceId = deviceId;
		this.eventTime = eventTime;
		this.type = type;
	}
	
	/**
	 * A null Bundle leaves every field at 0. A missing key also reads as 0.
	 */
	public CKeyEvent(Bundle b) {
		if (b != null) {
			action = b.getInt("action");
			keycode = b.getInt("keycode");
			deviceId = b.getInt("deviceId");
			eventTime = b.getLong("eventTime");
			if (b.containsKey("type"))
				type = b.getInt("type");
			else
				type = 0;
		}
	}

	/**
	 * get action
	 * 
	 * @return the action of event
	 */
	public int getAction() {
		return action;
	}

	/**
	 * get Bundle
	 * 
	 * @return attributes of CKeyEvent
	 */
	public Bundle getBundle() {
		// Always writes "type", so passing this Bundle to CKeyEvent(Bundle) restores an equal
		// event.
		Bundle b = new Bundle();
		b.putInt("action", action);
		b.putInt("keycode", keycode);
		b.putInt("deviceId", deviceId);
		b.putLong("eventTime", eventTime);
		b.putInt("type", type);
		return b;
	}

	/**
	 * get deviceId
	 * 
	 * @return the deviceId of event
	 */
	public int getDeviceId() {
		return deviceId;
	}

	/**
	 * get eventTime
	 * 
	 * @return the eventTime of event
	 */
	public long getEventTime() {
		return eventTime;
	}

	/**
	 * get KeyCode
	 * 
	 * @return the keycode of event
	 */
	public int getKeycode() {
		return keycode;
	}

	public int getType() {
		return type;
	}

	/**
	 * set action
	 * 
	 * @param action the action of event
	 */
	public void setAction(int action) {
		this.action = action;
	}

	/**
	 * set deviceId
	 * 
	 * @param deviceId the deviceId of event
	 */
	public void setDeviceId(int deviceId) {
		this.deviceId = deviceId;
	}

	/**
	 * set eventTime
	 * 
	 * @param eventTime the eventTime of event
	 */
	public void setEventTime(long eventTime) {
		this.eventTime = eventTime;
	}

	/**
	 * set KeyCode
	 * 
	 * @param keycode the keycode of event
	 */
	public void setKeycode(int keycode) {
		this.keycode = keycode;
	}

	public void setType(int type) {
		this.type = type;
	}

	@Override
	public String toString() {
		StringBuilder sb = new StringBuilder();
		sb.append("CKeyEvent{");
		sb.append("action=").append(action);
		sb.append(", keycode=").append(keycode);
		sb.append(", deviceId=").append(deviceId);
		sb.append(", eventTime=").append(eventTime);
		sb.append(", type=").append(type);
		sb.append('}');
		return sb.toString();
	}

	@Override
	public boolean equals(Object o) {
		// Equality covers all five fields, including eventTime, so the same key pressed again at a
		// new time is a different event.
		if (this == o)
			return true;
		if (o == null || CKeyEvent.class != o.getClass())
			return false;
		CKeyEvent cKeyEvent = (CKeyEvent) o;
		if (action != cKeyEvent.action)
			return false;
		if (keycode != cKeyEvent.keycode)
			return false;
		if (deviceId != cKeyEvent.deviceId)
			return false;
		if (eventTime != cKeyEvent.eventTime)
			return false;
		if (type != cKeyEvent.type)
			return false;
		return true;
	}

	@Override
	public int hashCode() {
		int result = action;
		result = 31 * result + keycode;
		result = 31 * result + deviceId;
		// Folds the 64-bit time into 32 bits, as Long.hashCode does. For eventTime 0x100000001
		// this gives 1 ^ 1 = 0.
		result = 31 * result + (int) (eventTime ^ (eventTime >>> 32));
		result = 31 * result + type;
		return result;
	}
}
