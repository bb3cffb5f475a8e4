package com.miretix.chrome;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import androidx.appcompat.app.AppCompatActivity;

/**
 * Base of a browser screen: sets the layout, takes the ChromeWebView from initView, passes the
 * page's progress, start, finish, link and load-error events to the subclass, then calls onLoad.
 */
public abstract class ChromeActivity extends AppCompatActivity {

    protected ChromeActivity activity;
    private ChromeWebView webView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        activity = this;
        setContentView(getLayoutId());
        webView = initView();
        webView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                ChromeActivity.this.onProgressChanged(newProgress);
            }
        });
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                ChromeActivity.this.onPageStarted(view, url, favicon);
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                return ChromeActivity.this.shouldOverrideUrlLoading(view, url);
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                ChromeActivity.this.onPageFinished(view, url);
            }

            // Newer systems route main-frame errors here as well.
            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                onUrlLoadFail(view, errorCode, description);
            }
        });
        onLoad();
    }

    @Override
    protected void onDestroy() {
        webView.destroy();
        super.onDestroy();
    }

    protected abstract int getLayoutId();

    /**
     * Finds the views after the layout is set and returns the page's ChromeWebView.
     */
    protected abstract ChromeWebView initView();

    /**
     * Called once the web view is set up; loads the first page.
     */
    protected abstract void onLoad();

    protected abstract void onProgressChanged(int progress);

    protected abstract void onPageStarted(WebView view, String url, Bitmap favicon);

    protected abstract boolean shouldOverrideUrlLoading(WebView view, String url);

    protected abstract void onPageFinished(WebView view, String url);

    protected abstract void onUrlLoadFail(WebView view, int errorCode, CharSequence description);
}
