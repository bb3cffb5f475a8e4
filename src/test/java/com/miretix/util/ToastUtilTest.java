package com.miretix.util;

import static org.junit.Assert.assertEquals;

import android.content.Context;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class ToastUtilTest {

    @Test
    public void toastShowsTheMessageAndTheSameContextUpdatesIt() {
        Context context = RuntimeEnvironment.getApplication();
        ToastUtil.Toast(context, "保存成功");
        TextView view = (TextView) ShadowToast.getLatestToast().getView();
        assertEquals("保存成功", view.getText().toString());

        ToastUtil.Toast(context, "已删除");
        assertEquals("已删除", view.getText().toString());
    }
}
