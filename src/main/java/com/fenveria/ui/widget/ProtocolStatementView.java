/*
 * A horizontal row with a check box next to the consent statement, which has three tappable parts.
 * The leading phrase toggles the box, and the two bracketed titles open screens 16 and 9. Other
 * code reads consent through isCheck, which also hides the keyboard and shows a toast when the box
 * is unchecked.
 */
package com.fenveria.ui.widget;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.text.TextPaint;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;

import androidx.core.content.ContextCompat;

import com.fenveria.R;
import com.fenveria.utils.ProjectUtil;
import com.miretix.util.HolderUtil;
import com.miretix.util.ScreenUtil;
import com.miretix.util.ToastUtil;
import com.miretix.widget.HookCheckBox;
import com.miretix.widget.StyleTextView;

public class ProtocolStatementView extends LinearLayout {
    private final HookCheckBox hookCheckBox;
    private final StyleTextView stvProtocolStatement;

    public ProtocolStatementView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER);
        hookCheckBox = new HookCheckBox(context);
        hookCheckBox.setCheckCircleColor(ContextCompat.getColor(context, R.color.col_app));
        hookCheckBox.setCheckHookColor(Color.WHITE);
        // Sizes are converted from dp to pixels. The 30dp box with 6dp padding on each side leaves
        // 18dp for the drawn circle.
        int padding = ScreenUtil.dip2px(context, 6);
        int size = ScreenUtil.dip2px(context, 30);
        hookCheckBox.setPadding(padding, padding, padding, padding);
        addView(hookCheckBox, new LayoutParams(size, size));
        stvProtocolStatement = new StyleTextView(context);
        stvProtocolStatement.setText("我已阅读并同意《用户协议》和《隐私政策》");
        stvProtocolStatement.setTextColor(ContextCompat.getColor(context, R.color.col_999));
        addView(stvProtocolStatement);
        // Runs after the text is set, because each hyperlink is given as a piece of that text.
        setProtocolStatement();
    }

    public boolean isCheck() {
        // This cast requires the view to be inflated with an Activity context, or it throws.
        View view = ((Activity) getContext()).getCurrentFocus();
        if (view != null) HolderUtil.hideKeyBoard(getContext(), view);
        // Every call hides the keyboard and, if the box is unchecked, shows a toast, so call it
        // only when the user is trying to proceed.
        if (!hookCheckBox.isCheck()) ToastUtil.Toast(getContext(), "请勾选并同意隐私政策和用户协议");
        return hookCheckBox.isCheck();
    }

    private void setProtocolStatement() {
        stvProtocolStatement.setHyperlink("我已阅读并同意", 0, Typeface.NORMAL, new StyleTextView.HyperlinkListener() {
            @Override
            public void onClick(View view) {
                // Tapping the leading phrase flips the box, so the whole sentence start works like
                // the box itself.
                hookCheckBox.setCheck(!hookCheckBox.isCheck());
            }

            @Override
            public void updateDrawState(TextPaint ds) {

            }
        });
        // The two titles are drawn bold in the darker text color and open different screens. Their
        // empty updateDrawState overrides leave the span paint unchanged.
        stvProtocolStatement.setHyperlink("《用户协议》", ContextCompat.getColor(getContext(), R.color.col_333), Typeface.BOLD, new StyleTextView.HyperlinkListener() {
            @Override
            public void onClick(View view) {
                ProjectUtil.gotoActivity(16, null);
            }

            @Override
            public void updateDrawState(TextPaint ds) {

            }
        });
        stvProtocolStatement.setHyperlink("《隐私政策》", ContextCompat.getColor(getContext(), R.color.col_333), Typeface.BOLD, new StyleTextView.HyperlinkListener() {
            @Override
            public void onClick(View view) {
                ProjectUtil.gotoActivity(9, null);
            }

            @Override
            public void updateDrawState(TextPaint ds) {
            }
        });
    }

}
