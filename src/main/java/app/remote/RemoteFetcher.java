/*
 * Fetches one URL with a plain GET on a new named thread and reports a status code and body to a
 * callback.
 */
package app.remote;

import com.blankj.utilcode.util.ConvertUtils;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * 在后台线程中 GET 一个地址。
 */
public class RemoteFetcher {

    public interface Callback {
        /**
         * @param code HTTP 状态码；连接或读取失败时为负数
         * @param data 成功（2xx）时的响应内容，否则为 null
         */
        void onResult(int code, String data);
    }

    public static final int TIMEOUT_MS = 10000;

    public final String url;
    public final Callback callback;

    public RemoteFetcher(String url, Callback callback) {
        this.url = url;
        this.callback = callback;
    }

    public void start() {
        // Each call starts another thread and another request; the callback runs on that worker
        // thread, not the UI thread.
        new Thread(this::fetch, "RemoteFetcher").start();
    }

    private void fetch() {
        int code;
        String data = null;
        HttpURLConnection connection = null;
        try {
            connection = (HttpURLConnection) new URL(url).openConnection();
            connection.setConnectTimeout(TIMEOUT_MS);
            connection.setReadTimeout(TIMEOUT_MS);
            connection.setUseCaches(false);
            code = connection.getResponseCode();
            // 错误页面不是配置，只报告状态码。
            if (code >= 200 && code < 300) {
                try (InputStream in = connection.getInputStream()) {
                    data = ConvertUtils.inputStream2String(in, "UTF-8");
                }
            }
        } catch (Exception e) {
            // Failures after a status was read also end up here, replacing the status with -1: a
            // 200 whose body fails to read reports (-1, null), while a 404 reports (404, null).
            code = -1;
            data = null;
        } finally {
            if (connection != null) {
                connection.disconnect();
            }
        }
        // A null callback discards the result.
        if (callback != null) {
            callback.onResult(code, data);
        }
    }
}
