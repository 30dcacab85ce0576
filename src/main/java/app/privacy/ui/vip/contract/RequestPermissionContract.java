/*
 * Activity result contract that starts PurchaseActivity with a position string and maps its result
 * code to a Boolean.
 */
package app.privacy.ui.vip.contract;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import androidx.activity.result.contract.ActivityResultContract;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import app.privacy.ui.vip.PurchaseActivity;

/**
 * 打开购买页面，输入为功能位置，结果为是否已购买。
 */
public class RequestPermissionContract extends ActivityResultContract<String, Boolean> {

    public static final String EXTRA_POSITION = "extra_position";

    @NonNull
    @Override
    public Intent createIntent(@NonNull Context context, String position) {
        Intent intent = new Intent(context, PurchaseActivity.class);
        // The position travels under EXTRA_POSITION; a null position is put as is.
        intent.putExtra(EXTRA_POSITION, position);
        return intent;
    }

    @Override
    public Boolean parseResult(int resultCode, @Nullable Intent intent) {
        // Only RESULT_OK is true; a cancelled or backed-out screen gives RESULT_CANCELED and so
        // false, and the returned intent is ignored.
        return resultCode == Activity.RESULT_OK;
    }

}
