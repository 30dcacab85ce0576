package com.lanbenia.nfc.ui.activity;

import android.content.Intent;
import android.os.Bundle;

import app.privacy.ui.PrivacySettingsFragment;

import com.draveto.module.smartapp.base.SmartFragmentActivity;
import com.draveto.module.smartapp.style.defaultstyle.user.ui.UserCenterActivity;
import com.lanbenia.nfc.BaseActivity;
import com.lanbenia.nfc.R;

/**
 * Home screen: read a card, the saved cards, the privacy settings and the user centre.
 */
public class MainActivity extends BaseActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        findViewById(R.id.main_read_card).setOnClickListener(v ->
                startWithTransition(new Intent(this, ReadTagActivity.class)));
        findViewById(R.id.main_card_list).setOnClickListener(v ->
                startWithTransition(new Intent(this, CardListActivity.class)));
        findViewById(R.id.main_privacy_settings).setOnClickListener(v ->
                startWithTransition(new Intent(this, SmartFragmentActivity.class)
                        .putExtra("extra_fragment_class_name", PrivacySettingsFragment.class.getName())));
        findViewById(R.id.main_user_center).setOnClickListener(v ->
                startWithTransition(new Intent(this, UserCenterActivity.class)
                        .putExtra("extra_mode", 1)
                        .putExtra("extra_position", "main")));
    }
}
