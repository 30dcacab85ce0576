/*
 * Re-exports string resource ids under their R names, listed alphabetically, so other code can
 * reach them through this class.
 */
package app.privacy.ui;

// 隐私模块使用的资源 ID。
public final class StringIds {
    /**
     * Values are read from R, so they match the generated ids; a string renamed in resources must
     * be renamed here too, or this reference stops compiling.
     */
    public static final int agreement_not_checked = R.string.agreement_not_checked;
    public static final int app_privacy_dialog_tip_format = R.string.app_privacy_dialog_tip_format;
    public static final int app_privacy_pay_message = R.string.app_privacy_pay_message;
    public static final int app_privacy_pay_or_reward_message = R.string.app_privacy_pay_or_reward_message;
    public static final int app_privacy_pay_or_reward_pay_button = R.string.app_privacy_pay_or_reward_pay_button;
    public static final int app_privacy_pay_or_reward_reward_button = R.string.app_privacy_pay_or_reward_reward_button;
    public static final int app_privacy_pay_or_reward_title = R.string.app_privacy_pay_or_reward_title;
    public static final int app_privacy_pay_submit_button = R.string.app_privacy_pay_submit_button;
    public static final int app_privacy_pay_title = R.string.app_privacy_pay_title;
    public static final int app_privacy_text_privacy_policy = R.string.app_privacy_text_privacy_policy;
    public static final int app_privacy_text_terms_of_service = R.string.app_privacy_text_terms_of_service;
    public static final int delete_account_message = R.string.delete_account_message;
    public static final int delete_account_title = R.string.delete_account_title;
    public static final int empty_password = R.string.empty_password;
    public static final int empty_verify_code = R.string.empty_verify_code;
    public static final int logout_message = R.string.logout_message;
    public static final int send_code = R.string.send_code;
    public static final int send_code_countdown = R.string.send_code_countdown;
}
