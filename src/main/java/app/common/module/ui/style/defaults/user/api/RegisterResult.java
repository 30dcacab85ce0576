/*
 * Parses the register or sign-in answer: the shared user fields from UserInfoResult plus two flags
 * and a token.
 */
package app.common.module.ui.style.defaults.user.api;

import org.json.JSONObject;

/**
 * The server's answer to a phone register or sign-in: either signed in (with a token and the
 * account), or not yet, when it needs the SMS code before it creates the account.
 */
public class RegisterResult extends UserInfoResult {

    public boolean loggedIn;
    public boolean needsCode;
    public String token;

    @Override
    public void read(JSONObject json) {
        super.read(json);
        // Missing flags read as false, so an answer with neither flag is neither signed in nor
        // waiting for a code; a missing token stays null.
        loggedIn = json.optBoolean("loggedIn");
        needsCode = json.optBoolean("needsCode");
        token = json.optString("token", null);
    }

    public boolean isLoggedIn() {
        return loggedIn;
    }

    /**
     * True when the server wants the SMS code too.
     */
    public boolean needsVerifyCode() {
        return needsCode;
    }
}
