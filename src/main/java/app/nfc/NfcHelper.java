/*
 * Holds NFC state in static fields shared across screens: the current tag, its id, the adapter and
 * a component. An activity enables foreground dispatch so NfcA tags come back to it as new
 * intents. getTagIdFromIntent stores the discovered tag, and connectCard opens a MifareReader on
 * that stored tag. The checksum and header builders produce a byte and hex strings.
 */
package app.nfc;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Intent;
import android.nfc.NfcAdapter;
import android.nfc.Tag;
import android.nfc.tech.NfcA;
import android.util.Log;

import com.blankj.utilcode.util.ToastUtils;

/**
 * Desc: NFC相关操作帮助类
 */
public class NfcHelper {

    public static final String TAG = "NfcHelper";

    public static Tag tag;
    public static byte[] tagId;
    public static NfcAdapter adapter;
    public static ComponentName component;

    public static void setAdapter(NfcAdapter adapter) {
        NfcHelper.adapter = adapter;
    }

    public static void setTag(Tag tag) {
        // tag must be non-null, since its id is read here and cached in tagId.
        NfcHelper.tag = tag;
        tagId = tag.getId();
    }

    public static void setComponent(ComponentName component) {
        NfcHelper.component = component;
    }

    /**
     * XOR校验和
     */
    public static byte xorChecksum(byte[] byteArray) throws IllegalArgumentException {
        // An empty array throws ArrayIndexOutOfBoundsException; for {0x01, 0x02, 0x03} the result
        // is 0x00.
        byte xorResult = byteArray[0];
        for (int i = 1; i < byteArray.length; i++) {
            xorResult ^= byteArray[i];
        }
        return xorResult;
    }

    /**
     * 根据标志和存储容量生成命令头，不支持的组合返回null
     *
     * @param flags   标志（4 或 7）
     * @param memSize 存储容量（320、1024、2048 或 4096）
     */
    public static String buildCommandHeader(int flags, int memSize) {
        String cipher = null;
        String memBlockCount = null;
        // Only flags 4 or 7 with sizes 320, 1024, 2048 or 4096 pass. The result is block count
        // then cipher: flags 7 with 4096 gives "18" + "4200" = "184200", and flags 4 with 320
        // gives "090400".
        if ((flags != 4 && flags != 7) || (memSize != 320 && memSize != 1024 && memSize != 2048 && memSize != 4096))
            return null;
        if (flags == 4 && (memSize == 1024 || memSize == 2048 || memSize == 320))
            cipher = "0400";
        else if (flags == 4 && memSize == 4096)
            cipher = "0200";
        else if (flags == 7 && (memSize == 1024 || memSize == 2048 || memSize == 320))
            cipher = "4400";
        else if (flags == 7 && memSize == 4096)
            cipher = "4200";
        if (memSize == 320)
            memBlockCount = "09";
        else if (memSize == 1024 || memSize == 2048)
            memBlockCount = "08";
        else if (memSize == 4096)
            memBlockCount = "18";
        if (memBlockCount == null || cipher == null)
            return null;
        return memBlockCount + cipher;
    }

    public static MifareReader connectCard() {
        if (tag != null) {
            MifareReader mr = MifareReader.open(tag);
            // A reader is returned only after a fresh connect. A null open result or an
            // already-connected reader falls through to the not-found toast and null.
            if (mr != null && !mr.isConnected()) {
                try {
                    mr.connect();
                    return mr;
                } catch (Exception e) {
                    ToastUtils.showShort("卡连接失败");
                    return null;
                }
            }
        }
        ToastUtils.showShort("尚未发现卡");
        return null;
    }

    public static byte[] getTagIdFromIntent(Intent intent) {
        // Intents other than TECH_DISCOVERED yield null; a found tag also replaces the shared tag
        // through setTag.
        if (NfcAdapter.ACTION_TECH_DISCOVERED.equals(intent.getAction())) {
            Tag tag = intent.getParcelableExtra(NfcAdapter.EXTRA_TAG);
            if (null != tag) {
                setTag(tag);
                return tag.getId();
            } else {
                return null;
            }
        }
        return null;
    }

    public static void disableForegroundDispatch(Activity activity) {
        if (null != adapter && adapter.isEnabled()) {
            try {
                adapter.disableForegroundDispatch(activity);
            } catch (IllegalStateException e) {
                Log.d(TAG, "无法禁用nfc前台调度系统");
            }
        }
    }

    public static void enableForegroundDispatch(Activity activity) {
        if (null != adapter && adapter.isEnabled()) {
            // A SINGLE_TOP launch of the same activity class delivers the tag to the running
            // instance; FLAG_MUTABLE lets the system add the tag extras.
            PendingIntent pi = PendingIntent.getActivity(activity, 0,
                    new Intent(activity, activity.getClass()).addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP), PendingIntent.FLAG_MUTABLE);
            String[][] techList = new String[][]{new String[]{NfcA.class.getName()}};
            // Null filters with this tech list limit dispatch to NfcA tags. The call throws
            // IllegalStateException when the activity is not in the foreground, and that is only
            // logged.
            try {
                adapter.enableForegroundDispatch(activity, pi, null, techList);
            } catch (IllegalStateException e) {
                Log.d(TAG, "无法启动nfc前台调用系统");
            }
        }
    }

}
