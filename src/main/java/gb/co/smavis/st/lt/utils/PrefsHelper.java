/*
 * Static helpers over Android SharedPreferences: typed getters and setters, a key remover, and a
 * reset of the fixed notice keys. Getters check contains first, so an absent key gives an empty
 * string, false or an empty set instead of null.
 */
package gb.co.smavis.st.lt.utils;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.HashSet;
import java.util.Set;

/**
 * All reads and writes go through private-mode shared preference files and commit synchronously.
 */
public class PrefsHelper {
    public static Set getStringSetPref(String file, String key, Context context) {
        SharedPreferences sp = context.getSharedPreferences(file, Context.MODE_PRIVATE);
        // Returns an empty set when the key is absent, else a copy of the stored set, so a caller
        // may change it and store it back.
        return sp != null && sp.contains(key) ? new HashSet(sp.getStringSet(key, null)) : new HashSet();
    }

    /**
     * Removes the seven fixed keys, including sysdate, notice_card and notice_exit, which
     * NoticeManager reads. The per-notice flag and _chkdt keys are built from notice fields, so
     * they are not removed here.
     */
    public static void clearNoticePrefs(Context context) {
        try {
            removePref("smatouch", "exit", context);
            removePref("smatouch", "sysdate", context);
            removePref("smatouch", "notice_card", context);
            removePref("smatouch", "notice_exit", context);
            removePref("smatouch", "new_app_ver", context);
            removePref("smatouch", "new_bbs_id", context);
            removePref("smatouch", "checked_nfc", context);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * value is unboxed, so a null Boolean throws NullPointerException.
     */
    public static void setBooleanPref(String file, String key, Boolean value, Context context) {
        SharedPreferences sp = context.getSharedPreferences(file, Context.MODE_PRIVATE);
        if (sp != null) {
            SharedPreferences.Editor editor = sp.edit();
            editor.putBoolean(key, value.booleanValue());
            editor.commit();
        }
    }

    public static void setStringPref(String file, String key, String value, Context context) {
        SharedPreferences sp = context.getSharedPreferences(file, Context.MODE_PRIVATE);
        if (sp != null) {
            SharedPreferences.Editor editor = sp.edit();
            editor.putString(key, value);
            editor.commit();
        }
    }

    public static void setStringSetPref(String file, String key, Set value, Context context) {
        SharedPreferences sp = context.getSharedPreferences(file, Context.MODE_PRIVATE);
        if (sp != null) {
            SharedPreferences.Editor editor = sp.edit();
            editor.putStringSet(key, value);
            editor.commit();
        }
    }

    public static String getStringPref(String file, String key, Context context) {
        SharedPreferences sp = context.getSharedPreferences(file, Context.MODE_PRIVATE);
        // An absent key yields an empty string, so callers that parse the value must handle empty
        // text.
        return sp != null && sp.contains(key) ? sp.getString(key, "") : "";
    }

    public static Boolean getBooleanPref(String file, String key, Context context) {
        SharedPreferences sp = context.getSharedPreferences(file, Context.MODE_PRIVATE);
        return sp != null && sp.contains(key) ? Boolean.valueOf(sp.getBoolean(key, false)) : Boolean.valueOf(false);
    }

    /**
     * Unlike the other methods, this one skips a null context instead of throwing.
     */
    public static void removePref(String file, String key, Context context) {
        if (context != null) {
            SharedPreferences sp = context.getSharedPreferences(file, Context.MODE_PRIVATE);
            if (sp != null)
                sp.edit().remove(key).commit();
        }
    }

    /**
     * Returns true only when the set under key has at least one element. Any failure, such as a
     * null context, is printed and gives false.
     */
    public static boolean hasStringSet(String file, String key, Context context) {
        boolean temp = false;
        try {
            Set sets = getStringSetPref(file, key, context.getApplicationContext());
            if (sets != null && sets.size() != 0)
                temp = true;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return temp;
    }
}
