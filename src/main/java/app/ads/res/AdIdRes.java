/*
 * Holds a single compile-time int constant, resId, for other code to reference.
 */
package app.ads.res;

public final class AdIdRes {
    public static final int resId = 2131231225;
}
