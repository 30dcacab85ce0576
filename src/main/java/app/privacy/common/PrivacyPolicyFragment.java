/*
 * Fragment that loads HTML from its arguments into the WebView of the app_privacy_fragment_policy
 * layout.
 */
package app.privacy.common;

import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;

import androidx.annotation.NonNull;

import app.common.module.ui.base.BaseFragment;
import app.privacy.ui.R;

/**
 * 在 WebView 中显示参数 extra_data 给出的 HTML（隐私政策、用户协议、清单）。
 */
public class PrivacyPolicyFragment extends BaseFragment {

    public PrivacyPolicyFragment() {
        super(R.layout.app_privacy_fragment_policy);
    }

    @Override
    public void onViewCreated(@NonNull View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        Bundle args = getArguments();
        // No arguments or no extra_data gives an empty page rather than an error.
        String html = args != null ? args.getString("extra_data", "") : "";
        WebView webView = view.findViewById(R.id.web_view);
        // With no base URL, relative references inside the HTML have nothing to resolve against.
        webView.loadDataWithBaseURL(null, html, "text/html", "UTF-8", null);
    }
}
