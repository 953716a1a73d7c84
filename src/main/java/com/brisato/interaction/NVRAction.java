/*
 * Declares the shared vocabulary of the interaction package: enums for head, controller, hand,
 * connection and action kinds, holder classes for device and event data, two parallel key tables,
 * and static tip holders whose dump methods render them as text. There is no logic beyond value
 * lookup and string building. NVRActionDevice turns raw ints into these enums by ordinal, so
 * reordering enum constants changes which number selects which constant. The device and event
 * holders are inner classes that need an NVRAction instance to be created, while NACTION_Key and
 * NACTION_Tip_Config are static and stand alone.
 */
package com.brisato.interaction;

import java.util.ArrayList;

public class NVRAction {
    /**
     * Not static, so it is read through an NVRAction instance, and every instance holds 100.
     */
    public final int VERSION = 100;
    public enum HAND_MODE{
        RIGHT, LEFT;
    }

    /**
     * NVRActionDevice indexes values() with a raw int, so constant order defines the mapping: 0 is
     * HEAD_NONE, the fallback for numbers past the 14 constants.
     */
    public enum NACTION_HEAD_TYPE {
        HEAD_NONE, HEAD_NOLO_POS, HEAD_NOLO_ROT_POS, HEAD_INTEL_TM2_POS, HEAD_INTEL_TM2_ROT_POS, HEAD_QUALCOM_ROT_POS, HEAD_QUALCOM_ROT, HEAD_VR9_ROT, HEAD_GLOBAL_ROT, HEAD_JNI_ROT, HEAD_DREAMWORLD_ROT, HEAD_SLAM_POS, HEAD_GLOBAL_ROT_POS, HEAD_SLAM_ROT_POS
    }

    /**
     * NVRActionDevice also indexes this by ordinal, with no fallback, so the numbers it is given
     * must be 0, 1 or 2.
     */
    public enum NACTION_CONTROLLER_TYPE {
        CONTROL_NONE, CONTROL_6DOF, CONTROL_3DOF;
    }

    public enum NACTION_HAND_TYPE {
        HAND_LEFT, HAND_RIGHT, HEAD, BASE_STATION, NONE;
    }

    public enum NACTION_PRO_SDK {
        PRO_NONE,
        PRO_SDK
    }

    public enum NACTION_CONNECT_STATE {
        DISCONNECT,
        CONNECT,
        CONNECTING,
        DISCONNECTING
    }

    public enum NACTION_CONTROLLER_ACTION {
        DOWN,
        UP,
        MOVE
    }

    /**
     * Non-static inner class, so it is created as outer.new NACTION_Info() from an NVRAction
     * instance; the same holds for the next three holder classes.
     */
    public class NACTION_Info {
        public NACTION_HEAD_TYPE head;

        public boolean leftControllerConnect;

        public boolean rightControllerConnect;

        public NACTION_CONTROLLER_TYPE leftController;

        public NACTION_CONTROLLER_TYPE rightController;
    }

    public class NACTION_Device {
        public int id;

        public String name;

        public int pos;

        public int state;

        public NACTION_HEAD_TYPE headType;

        public NACTION_CONTROLLER_TYPE controllerType;

    }

    public class NACTION_Event {
        public int id;

        public int event;

        public int pos;
    }

    public class NACTION_Controller_Event {
        public int id;

        public int action;

        public int keystate;

        public float x;

        public float y;
    }

    /**
     * Each mask is a single bit, tested against a key-state int with &. The NOLO masks reuse bits
     * of the general ones: trigger = APP = 2, touch pad = DPAD_CENTER = 1, grip = BRISATO = 16,
     * menu = VOLUME_DOWN = 4, back = VOLUME_UP = 8. A set bit has to be read with the table that
     * fits the device it came from.
     */
    public enum KEY_CODE_MASK {
        KEYCODE_DPAD_UP_MASK(256),

        KEYCODE_DPAD_DOWN_MASK(512),

        KEYCODE_DPAD_LEFT_MASK(1024),

        KEYCODE_DPAD_RIGHT_MASK(2048),

        KEYCODE_DPAD_CENTER_MASK(1),

        KEYCODE_VOLUME_UP_MASK(8),

        KEYCODE_VOLUME_DOWN_MASK(4),

        KEYCODE_BUTTON_Y_MASK(32768),

        KEYCODE_BUTTON_B_MASK(8192),

        KEYCODE_BUTTON_X_MASK(16384),

        KEYCODE_BUTTON_A_MASK(4096),

        KEYCODE_BUTTON_L1_MASK(65536),

        KEYCODE_BUTTON_R1_MASK(262144),

        KEYCODE_BUTTON_L2_MASK(131072),

        KEYCODE_BUTTON_R2_MASK(524288),

        KEYCODE_BUTTON_THUMBL_MASK(1048576),

        KEYCODE_BUTTON_THUMBR_MASK(2097152),

        KEYCODE_BUTTON_START_MASK(4194304),

        KEYCODE_BUTTON_SELECT_MASK(8388608),

        KEYCODE_BUTTON_BRISATO_MASK(16),

        KEYCODE_BUTTON_HOME_MASK(32),

        KEYCODE_BUTTON_APP_MASK(2),

        KEYCODE_NOLO_TRIGGER_MASK(2),

        KEYCODE_NOLO_TOUCH_PAD_MASK(1),

        KEYCODE_NOLO_GRIP_MASK(16),

        KEYCODE_NOLO_MENU_MASK(4),

        KEYCODE_NOLO_BACK_MASK(8);

        public int mValue;

        KEY_CODE_MASK(int mValue) {
            this.mValue = mValue;
        }

        public final int getValue() {
            return this.mValue;
        }
    }

    /**
     * Holds key code numbers, not bits, so compare them with == rather than &. The NOLO entries
     * reuse the numbers of general keys (trigger 103 = R1, touch pad 23 = DPAD_CENTER, grip 109 =
     * SELECT, menu 110 = BRISATO, back 255 = APP). These pairings differ from KEY_CODE_MASK: NOLO
     * grip shares its mask with BRISATO but its code with SELECT.
     */
    public enum KEY_CODE {
        ACTION_MOVE(2),

        ACTION_UP(1),

        ACTION_DOWN(0),

        KEYCODE_DPAD_UP(19),

        KEYCODE_DPAD_DOWN(20),

        KEYCODE_DPAD_LEFT(21),

        KEYCODE_DPAD_RIGHT(22),

        KEYCODE_DPAD_CENTER(23),

        KEYCODE_VOLUME_UP(24),

        KEYCODE_VOLUME_DOWN(25),

        KEYCODE_BUTTON_Y(100),

        KEYCODE_BUTTON_B(97),

        KEYCODE_BUTTON_X(99),

        KEYCODE_BUTTON_A(96),

        KEYCODE_BUTTON_L1(102),

        KEYCODE_BUTTON_R1(103),

        KEYCODE_BUTTON_L2(104),

        KEYCODE_BUTTON_R2(105),

        KEYCODE_BUTTON_THUMBL(106),

        KEYCODE_BUTTON_THUMBR(107),

        KEYCODE_BUTTON_START(108),

        KEYCODE_BUTTON_SELECT(109),

        KEYCODE_BUTTON_BRISATO(110),

        KEYCODE_BUTTON_HOME(3),

        KEYCODE_BUTTON_APP(255),

        KEYCODE_NOLO_TRIGGER(103),

        KEYCODE_NOLO_TOUCH_PAD(23),

        KEYCODE_NOLO_GRIP(109),

        KEYCODE_NOLO_MENU(110),

        KEYCODE_NOLO_BACK(255);

        public int mValue;

        KEY_CODE(int mValue) {
            this.mValue = mValue;
        }

        public final int getValue() {
            return this.mValue;
        }
    }

    /**
     * Static nested, so it can be built without an NVRAction instance; configList starts empty
     * rather than null, so callers can add to it at once.
     */
    public static class NACTION_Key {
        public int key;

        public int type;

        public String picName;

        public String desc;

        public ArrayList<NACTION_Tip_Config> configList = new ArrayList<>();

        /**
         * Prints key, type, picName and desc one per line and leaves configList out, so each tip
         * config has to be dumped on its own.
         */
        public String dump() {
            StringBuilder builder = new StringBuilder();
            builder.append("[NACTION_Key] {\n");
            builder.append("key=");
            builder.append(this.key);
            builder.append(",\ntype=");
            builder.append(this.type);
            builder.append(",\npicName=");
            builder.append(this.picName);
            builder.append(",\ndesc=");
            builder.append(this.desc);
            builder.append("\n}");
            return builder.toString();
        }
    }

    public enum TipLanguage {
        Default,
        ZH,
        EN
    }

    public static class NACTION_Tip_Config {
        public String lan;

        public float[] position = new float[3];

        public float[] rotation = new float[3];

        public float[] size = new float[2];

        public String picPath;

        public String desc;

        public String info;

        /**
         * Reads fixed indices 0..2 and 0..1, so replacing position, rotation or size with a
         * shorter array makes this throw ArrayIndexOutOfBoundsException; a typical line reads
         * position=0.0,1.5,-2.0.
         */
        public String dump() {
            StringBuilder builder = new StringBuilder();
            builder.append("[NACTION_Tip_Config] {\n");
            builder.append("lan=");
            builder.append(this.lan);
            builder.append(",\ndesc=");
            builder.append(this.desc);
            builder.append(",\ninfo=");
            builder.append(this.info);
            builder.append(",\nposition=");
            builder.append(this.position[0]);
            builder.append(",");
            builder.append(this.position[1]);
            builder.append(",");
            builder.append(this.position[2]);
            builder.append(",\nrotation=");
            builder.append(this.rotation[0]);
            builder.append(",");
            builder.append(this.rotation[1]);
            builder.append(",");
            builder.append(this.rotation[2]);
            builder.append(",\nsize=");
            builder.append(this.size[0]);
            builder.append(",");
            builder.append(this.size[1]);
            builder.append(",\npicPath=");
            builder.append(this.picPath);
            builder.append("\n}");
            return builder.toString();
        }
    }
}
