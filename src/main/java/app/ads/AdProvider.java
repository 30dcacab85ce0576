/*
 * Base for ad backends: subclasses implement splash, banner, interstitial, rewarded and app-open
 * ads keyed by string ids. The base supplies default-id shortcuts, a no-op SDK setup and an
 * initializer that reports success at once. Callers set the config and host activity before use,
 * because the personal-info preference is read through the activity's application context.
 */
package app.ads;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import app.common.module.util.PreferenceUtils;

public abstract class AdProvider {

    public FragmentActivity activity;
    public AdConfig config;
    public AdMode mode = AdMode.ALWAYS_SUCCESS;

    public void setActivityFromFragment(Fragment fragment) {
        // requireActivity throws IllegalStateException when the fragment is not attached to an
        // activity.
        setActivity(fragment.requireActivity());
    }

    /**
     * 设置 Activity
     */
    public void setActivity(FragmentActivity activity) {
        this.activity = activity;
    }

    /**
     * 设置配置
     */
    public void setConfig(AdConfig config) {
        this.config = config;
    }

    /**
     * 获取平台标识
     */
    public abstract String getPlatformName();

    /**
     * 初始化 SDK
     */
    public void initSdk(Application application) {
    }

    /**
     * 初始化
     */
    public void initialize(Context context, AdInitCallback callback) {
        if (null != callback) {
            // Reports success synchronously; a null callback is simply skipped.
            callback.onInit(true);
        }
    }

    /**
     * 显示默认启动广告
     */
    public boolean showDefaultSplashAd(Activity activity) {
        return showSplashAdById("splash_default", activity);
    }

    /**
     * 显示启动广告
     */
    public abstract boolean showSplashAdById(String adId, Activity activity);

    /**
     * 显示默认Banner广告
     */
    public void showDefaultBanner(ViewGroup adContainer) {
        showBannerAdById("banner_default", adContainer);
    }

    /**
     * 显示Banner广告
     */
    public abstract void showBannerAdById(String adId, ViewGroup adContainer);

    /**
     * 加载插屏广告
     */
    public void loadAd(String adId) {
        // Passes a null callback, so implementations of loadInterstitialAd must accept one.
        loadInterstitialAd(adId, null);
    }

    /**
     * 加载插屏广告
     */
    public abstract void loadInterstitialAd(String adId, AdLoadCallback callback);

    /**
     * 是否已加载插屏广告
     */
    public abstract boolean isLoaded(String adId);

    /**
     * 显示插屏广告
     */
    public abstract void showInterstitialAd(String adId, AdShowCallback callback);

    /**
     * 显示奖励广告
     */
    public boolean showDefaultRewardedAd(String adId) {
        // Same rule as loadAd: showRewardedAd receives a null callback here.
        return showRewardedAd(adId, null);
    }

    /**
     * 显示奖励广告
     */
    public abstract boolean showRewardedAd(String adId, AdRewardCallback callback);

    /**
     * 加载奖励广告
     */
    public abstract boolean loadRewardedAd(String adId, AdRewardLoadCallback callback);

    /**
     * 显示开屏广告
     */
    public abstract boolean showAppOpenAd(Activity appActivity);

    /**
     * 暂停
     */
    public void onPause() {
    }

    /**
     * 检查个人信息是否被允许
     */
    public boolean isPersonalInfoAllowed() {
        // Requires setActivity first, since activity is dereferenced. With no stored value the
        // default is true, so personal info counts as allowed.
        return PreferenceUtils.getBoolean(activity.getApplicationContext(), "ads_use_personal_info", true);
    }

    /**
     * 设置是否允许个人信息
     */
    public void setPersonalInfoAllowed(boolean personalInfoAllowed) {
        // Writes the same key that isPersonalInfoAllowed reads, also through the activity, which
        // must already be set.
        PreferenceUtils.putBoolean(activity.getApplicationContext(), "ads_use_personal_info", personalInfoAllowed);
    }

    /**
     * 销毁
     */
    public void destroy() {
    }

    public enum AdMode {
        DEFAULT,
        ALWAYS_SUCCESS,
        ALWAYS_FAILED
    }

}
