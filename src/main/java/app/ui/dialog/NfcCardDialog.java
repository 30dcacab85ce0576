package app.ui.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;

import app.nfc.MiscUtils;

import com.lanbenia.nfc.R;

public class NfcCardDialog extends Dialog {

    public NfcCardListener listener;

    public String uid;

    public interface NfcCardListener{
        void onAction(NfcCardDialog dialog);
    }

    /**
     * Uses the NfcCardDialog style and shows the UID after a fixed prefix. The uid is displayed as
     * given, without formatting.
     */
    public NfcCardDialog(@NonNull Context context, String uid, NfcCardListener listener) {
        super(context,R.style.NfcCardDialog);
        setContentView(R.layout.nfc_card_dialog);
        this.uid = uid;
        this.listener = listener;
        TextView uidTV = findViewById(R.id.nfc_card_uid);
        uidTV.setText("检测到NFC卡 UID:"+uid);
        TextView actionButton = findViewById(R.id.nfc_card_action);
        actionButton.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View v) {
                // Extra taps within the fast-click window are dropped. The dialog stays open, and
                // the captured listener must be non-null.
                if (MiscUtils.isFastClick()) {
                    return;
                }
                listener.onAction(NfcCardDialog.this);
            }
        });
    }

}
