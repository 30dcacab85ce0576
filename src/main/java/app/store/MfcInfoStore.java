package app.store;

import androidx.annotation.NonNull;

import app.nfc.MiscUtils;
import c.b.a.c.h_2;
import c.b.a.c.s;
import c.b.a.c.v;
import app.reflect.a_2;

import com.lanbenia.nfc.data.model.MFCInfo;

import java.util.HashMap;

public class MfcInfoStore {
    public static s getPrefs(){
        return s.b("smart_pref", 0);
    }

    public static void putString(@NonNull String key, String value){
        getPrefs().f(key,value,true);
    }

    public static void removeKey(String key){
        getPrefs().h(key,true);
    }

    /**
     * When v.a(json) holds, this returns null instead of an empty map, so callers must check.
     */
    public static HashMap<String, MFCInfo> getMfcInfoMap(){
        String json = getPrefs().d("KEY_MFC_INFO_JSON","");
        if (v.a(json)) {
            return null;
        } else {
            return (HashMap)h_2.c(json, new a_2<HashMap<String, MFCInfo>>() {
            }.e());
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
        putString("KEY_MFC_INFO_JSON", h_2.g(mfcInfoList));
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
        putString("KEY_MFC_INFO_JSON", h_2.g(mfcInfoList));
    }
}
