/*
 * Gives three view IDs and one drawable ID shorter constant names for this package.
 */
package app.privacy.ui;

// 隐私模块使用的资源 ID。
public final class ExtraIds {
    public static final int EXTRA_FIRST = R.id.extra_first;
    public static final int EXTRA_SECOND = R.id.extra_second;
    public static final int EXTRA_THIRD = R.id.extra_third;
    public static final int avatar_placeholder = R.drawable.avatar_placeholder;
}
