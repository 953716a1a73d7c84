/*
 * Gates Android logging on a shared set of flags held in one static NeedLog object. info and
 * logInfo print only when their flags are on, while logDebugInfo and logErrorInfo always print.
 * setNeedLogFromSDCardFile can overwrite the flags from studio_log.txt in the external storage
 * root, which it reads through isExist, getSDPath and txt2String.
 */
package x.core.util;

import android.os.Environment;
import android.util.Log;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;

public class XLog {

    public static boolean isForceLog = false;

    /**
     * The defaults copy isForceLog when the object is built. needLog is created during class
     * initialisation, after isForceLog is set to false, so changing isForceLog later does not
     * change the existing flags.
     */
    public static class NeedLog {
        public boolean needInfo = isForceLog;
        public boolean needLogInfo = isForceLog;
        public boolean needLogInfoAsError = isForceLog;
        public int needLogJniLogLevel = 1;
        public boolean needPerformanceStat = isForceLog;
        public boolean needEnableSD = true;
        public boolean needEnableSDLog = false;
    }

    public static NeedLog needLog = new NeedLog();
    public static String TAG = "BrisatoStudio";

    public static void info(String s) {
        if (needLog.needInfo) {
            Log.i(TAG, s);
        }
    }

    public static boolean isEnableLog(){
        if (needLog != null && needLog.needLogInfo){
            return true;
        }
        return false;
    }

    public static void logDebugInfo(String in) {
        Log.d(TAG, in);
    }

    public static void logErrorInfo(String in) {
        Log.e(TAG, in);
    }

    /**
     * Requires needLogInfo; needLogInfoAsError then selects error level over debug level.
     */
    public static void logInfo(String in) {
        if (needLog.needLogInfo) {
            if (needLog.needLogInfoAsError) {
                Log.e(TAG, in);
            } else {
                Log.d(TAG, in);
            }
        }
    }

    /**
     * Each character position sets one flag. For "1101011" the result is needInfo true,
     * needLogInfo true, needLogInfoAsError false, JNI level 1, performance stat false, SD true and
     * SD log true. Positions 0 to 2 and 6 need exactly '1', positions 4 and 5 accept any character
     * above '0', and position 3 stores the character minus '0'. Shorter text leaves later flags as
     * they were, except needEnableSDLog, which becomes false. A missing file changes nothing.
     */
    public static void setNeedLogFromSDCardFile() {
        String s = isExist("studio_log.txt");
        if (s != null) {
            if (s.length() >= 1) {
                char a = s.charAt(0);
                Log.d(TAG, "File:  needLog.needInfo: " + a);
                needLog.needInfo = (a == '1');
            }
            if (s.length() >= 2) {
                char b = s.charAt(1);
                Log.d(TAG, "File:  needLog.needLogInfo: " + b);
                needLog.needLogInfo = (b == '1');
            }
            if (s.length() >= 3) {
                char c = s.charAt(2);
                Log.d(TAG, "File:  needLog.needLogInfoAsError: " + c);
                needLog.needLogInfoAsError = (c == '1');
            }
            if (s.length() >= 4) {
                needLog.needLogJniLogLevel = s.charAt(3) - '0';
                Log.d(TAG, "File:  needLog.needLogJniLevel: " + needLog.needLogJniLogLevel);
            }

            if (s.length() >= 5) {
                needLog.needPerformanceStat = (s.charAt(4) - '0') > 0;
                Log.d(TAG, "File:  needLog.needPerformanceStatis: " + needLog.needPerformanceStat);
            }

            if (s.length() >= 6) {
                needLog.needEnableSD = (s.charAt(5) - '0') > 0;
                Log.d(TAG, "File:  needLog.needEnableSD: " + needLog.needEnableSD);
            }

            if (s.length() >= 7) {
                char d = s.charAt(6);
                needLog.needEnableSDLog = (d == '1');
                Log.d(TAG, "File:  needSDLog.Log: " + needLog.needEnableSDLog);
            } else {
                needLog.needEnableSDLog = false;
            }
        }
        Log.d(TAG, "log config file result: " + needLog.needInfo + ", " + needLog.needLogInfo + ", " + needLog.needLogInfoAsError);
    }

    /**
     * The first frame logged is debugHelper itself, because the Throwable is created here. Each
     * frame goes through logInfo, so needLogInfoAsError also picks the level.
     */
    public static void debugHelper(String desc) {
        if (!needLog.needLogInfo) {
            return;
        }
        Throwable ex = new Throwable();
        StackTraceElement[] stackElements = ex.getStackTrace();
        if (stackElements != null) {
            for (int i = 0; i < stackElements.length; i++) {
                StringBuilder builder = new StringBuilder();
                builder.append("[Stack -> ").append(desc).append("] File:--> ").append(stackElements[i].getFileName())
                        .append(" Line:--> ").append(stackElements[i].getLineNumber())
                        .append(" class:--> ").append(stackElements[i].getClassName())
                        .append(" Method:--> ").append(stackElements[i].getMethodName());
                logInfo(builder.toString());
            }
        }
    }

    public static NeedLog getNeedLog() {
        return needLog;
    }

    // 取得SD卡的目录
    public static String getSDPath() {
        File sdDir = null;
        boolean sdCardExist = Environment.getExternalStorageState().equals(
                Environment.MEDIA_MOUNTED); // 判断sd卡是否存在
        if (sdCardExist) {
            sdDir = Environment.getExternalStorageDirectory();// 获取根目录
        }
        if (sdDir == null) {
            return null;
        }
        return sdDir.toString();
    }

    // 判断文件是否存在
    public static String isExist(String fileName) {
        if (fileName == null) {
            return null;
        }
        String filePath = getSDPath();
        if (filePath == null) {
            return null;
        }
        filePath = filePath + "/" + fileName;
        try {
            File f = new File(filePath);
            if (!f.exists()) {
                Log.d(TAG, "File:  " + filePath + "   Is Not Exist.");
                return null;
            }
            String a = txt2String(f);
            Log.d(TAG, "File:  " + filePath + "   Is Exist." + a);
            return a;
        } catch (Exception e) {
            Log.d(TAG, "File:  " + filePath + "   Is Not Exist.");
        }
        return null;
    }

    /**
     * Lines are joined with no separator, so a file holding "110" and "1" on two lines reads as
     * "1101". A read error is logged and the text read so far is returned.
     */
    public static String txt2String(File file) {
        StringBuilder result = new StringBuilder();
        try {
            BufferedReader br = new BufferedReader(new FileReader(file));//构造一个BufferedReader类来读取文件
            String s = null;
            while ((s = br.readLine()) != null) {//使用readLine方法，一次读一行
                result.append(s);
            }
            br.close();
        } catch (Exception e) {
            logErrorInfo("cannot read log config file: " + e.getMessage());
        }
        return result.toString();
    }
}
