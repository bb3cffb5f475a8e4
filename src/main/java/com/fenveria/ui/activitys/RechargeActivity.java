/*
 * Shows recharge tiers and starts a recharge order for the chosen one. `getRechargeInfo` fills the
 * grid's existing child layouts from `chargeData` and tags each filled layout with its
 * `RechargeDataBean`. The checked-change listener reads that tag into `selectBean`, which the buy
 * tap sends to `getRechargeOrder`. A WeChat pay listener dismisses the loading dialog and reports
 * success or cancellation.
 */
package com.fenveria.ui.activitys;

import android.graphics.Typeface;
import android.os.Bundle;
import android.text.TextPaint;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.fenveria.R;
import com.fenveria.api.ApiListener;
import com.fenveria.api.ApiRequest;
import com.fenveria.bean.RechargeDataBean;
import com.fenveria.ui.dialog.CustomerServiceDialog;
import com.miretix.dialog.Load2Dialog;
import com.miretix.util.BaseUtil;
import com.miretix.util.ToastUtil;
import com.miretix.widget.ActionBarLayout;
import com.miretix.widget.BaseActivity;
import com.miretix.widget.GridRadioGroup;
import com.miretix.widget.StyleTextView;
import com.miretix.wx.WechatUtil;

import java.util.List;

/**
 * 充值Activity
 */
public class RechargeActivity extends BaseActivity {

    private ActionBarLayout ablRecharge;
    private GridRadioGroup gridRadioGroup;
    private TextView tvRechargeMoney;
    private CustomerServiceDialog customerServiceDialog;
    /**
     * Stays null until a tagged tier is checked, and is set back to null when an untagged one is
     * checked.
     */
    private RechargeDataBean selectBean;
    private Load2Dialog load2Dialog;

    @Override
    protected void onCreateUI(Bundle savedInstanceState) {
        ablRecharge = (ActionBarLayout) findViewById(R.id.abl_recharge);

        //初始化ActionBar
        ablRecharge.setTitleText(getString(R.string.recharge));
        ablRecharge.setTitleSize(18);
        ablRecharge.setTitleTypeface(Typeface.BOLD);
        ablRecharge.setLeftIcon(R.drawable.icon_back, 20, 20, ContextCompat.getColor(activity,R.color.col_333));
        ablRecharge.setLeftPadding(10, 5, 10, 5);
        ablRecharge.setOnClickCallback(id -> {
            //100为左侧返回图标
            if (id == ActionBarLayout.CLICK_LEFT) {
                finish();
            }
        });

        gridRadioGroup = (GridRadioGroup) findViewById(R.id.grg_recharge_grade);
        // A tag is null when the server returned fewer tiers than the grid has children, or when
        // the request failed. For example, with 6 children and 4 tiers, checking index 4 or 5
        // shows the upgrade toast and clears `selectBean`.
        gridRadioGroup.setOnCheckedChangeListener((group, checkedId, checkedIndex) -> {
            RechargeDataBean checkBean = (RechargeDataBean) group.getCheckedItemView().getTag();
            selectBean = checkBean;
            if (checkBean == null) {
                ToastUtil.Toast(activity, "充值系统服务升级中");
                return;
            }
            tvRechargeMoney.setText(String.valueOf(checkBean.getPrice()));
        });
        // This is the only view registered with the activity, so `onClick` does not check ids.
        findViewById(R.id.tv_buy_vip).setOnClickListener(this);

        tvRechargeMoney = (TextView) findViewById(R.id.tv_recharge_money);
        customerServiceDialog = new CustomerServiceDialog(activity);
        StyleTextView stvContactService = (StyleTextView) findViewById(R.id.stv_contact_service);
        // Only the text passed here becomes a link, and tapping it opens the customer service
        // dialog. The empty `updateDrawState` replaces the default drawing for that span.
        stvContactService.setHyperlink("联系客服", "#D9AD00", Typeface.BOLD, new StyleTextView.HyperlinkListener() {
            @Override
            public void onClick(View widget) {
                customerServiceDialog.show();
            }

            @Override
            public void updateDrawState(TextPaint ds) {

            }
        });

        //设置微信支付监听，20为支付成功，21为取消支付
        WechatUtil.setOnWeChatPayListener(status -> {
            load2Dialog.cancel();
            if (status == 20) {
                ToastUtil.Toast(activity, "支付成功,如遇问题请联系客服");
            } else if (status == 21) {
                ToastUtil.Toast(activity, "您取消支付");
            }
        });
        load2Dialog = new Load2Dialog(activity, "生成订单中,请稍等");
    }

    @Override
    protected void renderComplete() {
        getRechargeInfo();
    }

    @Override
    protected int getContentId() {
        return R.layout.activity_recharge;
    }


    /**
     * 获取充值信息
     */
    private void getRechargeInfo() {
        ApiRequest.getInstance().chargeData(new ApiListener<List<RechargeDataBean>>() {
            @Override
            public void onSuccess(List<RechargeDataBean> data) {

                //计算能渲染的布局个数
                int layoutCount = Math.min(gridRadioGroup.getChildCount(), data.size());

                FrameLayout layout;
                for (int i = 0; i < layoutCount; i++) {

                    RechargeDataBean detailBean = data.get(i);
                    // Each child is expected to be a FrameLayout holding a LinearLayout (title,
                    // price, subtitle) at index 0 and the recommend image at index 1; another
                    // structure fails these casts.
                    layout = (FrameLayout) gridRadioGroup.getChildAt(i);
                    LinearLayout linearLayout = (LinearLayout) layout.getChildAt(0);

                    TextView txTitle = (TextView) linearLayout.getChildAt(0);

                    StyleTextView tvPrice = (StyleTextView) linearLayout.getChildAt(1);
                    tvPrice.setStyle("￥", -1, ContextCompat.getColor(activity, R.color.col_vip_money), 24, Typeface.BOLD, 1, 0);


                    TextView txSubTitle = (TextView) linearLayout.getChildAt(2);
                    ImageView imgRecommend = (ImageView) layout.getChildAt(1);
                    // A value of `y`, in any case, shows the recommend badge; every other value
                    // hides it.
                    if (BaseUtil.equalsIgnoreCase("y", detailBean.getIsRecommend())) {
                        imgRecommend.setVisibility(View.VISIBLE);
                    } else {
                        imgRecommend.setVisibility(View.GONE);
                    }
                    txTitle.setText(detailBean.getTitle());
                    tvPrice.setFormatText("￥%s", String.valueOf(detailBean.getPrice()));
                    txSubTitle.setText(detailBean.getDiscountText());

                    // This tag is what the checked-change listener reads back into `selectBean`.
                    layout.setTag(detailBean);
                }
                gridRadioGroup.requestLayout();
            }

            // On failure no layout is tagged, so any selection leads to the upgrade toast.
            @Override
            public void onError(String method, String error) {

            }
        });
    }

    @Override
    public void onClick(View v) {
        // The order is built from the selected tier's type and id; without a selection, only a
        // toast is shown.
        if (selectBean != null) {
            load2Dialog.show();
            ApiRequest.getInstance().getRechargeOrder(selectBean.getType(), selectBean.getId(), new ApiListener<String>() {
                @Override
                public void onSuccess(String data) {

                }

                @Override
                public void onError(String method, String error) {
                    load2Dialog.cancel();
                }
            });
        } else {
            ToastUtil.Toast(activity, "请选择充值类型");
        }
    }
}
