/*
 * Shows the signed-in user's profile from UserInfoStore and offers logout and account deletion.
 * onViewCreated fills the avatar, the registration date and one account row, then wires the two
 * buttons. Each button opens a confirm dialog whose OK starts a request under a loading dialog.
 * That request's result handler broadcasts locally and finishes the activity on success. onStart
 * asks for a user-info refresh each time the fragment starts.
 */
package com.draveto.module.smartapp.style.defaultstyle.user.ui;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.bitmap.CircleCrop;
import com.bumptech.glide.request.RequestOptions;
import app.common.module.ui.base.BaseFragment;
import app.common.module.ui.style.defaults.user.api.DeleteAccountResult;
import app.common.module.ui.style.defaults.user.api.LogoutResult;
import app.common.module.ui.style.defaults.user.api.UserRequests;
import app.common.module.ui.style.defaults.user.store.UserInfoStore;
import app.privacy.ui.LoadingDialogFragment;
import app.privacy.ui.ExtraIds;
import app.privacy.ui.ViewIds;
import app.privacy.ui.LayoutIds;
import app.privacy.ui.StringIds;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class UserCenterPersonalInfoFragment extends BaseFragment {

    public UserCenterPersonalInfoFragment() {
        super(LayoutIds.fragment_user_center_personal_info);
    }

    /**
     * Mirrors handleLogoutResult for deletion. The loading dialog closes in every case, and only a
     * success broadcasts ACTION_DELETE_USER and closes the host activity. A failure leaves the
     * screen as it was, with no message.
     */
    private void handleDeleteResult(LoadingDialogFragment loadingDialogFragment, boolean success, DeleteAccountResult result) {
        loadingDialogFragment.dismiss();
        if (success) {
            LocalBroadcastManager.getInstance(requireContext())
                    .sendBroadcast(new Intent("com.draveto.module.smartapp.ACTION_DELETE_USER"));
            requireActivity().finish();
        }
    }

    /**
     * On success, announces the logout through a local broadcast and then closes the host
     * activity. The loading dialog is dismissed whatever the outcome.
     */
    private void handleLogoutResult(LoadingDialogFragment loadingDialogFragment, boolean success, LogoutResult result) {
        loadingDialogFragment.dismiss();
        if (success) {
            LocalBroadcastManager.getInstance(requireContext())
                    .sendBroadcast(new Intent("com.draveto.module.smartapp.ACTION_LOGOUT"));
            requireActivity().finish();
        }
    }

    /**
     * The loading dialog is captured by the callback, so handleLogoutResult dismisses the same
     * instance that is shown here.
     */
    private void startLogout(DialogInterface dialog, int which) {
        LoadingDialogFragment loadingDialogFragment = new LoadingDialogFragment();
        loadingDialogFragment.show(getChildFragmentManager(), "DefaultStyleLoadingDialog");
        UserRequests.logout(requireActivity(), (success, result) -> handleLogoutResult(loadingDialogFragment, success, result));
    }

    private void onLogoutClick(View view) {
        // The AlertDialog closes itself on either button, so Cancel needs no action and only OK
        // leads on to startLogout.
        new AlertDialog.Builder(requireActivity())
                .setMessage(StringIds.logout_message)
                .setNegativeButton(android.R.string.cancel, (dialog, which) -> {
                })
                .setPositiveButton(android.R.string.ok, (dialog, which) -> startLogout(dialog, which))
                .create()
                .show();
    }

    private void onDeleteConfirm(DialogInterface dialog, int which) {
        deleteAccount();
    }

    private void onDeleteClick(View view) {
        // Deletion gets its own titled confirm step, and only OK reaches deleteAccount through
        // onDeleteConfirm.
        new AlertDialog.Builder(requireActivity())
                .setTitle(StringIds.delete_account_title)
                .setMessage(StringIds.delete_account_message)
                .setNegativeButton(android.R.string.cancel, (dialog, which) -> {
                })
                .setPositiveButton(android.R.string.ok, (dialog, which) -> onDeleteConfirm(dialog, which))
                .create()
                .show();
    }

    /**
     * Asks for no confirmation itself; the confirm step lives in onDeleteClick. The dialog is
     * shown before the request so it is on screen while deleteUser runs.
     */
    public final void deleteAccount() {
        LoadingDialogFragment loadingDialogFragment = new LoadingDialogFragment();
        loadingDialogFragment.show(getChildFragmentManager(), "DefaultStyleLoadingDialog");
        UserRequests.deleteUser(requireActivity(), (success, result) -> handleDeleteResult(loadingDialogFragment, success, result));
    }

    @Override
    public void onStart() {
        super.onStart();
        // The callback ignores the outcome; the profile views are filled from UserInfoStore in
        // onViewCreated, not here.
        UserRequests.refreshUserInfo(requireActivity(), (success, result) -> {
        });
    }

    @Override
    public void onViewCreated(@NonNull View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        ImageView ivAvatar = view.findViewById(ViewIds.iv_avatar);
        String avatarUrl = UserInfoStore.getAvatar(requireContext());
        // With no stored avatar URL, no Glide request is made and the ImageView keeps what its
        // layout gives it. With one, Glide crops the image to a circle and shows the placeholder
        // while it loads.
        if (!TextUtils.isEmpty(avatarUrl)) {
            Glide.with(requireContext())
                    .load(avatarUrl)
                    .apply(RequestOptions.bitmapTransform(new CircleCrop()))
                    .placeholder(ExtraIds.avatar_placeholder)
                    .into(ivAvatar);
        }

        TextView tvDate = view.findViewById(ViewIds.tv_register_date);
        // The stored create time is taken as epoch milliseconds and printed as zero-padded
        // year/month/day using the device's default locale.
        tvDate.setText(new SimpleDateFormat("yyyy/MM/dd", Locale.getDefault()).format(new Date(UserInfoStore.getCreateTime(requireContext()))));

        int accountType = UserInfoStore.getAccountType(requireContext());
        // Account type 0 shows the phone row with the account name, and 1 shows the WeChat row
        // with the account detail. Any other value makes neither row visible here.
        switch (accountType) {
            case 0:
                view.findViewById(ViewIds.layout_phone).setVisibility(View.VISIBLE);
                TextView tvMobile = view.findViewById(ViewIds.tv_phone);
                tvMobile.setText(UserInfoStore.getAccountName(requireContext()));
                break;
            case 1:
                view.findViewById(ViewIds.layout_wechat).setVisibility(View.VISIBLE);
                TextView tvWechat = view.findViewById(ViewIds.tv_wechat_name);
                tvWechat.setText(UserInfoStore.getAccountDetail(requireContext()));
                break;
        }

        view.findViewById(ViewIds.btn_logout)
                .setOnClickListener(v -> onLogoutClick(v));

        view.findViewById(ViewIds.btn_delete_account)
                .setOnClickListener(v -> onDeleteClick(v));
    }
}
