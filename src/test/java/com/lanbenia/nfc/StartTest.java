package com.lanbenia.nfc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import androidx.fragment.app.DialogFragment;

import app.privacy.ui.PrivacySettingsFragment;
import app.privacy.ui.ViewIds;

import com.draveto.module.smartapp.base.SmartFragmentActivity;
import com.draveto.module.smartapp.style.defaultstyle.user.ui.UserCenterActivity;
import com.lanbenia.nfc.ui.activity.CardListActivity;
import com.lanbenia.nfc.ui.activity.MainActivity;
import com.lanbenia.nfc.ui.activity.ReadTagActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class StartTest {

    private static DialogFragment privacyDialog(IndexActivity activity) {
        return (DialogFragment) activity.getSupportFragmentManager().findFragmentByTag("PrivacyDialog");
    }

    @Test
    public void agreeingOnceReachesMainAndIsNotAskedAgain() throws Exception {
        IndexActivity first = Robolectric.buildActivity(IndexActivity.class).setup().get();
        privacyDialog(first).getDialog().findViewById(ViewIds.button_pay).performClick();
        TestSupport.waitFor(() -> shadowOf(first).peekNextStartedActivity() != null);
        assertTrue(first.isFinishing());

        IndexActivity second = Robolectric.buildActivity(IndexActivity.class).setup().get();
        assertNull(privacyDialog(second));
        TestSupport.waitFor(() -> shadowOf(second).peekNextStartedActivity() != null);
        assertEquals(MainActivity.class.getName(), shadowOf(second).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void decliningFinishesWithoutMain() {
        IndexActivity activity = Robolectric.buildActivity(IndexActivity.class).setup().get();
        privacyDialog(activity).getDialog().findViewById(ViewIds.button_cancel).performClick();
        assertTrue(activity.isFinishing());
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void mainEntriesOpenTheirScreens() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.main_read_card).performClick();
        assertEquals(ReadTagActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        main.findViewById(R.id.main_card_list).performClick();
        assertEquals(CardListActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        main.findViewById(R.id.main_privacy_settings).performClick();
        Intent settings = shadowOf(main).getNextStartedActivity();
        assertEquals(SmartFragmentActivity.class.getName(), settings.getComponent().getClassName());
        assertEquals(PrivacySettingsFragment.class.getName(), settings.getStringExtra("extra_fragment_class_name"));
        main.findViewById(R.id.main_user_center).performClick();
        Intent user = shadowOf(main).getNextStartedActivity();
        assertEquals(UserCenterActivity.class.getName(), user.getComponent().getClassName());
        assertEquals(1, user.getIntExtra("extra_mode", 0));
        assertEquals("main", user.getStringExtra("extra_position"));
    }
}
