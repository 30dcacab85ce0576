/*
 * Answers every AdProvider call locally with a single outcome, chosen at each call by whether the
 * inherited mode equals ALWAYS_SUCCESS. Successful loads record their ad id in loadedIds, which
 * isLoaded reads back. The banner path fills the container with a TextView naming the ad id.
 * Callbacks, when given, run synchronously on the caller's thread, and returned booleans match
 * what the callback received.
 */
package app.ads;

import android.app.Activity;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.HashSet;
import java.util.Set;

/**
 * 未配置广告平台时使用的内置广告：代替广告 SDK 的简单实现，不联网，不显示真实广告。
 * 每次加载/显示的结果都是 mode == AdMode.ALWAYS_SUCCESS（回调可以为 null）。
 */
public class DefaultAdProvider extends AdProvider {

    /**
     * Ids of successful loads; nothing removes them, so isLoaded stays true after a show or after
     * mode changes.
     */
    private final Set<String> loadedIds = new HashSet<>();

    private boolean succeeds() {
        return mode == AdMode.ALWAYS_SUCCESS;
    }

    @Override
    public String getPlatformName() {
        return "default";
    }

    @Override
    public boolean showSplashAdById(String adId, Activity activity) {
        return succeeds();
    }

    @Override
    public void showBannerAdById(String adId, ViewGroup adContainer) {
        // Outside success mode, or with no container, the container's existing views are left as
        // they are.
        if (!succeeds() || adContainer == null) {
            return;
        }
        // 占位横幅：只写出广告位名称。
        TextView placeholder = new TextView(adContainer.getContext());
        placeholder.setText("广告位：" + adId);
        placeholder.setGravity(Gravity.CENTER);
        // Clearing first keeps a single TextView even when the same container is filled again.
        adContainer.removeAllViews();
        adContainer.addView(placeholder, new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
    }

    @Override
    public void loadInterstitialAd(String adId, AdLoadCallback callback) {
        boolean success = load(adId);
        if (callback != null) {
            callback.onLoad(success);
        }
    }

    @Override
    public boolean isLoaded(String adId) {
        return loadedIds.contains(adId);
    }

    @Override
    public void showInterstitialAd(String adId, AdShowCallback callback) {
        if (callback != null) {
            callback.onShow(succeeds());
        }
    }

    @Override
    public boolean showRewardedAd(String adId, AdRewardCallback callback) {
        boolean success = succeeds();
        if (callback != null) {
            callback.onReward(success);
        }
        return success;
    }

    @Override
    public boolean loadRewardedAd(String adId, AdRewardLoadCallback callback) {
        boolean success = load(adId);
        if (callback != null) {
            callback.onRewardLoad(success);
        }
        return success;
    }

    @Override
    public boolean showAppOpenAd(Activity appActivity) {
        return succeeds();
    }

    /**
     * Shared by both load paths: with mode ALWAYS_SUCCESS, loading "home" returns true and makes
     * isLoaded("home") true; otherwise nothing is recorded.
     */
    private boolean load(String adId) {
        boolean success = succeeds();
        if (success) {
            loadedIds.add(adId);
        }
        return success;
    }

}
