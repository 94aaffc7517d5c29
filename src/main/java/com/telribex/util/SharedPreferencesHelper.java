/*
 * Stores and reads app settings in one private SharedPreferences file named by PREF_NAME, through
 * a shared instance created on first use. Every method looks the file up again through
 * AppController's context, so that object must exist before any call. Writers build an Editor and
 * finish with apply(), which updates the in-memory values at once and writes to disk in the
 * background. Readers return the caller's default when a key is missing or holds another type.
 * String lists are kept under fixed keys of their own, not under the key the caller passes.
 */
package com.telribex.util;

import android.content.Context;
import android.content.SharedPreferences;

import com.telribex.common.AppController;

import java.util.ArrayList;

/**
 * ShareinstacePreferences 헬퍼<br>
 * 각종 사용자 데이터를 xml에 저장
 */
public class SharedPreferencesHelper {
    //////////////////////////////////////////////////////////////////////////////
    // Private Const
    //////////////////////////////////////////////////////////////////////////////
    private final String PREF_NAME = "com.telribex.together.pref";
    //////////////////////////////////////////////////////////////////////////////
    // Public Const
    //////////////////////////////////////////////////////////////////////////////
    public static final String INSTALL_REFERER = "pref.installreferer";

    public static final String GCM_REGI_KEY = "pref.pushkey"; // GCM 키값 저장

    public static final String LOGIN_TYPE = "pref.loginType";
    public static final String LOGIN_ID = "pref.id";
    public static final String LOGIN_PW = "pref.pw";
    public static final String LOGIN_MIDX = "pref.midx";

    public static final String VIEW_COUNT = "pref.viewCount";
    public static final String POPUP_LIMIT_TIEM = "pref.popupLimitTime";
    public static final String APP_PACKAGE_NAME = "pref.appPackageName";
    public static final String APPVERCODE = "pref.appVerCode";
    public static final String APPVISITE = "pref.appVisite";
    public static final String DAILY_CHECKBOX_ = "pref.dailyCheckBox_";

    public static final String SUB_ORDER = "pref.subOrder";
    public static final String DAY_PUB = "pref.dayPub";

    public static final String PUSH_ONOFF = "pref.pushonoff";
    public static final String AUTOSCROLL_ONOFF = "pref.autoscrollonoff";
    public static final String BLACKOUT_ONOFF = "pref.blackoutonoff";
    public static final String FULLSCREEN_ONOFF = "pref.fullscreenoff";
    public static final String SCROLLVIEW_ONOFF = "pref.scrollview";
    public static final String CONFIG_START_POPUP = "pref.config_start_popup";
    public static final String CONFIG_START_POPUP_URL = "pref.config_start_popup_url";
    public static final String CONFIG_END_POPUP = "pref.config_end_popup";
    public static final String CONFIG_POPUP_COUNT = "pref.config_popup_count";

    public static final String FIRST_VIEW_LEZHIN = "pref.first_view_lezhin";
    public static final String FIRST_VIEW_ZZAMTOON = "pref.first_view_zzamtoon";
    public static final String NO_AD_TIME = "pref.no_ad_time";
    public static final String CONFIG_NATIVE_FIRST = "pref.config_native_first";
    public static final String CONFIG_NATIVE_AD1 = "pref.config_native_ad1";
    public static final String CONFIG_NATIVE_AD2 = "pref.config_native_ad2";
    public static final String CONFIG_NATIVE_AD3 = "pref.config_native_ad3";
    public static final String CONFIG_NATIVE_AD4 = "pref.config_native_ad4";
    public static final String CONFIG_NATIVE_AD5 = "pref.config_native_ad5";
    public static final String DETAIL_AD_ITEM = "pref.detail_ad_item";
    public static final String DETAIL_AD_VIEW = "pref.detail_ad_view";

    //////////////////////////////////////////////////////////////////////////////
    // Public Function
    //////////////////////////////////////////////////////////////////////////////
    private static volatile SharedPreferencesHelper instance = null;

    /**
     * Built on the first call and reused afterwards. The object holds only constants, so any
     * instance reads and writes the same file.
     */
    public static SharedPreferencesHelper getInstance() {
        if (instance == null) {
            instance = new SharedPreferencesHelper();
        }
        return instance;
    }

    /**
     * Each overload picks the typed Editor setter from the static type of the value. Because
     * apply() is asynchronous, a value read back right after the call is already visible in memory
     * but may not yet be on disk.
     */
    public void put(String key, String value) {
        SharedPreferences pref = AppController.getInstance().getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = pref.edit();
        editor.putString(key, value);
        editor.apply();
    }

    public void put(String key, long value) {
        SharedPreferences pref = AppController.getInstance().getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = pref.edit();
        editor.putLong(key, value);
        editor.apply();
    }

    public void put(String key, boolean value) {
        SharedPreferences pref = AppController.getInstance().getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = pref.edit();
        editor.putBoolean(key, value);
        editor.apply();
    }

    public void put(String key, int value) {
        SharedPreferences pref = AppController.getInstance().getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = pref.edit();
        editor.putInt(key, value);
        editor.apply();
    }

    /**
     * The key argument is ignored: the list always goes under Status_size and Status_0, Status_1
     * and so on, so only one list is kept at a time. For [a, b] it writes Status_size=2,
     * Status_0=a and Status_1=b. A later, shorter list leaves the older higher entries stored, but
     * the reader stops at the new size.
     */
    public void put(String key, ArrayList<String> value) {
        SharedPreferences pref = AppController.getInstance().getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = pref.edit();

        editor.putInt("Status_size", value.size());
        for(int i=0;i<value.size();i++) {
            editor.remove("Status_" + i);
            editor.putString("Status_" + i, value.get(i));
        }

        editor.apply();
    }

    /**
     * The key is ignored here too. It appends the stored entries to the list passed in without
     * clearing it, and returns that same list. With no Status_size saved, the size is 0 and the
     * list comes back unchanged. An entry missing from the file is added as null.
     */
    public ArrayList<String> getArrayListValue(String key, ArrayList<String> prefValue) {
        SharedPreferences pref = AppController.getInstance().getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
        int size = pref.getInt("Status_size", 0);

        for(int i=0;i<size;i++) {
            prefValue.add(pref.getString("Status_" + i, null));
        }

        return prefValue;
    }

    /**
     * getString throws ClassCastException when the key holds a non-string value, and the catch
     * then returns the caller's default. The long, int and boolean overloads do the same for their
     * own types. For example, a key saved with put(key, 5) and read through getValue(key, 0L)
     * yields 0L, because an Integer is not a Long.
     */
    public String getValue(String key, String prefValue) {
        SharedPreferences pref = AppController.getInstance().getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);

        try {
            prefValue = pref.getString(key, prefValue);
        } catch (Exception e) {
        }
        return prefValue;
    }

    public long getValue(String key, long prefValue) {
        SharedPreferences pref = AppController.getInstance().getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
        try {
            prefValue = pref.getLong(key, prefValue);
        } catch (Exception e) {
        }
        return prefValue;
    }

    public int getValue(String key, int prefValue) {
        SharedPreferences pref = AppController.getInstance().getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
        try {
            prefValue = pref.getInt(key, prefValue);
        } catch (Exception e) {
        }
        return prefValue;
    }

    public boolean getValue(String key, boolean prefValue) {
        SharedPreferences pref = AppController.getInstance().getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
        try {
            prefValue = pref.getBoolean(key, prefValue);
        } catch (Exception e) {
        }
        return prefValue;
    }

    /**
     * Removes one key. A stored list never sits under the caller's key, so removing it means
     * removing its Status_ keys.
     */
    public void remove(String key) {
        SharedPreferences pref = AppController.getInstance().getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = pref.edit();
        editor.remove(key);
        editor.apply();
    }

    /**
     * Drops every key in this preferences file, including stored lists and login values.
     */
    public void clear() {
        SharedPreferences pref = AppController.getInstance().getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = pref.edit();
        editor.clear();
        editor.apply();
    }

}
