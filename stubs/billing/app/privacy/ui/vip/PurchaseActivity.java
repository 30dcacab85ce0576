package app.privacy.ui.vip;

import android.app.Activity;
import android.os.Build;
import android.os.Bundle;
import android.widget.Toast;

/**
 * Stand-in for the purchase screen (the billing service's payment flow), which this project does not
 * have. It always answers unpaid (RESULT_CANCELED) and finishes. Only a test can make it answer paid,
 * with answerPaidOnceInTest(): the call works only under Robolectric and only for the next answer.
 */
public class PurchaseActivity extends Activity {

    private static boolean paidOnce = false;

    /** For tests only: the next purchase screen answers paid. Has no effect outside Robolectric. */
    public static void answerPaidOnceInTest() {
        paidOnce = "robolectric".equals(Build.FINGERPRINT);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        boolean paid = paidOnce;
        paidOnce = false;
        if (!paid) {
            Toast.makeText(this, "暂不支持购买", Toast.LENGTH_SHORT).show();
        }
        setResult(paid ? RESULT_OK : RESULT_CANCELED);
        finish();
    }

}
