package app.ui.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.annotation.NonNull;

import app.nfc.MiscUtils;

import com.lanbenia.nfc.R;

public class EditDialog extends Dialog {

    public EditListener listener;

    public EditText editText;

    public interface EditListener{
        void onConfirm(EditDialog dialog, String inputValue);
        void onCancel(EditDialog dialog);
    }

    /**
     * The hint is set as real editable text, not as a placeholder, so it is returned unchanged if
     * the user edits nothing.
     */
    public EditDialog(@NonNull Context context, String hint,EditListener listener) {
        super(context);
        setContentView(R.layout.layout_edit_dialog);
        this.listener = listener;
        this.editText = findViewById(R.id.edit_dialog_edit);
        this.editText.setText(hint);
        TextView confirmButton = findViewById(R.id.confirm_dialog_ok);
        confirmButton.setOnClickListener(new View.OnClickListener(){

            @Override
            public void onClick(View v) {
                // Both handlers use the constructor's listener parameter, so reassigning the field
                // later does not change what clicks call.
                if (MiscUtils.isFastClick()) {
                    return;
                }
                listener.onConfirm(EditDialog.this,editText.getText().toString());
            }
        });
        TextView cancelButton = findViewById(R.id.confirm_dialog_cancel);
        cancelButton.setOnClickListener(new View.OnClickListener(){

            @Override
            public void onClick(View v) {
                if (MiscUtils.isFastClick()) {
                    return;
                }
                listener.onCancel(EditDialog.this);
            }
        });
    }

    /**
     * 重写dialog的show方法
     */
    @Override
    public void show() {
        // Focus is requested after super.show so the EditText is already attached to the shown
        // window.
        super.show();
        editText.setFocusable(true);
        editText.requestFocus();
    }
}
