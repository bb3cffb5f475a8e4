/*
 * Shows a web page whose title and address come from the Intent extras. initView reads both, sets
 * up the title bar and returns the browser view to ChromeActivity, and onLoad then loads the
 * stored url. The page callbacks have empty bodies, and shouldOverrideUrlLoading returns false for
 * every url.
 */
package com.fenveria.ui.activitys;

import android.graphics.Bitmap;
import android.graphics.Typeface;
import android.webkit.WebView;

import androidx.core.content.ContextCompat;

import com.fenveria.R;
import com.miretix.chrome.ChromeActivity;
import com.miretix.chrome.ChromeWebView;
import com.miretix.widget.ActionBarLayout;

/**
 * 网页页面：标题和地址由 Intent 的 "title"、"url" 传入
 */
public class WebActivity extends ChromeActivity {

    private ChromeWebView cwvBrowser;
    private ActionBarLayout ablWeb;
    /**
     * Read from the Intent in initView and used by onLoad, so it must be set before onLoad runs.
     */
    private String url;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_web;
    }

    @Override
    protected ChromeWebView initView() {
        String title = getIntent().getStringExtra("title");
        url = getIntent().getStringExtra("url");
        cwvBrowser = findViewById(R.id.cwv_browser);
        ablWeb = findViewById(R.id.abl_web);
        ablWeb.setTitleText(title);
        ablWeb.setTitleSize(18);
        ablWeb.setTitleTypeface(Typeface.BOLD);
        ablWeb.setLeftIcon(R.drawable.icon_back, 20, 20, ContextCompat.getColor(activity, R.color.col_333));
        ablWeb.setLeftPadding(10, 5, 10, 5);
        // Only the left-icon click is handled; it finishes the activity.
        ablWeb.setOnClickCallback(id -> {
            if (id == ActionBarLayout.CLICK_LEFT) {
                finish();
            }
        });
        return cwvBrowser;
    }

    @Override
    protected void onLoad() {
        cwvBrowser.loadUrlOrHtml(url);
    }

    @Override
    protected void onProgressChanged(int progress) {

    }

    @Override
    protected void onPageStarted(WebView view, String url, Bitmap favicon) {

    }

    @Override
    protected boolean shouldOverrideUrlLoading(WebView view, String url) {
        // Returning false means no url is intercepted here.
        return false;
    }

    @Override
    protected void onPageFinished(WebView view, String url) {

    }

    @Override
    protected void onUrlLoadFail(WebView view, int errorCode, CharSequence description) {

    }

}
