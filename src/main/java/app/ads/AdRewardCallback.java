/*
 * Single-method callback receiving one boolean that reports whether a reward was granted.
 */
package app.ads;

public interface AdRewardCallback {
    void onReward(boolean rewarded);
}
