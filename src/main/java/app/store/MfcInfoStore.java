package app.store;

import android.content.Context;

import androidx.annotation.NonNull;

import app.nfc.MiscUtils;

import com.blankj.utilcode.util.GsonUtils;
import com.blankj.utilcode.util.SPUtils;
import com.blankj.utilcode.util.StringUtils;
import com.google.gson.reflect.TypeToken;

import com.lanbenia.nfc.data.model.MFCInfo;

import java.util.HashMap;

public class MfcInfoStore {
    public static SPUtils getPrefs(){
        return SPUtils.getInstance("smart_pref", Context.MODE_PRIVATE);
    }

    public static void putString(@NonNull String key, String value){
        getPrefs().put(key,value,true);
    }

    public static void removeKey(String key){
        getPrefs().remove(key,true);
    }

    /**
     * When the stored JSON is empty, this returns null instead of an empty map, so callers must check.
     */
    public static HashMap<String, MFCInfo> getMfcInfoMap(){
        String json = getPrefs().getString("KEY_MFC_INFO_JSON","");
        if (StringUtils.isEmpty(json)) {
            return null;
        } else {
            return GsonUtils.fromJson(json, new TypeToken<HashMap<String, MFCInfo>>() {
            }.getType());
        }
    }

    /**
     * A null map is stored as an empty map, so the key is rewritten rather than left absent.
     */
    public static void saveMfcInfoMap( HashMap<String,MFCInfo> mfcInfoList){
        removeKey("KEY_MFC_INFO_JSON");
        if(mfcInfoList==null){
            mfcInfoList = new HashMap<>();
        }
        putString("KEY_MFC_INFO_JSON", GsonUtils.toJson(mfcInfoList));
    }

    /**
     * Entries are keyed by the hex UID, so saving a card with the same UID replaces the earlier
     * entry.
     */
    public static void saveMfcInfo(MFCInfo info){
        HashMap<String,MFCInfo> mfcInfoList = getMfcInfoMap();
        if(mfcInfoList==null){
            mfcInfoList = new HashMap<>();
        }
        mfcInfoList.put(MiscUtils.bytesToHex(info.getUID()),info);
        putString("KEY_MFC_INFO_JSON", GsonUtils.toJson(mfcInfoList));
    }
}
