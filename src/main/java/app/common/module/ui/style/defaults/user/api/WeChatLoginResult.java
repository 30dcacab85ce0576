/*
 * Adds the login token to the parsed account; null when absent, which UserInfoStore.save then
 * stores.
 */
package app.common.module.ui.style.defaults.user.api;

import org.json.JSONObject;

/**
 * The server's answer to a WeChat-code login: the token and the account.
 */
public class WeChatLoginResult extends UserInfoResult {

    public String token;

    @Override
    public void read(JSONObject json) {
        super.read(json);
        token = json.optString("token", null);
    }
}
