/*
 * Single-method callback receiving one boolean that reports whether showing succeeded.
 */
package app.ads;

public interface AdShowCallback {
    void onShow(boolean success);
}
