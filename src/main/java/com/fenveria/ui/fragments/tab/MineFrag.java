/*
 * Builds the profile tab: it fetches user info from the API, fills in the nickname, VIP expiry and
 * portrait, shows the cache size, and routes each row's click. The nickname text doubles as the
 * login flag: while it contains the login prompt, the tab counts as logged out. A failed fetch or
 * null info makes MainActivity reload tab 2 with a new MineFrag. The two dialogs are built once at
 * view creation and reused.
 */
package com.fenveria.ui.fragments.tab;

import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.fenveria.R;
import com.fenveria.api.ApiListener;
import com.fenveria.api.ApiRequest;
import com.fenveria.bean.UserInfoBean;
import com.fenveria.ui.activitys.MainActivity;
import com.fenveria.ui.dialog.CustomerServiceDialog;
import com.fenveria.ui.dialog.ShareFriendDialog;
import com.fenveria.ui.fragments.JtbBaseFragment;
import com.fenveria.utils.DataCleanManager;
import com.fenveria.utils.ProjectUtil;
import com.miretix.okhttplib.OkhttpParam;
import com.miretix.util.AppUtil;
import com.miretix.util.BaseUtil;
import com.miretix.util.ToastUtil;
import com.miretix.widget.RoundImageView;

public class MineFrag extends JtbBaseFragment {
    private RoundImageView rivPortrait;
    private TextView tvNickname;
    private TextView tvVipValidity;
    private TextView tvCacheSize;
    private LinearLayout llyClearCache;
    private TextView tvVipOpen;
    private ShareFriendDialog shareFriendDialog;
    private CustomerServiceDialog customerServiceDialog;

    @Override
    protected void onCreateUI(View view, ViewGroup container, Bundle savedInstanceState) {
        initView(view);
        // The dialogs are created after initView and kept for the fragment's lifetime, so repeated
        // taps reuse the same instances.
        shareFriendDialog = ShareFriendDialog.create(activity);
        customerServiceDialog = new CustomerServiceDialog(activity);
    }

    @Override
    public void onResume() {
        super.onResume();
        // User info is fetched again on every resume, and also on every show change below.
        getUserInfo();
    }

    @Override
    protected void onShowChanged(boolean isShow) {
        super.onShowChanged(isShow);
        // getUserInfo runs whether the tab is being shown or hidden.
        getUserInfo();
        try {
            // If measuring the cache fails, the trace is printed and the label keeps its previous
            // text.
            tvCacheSize.setText(String.format("%s", DataCleanManager.getTotalCacheSize(activity)));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void getUserInfo() {
        ApiRequest.getInstance().userInfo(new ApiListener<UserInfoBean>() {
            @Override
            public void onSuccess(UserInfoBean userInfoBean) {
                setUserInfo(userInfoBean);
            }

            @Override
            public void onError(String url, String msg) {
                // If the label already shows the login prompt, the tab is already in its
                // logged-out state, so no reload is triggered.
                if (!tvNickname.getText().toString().contains("登录")) {
                    ((MainActivity) activity).reloadFragView(2, MineFrag.class);
                }
            }
        });
    }

    private void setUserInfo(UserInfoBean userInfoBean) {
        if (userInfoBean != null) {
            tvNickname.setText(userInfoBean.getNickname());
            // VIP text and the renew label are set only for "Y". For any other value, both views
            // keep whatever text they already have.
            if (userInfoBean.getIsVip().equals("Y")) {
                tvVipValidity.setText(String.format(getString(R.string.vip_validity_s), userInfoBean.getVipEnddate()));
                tvVipOpen.setText(R.string.renew);
            }
            String portrait = userInfoBean.getPortrait();
            // The portrait is loaded only when the value is not empty, after
            // OkhttpParam.getImgSpliceUrl converts it into the address Glide loads.
            if (!BaseUtil.isEmpty(portrait)) {
                Glide.with(activity).load(OkhttpParam.getImgSpliceUrl(portrait)).into(rivPortrait);
            }
        } else {
            ((MainActivity) activity).reloadFragView(2, MineFrag.class);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_nickname:
                // A tap on the nickname goes to screen 1 only while the login prompt is shown;
                // when logged in, the tap does nothing.
                if (tvNickname.getText().toString().contains("登录")) {
                    ProjectUtil.gotoActivity(1);
                }
                break;
            case R.id.tv_vip_open:
                ProjectUtil.gotoActivity(19);
                break;
            case R.id.lly_clear_cache:
                DataCleanManager.clearAllCache(activity);
                // The label is set to zero directly instead of measuring the cache again after
                // clearing.
                tvCacheSize.setText("0MB");
                break;
            case R.id.lly_contact_service:
                customerServiceDialog.show();
                break;
            case R.id.lly_share:
                shareFriendDialog.showFullScreen();
                break;
            case R.id.lly_pc_version:
                // Copies a fixed address to the clipboard and confirms it with a toast.
                AppUtil.copyText(activity, "https://pc.app.example");
                ToastUtil.Toast(activity, "复制成功");
                break;
            case R.id.lly_setting:
                ProjectUtil.gotoActivity(17);
                break;
            case R.id.tv_logout:
                ApiRequest.getInstance().logout(new ApiListener<String>() {
                    @Override
                    public void onSuccess(String logout) {
                        // Passing null sends setUserInfo down its reload path, so tab 2 is rebuilt
                        // before screen 1 opens. A failed logout changes nothing.
                        setUserInfo(null);
                        ProjectUtil.gotoActivity(1);
                    }
                    @Override
                    public void onError(String url, String msg) {

                    }
                });
                break;
        }
    }

    private void initView(View view) {
        rivPortrait = view.findViewById(R.id.riv_portrait);
        tvNickname = view.findViewById(R.id.tv_nickname);
        tvVipValidity = view.findViewById(R.id.tv_vip_validity);
        llyClearCache = view.findViewById(R.id.lly_clear_cache);
        tvCacheSize = view.findViewById(R.id.tv_cache_size);
        tvVipOpen = view.findViewById(R.id.tv_vip_open);
        // Every view registered here is handled by the switch in onClick, and a new clickable row
        // needs both a listener here and a case there.
        tvNickname.setOnClickListener(this);
        llyClearCache.setOnClickListener(this);
        tvVipOpen.setOnClickListener(this);
        view.findViewById(R.id.tv_logout).setOnClickListener(this);
        view.findViewById(R.id.lly_contact_service).setOnClickListener(this);
        view.findViewById(R.id.lly_share).setOnClickListener(this);
        view.findViewById(R.id.lly_pc_version).setOnClickListener(this);
        view.findViewById(R.id.lly_setting).setOnClickListener(this);
    }

    @Override
    protected int getContentId() {
        return R.layout.frag_mine;
    }
}
