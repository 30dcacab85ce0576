package app.ui.dialog;

import android.app.Dialog;
import android.content.Context;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.blankj.utilcode.util.LogUtils;

import com.lanbenia.nfc.R;

public class AgreementDialog extends Dialog {

    public TextView textView;

    public TextView confirmButton;

    public AgreementListener listener;

    public AgreementDialog(@NonNull Context context) {
        super(context);
        setContentView(R.layout.agreement_dialog);
        this.textView = findViewById(R.id.agreement_text);
        this.confirmButton = findViewById(R.id.confirm_dialog_cancel);
        setupViews();
    }

    public final void setupViews(){
        // The span range comes from this literal. If "购买链接" were removed, indexOf would give -1
        // and setSpan would throw.
        String allStr = "购买空白门禁卡请参考购买链接，选择CUID卡。注意：链接中的商品是我司在该购物平台随机搜索得到，经过测试，卡片可以通过app完成写卡并正常使用（一定选择CUID卡）。商家与我司无任何合作关系和利益往来，任何商品质量问题请与售卖商家联系解决。";
        // The phrase starts after the ten characters "购买空白门禁卡请参考", so urlStrPos is 10. The span
        // covers [10, 14) because the phrase is 4 characters long.
        int urlStrPos = allStr.indexOf("购买链接");
        LogUtils.d("urlStrPos"+urlStrPos);
        SpannableStringBuilder spanStr = new SpannableStringBuilder(allStr);
        spanStr.setSpan(new ClickableSpan() {
            @Override
            public void onClick(@NonNull View v) {
                LogUtils.d("xxxx");
                // The listener starts null. setListener must be called before the link is tapped.
                listener.onAgree();
            }
        }, urlStrPos, (urlStrPos + "购买链接".length()), SpannableString.SPAN_EXCLUSIVE_EXCLUSIVE);

        this.textView.setText(spanStr);
        //设置点击事件
        this.textView.setMovementMethod(LinkMovementMethod.getInstance());

        // This button only dismisses; it never calls the listener.
        confirmButton.setOnClickListener(new View.OnClickListener(){

            @Override
            public void onClick(View v) {
                AgreementDialog.this.dismiss();
            }
        });
    }

    public void setListener(AgreementListener listener) {
        this.listener = listener;
    }

    public interface AgreementListener{
        void onAgree();
    }

}
