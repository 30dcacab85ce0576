/*
 * Opens files under the app's assets through the AssetManager.
 */
package app.util;

import android.content.Context;

import com.blankj.utilcode.util.ConvertUtils;

import java.io.IOException;
import java.io.InputStream;

/**
 * 读取 assets 中的文件。
 */
public class AssetUtils {

    /**
     * assets 中是否有这个文件。
     */
    public static boolean exists(Context context, String path) {
        // Existence is tested by opening and closing a stream; any IOException counts as absent.
        try (InputStream in = context.getAssets().open(path)) {
            return true;
        } catch (IOException e) {
            return false;
        }
    }

    /**
     * 以 UTF-8 读取整个文件；文件不存在或读取失败时返回空字符串。
     */
    public static String readText(Context context, String path) {
        try (InputStream in = context.getAssets().open(path)) {
            return ConvertUtils.inputStream2String(in, "UTF-8");
        } catch (IOException e) {
            // Empty, missing and unreadable files all give an empty string; use exists to tell
            // them apart.
            return "";
        }
    }
}
