/*
 * Holds two fixed integer resource IDs; PRIVACY_SETTINGS is the settings screen's preference XML.
 */
package app.privacy.ui;

// 隐私设置页使用的资源 ID。
public final class PreferenceIds {
    public static final int PRIVACY_SETTINGS;
    public static final int PRIVACY_SETTINGS_ALT;

    static {
        PRIVACY_SETTINGS = 2131951620;
        PRIVACY_SETTINGS_ALT = 2131951621;
    }
}
