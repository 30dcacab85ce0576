/*
 * Parses the account fields nested under the answer's user object, on top of the base code and
 * message.
 */
package app.common.module.ui.style.defaults.user.api;

import org.json.JSONObject;

/**
 * The signed-in account as the server describes it.
 */
public class UserInfoResult extends ServerResult {

    public String avatar;
    // Epoch milliseconds
    public long createTime;
    // 0 phone, 1 WeChat
    public int accountType = -1;
    public String accountName;
    public String accountDetail;

    @Override
    public void read(JSONObject json) {
        super.read(json);
        JSONObject user = json.optJSONObject("user");
        // Without a user object the fields keep their defaults: null strings, createTime 0 and
        // accountType -1.
        if (user != null) {
            avatar = user.optString("avatar", "");
            createTime = user.optLong("createTime");
            accountType = user.optInt("accountType", -1);
            accountName = user.optString("accountName", "");
            accountDetail = user.optString("accountDetail", "");
        }
    }
}
