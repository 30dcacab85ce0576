/*
 * Keeps the signed-in session in the private user_info preferences file, apart from the default
 * preferences. A non-empty token is the sole sign of being signed in; the account fields are
 * cached copies of the last server answer and read back with defaults when absent. Writes use
 * apply, so later reads see them at once while disk writes happen in the background.
 */
package app.common.module.ui.style.defaults.user.store;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import app.common.module.ui.style.defaults.user.api.UserInfoResult;

/**
 * The signed-in account and its token, kept in the app's own preferences file.
 */
public class UserInfoStore {

    public static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences("user_info", Context.MODE_PRIVATE);
    }

    public static String getToken(Context context) {
        // Empty string when no token is stored, never null.
        return prefs(context).getString("token", "");
    }

    public static boolean isLoggedIn(Context context) {
        return !TextUtils.isEmpty(getToken(context));
    }

    public static String getAvatar(Context context) {
        return prefs(context).getString("avatar", "");
    }

    public static long getCreateTime(Context context) {
        return prefs(context).getLong("create_time", 0L);
    }

    /**
     * 0 for a phone account, 1 for a WeChat account, -1 when signed out.
     */
    public static int getAccountType(Context context) {
        return prefs(context).getInt("account_type", -1);
    }

    public static String getAccountName(Context context) {
        return prefs(context).getString("account_name", "");
    }

    public static String getAccountDetail(Context context) {
        return prefs(context).getString("account_detail", "");
    }

    /**
     * Stores a new sign-in: the token and the account.
     */
    public static void save(Context context, String token, UserInfoResult user) {
        // Token and account go in two separate edits; a null token removes the key, leaving
        // isLoggedIn false.
        prefs(context).edit().putString("token", token).apply();
        saveUser(context, user);
    }

    /**
     * Stores fresh account details and keeps the token.
     */
    public static void saveUser(Context context, UserInfoResult user) {
        prefs(context).edit()
                .putString("avatar", user.avatar)
                .putLong("create_time", user.createTime)
                .putInt("account_type", user.accountType)
                .putString("account_name", user.accountName)
                .putString("account_detail", user.accountDetail)
                .apply();
    }

    public static void clear(Context context) {
        // Removes every key, token included, so all getters fall back to their defaults, such as
        // account type -1.
        prefs(context).edit().clear().apply();
    }
}
