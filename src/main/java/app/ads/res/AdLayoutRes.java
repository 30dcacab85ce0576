/*
 * Holds a single compile-time int constant, layoutId, for other code to reference.
 */
package app.ads.res;

public final class AdLayoutRes {
    public static final int layoutId = 2131427472;
}
