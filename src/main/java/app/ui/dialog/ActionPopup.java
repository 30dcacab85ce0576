package app.ui.dialog;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import app.nfc.MiscUtils;

import com.lanbenia.nfc.R;

/**
 * @Description : 弹出操作窗口的类
 */
public class ActionPopup extends PopupWindow implements View.OnClickListener {

    public View contentView;
    public TextView firstButton;
    public TextView secondButton;
    public TextView thirdButton;

    public ActionListener listener;

    /**
     * initViews must run first because it creates contentView and the three buttons.
     */
    public ActionPopup(Context context,View anchor,ActionListener listener) {
        super(context);
        this.listener = listener;
        initViews(context);
        //有anchor的情况
        bindAnchor(anchor);
    }

    public final void initViews(Context context) {
        //通过layoutInflater拿到V
        this.contentView = LayoutInflater.from(context)
                .inflate(R.layout.layout_action_popup, null);
        //绑定View
        this.setContentView(contentView);
        this.setWidth(RelativeLayout.LayoutParams.MATCH_PARENT);
        //设置高度
        this.setHeight(RelativeLayout.LayoutParams.WRAP_CONTENT);
        // A background drawable is set, even a fully transparent one, so that outside touches can
        // dismiss the popup.
        this.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        //设置获焦
        this.setFocusable(true);
        this.setOutsideTouchable(true);

        firstButton = getContentView().findViewById(R.id.action_btn_first);
        secondButton = getContentView().findViewById(R.id.action_btn_second);
        thirdButton = getContentView().findViewById(R.id.action_btn_third);
        firstButton.setOnClickListener(this);
        secondButton.setOnClickListener(this);
        thirdButton.setOnClickListener(this);
    }

    public interface ActionListener{
        void onFirst();
        void onSecond();
        void onThird();
    }

    @Override
    public void onClick(View v) {
        if (MiscUtils.isFastClick()) {
            return;
        }
        Log.e("click","click");
        // The popup is dismissed before the callback runs, so the callback can open another
        // window. Ids other than the three buttons are ignored.
        this.dismiss();
        switch (v.getId()){
            case R.id.action_btn_first:
                listener.onFirst();
                break;
            case R.id.action_btn_second:
                listener.onSecond();
                break;
            case R.id.action_btn_third:
                listener.onThird();
                break;
        }
    }

    public final void bindAnchor(View anchor) {
    }

}
