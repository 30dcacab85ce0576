package com.draveto.module.smartapp.app;

import android.app.Application;

import com.blankj.utilcode.util.Utils;
import com.smartapp.module.app.config.AppConfig;

import app.ads.AdManager;

/**
 * Builds the app's config at start, keeps it for the framework and starts the ads.
 */
public abstract class QXApplication extends Application {

    public static AppConfig config;

    public static AppConfig getConfig() {
        return config;
    }

    public abstract AppConfig createConfig();

    @Override
    public void onCreate() {
        super.onCreate();
        Utils.init(this);
        config = createConfig();
        AdManager.init(this);
    }
}
