/*
 * Helpers used around the UDP layer: JSON strings describing file-sync messages, a device registry
 * kept as "mac" or "mac,name" text lines in the app's private device_list file, and membership
 * checks for devices, commands and acks. The file helpers work together: writeToFile(Context,
 * Device) appends one line, readFromFile parses the lines back and keeps only the first line for
 * each mac, and renameDevice reads the whole list, rewrites the matching line and overwrites the
 * file through writeToFile(Context, String). None of the file methods rethrow I/O errors; they
 * print them and carry on.
 */
package ralvaren.udp.core.utils;

import android.content.Context;
import android.text.TextUtils;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

import ralvaren.udp.core.data.ACKInfo;
import ralvaren.udp.core.data.Command;
import ralvaren.udp.core.data.Device;

public class Utils {

    /**
     * Produces {"msgType":1,"data":{"name":fileName}}; on JSONException the stack trace is printed
     * and whatever was put so far is returned.
     */
    public static String buildSyncFileObject(String fileName) {
        JSONObject object = new JSONObject();
        try {
            object.put("msgType", 1);
            JSONObject data = new JSONObject();
            data.put("name", fileName);
            object.put("data", data);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return object.toString();
    }

    /**
     * Same envelope with msgType 2, and with progress, speed and timeLeft added next to name
     * inside data.
     */
    public static String buildUploadProgressObject(String fileName, int progress, String upSpeed, String remainTime) {
        JSONObject object = new JSONObject();
        try {
            object.put("msgType", 2);
            JSONObject data = new JSONObject();
            data.put("name", fileName);
            data.put("progress", progress);
            data.put("speed", upSpeed);
            data.put("timeLeft", remainTime);
            object.put("data", data);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return object.toString();
    }

    /**
     * A bare envelope with msgType 9 and no data object.
     */
    public static String buildStopSyncFileObject() {
        JSONObject object = new JSONObject();
        try {
            object.put("msgType", 9);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return object.toString();
    }


    /**
     * 判断设备列表中是否存在
     *
     * @param device
     * @param devices
     * @return
     */
    public static boolean isInList(Device device, List<Device> devices) {
        if (device == null) {
            return false;
        }
        if (devices == null || devices.isEmpty()) {
            return false;
        }
        // contains relies on Device.equals; when that finds nothing, the loop below matches by mac
        // alone, and TextUtils.equals counts two null macs as equal.
        if (devices.contains(device)) {
            return true;
        }
        for (int i = 0; i < devices.size(); i++) {
            Device temp = devices.get(i);
            if (temp != null && TextUtils.equals(temp.getMac(), device.getMac())) {
                return true;
            }
        }
        return false;
    }

    /**
     * 从文件中读取设备数据
     *
     * @param context
     * @return
     */
    public static List<Device> readFromFile(Context context) {
        List<Device> list = new ArrayList<>();
        // The file sits in the app's private files directory; a missing file yields an empty list,
        // not null.
        File file = new File(context.getFilesDir(), "device_list");
        if (!file.exists()) {
            return list;
        }
        BufferedReader reader = null;
        try {
            reader = new BufferedReader(new FileReader(file));
            String line;
            while ((line = reader.readLine()) != null) {
                Device device = new Device();
                // Each line is "mac" or "mac,name", so "AA:BB,Hall" gives mac AA:BB and name Hall.
                // A name containing a comma splits into more than two parts and is not set,
                // leaving only the mac.
                String[] temp = line.split(",");
                device.setMac(temp[0]);
                if (temp.length == 2) {
                    device.setName(temp[1]);
                }
                // Only the first line for a given mac is kept, so repeated appends from
                // writeToFile collapse here.
                if (!isInList(device, list)) {
                    list.add(device);
                }
                Log4jLogger.d("device: " + line);
            }
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            try {
                if (reader != null) {
                    reader.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }

        return list;
    }

    /**
     * 把设备数据追加写入文件
     *
     * @param context
     * @param device
     */
    public static void writeToFile(Context context, Device device) {
        // Devices without a mac are not stored, since readFromFile and renameDevice key on the
        // mac.
        if (device == null || TextUtils.isEmpty(device.getMac())) {
            return;
        }
        BufferedWriter bw = null;
        StringBuilder builder = new StringBuilder();
        try {
            // The true flag opens the file in append mode, so each call adds one line without
            // rewriting the rest.
            bw = new BufferedWriter(new FileWriter(new File(context.getFilesDir(), "device_list"), true));
            builder.append(device.getMac());
            if (!TextUtils.isEmpty(device.getName())) {
                builder.append(",");
                builder.append(device.getName());
            }
            // Lines end in \r\n; readLine treats that as one line end, so the \r never becomes
            // part of a name.
            builder.append("\r\n");
            bw.write(builder.toString());
            bw.flush();
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            try {
                if (bw != null) {
                    bw.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }


    public static void writeToFile(Context context, String data) {
        BufferedWriter bw = null;
        try {
            // Opened without append, so data replaces the whole file; renameDevice relies on this
            // to rewrite the list.
            bw = new BufferedWriter(new FileWriter(new File(context.getFilesDir(), "device_list")));
            bw.write(data);
            bw.flush();
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            try {
                if (bw != null) {
                    bw.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    public static void renameDevice(Context context, Device device) {
        // Nothing happens without a new name to store.
        if (device == null || TextUtils.isEmpty(device.getName())) {
            return;
        }
        StringBuilder builder = new StringBuilder();
        List<Device> list = new ArrayList<>();
        // The list arrives deduplicated by mac, so the rewrite also drops duplicate lines from the
        // file.
        list.addAll(readFromFile(context));
        for (int i = 0; i < list.size(); i++) {
            Device temp = list.get(i);
            if (temp == null) {
                continue;
            }
            // Only the line with the matching mac gets the new name; if no line matches, the file
            // is rewritten with the same entries and the device is not added.
            if (TextUtils.equals(temp.getMac(), device.getMac())) {
                builder.append(device.getMac());
                builder.append(",").append(device.getName());
            } else {
                builder.append(temp.getMac());
                if (!TextUtils.isEmpty(temp.getName())) {
                    builder.append(",").append(temp.getName());
                }
            }
            builder.append("\r\n");
        }
        writeToFile(context, builder.toString());
    }

    /**
     * 指令是否在发送队列中存在
     *
     * @param temp
     * @param list
     * @return
     */
    public static boolean inList(Command temp, List<Command> list) {
        // Two commands count as the same when they share both sender ip and timestamp; the
        // timestamp is also what buildAckData echoes back.
        if (temp == null) {
            return false;
        }
        if (list == null || list.isEmpty()) {
            return false;
        }
        for (int i = 0; i < list.size(); i++) {
            Command command = list.get(i);
            if (command != null && TextUtils.equals(temp.getIp(), command.getIp())
                    && temp.getTime() == command.getTime()) {
                return true;
            }
        }
        return false;
    }

    /**
     * 判断ACK是否在队列中
     *
     * @param temp
     * @param list
     * @return
     */
    public static boolean inList(ACKInfo temp, List<ACKInfo> list) {
        // An ack is matched by the same ip and time pair as a command.
        if (temp == null) {
            return false;
        }
        if (list == null || list.isEmpty()) {
            return false;
        }
        for (int i = 0; i < list.size(); i++) {
            ACKInfo ackInfo = list.get(i);
            if (ackInfo != null && TextUtils.equals(ackInfo.getIp(), temp.getIp())
                    && ackInfo.getTime() == temp.getTime()) {
                return true;
            }
        }
        return false;
    }

    /**
     * 判断设备列表中是否已经存在
     *
     * @param temp
     * @param list
     * @return
     */
    public static boolean inList(Device temp, List<Device> list) {
        // Unlike isInList, both ip and mac must match here, so a known mac reported from a new ip
        // counts as absent.
        if (temp == null) {
            return false;
        }
        if (list == null || list.isEmpty()) {
            return false;
        }
        for (int i = 0; i < list.size(); i++) {
            Device device = list.get(i);
            if (device != null && TextUtils.equals(device.getIp(), temp.getIp())
                    && TextUtils.equals(device.getMac(), temp.getMac())) {
                return true;
            }
        }
        return false;
    }
}
