/*
 * Holds one controller key event (action, key code, source device, time and hand) and converts it
 * to and from an Android Bundle. getBundle writes the same five keys that the Bundle constructor
 * reads, so an event rebuilt from its own bundle equals the original. equals and hashCode cover
 * all five fields.
 */
package com.brisato.interaction;

import android.os.Bundle;

public class NVRCKeyEvent {
    public static final int ACTION_DOWN = 0;
    public static final int ACTION_UP = 1;

    /**
     * Several codes alias one another: controller and NOLO trigger are R1 (103), NOLO grip is
     * SELECT (109), NOLO menu is BRISATO (110), and NOLO back, controller menu and APP are all
     * 255. A switch on keycode alone cannot tell these apart, and type only tells the hand.
     */
    public static final int KEYCODE_BUTTON_A = 96;
    public static final int KEYCODE_BUTTON_B = 97;
    public static final int KEYCODE_BUTTON_X = 99;
    public static final int KEYCODE_BUTTON_Y = 100;
    public static final int KEYCODE_BUTTON_L1 = 102;
    public static final int KEYCODE_BUTTON_R1 = 103;
    public static final int KEYCODE_BUTTON_L2 = 104;
    public static final int KEYCODE_BUTTON_R2 = 105;
    public static final int KEYCODE_BUTTON_THUMBL = 106;
    public static final int KEYCODE_BUTTON_THUMBR = 107;
    public static final int KEYCODE_BUTTON_START = 108;
    public static final int KEYCODE_BUTTON_SELECT = 109;
    public static final int KEYCODE_BUTTON_BRISATO = 110;
    //控制器按键
    public static final int KEYCODE_CONTROLLER_TRIGGER = KEYCODE_BUTTON_R1;
    public static final int KEYCODE_CONTROLLER_MENU = 255;
    //noloVR控制器
    public static final int KEYCODE_NOLO_TRIGGER = KEYCODE_BUTTON_R1;
    public static final int KEYCODE_NOLO_TOUCH_PAD = 23;
    public static final int KEYCODE_NOLO_GRIP = KEYCODE_BUTTON_SELECT;
    public static final int KEYCODE_NOLO_MENU = 110;
    public static final int KEYCODE_NOLO_BACK = 255;
    public static final int KEYCODE_DPAD_UP = 19;
    public static final int KEYCODE_DPAD_DOWN = 20;
    public static final int KEYCODE_DPAD_LEFT = 21;
    public static final int KEYCODE_DPAD_RIGHT = 22;
    public static final int KEYCODE_DPAD_CENTER = 23;
    public static final int KEYCODE_VOLUME_UP = 24;
    public static final int KEYCODE_VOLUME_DOWN = 25;
    public static final int KEYCODE_BUTTON_HOME = 3;
    public static final int KEYCODE_BUTTON_APP = 255;
    //NOLO CKEY EVENT
    public static final int NOLO_LEFT = 0x0001;
    public static final int NOLO_RIGHT = 0x0002;
    /**
     * NONE is 0, the value an int field or a missing Bundle entry defaults to, so an event built
     * without a hand reads as NONE.
     */
    public static final int NONE = 0x0000;

    /**
     * The key action: ACTION_DOWN or ACTION_UP
     */
    public int action;

    /**
     * The key code.
     */
    public int keycode;

    /**
     * The id for the device the event came from
     */
    public int deviceId;

    /**
     * The event timestamp
     */
    public long eventTime;

    /**
     * NOLO_LEFT = 0x0001;
     * NOLO_RIGHT = 0x0002;
     * 当需要区分左右手柄的时候才用这个
     */
    public int type = NONE;

    /**
     * 构造函数
     *
     * @param action   动作
     * @param keycode  按键
     * @param deviceId 设备ID
     * @param eventTime 事件时间戳
     */
    public NVRCKeyEvent(int action, int keycode, int deviceId, long eventTime) {
        this.action = action;
        this.keycode = keycode;
        this.deviceId = deviceId;
        this.eventTime = eventTime;
        type = NONE;
    }

    /**
     * Stores type as given, with no check against NOLO_LEFT or NOLO_RIGHT.
     */
    public NVRCKeyEvent(int action, int keycode, int deviceId, long eventTime, int type) {
        this.action = action;
        this.keycode = keycode;
        this.deviceId = deviceId;
        this.eventTime = eventTime;
        this.type = type;
    }

    /**
     * A null bundle leaves every field at its default: action 0 (ACTION_DOWN), keycode 0, deviceId
     * 0, eventTime 0 and type NONE. Any missing int or long key also reads as 0 through Bundle
     * defaults.
     */
    public NVRCKeyEvent(Bundle bundle) {
        if (bundle != null) {
            action = bundle.getInt("action");
            keycode = bundle.getInt("keycode");
            deviceId = bundle.getInt("deviceId");
            eventTime = bundle.getLong("eventTime");
            if (bundle.containsKey("type")) {
                type = bundle.getInt("type");
            } else {
                type = NONE;
            }
        }
    }

    /**
     * 获取动作
     *
     * @return 动作
     */
    public int getAction() {
        return action;
    }

    /**
     * 设置动作
     *
     * @param action 动作
     */
    public void setAction(int action) {
        this.action = action;
    }

    /**
     * 获取keycode
     *
     * @return keycode
     */
    public int getKeycode() {
        return keycode;

    }

    /**
     * 设置keycode
     *
     * @param keycode keycode
     */
    public void setKeycode(int keycode) {
        this.keycode = keycode;
    }

    /**
     * 获取deviceId
     *
     * @return deviceId
     */
    public int getDeviceId() {
        return deviceId;
    }

    /**
     * 设置deviceId
     *
     * @param deviceId deviceId
     */
    public void setDeviceId(int deviceId) {
        this.deviceId = deviceId;
    }

    /**
     * 获取事件时间戳
     *
     * @return 事件时间戳
     */
    public long getEventTime() {
        return eventTime;
    }

    /**
     * 设置事件时间戳
     *
     * @param eventTime 事件时间戳
     */
    public void setEventTime(long eventTime) {
        this.eventTime = eventTime;
    }

    /**
     * 当需要区分左右手柄的时候才用这个
     *
     * @return 当需要区分左右手柄的时候才用这个
     */
    public int getType() {
        return type;
    }

    /**
     * 设置是哪个手柄
     *
     * @param type NOLO_LEFT = 0x0001;
     *             NOLO_RIGHT = 0x0002;
     */
    public void setType(int type) {
        this.type = type;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        // Requiring the exact class rather than instanceof means no subclass instance ever equals
        // an NVRCKeyEvent, which keeps equals symmetric.
        if (o == null || NVRCKeyEvent.class != o.getClass()) return false;

        NVRCKeyEvent event = (NVRCKeyEvent) o;

        if (action != event.action) return false;
        if (keycode != event.keycode) return false;
        if (deviceId != event.deviceId) return false;
        if (eventTime != event.eventTime) return false;
        return type == event.type;
    }

    @Override
    public int hashCode() {
        int result = action;
        result = 31 * result + keycode;
        result = 31 * result + deviceId;
        // Folds the 64-bit time into 32 bits by XOR of its halves: for eventTime 0x100000002 the
        // halves 1 and 2 give 3.
        result = 31 * result + (int) (eventTime ^ (eventTime >>> 32));
        result = 31 * result + type;
        return result;
    }

    @Override
    public String toString() {
        // The label is CKeyEvent, not the class name, so text searches for NVRCKeyEvent will not
        // match this output.
        return "CKeyEvent{" +
                "action=" + action +
                ", keycode=" + keycode +
                ", deviceId=" + deviceId +
                ", eventTime=" + eventTime +
                ", type=" + type +
                '}';
    }

    /**
     * Builds a new Bundle on each call and always writes type, so reading the bundle back always
     * takes the containsKey branch.
     */
    public Bundle getBundle() {
        Bundle bundle = new Bundle();
        bundle.putInt("action", action);
        bundle.putInt("keycode", keycode);
        bundle.putInt("deviceId", deviceId);
        bundle.putLong("eventTime", eventTime);
        bundle.putInt("type", type);
        return bundle;
    }
}
