/*
 * Dialog fragment that shows the app_privacy_dialog_loading layout without a title.
 */
package app.privacy.ui;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;

/**
 * 请求进行中显示的加载对话框。
 */
public class LoadingDialogFragment extends DialogFragment {

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // setStyle must run before the dialog is created, hence onCreate; theme 0 keeps the
        // default theme.
        setStyle(STYLE_NO_TITLE, 0);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.app_privacy_dialog_loading, container, false);
    }

    /**
     * Every dismiss goes through the state-loss variant, which avoids the IllegalStateException
     * after state is saved, at the cost that the dismissal may be lost if the activity is
     * restored.
     */
    @Override
    public void dismiss() {
        // 请求回调可能在界面保存状态之后到达。
        dismissAllowingStateLoss();
    }
}
