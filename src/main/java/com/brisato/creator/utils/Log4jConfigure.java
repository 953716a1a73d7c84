/*
 * Sets up log4j's root logger to write DEBUG and above both to a rolling file on external storage
 * and to logcat, falling back to logcat alone when setup fails.
 */
package com.brisato.creator.utils;

import android.os.Environment;
import android.util.Log;

import de.mindpipe.android.logging.log4j.LogCatAppender;

import java.io.IOException;

import org.apache.log4j.Level;
import org.apache.log4j.LogManager;
import org.apache.log4j.PatternLayout;
import org.apache.log4j.RollingFileAppender;
import org.apache.log4j.helpers.LogLog;

@SuppressWarnings("deprecation")
public class Log4jConfigure {
    public static final String TAG = "Log4jConfigure";

    public static final String PACKAGE_NAME = "com.king.logtest";

    public static final String DEFAULT_LOG_DIR = "/Brisato/CreatorLog/";
    public static final String DEFAULT_LOG_FILE_NAME = "creator.log";
    // 每个日志文件的最大存储大小
    public static final int MAX_FILE_SIZE = 10 * 1024 * 1024;

    /**
     * @param logFileName
     *            日志输出文件
     */
    public static void configure(String logFileName){


        try {
            // E.g. for "creator.log" this is the external storage root followed by
            // "/Brisato/CreatorLog/creator.log".
            String logFilePath =  Environment.getExternalStorageDirectory() + DEFAULT_LOG_DIR + logFileName;
            Level loggingLevel = Level.DEBUG;
            RollingFileAppender rollingFileAppender = null;
            LogCatAppender logcatAppender = null;
            // 配置输出格式
            final String logFormat = "%d\t%p/%c:\t%m%n";
            // 获取logger对象
            org.apache.log4j.Logger rootLogger =  org.apache.log4j.Logger.getRootLogger();
            LogManager.getLoggerRepository().resetConfiguration();
            LogLog.setInternalDebugging(false);
            rootLogger =  org.apache.log4j.Logger.getRootLogger();
            rootLogger.setLevel(loggingLevel);


//            RollingFileAppender :扩展FileAppender，可以设置输出文件大小及备份的文件

            PatternLayout patternLayout = new PatternLayout(logFormat);
            try {
                // An IOException here, such as an unwritable storage path, becomes a
                // RuntimeException that the outer catch turns into the fallback.
                rollingFileAppender = new RollingFileAppender(patternLayout, logFilePath);
            } catch (IOException e) {
                throw new RuntimeException("Exception configuring log system", e);
            }
            // With 4 backups of 10 MB each, at most five files are kept: the live file plus .1 to
            // .4. Immediate flush writes every event out as it is logged.
            rollingFileAppender.setMaxBackupIndex(4);
            rollingFileAppender.setMaximumFileSize(MAX_FILE_SIZE);
            rollingFileAppender.setImmediateFlush(true);
            rootLogger.addAppender(rollingFileAppender);

            // 添加logcatAppender支持
            rootLogger = org.apache.log4j.Logger.getRootLogger();
            // Logcat receives the message alone, without the date and level prefix.
            logcatAppender = new LogCatAppender(new PatternLayout("%m%n"));
            rootLogger.addAppender(logcatAppender);

            Log.e(TAG, "Log4j config finish");
        }catch (Throwable b){
            Log.e(TAG, "Log4j config error, use default config. Error:"+b);
            org.apache.log4j.Logger rootLogger = org.apache.log4j.Logger.getRootLogger();
            // Adds a logcat appender only when the root has none, so an appender attached before
            // the failure is kept and no duplicate is added.
            if (!rootLogger.getAllAppenders().hasMoreElements()) {
                rootLogger.addAppender(new LogCatAppender(new PatternLayout("%m%n")));
            }
        }
    }

    /**
     * 配置Log的输出路径，文件名等
     */
    public static void configure() {
        configure(DEFAULT_LOG_FILE_NAME);
    }
}
