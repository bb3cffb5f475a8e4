/*
 * Lets the user paste a goods link, fetches its material from the server and spreads the result
 * over four tabs: multi-picture, single-picture, video download and copy text. A `goodsLink` extra
 * in the intent fills the link field and starts the same fetch a tap would. `onClick` sends the
 * link through `ApiRequest.getMaterial` and hands the parts of the `MaterialBean` to the fragment
 * instances kept in fields. `dispatchTouchEvent` uses the single-picture fragment's paging state
 * to decide whether the tab container may take left and right swipes.
 */
package com.fenveria.ui.activitys;

import android.graphics.Typeface;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.fenveria.R;
import com.fenveria.api.ApiListener;
import com.fenveria.api.ApiRequest;
import com.fenveria.bean.MaterialBean;
import com.fenveria.ui.fragments.material.CopyCaseFrag;
import com.fenveria.ui.fragments.material.HighDefinitionMultiPicFrag;
import com.fenveria.ui.fragments.material.HighDefinitionSinglePicFrag;
import com.fenveria.ui.fragments.material.VideoLoadFrag;
import com.miretix.dialog.Load2Dialog;
import com.miretix.util.BaseUtil;
import com.miretix.util.ScreenUtil;
import com.miretix.util.ToastUtil;
import com.miretix.widget.ActionBarLayout;
import com.miretix.widget.TitleFragment;

import java.util.ArrayList;
import java.util.List;

/**
 * 看素材Activity
 */
public class LookMaterialActivity extends JtbBaseActivity {

    private ActionBarLayout ablLookMaterial;
    private EditText etLink;
    private TextView tvAccessToMaterial;
    private TitleFragment tfMaterial;

    /**
     * Kept in fields because the success callback pushes data into these same instances and
     * `dispatchTouchEvent` queries the single-picture one on every touch.
     */
    private HighDefinitionSinglePicFrag highDefinitionSinglePicFrag;
    private HighDefinitionMultiPicFrag highDefinitionMultiPicFrag;
    private VideoLoadFrag videoLoadFrag;
    private CopyCaseFrag copyCaseFrag;

    /**
     * One dialog is shared by every fetch: it is shown before the request and cancelled in both
     * callbacks.
     */
    private Load2Dialog load2Dialog;

    @Override
    protected void onCreateUI(Bundle savedInstanceState) {
        // Must run first, because every following call dereferences the view fields it fills.
        initView();

        //初始化ActionBar
        ablLookMaterial.setTitleText(getString(R.string.browser));
        ablLookMaterial.setTitleSize(18);
        ablLookMaterial.setTitleTypeface(Typeface.BOLD);
        ablLookMaterial.setLeftIcon(R.drawable.icon_back, 20, 20, ContextCompat.getColor(activity, R.color.col_333));
        ablLookMaterial.setLeftPadding(10, 5, 10, 5);
        // Only the left-icon id closes the screen; other ids are ignored.
        ablLookMaterial.setOnClickCallback(id -> {
            //100为左侧返回图标
            if (id == ActionBarLayout.CLICK_LEFT) {
                finish();
            }
        });

        highDefinitionSinglePicFrag = new HighDefinitionSinglePicFrag();
        highDefinitionMultiPicFrag = new HighDefinitionMultiPicFrag();
        videoLoadFrag = new VideoLoadFrag();
        copyCaseFrag = new CopyCaseFrag();

        // Tabs appear in call order, with multi-picture first. The indicator width of 50 dp is
        // converted to pixels for the current screen density.
        tfMaterial.addFrag(activity, "高清多图", highDefinitionMultiPicFrag)
                .addFrag(activity, "高清单图", highDefinitionSinglePicFrag)
                .addFrag(activity, "视频下载", videoLoadFrag)
                .addFrag(activity, "复制文案", copyCaseFrag)
                .setIndicator(ContextCompat.getColor(activity, R.color.col_app), ScreenUtil.dip2px(activity,50))
                .setNavTitle(R.color.col_999, R.color.col_333, false)
                .commit();

        // The activity is the listener, and `onClick` does not check the view id, so it relies on
        // this being the only view registered.
        tvAccessToMaterial.setOnClickListener(this);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // Swiping left is allowed only at the first page or while the fragment is hidden, and
        // swiping right only at the last page or while hidden. On a middle page of the visible
        // fragment, both flags are false. The event is still passed to super either way.
        tfMaterial.setLeftAndRightGesture(ev, highDefinitionSinglePicFrag.isStartPageIndex() || highDefinitionSinglePicFrag.isHidden(), highDefinitionSinglePicFrag.isEndPageIndex() || highDefinitionSinglePicFrag.isHidden());
        return super.dispatchTouchEvent(ev);
    }

    @Override
    protected void renderComplete() {
        // Created before `performClick` below, because `onClick` shows this dialog.
        load2Dialog = new Load2Dialog(activity, "努力加载中,请稍等");

        //获取intent
        String url = getIntent().getStringExtra("goodsLink");
        // Only a non-empty extra fills the field and fires the fetch, through the same path as a
        // user tap.
        if (!BaseUtil.isEmpty(url)) {
            etLink.setText(url);
            tvAccessToMaterial.performClick();
        }
    }

    @Override
    protected int getContentId() {
        return R.layout.activity_look_material;
    }


    @Override
    public void onClick(View view) {
        String link = etLink.getText().toString();
        // An empty link returns silently, with no toast and no request.
        if (BaseUtil.isEmpty(link)) {
            return;
        }
        load2Dialog.show();
        ApiRequest.getInstance().getMaterial(link, new ApiListener<MaterialBean>() {
            @Override
            public void onSuccess(MaterialBean data) {
                load2Dialog.cancel();
                //多图数据
                List<String> imgPaths = new ArrayList<>();
                imgPaths.addAll(data.getAtlas());
                imgPaths.addAll(data.getDetail());
                highDefinitionSinglePicFrag.setData(imgPaths);
                highDefinitionMultiPicFrag.setData(imgPaths);
                //视频数据
                videoLoadFrag.setData(data.getVideo().getUrl());
                //复制文案
                copyCaseFrag.setData(data.getTitle());
                ToastUtil.Toast(activity, "获取成功");
            }

            @Override
            public void onError(String method, String error) {
                // Only the exact error string `timeout` gets the timeout toast; any other error
                // gets the generic failure toast.
                if ("timeout".equals(error)) {
                    ToastUtil.Toast(activity, "请求超时");
                } else {
                    ToastUtil.Toast(activity, "获取失败");
                }
                load2Dialog.cancel();
            }
        });
    }

    private void initView() {
        ablLookMaterial = (ActionBarLayout) findViewById(R.id.abl_look_material);
        etLink = (EditText) findViewById(R.id.et_link);
        tvAccessToMaterial = (TextView) findViewById(R.id.tv_access_to_material);
        tfMaterial = (TitleFragment) findViewById(R.id.tf_material);
    }
}
