/*
 * Base parsed answer that UserRequests.post fills in place and then judges by its code.
 */
package app.common.module.ui.style.defaults.user.api;

import org.json.JSONObject;

/**
 * What the sign-in server answered: code 0 means success, message is its text for the user.
 */
public class ServerResult {

    /**
     * Starts at -1 and stays there when the JSON has no code, so a missing code never counts as
     * success.
     */
    public int code = -1;
    public String message;

    /**
     * Fills the fields from the server's JSON answer; subclasses add their own fields.
     */
    public void read(JSONObject json) {
        code = json.optInt("code", -1);
        message = json.optString("msg", null);
    }
}
