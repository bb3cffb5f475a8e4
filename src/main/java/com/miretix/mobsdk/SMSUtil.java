/*
 * Starts MobSDK and runs SecVerify one-tap login through a lazily created singleton. initMob
 * submits a granted privacy-policy result before MobSDK.init, but only when the stored
 * isHasProtocolStatement flag is true; when it is false or absent, nothing is submitted here.
 * mobPreLogin is to be called before mobLogin, and both hand their result back only through the
 * given callback.
 */
package com.miretix.mobsdk;

import android.content.Context;

import com.mob.MobSDK;
import com.mob.secverify.PreVerifyCallback;
import com.mob.secverify.SecVerify;
import com.mob.secverify.VerifyCallback;
import com.miretix.util.SPUtil;

public class SMSUtil {
    private static SMSUtil instance;

    private SMSUtil(){
    }

    /**
     * Checks for null both outside and inside the class lock, so the lock is taken only while the
     * instance is still missing, and concurrent first callers build just one instance.
     */
    public static SMSUtil getInstance(){
        if (instance == null){
            synchronized (SMSUtil.class){
                if (instance == null) instance = new SMSUtil();
            }
        }
        return instance;
    }

    // //////////////////////////////分割线 Mob短信///////////////////////////////////////////

    public void initMob(Context context) {
        // 判断是否提交过《隐私政策》返回结果
        if (SPUtil.get(context).getBoolean("isHasProtocolStatement",false)){
            mobSubmitPolicyGrant();
        }
        MobSDK.init(context, "YOUR_MOB_APP_KEY", "YOUR_MOB_APP_SECRET");
    }

    // 提交《隐私政策》返回结果
    public void mobSubmitPolicyGrant(){
        MobSDK.submitPolicyGrantResult(true, null);
    }

    /*请求预登录*/
    public void mobPreLogin(PreVerifyCallback callback){
        SecVerify.preVerify(callback);
    }

    /*预登录后，获取手机号码*/
    public void mobLogin(VerifyCallback callback){
        SecVerify.verify(callback);
    }
}
