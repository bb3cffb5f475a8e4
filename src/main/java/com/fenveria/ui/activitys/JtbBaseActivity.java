/*
 * Base page that reads the clipboard on the first window focus after the app comes to the front
 * and offers any text in it through a per-page GoodsLinkDialog. It relies on JtbApp to set
 * isComeToFront from its activity counter and clears the flag here, so one return to the front
 * prompts at most once across pages.
 */
package com.fenveria.ui.activitys;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;

import com.fenveria.app.JtbApp;
import com.fenveria.ui.dialog.GoodsLinkDialog;
import com.miretix.util.BaseUtil;
import com.miretix.widget.BaseActivity;

/**
 * App 页面的基类：App 回到前台时，把剪切板里复制的商品链接用 GoodsLinkDialog 提示打开
 */
public abstract class JtbBaseActivity extends BaseActivity {

    private GoodsLinkDialog goodsLinkDialog;

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        // The clipboard can be read only while the window has focus.
        if (hasFocus && JtbApp.isComeToFront) {
            // Cleared before reading, so later focus changes on this page or another one don't
            // read the clipboard again until the app next comes to the front.
            JtbApp.isComeToFront = false;
            String text = getClipboardText();
            if (!BaseUtil.isEmpty(text)) {
                // Created the first time it is needed and reused by this page after that.
                if (goodsLinkDialog == null) {
                    goodsLinkDialog = new GoodsLinkDialog(activity);
                }
                // The dialog clears the clipboard, so the same text is not offered again.
                goodsLinkDialog.show(text);
            }
        }
    }

    /**
     * Returns the first clip item as trimmed text, or null when there is no clipboard service,
     * clip or item. Whitespace-only text becomes empty and is skipped by the isEmpty check.
     */
    private String getClipboardText() {
        ClipboardManager clipboardManager = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
        ClipData clipData = clipboardManager == null ? null : clipboardManager.getPrimaryClip();
        if (clipData == null || clipData.getItemCount() == 0) {
            return null;
        }
        CharSequence text = clipData.getItemAt(0).coerceToText(this);
        return text == null ? null : text.toString().trim();
    }
}
