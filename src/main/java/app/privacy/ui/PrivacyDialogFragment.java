/*
 * Non-cancelable full-screen consent dialog showing the app's privacy tip with two tappable links
 * and agree and decline buttons. Each link opens SmartFragmentActivity with
 * PrivacyPolicyFragment's class name and the matching data from PrivacyDataUtils. Each button
 * dismisses the dialog first and then calls onAgree or onDecline on the listener, if one is set.
 */
package app.privacy.ui;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;

import app.privacy.common.AppInfoUtils;
import app.privacy.common.PrivacyDataUtils;
import app.privacy.common.PrivacyPolicyFragment;

import com.draveto.module.smartapp.base.SmartFragmentActivity;

public class PrivacyDialogFragment extends DialogFragment {
    public interface PrivacyDialogListener {
        void onAgree();
        void onDecline();
    }
    /**
     * This is a plain field that is not restored on recreation. When it is null, the buttons still
     * close the dialog but report nothing.
     */
    public PrivacyDialogListener listener = null;

    public void setListener(PrivacyDialogListener listener) {
        this.listener = listener;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // No layout is given to a constructor here, so this override supplies the view.
        return inflater.inflate(LayoutIds.app_privacy_dialog_policy, container, false);
    }

    @Override
    public void onStart() {
        super.onStart();
        // 设置填满全屏的主题。
        final Dialog dialog = getDialog();
        if (dialog != null) {
            final Window window = dialog.getWindow();
            window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        }
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // 用户必须点击按钮，否则无法关闭对话框。
        setCancelable(false);

        // These exact strings are searched for inside the formatted tip later, so the format must
        // contain them unchanged.
        String policyText = getString(StringIds.app_privacy_text_privacy_policy);
        String termsText = getString(StringIds.app_privacy_text_terms_of_service);
        // 取得应用名称。
        String appName = AppInfoUtils.getAppName(requireContext());

        // 完整的隐私政策提示文本。
        String tipText = getString(StringIds.app_privacy_dialog_tip_format, appName, appName,
                policyText, termsText
        );
        SpannableStringBuilder spannable = new SpannableStringBuilder(tipText);

        // indexOf returns the first occurrence, so an earlier copy of the text, such as one inside
        // appName, would take the link. For example, policyText at index 40 with length 6 gives a
        // span from 40 to 46, end exclusive. A result of -1 would make setSpan throw.
        int policyStart = tipText.indexOf(policyText);
        // EXCLUSIVE_EXCLUSIVE keeps the link from growing when text is inserted at its edges.
        spannable.setSpan(new ClickableSpan() {
            @Override
            public void onClick(@NonNull View widget) {
                // The data is fetched at click time through requireContext, so a click after
                // detach would throw.
                final Intent intent = new Intent(requireActivity(), SmartFragmentActivity.class);
                intent.putExtra("extra_fragment_class_name", PrivacyPolicyFragment.class.getName());
                intent.putExtra("extra_data", PrivacyDataUtils.getPrivacyPolicyData(requireContext()));
                startActivity(intent);
            }
        }, policyStart, policyStart + policyText.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

        // Same first-occurrence lookup for the terms text.
        int termsStart = tipText.indexOf(termsText);
        spannable.setSpan(new ClickableSpan() {
            @Override
            public void onClick(@NonNull View widget) {
                final Intent intent = new Intent(requireActivity(), SmartFragmentActivity.class);
                intent.putExtra("extra_fragment_class_name", PrivacyPolicyFragment.class.getName());
                intent.putExtra("extra_data", PrivacyDataUtils.getTermsOfServiceData(requireContext()));
                startActivity(intent);
            }
        }, termsStart, termsStart + termsText.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

        ((TextView) view.findViewById(ViewIds.message)).setText(spannable);
        ((TextView) view.findViewById(ViewIds.message)).setMovementMethod(LinkMovementMethod.getInstance());
        // LinkMovementMethod, set just above, is what routes taps to the ClickableSpans. The
        // button_pay and button_cancel IDs serve here as agree and decline.
        view.findViewById(ViewIds.button_pay).setOnClickListener(this::onAgreeClicked);
        view.findViewById(ViewIds.button_cancel).setOnClickListener(this::onDeclineClicked);
    }

    @Override
    public void dismiss() {
        // Dismissing with state loss allowed avoids IllegalStateException after state was saved.
        dismissAllowingStateLoss();
    }

    private void onAgreeClicked(View v) {
        // Dismisses before reporting, so the listener's follow-up runs with the dialog already
        // closing.
        dismiss();
        if (listener != null) {
            listener.onAgree();
        }
    }

    private void onDeclineClicked(View v) {
        dismiss();
        if (listener != null) {
            listener.onDecline();
        }
    }
}
