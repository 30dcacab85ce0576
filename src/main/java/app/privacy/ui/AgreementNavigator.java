/*
 * Reads a page's HTML from assets and starts SmartFragmentActivity with the fragment's class name
 * and that HTML as intent extras.
 */
package app.privacy.ui;

import android.app.Activity;
import android.content.Intent;

import app.privacy.common.PrivacyDataUtils;
import app.privacy.common.PrivacyPolicyFragment;

import com.draveto.module.smartapp.base.SmartFragmentActivity;

/**
 * 打开隐私政策、用户协议页面。
 */
public class AgreementNavigator {

    public static void openPrivacyPolicy(Activity activity) {
        open(activity, PrivacyDataUtils.getPrivacyPolicyData(activity));
    }

    public static void openTermsOfService(Activity activity) {
        open(activity, PrivacyDataUtils.getTermsOfServiceData(activity));
    }

    /**
     * 用户协议即服务条款页面。
     */
    public static void openUserAgreement(Activity activity) {
        openTermsOfService(activity);
    }

    private static void open(Activity activity, String html) {
        final Intent intent = new Intent(activity, SmartFragmentActivity.class);
        // PrivacyPolicyFragment reads its HTML from an argument with the same extra_data key.
        intent.putExtra("extra_fragment_class_name", PrivacyPolicyFragment.class.getName());
        intent.putExtra("extra_data", html);
        activity.startActivity(intent);
    }
}
