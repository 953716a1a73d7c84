/*
 * Downloads files and directory trees from an FTP server using Apache Commons Net and reports
 * progress, speed and time left through a listener. The host-based downloadFile opens its own
 * connection on every call, gathers every remote file and the total size with getFileSize, then
 * streams each one through copyStream; download(host, ...) queues that work on a single background
 * looper thread, so queued downloads run one after another. The other download and downloadFile
 * methods instead use the shared ftpClient opened by createFtpClient, which must be called first.
 * The isRun flag and the file field are shared state that stopDownload uses to cut a running
 * transfer short and remove its output.
 */
package com.brisato.creator.utils;

import android.os.Handler;
import android.os.HandlerThread;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.PrintWriter;
import java.io.UnsupportedEncodingException;
import java.nio.charset.StandardCharsets;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

import org.apache.commons.net.PrintCommandListener;
import org.apache.commons.net.ftp.FTPClient;
import org.apache.commons.net.ftp.FTPFile;
import org.apache.commons.net.ftp.FTPReply;
import org.apache.commons.net.io.CopyStreamEvent;
import org.apache.commons.net.io.CopyStreamException;
import org.apache.commons.net.io.CopyStreamListener;
import org.apache.commons.net.io.Util;

public class FTPDownloader {
    public static final String ENCODING = "UTF-8";
    public FTPClient ftpClient;
    public List<String> fileList;
    /**
     * Set when a transfer starts and read by the copy loops before each read, so clearing it from
     * stopDownload ends the transfer at its next chunk.
     */
    public boolean isRun;
    /**
     * Whole kilobytes per second, averaged since the start of the current download.
     */
    public int downloadSpeed;
    public long usedTime;
    public long currentTime;
    public static final String USERNAME = "admin";
    public static final String PASSWORD = "password";
    public static final String CHARSET_NAME = "UTF-8";
    public static final int PORT = 2121;
    /**
     * Lazily created shared instance; see getInstance.
     */
    public static FTPDownloader self;
    public static final int BUFF_SIZE = 8192;
    public static final int DEFAULT_COPY_BUFFER_SIZE = 1024;
    public HandlerThread handlerThread;
    public Handler handler;
    /**
     * Local target of the latest download, kept so stopDownload can delete a partial result.
     */
    public File file;

    public FTPDownloader() {
        // The looper thread stays alive after the constructor returns, and close quits it.
        handlerThread = new HandlerThread("ftp-downloader");
        handlerThread.start();
        handler = new Handler(handlerThread.getLooper());
    }

    /**
     * The null check is repeated inside the lock, so two threads racing on the first call still
     * create only one instance.
     */
    public static FTPDownloader getInstance() {
        if (self == null) {
            synchronized (FTPDownloader.class) {
                if (self == null) {
                    self = new FTPDownloader();
                }
            }
        }
        return self;
    }

    /**
     * Opens the shared client used by download(remote, localBaseDir) and downloadFile(remote,
     * localFile, listener). If the reply code is not a positive completion the client is
     * disconnected, and those methods then find it unconnected and do nothing. An IOException is
     * only printed, leaving ftpClient set but possibly unconnected.
     */
    public void createFtpClient(String host, int port) {
        ftpClient = new FTPClient();
        try {
            ftpClient.connect(host, port);
            boolean login = ftpClient.login(USERNAME, PASSWORD);
            Logger.e("FTP client login: " + login);
            int reply = ftpClient.getReplyCode();
            if (!FTPReply.isPositiveCompletion(reply)) {
                ftpClient.disconnect();
                Logger.e("FTP server refused connection.");
            } else {
                ftpClient.setControlEncoding(CHARSET_NAME);
                ftpClient.setFileType(FTPClient.BINARY_FILE_TYPE);
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    public interface OnDownloadFileListener{
        void onProgressUpdate(int progress, String speed, String left);
        void onFinish();
        void onCanceled();
        void onFailed();
    }

    public void setFileList(List<String> fileList){
        // Names of files, not paths, that download(remote, localBaseDir) will fetch. If this is
        // never called, that method creates directories but fetches no files.
        this.fileList = Collections.unmodifiableList(fileList);
    }

    public void download(final String host, final String remoteFile, final String localFile, final OnDownloadFileListener listener) {
        // 在后台线程中执行下载
        handler.post(new Runnable() {
            @Override
            public void run() {
                downloadFile(host, remoteFile, localFile, listener);
            }
        });
    }

    /**
     * Connects on the fixed PORT, not the port passed to createFtpClient. On a refused connection,
     * failed connect or failed login, onFailed is called and the method returns. After login the
     * transfer runs in binary passive mode.
     */
    public void downloadFile(final String host, final String remoteFile, final String localFile, final OnDownloadFileListener listener) {
        String fileName = remoteFile;
        Logger.e("start download: " + remoteFile);
        FTPClient ftpClient = new FTPClient();
        ftpClient.setControlEncoding(CHARSET_NAME);
        ftpClient.addProtocolCommandListener(new PrintCommandListener(new PrintWriter(System.out), true));
        try {
            ftpClient.connect(host, PORT);
            int reply = ftpClient.getReplyCode();
            if (!FTPReply.isPositiveCompletion(reply)) {
                ftpClient.disconnect();
                Logger.e("disconnect");
                if (listener != null)
                    listener.onFailed();
                return;
            }
        } catch (IOException e) {
            e.printStackTrace();
            if (ftpClient.isConnected()) {
                try {
                    ftpClient.disconnect();
                } catch (IOException ignored) {
                }
            }
            Logger.e("connect exception");
            if (listener != null)
                listener.onFailed();
            return;
        }
        try {
            if (!ftpClient.login(USERNAME, PASSWORD)) {
                ftpClient.logout();
                Logger.e("logout");
                if (listener != null)
                    listener.onFailed();
                return;
            }

            ftpClient.setFileType(FTPClient.BINARY_FILE_TYPE);
            ftpClient.enterLocalPassiveMode();

            isRun = true;

            List<String> fileList = new ArrayList<>();
            // Fills fileList with every remote file path under remoteFile and returns their
            // combined size, which drives the percentage.
            long size = getFileSize(ftpClient, remoteFile, fileList);
            Logger.e("server file size: " + size);


            String path = "";
            File local = new File(localFile);
            if (!local.exists())
                local.mkdirs();
            // Splits remoteFile into its parent path and last segment. For "/pub/maps" this gives
            // path "/pub" and fileName "maps". Each remote file then has that parent removed, so
            // "/pub/maps/a/b.npt" is written to localFile + "/maps/a/b.npt".
            int index = remoteFile.lastIndexOf("/");
            if (index != -1) {
                fileName = remoteFile.substring(index + 1);
                path = remoteFile.substring(0, index);
            }
            file = new File(local, fileName);
            // A directory left over from an earlier download with the same name is deleted before
            // files are written into it again.
            if (file.exists() && file.isDirectory()) {
                FileUtils.deleteAllFiles(file);
            }

            // One percent of the total, clamped to 1 so tiny or empty totals do not divide by
            // zero. For 250000 bytes, step is 2500, and 5000 bytes done gives progress 2.
            final long step = Math.max(size / 100, 1);
            // Single-element arrays let the anonymous listener below update counters that are
            // shared across all files of this call.
            final int[] i = {0};

            InputStream input = null;
            FileOutputStream output = null;
            if (fileList.size() > 0) {
                final long startTime = System.currentTimeMillis();
                final long[] downloadSize = {0};
                for (String s : fileList) {
                    if (!isRun)
                        break;
                    File f = new File(localFile + s.replace(path, ""));
                    // Skips any remote entry whose mapped local path resolves outside the local
                    // directory.
                    if (!isInsideDir(local, f)) {
                        Logger.e("skip file outside local dir: " + s);
                        continue;
                    }
                    File parent = f.getParentFile();
                    boolean b = parent.exists();
                    if (!b)
                        b = parent.mkdirs();
                    if (b) {
                        try {
                            input = ftpClient.retrieveFileStream(s);
                            output = new FileOutputStream(f);
                            copyStream(input, output, BUFF_SIZE, -1, new CopyStreamListener() {
                                @Override
                                public void bytesTransferred(long total, int last, long streamSize) {
                                    currentTime = System.currentTimeMillis();
                                    // Elapsed whole seconds, raised to 1 during the first second
                                    // to avoid dividing by zero. Because downloadSize is summed
                                    // over all files, speed and progress cover the whole set.
                                    usedTime = (int) ((currentTime - startTime) / 1000);
                                    if (usedTime == 0)
                                        usedTime = 1;
                                    downloadSize[0] += last;
                                    downloadSpeed = (int) (downloadSize[0] / usedTime) / 1024;
                                    // Reports only when the percentage changes. The time left is
                                    // the remaining bytes in KB divided by KB/s. For example,
                                    // 3145728 bytes after 3 s gives 1024 KB/s, shown as "1.0MB/s".
                                    if (downloadSize[0] / step != i[0]) {
                                        i[0] = (int) (downloadSize[0] / step);
                                        Logger.e("download progress: " + i[0] + ", " + downloadSpeed + ", " + formatSize(downloadSpeed));
                                        if (listener != null) {
                                            String time = formatTime(downloadSpeed > 0 ? (size - downloadSize[0]) / 1024 / downloadSpeed : 0);
                                            listener.onProgressUpdate(i[0], formatSize(downloadSpeed), time);
                                        }
                                    }
                                }

                                @Override
                                public void bytesTransferred(CopyStreamEvent event) {

                                }
                            }, false);
                        } catch (IOException e) {
                            // After onFailed the loop still moves on to the next file.
                            if (listener != null)
                                listener.onFailed();
                        } finally {
                            if (output != null)
                                output.close();
                            Logger.e("input: " + input);
                            Util.closeQuietly(input);
                        }
                        // Each retrieveFileStream must be followed by completePendingCommand to
                        // read the transfer's final reply before the next command is sent on the
                        // connection.
                        ftpClient.completePendingCommand();
                        Logger.e("completePendingCommand1");
                    }
                }
                // onFinish fires only if stopDownload was not called. When the listing is empty,
                // no callback is made at all.
                if(isRun) {
                    Logger.e("run");
                    if(listener != null)
                        listener.onFinish();
                    isRun = false;
                }
            }
            ftpClient.noop();// 检查会话控制链接是否可用
            ftpClient.logout();
        } catch (IOException e) {
            e.printStackTrace();
            Logger.e("login exception");
        } finally {
            // Runs on every path after login, including early returns, so the per-call client is
            // always released.
            if (ftpClient.isConnected()) {
                try {
                    Logger.e("final disconnect");
                    ftpClient.disconnect();
                } catch (IOException e) {
                }
            }
        }
    }

    /**
     * Copies in chunks until end of stream or until isRun is cleared, calling the listener after
     * each write with the running total and the chunk size. A null source returns -1 without
     * calling the listener.
     */
    private long copyStream(InputStream source, OutputStream dest, int bufferSize, long streamSize, CopyStreamListener listener, boolean flush) throws CopyStreamException {
        if (source == null)
            return -1;
        long total = 0;
        int numBytes = 0;
        if (bufferSize <= 0) {
            bufferSize = DEFAULT_COPY_BUFFER_SIZE;
        }
        byte[] buffer = new byte[bufferSize];

        try {
            while (isRun && (numBytes = source.read(buffer)) != -1) {
                // A read that returns zero bytes falls back to a single-byte read, so the loop
                // still makes progress instead of spinning.
                if (numBytes == 0) {
                    numBytes = source.read();
                    if (numBytes < 0) {
                        break;
                    }
                    dest.write(numBytes);
                    if (flush) {
                        dest.flush();
                    }
                    ++total;
                    if (listener != null) {
                        listener.bytesTransferred(total, 1, streamSize);
                    }
                } else {
                    dest.write(buffer, 0, numBytes);
                    if (flush) {
                        dest.flush();
                    }
                    total += numBytes;
                    if (listener != null) {
                        listener.bytesTransferred(total, numBytes, streamSize);
                    }
                }
            }
        } catch (IOException e) {
            // Wraps the failure with the count of bytes already copied.
            throw new CopyStreamException("IOException caught while copying.", total, e);
        }
        return total;
    }

    /**
     * Converts a UTF-8 string into one char per byte via ISO-8859-1, so the name crosses the
     * control connection byte for byte. If UTF-8 were unsupported, the string would be returned
     * unchanged.
     */
    public static String encodeStr(String str) {
        try {
            return new String(str.getBytes(CHARSET_NAME), StandardCharsets.ISO_8859_1);
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        return str;
    }

    /**
     * Recursively mirrors the remote directory into localBaseDir using the shared client.
     * Subdirectories are always recreated, but a file is fetched only if its name is in fileList.
     * The child path is built as remote + fileName with no separator, so remote must end with a
     * slash.
     */
    public void download(String remote, String localBaseDir) {
        try {
            if (ftpClient.changeWorkingDirectory(encodeStr(remote))) {
                FTPFile[] ftpFiles = ftpClient.listFiles();
                for (FTPFile ftpFile : ftpFiles) {
                    String fileName = ftpFile.getName();
                    if (ftpFile.isFile()) {
                        if (fileList != null && fileList.contains(fileName)) {
                            try {
                                File file = new File(localBaseDir);
                                File target = new File(localBaseDir + File.separator + fileName);
                                // Entries whose names resolve outside localBaseDir are skipped.
                                if (!isInsideDir(file, target)) {
                                    Logger.e("skip file outside local dir: " + fileName);
                                    continue;
                                }
                                if (!file.exists())
                                    file.mkdirs();
                                OutputStream outputStream = new FileOutputStream(target);
                                ftpClient.retrieveFile(encodeStr(fileName), outputStream);
                                outputStream.flush();
                                outputStream.close();
                            } catch (IOException e) {
                                Logger.e("download file error");
                            }
                        }
                    } else {
                        if (ftpFile.isDirectory()) {
                            final File tmp = new File(localBaseDir + File.separator + fileName);
                            if (!isInsideDir(new File(localBaseDir), tmp)) {
                                Logger.e("skip dir outside local dir: " + fileName);
                                continue;
                            }
                            if (!tmp.exists())
                                tmp.mkdirs();
                            download(remote + fileName, localBaseDir + File.separator + fileName);
                            // The recursive call changed the working directory, so it is set back
                            // to remote before the rest of this listing is processed.
                            ftpClient.changeWorkingDirectory(encodeStr(remote));
                        }
                    }
                }
            }
        } catch (IOException e) {
            e.printStackTrace();
        }

    }


    /**
     * Streams one remote file into localFile over the shared client. The size is taken from the
     * first entry of its listing, and progress uses the same step and speed arithmetic as the
     * host-based variant. The finally block logs out and disconnects the shared client, so
     * createFtpClient must be called again before the next download. If the client is missing or
     * unconnected, nothing happens and no callback fires.
     */
    public void downloadFile(final String remote, final String localFile, final OnDownloadFileListener listener) {
        String fileName = remote;
        if (ftpClient != null && ftpClient.isConnected()) {
            InputStream input = null;
            FileOutputStream output = null;
            try {
                ftpClient.enterLocalPassiveMode();
                FTPFile[] ftpFiles = ftpClient.listFiles(remote);
                Logger.e("listFiles");
                if (ftpFiles == null || ftpFiles.length == 0) {
                    Logger.e("file not exist: " + remote);
                } else {
                    isRun = true;
                    long size = ftpFiles[0].getSize();
                    Logger.e("server file size: " + size);
                    File local = new File(localFile);
                    if (!local.exists())
                        local.mkdirs();
                    int index = remote.lastIndexOf("/");
                    if (index != -1)
                        fileName = remote.substring(index + 1);
                    file = new File(local, fileName);
                    // Any existing local copy is removed so the new download starts from an empty
                    // file.
                    if (file.exists())
                        file.delete();
                    final long step = Math.max(size / 100, 1);
                    output = new FileOutputStream(file);

                    input = ftpClient.retrieveFileStream(encodeStr(remote));
                    byte[] bytes = new byte[BUFF_SIZE];
                    long startTime = System.currentTimeMillis();
                    int len;
                    int i = 0;
                    long downloadSize = 0;
                    while (isRun && (len = input.read(bytes)) >= 0) {
                        output.write(bytes, 0, len);
                        downloadSize += len;

                        currentTime = System.currentTimeMillis();
                        usedTime = (int) ((currentTime - startTime) / 1000);
                        if(usedTime == 0)
                            usedTime = 1;
                        downloadSpeed = (int) (downloadSize / usedTime) / 1024;
                        if (downloadSize / step != i) {
                            i = (int) (downloadSize / step);
                            Logger.e("download progress: " + i + ", " + downloadSpeed + ", " + formatSize(downloadSpeed));
                            if (listener != null) {
                                String time = formatTime(downloadSpeed > 0 ? (size - downloadSize) / 1024 / downloadSpeed : 0);
                                listener.onProgressUpdate(i, formatSize(downloadSpeed), time);
                            }
                        }
                    }
                    // A stop leaves a partial file, which is deleted before onCanceled is
                    // reported. The return still runs the finally cleanup.
                    if (!isRun) {
                        File tempFile = new File(local, fileName);
                        boolean exists = tempFile.exists();
                        if (exists) {
                            boolean delete = tempFile.delete();
                            Logger.e("delete file: " + "name = " + fileName + ", " + delete);
                        }

                        if (listener != null)
                            listener.onCanceled();
                        return;
                    }
                    Logger.e("finish");
                    if (listener != null)
                        listener.onFinish();
                }
            } catch (IOException e) {
                e.printStackTrace();
                if (listener != null)
                    listener.onFailed();
                Logger.e("error: " + e.getLocalizedMessage());
                // A failed transfer removes the incomplete local file after onFailed is called.
                if (file != null && file.exists())
                    file.delete();
            } finally {
                if (output != null)
                    try {
                        output.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                if (input != null)
                    try {
                        input.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                if (ftpClient != null) {
                    try {
                        ftpClient.logout();
                        Logger.e("logout");
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                    try {
                        Logger.e("isConnected = " + ftpClient.isConnected());
                        if (ftpClient.isConnected()) {
                            ftpClient.disconnect();
                            Logger.e("disconnect");
                        }
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }
        }
    }

    /**
     * Clearing isRun makes the running copy loop exit. The check returns early when no local file
     * exists, and then queued downloads are not removed. Otherwise pending posts are dropped, and
     * files are deleted only if a transfer was marked running.
     */
    public void stopDownload() {
        boolean run = isRun;
        isRun = false;
        if(file == null || !file.exists())
            return;
        handler.removeCallbacksAndMessages(null);
        if(run)
            FileUtils.deleteAllFiles(file);
    }

    /**
     * Quits the background thread, so later download(host, ...) posts will not run, and then logs
     * out of the shared client.
     */
    public void close() {
        if(handlerThread != null)
            handlerThread.quit();
        if (ftpClient != null && ftpClient.isConnected()) {
            try {
                ftpClient.logout();
                ftpClient.disconnect();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Walks the remote tree depth-first, adding each file's size and appending its full path to
     * fileList. Listing errors are printed, and whatever was summed so far is returned.
     */
    private long getFileSize(FTPClient ftpClients, String path, List<String> fileList) {
        long allSize = 0;
        try {
            FTPFile[] files = ftpClients.listFiles(path);
            if (files != null && files.length > 0) {
                for (FTPFile file : files) {
                    // 如果下载的是一个目录，进行递归
                    if (file.isDirectory()) {
                        allSize += getFileSize(ftpClients, path + "/" + file.getName(), fileList);
                        continue;
                    } else {
                        // 如果是单个文件则统计文件的字节数
                        long fileSize = file.getSize();
                        allSize += fileSize;
                        // When the path already names an .npt or .npx file, its listing holds that
                        // file, so the path is stored as is instead of having the name appended
                        // again.
                        if(path.endsWith(".npt") || path.endsWith(".npx"))
                            fileList.add(path);
                        else
                            fileList.add(path + "/" + file.getName());
                        Logger.d(path + "/" + file.getName());
                        continue;
                    }
                }
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        return allSize;
    }

    /**
     * Compares canonical paths, so ".." segments and links are resolved first. The separator is
     * added to the prefix so "/data/dl2/x" is not accepted as inside "/data/dl".
     */
    private static boolean isInsideDir(File baseDir, File target) throws IOException {
        String basePath = baseDir.getCanonicalPath();
        String targetPath = target.getCanonicalPath();
        String prefix = basePath.endsWith(File.separator) ? basePath : basePath + File.separator;
        return targetPath.equals(basePath) || targetPath.startsWith(prefix);
    }

    /**
     * Takes a value already in KB/s. Below 1024 it is printed as is. For example, 2048 becomes
     * "2.0MB/s" through the float division.
     */
    private  String formatSize(long downBytes) {
        DecimalFormat df = new DecimalFormat("#.0");
        if (downBytes < 1024) {
            return downBytes + "KB/s";
        } else if (downBytes < 1024 * 1024) {
            return df.format(downBytes * 1.0f / 1024) + "MB/s";
        } else {
            return df.format(downBytes / (1024 * 1024)) + "GB/s";
        }
    }

    /**
     * Formats seconds as hh:mm:ss, with zero or negative values giving "00:00:00". For example,
     * 3725 gives "01:02:05".
     */
    public static String formatTime(long seconds) {
        if(seconds <= 0)
            return "00:00:00";
        if(seconds < 60) {
            return String.format(Locale.getDefault(), "%02d:%02d:%02d", 0, 0, seconds % 60);
        } else if (seconds < 60 * 60) {
            return String.format(Locale.getDefault(), "%02d:%02d:%02d", 0, seconds / 60, seconds % 60);
        } else {
            return String.format(Locale.getDefault(), "%02d:%02d:%02d", seconds / 3600, seconds % 3600 / 60, seconds % 60);
        }
    }
}
