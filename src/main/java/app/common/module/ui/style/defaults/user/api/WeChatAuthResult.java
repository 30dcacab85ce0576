/*
 * Adds the appId field to the base answer; it stays null when the answer has none.
 */
package app.common.module.ui.style.defaults.user.api;

import org.json.JSONObject;

/**
 * The WeChat app id the server hands out for the SDK's auth request.
 */
public class WeChatAuthResult extends ServerResult {

    public String appId;

    @Override
    public void read(JSONObject json) {
        super.read(json);
        appId = json.optString("appId", null);
    }
}
