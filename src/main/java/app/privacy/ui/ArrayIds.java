package app.privacy.ui;

// 隐私模块使用的资源 ID。
public final class ArrayIds {
    public static final int ARRAY;

    static {
        ARRAY = 2130903264;
    }
}
