package com.draveto.module.smartapp.style.defaultstyle.user.ui;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.navigation.Navigation;

import app.common.module.ui.base.BaseFragment;
import app.privacy.ui.R;

/**
 * The account step: takes a phone number and opens the register or the reset-password step for
 * it.
 */
public class UserCenterAccountLoginFragment extends BaseFragment {

    public EditText phoneInput;

    public UserCenterAccountLoginFragment() {
        super(R.layout.fragment_user_center_account_login);
    }

    @Override
    public void onViewCreated(@NonNull View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        phoneInput = view.findViewById(R.id.et_phone);
        view.findViewById(R.id.btn_register).setOnClickListener(v -> openStep(R.id.action_to_register));
        view.findViewById(R.id.btn_reset_password).setOnClickListener(v -> openStep(R.id.action_to_reset_password));
    }

    public final void openStep(int actionId) {
        String phone = phoneInput.getText().toString().trim();
        if (TextUtils.isEmpty(phone)) {
            new AlertDialog.Builder(requireActivity())
                    .setMessage(R.string.empty_phone)
                    .setPositiveButton(android.R.string.ok, (dialog, which) -> {
                    })
                    .create()
                    .show();
            return;
        }
        Bundle args = new Bundle();
        args.putString("phone_number", phone);
        Navigation.findNavController(requireActivity(), R.id.nav_host_fragment).navigate(actionId, args);
    }
}
