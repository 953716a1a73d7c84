/*
 * Describes a connected controller-type device, reached through a Bluetooth device, a USB device
 * or only a name. It also carries a type code, an input mode, a quaternion flag and a deviceType
 * value. getCDevice derives isQuat and mode from a type code for name-only devices. The Bundle
 * constructor and getBundle save and restore whichever of the three forms is in use, with the
 * Bluetooth handle checked first.
 */
package ralvaren.controller.sdk;

import android.bluetooth.BluetoothDevice;
import android.hardware.usb.UsbDevice;
import android.os.Bundle;

/**
 * Connect device bean.
 * 连接成功后的设备基础数据.
 *
 */
public class CDevice {
    /**
     * Position codes from NONE (0) to STATION (4). No shown code in this class reads them.
     */
    public static final int NONE = 0;
    public static final int LEFT = 1;
    public static final int RIGHT = 2;
    public static final int HEAD = 3;
    public static final int STATION = 4;

    /**
     * Input mode codes stored in mode; getCDevice picks among them by type.
     */
    public static final int MODE_CONTROLLER = 0;
    public static final int MODE_GESTURE = 1;
    public static final int MODE_BRAND = 2;
    public static final int MODE_BIKE = 3;
    public static final int MODE_GUN = 4;
    public static final int MODE_DOUBLE_CONTROLLER = 5;

    /**
     * Bluetooth type codes are BASE_BLUE_DEVICE_TYPE plus an offset, running 11 to 20 and then 23
     * to 26. Offsets +11 and +12 (21 and 22) are used by DEVICE_EMDOOR_X1 and DEVICE_CLEER below.
     */
    public static final int BASE_BLUE_DEVICE_TYPE = 10;
    public static final int DEVICE_CUBAND = BASE_BLUE_DEVICE_TYPE + 1;
    public static final int DEVICE_GFORCE = BASE_BLUE_DEVICE_TYPE + 2;
    public static final int DEVICE_XIAOG = BASE_BLUE_DEVICE_TYPE + 3;
    public static final int DEVICE_XIMMERSE = BASE_BLUE_DEVICE_TYPE + 4;
    public static final int DEVICE_FIVED_TECH = BASE_BLUE_DEVICE_TYPE + 5;
    public static final int DEVICE_NINE_WIVI = BASE_BLUE_DEVICE_TYPE + 6;
    public static final int DEVICE_NINE_YUNSHU = BASE_BLUE_DEVICE_TYPE + 7;
    public static final int DEVICE_BIKE = BASE_BLUE_DEVICE_TYPE + 8;
    public static final int DEVICE_DAYDREAM = BASE_BLUE_DEVICE_TYPE + 9;
    public static final int DEVICE_XWG = BASE_BLUE_DEVICE_TYPE + 10;
    public static final int DEVICE_REALMAX = BASE_BLUE_DEVICE_TYPE + 13;
    public static final int DEVICE_QIYI = BASE_BLUE_DEVICE_TYPE + 14;
    public static final int DEVICE_PICO = BASE_BLUE_DEVICE_TYPE + 15;
    public static final int DEVICE_NOLO_C1 = BASE_BLUE_DEVICE_TYPE + 16;

    /**
     * USB type codes run 101 to 109. The two entries after them are offsets from
     * BASE_BLUE_DEVICE_TYPE, so they equal 21 and 22, not 100-based values.
     */
    public static final int BASE_USB_DEVICE_TYPE = 100;
    public static final int DEVICE_EX_SENSOR = BASE_USB_DEVICE_TYPE + 4;
    public static final int DEVICE_NINE_GUN = BASE_USB_DEVICE_TYPE + 1;
    public static final int DEVICE_NINE_GAMEPAD = BASE_USB_DEVICE_TYPE + 2;
    public static final int DEVICE_NINE_GAMEPAD_NEW = BASE_USB_DEVICE_TYPE + 3;
    public static final int DEVICE_NINE_YOUJIAN = BASE_USB_DEVICE_TYPE + 5;
    public static final int DEVICE_NINE_GAMEPAD3 = BASE_USB_DEVICE_TYPE + 6;
    public static final int DEVICE_NINE_EMDOORX1 = BASE_USB_DEVICE_TYPE + 7;
    public static final int DEVICE_NOLO_VALSATRA = BASE_USB_DEVICE_TYPE + 8;
    public static final int DEVICE_NOLO_CV1_PRO = BASE_USB_DEVICE_TYPE + 9;
    public static final int DEVICE_EMDOOR_X1 = BASE_BLUE_DEVICE_TYPE + 11;
    public static final int DEVICE_CLEER = BASE_BLUE_DEVICE_TYPE + 12;

    /**
     * Codes for devices reached neither by Bluetooth nor by USB start above 1000.
     */
    public static final int BASE_OTHER_DEVICE_TYPE = 1000;
    public static final int DEVICE_NEO = BASE_OTHER_DEVICE_TYPE + 1;
    public static final int DEVICE_NEO2 = BASE_OTHER_DEVICE_TYPE + 2;

    /**
     * Bluetooth form: name and udevice stay null and deviceType stays 0.
     */
    public CDevice(BluetoothDevice bdevice, boolean isQuat, int type, int mode) {
        super();
        this.bdevice = bdevice;
        this.isQuat = isQuat;
        this.type = type;
        this.mode = mode;
    }

    /**
     * USB form: there is no mode parameter, so mode stays 0, which equals MODE_CONTROLLER.
     */
    public CDevice(UsbDevice udevice, String name, boolean isQuat, int type) {
        super();
        this.udevice = udevice;
        this.isQuat = isQuat;
        this.type = type;
        this.name = name;
    }

    /**
     * Name-only form: both device handles stay null.
     */
    public CDevice(String other, boolean isQuat, int type, int mode) {
        super();
        this.name = other;
        this.isQuat = isQuat;
        this.type = type;
        this.mode = mode;
    }

    // 扩展支持

    public CDevice(BluetoothDevice bdevice, boolean isQuat, int type, int mode, int deviceType) {
        super();
        this.bdevice = bdevice;
        this.isQuat = isQuat;
        this.type = type;
        this.mode = mode;
        this.deviceType = deviceType;
    }

    public CDevice(UsbDevice udevice, String name, boolean isQuat, int type, int deviceType) {
        super();
        this.udevice = udevice;
        this.isQuat = isQuat;
        this.type = type;
        this.name = name;
        this.deviceType = deviceType;
    }

    public CDevice(String other, boolean isQuat, int type, int mode, int deviceType) {
        super();
        this.name = other;
        this.isQuat = isQuat;
        this.type = type;
        this.mode = mode;
        this.deviceType = deviceType;
    }

    /**
     * Usually only one of bdevice and udevice is set. getBundle and the Bundle constructor check
     * bdevice first and ignore udevice when both are present.
     */
    public BluetoothDevice bdevice;
    public UsbDevice udevice;
    public String name;
    public boolean isQuat;
    public int type;
    public int mode;
    public int deviceType;

    /**
     * Starts from 0 and covers both devices, isQuat, type, name and mode. deviceType is excluded,
     * matching equals.
     */
    @Override
    public int hashCode() {
        final int prime = 31;
        int result = 0;
        result = prime * result + ((bdevice == null) ? 0 : bdevice.hashCode());
        result = prime * result + ((udevice == null) ? 0 : udevice.hashCode());
        result = prime * result + (isQuat ? 1 : 0);
        result = prime * result + type;
        result = prime * result + ((name == null) ? 0 : name.hashCode());
        result = prime * result + mode;
        return result;
    }

    /**
     * Two CDevice objects that differ only in deviceType are equal. Null handles and names match
     * only other nulls.
     */
    @Override
    public boolean equals(Object obj) {
        if (this == obj)
            return true;
        if (obj == null)
            return false;
        if (CDevice.class != obj.getClass())
            return false;
        CDevice other = (CDevice) obj;
        if (bdevice == null) {
            if (other.bdevice != null)
                return false;
        } else if (!bdevice.equals(other.bdevice))
            return false;
        if (udevice == null) {
            if (other.udevice != null)
                return false;
        } else if (!udevice.equals(other.udevice))
            return false;
        if (isQuat != other.isQuat)
            return false;
        if (type != other.type)
            return false;
        if (name == null) {
            if (other.name != null)
                return false;
        } else if (!name.equals(other.name))
            return false;
        if (mode != other.mode)
            return false;
        return true;
    }

    public int getDeviceType() {
        return deviceType;
    }

    public void setDeviceType(int deviceType) {
        this.deviceType = deviceType;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public BluetoothDevice getBdevice() {
        return bdevice;
    }

    public boolean isQuat() {
        return isQuat;
    }

    public void setQuat(boolean isQuat) {
        this.isQuat = isQuat;
    }

    public void setBdevice(BluetoothDevice bdevice) {
        this.bdevice = bdevice;
    }

    public int getMode() {
        return mode;
    }

    public void setMode(int mode) {
        this.mode = mode;
    }

    public UsbDevice getUdevice() {
        return udevice;
    }

    public void setUdevice(UsbDevice udevice) {
        this.udevice = udevice;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    /**
     * Builds a device known only by name and fills isQuat and mode from the type. Unlisted types
     * get isQuat true and MODE_CONTROLLER. For example, DEVICE_BIKE (18) gives isQuat false and
     * MODE_BIKE (3), while DEVICE_NOLO_VALSATRA (108) gives isQuat true and MODE_DOUBLE_CONTROLLER
     * (5).
     */
    public static CDevice getCDevice(String other, int type, int deviceId) {
        // The three-argument constructor stores deviceId in deviceType. The two switches then
        // overwrite isQuat and mode.
        CDevice mDevice = new CDevice(other, type, deviceId);
        switch (type) {
            case DEVICE_CUBAND:
            case DEVICE_XIAOG:
            case DEVICE_FIVED_TECH:
            case DEVICE_BIKE:
            case DEVICE_EX_SENSOR:
                mDevice.setQuat(false);
                break;
            default:
                mDevice.setQuat(true);
        }
        switch (type) {
            case DEVICE_CUBAND:
                mDevice.setMode(MODE_BRAND);
                break;
            case DEVICE_NINE_GUN:
                mDevice.setMode(MODE_GUN);
                break;
            case DEVICE_NOLO_VALSATRA:
            case DEVICE_NOLO_CV1_PRO:
                mDevice.setMode(MODE_DOUBLE_CONTROLLER);
                break;
            case DEVICE_BIKE:
                mDevice.setMode(MODE_BIKE);
                break;
            default:
                mDevice.setMode(MODE_CONTROLLER);
        }
        return mDevice;
    }

    /**
     * isQuat and mode are left at false and 0 here. getCDevice sets them afterwards.
     */
    public CDevice(String other, int type, int deviceId) {
        super();
        this.name = other;
        this.type = type;
        this.deviceType = deviceId;

    }

    /**
     * Restores the fields according to which parcelable key is present. The Bluetooth branch reads
     * mode but not name, and the USB branch reads name but not mode, so the missing field keeps
     * its default. A null Bundle leaves every field at default values.
     */
    public CDevice(Bundle data) {
        if (data != null) {
            type = data.getInt("type");
            isQuat = data.getBoolean("isQuat");
            deviceType = data.getInt("deviceType");
            if (data.getParcelable("bdevice") != null) {
                bdevice = (BluetoothDevice) data.getParcelable("bdevice");
                mode = data.getInt("mode");
            } else if (data.getParcelable("udevice") != null) {
                udevice = (UsbDevice) data.getParcelable("udevice");
                name = data.getString("name");
            } else {
                name = data.getString("name");
                mode = data.getInt("mode");
            }
        }

    }

    /**
     * type, isQuat and deviceType are always written. The rest depends on the handle: a Bluetooth
     * device stores bdevice and mode, a USB device stores udevice and name, and a name-only device
     * stores name and mode. Fields outside the chosen branch are lost on a round trip.
     */
    public Bundle getBundle() {
        Bundle data = new Bundle();
        data.putInt("type", type);
        data.putBoolean("isQuat", isQuat);
        data.putInt("deviceType", deviceType);
        if (bdevice != null) {
            data.putParcelable("bdevice", bdevice);
            data.putInt("mode", mode);
        } else if (udevice != null) {
            data.putParcelable("udevice", udevice);
            data.putString("name", name);
        } else {
            data.putString("name", name);
            data.putInt("mode", mode);
        }

        return data;
    }
}
