/*
 * Reads the privacy policy and terms pages as HTML text from assets.
 */
package app.privacy.common;

import android.content.Context;

import app.util.AssetUtils;

/**
 * 隐私政策与用户协议页面（assets 中的 HTML）。
 */
public class PrivacyDataUtils {

    public static final String PRIVACY_POLICY_PAGE = "smartapp/smartapp_privacy_policy.html";
    public static final String TERMS_OF_SERVICE_PAGE = "smartapp/smartapp_terms_of_service.html";

    /**
     * A missing asset yields an empty string, so the page opens blank instead of failing.
     */
    public static String getPrivacyPolicyData(Context context) {
        return AssetUtils.readText(context, PRIVACY_POLICY_PAGE);
    }

    public static String getTermsOfServiceData(Context context) {
        return AssetUtils.readText(context, TERMS_OF_SERVICE_PAGE);
    }
}
