/*
 * Turns each sign-in server endpoint into a static call that builds a JSON body and passes it to
 * post with a fresh result object and an optional store step. post sends the request on a new
 * thread, parses the answer into that object, then on the UI thread runs the store step on success
 * or a toast on failure, before the caller's callback. UserInfoStore is the shared state: register
 * and WeChat login write it, logout and delete clear it, refresh updates it only while signed in.
 */
package app.common.module.ui.style.defaults.user.api;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;

import com.blankj.utilcode.util.ConvertUtils;
import com.blankj.utilcode.util.ToastUtils;
import com.draveto.module.smartapp.app.QXApplication;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

import app.common.module.ui.style.defaults.user.store.UserInfoStore;

/**
 * Calls to the sign-in server. Each posts a JSON object to serverUrl + path on a background thread
 * and answers on the UI thread with (success, what the server said). Success means HTTP 200 and
 * code 0; otherwise the server's message (or a network error) is shown as a toast.
 */
public class UserRequests {

    public interface Callback<T> {
        void onResult(boolean success, T result);
    }

    /**
     * Runs on the UI thread after a success, before the callback.
     */
    interface OnSuccess<T> {
        void run(Context context, T result);
    }

    public static void sendVerifyCode(Activity activity, String phone, Callback<VerifyCodeResult> cb) {
        post(activity, "/user/send_code", body("phone", phone), new VerifyCodeResult(), null, cb);
    }

    /**
     * Signs in with phone and password, or registers the phone when the code is right. An empty
     * code for a new phone answers needsVerifyCode() (the server wants the code).
     */
    public static void register(Activity activity, String phone, String password, String code, Callback<RegisterResult> cb) {
        // A code-0 answer that only asks for the SMS code still counts as success but stores
        // nothing.
        post(activity, "/user/register", body("phone", phone, "password", password, "code", code), new RegisterResult(),
                (context, result) -> {
                    if (result.isLoggedIn()) {
                        UserInfoStore.save(context, result.token, result);
                    }
                }, cb);
    }

    public static void resetPassword(Activity activity, String phone, String password, String code, Callback<ResetPasswordResult> cb) {
        post(activity, "/user/reset_password", body("phone", phone, "password", password, "code", code),
                new ResetPasswordResult(), null, cb);
    }

    public static void logout(Activity activity, Callback<LogoutResult> cb) {
        // Signed out, getToken gives an empty string, which is sent as is; the store is cleared
        // only after a successful answer, here and in deleteUser.
        post(activity, "/user/logout", body("token", UserInfoStore.getToken(activity)), new LogoutResult(),
                (context, result) -> UserInfoStore.clear(context), cb);
    }

    public static void deleteUser(Activity activity, Callback<DeleteAccountResult> cb) {
        post(activity, "/user/delete", body("token", UserInfoStore.getToken(activity)), new DeleteAccountResult(),
                (context, result) -> UserInfoStore.clear(context), cb);
    }

    public static void refreshUserInfo(Activity activity, Callback<UserInfoResult> cb) {
        post(activity, "/user/info", body("token", UserInfoStore.getToken(activity)), new UserInfoResult(),
                (context, result) -> {
                    // A logout that finished first wins.
                    if (UserInfoStore.isLoggedIn(context)) {
                        // saveUser leaves the token alone, so without the check a cleared store
                        // would regain account fields while still signed out.
                        UserInfoStore.saveUser(context, result);
                    }
                }, cb);
    }

    public static void fetchWeChatAppId(Activity activity, Callback<WeChatAuthResult> cb) {
        post(activity, "/user/wechat_app_id", body(), new WeChatAuthResult(), null, cb);
    }

    public static void loginWithWeChat(Activity activity, String code, Callback<WeChatLoginResult> cb) {
        post(activity, "/user/wechat_login", body("code", code), new WeChatLoginResult(),
                (context, result) -> UserInfoStore.save(context, result.token, result), cb);
    }

    /**
     * Takes alternating keys and values, so the argument count must be even; a null value is sent
     * as an empty string, e.g. body("phone", null) gives {"phone":""}.
     */
    static JSONObject body(String... keysAndValues) {
        JSONObject json = new JSONObject();
        try {
            for (int i = 0; i < keysAndValues.length; i += 2) {
                json.put(keysAndValues[i], keysAndValues[i + 1] == null ? "" : keysAndValues[i + 1]);
            }
        } catch (JSONException e) {
            throw new IllegalArgumentException(e);
        }
        return json;
    }

    /**
     * activity serves only to reach the UI thread and check isDestroyed; the store step gets the
     * application context, so storing happens even after the screen closes. result is filled on
     * the worker thread and read only after the hand-off. cb must not be null.
     */
    static <T extends ServerResult> void post(Activity activity, String path, JSONObject body, T result,
                                              OnSuccess<T> onSuccess, Callback<T> cb) {
        Context context = activity.getApplicationContext();
        String url = QXApplication.getConfig().serverUrl + path;
        new Thread(() -> {
            boolean success = false;
            try {
                HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
                connection.setConnectTimeout(10000);
                connection.setReadTimeout(10000);
                connection.setRequestMethod("POST");
                connection.setDoOutput(true);
                connection.setRequestProperty("Content-Type", "application/json; charset=utf-8");
                try (OutputStream out = connection.getOutputStream()) {
                    out.write(body.toString().getBytes(StandardCharsets.UTF_8));
                }
                int status = connection.getResponseCode();
                // Statuses of 400 and up carry their JSON in the error stream, so the server's
                // message is still read when present.
                InputStream in = status < 400 ? connection.getInputStream() : connection.getErrorStream();
                if (in != null) {
                    result.read(new JSONObject(ConvertUtils.inputStream2String(in, "UTF-8")));
                }
                connection.disconnect();
                // Both checks count: HTTP 200 with {"code":1,"msg":"x"} fails and toasts x, and
                // any non-200 status fails even with code 0.
                success = status == 200 && result.code == 0;
            } catch (Exception e) {
                // Any failure, including unparsable JSON after a good status, replaces the
                // message, so the toast shows the network error text.
                result.message = "网络错误，请稍后重试";
            }
            boolean ok = success;
            activity.runOnUiThread(() -> {
                if (ok) {
                    if (onSuccess != null) {
                        onSuccess.run(context, result);
                    }
                } else {
                    // An empty or absent message falls back to the generic failure text.
                    ToastUtils.showShort(TextUtils.isEmpty(result.message) ? "请求失败" : result.message);
                }
                // A screen that is gone gets no answer; what the server did is stored above.
                if (!activity.isDestroyed()) {
                    cb.onResult(ok, result);
                }
            });
        }).start();
    }
}
