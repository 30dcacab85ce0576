package com.lanbenia.nfc;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.smartapp.module.app.config.AppConfig;

import com.lanbenia.nfc.ui.activity.MainActivity;
import com.draveto.module.smartapp.app.QXApplication;

public class InitApp extends QXApplication {

    public static Context context;
    /**
     * The no-argument Handler binds to the looper of the thread that loads this class, and post
     * relies on that being the main thread.
     */
    public static Handler handler = new Handler();

    public static boolean initialized = false;

    public static Context getContext() {
        return context;
    }

    @Override
    public AppConfig createConfig() {
        //构建APP所需参数及配置
        AppConfig appConfig = new AppConfig(getApplicationContext());
        appConfig.channel = "vivo";
        appConfig.mainActivity = MainActivity.class;
        return appConfig;
    }

    public static void post(Runnable runnable) {
        handler.post(runnable);
    }

    public static void runOnMainThread(Runnable runnable) {
        //如果当前线程为主线程 直接执行
        if (Thread.currentThread() == Looper.getMainLooper().getThread()) {
            runnable.run();
        } else
            //否则切换至主线程执行
            post(runnable);
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Set only here, so getContext returns null until the application has been created.
        context = this;

    }
}
