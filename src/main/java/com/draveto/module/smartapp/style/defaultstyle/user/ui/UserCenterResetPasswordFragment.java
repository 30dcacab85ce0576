/*
 * Resets the password for the phone number in the fragment arguments. The user requests an SMS
 * code, types it with a new password and submits. Both requests run under a loading dialog that
 * the result handler dismisses. A sent code locks the send button and starts
 * ResetPasswordCountDownTimer, which reads sendCodeButton and getThemeColor here. A successful
 * reset pops this screen off the navigation back stack.
 */
package com.draveto.module.smartapp.style.defaultstyle.user.ui;

import android.content.Context;
import android.content.res.TypedArray;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.navigation.Navigation;

import app.common.module.ui.base.BaseFragment;
import app.common.module.ui.style.defaults.user.api.VerifyCodeResult;
import app.common.module.ui.style.defaults.user.api.ResetPasswordResult;
import app.common.module.ui.style.defaults.user.api.UserRequests;
import app.privacy.ui.LoadingDialogFragment;
import app.privacy.ui.ViewIds;
import app.privacy.ui.LayoutIds;
import app.privacy.ui.StringIds;

public class UserCenterResetPasswordFragment extends BaseFragment {

    /**
     * Read in readArguments, shown read-only, and sent with both the code request and the reset.
     */
    public String phoneNumber;
    public EditText newPasswordInput;
    public EditText verifyCodeInput;
    /**
     * Set in initViews; ResetPasswordCountDownTimer changes its text, color and enabled state
     * directly.
     */
    public TextView sendCodeButton;

    public UserCenterResetPasswordFragment() {
        super(LayoutIds.fragment_user_center_reset_password);
    }

    /**
     * On success, focus moves to the code field and the button is disabled for 90 s in 1 s ticks
     * until the timer's onFinish enables it. A failed send leaves the button enabled for a retry.
     */
    private void onSendCodeResult(LoadingDialogFragment loadingDialogFragment, boolean success, VerifyCodeResult result) {
        loadingDialogFragment.dismiss();
        if (success) {
            verifyCodeInput.requestFocus();
            sendCodeButton.setEnabled(false);
            new ResetPasswordCountDownTimer(this, 90000, 1000).start();
        }
    }

    /**
     * Only success leaves the screen, by popping the back stack. A failure keeps the entered
     * values in place.
     */
    private void onResetResult(LoadingDialogFragment loadingDialogFragment, boolean success, ResetPasswordResult result) {
        loadingDialogFragment.dismiss();
        if (success) {
            Navigation.findNavController(requireActivity(), ViewIds.nav_host_fragment)
                    .popBackStack();
        }
    }

    private void onSendCodeClick(View view) {
        sendVerificationCode();
    }

    private void onSubmitClick(View view) {
        submitReset();
    }

    public final void sendVerificationCode() {
        LoadingDialogFragment loadingDialogFragment = new LoadingDialogFragment();
        loadingDialogFragment.show(getChildFragmentManager(), "DefaultStyleLoadingDialog");
        UserRequests.sendVerifyCode(requireActivity(), phoneNumber, (success, result) -> onSendCodeResult(loadingDialogFragment, success, result));
    }

    /**
     * There is no agreement check, and the code is always required. The password is checked before
     * the code, and trimming makes whitespace-only input empty. The first failed check shows a
     * dialog and sends nothing.
     */
    public final void submitReset() {
        String password = newPasswordInput.getText().toString().trim();
        if (TextUtils.isEmpty(password)) {
            new AlertDialog.Builder(requireActivity())
                    .setMessage(StringIds.empty_password)
                    .setPositiveButton(android.R.string.ok, (dialog, which) -> {
                    })
                    .create()
                    .show();
            return;
        }

        String smsCode = verifyCodeInput.getText().toString().trim();
        if (TextUtils.isEmpty(smsCode)) {
            new AlertDialog.Builder(requireActivity())
                    .setMessage(StringIds.empty_verify_code)
                    .setPositiveButton(android.R.string.ok, (dialog, which) -> {
                    })
                    .create()
                    .show();
            return;
        }

        LoadingDialogFragment loadingDialogFragment = new LoadingDialogFragment();
        loadingDialogFragment.show(getChildFragmentManager(), "DefaultStyleLoadingDialog");
        UserRequests.resetPassword(requireActivity(), phoneNumber, password, smsCode, (success, result) -> onResetResult(loadingDialogFragment, success, result));
    }

    /**
     * Same lookup as in the register fragment: the color of attribute resId, or 0 if unset, with
     * the TypedArray recycled. Used when the countdown finishes.
     */
    public final int getThemeColor(Context context, int resId) {
        int color;
        int[] attrs = new int[]{resId};
        TypedValue typedValue = new TypedValue();
        TypedArray a = context.obtainStyledAttributes(typedValue.data, attrs);
        color = a.getColor(0, 0);
        a.recycle();
        return color;
    }

    /**
     * Throws when the fragment has no arguments; a missing phone_number leaves phoneNumber null.
     */
    public final void readArguments() {
        phoneNumber = requireArguments().getString("phone_number");
    }

    public final void initViews(View view) {
        EditText etMobile = view.findViewById(ViewIds.et_phone);
        etMobile.setText(phoneNumber);
        etMobile.setFocusable(false);
        // With both focus flags off, the number stays display-only.
        etMobile.setFocusableInTouchMode(false);

        newPasswordInput = view.findViewById(ViewIds.et_password);

        verifyCodeInput = view.findViewById(ViewIds.et_verify_code);

        sendCodeButton = view.findViewById(ViewIds.btn_send_code);
        sendCodeButton.setOnClickListener(v -> onSendCodeClick(v));

        view.findViewById(ViewIds.btn_reset_password)
                .setOnClickListener(v -> onSubmitClick(v));
    }

    @Override
    public void onViewCreated(@NonNull View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Arguments are read before the views are set up so the phone field receives the number.
        readArguments();
        initViews(view);
    }
}
