package com.lanbenia.nfc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.viewpager2.widget.ViewPager2;

import app.activity.ActivityStack;
import app.nfc.MiscUtils;
import app.ui.pager.FragmentListAdapter;

import com.lanbenia.nfc.ui.activity.CardListActivity;
import com.lanbenia.nfc.ui.activity.MainActivity;

import org.greenrobot.eventbus.EventBus;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.util.TimeZone;

@RunWith(RobolectricTestRunner.class)
public class SharedPartsTest {

    private final ActivityStack stack = ActivityStack.getInstance();

    @Before
    public void clearStack() {
        stack.activities.clear();
    }

    @Test
    public void screensAreTrackedAndReleasedOnce() {
        ActivityController<MainActivity> first = Robolectric.buildActivity(MainActivity.class).setup();
        ActivityController<MainActivity> second = Robolectric.buildActivity(MainActivity.class).setup();
        assertEquals(2, stack.getActivityCount());

        second.get().finish();
        assertEquals(R.anim.activity_close_out, shadowOf(second.get()).getPendingTransitionExitAnimationResourceId());
        second.pause().stop();
        assertEquals(1, stack.getActivityCount());
        second.destroy();
        assertEquals(1, stack.getActivityCount());
        assertSame(first.get(), stack.activities.peek());

        first.get().finish();
        assertNotEquals(R.anim.activity_close_out, shadowOf(first.get()).getPendingTransitionExitAnimationResourceId());
        first.pause().stop().destroy();
        assertEquals(0, stack.getActivityCount());
    }

    @Test
    public void finishActivityOfClassTakesTheNewestExactMatch() {
        MainActivity older = Robolectric.buildActivity(MainActivity.class).setup().get();
        MainActivity newer = Robolectric.buildActivity(MainActivity.class).setup().get();
        stack.finishActivityOfClass(BaseActivity.class);
        assertFalse(older.isFinishing() || newer.isFinishing());
        stack.finishActivityOfClass(MainActivity.class);
        assertTrue(newer.isFinishing());
        assertFalse(older.isFinishing());
    }

    @Test
    public void checkIntentExtrasClosesAScreenWithoutExtras() {
        MainActivity without = Robolectric.buildActivity(MainActivity.class).setup().get();
        without.checkIntentExtras();
        assertTrue(without.isFinishing());
        MainActivity with = Robolectric.buildActivity(MainActivity.class,
                new Intent().putExtra("k", 1)).setup().get();
        with.checkIntentExtras();
        assertFalse(with.isFinishing());
    }

    @Test
    public void releasedScreenLeavesTheEventBus() {
        ActivityController<CardListActivity> list = Robolectric.buildActivity(CardListActivity.class).setup();
        assertTrue(EventBus.getDefault().isRegistered(list.get()));
        list.get().finish();
        list.pause().stop();
        assertFalse(EventBus.getDefault().isRegistered(list.get()));
    }

    @Test
    public void fragmentListAdapterShowsFragmentsInOrder() {
        FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        ViewPager2 pager = new ViewPager2(activity);
        pager.setId(android.R.id.list);
        activity.setContentView(pager);
        FragmentListAdapter adapter = new FragmentListAdapter(activity);
        Fragment first = new Fragment();
        Fragment second = new Fragment();
        adapter.addFragment(first);
        adapter.addFragment(null);
        adapter.addFragment(second);
        pager.setAdapter(adapter);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(2, adapter.getItemCount());
        assertTrue(first.isResumed());
        pager.setCurrentItem(1, false);
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(second.isResumed());
    }

    @Test
    public void miscUtilsTimeAndFastClickWindow() {
        TimeZone.setDefault(TimeZone.getTimeZone("UTC"));
        assertEquals("1970-01-02 03:04", MiscUtils.formatTime(((24 + 3) * 60 + 4) * 60_000L));

        long now = System.currentTimeMillis();
        MiscUtils.lastClickTime = now - 400;
        assertTrue(MiscUtils.isFastClick());
        assertEquals(now - 400, MiscUtils.lastClickTime);
        MiscUtils.lastClickTime = now - 500;
        assertFalse(MiscUtils.isFastClick());
        assertTrue(MiscUtils.isFastClick());
    }

    @Test
    public void hideKeyboardWithAndWithoutFocus() {
        Activity blank = Robolectric.buildActivity(Activity.class).setup().get();
        InputMethodManager imm = (InputMethodManager) blank.getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.showSoftInput(blank.getWindow().getDecorView(), 0);
        MiscUtils.hideKeyboard(blank);
        assertFalse(shadowOf(imm).isSoftInputVisible());
        assertNotNull(blank.getWindow().getDecorView().findViewWithTag("keyboardTagView"));

        Activity editing = Robolectric.buildActivity(Activity.class).setup().get();
        EditText focused = new EditText(editing);
        editing.setContentView(focused);
        focused.requestFocus();
        imm.showSoftInput(focused, 0);
        MiscUtils.hideKeyboard(editing);
        assertFalse(shadowOf(imm).isSoftInputVisible());
        assertNull(editing.getWindow().getDecorView().findViewWithTag("keyboardTagView"));
    }
}
