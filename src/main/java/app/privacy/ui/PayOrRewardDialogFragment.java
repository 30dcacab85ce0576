/*
 * Full-screen dialog that offers two ways to continue: paying through a permission contract keyed
 * by position, or watching ads. Texts are resolved in the same order as in the pay-only dialog:
 * remote config, then the request_vip_permission.json asset, then resources. Here they are read
 * from the matching entry's pay_or_reward_dialog object. Every listener call in this class passes
 * true, and there is no cancel button. Listener and position are plain fields that must be set
 * before the view is created.
 */
package app.privacy.ui;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import androidx.activity.result.ActivityResultLauncher;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;

import app.remote.RemoteConfig;
import app.ads.AdManager;
import app.ads.AdProvider;
import app.privacy.ui.vip.contract.RequestPermissionContract;
import app.util.AssetUtils;
import app.nfc.MiscUtils;

import org.json.JSONArray;
import org.json.JSONObject;

public class PayOrRewardDialogFragment extends DialogFragment {
    // 回调结果只有一个，使用一个 listener 即可。
    public interface PayOrRewardListener {
        /***
         * @param result 是否可以继续
         * */
        void onResult(boolean result);
    }

    // 按钮文字信息
    public static class PayOrRewardDialogText {
        public String title;
        public String message;
        public String warning;
        public String rewardButtonText;
        public String payButtonText;
    }

    /**
     * This is neither saved nor restored, so it is null after recreation, and onViewCreated then
     * dismisses the dialog.
     */
    public PayOrRewardListener listener = null;
    /**
     * Selects the config entry, the contract input and the placement for both ad calls.
     */
    public String position = "reward_default";
    public final AdProvider adController;
    public final ActivityResultLauncher<String> permissionLauncher;

    // 无参构造函数
    public PayOrRewardDialogFragment() {
        super(LayoutIds.app_privacy_dialog_pay_or_reward);
        adController = AdManager.createProvider();
        // Registered during construction, as AndroidX requires before the fragment is created; the
        // contract's Boolean arrives in onPermissionResult.
        permissionLauncher = registerForActivityResult(new RequestPermissionContract(), this::onPermissionResult);
    }

    public void setListener(PayOrRewardListener listener) {
        this.listener = listener;
    }

    public void setPosition(String position) {
        this.position = position;
    }

    @Override
    public void onDestroyView() {
        // Pauses the ad provider before the view holding its banner goes away.
        adController.onPause();
        super.onDestroyView();
    }

    @Override
    public void onStart() {
        super.onStart();
        // 设置填满全屏的主题。
        final Dialog dialog = getDialog();
        if (dialog != null) {
            final Window window = dialog.getWindow();
            // Fills the screen and clears the window background so only the layout draws.
            window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        }
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // With no listener to notify, the dialog closes instead of showing.
        if (listener == null) {
            dismiss();
            return;
        }
        adController.setActivityFromFragment(PayOrRewardDialogFragment.this);
        adController.showBannerAdById("ad_banner_request_vip_permission", view.findViewById(ViewIds.ad_banner_container));

        // Passing an empty price strips every @price placeholder from configured texts.
        PayOrRewardDialogText dialogText = buildDialogText(requireContext(), "");

        ((TextView) view.findViewById(ViewIds.title)).setText(dialogText.title);
        ((TextView) view.findViewById(ViewIds.message)).setText(dialogText.message);
        ((Button) view.findViewById(ViewIds.button_purchase)).setText(dialogText.payButtonText);
        ((Button) view.findViewById(ViewIds.button_reward)).setText(dialogText.rewardButtonText);
        // A null warning (key absent) or an empty one (defaults) both leave tv_warning untouched.
        if (!TextUtils.isEmpty(dialogText.warning)) {
            ((TextView) view.findViewById(ViewIds.tv_warning)).setText(dialogText.warning);
            view.findViewById(ViewIds.tv_warning).setVisibility(View.VISIBLE);
        }
        view.findViewById(ViewIds.button_purchase).setOnClickListener(this::onRequestClicked);

        // The reward overlay is looked up once and captured by the click lambda for later use.
        final View adView = view.findViewById(ViewIds.layout_reward_ad);
        view.findViewById(ViewIds.button_reward).setOnClickListener(v -> onRewardButtonClicked(adView, v));
    }

    private void onRewardButtonClicked(View adView, View buttonView) {
        // Ignores a tap that MiscUtils reports as a rapid repeat, so a second ad sequence is not
        // started on top of the first.
        if (MiscUtils.isFastClick()) return;

        // The overlay shows while ads run. Only the interstitial-success path below hides it
        // again.
        adView.setVisibility(View.VISIBLE);
        // The interstitial comes first. On true, a rewarded ad for the same position is loaded,
        // and only a true reward result closes the dialog with onResult(true). On false, the
        // dialog closes and reports true straight away.
        adController.showInterstitialAd(position, result -> {
            if (result) {
                adController.loadRewardedAd(position, rewardResult -> {
                    if (rewardResult) {
                        dismiss();
                        if (listener != null) {
                            listener.onResult(true);
                        }
                    }
                });
                // Hides the overlay 500 ms after the rewarded ad is requested, whether or not the
                // reward callback has fired by then.
                adView.postDelayed(() -> adView.setVisibility(View.GONE), 500L);
            } else {
                dismiss();
                listener.onResult(true);
            }
        });
    }

    private void onPermissionResult(Boolean result) {
        // A false result keeps the dialog open and sends no callback, leaving the reward button
        // available.
        if (result) {
            dismiss();
            if (listener != null) {
                listener.onResult(true);
            }
        }
    }

    private void onRequestClicked(View v) {
        // The position string is the contract input, and the outcome returns through the launcher
        // registered in the constructor.
        permissionLauncher.launch(this.position);
    }

    /**
     * Resource defaults. The price is ignored and the warning is empty, so it stays hidden.
     */
    public final PayOrRewardDialogText defaultDialogText(Context context, String price) {
        PayOrRewardDialogText result = new PayOrRewardDialogText();
        result.title = context.getString(StringIds.app_privacy_pay_or_reward_title);
        result.message = context.getString(StringIds.app_privacy_pay_or_reward_message);
        result.warning = "";
        result.rewardButtonText = context.getString(StringIds.app_privacy_pay_or_reward_reward_button);
        result.payButtonText = context.getString(StringIds.app_privacy_pay_or_reward_pay_button);
        return result;
    }

    /**
     * Falls back from remote config to the asset to resources, so the result is never null.
     */
    public final PayOrRewardDialogText buildDialogText(Context context, String price) {
        PayOrRewardDialogText text = loadDialogTextFromConfig(context, price);
        if (text != null) {
            return text;
        }
        text = loadDialogTextFromAssets(context, price);
        if (text != null) {
            return text;
        }
        return defaultDialogText(context, price);
    }

    public final PayOrRewardDialogText loadDialogTextFromAssets(Context context, String price) {
        // Returns null when the asset is missing, letting buildDialogText use the defaults.
        if (AssetUtils.exists(context, "request_vip_permission.json")) {
            String configData = AssetUtils.readText(context, "request_vip_permission.json");
            return parseDialogText(configData, price);
        }
        return null;
    }

    public final PayOrRewardDialogText loadDialogTextFromConfig(Context context, String price) {
        return parseDialogText(RemoteConfig.getString(context, "request_vip_permission_config"), price);
    }

    @Override
    public void dismiss() {
        // Closing with state loss allowed avoids IllegalStateException when a result arrives after
        // state was saved.
        dismissAllowingStateLoss();
    }

    public final PayOrRewardDialogText parseDialogText(String configData, String price) {
        if (TextUtils.isEmpty(configData)) {
            return null;
        }
        try {
            JSONObject json = new JSONObject(configData);
            if (json.has("position_list")) {
                JSONArray positionList = json.getJSONArray("position_list");
                for (int i = 0; i < positionList.length(); i++) {
                    JSONObject position = positionList.getJSONObject(i);
                    String thisPosition = position.getString("position");
                    // The first entry with this position decides. Without a pay_or_reward_dialog
                    // object it yields null even if later entries match.
                    if (thisPosition.equals(this.position)) {
                        if (position.has("pay_or_reward_dialog")) {
                            JSONObject payDialog = position.getJSONObject("pay_or_reward_dialog");

                            PayOrRewardDialogText text = new PayOrRewardDialogText();
                            // For example, "Watch for @price" with price "5" gives "Watch for 5".
                            // A missing title, message, button_reward or button_pay throws and is
                            // caught below.
                            text.title = payDialog.getString("title").replace("@price", price);
                            text.message = payDialog.getString("message").replace("@price", price);
                            text.rewardButtonText = payDialog.getString("button_reward").replace("@price", price);
                            text.payButtonText = payDialog.getString("button_pay").replace("@price", price);
                            if (payDialog.has("warning")) {
                                // The warning is taken verbatim, without @price replacement.
                                text.warning = payDialog.getString("warning");
                            }
                            return text;
                        }
                        return null;
                    }
                }
            }
            return null;
        } catch (Exception e) {
            Log.e("PayOrRewardDialog", "parseDialogText failed", e);
            return null;
        }
    }
}
