/*
 * Sorts mounted storage volumes into SD, USB and internal path lists, and answers questions about
 * which list a path is in. The constructor gets the StorageManager service and then calls
 * getDeviceList. That method fills the lists by reflection on the hidden VolumeInfo and DiskInfo
 * classes, and the is...StoragePath checks and getters then read those lists. The getters hand out
 * copies, so only getDeviceList and addSdPath change the lists. getNetDeviceList is separate and
 * reads comma-separated entries from shared preferences.
 */
package com.brisato.creator.data.manager;

import android.content.Context;
import android.os.Build;
import android.os.Environment;
import android.os.storage.StorageManager;
import android.util.Log;

import java.io.File;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

public class DeviceManager {
	public Context mContext;
	// sd内存和usb外接设备名称
	// SD设备
	public ArrayList<String> sdDevicesList;
	// USB设备
	public ArrayList<String> usbDevicesList;
	// SATA设备
	public ArrayList<String> sataDevicesList;
	// 自带的存储设备
	public ArrayList<String> internalDevicesList;
	// 所有的本地磁盘
	public ArrayList<String> localDevicesList;
	public StorageManager manager;
	public static String TAG = "DeviceManager";

	public DeviceManager(Context context) {
		this.mContext = context;
		sdDevicesList = new ArrayList<String>();
		usbDevicesList = new ArrayList<String>();
		sataDevicesList = new ArrayList<String>();
		internalDevicesList = new ArrayList<String>();
		localDevicesList = new ArrayList<String>();
		manager = (StorageManager) mContext.getSystemService(Context.STORAGE_SERVICE);
		// The manager field must already be set here, because getDeviceList invokes the reflected
		// getVolumes method on it.
		getDeviceList();
	}

	/**
	 * The whole path string must match exactly, so a subfolder of a mounted SD volume returns
	 * false; the other is...StoragePath checks work the same way on their own lists.
	 */
	public boolean isSdStoragePath(String storagePath) {
		if (sdDevicesList.contains(storagePath)) {
			return true;
		}
		return false;
	}

	public boolean isInterStoragePath(String storagePath) {
		if (internalDevicesList.contains(storagePath)) {
			return true;
		}
		return false;
	}

	public boolean isUsbStoragePath(String storagePath) {
		if (usbDevicesList.contains(storagePath)) {
			return true;
		}
		return false;
	}

	public boolean isSataStoragePath(String storagePath) {
		if (sataDevicesList.contains(storagePath)) {
			return true;
		}
		return false;
	}

	public void addSdPath(String mountPoint) {
		// A mount point is added only if no SD, USB or SATA list holds it yet, which keeps
		// duplicates out and stops a path already classed as USB or SATA from also counting as SD.
		if (!sdDevicesList.contains(mountPoint) && !usbDevicesList.contains(mountPoint)
				&& !sataDevicesList.contains(mountPoint)) {
			sdDevicesList.add(mountPoint);
		}
	}

	public boolean isLocalDevicesRootPath(String path) {
		for (int i = 0; i < localDevicesList.size(); i++) {
			if (path.equals(localDevicesList.get(i))) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Returns true only when path is one of the local device roots and every entry directly under
	 * it is named number_number. For example "1_2" passes, while "data", "1_" or "_3" fail; "_3"
	 * fails because it leaves an empty string that Integer.valueOf rejects.
	 */
	public boolean hasMultiplePartition(String path) {
		try {
			File file = new File(path);
			for (int i = 0; i < localDevicesList.size(); i++) {
				if (path.equals(localDevicesList.get(i))) {
					String[] nameArr = file.list();
					// An empty root counts as not partitioned; a null listing for a path that is
					// not a readable directory throws here, and the catch below then returns
					// false.
					if (nameArr.length == 0) {
						return false;
					}

					for (int k = 0; k < nameArr.length; k++) {
						int index = 0;
						if ((index = nameArr[k].lastIndexOf("_")) == -1 || index == nameArr[k].length() - 1) {
							return false;
						}

						// 数字验证
						String partitionNum = nameArr[k].substring(0, index);
						String deviceNum = nameArr[k].substring(index + 1, nameArr[k].length());
						try {
							Integer.valueOf(partitionNum).intValue();
							Integer.valueOf(deviceNum).intValue();
						} catch (NumberFormatException e) {
							return false;
						}

					}
					return true;
				}
			}
		} catch (Exception e) {
			Log.e(TAG, "hasMultiplePartition() exception e");
		}

		return false;
	}

	public ArrayList<String> getUsbDevicesList() {
		// These are shallow copies, so callers can add or remove entries without changing the
		// lists this manager queries.
		return (ArrayList<String>) usbDevicesList.clone();
	}

	public ArrayList<String> getSataDevicesList() {
		return (ArrayList<String>) sataDevicesList.clone();
	}

	public ArrayList<String> getSdDevicesList() {
		return (ArrayList<String>) sdDevicesList.clone();
	}

	public ArrayList<String> getInternalDevicesList() {
		return (ArrayList<String>) internalDevicesList.clone();
	}

	public ArrayList<String> getLocalDevicesList() {
		return (ArrayList<String>) localDevicesList.clone();
	}

	/**
	 * Clears the SD, USB, SATA and internal lists first, so a second call rebuilds them instead of
	 * appending; localDevicesList is not cleared.
	 */
	public void getDeviceList() {
		if (sdDevicesList != null && sdDevicesList.size() != 0) {
			sdDevicesList.clear();
		}
		if (usbDevicesList != null && usbDevicesList.size() != 0) {
			usbDevicesList.clear();
		}
		if (sataDevicesList != null && sataDevicesList.size() != 0) {
			sataDevicesList.clear();
		}
		if (internalDevicesList != null && internalDevicesList.size() != 0) {
			internalDevicesList.clear();
		}

		// 通过反射读取系统隐藏的VolumeInfo/DiskInfo接口
		try {
			int sdk = Build.VERSION.SDK_INT;
			// All reflective lookups happen before the loop, so a missing class or method throws
			// before any volume is read and leaves the SD and USB lists empty.
			Method getVolumes = StorageManager.class.getMethod("getVolumes", new Class[] {});

			Class<?> VolumeInfo_Class = Class.forName("android.os.storage.VolumeInfo");
			Method getPath = VolumeInfo_Class.getMethod("getPath", new Class[] {});
			Method getDiskMethod = VolumeInfo_Class.getMethod("getDisk", new Class[] {});
			Method getStateMethod = VolumeInfo_Class.getMethod("getState", new Class[] {});
			
			// DiskInfo.class
			Class<?> DiskInfo_Class = Class.forName("android.os.storage.DiskInfo");
			Method isSdMethod = DiskInfo_Class.getMethod("isSd", new Class[] {});
			Method isUsbMethod = DiskInfo_Class.getMethod("isUsb", new Class[] {});
			
			List<?> volumeInfos = (List<?>) getVolumes.invoke(manager);
			for (Object volumeInfo : volumeInfos) {
				File file = (File) getPath.invoke(volumeInfo);
				// A volume is classified only if it has a path and getDisk returns a disk for it.
				if(file != null){
				Log.e(TAG, "file="+file.toString());
				int getState = (Integer) getStateMethod.invoke(volumeInfo);
				Log.e(TAG, "state="+getState);
				Object diskMethod = getDiskMethod.invoke(volumeInfo);
				if (diskMethod != null) {
					
					boolean isSd = (Boolean) isSdMethod.invoke(diskMethod);
					boolean isUsb = (Boolean) isUsbMethod.invoke(diskMethod);
					// A disk that reports both isSd and isUsb goes to the SD list; a USB volume is
					// listed only when its state equals 2, while SD volumes are not filtered by
					// state.
					if (isSd) {
						if (!internalDevicesList.contains(file.toString())) {
							sdDevicesList.add(file.toString());
						}
					} else {
						if (isUsb && getState == 2) {
							usbDevicesList.add(file.toString());
						}
					}
					Log.e(TAG, "isSd=" + isSd + "isUsb=" + isUsb);
			}
				}
			}
		} catch (NoSuchMethodException e1) {
			e1.printStackTrace();
		} catch (IllegalArgumentException e1) {
			e1.printStackTrace();
		} catch (IllegalAccessException e1) {
			e1.printStackTrace();
		} catch (InvocationTargetException e1) {
			e1.printStackTrace();
		} catch (ClassNotFoundException e) {
			e.printStackTrace();
		}
		
		// This runs after the try/catch, so the internal list ends up holding just the external
		// storage directory path even when reflection failed.
		internalDevicesList = new ArrayList();
		internalDevicesList.add(Environment.getExternalStorageDirectory().getPath());
	}
	
	public ArrayList<String> getNetDeviceList(){
		
		// Reads the "Net" entry of the private "Device" preferences: a stored "a,b" becomes [a,
		// b], and a missing entry makes the method return null, not an empty list.
		String netDevices = mContext.getSharedPreferences("Device", Context.MODE_PRIVATE).getString("Net", null);
		if(netDevices != null){
			String[] splitDevices = netDevices.split(",");
			if(splitDevices != null){
				ArrayList<String> netDiviceList = new ArrayList<String>();
				for (int i = 0; i < splitDevices.length; i++) {
					netDiviceList.add(splitDevices[i]);
				}
				return netDiviceList;
			}
		}
		return null;
	}
}
