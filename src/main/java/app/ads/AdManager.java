/*
 * Process-wide static holder for ad settings. init registers the shared app-open manager and lets
 * a provider built from the current config set up its SDK. Providers are created on demand from
 * config.providerClass, with DefaultAdProvider as the fallback. removeAds and restoreAds toggle
 * adsEnabled and swap the config's provider class, relying on the copy that setConfig keeps in
 * providerClass.
 */
package app.ads;

import android.app.Application;
import android.content.Context;
import android.content.Intent;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.draveto.module.smartad.AppOpenManager;

public class AdManager {

    public static AdConfig config = new AdConfig();

    public static final AppOpenManager appOpenManager = new AppOpenManager();

    /**
     * Copy of the provider class from the last setConfig, kept so restoreAds can put it back;
     * until setConfig runs it is DefaultAdProvider.
     */
    public static Class<? extends AdProvider> providerClass = DefaultAdProvider.class;

    public static boolean skipNextAppOpen = false;
    public static boolean adsEnabled = true;
    public static boolean adLoading = false;

    /**
     * 初始化
     */
    public static void init(Application application) {
        appOpenManager.register(application);
        createProvider().initSdk(application);
    }

    /**
     * 注销开屏广告
     */
    public static void unregisterAppOpen(Application application) {
        appOpenManager.unregister(application);
        skipNextAppOpen = false;
    }

    /**
     * 跳过下一次开屏广告
     */
    public static void setSkipNextAppOpen() {
        skipNextAppOpen = true;
    }

    public static void setConfig(AdConfig config) {
        AdManager.config = config;
        providerClass = config.providerClass;
    }

    public static AdConfig getConfig() {
        return config;
    }

    public static AdProvider createProvider() {
        AdProvider provider;
        try {
            // Reflective no-argument construction; any failure, including a null providerClass,
            // yields a DefaultAdProvider instead. Each call returns a new instance.
            provider = config.providerClass.newInstance();
        } catch (Exception e) {
            provider = new DefaultAdProvider();
        }
        provider.setConfig(config);
        return provider;
    }

    public static boolean isAdsEnabled() {
        return adsEnabled;
    }

    public static boolean isSkipNextAppOpen() {
        return skipNextAppOpen;
    }

    public static void showAppOpenAd() {
        appOpenManager.showAd();
    }

    public static void setAdLoading(boolean adLoading) {
        AdManager.adLoading = adLoading;
    }

    public static void removeAds(Context context) {
        // Changes the shared config object itself, so every provider created afterwards is a
        // DefaultAdProvider until restoreAds runs.
        config.providerClass = DefaultAdProvider.class;
        adsEnabled = false;

        Intent intent = new Intent("com.draveto.module.smartad.ACTION_ADS_REMOVED");
        LocalBroadcastManager.getInstance(context.getApplicationContext()).sendBroadcast(intent);
    }

    public static void hideAppOpenAd() {
        appOpenManager.hideAd();
        adLoading = false;
    }

    public static void restoreAds(Context context) {
        config.providerClass = providerClass;
        adsEnabled = true;
    }

}
