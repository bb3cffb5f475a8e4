// Job L24
package com.miretix.widget;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.Transformation;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.miretix.adapter.BaseAdap;
import com.miretix.adapter.GridSpacingItemDecoration;
import com.miretix.adapter.RVBaseAdap;
import com.miretix.library.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;
import java.util.Arrays;
import java.util.List;

/**
 * Robolectric runs RecyclerView, pagers and flippers here with a paused main looper.
 */
@RunWith(RobolectricTestRunner.class)
public class ListsPagersJobTest {

    private final Activity ctx = Robolectric.setupActivity(Activity.class);
    private final FrameLayout root = new FrameLayout(ctx);
    private final StringBuilder log = new StringBuilder();

    /** Cells of w x h px; a tap logs the item. */
    private class Cells extends RVBaseAdap<RecyclerView.ViewHolder, String> {
        /**
         * Arrays.asList gives a fixed-size list backed by the array of items.
         */
        final List<String> items;
        final int w, h;
        Cells(int w, int h, String... items) { this.w = w; this.h = h; this.items = Arrays.asList(items); }
        protected RecyclerView.ViewHolder onCreateHolder(ViewGroup parent, int type) {
            // Every holder wraps a plain TextView, and the view type is ignored.
            return new RecyclerView.ViewHolder(new TextView(ctx)) { };
        }
        protected List<String> getDataList() { return items; }
        protected void onBindHolder(RecyclerView.ViewHolder h, int pos, String s) {
            // The parameter h hides the field, so the height is read as this.h; w may be -1, which
            // is MATCH_PARENT.
            h.itemView.setLayoutParams(new RecyclerView.LayoutParams(w, this.h));
            ((TextView) h.itemView).setText(s);
        }
        protected void onItemClick(RecyclerView.ViewHolder h, View v, int pos, String s) { log.append(s).append(';'); }
    }

    private void show(View v, int w, int h) {
        // Replaces root's only child, sets root as the content again and idles so the view is laid
        // out at w x h.
        root.removeAllViews();
        root.addView(v, new FrameLayout.LayoutParams(w, h));
        ctx.setContentView(root);
        idle(0);
    }

    private static void idle(long ms) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    @Test
    public void listsAndPagersShowAndReport() {
        RecyclerView rv = new RecyclerView(ctx);
        rv.setLayoutManager(new GridLayoutManager(ctx, 3));
        // Three columns, 30 px spacing, edges included: 330 - 4 x 30 = 210, so each cell is 70 px
        // wide, a starts at 30 and b at 30 + 70 + 30 = 130; rows are also 30 px apart.
        rv.addItemDecoration(new GridSpacingItemDecoration(3, 30, true));
        rv.setAdapter(new Cells(-1, 50, "a", "b", "c", "d"));
        show(rv, 330, 600);
        View a = rv.getChildAt(0), b = rv.getChildAt(1), d = rv.getChildAt(3);
        assertEquals("30 70 130 70", a.getLeft() + " " + a.getWidth() + " " + b.getLeft() + " " + b.getWidth());
        assertEquals(a.getBottom() + 30, d.getTop());
        // Logs "d;".
        d.performClick();

        HorizontalVerticalLinkageScrollView table = new HorizontalVerticalLinkageScrollView(ctx);
        table.setLayout((fixed, title, label, content) -> {
            title.addView(new View(ctx), 900, 40);
            label.addView(new View(ctx), 40, 900);
            // The content adapter holds a single 900 x 900 cell, wider and taller than the 300 px
            // table, so it can scroll both ways.
            content.setAdapter(new Cells(900, 900, "cell"));
        });
        show(table, 300, 300);
        // The left column holds the labels at child 1; the right column holds the title at child 0
        // and the content at child 1, with the vertical scroller inside the content.
        ViewGroup left = (ViewGroup) table.getChildAt(0), right = (ViewGroup) table.getChildAt(1);
        right.getChildAt(1).scrollTo(120, 0); // the content follows the title and the labels
        ((ViewGroup) right.getChildAt(1)).getChildAt(0).scrollTo(0, 80);
        assertEquals("120 80", right.getChildAt(0).getScrollX() + " " + left.getChildAt(1).getScrollY());

        ScrollChangedView scroll = new ScrollChangedView(ctx);
        View tall = new View(ctx);
        tall.setMinimumHeight(2000);
        scroll.addView(tall);
        show(scroll, 100, 300);
        scroll.setOnScrollViewListener((type, top, old) -> log.append("scroll ").append(type).append(';'));
        // Dragging from y 200 to 100 is logged as "scroll 1", and moving back to 150 as "scroll
        // 2".
        scroll.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 50, 200, 0));
        scroll.dispatchTouchEvent(MotionEvent.obtain(0, 10, MotionEvent.ACTION_MOVE, 50, 100, 0));
        scroll.dispatchTouchEvent(MotionEvent.obtain(0, 20, MotionEvent.ACTION_MOVE, 50, 150, 0)); // back down

        BannerCycleView2 banner = new BannerCycleView2(ctx);
        banner.setConfig(true, 3000, true);
        show(banner, 300, 100);
        banner.loadData(true, 3, new BannerCycleView2.OnBannerCycleListener() {
            public void onBannerIsZero(View view) { log.append("zero;"); }
            // Each page view is tagged with its position, so findViewWithTag(1) below finds page
            // 1.
            public void onBannerCycleView(View view, int pos) { view.setTag(pos); }
            public void onBannerClick(View view, int pos) { log.append("banner ").append(pos).append(';'); }
            public void onPageScrollStateChanged(int state) { }
            public void onPageScrolled(int pos, float offset, int px) { }
            public void onPageSelected(int pos) { log.append("page ").append(pos).append(';'); }
        });
        // With the 3000 passed to setConfig, 3500 ms of idling is expected to log "page 0" and
        // then "page 1".
        idle(3500);
        banner.findViewWithTag(1).performClick();

        LayoutViewPager lvp = loadPager();
        // Three pages on in a two-page pager, the listener gets position 1, a position within the
        // two pages.
        lvp.setCurrentItem(lvp.getCurrentItem() + 3);
        idle(1000);

        HorizontalListView hlv = new HorizontalListView(ctx, null);
        hlv.addView(new LinearLayout(ctx));
        hlv.init(3, HorizontalListView.BOTH, new HorizontalListView.onHorizontalListViewListener() {
            public void onHolderView(ImageView iv, TextView tv, int pos) { log.append(pos); }
            public void onIconClick(LinearLayout ll, View v, int pos) { log.append("h").append(pos).append(';'); }
        });
        // init logs the three holders as 012, and defaultClick(2) logs "h2;".
        hlv.defaultClick(2);

        MyViewFipper flipper = new MyViewFipper(ctx);
        flipper.setInAnimation(ctx, R.anim.enter_right);
        flipper.setOutAnimation(ctx, R.anim.exit_right);
        flipper.addView(new TextView(ctx));
        flipper.addView(new TextView(ctx));
        show(flipper, 100, 100);
        flipper.setOnMyViewFipperListener(new MyViewFipper.OnMyViewFipperListener() {
            public void onInAnimationStart(Animation a) { log.append("in;"); }
            public void onInAnimationEnd(Animation a) { log.append("in end;"); }
            public void onOutAnimationStart(Animation a) { log.append("out;"); }
            public void onOutAnimationEnd(Animation a) { log.append("out end;"); }
        });
        flipper.showNext(); // Robolectric flips without animating: the animations are stepped here
        Transformation t = new Transformation();
        // Stepping each animation from time 0 to past its end fires its start and end callbacks;
        // isFipping() read in between is expected to be true for the in-animation and false for
        // the out-animation.
        for (Animation an : new Animation[]{flipper.getInAnimation(), flipper.getOutAnimation()}) {
            an.getTransformation(0, t);
            log.append(flipper.isFipping());
            an.getTransformation(5000, t);
        }

        CalendarView cal = new CalendarView(ctx, null);
        // Row 0 holds positions 0 to 6 and the month starts at position 7 plus the weekday offset,
        // so with a Sunday start position 9 is day 3.
        cal.setMonth(2026, 3); // from a Sunday
        cal.setOnCalendarViewListener((parent, view, day) -> log.append("day ").append(day).append(';'));
        BaseAdap<?> adap = (BaseAdap<?>) cal.getAdapter();
        View cell = adap.getView(20, null, cal);
        // Passing a view back as convertView must return that same view instead of inflating a new
        // one.
        assertSame(cell, adap.getView(21, cell, cal));
        cal.performItemClick(cell, 7 + 2, 9);

        assertEquals("d;scroll 1;scroll 2;page 0;page 1;banner 1;lvp 0;lvp 1;012h2;in;truein end;out;falseout end;day 3;", log.toString());
    }

    private LayoutViewPager loadPager() {
        // The pager is shown first, so it is laid out before load(), and idle(0) then delivers the
        // first "lvp 0;".
        LayoutViewPager lvp = new LayoutViewPager(ctx);
        show(lvp, 300, 200);
        lvp.load(2, new LayoutViewPager.OnLayoutViewPagerListener() {
            public void onPageSelected(View itemView, int pos) { log.append("lvp ").append(pos).append(';'); }
            public View getItemView(int pos) { return new TextView(ctx); }
        });
        idle(0);
        return lvp;
    }

    @Test
    public void pagerSetUpBeforeLayoutReportsThePageView() {
        LayoutViewPager lvp = new LayoutViewPager(ctx);
        root.addView(lvp, new FrameLayout.LayoutParams(300, 200));
        View[] shown = new View[1];
        // Here load() comes before the pager is attached; after layout the listener still gets
        // page 0 once.
        lvp.load(2, new LayoutViewPager.OnLayoutViewPagerListener() {
            public void onPageSelected(View itemView, int pos) { shown[0] = itemView; log.append(pos).append(';'); }
            public View getItemView(int pos) { return new TextView(ctx); }
        });
        ctx.setContentView(root);
        idle(0);
        assertEquals("0;", log.toString());
        // The reported view is the page in view, so its left edge equals the pager's scroll
        // offset.
        assertEquals(lvp.getScrollX(), shown[0].getLeft()); // the page in view
    }

    private static String day(CalendarView cal, int position) {
        return ((TextView) cal.getAdapter().getView(position, null, cal)).getText().toString();
    }

    @Test
    public void calendarShowsTheMonthSetAndPagerEmpties() {
        CalendarView cal = new CalendarView(ctx, null);
        // February 2024 starts on a Thursday (offset 4), so day 1 is at position 11 and day 29 at
        // 11 + 28.
        cal.setMonth(2024, 2); // 29 days from a Thursday: day 1 at 7 + 4
        assertEquals("29", day(cal, 11 + 28));
        cal.setMonth(2023, 2); // 28 days from a Wednesday
        // February 2023 starts on a Wednesday, so day 1 is at 10 and position 10 + 28 is one past
        // day 28, showing the next month's 1.
        assertEquals("1", day(cal, 10 + 28));
        cal.setMonth(2024, 3); // from a Friday, after February 2024's 29th
        // March 2024 starts on a Friday, so positions 7 to 11 show February 25 to 29.
        assertEquals("25 29", day(cal, 7) + " " + day(cal, 11));

        LayoutViewPager lvp = loadPager();
        // Loading zero pages empties the adapter and removes every page view.
        lvp.notifyDataChanges(0);
        idle(0);
        assertEquals(0, lvp.getAdapter().getCount());
        assertEquals(0, lvp.getChildCount());
    }
}
