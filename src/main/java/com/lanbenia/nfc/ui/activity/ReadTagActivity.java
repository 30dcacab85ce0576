package com.lanbenia.nfc.ui.activity;

import android.content.Intent;
import android.os.Bundle;

import app.nfc.MifareReader;
import app.nfc.MiscUtils;
import app.nfc.NfcHelper;
import app.store.MfcInfoStore;
import app.ui.dialog.NfcCardDialog;

import com.blankj.utilcode.util.ToastUtils;
import com.lanbenia.nfc.NFCBaseActivity;
import com.lanbenia.nfc.R;
import com.lanbenia.nfc.data.event.UpdateCardListEvent;
import com.lanbenia.nfc.data.model.MFCInfo;

import org.greenrobot.eventbus.EventBus;

import java.io.IOException;
import java.util.HashMap;

/**
 * Waits for a card; the dialog's action reads every sector with the default key, saves the card
 * and opens its details.
 */
public class ReadTagActivity extends NFCBaseActivity {

    public NfcCardDialog cardDialog;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_read_tag);
        findViewById(R.id.header_back).setOnClickListener(v -> finish());
    }

    @Override
    public void onCardData(byte[] data) {
        if (cardDialog != null && cardDialog.isShowing()) {
            cardDialog.dismiss();
        }
        cardDialog = new NfcCardDialog(this, MiscUtils.bytesToHex(data), dialog -> {
            dialog.dismiss();
            readCard();
        });
        cardDialog.show();
    }

    public final void readCard() {
        MifareReader reader = NfcHelper.connectCard();
        if (reader == null) {
            return;
        }
        try {
            HashMap<String, MFCInfo> saved = MfcInfoStore.getMfcInfoMap();
            String name = "门禁卡" + (saved == null ? 1 : saved.size() + 1);
            MFCInfo info = new MFCInfo(name, NfcHelper.tagId, reader.getSize(),
                    reader.getSectorCount(), reader.getBlockCount());
            info.setDetailInfo(reader.readAllSectors());
            info.setAddTs(System.currentTimeMillis());
            MfcInfoStore.saveMfcInfo(info);
            EventBus.getDefault().post(new UpdateCardListEvent());
            Intent intent = new Intent(this, CardDetailActivity.class);
            intent.putExtra("EXTRA_TEMP_READ_TAG", info);
            intent.putExtra("EXTRA_TO_DETAIL_FROM", "EXTRA_TO_DETAIL_FROM_READ");
            startWithTransition(intent);
        } catch (IOException e) {
            ToastUtils.showShort("读卡失败，请保持卡片贴近手机");
        } finally {
            reader.close();
        }
    }
}
