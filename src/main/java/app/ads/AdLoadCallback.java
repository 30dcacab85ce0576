/*
 * Single-method callback receiving one boolean that reports whether loading succeeded.
 */
package app.ads;

public interface AdLoadCallback {
    void onLoad(boolean success);
}
