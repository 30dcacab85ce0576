package com.draveto.module.smartad;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

import androidx.fragment.app.FragmentActivity;

import app.ads.AdManager;
import app.ads.AdProvider;

/**
 * 开屏广告：应用从后台回到前台时显示。
 */
public class AppOpenManager implements Application.ActivityLifecycleCallbacks {

    private Activity currentActivity;
    private int startedCount = 0;
    private boolean inBackground = false;
    private AdProvider provider;

    public void register(Application application) {
        // 新注册时还没有页面在前台。
        reset();
        application.registerActivityLifecycleCallbacks(this);
    }

    public void unregister(Application application) {
        application.unregisterActivityLifecycleCallbacks(this);
        reset();
    }

    private void reset() {
        currentActivity = null;
        startedCount = 0;
        inBackground = false;
    }

    /**
     * 在当前页面显示开屏广告。AdProvider 没有关闭回调，广告在 showAppOpenAd 返回时结束
     * （内置的 DefaultAdProvider 不显示任何内容）。
     */
    public void showAd() {
        if (AdManager.isSkipNextAppOpen()) {
            AdManager.skipNextAppOpen = false;
            return;
        }
        if (!AdManager.isAdsEnabled() || AdManager.adLoading || currentActivity == null) {
            return;
        }
        provider = AdManager.createProvider();
        if (currentActivity instanceof FragmentActivity) {
            provider.setActivity((FragmentActivity) currentActivity);
        }
        AdManager.setAdLoading(true);
        try {
            provider.showAppOpenAd(currentActivity);
        } finally {
            hideAd();
        }
    }

    public void hideAd() {
        if (provider != null) {
            provider.destroy();
            provider = null;
        }
        AdManager.setAdLoading(false);
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
    }

    @Override
    public void onActivityStarted(Activity activity) {
        currentActivity = activity;
        startedCount++;
        if (startedCount == 1 && inBackground) {
            inBackground = false;
            AdManager.showAppOpenAd();
        }
    }

    @Override
    public void onActivityResumed(Activity activity) {
        currentActivity = activity;
    }

    @Override
    public void onActivityPaused(Activity activity) {
    }

    @Override
    public void onActivityStopped(Activity activity) {
        startedCount = Math.max(0, startedCount - 1);
        // 退出最后一个页面或旋转屏幕不算进入后台。
        if (startedCount == 0 && !activity.isFinishing() && !activity.isChangingConfigurations()) {
            inBackground = true;
        }
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
    }

    @Override
    public void onActivityDestroyed(Activity activity) {
        if (currentActivity == activity) {
            currentActivity = null;
        }
    }

}
