package com.lanbenia.nfc.ui.activity;

import android.os.Bundle;
import android.widget.TextView;

import app.nfc.MifareReader;
import app.nfc.MiscUtils;
import app.nfc.NfcHelper;

import com.blankj.utilcode.util.ToastUtils;
import com.lanbenia.nfc.NFCBaseActivity;
import com.lanbenia.nfc.R;
import com.lanbenia.nfc.data.model.MFCInfo;

import java.io.IOException;
import java.util.Map;

/**
 * Writes the card in EXTRA_TEMP_READ_TAG onto a blank CUID card: block 0 with the UID, every
 * other stored data block; sector trailers are left as they are.
 */
public class WirteTagActivity extends NFCBaseActivity {

    public MFCInfo cardInfo;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_write_tag);
        findViewById(R.id.header_back).setOnClickListener(v -> finish());
        if (checkIntentExtras()) {
            cardInfo = (MFCInfo) getIntent().getSerializableExtra("EXTRA_TEMP_READ_TAG");
        }
        if (cardInfo == null) {
            finish();
            return;
        }
        ((TextView) findViewById(R.id.write_card_name)).setText(cardInfo.getName());
        ((TextView) findViewById(R.id.write_card_uid)).setText("ID:" + MiscUtils.bytesToHex(cardInfo.getUID()));
    }

    @Override
    public void onCardData(byte[] data) {
        writeCard();
    }

    /**
     * UID, BCC (4-byte UIDs only), then SAK and ATQA from the command header, zero-padded to 16
     * bytes; null when the UID length and size have no header.
     */
    public final byte[] buildBlock0() {
        byte[] uid = cardInfo.getUID();
        byte[] header = MiscUtils.hexToBytes(NfcHelper.buildCommandHeader(uid.length, cardInfo.getSize()));
        if (header == null) {
            return null;
        }
        byte[] block = new byte[16];
        System.arraycopy(uid, 0, block, 0, uid.length);
        int pos = uid.length;
        if (uid.length == 4) {
            block[pos++] = NfcHelper.xorChecksum(uid);
        }
        System.arraycopy(header, 0, block, pos, header.length);
        return block;
    }

    public final void writeCard() {
        byte[] block0 = buildBlock0();
        if (block0 == null) {
            ToastUtils.showShort("不支持该卡片类型");
            return;
        }
        MifareReader reader = NfcHelper.connectCard();
        if (reader == null) {
            return;
        }
        try {
            if (cardInfo.getDetailInfo() != null) {
                for (Map.Entry<Integer, String[]> entry : cardInfo.getDetailInfo().entrySet()) {
                    int sector = entry.getKey();
                    if (sector >= reader.getSectorCount()) {
                        continue;
                    }
                    int first = reader.firstBlockOf(sector);
                    // The last block of a sector is its trailer and is never written.
                    int dataBlocks = Math.min(entry.getValue().length, reader.blockCountOf(sector)) - 1;
                    for (int i = 0; i < dataBlocks; i++) {
                        byte[] row = MiscUtils.hexToBytes(entry.getValue()[i]);
                        if (first + i != 0 && row != null && row.length == 16) {
                            reader.writeBlock(first + i, row);
                        }
                    }
                }
            }
            reader.writeBlock(0, block0);
            ToastUtils.showShort("写卡成功");
        } catch (IOException e) {
            ToastUtils.showShort("写卡失败，请确认使用空白CUID卡");
        } finally {
            reader.close();
        }
    }
}
