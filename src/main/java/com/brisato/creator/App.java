/*
 * Sets up process-wide services once per process start. It stores a static instance, creates the
 * shared executors and runs the scene engine builder. When the local flag is set it adds a logcat
 * logger. It then configures the Universal Image Loader singleton with memory and disk caching
 * turned off, and finally installs a default uncaught-exception handler.
 */
package com.brisato.creator;

import android.support.multidex.MultiDexApplication;

import app.logger.FormatStrategy;
import app.logger.LogcatStrategy;
import app.logger.LoggerAdapter;
import app.logger.LoggerHolder;

import com.brisato.creator.report.UnCeHandler;
import com.brisato.creator.utils.Constants;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

import x.core.util.XEngineSceneUtil;

public class App extends MultiDexApplication {

    /**
     * Assigned at the start of onCreate, so getApp returns null for any caller that runs before
     * the application's onCreate.
     */
    public static App sApp;
    public ImageLoader loader;
    public AppExecutors mAppExecutors;

    public static App getApp() {
        return sApp;
    }
    
    public AppExecutors getAppExecutors() {
        return mAppExecutors;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        sApp = this;
        mAppExecutors = new AppExecutors();
        new XEngineSceneUtil.XEngineBuilder().setApp(this).builder();
        initLogger();
        if (loader == null) {
            loader = ImageLoader.getInstance();
        }
        // The singleton is only configured if it reports that it has not been initialised, so a
        // second onCreate in the same process keeps the first configuration.
        if (!loader.isInited()) {
            ImageLoaderConfiguration.Builder builder = new ImageLoaderConfiguration.Builder(this);
            // With both caches off, every image display loads the image again from its source.
            DisplayImageOptions options = new DisplayImageOptions.Builder()
                    .cacheOnDisk(false)
                    .cacheInMemory(false)
                    .build();
            builder.defaultDisplayImageOptions(options);
            builder.writeDebugLogs();
            loader.init(builder.build());
        }
        // Installed last, so the handler only covers exceptions thrown after the logger and image
        // loader are ready.
        Thread.setDefaultUncaughtExceptionHandler(new UnCeHandler(this));
    }
    
    
    private void initLogger() {
        // When the flag is false no adapter is added and this method does nothing.
        if (Constants.TAG_ISLOCAL) {
            FormatStrategy.Builder strategyBuilder = new FormatStrategy.Builder(null);
            strategyBuilder.tag = "Creator";
            if (strategyBuilder.logStrategy == null) {
                strategyBuilder.logStrategy = new LogcatStrategy();
            }
            FormatStrategy formatStrategy = new FormatStrategy(strategyBuilder, null);
            LoggerAdapter adapter = new LoggerAdapter(formatStrategy);
            LoggerHolder.printer.adapters.add(adapter);
        }
    }
}
