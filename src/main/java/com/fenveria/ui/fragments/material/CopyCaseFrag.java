/*
 * Shows a text passed in through setData, hands it to AppUtil.copyText when the save view is
 * tapped, and then shows a toast.
 */
package com.fenveria.ui.fragments.material;

import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.fenveria.R;
import com.fenveria.ui.fragments.JtbBaseFragment;
import com.miretix.util.AppUtil;
import com.miretix.util.ToastUtil;

public class CopyCaseFrag extends JtbBaseFragment {
    private TextView tvContent;

    @Override
    protected int getContentId() {
        return R.layout.frag_copy_case;
    }

    @Override
    protected void onCreateUI(View view, ViewGroup container, Bundle savedInstanceState) {
        tvContent = view.findViewById(R.id.tv_content);
        view.findViewById(R.id.tv_save).setOnClickListener(this);
    }

    /**
     * Needs onCreateUI to have run first, since tvContent is only assigned there.
     */
    public void setData(String caseContent) {
        tvContent.setText(caseContent);
    }

    @Override
    public void onClick(View v) {
        // Only tv_save has this listener, so no id check is needed; the text copied is whatever
        // setData last put in the view.
        AppUtil.copyText(activity, tvContent.getText());
        ToastUtil.Toast(activity, "复制成功");
    }
}
