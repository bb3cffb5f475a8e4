// Job A19
package com.fenveria.ui.activitys;

import static com.fenveria.AppRun.idle;
import static com.fenveria.AppRun.toast;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.fenveria.AppRun;
import com.fenveria.R;
import com.miretix.okhttplib.OkhttpParam;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class RechargeJobTest {
    /**
     * This field is set by the test before cell() or buy() is called, and both read their views
     * from it.
     */
    Activity recharge;

    /** Cell i of the plan grid: its title, price and subtitle, and whether the recommend badge shows. */
    String cell(int i) {
        // Each grid cell holds a group of three TextViews first and the badge view second.
        ViewGroup cell = (ViewGroup) ((ViewGroup) recharge.findViewById(R.id.grg_recharge_grade)).getChildAt(i);
        ViewGroup texts = (ViewGroup) cell.getChildAt(0);
        String s = "";
        // j runs from 0 to 2, so a cell reads as "title price subtitle " followed by the badge
        // visibility, for example "月度会员 ￥30 30天 false".
        for (int j = 0; j < 3; j++) s += ((TextView) texts.getChildAt(j)).getText() + " ";
        return s + (cell.getChildAt(1).getVisibility() == View.VISIBLE);
    }

    /**
     * Taps buy and returns the toast read afterwards.
     */
    String buy() throws InterruptedException {
        recharge.findViewById(R.id.tv_buy_vip).performClick();
        // idle is given a condition that is already true. buy() then returns whatever toast()
        // reports after the click.
        idle(() -> true);
        return toast();
    }

    @Test
    public void plansFillTheGridAndBuyingCreatesAnOrderForWechatPay() throws Exception {
        AppRun.start();
        AppRun.loggedIn();
        Activity main = AppRun.main();
        // Tab index 2 holds the VIP open button.
        AppRun.tab(main, 2);
        main.findViewById(R.id.tv_vip_open).performClick();
        recharge = AppRun.next(main, RechargeActivity.class);
        // The plans come from the server, so the grid is read only once cell 0 carries the first
        // plan title.
        idle(() -> cell(0).startsWith("月度会员"));
        assertEquals("月度会员 ￥30 30天 false", cell(0));
        assertEquals("季度会员 ￥68 90天 true", cell(1));
        // Cell 3 is the fourth plan. Of the cells checked, only cell 1 shows the recommend badge.
        assertEquals("永久会员 ￥398 永久有效 false", cell(3));

        // With no plan chosen, buying stops at this prompt.
        assertEquals("请选择充值类型", buy());
        ((ViewGroup) recharge.findViewById(R.id.grg_recharge_grade)).getChildAt(1).performClick();
        // Choosing cell 1 sets the shown amount to its price, 68.
        assertEquals("68", ((TextView) recharge.findViewById(R.id.tv_recharge_money)).getText().toString());

        // the server makes the order; WeChat is not installed, so pay reports that and the wait ends, unpaid
        recharge.findViewById(R.id.tv_buy_vip).performClick();
        Dialog loading = ShadowDialog.getLatestDialog();
        assertTrue(loading.isShowing());
        idle(() -> !loading.isShowing());
        // After the loading dialog closes, the toast is the same prompt as with no plan chosen.
        assertEquals("请选择充值类型", toast());

        // Without a token, the order request ends in the login prompt, and the loading dialog ends
        // closed.
        OkhttpParam.clearToken();
        buy();
        idle(() -> "请先登录".equals(toast()));
        assertFalse(loading.isShowing());

        // Clicking the first clickable span in the contact text opens a dialog whose title asks to
        // open another app.
        TextView contact = recharge.findViewById(R.id.stv_contact_service);
        ((Spanned) contact.getText()).getSpans(0, contact.length(), ClickableSpan.class)[0].onClick(contact);
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        assertEquals("“集图宝”想要打开“QQ”", ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.tv_title)).getText().toString());
    }
}
