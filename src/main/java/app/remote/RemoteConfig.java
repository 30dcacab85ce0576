/*
 * Downloads a JSON config file for this app and version. On the UI thread it then stores every
 * top-level value as a string in the remote_config preferences and reports a result code. The
 * static readers query those preferences without needing an instance.
 */
package app.remote;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import java.util.Iterator;
import java.util.Locale;

import org.json.JSONObject;

/**
 * Desc: 远程配置
 */
public class RemoteConfig {

    public final Activity activity;
    public final Context context;

    public RemoteConfig(Activity activity) {
        this.activity = activity;
        this.context = activity.getApplicationContext();
    }

    /**
     * 读取远程配置
     */
    public static String getString(Context context, String key) {
        String stringData = context.getApplicationContext().getSharedPreferences("remote_config", Context.MODE_PRIVATE).getString(key, "");
        // Missing keys and empty values both come back as null.
        return !TextUtils.isEmpty(stringData) ? stringData : null;
    }

    /**
     * 是否包含远程配置
     */
    public static boolean contains(Context context, String key) {
        return context.getApplicationContext().getSharedPreferences("remote_config", Context.MODE_PRIVATE).contains(key);
    }

    /**
     * 远程获取配置
     *
     * @param baseUrl  地址
     * @param appId    配置文件名
     * @param verCode  版本号
     * @param callback 回调
     */
    public void fetchRemoteConfig(String baseUrl, String appId, int verCode, final ConfigCallback callback) {
        // Locale.US keeps the version digits ASCII; for example, base "B", package "p.q", appId
        // "cfg" and version 12 give "B/p.q/cfg_12.json".
        String url = String.format(Locale.US, "%s/%s/%s_%d.json", baseUrl, context.getPackageName(), appId, verCode);
        RemoteFetcher fetcher = new RemoteFetcher(url, (code, data) -> postResult(callback, code, data));
        fetcher.start();
    }

    /**
     * 保存参数
     */
    public final void saveParams(String data) {
        SharedPreferences.Editor editor = context.getApplicationContext().getSharedPreferences("remote_config", Context.MODE_PRIVATE).edit();
        int count = 0;
        try {
            JSONObject json = new JSONObject(data);
            // Each value is stored through getString, so numbers and booleans become text, and
            // keys absent from the new data are not removed. An exception stops the loop, keeping
            // the keys already written.
            for (Iterator<String> iter = json.keys(); iter.hasNext(); ) {
                String key = iter.next();
                String val = json.getString(key);
                editor.putString(key, val);
                count++;
            }
        } catch (Exception ignore) {
        }
        // Counts only the keys written before any failure.
        editor.putInt("param_count", count);
        editor.apply();
    }

    private void notifyResult(String data, ConfigCallback callback, int result) {
        // Empty data skips saving, but the callback still receives the result code.
        if (!TextUtils.isEmpty(data)) {
            saveParams(data);
        }
        if (null != callback) {
            callback.onResult(result);
        }
    }

    private void postResult(ConfigCallback callback, int result, String data) {
        activity.runOnUiThread(() -> notifyResult(data, callback, result));
    }

    public interface ConfigCallback {
        void onResult(int result);
    }

}
