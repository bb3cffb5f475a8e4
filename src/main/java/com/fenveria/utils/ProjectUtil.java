/*
 * Starts screens chosen by small integer ids from the current activity that AppUtil.getActivity()
 * returns, and adds a length check to a phone input field as the text changes. The two shorter
 * gotoActivity overloads build or leave out the data map and hand off to the id switch. The
 * privacy policy and user agreement ids ignore the passed data and build their own WebActivity
 * arguments from the config held in JtbApp.initApiConfigBean.
 */
package com.fenveria.utils;

import android.app.Activity;
import android.text.Editable;
import android.text.TextWatcher;
import android.widget.EditText;

import com.fenveria.app.JtbApp;
import com.fenveria.ui.activitys.BindPhoneActivity;
import com.fenveria.ui.activitys.LoginActivity;
import com.fenveria.ui.activitys.LogoutAccountActivity;
import com.fenveria.ui.activitys.LookMaterialActivity;
import com.fenveria.ui.activitys.MainActivity;
import com.fenveria.ui.activitys.PhoneLoginActivity;
import com.fenveria.ui.activitys.RechargeActivity;
import com.fenveria.ui.activitys.RegisterActivity;
import com.fenveria.ui.activitys.SettingActivity;
import com.fenveria.ui.activitys.UpdatePswActivity;
import com.fenveria.ui.activitys.VideoActivity;
import com.fenveria.ui.activitys.WebActivity;
import com.miretix.util.AppUtil;
import com.miretix.util.BaseUtil;
import com.miretix.util.ToastUtil;

import java.util.HashMap;

public class ProjectUtil {

    /**
     * Ids 1–4 and 17–20 start their screen without data, and ids 5–8 pass data on with the extra
     * argument 1. Any id not listed, such as 10 or 15, matches no case and starts nothing.
     */
    public static void gotoActivity(int activityId, HashMap<String, Object> data) {
        Activity activity = AppUtil.getActivity();

        switch (activityId) {
            case 1:
                AppUtil.gotoActivity(activity, LoginActivity.class);
                break;
            case 2:
                AppUtil.gotoActivity(activity, RegisterActivity.class);
                break;
            case 3:
                AppUtil.gotoActivity(activity, MainActivity.class);
                break;
            case 4:
                AppUtil.gotoActivity(activity, PhoneLoginActivity.class);
                break;
            case 5:
                AppUtil.gotoActivity(activity, LookMaterialActivity.class, data, 1);
                break;
            case 6:
                AppUtil.gotoActivity(activity, BindPhoneActivity.class, data, 1);
                break;
            case 7:
                AppUtil.gotoActivity(activity, VideoActivity.class, data, 1);
                break;
            case 8:
                AppUtil.gotoActivity(activity, WebActivity.class, data, 1);
                break;
            case 9: {
                // With no config loaded, a toast is shown and nothing starts. Otherwise a fresh
                // map carries the fixed title and the privacy URL taken from the config; case 16
                // does the same with the agreement URL.
                if (JtbApp.initApiConfigBean == null) {
                    ToastUtil.Toast(activity, "获取失败");
                    return;
                }

                HashMap<String, Object> webData = new HashMap<>();
                webData.put("title", "隐私政策");
                webData.put("url", JtbApp.initApiConfigBean.getSystem().getTreaty().getPrivacy());
                AppUtil.gotoActivity(activity, WebActivity.class, webData, 1);
            }
            break;
            case 16: {
                if (JtbApp.initApiConfigBean == null) {
                    ToastUtil.Toast(activity, "获取失败");
                    return;
                }

                HashMap<String, Object> webData = new HashMap<>();
                webData.put("title", "用户协议");
                webData.put("url", JtbApp.initApiConfigBean.getSystem().getTreaty().getApply());
                AppUtil.gotoActivity(activity, WebActivity.class, webData, 1);
            }
            break;
            case 17:
                AppUtil.gotoActivity(activity, SettingActivity.class);
                break;
            case 18:
                AppUtil.gotoActivity(activity, UpdatePswActivity.class);
                break;
            case 19:
                AppUtil.gotoActivity(activity, RechargeActivity.class);
                break;
            case 20:
                AppUtil.gotoActivity(activity, LogoutAccountActivity.class);
                break;
        }
    }

    /**
     * Wraps one key/value pair in a new map, so (7, "k", 3) passes {k=3} to the VideoActivity
     * case.
     */
    public static void gotoActivity(int activityId, String key, Object value) {
        HashMap<String, Object> data = new HashMap<>();
        data.put(key, value);

        gotoActivity(activityId, data);
    }

    /**
     * Passes null as data, so ids 5–8 hand null on to AppUtil; ids that start their screen without
     * data are unaffected.
     */
    public static void gotoActivity(int activityId) {
        gotoActivity(activityId, null);
    }

    /**
     * 校验输入手机号是否正确；（手机校验）
     * 校验规则：长度——11
     */
    public static void verifyPhoneInputListener(EditText editText) {
        editText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

                // Empty text sets no error, so clearing the field raises no warning.
                if (BaseUtil.isEmpty(s)) { //为空

                } else { //不为空
                    // Only the length is checked, on every change, and the content is not. Typing
                    // "1381234" (7 characters) sets the error, while any 11 characters pass
                    // without a new error.
                    if (0 != s.length() && 11 == s.length()) { //长度正确
                    } else {
                        editText.setError("手机号格式不对");
                    }
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
    }
}
