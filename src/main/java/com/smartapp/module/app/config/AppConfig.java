package com.smartapp.module.app.config;

import android.app.Activity;
import android.content.Context;

import app.privacy.ui.R;

/**
 * App-wide settings that the framework reads: the channel, the main screen and the server base URL.
 */
public class AppConfig {

    public String channel;
    public Class<? extends Activity> mainActivity;
    /**
     * Base URL of the sign-in and remote-config server, from the string resource server_base_url.
     */
    public String serverUrl;

    public AppConfig(Context context) {
        serverUrl = context.getString(R.string.server_base_url);
    }
}
