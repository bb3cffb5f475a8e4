/*
 * Home tab that reads a product link the user typed and, when the material button is tapped,
 * passes that link to another screen.
 */
package com.fenveria.ui.fragments.tab;

import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import com.fenveria.R;
import com.fenveria.ui.fragments.JtbBaseFragment;
import com.fenveria.utils.ProjectUtil;

public class HomeFrag extends JtbBaseFragment{
    private EditText etLink;
    @Override
    protected void onCreateUI(View view, ViewGroup container, Bundle savedInstanceState) {
        etLink = view.findViewById(R.id.et_link);
        view.findViewById(R.id.tv_access_to_material).setOnClickListener(this);
    }

    @Override
    protected void onShowChanged(boolean isShow) {
        super.onShowChanged(isShow);
    }

    @Override
    public void onClick(View v) {
        // The text goes to screen code 5 under the key "goodsLink" exactly as typed, even if it is
        // empty.
        ProjectUtil.gotoActivity(5, "goodsLink", etLink.getText().toString());
    }

    @Override
    protected int getContentId() {
        return R.layout.frag_main;
    }

}
