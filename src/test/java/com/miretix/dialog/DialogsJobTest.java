/*
 * Drives the library's dialogs in a Robolectric AppCompatActivity and logs their callbacks as
 * strings in events, which each test compares with an expected list. The first test runs a button
 * dialog, loading and progress dialogs, an image viewer, a popup, a cancellable base dialog, the
 * district picker and a fragment dialog in one sequence, so its final list depends on that order.
 * Small subclasses supply picker data and fragments. find walks a view tree depth-first, and tap
 * sends a down and an up touch at one point.
 */
package com.miretix.dialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.graphics.Bitmap;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;

import com.miretix.library.R;
import com.miretix.widget.ZoomImageView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.function.Predicate;

// Job L18
@RunWith(RobolectricTestRunner.class)
public class DialogsJobTest {
    /**
     * JUnit makes a new instance per test, so each test gets its own activity and an empty events
     * list.
     */
    private final AppCompatActivity activity = Robolectric.setupActivity(AppCompatActivity.class);
    private final List<String> events = new ArrayList<>();

    @Test
    public void dialogsShowAnswerAndClose() throws Exception {
        SimpleDialog simple = SimpleDialog.build(activity).setTitle("提示").setText("取消", "删除");
        simple.setOnTargetDialogButtonListener(new SimpleDialog.OnTargetDialogButtonListener() {
            public void onLeftBtn(int tag) { events.add("left " + tag); }
            public void onRightBtn(int tag) { events.add("right " + tag); }
        });
        simple.show(7, "删除这张图片？");
        // After switching to single style, the right button still answers with the shown tag,
        // adding "right 7", and closes the dialog.
        simple.setStyle(SimpleDialog.STYLE_SINGLE).getTvRight().performClick();
        assertFalse(simple.isShowing());

        Load2Dialog load = new Load2Dialog(activity, "加载中");
        load.show();
        // The shown window is taken from ShadowDialog, and its tv_tip must carry the text passed
        // to the constructor.
        Dialog shown = ShadowDialog.getLatestDialog();
        assertEquals("加载中", ((TextView) shown.findViewById(R.id.tv_tip)).getText().toString());
        load.cancel();
        assertFalse(shown.isShowing());

        CircleProgressDialog progress = new CircleProgressDialog(activity);
        progress.show();
        progress.setProgress(40);
        shown = ShadowDialog.getLatestDialog();
        // The bar's progress is read through reflection on its "progress" field. After
        // setProgress(40) it must be 40.
        assertEquals(40, (int) ReflectionHelpers.getField(shown.findViewById(R.id.rpb_progress), "progress"));
        progress.cancel();
        assertFalse(shown.isShowing());

        File png = new File(activity.getCacheDir(), "look.png");
        try (FileOutputStream out = new FileOutputStream(png)) {
            Bitmap.createBitmap(30, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        ImageLookDialog look = new ImageLookDialog(activity, png.getPath());
        ViewGroup layout = (ViewGroup) find(look.getWindow().getDecorView(), v -> v instanceof ZoomImageView).getParent();
        // Waits up to 200 times 20 ms, about four seconds, while child 1 is still visible. Child 0
        // must then hold the loaded picture, and a click on the layout closes the viewer.
        for (int i = 0; i < 200 && layout.getChildAt(1).getVisibility() == View.VISIBLE; i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertNotNull(((ImageView) layout.getChildAt(0)).getDrawable()); // the picture, spinner gone
        layout.performClick();
        assertFalse(look.isShowing());

        View anchor = new View(activity);
        activity.setContentView(anchor);
        TextView content = new TextView(activity);
        PopupDialog popup = new PopupDialog(activity, content);
        popup.show(anchor);
        assertTrue(popup.isShowing());
        // Idling first lets the popup lay out, so the root two levels above the content has a size
        // to aim the tap at.
        shadowOf(Looper.getMainLooper()).idle();
        View popupRoot = (View) content.getParent().getParent();
        tap(popupRoot, popupRoot.getWidth() / 2f, popupRoot.getHeight() - 1f); // below the content: the shade
        assertFalse(popup.isShowing());

        // An anonymous BaseDialog with a cancel listener; cancel plus an idle must add "cancelled"
        // before the picker's entries.
        new BaseDialog(activity, true, d -> events.add("cancelled")) { }.cancel();
        shadowOf(Looper.getMainLooper()).idle();

        // each choice loads the next column and its first row is chosen; confirm reports all three
        District district = new District();
        district.show();
        // Each picker report is isCommit followed by province, city and district. The list expects
        // an uncommitted report of the first rows and then the committed one from confirm.
        find(district.getWindow().getDecorView(), v -> v instanceof TextView && "确定".contentEquals(((TextView) v).getText())).performClick();
        assertFalse(district.isShowing());
        assertEquals(Arrays.asList("right 7", "cancelled", "false广东深圳南山", "true广东深圳南山"), events);

        Frags frags = new Frags(activity);
        frags.show();
        shadowOf(Looper.getMainLooper()).idle();
        // Only the first fragment is visible at first. showFrag(2).hideFrag(1) selects by the ids
        // in getFragmentIds, swapping them.
        assertTrue(frags.isVisible() && frags.second.isHidden() && !frags.first.isHidden());
        frags.showFrag(2).hideFrag(1);
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(frags.first.isHidden() && !frags.second.isHidden());
        frags.cancel();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(frags.isVisible());
    }

    @Test
    public void simpleDialogShowsItsTitle() {
        SimpleDialog simple = SimpleDialog.build(activity).setTitle("删除");
        simple.show(1, "删除A？");
        assertTrue(find(simple.getWindow().getDecorView(), v -> v instanceof TextView && "删除".contentEquals(((TextView) v).getText())).isShown());
    }

    @Test
    public void simpleDialogClickReportsTheTagOfTheMessageShown() {
        SimpleDialog simple = SimpleDialog.build(activity);
        simple.setOnTargetDialogButtonListener(new SimpleDialog.OnTargetDialogButtonListener() {
            public void onLeftBtn(int tag) { }
            public void onRightBtn(int tag) { events.add("right " + tag); }
        });
        simple.show(1, "删除A？");
        // Clicking right after this second show reports tag 1 only, not 2.
        simple.show(2, "删除B？"); // A stays shown
        simple.getTvRight().performClick();
        assertEquals(Arrays.asList("right 1"), events);
    }

    @Test
    public void districtColumnsHoldOnlyWhatTheChosenRowHas() {
        Sparse district = new Sparse();
        district.show();
        shadowOf(Looper.getMainLooper()).idle();
        View title = find(district.getWindow().getDecorView(), v -> v instanceof TextView && "选择地区".contentEquals(((TextView) v).getText()));
        // The window must be taller than three title heights, so the list rows are counted under
        // the title bar.
        assertTrue(district.getWindow().getAttributes().height > 3 * title.getMeasuredHeight()); // rows under the bar
        // The parent of the first ListView holds the columns: index 0 for provinces, 1 for cities.
        ViewGroup columns = (ViewGroup) find(district.getWindow().getDecorView(), v -> v instanceof ListView).getParent();
        ((ListView) columns.getChildAt(1)).performItemClick(null, 1, 1); // 东莞: no districts
        // A city with no districts reports an empty district, not null, so the entry is
        // "true广东东莞".
        find(district.getWindow().getDecorView(), v -> v instanceof TextView && "确定".contentEquals(((TextView) v).getText())).performClick();
        // Showing again resets to the first rows and reports the default choice once more. A
        // province with no cities then commits as "true澳门".
        district.show();
        ((ListView) columns.getChildAt(0)).performItemClick(null, 1, 1); // 澳门: no cities
        find(district.getWindow().getDecorView(), v -> v instanceof TextView && "确定".contentEquals(((TextView) v).getText())).performClick();
        assertEquals(Arrays.asList("false广东深圳南山", "true广东东莞", "false广东深圳南山", "true澳门"), events);
    }

    /**
     * The up event comes 10 ms after the down at the same point. The idle runs any click work
     * posted to the main looper.
     */
    private static void tap(View view, float x, float y) {
        view.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, x, y, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(0, 10, MotionEvent.ACTION_UP, x, y, 0));
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Preorder search that returns the first match or null. Callers dereference the result, so a
     * missing view fails with NullPointerException.
     */
    private static View find(View view, Predicate<View> match) {
        if (match.test(view)) return view;
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            View found = find(((ViewGroup) view).getChildAt(i), match);
            if (found != null) return found;
        }
        return null;
    }

    /**
     * Two provinces with one city each; every city gets the same two districts.
     */
    class District extends DistrictSelectorDialog {
        District() { super(activity, "选择地区"); }
        protected void setProvinceData() { setProvinceList(new ArrayList<>(Arrays.asList("广东", "浙江"))); }
        protected void setCityData(int position) { setCityList(new ArrayList<>(Arrays.asList(position == 0 ? "深圳" : "杭州"))); }
        protected void setDistrictData(int position) { setDistrictList(new ArrayList<>(Arrays.asList("南山", "福田"))); }
        protected void onData(boolean isCommit, String p, String c, String d) { events.add(isCommit + p + c + d); }
    }

    /**
     * 澳门, province row 1, has no cities, and 东莞, city row 1, has no districts, because only
     * position 0 gets data.
     */
    class Sparse extends DistrictSelectorDialog {
        Sparse() { super(activity, "选择地区"); }
        protected void setProvinceData() { setProvinceList(new ArrayList<>(Arrays.asList("广东", "澳门"))); }
        protected void setCityData(int position) { setCityList(new ArrayList<>(position == 0 ? Arrays.asList("深圳", "东莞") : Arrays.<String>asList())); }
        protected void setDistrictData(int position) { setDistrictList(new ArrayList<>(position == 0 ? Arrays.asList("南山") : Arrays.<String>asList())); }
        protected void onData(boolean isCommit, String p, String c, String d) { events.add(isCommit + p + c + d); }
    }

    /**
     * Fragment ids 1 and 2 pair with first and second by array index.
     * R.layout.pic_selector_activity is used as the layout, and the fragments are placed in
     * lly_pic_selector_bar.
     */
    public static class Frags extends FragmentDialog {
        final Fragment first = new Fragment(), second = new Fragment();
        public Frags(AppCompatActivity activity) { super(activity.getSupportFragmentManager()); }
        protected int[] getFragmentIds() { return new int[]{1, 2}; }
        protected Fragment[] getFragments() { return new Fragment[]{first, second}; }
        protected int getFrameLayoutId() { return R.id.lly_pic_selector_bar; }
        protected int getLayoutId() { return R.layout.pic_selector_activity; }
        protected void rendering(View inflate) { }
    }
}
