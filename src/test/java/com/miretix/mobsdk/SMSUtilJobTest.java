// Job L17
package com.miretix.mobsdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.util.Log;

import com.miretix.util.SPUtil;
import com.mob.MobSDK;
import com.mob.secverify.SecVerify;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

import java.lang.reflect.Field;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class SMSUtilJobTest {

    static Object mob(String field) throws Exception {
        Field f = MobSDK.class.getDeclaredField(field);
        f.setAccessible(true);
        return f.get(null);
    }

    @Test
    public void oneClickLoginReachesTheSdkAndItsAnswerIsReported() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        SPUtil.get(app).setSP("isHasProtocolStatement", true);
        SMSUtil sms = SMSUtil.getInstance();
        sms.initMob(app);
        assertSame(app, mob("context"));
        assertEquals(true, mob("policyGranted"));

        sms.mobPreLogin();
        sms.mobLogin();
        List<ShadowLog.LogItem> logs = ShadowLog.getLogsForTag(SecVerify.TAG);
        assertEquals(2, logs.size());
        assertEquals(Log.WARN, logs.get(0).type);
        assertTrue(logs.get(0).msg.startsWith("preVerify: ") && logs.get(0).msg.endsWith(SecVerify.NOT_AVAILABLE));
        assertTrue(logs.get(1).msg.startsWith("verify: ") && logs.get(1).msg.endsWith(SecVerify.NOT_AVAILABLE));
    }
}
