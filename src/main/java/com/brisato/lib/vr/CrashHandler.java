/*
 * Records uncaught exceptions. It logs the stack trace, then appends the trace to a timestamped
 * file in a BrisatoSDK.Log folder on external storage, together with SDK, app and device build
 * details. It then passes the exception to the handler that was the default when this object was
 * built. The constructor gathers the version and build strings once, so each crash only formats
 * the trace and writes it. The object does not register itself, so the caller installs it with
 * Thread.setDefaultUncaughtExceptionHandler after construction, and the saved previous handler is
 * then not this one.
 */
package com.brisato.lib.vr;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.os.Build;
import android.os.Environment;
import android.text.TextUtils;
import android.util.Log;

import app.text.StringUtil;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.lang.reflect.Field;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

/**
 * 未捕获异常处理类
 */
public final class CrashHandler implements Thread.UncaughtExceptionHandler
{

    public static String TAG = "ccc";

    /** 默认异常处理器 */
    public Thread.UncaughtExceptionHandler defaultHandler;
    /** 文件名称时间格式 */
    public SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy_MM_dd_HH_mm_ss", Locale.getDefault());

    /** 上下文 */
    public Context context;

    /** 异常错误计数 */
    public int id = 0;

    /** 包名 */
    public String packageName = "Default";

    /** API版本信息 */
    public String apiVersionInfo = "Default";

    /** APP版本信息 */
    public String appVersionInfo = "Default";

    /** 系统版本信息 */
    public String buildInfo = "Default";

    /* 构造函数 */
    public CrashHandler(Context context)
    {
        this.context = context;
        this.packageName = context.getPackageName();

        // Uses %d, so the three BrisatoVRApi constants must be integral types, or String.format
        // throws IllegalFormatConversionException.
        this.apiVersionInfo = String.format(Locale.getDefault(), "ApiVerInfo : ReleaseDate %d, JarVersion %d, SDKVersion %d", new Object[] { BrisatoVRApi.NVR_JAR_RELEASE_DATE, BrisatoVRApi.NVR_JAR_VERSION, BrisatoVRApi.NVR_SDK_VERSION });

        this.appVersionInfo = getAppVersionInfo();

        this.buildInfo = getBuildInfo();

        // 保存默认的异常处理器
        this.defaultHandler = Thread.getDefaultUncaughtExceptionHandler();
    }

    /**
     * 获取版本信息
     */
    public static String getBuildInfo()
    {
        StringBuffer sb = new StringBuffer();
        try
        {
            // Reads each declared field of android.os.Build by reflection and writes one
            // name=value line per field; get(null) reads them as static fields. A field whose
            // value is null makes toString throw, and the catch then ends the loop, keeping only
            // the lines appended before it.
            Field[] fields = Build.class.getDeclaredFields();
            for (Field field : fields)
            {
                field.setAccessible(true);
                sb.append(field.getName() + "=" + field.get(null).toString());
                sb.append("\n");
            }
        }
        catch (Exception e)
        {
            Log.e(TAG, "error : ", e);
        }
        return sb.toString();
    }

    /**
     * 获得APP版本信息
     */
    private String getAppVersionInfo()
    {
        try
        {
            // Flags 0 request no extra package data, since only versionName and versionCode are
            // read. If the lookup throws, the fixed fallback string below is returned.
            PackageInfo info = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            return "AppVerInfo : VersionName " + info.versionName + ", VersionCode " + info.versionCode;
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
        return "版本号未知";
    }

    /**
     * 当未捕获异常的时候，由该方法来处理
     */
    @Override
    public void uncaughtException(Thread thread, Throwable ex)
    {
        // Counts the crashes handled by this instance. The count becomes part of the file name, so
        // two crashes within the same second still go to separate files.
        id += 1;
        System.out.println(">>>>>>>>>> 程序出错，请查看 sdcard/BrisatoSDK.Log目录下log文件... ");

        // 转换错误信息
        StringWriter writer = new StringWriter();
        PrintWriter printWriter = new PrintWriter(writer);
        ex.printStackTrace(printWriter);
        printWriter.close();
        String result = writer.toString();

        // 显示异常信息
        Log.e(TAG, "[ErrorInfo] >>>>>>>>>> " + result);

        // The file is written only when external storage is mounted; in any other state the trace
        // is only logged, and control goes straight to the delay and the delegation.
        if (!TextUtils.equals(Environment.MEDIA_MOUNTED, Environment.getExternalStorageState()))
        {
            // 写入错误日志出错
            Log.e(TAG, "write error log failed , getExternalStorageState is not MEDIA_MOUNTED ! " + Environment.getExternalStorageState());
        }
        else
        {
            // 创建需要保存的文件夹
            File file = new File(Environment.getExternalStorageDirectory().getPath() + "/BrisatoSDK.Log");
            file.mkdir();

            // 文件名称
            String currentTime = dateFormat.format(Calendar.getInstance().getTime());
            // The name is the package name, then '.crash-', the formatted time and '_', finished
            // by StringUtil.appendIntString with the counter and '.log'.
            String fileName = StringUtil.appendIntString(new StringBuilder().append(packageName).append(".crash-").append(currentTime).append("_"), id, ".log");

            // 写入数据
            File finalFile = new File(file.getAbsolutePath(), fileName);
            try
            {
                // Opened in append mode, so a file that already has this name gets the new report
                // after the old one. The header lines come first, then the build lines, which
                // already end in newlines, then the stack trace; getBytes uses the platform
                // default charset.
                FileOutputStream fos = new FileOutputStream(finalFile, true);
                fos.write(("Time : " + currentTime + "\n").getBytes());
                fos.write((apiVersionInfo + "\n").getBytes());
                fos.write((appVersionInfo + "\n").getBytes());
                fos.write(buildInfo.getBytes());
                fos.write(result.getBytes());
                fos.flush();
                fos.close();
            }
            catch (FileNotFoundException e)
            {
                Log.e(TAG, "FileNotFoundException error : ", e);
            }
            catch (IOException e)
            {
                Log.e(TAG, "IOException error : ", e);
            }
        }

        try
        {
            // Short pause before handing off; an interruption is only logged, and delegation still
            // happens.
            Thread.sleep(100);
        }
        catch (InterruptedException e)
        {
            Log.e(TAG, "error : ", e);
        }
        // Null when no default handler was set at construction; the exception then ends here,
        // after being logged and written.
        if (null != defaultHandler)
        {
            // 调用默认的处理器
            defaultHandler.uncaughtException(thread, ex);
        }
    }
}
