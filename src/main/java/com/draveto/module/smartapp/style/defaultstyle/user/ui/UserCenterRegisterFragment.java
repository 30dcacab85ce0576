/*
 * Completes sign-up for a phone number passed in the fragment arguments. The user enters a
 * password and ticks the agreement. Unless the arguments say the check has already passed, the
 * user also requests and types an SMS code. sendVerificationCode and submitRegister each show a
 * loading dialog and call UserRequests; the result handler dismisses the dialog. A sent code
 * starts RegisterCountDownTimer, which reads sendCodeButton and getThemeColor from this fragment.
 * A logged-in result records a one-time analytics event and then routes by the activity's
 * extra_mode.
 */
package com.draveto.module.smartapp.style.defaultstyle.user.ui;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.TypedArray;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.navigation.Navigation;

import app.common.module.ui.base.BaseFragment;
import app.common.module.ui.style.defaults.user.api.VerifyCodeResult;
import app.common.module.ui.style.defaults.user.api.RegisterResult;
import app.common.module.ui.style.defaults.user.api.UserRequests;
import app.privacy.ui.AgreementNavigator;
import app.privacy.ui.LoadingDialogFragment;
import app.privacy.ui.ViewIds;
import app.privacy.ui.LayoutIds;
import app.privacy.ui.StringIds;
import app.common.module.util.PreferenceUtils;

import java.util.HashMap;
import java.util.Map;

public class UserCenterRegisterFragment extends BaseFragment {

    /**
     * Read from the arguments in readArguments and passed unchanged to both sendVerifyCode and
     * register; the phone field only displays it.
     */
    public String phoneNumber;
    /**
     * When true, the code row starts hidden and submitRegister skips the code check;
     * onRegisterResult can turn it back to false.
     */
    public boolean isCheckPassed;

    /**
     * These views are public and set in initViews. RegisterCountDownTimer reaches sendCodeButton
     * directly, so they must be set before any timer starts.
     */
    public EditText passwordInput;
    public CheckBox agreeCheckBox;
    public TextView sendCodeButton;
    public EditText verifyCodeInput;
    public View verifyCodeLayout;

    public UserCenterRegisterFragment() {
        super(LayoutIds.fragment_user_center_register);
    }

    /**
     * On success, focus moves to verifyCodeInput and the send button is locked for 90 seconds (90000
     * ms in 1000 ms ticks) until RegisterCountDownTimer enables it again. On failure the button
     * stays enabled.
     */
    private void onSendCodeResult(LoadingDialogFragment loadingDialogFragment, boolean success, VerifyCodeResult result) {
        loadingDialogFragment.dismiss();
        if (success) {
            verifyCodeInput.requestFocus();
            sendCodeButton.setEnabled(false);
            new RegisterCountDownTimer(this, 90000, 1000).start();
        }
    }

    private void onRegisterResult(LoadingDialogFragment loadingDialogFragment, boolean success, RegisterResult result) {
        loadingDialogFragment.dismiss();
        if (success) {
            // A logged-in result ends this screen. Otherwise, when the server asks for more input,
            // clearing isCheckPassed makes submitRegister require verifyCodeInput from now on.
            if (result.isLoggedIn()) {
                reportFirstRegistration();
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
                                .navigate(ViewIds.action_register_done);
                        break;
                }
            } else {
                if (result.needsVerifyCode()) {
                    isCheckPassed = false;
                    verifyCodeLayout.setVisibility(View.VISIBLE);
                }
            }
        }
    }

    private void onSendCodeClick(View view) {
        sendVerificationCode();
    }

    private void onUserAgreementClick(View view) {
        AgreementNavigator.openUserAgreement(requireActivity());
    }

    private void onPrivacyClick(View view) {
        AgreementNavigator.openPrivacyPolicy(requireActivity());
    }

    private void onRegisterClick(View view) {
        submitRegister();
    }

    public final void sendVerificationCode() {
        LoadingDialogFragment loadingDialogFragment = new LoadingDialogFragment();
        loadingDialogFragment.show(getChildFragmentManager(), "DefaultStyleLoadingDialog");
        // The dialog shown above is handed to onSendCodeResult, which dismisses it on either
        // outcome.
        UserRequests.sendVerifyCode(requireActivity(), phoneNumber, (success, result) -> onSendCodeResult(loadingDialogFragment, success, result));
    }

    /**
     * Checks run in order: agreement box, then passwordInput, then verifyCodeInput, which is checked
     * only while isCheckPassed is false. The first failed check shows a dialog and returns without
     * sending a request. Input is trimmed, so whitespace-only counts as empty.
     */
    public final void submitRegister() {
        if (!agreeCheckBox.isChecked()) {
            new AlertDialog.Builder(requireActivity())
                    .setMessage(StringIds.agreement_not_checked)
                    .setPositiveButton(android.R.string.ok, (dialog, which) -> {
                    })
                    .create()
                    .show();
            return;
        }

        String password = passwordInput.getText().toString().trim();
        if (TextUtils.isEmpty(password)) {
            new AlertDialog.Builder(requireActivity())
                    .setMessage(StringIds.empty_password)
                    .setPositiveButton(android.R.string.ok, (dialog, which) -> {
                    })
                    .create()
                    .show();
            return;
        }

        // Stays empty when isCheckPassed is true, and that empty value is what register receives.
        String smsCode = "";
        if (!isCheckPassed) {
            smsCode = verifyCodeInput.getText().toString().trim();
            if (TextUtils.isEmpty(smsCode)) {
                new AlertDialog.Builder(requireActivity())
                        .setMessage(StringIds.empty_verify_code)
                        .setPositiveButton(android.R.string.ok, (dialog, which) -> {
                        })
                        .create()
                        .show();
                return;
            }
        }
        LoadingDialogFragment loadingDialogFragment = new LoadingDialogFragment();
        loadingDialogFragment.show(getChildFragmentManager(), "DefaultStyleLoadingDialog");
        UserRequests.register(requireActivity(), phoneNumber, password, smsCode, (success, result) -> onRegisterResult(loadingDialogFragment, success, result));
    }

    /**
     * Resolves the color attribute resId through obtainStyledAttributes and returns its color, or
     * 0 when the attribute gives none. The TypedArray is recycled before returning.
     * RegisterCountDownTimer.onFinish uses this to restore the button color.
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
     * requireArguments throws IllegalStateException when no arguments were set. A missing
     * is_check_pass counts as false, so the code step is shown. A missing phone_number leaves
     * phoneNumber null.
     */
    public final void readArguments() {
        isCheckPassed = requireArguments().getBoolean("is_check_pass", false);
        phoneNumber = requireArguments().getString("phone_number");
    }

    public final void initViews(View view) {
        verifyCodeLayout = view.findViewById(ViewIds.layout_verify_code);
        // Visibility follows isCheckPassed at creation; onRegisterResult can show the row later.
        verifyCodeLayout.setVisibility(isCheckPassed ? View.GONE : View.VISIBLE);

        EditText etMobile = view.findViewById(ViewIds.et_phone);
        etMobile.setText(phoneNumber);
        // Clearing both focus flags keeps the prefilled number from being edited by focus or
        // touch.
        etMobile.setFocusable(false);
        etMobile.setFocusableInTouchMode(false);

        passwordInput = view.findViewById(ViewIds.et_password);
        // Focus starts on the password, the first field the user must fill.
        passwordInput.requestFocus();

        agreeCheckBox = view.findViewById(ViewIds.cb_agreement);
        verifyCodeInput = view.findViewById(ViewIds.et_verify_code);

        sendCodeButton = view.findViewById(ViewIds.btn_send_code);
        sendCodeButton.setOnClickListener(v -> onSendCodeClick(v));

        view.findViewById(ViewIds.tv_user_agreement)
                .setOnClickListener(v -> onUserAgreementClick(v));

        view.findViewById(ViewIds.tv_privacy_policy)
                .setOnClickListener(v -> onPrivacyClick(v));

        view.findViewById(ViewIds.btn_register)
                .setOnClickListener(v -> onRegisterClick(v));
    }

    @Override
    public void onViewCreated(@NonNull View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // readArguments must run first because initViews reads isCheckPassed and phoneNumber.
        readArguments();
        initViews(view);
    }

    @SuppressLint("DefaultLocale")
    public final void reportFirstRegistration() {
        // The timestamp is written before the event is built, so a later successful registration
        // finds the key and reports nothing again.
        if (!PreferenceUtils.hasKey(requireContext(), "first_register_timestamp")) {
            PreferenceUtils.putLong(requireContext(), "first_register_timestamp", System.currentTimeMillis());
            Map<String, Object> params = new HashMap<>();
            // Elapsed whole minutes since first open, floored. A missing first_open_timestamp
            // falls back to 0, which measures from the epoch.
            long minuteSinceFirstOpen = (System.currentTimeMillis() - PreferenceUtils.getLong(requireContext(),
                    "first_open_timestamp", 0L)) / (60 * 1000);
            params.put("minute_since_first_open", minuteSinceFirstOpen);
            // Under an hour the label counts minutes, e.g. 45 gives 45_minutes. Otherwise it
            // counts whole hours, e.g. 150 minutes gives 2_hours.
            if (minuteSinceFirstOpen < 60) {
                params.put("time_since_first_open", String.format("%d_minutes", minuteSinceFirstOpen));
            } else {
                params.put("time_since_first_open", String.format("%d_hours", minuteSinceFirstOpen / 60));
            }
            Bundle extras = requireActivity().getIntent().getExtras();
            // With no intent extras or no extra_position, the source is reported as settings.
            params.put("from_position", extras == null ? "settings" : extras.getString("extra_position", "settings"));
            trackEvent("event_user_center_first_registered", params);
        }
    }
}
