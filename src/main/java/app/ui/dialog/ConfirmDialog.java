package app.ui.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;

import app.nfc.MiscUtils;

import com.lanbenia.nfc.R;

public class ConfirmDialog extends Dialog {

    public ConfirmListener listener;

    public interface ConfirmListener{
        void onConfirm(ConfirmDialog dialog);
        void onCancel(ConfirmDialog dialog);
    }

    /**
     * The click handlers use the constructor's listener parameter, so later assigning the field
     * has no effect on clicks. The listener must be non-null.
     */
    public ConfirmDialog(@NonNull Context context,ConfirmListener listener) {
        super(context);
        setContentView(R.layout.layout_confirm_dialog);
        this.listener = listener;
        TextView confirmButton = findViewById(R.id.confirm_dialog_ok);
        confirmButton.setOnClickListener(new View.OnClickListener(){

            @Override
            public void onClick(View v) {
                // Repeated taps within the fast-click window are dropped. The dialog is not
                // dismissed here; the callback decides.
                if (MiscUtils.isFastClick()) {
                    return;
                }
                listener.onConfirm(ConfirmDialog.this);
            }
        });
        TextView cancelButton = findViewById(R.id.confirm_dialog_cancel);
        cancelButton.setOnClickListener(new View.OnClickListener(){

            @Override
            public void onClick(View v) {
                if (MiscUtils.isFastClick()) {
                    return;
                }
                listener.onCancel(ConfirmDialog.this);
            }
        });
    }

}
