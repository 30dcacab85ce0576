package app.nfc;

import static app.nfc.MiscUtils.bytesToHex;
import static app.nfc.MiscUtils.hexToBytes;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.nfc.NfcAdapter;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.view.*;
import android.widget.*;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.DialogFragment;

import app.store.MfcInfoStore;
import app.stub.nfc.FakeMifareCard;

import com.lanbenia.nfc.R;
import com.lanbenia.nfc.data.event.UpdateCardListEvent;
import com.lanbenia.nfc.data.model.MFCInfo;
import com.lanbenia.nfc.ui.activity.*;

import org.greenrobot.eventbus.EventBus;
import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.*;

import java.util.HashMap;

@RunWith(RobolectricTestRunner.class)
public class NfcTest {
    static final String UID = "0A1B2C3E", B0 = UID + "030804000000000000000000", DATA = "00112233445566778899AABBCCDDEEFF",
            KEYS = "A0A1A2A3A4A5FF078069B0B1B2B3B4B5", TRAILER = "FFFFFFFFFFFFFF078069FFFFFFFFFFFF";

    @Before
    public void phone() {
        // The phone's part: NFC hardware, switched on.
        shadowOf(app().getPackageManager()).setSystemFeature(PackageManager.FEATURE_NFC, true);
        shadowOf(NfcAdapter.getDefaultAdapter(app())).setEnabled(true);
        MfcInfoStore.getPrefs().clear(true);
    }

    static Application app() {
        return RuntimeEnvironment.getApplication();
    }

    static MFCInfo card(String name, String uid, long ts, boolean withSectors) {
        MFCInfo info = new MFCInfo(name, hexToBytes(uid), 1024, 16, 64);
        info.setAddTs(ts);
        if (withSectors) {
            info.setDetailInfo(new HashMap<>());
            for (int s = 0; s < 3; s++) {
                info.getDetailInfo().put(s, new String[]{s == 0 ? B0 : DATA, DATA, DATA, KEYS});
            }
        }
        return info;
    }

    static CardDetailActivity detail(MFCInfo card) {
        Intent i = new Intent(app(), CardDetailActivity.class).putExtra("EXTRA_TEMP_READ_TAG", card)
                .putExtra("EXTRA_TO_DETAIL_FROM", "EXTRA_TO_DETAIL_FROM_LIST");
        return Robolectric.buildActivity(CardDetailActivity.class, i).setup().get();
    }

    static void click(View v) {
        MiscUtils.lastClickTime = 0;
        v.performClick();
        shadowOf(android.os.Looper.getMainLooper()).idle();
    }

    static void menu(CardDetailActivity a, int id) {
        click(a.moreButton);
        click(shadowOf(app()).getLatestPopupWindow().getContentView().findViewById(id));
    }

    static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    // ToastUtils puts its text in a custom view.
    static String toast() {
        return text(ShadowToast.getLatestToast().getView(), android.R.id.message);
    }

    static String next(AppCompatActivity a) {
        return shadowOf(a).peekNextStartedActivity().getComponent().getClassName();
    }

    // The pay-or-reward dialog's reward button; the default ad provider rewards.
    static void reward(AppCompatActivity a) {
        DialogFragment f = (DialogFragment) a.getSupportFragmentManager().findFragmentByTag("PayOrRewardDialog");
        click(f.requireView().findViewById(R.id.button_reward));
    }

    // Holds a tag to the read screen and presses the dialog's action.
    static ReadTagActivity read(Intent tag) {
        ActivityController<ReadTagActivity> c = Robolectric.buildActivity(ReadTagActivity.class).setup();
        assertSame(c.get(), shadowOf(NfcAdapter.getDefaultAdapter(c.get())).getEnabledActivity());
        c.newIntent(tag);
        Dialog d = ShadowDialog.getLatestDialog();
        assertEquals("检测到NFC卡 UID:" + bytesToHex(NfcHelper.tagId), text(d.getWindow().getDecorView(), R.id.nfc_card_uid));
        click(d.findViewById(R.id.nfc_card_action));
        return c.get();
    }

    @Test
    public void readCardSavesItAndShowsDetail() {
        CardListActivity list = Robolectric.buildActivity(CardListActivity.class).setup().get();
        FakeMifareCard tag = new FakeMifareCard(hexToBytes(UID));
        tag.blocks[9] = hexToBytes(DATA);
        ReadTagActivity a = read(tag.present());

        MFCInfo saved = MfcInfoStore.getMfcInfoMap().get(UID);
        assertEquals(16, saved.getDetailInfo().size());
        assertArrayEquals(new String[]{"0".repeat(32), DATA, "0".repeat(32), TRAILER}, saved.getDetailInfo().get(2));
        assertEquals(1, list.cards.size());
        CardDetailActivity d = Robolectric.buildActivity(CardDetailActivity.class, shadowOf(a).getNextStartedActivity()).setup().get();
        assertEquals(View.GONE, d.moreButton.getVisibility());
        assertEquals(17, d.sectorAdapter.getItemCount());

        a.onNewIntent(new Intent());
        assertEquals("读取卡错误", toast());
        read(FakeMifareCard.nfcAOnly(hexToBytes("04112233")));
        assertEquals("尚未发现卡", toast());
    }

    @Test
    public void readLeavesOutSectorsNoDefaultKeyOpens() {
        FakeMifareCard tag = new FakeMifareCard(hexToBytes(UID));
        tag.blocks[25] = hexToBytes(DATA);
        tag.blocks[27] = hexToBytes("A0A1A2A3A4A5FF078069FFFFFFFFFFFF");
        tag.blocks[31] = hexToBytes(KEYS);
        ReadTagActivity a = read(tag.present());

        HashMap<Integer, String[]> sectors = MfcInfoStore.getMfcInfoMap().get(UID).getDetailInfo();
        assertEquals(15, sectors.size());
        assertEquals(DATA, sectors.get(6)[1]);
        assertFalse(sectors.containsKey(7));
        CardDetailActivity d = Robolectric.buildActivity(CardDetailActivity.class, shadowOf(a).getNextStartedActivity()).setup().get();
        assertEquals(16, d.sectorAdapter.getItemCount());
    }

    @Test
    public void listSelectsCopiesAndOpens() {
        MfcInfoStore.saveMfcInfo(card("后加", UID, 200, true));
        MfcInfoStore.saveMfcInfo(card("先加", "11223344", 100, true));
        CardListActivity a = Robolectric.buildActivity(CardListActivity.class).setup().get();
        View row0 = a.cardList.getChildAt(0), row1 = a.cardList.getChildAt(1);
        assertEquals("先加", text(row0, R.id.item_card_name));
        assertEquals("ID:" + UID, text(row1, R.id.item_card_uid));
        assertEquals(R.drawable.card_bg2, shadowOf(row1.getBackground()).getCreatedFromResId());

        click(row1);
        assertEquals(View.VISIBLE, a.cardList.getChildAt(1).findViewById(R.id.item_border).getVisibility());
        assertEquals("复制该卡片", a.copyButton.getText().toString());
        click(a.copyButton);
        reward(a);
        assertEquals(WirteTagActivity.class.getName(), next(a));
        assertEquals("后加", ((MFCInfo) shadowOf(a).getNextStartedActivity().getSerializableExtra("EXTRA_TEMP_READ_TAG")).getName());

        click(row0.findViewById(R.id.item_view_detail));
        assertEquals("EXTRA_TO_DETAIL_FROM_LIST", shadowOf(a).getNextStartedActivity().getStringExtra("EXTRA_TO_DETAIL_FROM"));
        click(a.shopButton);
        TextView agreement = ShadowDialog.getLatestDialog().findViewById(R.id.agreement_text);
        ((Spanned) agreement.getText()).getSpans(0, 99, ClickableSpan.class)[0].onClick(agreement);
        assertEquals(Intent.ACTION_VIEW, shadowOf(a).getNextStartedActivity().getAction());

        MfcInfoStore.saveMfcInfoMap(null);
        EventBus.getDefault().post(new UpdateCardListEvent());
        click(a.readTagButton);
        assertEquals(ReadTagActivity.class.getName(), next(a));
    }

    @Test
    public void detailRenamesRewritesAndDeletes() {
        MfcInfoStore.saveMfcInfo(card("门禁卡1", UID, 100, true));
        CardListActivity list = Robolectric.buildActivity(CardListActivity.class).setup().get();
        CardDetailActivity a = detail(card("门禁卡1", UID, 100, true));
        assertEquals("1024byte", text(a.headerView, R.id.header_size));
        assertEquals(4, a.sectorAdapter.getItemCount());
        assertTrue(((ViewGroup) a.findViewById(R.id.ad_view_container)).getChildCount() > 0);
        assertTrue(a.interstitialReady);

        for (String[] nameAndToast : new String[][]{{" ", "名称不可为空"}, {"家门", "修改成功！"}}) {
            menu(a, R.id.action_btn_second);
            Dialog edit = ShadowDialog.getLatestDialog();
            ((EditText) edit.findViewById(R.id.edit_dialog_edit)).setText(nameAndToast[0]);
            click(edit.findViewById(R.id.confirm_dialog_ok));
            assertEquals(nameAndToast[1], toast());
        }
        assertEquals("家门", MfcInfoStore.getMfcInfoMap().get(UID).getName());
        assertEquals("家门", text(a.headerView, R.id.header_card_name));

        menu(a, R.id.action_btn_first);
        reward(a);
        WirteTagActivity w = Robolectric.buildActivity(WirteTagActivity.class, shadowOf(a).getNextStartedActivity()).setup().get();
        assertEquals("家门", text(w.getWindow().getDecorView(), R.id.write_card_name));

        menu(a, R.id.action_btn_third);
        click(ShadowDialog.getLatestDialog().findViewById(R.id.confirm_dialog_ok));
        assertTrue(MfcInfoStore.getMfcInfoMap().isEmpty());
        assertEquals(View.VISIBLE, list.emptyView.getVisibility());
        assertTrue(a.isFinishing());
    }

    @Test
    public void writeCopiesOntoBlankCard() {
        Intent i = new Intent(app(), WirteTagActivity.class).putExtra("EXTRA_TEMP_READ_TAG", card("门禁卡1", UID, 100, true));
        FakeMifareCard blank = new FakeMifareCard(hexToBytes("04A1B2C3"));
        Robolectric.buildActivity(WirteTagActivity.class, i).setup().newIntent(blank.present());
        assertEquals("写卡成功", toast());
        assertEquals(B0, bytesToHex(blank.blocks[0]));
        assertEquals(DATA, bytesToHex(blank.blocks[10]));
        assertEquals(TRAILER, bytesToHex(blank.blocks[7]));

        read(blank.present());
        assertEquals(DATA, MfcInfoStore.getMfcInfoMap().get(UID).getDetailInfo().get(2)[2]);
    }

    @Test
    public void hexChecksumAndCommandHeaders() {
        for (String bad : new String[]{"ABC", "", "0G", null}) {
            assertNull(bad, hexToBytes(bad));
        }
        assertEquals("0AFF1B", bytesToHex(hexToBytes("0aFf1B")));
        assertEquals(0x03, NfcHelper.xorChecksum(hexToBytes(UID)));
        int[] sizes = {320, 1024, 2048, 4096};
        String[] four = {"090400", "080400", "080400", "180200"}, seven = {"094400", "084400", "084400", "184200"};
        for (int i = 0; i < 4; i++) {
            assertEquals(four[i], NfcHelper.buildCommandHeader(4, sizes[i]));
            assertEquals(seven[i], NfcHelper.buildCommandHeader(7, sizes[i]));
        }
        assertNull(NfcHelper.buildCommandHeader(10, 1024));
        assertNull(NfcHelper.buildCommandHeader(4, 512));
    }

    @Test
    public void storeKeysByUidAndRenameSkipsUnsavedCard() {
        assertNull(MfcInfoStore.getMfcInfoMap());
        MfcInfoStore.saveMfcInfo(card("旧", UID, 1, false));
        MfcInfoStore.saveMfcInfo(card("新", UID, 2, false));
        assertEquals(1, MfcInfoStore.getMfcInfoMap().size());
        assertEquals("新", MfcInfoStore.getMfcInfoMap().get(UID).getName());

        // Unsaved, no detail map: header only; a rename stores and shows nothing.
        CardDetailActivity a = detail(card("未存", "09090909", 3, false));
        assertEquals(1, a.sectorAdapter.getItemCount());
        a.showRenameDialog();
        ((EditText) ShadowDialog.getLatestDialog().findViewById(R.id.edit_dialog_edit)).setText("改");
        click(ShadowDialog.getLatestDialog().findViewById(R.id.confirm_dialog_ok));
        assertEquals(0, ShadowToast.shownToastCount());
        assertEquals("新", MfcInfoStore.getMfcInfoMap().get(UID).getName());
        // Without the card or its source the screen only closes.
        assertTrue(Robolectric.buildActivity(CardDetailActivity.class).setup().get().isFinishing());
    }
}
