/*
 * Checks SysShare.shareText. With 1 as the second argument it starts a plain-text SEND intent
 * aimed at one fixed app package. With 2 it starts a chooser wrapping a SEND intent that has no
 * package. Robolectric records each started intent, and getNextStartedActivity returns them in
 * start order.
 */
package com.miretix.jobs;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import com.miretix.share.SysShare;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;

// Job L27
@RunWith(RobolectricTestRunner.class)
public class SysShareJobTest {

    @Test
    public void textGoesToQqOrToTheChooser() {
        Activity activity = Robolectric.setupActivity(Activity.class);
        SysShare.shareText(activity, 1, "http://127.0.0.1/share");
        Intent qq = shadowOf(activity).getNextStartedActivity();
        // Action, MIME type, package and text are compared as one list, so a mismatch shows all
        // four.
        assertEquals(Arrays.asList(Intent.ACTION_SEND, "text/plain", "com.tencent.mobileqq", "http://127.0.0.1/share"),
                Arrays.asList(qq.getAction(), qq.getType(), qq.getPackage(), qq.getStringExtra(Intent.EXTRA_TEXT)));

        SysShare.shareText(activity, 2, "看看这个");
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Arrays.asList(Intent.ACTION_SEND, null, "看看这个"),
                Arrays.asList(send.getAction(), send.getPackage(), send.getStringExtra(Intent.EXTRA_TEXT)));
    }
}
