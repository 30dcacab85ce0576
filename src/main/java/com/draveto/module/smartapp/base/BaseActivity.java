package com.draveto.module.smartapp.base;

import android.os.Bundle;
import android.util.Log;

import androidx.appcompat.app.AppCompatActivity;

import app.ads.AdManager;
import app.ads.AdProvider;
import app.privacy.ui.PayOrRewardDialogFragment;

/**
 * Framework base screen: its own ad provider, the pay-or-reward gate and event reports.
 */
public class BaseActivity extends AppCompatActivity {

    public interface RewardCallback {
        void onReward();
    }

    public AdProvider adProvider;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        adProvider = AdManager.createProvider();
        adProvider.setActivity(this);
    }

    public AdProvider getAdProvider() {
        return adProvider;
    }

    /**
     * Asks the user to pay or watch a rewarded ad before the action at this position.
     */
    public void showRewardAd(String position, RewardCallback callback) {
        PayOrRewardDialogFragment dialog = new PayOrRewardDialogFragment();
        dialog.setPosition(position);
        dialog.setListener(result -> {
            if (result) {
                callback.onReward();
            }
        });
        dialog.show(getSupportFragmentManager(), "PayOrRewardDialog");
    }

    /**
     * There is no analytics SDK: the event is written to the log.
     */
    public void reportEvent(String event) {
        Log.i("Event", event);
    }

    @Override
    protected void onDestroy() {
        adProvider.destroy();
        super.onDestroy();
    }
}
