/*
 * Reads the app's display label from its application info.
 */
package app.privacy.common;

import android.content.Context;

public class AppInfoUtils {

    /**
     * 应用名称（清单中 application 的 label）。
     */
    public static String getAppName(Context context) {
        // The label resolves through the package manager.
        return context.getApplicationInfo().loadLabel(context.getPackageManager()).toString();
    }
}
