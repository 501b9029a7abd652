/*
 * Stores small strings and a flag in two private SharedPreferences files: user message, coupon,
 * banner and flow under "account", and the first-run flag under "setting_my". Each save opens the
 * file, writes one key and calls apply, which updates memory at once and writes to disk in the
 * background. Each getter reads the same key back and returns null when it is unset, except
 * isFirst.
 */
package com.tools;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * 存储在SharedPreferences里的数据
 * 
 */
public class SharedPrerencesUtil {
    /**
     * File shared by the user message, coupon, banner and flow keys.
     */
    public static final String PREF_ACCOUNT = "account";
    /**
     * Separate file that holds only the first-run flag.
     */
    public static final String PREF_SETTING = "setting_my";
    /**
     * These strings are the stored keys; changing one leaves values already saved under the old
     * key unread.
     */
    public static final String KEY_USER_MSG = "user_msg";
    public static final String KEY_COUPON = "coupon";
    public static final String KEY_BANNER = "bannner";
    public static final String KEY_FLOW = "flow";
    //设置
    public static final String KEY_IS_FIRST = "is_first";
    /**
     * 保存用户信息
     */
    public static final void saveUserMsg(Context context, String sessionId) {
        SharedPreferences prefs = context.getSharedPreferences(PREF_ACCOUNT,
                Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();
        // The value passed as sessionId is stored under the user_msg key, which getUserMsg reads
        // back.
        editor.putString(KEY_USER_MSG, sessionId);
        editor.apply();
    }

    /**
     * 获取保存在sp中的用户信息
     */
    public static final String getUserMsg(Context context) {
        SharedPreferences prefs = context.getSharedPreferences(PREF_ACCOUNT,
                Context.MODE_PRIVATE);
        return prefs.getString(KEY_USER_MSG, null);
    }

    /**
     * 保存coupon
     */
    public static final void saveCoupon(Context context, String coupon) {
        SharedPreferences prefs = context.getSharedPreferences(PREF_ACCOUNT,
                Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putString(KEY_COUPON, coupon);
        editor.apply();
    }

    /**
     * 获取保存在sp中的coupon
     */
    public static final String getCoupon(Context context) {
        SharedPreferences prefs = context.getSharedPreferences(PREF_ACCOUNT,
                Context.MODE_PRIVATE);
        return prefs.getString(KEY_COUPON, null);
    }

    /**
     * 保存banner
     */
    public static final void saveBanner(Context context, String banner) {
        SharedPreferences prefs = context.getSharedPreferences(PREF_ACCOUNT,
                Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putString(KEY_BANNER, banner);
        editor.apply();
    }

    /**
     * 获取保存在sp中的banner
     */
    public static final String getBanner(Context context) {
        SharedPreferences prefs = context.getSharedPreferences(PREF_ACCOUNT,
                Context.MODE_PRIVATE);
        return prefs.getString(KEY_BANNER, null);
    }


    /**
     * Same as the other savers, chained into one expression.
     */
    public static final void saveFlow(Context context, String flow) {
        context.getSharedPreferences(PREF_ACCOUNT,
                Context.MODE_PRIVATE).edit().putString(KEY_FLOW, flow).apply();
    }

    public static final String getFlow(Context context) {
        return context.getSharedPreferences(PREF_ACCOUNT,
                Context.MODE_PRIVATE).getString(KEY_FLOW, null);
    }
    
    
    
    public static final void saveIsFirst(Context context, boolean isFirst) {
        SharedPreferences prefs = context.getSharedPreferences(PREF_SETTING,
                Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putBoolean(KEY_IS_FIRST, isFirst);
        editor.apply();
    }

    public static final boolean isFirst(Context context) {
        SharedPreferences prefs = context.getSharedPreferences(PREF_SETTING,
                Context.MODE_PRIVATE);
        // Defaults to true, so a fresh install reports a first run until saveIsFirst(false) is
        // called.
        return prefs.getBoolean(KEY_IS_FIRST, true);
    }
}
