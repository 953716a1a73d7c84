/*
 * Connects to an FTP server, logs in with the class's fixed credentials, and copies the remote
 * tree from the root into a local directory, fetching only regular files whose names appear in a
 * caller-supplied list. Callers set up the shared instance through setFileList, setDestDir and
 * setDownloadFileListener, then call login. login runs the whole session synchronously: connect,
 * log in, check the reply, set binary mode, recurse with downloadFile, notify the listener, log
 * out and disconnect. downloadFile uses the ftpClient and working directory that login has open.
 */
package com.brisato.creator.utils;

import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.nio.charset.StandardCharsets;
import java.util.List;

import org.apache.commons.net.ftp.FTP;
import org.apache.commons.net.ftp.FTPClient;
import org.apache.commons.net.ftp.FTPFile;
import org.apache.commons.net.ftp.FTPReply;

public class MyFTPClient {

    public static final String CHARSET_NAME = "UTF-8";

    public static final String ENCODING = "UTF-8";

    public static final String PASSWORD = "password";

    public static final String USERNAME = "admin";

    public static MyFTPClient self;

    public String destDir;
    public boolean isLogin;
    public OnDownloadFileListener downloadFileListener;
    /**
     * Holds the exact remote file names to fetch, matched with contains in every directory
     * visited. When it is null, no file is fetched, but directories are still walked and created
     * locally.
     */
    public List<String> fileList;
    public FTPClient ftpClient;

    /**
     * Turns the string into its UTF-8 bytes and reads each byte back as one ISO-8859-1 char. A
     * character taking three UTF-8 bytes becomes three chars, while ASCII comes out unchanged. If
     * the encoding fails, the input is returned as is.
     */
    private String encodeStr(String src) {
        String encoded = src;
        try {
            encoded = new String(src.getBytes(ENCODING), StandardCharsets.ISO_8859_1);
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
        return encoded;
	}

    /**
     * True only when target's canonical path lies strictly below base. The trailing separator
     * stops a sibling such as dl2 from matching dl, and the length check rejects base itself.
     * Canonicalising resolves .. first, so a name like ../x fails, and any IOException counts as
     * outside.
     */
    private boolean isInside(File base, File target) {
        try {
            String basePath = base.getCanonicalPath();
            String targetPath = target.getCanonicalPath();
            String prefix = basePath.endsWith(File.separator) ? basePath : basePath + File.separator;
            return targetPath.startsWith(prefix) && targetPath.length() > prefix.length();
        } catch (IOException e) {
            return false;
        }
    }

    public static MyFTPClient getInstance() {
        if (self == null) {
            synchronized (MyFTPClient.class) {
                if (self == null) {
                    self = new MyFTPClient();
                }
            }
        }
        return self;
    }

    /**
     * Checks the extension only when the name has exactly one dot. clip.MP4 gives true,
     * my.clip.mp4 splits into three parts and gives false, and a name with no dot gives false.
     */
    private boolean isVideo(String filename) {
        boolean isVideo = false;
        String[] strs = filename.split("\\.");
        if (strs.length == 2) {
            String type = strs[1];
            if (type.equalsIgnoreCase("mp4") || type.equalsIgnoreCase("avi")) {
                isVideo = true;
            }
        }
        return isVideo;
    }

    /**
     * Logs out only if a login succeeded and is still active, then disconnects if connected. It
     * does nothing when login was never called.
     */
    public void close() {
        if (ftpClient != null) {
            try {
                if (isLogin) {
                    ftpClient.logout();
                    isLogin = false;
                }

                if (ftpClient.isConnected()) {
                    ftpClient.disconnect();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * remotePath must end with a slash, because child paths append the name and a slash: / becomes
     * /photos/, then /photos/2020/. Each file's IOException is logged and the loop goes on. A
     * failed listing ends only the current level, and a failed directory change skips the level.
     */
    public void downloadFile(String remotePath, String destPath) {
        // 切换FTP目录
        Log.e("Test", "isConnected: " + ftpClient.isConnected());
        try {
            boolean b = ftpClient.changeWorkingDirectory(encodeStr(remotePath));
            if (b) {
                FTPFile[] files = ftpClient.listFiles();
                for (FTPFile file : files) {
                    String fileName = file.getName();
                    if (file.isFile()) {
                        if (!isVideo(fileName) && fileList != null && fileList.contains(fileName)) {
                            File f;
                            OutputStream os;
                            try {
                                f = new File(destPath);
                                if (!f.exists()) {
                                    boolean mkdirs = f.mkdirs();
                                    Log.e("Test", "create dir: " + f.getAbsolutePath() + ", " + mkdirs);
                                }
                                f = new File(destPath + File.separator + fileName);
                                // Names that would resolve outside destPath are logged as failed
                                // and skipped.
                                if (!isInside(new File(destPath), f)) {
                                    Log.e("Test", fileName + " download failed");
                                    continue;
                                }
                                os = new FileOutputStream(f);
                                ftpClient.retrieveFile(encodeStr(fileName), os);
                                Log.e("Test", "download file : " + fileName);
                                os.flush();
                                os.close();
                            } catch (IOException e2) {
                                Log.e("Test", fileName + " download failed");
                            }
                        }
                    } else if (file.isDirectory()) {
                        // A directory named exactly Gif, matched case-sensitively, is neither
                        // created locally nor entered.
                        if ("Gif".equals(fileName)) {
                            continue;
                        }
                        File f = new File(destPath + File.separator + fileName);
                        if (!isInside(new File(destPath), f)) {
                            continue;
                        }
                        // The local folder is created before recursing, even if it stays empty.
                        // The recursive call moves the server's working directory, so afterwards
                        // the loop changes back to remotePath before handling the next entry.
                        if (!f.exists()) {
                            f.mkdirs();
                        }
                        // 递归下载多级目录下的文件
                        downloadFile(remotePath + fileName + "/", destPath + File.separator + fileName);
                        // 进入本级目录的原目录下
                        ftpClient.changeWorkingDirectory(encodeStr(remotePath));
                    }
                }
            }
        } catch (IOException e1) {
            e1.printStackTrace();
        }
	}

    public String getDestDir() {
        return destDir;
    }

    public List<String> getFileList() {
        return fileList;
    }

    /**
     * Creates a fresh FTPClient on every call, replacing the previous one. The reply code checked
     * is the one for the login command, so rejected credentials lead to a disconnect. onFinish
     * fires after a positive reply whether or not anything was listed, but not on refusal or
     * exception. The finally block disconnects.
     */
    public void login(String hostname, int port) {
        ftpClient = new FTPClient();
        try {
            // 连接远程FTP服务器
            ftpClient.connect(hostname, port);
            System.out.println("Connected to " + hostname + " on " + port);
            Log.e("Test", "Connected to " + hostname + " on " + port);

            // 登录ftp
            isLogin = ftpClient.login(USERNAME, PASSWORD);
            System.out.println("isLogin: " + isLogin);
            Log.e("Test", "isLogin: " + isLogin);

            int reply = ftpClient.getReplyCode();
            if (!FTPReply.isPositiveCompletion(reply)) {
                ftpClient.disconnect();
                Log.e("Test", "FTP server refused connection.");
                System.err.println("FTP server refused connection.");
            } else {
                ftpClient.setControlEncoding(ENCODING);

                // 设置文件传输类型为二进制文件
                ftpClient.setFileType(FTP.BINARY_FILE_TYPE);

                if (fileList != null && fileList.size() != 0) {
                    // Starts at the root with the trailing slash downloadFile needs, and destDir
                    // must already be set.
                    downloadFile("/", destDir);
                    if (downloadFileListener != null) {
                        downloadFileListener.onFinish();
                    }
                } else {
                    if (downloadFileListener != null) {
                        downloadFileListener.onFinish();
                    }
                }
                if (isLogin) {
                    ftpClient.logout();
                    isLogin = false;
                }
            }

        } catch (Exception m) {
            m.printStackTrace();
        } finally {
            try {
                if (ftpClient.isConnected()) {
                    ftpClient.disconnect();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    public void removeDownloadFileListener() {
        downloadFileListener = null;
    }

    public void setDestDir(String destDir) {
        this.destDir = destDir;
    }

    public void setDownloadFileListener(OnDownloadFileListener downloadFileListener) {
        this.downloadFileListener = downloadFileListener;
    }

    public void setFileList(List<String> fileList) {
        this.fileList = fileList;
    }

    public interface OnDownloadFileListener {

        void onFinish();
    }

}
