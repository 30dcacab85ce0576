/*
 * Single-method callback receiving one boolean that reports whether a rewarded load succeeded.
 */
package app.ads;

public interface AdRewardLoadCallback {
    void onRewardLoad(boolean success);
}
