/*
 * Signs the user in through WeChat. A click passes a fast-click guard and the agreement check,
 * then fetches the app id, registers it with the WeChat SDK and sends an authorization request.
 * The login code then arrives as a local broadcast. The receiver registered in onViewCreated
 * passes it to handleLoginCode, which posts it to UserRequests.loginWithWeChat. On success the
 * flow routes by the activity's extra_mode. The receiver lives from onViewCreated to
 * onDestroyView, and the static handledLoginCodes list is shared by every instance.
 */
package com.draveto.module.smartapp.style.defaultstyle.user.ui;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Paint;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.navigation.Navigation;

import app.common.module.ui.base.BaseFragment;
import app.nfc.MiscUtils;
import app.common.module.ui.style.defaults.user.api.WeChatAuthResult;
import app.common.module.ui.style.defaults.user.api.UserRequests;
import app.common.module.ui.style.defaults.user.api.WeChatLoginResult;
import app.common.module.ui.style.defaults.user.wechat.WeChatSession;
import app.privacy.ui.AgreementNavigator;
import app.privacy.ui.LoadingDialogFragment;
import app.privacy.ui.ViewIds;
import app.privacy.ui.LayoutIds;
import app.privacy.ui.StringIds;

import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import java.util.ArrayList;
import java.util.List;

public class UserCenterWeChatLoginFragment extends BaseFragment {

    // Codes that already logged in successfully, so a repeated broadcast is ignored
    public static final List<String> handledLoginCodes = new ArrayList<>();
    /**
     * Created and registered in onViewCreated and unregistered in onDestroyView; null before the
     * view is first created.
     */
    public BroadcastReceiver wechatLoginReceiver;

    public UserCenterWeChatLoginFragment() {
        super(LayoutIds.fragment_user_center_wechat_login);
    }

    private void onAccountLoginClick(View view) {
        Navigation.findNavController(requireActivity(), ViewIds.nav_host_fragment)
                .navigate(ViewIds.action_to_account_login);
    }

    private void onAgreementClick(View view) {
        AgreementNavigator.openUserAgreement(requireActivity());
    }

    private void onPrivacyClick(View view) {
        AgreementNavigator.openPrivacyPolicy(requireActivity());
    }

    /**
     * On success the app id is kept in WeChatSession.appId and registered with the SDK before the
     * request goes out. sendReq returning false brings up a plain dialog. A failed fetch only
     * closes the loading dialog.
     */
    private void onWeChatAuthResult(LoadingDialogFragment loadingDialogFragment, boolean success, WeChatAuthResult result) {
        loadingDialogFragment.dismiss();
        if (success) {
            WeChatSession.appId = result.appId;
            final IWXAPI iwxapi = WXAPIFactory.createWXAPI(requireContext(), null);
            iwxapi.registerApp(result.appId);
            final SendAuth.Req req = new SendAuth.Req();
            // Scope and state are the same fixed values on every click.
            req.scope = "snsapi_userinfo";
            req.state = "diandi_wx_login";
            if (!iwxapi.sendReq(req)) {
                new AlertDialog.Builder(requireActivity())
                        .setMessage("sendReq failed")
                        .setPositiveButton(android.R.string.ok, (dialog, which) -> {
                        })
                        .create()
                        .show();
            }
        }
    }

    private void onWeChatLoginClick(CheckBox checkBox, View view) {
        // A click too soon after the previous one is dropped before any check or request.
        if (MiscUtils.isFastClick()) {
            return;
        }
        if (!checkBox.isChecked()) {
            new AlertDialog.Builder(requireActivity())
                    .setMessage(StringIds.agreement_not_checked)
                    .setPositiveButton(android.R.string.ok, (dialog, which) -> {
                    })
                    .create()
                    .show();
            return;
        }
        LoadingDialogFragment loadingDialogFragment = new LoadingDialogFragment();
        loadingDialogFragment.show(getChildFragmentManager(), "DefaultStyleLoadingDialog");
        UserRequests.fetchWeChatAppId(requireActivity(), (success, result) -> onWeChatAuthResult(loadingDialogFragment, success, result));
    }

    /**
     * The code joins handledLoginCodes only on success, so a failed code can still be retried by a
     * later broadcast. Missing extras count as mode 1, which takes the default branch to
     * action_wechat_login_done.
     */
    private void onLoginResult(LoadingDialogFragment loadingDialogFragment, String code, boolean success, WeChatLoginResult result) {
        loadingDialogFragment.dismiss();
        if (success) {
            handledLoginCodes.add(code);
            Bundle extras = requireActivity().getIntent().getExtras();
            // 2: hand the login result back to the caller, 3: just close, otherwise go on in the flow
            int mode = extras == null ? 1 : extras.getInt("extra_mode", 1);
            switch (mode) {
                case 2:
                    requireActivity()
                            .setResult(Activity.RESULT_OK, new Intent().putExtra("extra_is_login", true));
                    requireActivity().finish();
                    break;
                case 3:
                    requireActivity().finish();
                    break;
                default:
                    Navigation.findNavController(requireActivity(), ViewIds.nav_host_fragment)
                            .navigate(ViewIds.action_wechat_login_done);
                    break;
            }
        }
    }

    @Override
    public void onDestroyView() {
        // The null check covers a view that was destroyed before onViewCreated set the receiver;
        // unregistering stops broadcasts reaching a fragment with no view.
        if (wechatLoginReceiver != null) {
            LocalBroadcastManager.getInstance(requireContext()).unregisterReceiver(wechatLoginReceiver);
        }
        super.onDestroyView();
    }

    @Override
    public void onViewCreated(@NonNull View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        wechatLoginReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                String code = intent.getStringExtra("extra_wechat_login_code");
                // A broadcast without a non-empty code extra is ignored.
                if (TextUtils.isEmpty(code)) {
                    return;
                }
                handleLoginCode(code);
            }
        };
        LocalBroadcastManager.getInstance(requireContext()).registerReceiver(wechatLoginReceiver,
                new IntentFilter("com.draveto.module.smartapp.ACTION_WECHAT_LOGIN_STATUS_CHANGED"));
        TextView loginButton = view.findViewById(ViewIds.tv_account_login);
        // setFlags replaces every paint flag, so anti-aliasing has to be switched back on in the
        // next line.
        loginButton.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
        loginButton.getPaint().setAntiAlias(true);
        loginButton.setOnClickListener(v -> onAccountLoginClick(v));

        CheckBox checkBox = view.findViewById(ViewIds.cb_agreement);

        view.findViewById(ViewIds.tv_user_agreement)
                .setOnClickListener(v -> onAgreementClick(v));

        view.findViewById(ViewIds.tv_privacy_policy)
                .setOnClickListener(v -> onPrivacyClick(v));

        view.findViewById(ViewIds.btn_wechat_login)
                .setOnClickListener(v -> onWeChatLoginClick(checkBox, v));
    }

    /**
     * A code that already logged in is dropped. So is a code that arrives while the activity is
     * gone or finishing, and the null check keeps the requireActivity call below from throwing.
     */
    public final void handleLoginCode(String code) {
        if (handledLoginCodes.contains(code)) {
            return;
        }
        Activity activity = getActivity();
        if (activity == null || activity.isFinishing()) {
            return;
        }
        LoadingDialogFragment loadingDialogFragment = new LoadingDialogFragment();
        loadingDialogFragment.show(getChildFragmentManager(), "DefaultStyleLoadingDialog");
        UserRequests.loginWithWeChat(requireActivity(),
                code, (success, result) -> onLoginResult(loadingDialogFragment, code, success, result));
    }
}
