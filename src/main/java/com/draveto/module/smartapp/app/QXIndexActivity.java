package com.draveto.module.smartapp.app;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;

import com.draveto.module.smartapp.base.BaseActivity;
import com.smartapp.module.app.config.AppConfig;

import app.ads.AdManager;
import app.ads.AdProvider;
import app.common.module.util.PreferenceUtils;
import app.privacy.ui.PrivacyDialogFragment;
import app.remote.RemoteConfig;

/**
 * Splash: asks for privacy consent on the first start, fetches the remote config, shows the splash
 * ad and opens the main screen.
 */
public class QXIndexActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (!PreferenceUtils.hasKey(this, "first_open_timestamp")) {
            PreferenceUtils.putLong(this, "first_open_timestamp", System.currentTimeMillis());
        }
        if (PreferenceUtils.getBoolean(this, "privacy_agreed", false)) {
            fetchConfig();
            return;
        }
        PrivacyDialogFragment dialog = new PrivacyDialogFragment();
        dialog.setListener(new PrivacyDialogFragment.PrivacyDialogListener() {
            @Override
            public void onAgree() {
                PreferenceUtils.putBoolean(QXIndexActivity.this, "privacy_agreed", true);
                fetchConfig();
            }

            @Override
            public void onDecline() {
                finish();
            }
        });
        dialog.show(getSupportFragmentManager(), "PrivacyDialog");
    }

    /**
     * A failed fetch still goes on to the main screen.
     */
    public void fetchConfig() {
        AppConfig config = QXApplication.getConfig();
        int versionCode = 0;
        try {
            versionCode = getPackageManager().getPackageInfo(getPackageName(), 0).versionCode;
        } catch (PackageManager.NameNotFoundException ignore) {
        }
        new RemoteConfig(this).fetchRemoteConfig(config.serverUrl, config.channel, versionCode, result -> openMain());
    }

    public void openMain() {
        AdProvider provider = AdManager.createProvider();
        provider.setActivity(this);
        provider.showDefaultSplashAd(this);
        startActivity(new Intent(this, QXApplication.getConfig().mainActivity));
        finish();
    }
}
