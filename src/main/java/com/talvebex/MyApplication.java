/*
 * Sets up process-wide services when the app starts: LogUtils filtering, the Universal Image
 * Loader singleton with default settings, and an activity lifecycle callback. That callback tracks
 * whether any activity is visible and reports each change on the default EventBus as an
 * AppForegroundEvent.
 */
package com.talvebex;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.Application;
import android.os.Build;
import android.os.Bundle;

import com.bumptech.glide.Glide;
import com.talvebex.listener.AppForegroundEvent;
import com.lidroid.xutils.util.LogUtils;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

import java.util.Map;

import org.greenrobot.eventbus.EventBus;

public class MyApplication extends Application {
    public static Map<String, Long> map;

    private AppLifeCycle mAppLifeCycle;

    @Override
    public void onCreate() {
        super.onCreate();
        initLog();
        initImageLoader();
        // Registered in onCreate so it sees every activity's start and stop from launch onward.
        mAppLifeCycle = new AppLifeCycle();
        registerActivityLifecycleCallbacks(mAppLifeCycle);
    }

    private void cleanGlide() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                Glide.get(MyApplication.this).clearDiskCache();
            }
        }).start();
    }

    @TargetApi(Build.VERSION_CODES.ICE_CREAM_SANDWICH)
    public class AppLifeCycle implements ActivityLifecycleCallbacks {
        private int activityCount = 0;
        private boolean isAppForeground = true;

        @Override
        public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
        }

        @Override
        public void onActivityStarted(Activity activity) {
            activityCount++;
            if (activityCount == 1) {
                isAppForeground = true;
                EventBus.getDefault().post(new AppForegroundEvent(true));
            }
        }

        @Override
        public void onActivityResumed(Activity activity) {
        }

        @Override
        public void onActivityPaused(Activity activity) {
        }

        @Override
        public void onActivityStopped(Activity activity) {
            activityCount--;
            if (activityCount == 0) {
                isAppForeground = false;
                EventBus.getDefault().post(new AppForegroundEvent(false));
            }
        }

        @Override
        public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
        }

        @Override
        public void onActivityDestroyed(Activity activity) {
        }

    }

    /**
     * imageloader
     */
    private void initImageLoader() {
        ImageLoaderConfiguration config = ImageLoaderConfiguration
                .createDefault(MyApplication.this);
        // ImageLoader must be initialised once before any display call, which is why this runs at
        // application start.
        ImageLoader.getInstance().init(config);
    }

    // Set up a tag prefix for LogUtils and enable error and info logs.
    private void initLog() {
        LogUtils.customTagPrefix = getPackageName();
        LogUtils.allowE = true;
        LogUtils.allowI = true;
        LogUtils.allowD = false;
        LogUtils.allowV = false;
        LogUtils.allowW = false;
    }

}
