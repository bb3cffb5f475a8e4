// Job L21
package com.miretix.widget;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.webkit.WebView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.miretix.chrome.ChromeActivity;
import com.miretix.chrome.ChromeWebView;
import com.miretix.library.R;
import com.miretix.util.FragmentUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowWebView;

@RunWith(RobolectricTestRunner.class)
public class ScreenScaffoldingJobTest {

    public static class Page extends BaseFragment {
        String shows = "";
        int exitAnim;
        public Animation onCreateAnimation(int transit, boolean enter, int nextAnim) {
            if (!enter) exitAnim = nextAnim;
            return null;
        }
        protected int getContentId() { return 0; }
        protected View getContentView() { return new TextView(getContext()); }
        protected void onCreateUI(View root, ViewGroup container, Bundle b) { ((TextView) root).setText("ui"); }
        protected void onShowChanged(boolean isShow) { shows += isShow ? "+" : "-"; }
        public void onClick(View v) { }
    }

    public static class TabB extends Page { }

    public static class Screen extends BaseActivity {
        LinearLayout root;
        ActionBarLayout bar;
        TabHostView tabs;
        TitleFragment titles;
        int rendered;
        protected int getContentId() { return 0; }
        protected View getContentView() { return root != null ? root : (root = new LinearLayout(this)); }
        protected void onCreateUI(Bundle b) {
            root.setOrientation(LinearLayout.VERTICAL);
            root.addView(bar = new ActionBarLayout(this));
            root.addView(tabs = new TabHostView(this), new LinearLayout.LayoutParams(-1, 300));
            root.addView(titles = new TitleFragment(this), new LinearLayout.LayoutParams(-1, 300));
        }
        protected void renderComplete() { rendered++; }
        public void onClick(View v) { }
    }

    public static class Web extends ChromeActivity {
        String log = "";
        ChromeWebView web;
        protected int getLayoutId() { return R.layout.activity_web; }
        protected ChromeWebView initView() { return web = findViewById(R.id.cwv_browser); }
        protected void onLoad() { web.loadUrlOrHtml("<b>hi</b>"); }
        protected void onProgressChanged(int p) { log += p + ";"; }
        protected void onPageStarted(WebView v, String url, Bitmap icon) { }
        protected boolean shouldOverrideUrlLoading(WebView v, String url) { return false; }
        protected void onPageFinished(WebView v, String url) { log += "end " + url + ";"; }
        protected void onUrlLoadFail(WebView v, int code, CharSequence d) { log += "fail " + code; }
    }

    /** Fails if the main looper never runs dry (a view laying itself out every frame). */
    private static void idle() {
        ShadowLooper looper = shadowOf(Looper.getMainLooper());
        for (int i = 0; i < 100 && !looper.isIdle(); i++) {
            looper.runOneTask();
        }
        assertTrue(looper.isIdle());
    }

    @Test
    public void screensTabsTitlesBarAndBrowserWork() {
        ActivityController<Screen> controller = Robolectric.buildActivity(Screen.class).setup();
        Screen a = controller.get();
        controller.windowFocusChanged(true).windowFocusChanged(false).windowFocusChanged(true);
        assertEquals(1, a.rendered);

        StringBuilder clicks = new StringBuilder();
        a.bar.findViewById(R.id.tv_left).performClick(); // no callback yet: nothing happens
        a.bar.setOnClickCallback(clicks::append);
        a.bar.setTitleText("标题");
        idle(); // a title change must not make the bar lay itself out again every frame
        for (int id : new int[]{R.id.tv_left, R.id.tv_title, R.id.tv_right}) {
            a.bar.findViewById(id).performClick();
        }
        assertEquals("100101102", clicks.toString());

        a.tabs.addTab(R.drawable.icon_tab_home_def, R.drawable.icon_tab_home_sel, "主页", Page.class)
                .addTab(R.drawable.icon_tab_mine_def, R.drawable.icon_tab_mine_sel, "我的", TabB.class);
        a.tabs.setTab(0);
        idle();
        Page home = FragmentUtil.getFragment(a, Page.class);
        assertEquals("+", home.shows);
        ((ViewGroup) a.tabs.getChildAt(1)).getChildAt(1).performClick();
        idle();
        Page mine = FragmentUtil.getFragment(a, TabB.class);
        assertEquals("+-/+/ui", home.shows + "/" + mine.shows + "/" + ((TextView) mine.getView()).getText());
        a.tabs.reloadFragView(1, TabB.class); // the shown tab gets a new fragment
        idle();
        Page old = mine;
        mine = FragmentUtil.getFragment(a, TabB.class);
        assertEquals("+/false", mine.shows + "/" + old.isAdded());
        FragmentUtil.setAnimations(a, 0, 0);
        FragmentUtil.showAndHide(home, mine);
        idle();
        assertEquals("+-+/+-", home.shows + "/" + mine.shows);

        Page first = new Page(), second = new Page();
        a.titles.addFrag(a, "高清多图", first).addFrag(a, "视频", second).commit();
        idle();
        assertEquals("+", first.shows);
        ((ViewGroup) a.titles.getChildAt(0)).getChildAt(1).performClick();
        idle();
        assertEquals("+-/-+", first.shows + "/" + second.shows); // the second was added hidden

        Web web = Robolectric.buildActivity(Web.class).setup().get();
        ShadowWebView sw = shadowOf(web.web);
        assertEquals("<b>hi</b>", sw.getLastLoadDataWithBaseURL().data);
        web.web.loadUrlOrHtml("https://example.com/");
        assertEquals("https://example.com/", sw.getLastLoadedUrl());
        sw.getWebChromeClient().onProgressChanged(web.web, 60);
        sw.getWebViewClient().onPageFinished(web.web, "u");
        sw.getWebViewClient().onReceivedError(web.web, -2, "down", "u");
        assertEquals("60;end u;fail -2", web.log);
    }

    @Test
    public void showAndHideGivesTheHiddenFragmentTheExitAnimation() {
        ActivityController<Screen> controller = Robolectric.buildActivity(Screen.class).setup();
        Screen a = controller.get();
        Page first = new Page(), second = new Page();
        a.titles.addFrag(a, "高清多图", first).addFrag(a, "视频", second).commit();
        idle();
        FragmentUtil.setAnimations(a, R.anim.enter_right, R.anim.exit_right);
        FragmentUtil.showAndHide(second, first);
        idle();
        assertEquals(R.anim.exit_right, first.exitAnim);
        controller.pause().stop().destroy(); // e.g. rotated away
        FragmentUtil.showAndHide(first, second); // the destroyed screen's manager is left alone
    }
}
