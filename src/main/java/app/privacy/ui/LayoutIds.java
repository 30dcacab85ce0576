/*
 * Re-exports layout resource ids under their R names so other code can reference them through this
 * class.
 */
package app.privacy.ui;

// 隐私模块使用的资源 ID。
public final class LayoutIds {
    /**
     * Each constant is initialized from R, so it always equals the generated id of the same name;
     * add new layouts the same way.
     */
    public static final int app_privacy_dialog_pay = R.layout.app_privacy_dialog_pay;
    public static final int app_privacy_dialog_pay_or_reward = R.layout.app_privacy_dialog_pay_or_reward;
    public static final int app_privacy_dialog_policy = R.layout.app_privacy_dialog_policy;
    public static final int app_privacy_fragment_settings = R.layout.app_privacy_fragment_settings;
    public static final int fragment_user_center_personal_info = R.layout.fragment_user_center_personal_info;
    public static final int fragment_user_center_register = R.layout.fragment_user_center_register;
    public static final int fragment_user_center_reset_password = R.layout.fragment_user_center_reset_password;
    public static final int fragment_user_center_wechat_login = R.layout.fragment_user_center_wechat_login;
}
