package com.miretix.chrome;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.AttributeSet;
import android.webkit.URLUtil;
import android.webkit.WebSettings;
import android.webkit.WebView;

/**
 * WebView with JavaScript and DOM storage on, which loads either an address or an HTML text.
 */
public class ChromeWebView extends WebView {

    public ChromeWebView(Context context) {
        this(context, null);
    }

    @SuppressLint("SetJavaScriptEnabled")
    public ChromeWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
        WebSettings settings = getSettings();
        settings.setJavaScriptEnabled(true);
        settings.setDomStorageEnabled(true);
    }

    /**
     * An http(s) address is loaded as a page; anything else is shown as HTML.
     */
    public void loadUrlOrHtml(String urlOrHtml) {
        if (URLUtil.isNetworkUrl(urlOrHtml)) {
            loadUrl(urlOrHtml);
        } else {
            loadDataWithBaseURL(null, urlOrHtml, "text/html", "utf-8", null);
        }
    }
}
