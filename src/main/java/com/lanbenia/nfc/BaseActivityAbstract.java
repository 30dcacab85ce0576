package com.lanbenia.nfc;

import android.content.Intent;
import android.os.Bundle;

import app.activity.ActivityStack;
import app.nfc.MiscUtils;

import com.draveto.module.smartapp.app.QXActivity;

import org.greenrobot.eventbus.EventBus;

/**
 * Every screen is pushed onto ActivityStack when created and removed once in release.
 */
public abstract class BaseActivityAbstract extends QXActivity {

    public boolean released = false;

    private void releaseResources() {
        MiscUtils.hideKeyboard(this);
    }

    @Override
    public void finish() {
        finishWithAnimation(true);
    }

    /**
     * The released flag makes this run once, whether it is reached from onStop while finishing or
     * later from onDestroy.
     */
    public final void release() {
        if (released) {
            return;
        }
        released = true;
        onCleanup();
        ActivityStack.getInstance().remove(this);
        // Only screens that registered themselves, such as CardListActivity, are unregistered.
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
    }

    public void finishWithAnimation(boolean withAnimation) {
        // The keyboard is always hidden on the main thread, even when finish is called from
        // another thread.
        InitApp.runOnMainThread(this::releaseResources);
        super.finish();
        // The close transition is skipped when at most one screen is tracked on the stack.
        if (withAnimation && ActivityStack.getInstance().getActivityCount() > 1) {
            overridePendingTransition(R.anim.activity_close_in, R.anim.activity_close_out);
        }
    }

    public void startWithTransition(Intent intent) {
        startActivity(intent);
        overridePendingTransition(R.anim.activity_open_in, R.anim.activity_open_out);
    }


    /**
     * 检测传入的intent中包含的数据
     * 如果invalid 则调用finishWithAnimation(false)退出
     *
     * @return 始终返回 true
     */
    public boolean checkIntentExtras() {
        Intent intent = getIntent();
        if (intent == null || intent.getExtras() == null) {
            finishWithAnimation(false);
        }
        return true;
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        if (ActivityStack.getInstance().getActivityCount() > 1) {
            overridePendingTransition(R.anim.activity_close_in, R.anim.activity_close_out);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ActivityStack.getInstance().push(this);
    }

    abstract public void onCleanup();

    @Override
    public void onDestroy() {
        release();
        super.onDestroy();
    }

    @Override
    public void onStop() {
        // Releasing early while finishing drops this screen from the stack and the bus before
        // onDestroy, whose own call then returns at once.
        if (isFinishing()) {
            release();
        }
        super.onStop();
    }
}
