/*
 * Static helpers for hex conversion in both directions, minute-precision time formatting, hiding
 * the soft keyboard and debouncing clicks. The keyboard helpers go from activity to window to a
 * focused view, ending at the input method service from the application context. isFastClick keeps
 * its last accepted time in a shared static field.
 */
package app.nfc;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

import androidx.annotation.NonNull;

import com.lanbenia.nfc.InitApp;

import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * Desc: 其它辅助类
 */
public class MiscUtils {

    public static String bytesToHex(byte[] data) {
        StringBuilder buf = new StringBuilder();
        if (data != null) {
            // Masking with 0xff stops sign extension, so byte -1 becomes "FF"; null input gives an
            // empty string.
            for (byte b : data) {
                buf.append(String.format("%02X", b & 0xff));
            }
        }
        return buf.toString();
    }

    public static String formatTime(long timestamp) {
        Date date = new Date(timestamp);
        // Uses the default locale and time zone; a new formatter per call means no formatter state
        // is shared between threads.
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm");
        return sdf.format(date);
    }

    public static byte[] hexToBytes(String hex) {
        // Rejects null, odd length, any non-hex character and strings with no characters. For
        // example, "0aFF" passes and yields the bytes 0x0A and 0xFF.
        if (hex == null || hex.length() % 2 != 0 || !hex.matches("[0-9A-Fa-f]+")) {
            return null; // 合法性检查
        }
        byte[] bytes = new byte[hex.length() / 2];
        try {
            for (int i = 0; i < hex.length(); i += 2) {
                bytes[i / 2] = (byte) ((Character.digit(hex.charAt(i), 16) << 4)
                        + Character.digit(hex.charAt(i + 1), 16));
            }
        } catch (Exception ignore) {
        }
        return bytes;
    }

    /**
     * 隐藏软键盘
     */
    public static void hideKeyboard(@NonNull final Activity activity) {
        hideKeyboardFromWindow(activity.getWindow());
    }

    /**
     * 隐藏软键盘
     */
    public static void hideKeyboardFromWindow(@NonNull final Window window) {
        View view=window.getCurrentFocus();
        // With nothing focused there is no window token to hide from. A zero-sized EditText tagged
        // keyboardTagView is added to the decor view once, found again by its tag on later calls,
        // and focused.
        if (view == null) {
            View tempView = window.getDecorView();
            tempView= tempView.findViewWithTag("keyboardTagView");
            if (tempView == null) {
                ViewGroup decorView = (ViewGroup) window.getDecorView();
                tempView = new EditText(window.getContext());
                tempView.setTag("keyboardTagView");
                decorView.addView(tempView, 0, 0);
            }
            view=tempView;
            view.requestFocus();
        }
        hideSoftInput(view);
    }

    /**
     * 隐藏键盘
     */
    public static void hideSoftInput(@NonNull final View view) {
        final InputMethodManager imm = (InputMethodManager) InitApp.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm == null){
            return;
        }
        imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
    }

    public static long lastClickTime = 0L;

    /**
     * 防止按钮重复点击
     */
    public static boolean isFastClick() {
        boolean flag = true;
        long currentClickTime = System.currentTimeMillis();
        // Only accepted clicks update lastClickTime. With clicks at 1000, 1300 and 1600 ms, the
        // 1300 click returns true (300 ms gap) and the 1600 click returns false (600 ms after
        // 1000).
        if (Math.abs(currentClickTime - lastClickTime) >= 500) {
            flag = false;
            lastClickTime = currentClickTime;
        }
        return flag;
    }

}
