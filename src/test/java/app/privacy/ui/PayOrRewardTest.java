/*
 * Robolectric tests of the dialogs that gate a feature behind a reward ad or a purchase: the
 * pay-or-reward dialog opened by BaseActivity.showRewardAd, the pay dialog, and the purchase
 * screen's answer. results collects each grant in order, true from the reward callback and
 * booleans from the pay listener. host keeps the current activity, so purchase() can read the
 * intent the dialog started and feed the result back. Dialog texts come from the
 * request_vip_permission_config entry in the remote_config preferences, chosen by position, with
 * built-in defaults otherwise. tearDown restores a default AdConfig and clears the click throttle,
 * so no test leaks into the next.
 */
package app.privacy.ui;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import app.ads.AdConfig;
import app.ads.AdManager;
import app.ads.AdsTest;
import app.nfc.MiscUtils;
import app.privacy.ui.vip.PurchaseActivity;
import app.store.MfcInfoStore;

import com.draveto.module.smartapp.base.BaseActivity;
import com.lanbenia.nfc.R;
import com.lanbenia.nfc.data.model.MFCInfo;
import com.lanbenia.nfc.ui.activity.CardListActivity;
import com.lanbenia.nfc.ui.activity.WirteTagActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class PayOrRewardTest {

    private static final String CONFIG = "{'position_list':[{'position':'ad_reward_write','pay_or_reward_dialog':"
            + "{'title':'复制@price','message':'m','button_reward':'r','button_pay':'付@price'},"
            + "'pay_dialog':{'title':'开通','message':'m','button_cancel':'不了','button_pay':'p','warning':'注意'}}]}";

    private final List<Boolean> results = new ArrayList<>();
    private BaseActivity host;

    @After
    public void tearDown() {
        // Resets the ad configuration shared through AdManager, which AdsTest.useFailingProvider
        // and the tests change.
        AdManager.setConfig(new AdConfig());
        // Clears the fast-click window, so the first click in the next test isn't ignored.
        MiscUtils.lastClickTime = 0;
    }

    @Test
    public void copyFromCardListWritesAfterReward() {
        // Stores one card, so the list shows exactly one row at adapter position 0.
        MfcInfoStore.saveMfcInfo(new MFCInfo("门禁卡", new byte[]{1, 2, 3, 4}, 1024, 16, 64));
        CardListActivity list = Robolectric.buildActivity(CardListActivity.class).setup().get();
        ((RecyclerView) list.findViewById(R.id.card_list)).findViewHolderForAdapterPosition(0).itemView.performClick();
        list.findViewById(R.id.list_bottom_copy_button).performClick();
        // Runs the posted work, so the reward dialog is attached before its button is looked up.
        idle();
        // Choosing the reward grants the feature, and the copy then starts the write screen
        // carrying the selected card.
        click(dialog(list), ViewIds.button_reward);

        Intent write = shadowOf(list).getNextStartedActivity();
        assertEquals(WirteTagActivity.class.getName(), write.getComponent().getClassName());
        assertEquals("门禁卡", ((MFCInfo) write.getSerializableExtra("EXTRA_TEMP_READ_TAG")).getName());
        ViewGroup banner = list.findViewById(R.id.ad_view_container);
        // The test ad provider fills the banner with a text naming the ad position.
        assertEquals("广告位：ad_banner_bottom", ((TextView) banner.getChildAt(0)).getText());
    }

    @Test
    public void textsFromRemoteConfigElseDefaults() {
        // Nothing is stored yet, so the title falls back to the default text.
        SharedPreferences remote = showRewardDialog().getSharedPreferences("remote_config", 0);
        assertEquals("使用该功能", text(dialog(host), ViewIds.title));

        // commit writes synchronously, so the next dialog reads the new config.
        remote.edit().putString("request_vip_permission_config", CONFIG).commit();
        PayOrRewardDialogFragment configured = dialog(showRewardDialog());
        assertEquals("复制", text(configured, ViewIds.title));
        assertEquals("复制6元", configured.buildDialogText(host, "6元").title);

        // Another position or bad JSON: defaults (no asset shipped).
        configured.setPosition("ad_reward_other");
        // No entry matches this position, so the default title is used.
        assertEquals("使用该功能", configured.buildDialogText(host, "").title);
        configured.setPosition("ad_reward_write");
        // Malformed JSON also falls back to the default, as no asset is shipped with one.
        remote.edit().putString("request_vip_permission_config", "{'position_list':[").commit();
        assertEquals("使用该功能", configured.buildDialogText(host, "").title);
    }

    @Test
    public void failedInterstitialStillGrants() {
        // With a failing provider, no banner is added, yet the reward still grants exactly once
        // and the dialog is dismissed.
        AdsTest.useFailingProvider();
        PayOrRewardDialogFragment dialog = dialog(showRewardDialog());
        assertEquals(0, ((ViewGroup) dialog.requireView().findViewById(ViewIds.ad_banner_container)).getChildCount());
        click(dialog, ViewIds.button_reward);
        assertEquals(List.of(true), results);
        assertFalse(dialog.isAdded());
    }

    @Test
    public void payGrantsOnlyWhenPurchaseAnswersPaid() {
        PayOrRewardDialogFragment dialog = dialog(showRewardDialog());
        // The first purchase screen answers with an unpaid result, so nothing is granted and the
        // dialog stays open.
        click(dialog, ViewIds.button_purchase);
        purchase();
        assertTrue(results.isEmpty());
        assertTrue(dialog.isAdded());

        // Only the next PurchaseActivity answers as paid.
        PurchaseActivity.answerPaidOnceInTest();
        click(dialog, ViewIds.button_purchase);
        purchase();
        assertEquals(List.of(true), results);
        assertFalse(dialog.isAdded());
    }

    @Test
    public void payDialogCancelAndPay() {
        host = Robolectric.buildActivity(BaseActivity.class).setup().get();
        host.getSharedPreferences("remote_config", 0).edit().putString("request_vip_permission_config", CONFIG).commit();
        // A pay dialog shown without a listener dismisses itself.
        PayDialogFragment noListener = new PayDialogFragment();
        noListener.show(host.getSupportFragmentManager(), null);
        idle();
        assertFalse(noListener.isAdded());

        PayDialogFragment first = showPayDialog();
        assertEquals("开通", text(first, ViewIds.title));
        assertEquals("注意", text(first, ViewIds.tv_warning));
        // Cancel reports false to the listener and closes the dialog.
        click(first, ViewIds.button_cancel);
        assertEquals(List.of(false), results);
        assertFalse(first.isAdded());

        PurchaseActivity.answerPaidOnceInTest();
        click(showPayDialog(), ViewIds.button_pay);
        purchase();
        // The earlier cancel stays first, so results keep their order.
        assertEquals(List.of(false, true), results);
    }

    private BaseActivity showRewardDialog() {
        host = Robolectric.buildActivity(BaseActivity.class).setup().get();
        // The reward callback only appends true, so an empty results list means nothing was
        // granted.
        host.showRewardAd("ad_reward_write", () -> results.add(true));
        idle();
        return host;
    }

    private PayDialogFragment showPayDialog() {
        PayDialogFragment dialog = new PayDialogFragment();
        dialog.setPosition("ad_reward_write");
        dialog.setListener(results::add);
        dialog.show(host.getSupportFragmentManager(), null);
        idle();
        return dialog;
    }

    /** The purchase screen answers the dialog's intent. */
    private void purchase() {
        // The dialog started the purchase screen through host, and the intent carries the ad
        // position.
        Intent intent = shadowOf(host).getNextStartedActivity();
        assertEquals("ad_reward_write", intent.getStringExtra("extra_position"));
        PurchaseActivity screen = Robolectric.buildActivity(PurchaseActivity.class, intent).setup().get();
        // The purchase screen answers and finishes during setup.
        assertTrue(screen.isFinishing());
        // Hands the screen's result code back to host as the answer to that same intent, with no
        // data, then runs the posted work.
        shadowOf(host).receiveResult(intent, shadowOf(screen).getResultCode(), null);
        idle();
    }

    private static PayOrRewardDialogFragment dialog(BaseActivity activity) {
        // Assumes the dialog is the first fragment on the activity.
        return (PayOrRewardDialogFragment) activity.getSupportFragmentManager().getFragments().get(0);
    }

    private static String text(Fragment fragment, int id) {
        return ((TextView) fragment.requireView().findViewById(id)).getText().toString();
    }

    private static void click(Fragment fragment, int id) {
        fragment.requireView().findViewById(id).performClick();
        idle();
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }
}
