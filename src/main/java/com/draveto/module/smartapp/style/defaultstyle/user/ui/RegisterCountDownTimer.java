/*
 * Runs the verify-code countdown on UserCenterRegisterFragment's sendCodeButton. Each tick shows
 * the remaining whole seconds in gray. The finish re-enables the button and restores the send
 * label and the theme color. It writes to the fragment's public view field, so it must start only
 * after initViews has set that field.
 */
package com.draveto.module.smartapp.style.defaultstyle.user.ui;

import android.os.CountDownTimer;

import app.privacy.ui.ArrayIds;
import app.privacy.ui.StringIds;

public class RegisterCountDownTimer extends CountDownTimer {

    public final UserCenterRegisterFragment fragment;

    public RegisterCountDownTimer(UserCenterRegisterFragment fragment, long millisInFuture, long countDownInterval) {
        super(millisInFuture, countDownInterval);
        this.fragment = fragment;
    }

    @Override
    public void onFinish() {
        if (fragment.getContext() == null) {
            return;
        }
        fragment.sendCodeButton.setEnabled(true);
        fragment.sendCodeButton.setText(StringIds.send_code);
        fragment.sendCodeButton.setTextColor(fragment.getThemeColor(fragment.requireContext(), ArrayIds.code_button_text_color));
    }

    @Override
    public void onTick(long millisUntilFinished) {
        // getContext() is null once the fragment is detached; cancelling here stops further ticks
        // from touching its views.
        if (fragment.getContext() == null) {
            cancel();
            return;
        }
        // Integer division floors, so 89,400 ms left shows as 89.
        fragment.sendCodeButton.setText(fragment.getString(StringIds.send_code_countdown, millisUntilFinished / 1000));
        fragment.sendCodeButton.setTextColor(fragment.getResources().getColor(android.R.color.darker_gray));
    }
}
