/*
 * Holds two integer resource IDs for this module's UI code.
 */
package app.privacy.ui;

// 隐私模块使用的资源 ID。
public final class ArrayIds {
    public static final int ARRAY;
    public static final int code_button_text_color = R.attr.code_button_text_color;

    static {
        ARRAY = 2130903264;
    }
}
