/*
 * Single-method callback receiving one boolean that reports initialization success.
 */
package app.ads;

public interface AdInitCallback {
    void onInit(boolean success);
}
