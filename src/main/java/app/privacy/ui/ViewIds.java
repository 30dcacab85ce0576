/*
 * Re-exports view and action ids from R.id under the same names, listed alphabetically, so other
 * code can reach them through this class.
 */
package app.privacy.ui;

// 隐私模块使用的资源 ID。
public final class ViewIds {
    /**
     * Each value comes from R.id, so it tracks the generated id; deleting or renaming an id in
     * resources breaks compilation here first. R.id is one namespace across all layouts, so one id
     * here may match views in several layouts.
     */
    public static final int action_register_done = R.id.action_register_done;
    public static final int action_to_account_login = R.id.action_to_account_login;
    public static final int action_wechat_login_done = R.id.action_wechat_login_done;
    public static final int ad_banner_container = R.id.ad_banner_container;
    public static final int btn_delete_account = R.id.btn_delete_account;
    public static final int btn_logout = R.id.btn_logout;
    public static final int btn_register = R.id.btn_register;
    public static final int btn_reset_password = R.id.btn_reset_password;
    public static final int btn_send_code = R.id.btn_send_code;
    public static final int btn_wechat_login = R.id.btn_wechat_login;
    public static final int button_cancel = R.id.button_cancel;
    public static final int button_pay = R.id.button_pay;
    public static final int button_purchase = R.id.button_purchase;
    public static final int button_reward = R.id.button_reward;
    public static final int cb_agreement = R.id.cb_agreement;
    public static final int et_password = R.id.et_password;
    public static final int et_phone = R.id.et_phone;
    public static final int et_verify_code = R.id.et_verify_code;
    public static final int iv_avatar = R.id.iv_avatar;
    public static final int layout_phone = R.id.layout_phone;
    public static final int layout_reward_ad = R.id.layout_reward_ad;
    public static final int layout_verify_code = R.id.layout_verify_code;
    public static final int layout_wechat = R.id.layout_wechat;
    public static final int message = R.id.message;
    public static final int nav_host_fragment = R.id.nav_host_fragment;
    public static final int settings_fragment_container = R.id.settings_fragment_container;
    public static final int title = R.id.title;
    public static final int tv_account_login = R.id.tv_account_login;
    public static final int tv_phone = R.id.tv_phone;
    public static final int tv_privacy_policy = R.id.tv_privacy_policy;
    public static final int tv_register_date = R.id.tv_register_date;
    public static final int tv_user_agreement = R.id.tv_user_agreement;
    public static final int tv_warning = R.id.tv_warning;
    public static final int tv_wechat_name = R.id.tv_wechat_name;
}
