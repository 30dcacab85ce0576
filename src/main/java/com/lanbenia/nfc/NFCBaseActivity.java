package com.lanbenia.nfc;

import android.content.Intent;
import android.nfc.NfcAdapter;

import app.nfc.NfcHelper;

import com.blankj.utilcode.util.ToastUtils;

public class NFCBaseActivity extends BaseActivity {

    public boolean readEnabled = false;

    @Override
    public void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        byte[] data = NfcHelper.getTagIdFromIntent(intent);
        // A null id means no readable tag; the user sees an error toast and onCardData is not
        // called.
        if (data == null) {
            ToastUtils.showShort("读取卡错误");
        } else {
            onCardData(data);
        }
    }

    public void onCardData(byte[] data) {

    }

    @Override
    public void onPause() {
        super.onPause();
        NfcHelper.disableForegroundDispatch(this);
    }

    @Override
    public void onResume() {
        super.onResume();
        // The component is set before dispatch is enabled so that tags come back to this screen;
        // dispatch stays on only while resumed.
        NfcHelper.setComponent(getComponentName());
        NfcHelper.setAdapter(NfcAdapter.getDefaultAdapter(this));
        NfcHelper.enableForegroundDispatch(this);
    }
}
