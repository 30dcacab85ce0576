package com.draveto.module.smartapp.style.defaultstyle.user.ui;

import android.os.Bundle;

import androidx.navigation.NavController;
import androidx.navigation.NavGraph;
import androidx.navigation.fragment.NavHostFragment;

import com.draveto.module.smartapp.base.BaseActivity;

import app.common.module.ui.style.defaults.user.store.UserInfoStore;
import app.privacy.ui.R;

/**
 * The user centre: hosts the sign-in, register, reset-password and personal-info steps in one
 * navigation graph. Callers pass extra_mode (2: return extra_is_login, 3: close after sign-in,
 * otherwise go on to personal info) and extra_position (where it was opened from).
 */
public class UserCenterActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_user_center);
        NavHostFragment host = (NavHostFragment) getSupportFragmentManager().findFragmentById(R.id.nav_host_fragment);
        NavController navController = host.getNavController();
        NavGraph graph = navController.getNavInflater().inflate(R.xml.user_center_navigation);
        // Signed in starts at personal info, signed out at the WeChat login.
        graph.setStartDestination(UserInfoStore.isLoggedIn(this)
                ? R.id.user_center_personal_info : R.id.user_center_wechat_login);
        navController.setGraph(graph);
    }
}
