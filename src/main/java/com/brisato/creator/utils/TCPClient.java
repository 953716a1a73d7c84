/*
 * Holds one TCP connection to a peer that announces a project folder and its files. connect opens
 * the socket and then blocks in receive for one line, which parseResult reads as JSON. Each listed
 * file is checked by MD5 against its copy under RunningTime. The paths that are missing or differ
 * go back through send, and the folder and file names are then handed to MyFTPClient, which logs
 * in to the IP and port named in the message. Outgoing messages are a 4-byte big-endian length
 * followed by UTF-8 JSON.
 */
package com.brisato.creator.utils;

import android.text.TextUtils;
import android.util.Log;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.Socket;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class TCPClient {

    public Socket socket;
    public InputStream is;
    public OutputStream os;

    private boolean isConnected() {
        return socket != null && socket.isConnected();
    }

    /**
     * Any earlier connection is closed first. The call returns only after receive has handled one
     * message, so it cannot run on Android's main thread.
     */
    public void connect(String ip, int port) {
        if (isConnected()) {
            disconnect();
        }
        try {
            socket = new Socket(ip, port);
            if (isConnected()) {
                Log.e("Test", "connected");
                is = socket.getInputStream();
                os = socket.getOutputStream();
                receive();
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    public void disconnect() {
        if (isConnected()) {
            try {
                if (os != null) {
                    os.close();
                }
                if (is != null) {
                    is.close();
                }
                socket.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * skip(4) drops the first four decoded characters, then readLine takes the rest up to the next
     * line break as the JSON body. A stream that ends first yields null, which parseResult
     * ignores.
     */
    public void receive() {
        try {
            BufferedReader br = new BufferedReader(new InputStreamReader(is));
            br.skip(4);
            String data = br.readLine();
            Log.e("Test", "receive data: " + data);
            parseResult(data);
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    public void send(String data) {
        if (isConnected()) {
            try {
                byte[] bytes = data.getBytes(StandardCharsets.UTF_8);
                int size = bytes.length;
                // Example: a 10-byte UTF-8 body becomes a 14-byte frame, 00 00 00 0A followed by
                // the body, because ByteBuffer writes ints big-endian by default.
                ByteBuffer byteBuffer = ByteBuffer.allocate(4 + size);
                byteBuffer.putInt(size);
                byteBuffer.put(bytes);
                os.write(byteBuffer.array());
                os.flush();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * A JSONException, such as from a missing RootName, IP, Port, Type or FILELIST field, aborts
     * the whole message and no reply is sent.
     */
    private void parseResult(String result) {
        if (TextUtils.isEmpty(result)) {
            return;
        }
        try {
            JSONObject jsonObj = new JSONObject(result);
            String rootName = jsonObj.getString("RootName");
            String runningTimeRootName = FileUtils.getCreatorDir() + File.separator + "RunningTime" + File.separator + rootName;
            File dir = new File(runningTimeRootName);
            // rootName comes from the peer, so its folder must resolve strictly inside RunningTime
            // before anything is created; a value such as ../x is rejected.
            if (!isInside(new File(FileUtils.getCreatorDir() + File.separator + "RunningTime"), dir)) {
                Log.e("Test", "invalid root name: " + rootName);
                return;
            }
            if (!dir.exists()) {
                dir.mkdirs();
            }
            // This is set before the file list is read, so it stays set even when permission is
            // refused below.
            CreatorHelper.excludePath = rootName;
            String ip = jsonObj.getString("IP");
            int port = jsonObj.getInt("Port");
            jsonObj.getString("Type");
            List<String> downLoadList = new ArrayList<>();
            List<String> fileList = new ArrayList<>();
            JSONArray jsonArray = jsonObj.getJSONArray("FILELIST");
            int size = jsonArray.length();
            for (int i = 0; i < size; i++) {
                JSONObject fileObj = jsonArray.getJSONObject(i);
                String md5 = fileObj.getString("Md5");
                String filePath = fileObj.getString("Path");
                // Entries under the root's Gif folder are never compared or queued.
                if (filePath.contains(rootName + "/Gif")) {
                    continue;
                }
                int index = filePath.indexOf("/" + rootName);
                if (index != -1) {
                    // Skips the slash, the root name and the separator after it. Example: Path
                    // /data/Proj/a/b.png with RootName Proj gives index 5, and 5 + 4 + 2 = 11
                    // leaves a/b.png.
                    String relativePath = filePath.substring(index + rootName.length() + 2);
                    File file = new File(dir, relativePath);
                    String baseName = relativePath.substring(relativePath.lastIndexOf("/") + 1);
                    // Both the relative path and its bare file name, the form that goes into
                    // fileList, must resolve inside dir; otherwise the entry is skipped.
                    if (!isInside(dir, file) || !isInside(dir, new File(dir, baseName))) {
                        continue;
                    }
                    // A file is queued when it is missing locally or its MD5 differs from the
                    // listed one. downLoadList keeps the peer's full path and fileList only the
                    // unique base name, so same-named files in different subfolders share one
                    // fileList entry.
                    if (file.exists()) {
                        // 对比md5值
                        String fileMd5 = Utils.getMD5(file);
                        if (!md5.equals(fileMd5)) {
                            // 下载文件
                            downLoadList.add(filePath);
                            int indexX = relativePath.lastIndexOf("/");
                            if (indexX == -1) {
                                String fileName = relativePath;
                                if (!fileList.contains(fileName)) {
                                    fileList.add(fileName);
                                }
                            } else {
                                String fileName = relativePath.substring(indexX + 1);
                                if (!fileList.contains(fileName)) {
                                    fileList.add(fileName);
                                }
                            }
                        }
                    } else {
                        // 下载文件
                        downLoadList.add(filePath);
                        int indexX = relativePath.lastIndexOf("/");
                        if (indexX == -1) {
                            String fileName = relativePath;
                            if (!fileList.contains(fileName)) {
                                fileList.add(fileName);
                            }
                        } else {
                            String fileName = relativePath.substring(indexX + 1);
                            if (!fileList.contains(fileName)) {
                                fileList.add(fileName);
                            }
                        }
                    }
                }
            }

            // Without permission, the reply is NoPermission with an empty FILELIST and no download
            // starts, although the folder was already created above.
            if (!CreatorHelper.permissionGranted) {
                JSONObject sendData = new JSONObject();
                JSONArray list = new JSONArray();
                sendData.put("FILELIST", list);
                sendData.put("Type", "NoPermission");
                Log.e("Test", "send data: " + sendData.toString());
                send(sendData.toString());
                return;
            }

            JSONObject sendData = new JSONObject();
            // 下载文件
            JSONArray list = new JSONArray();
            for (String child : downLoadList) {
                list.put(child);
            }
            sendData.put("FILELIST", list);
            sendData.put("Type", "DownLoad");
            Log.e("Test", "send data: " + sendData.toString());
            send(sendData.toString());

            // The destination and names are set on the shared MyFTPClient instance before login,
            // which uses the IP and port from the message, not this socket's.
            MyFTPClient client = MyFTPClient.getInstance();
            client.setDestDir(dir.getAbsolutePath());
            client.setFileList(fileList);
            client.login(ip, port);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Compares canonical paths, so .. segments and symbolic links are resolved first. The target
     * must start with base plus a separator, which rejects base itself and siblings such as
     * RunningTimeX, and any IOException counts as outside.
     */
    private static boolean isInside(File base, File target) {
        try {
            String basePath = base.getCanonicalPath();
            String targetPath = target.getCanonicalPath();
            return targetPath.startsWith(basePath + File.separator);
        } catch (IOException e) {
            return false;
        }
    }

}
