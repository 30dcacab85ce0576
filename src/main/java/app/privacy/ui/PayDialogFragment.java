/*
 * Full-screen dialog that asks the user to pay before continuing and reports the outcome through
 * one listener. Its texts come from the first source with an entry for the current position: the
 * remote config string, then the request_vip_permission.json asset, then string resources. The pay
 * button launches a permission contract keyed by position. Only a true result closes the dialog
 * with onResult(true), and cancel closes it with onResult(false). Listener and position are plain
 * fields, so both must be set before the view is created.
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

import org.json.JSONArray;
import org.json.JSONObject;

public class PayDialogFragment extends DialogFragment {
    // 回调结果只有一个，使用一个 listener 即可。
    public interface PayDialogListener {
        /***
         * @param granted 是否可以继续
         * */
        void onResult(boolean granted);
    }

    // 按钮文字信息
    public static class PayDialogText {
        public String title;
        public String message;
        public String warning;
        public String cancelButtonText;
        public String payButtonText;
    }

    /**
     * This is not saved in arguments or state, so a recreated fragment starts with null here,
     * which makes onViewCreated dismiss it.
     */
    public PayDialogListener listener = null;
    /**
     * The key is matched against each position_list entry's position and is also the input given
     * to the permission launcher.
     */
    public String position = "reward_default";
    public final AdProvider adController;
    public final ActivityResultLauncher<String> permissionLauncher;

    // 无参构造函数
    public PayDialogFragment() {
        super(LayoutIds.app_privacy_dialog_pay);
        adController = AdManager.createProvider();
        // Registering in the constructor meets the AndroidX rule that result launchers be
        // registered before the fragment is created; results arrive in onPermissionResult.
        permissionLauncher = registerForActivityResult(new RequestPermissionContract(), this::onPermissionResult);
    }

    public void setListener(PayDialogListener listener) {
        this.listener = listener;
    }

    public void setPosition(String position) {
        this.position = position;
    }

    @Override
    public void onDestroyView() {
        // Pauses the constructor-created ad provider before the view holding its banner is torn
        // down.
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
            // Stretches the window to the whole screen and clears its background, so only the
            // layout's own drawing shows.
            window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        }
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Without a listener there is nobody to report to, so the dialog closes at once instead of
        // showing.
        if (listener == null) {
            dismiss();
            return;
        }
        adController.setActivityFromFragment(PayDialogFragment.this);
        adController.showBannerAdById("ad_banner_request_vip_permission", view.findViewById(ViewIds.ad_banner_container));

        // The price is empty here, so every @price placeholder in configured texts is simply
        // removed.
        PayDialogText dialogText = buildDialogText(requireContext(), "");

        ((TextView) view.findViewById(ViewIds.title)).setText(dialogText.title);
        ((TextView) view.findViewById(ViewIds.message)).setText(dialogText.message);
        ((Button) view.findViewById(ViewIds.button_pay)).setText(dialogText.payButtonText);
        ((Button) view.findViewById(ViewIds.button_cancel)).setText(dialogText.cancelButtonText);

        // The warning stays hidden when it is absent. Defaults set it to "" and parsed texts
        // without a warning key leave it null, and isEmpty treats both as empty.
        if (!TextUtils.isEmpty(dialogText.warning)) {
            ((TextView) view.findViewById(ViewIds.tv_warning)).setText(dialogText.warning);
            view.findViewById(ViewIds.tv_warning).setVisibility(View.VISIBLE);
        }
        view.findViewById(ViewIds.button_pay).setOnClickListener(this::onRequestClicked);
        view.findViewById(ViewIds.button_cancel).setOnClickListener(this::onCancelClicked);
    }

    private void onPermissionResult(Boolean result) {
        // A false result leaves the dialog open with no callback, so the user can retry or cancel.
        if (result) {
            dismiss();
            if (listener != null) {
                listener.onResult(true);
            }
        }
    }

    private void onRequestClicked(View v) {
        permissionLauncher.launch(this.position);
    }

    private void onCancelClicked(View v) {
        dismiss();
        if (listener != null) {
            listener.onResult(false);
        }
    }

    /**
     * Last-resort texts from resources. The price is unused and the warning is empty, so it stays
     * hidden.
     */
    public final PayDialogText defaultDialogText(Context context, String price) {
        PayDialogText result = new PayDialogText();
        result.title = context.getString(StringIds.app_privacy_pay_title);
        result.message = context.getString(StringIds.app_privacy_pay_message);
        result.warning = "";
        result.cancelButtonText = context.getString(android.R.string.cancel);
        result.payButtonText = context.getString(StringIds.app_privacy_pay_submit_button);
        return result;
    }

    /**
     * Each later source is tried only when the previous one returned null, and the resource
     * defaults never return null, so neither does this.
     */
    public final PayDialogText buildDialogText(Context context, String price) {
        PayDialogText text = loadDialogTextFromConfig(context, price);
        if (text != null) {
            return text;
        }
        text = loadDialogTextFromAssets(context, price);
        if (text != null) {
            return text;
        }
        return defaultDialogText(context, price);
    }

    public final PayDialogText loadDialogTextFromAssets(Context context, String price) {
        if (AssetUtils.exists(context, "request_vip_permission.json")) {
            String configData = AssetUtils.readText(context, "request_vip_permission.json");
            return parseDialogText(configData, price);
        }
        return null;
    }

    public final PayDialogText loadDialogTextFromConfig(Context context, String price) {
        return parseDialogText(RemoteConfig.getString(context, "request_vip_permission_config"), price);
    }

    @Override
    public void dismiss() {
        // Allowing state loss lets a result callback close the dialog after state was saved
        // without throwing IllegalStateException.
        dismissAllowingStateLoss();
    }

    public final PayDialogText parseDialogText(String configData, String price) {
        if (TextUtils.isEmpty(configData)) {
            return null;
        }
        try {
            JSONObject json = new JSONObject(configData);
            if (json.has("position_list")) {
                JSONArray positionList = json.getJSONArray("position_list");
                // Only the first entry whose position equals this.position is used. If that entry
                // lacks pay_dialog, null is returned without looking at later entries.
                for (int i = 0; i < positionList.length(); i++) {
                    JSONObject position = positionList.getJSONObject(i);
                    String thisPosition = position.getString("position");
                    if (thisPosition.equals(this.position)) {
                        if (position.has("pay_dialog")) {
                            JSONObject payDialog = position.getJSONObject("pay_dialog");

                            PayDialogText text = new PayDialogText();
                            // For example, a title of "Pay @price now" with price "9" becomes "Pay
                            // 9 now". A missing title, message, button_cancel or button_pay throws
                            // JSONException, which is caught below.
                            text.title = payDialog.getString("title").replace("@price", price);
                            text.message = payDialog.getString("message").replace("@price", price);
                            text.cancelButtonText = payDialog.getString("button_cancel").replace("@price", price);
                            text.payButtonText = payDialog.getString("button_pay").replace("@price", price);
                            if (payDialog.has("warning")) {
                                // The warning is copied as is, with no @price substitution.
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
            Log.e("PayDialog", "parseDialogText failed", e);
            return null;
        }
    }
}
