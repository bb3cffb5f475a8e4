// Job L23
package com.miretix.widget;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.drawable.Drawable;
import android.view.MotionEvent;
import android.view.View;
import android.widget.RadioButton;
import android.widget.TextView;

import com.miretix.library.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * Robolectric lets these real Android widgets be built, measured, laid out and clicked on the JVM.
 */
@RunWith(RobolectricTestRunner.class)
public class ChoosersJobTest {

    /**
     * JUnit makes a new test instance for each test method, so each test gets a fresh activity to
     * use as every widget's context.
     */
    private final Activity ctx = Robolectric.setupActivity(Activity.class);
    /**
     * Every listener appends a token to this one log, and the final assertion checks the whole
     * string, so both the order and the number of callbacks are tested.
     */
    private final StringBuilder log = new StringBuilder();

    /**
     * Builds a one-pointer event at x = 5 and the given y, with down time and event time both 0.
     */
    private static MotionEvent touch(int action, float y) {
        return MotionEvent.obtain(0, 0, action, 5, y, 0);
    }

    @Test
    public void choosersReportTheChoice() {
        HookCheckBox hcb = new HookCheckBox(ctx);
        // The listener reads isCheck() inside the callback, so the logged "true" shows the state
        // has already flipped before the listener runs.
        hcb.setOnHcbClickListener(v -> log.append("hook ").append(hcb.isCheck()).append(';'));
        hcb.performClick();
        // Unchecking from code adds nothing to the log, which the next assertion depends on: only
        // the click notifies.
        hcb.setCheck(false);
        assertEquals("hook true;", log.toString());

        GridRadioGroup grid = new GridRadioGroup(ctx, Robolectric.buildAttributeSet().build());
        for (int i = 0; i < 3; i++) {
            RadioButton rb = new RadioButton(ctx);
            // Ids 100 to 102 keep ids apart from positions, so a log entry such as "101@1" shows
            // both values.
            rb.setId(100 + i);
            grid.addView(rb);
        }
        grid.setOnCheckedChangeListener((g, id, pos) -> log.append(id).append('@').append(pos).append(';'));
        // A check made from code is reported too; this step logs "101@1;".
        grid.check(101);
        // The width is exactly 400 and the height is at most 400, so the grid picks its own
        // height, which the layout call then uses.
        grid.measure(View.MeasureSpec.makeMeasureSpec(400, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(400, View.MeasureSpec.AT_MOST));
        grid.layout(0, 0, 400, grid.getMeasuredHeight());
        grid.getChildAt(2).performClick();
        assertEquals(102, grid.getCheckedRadioButtonId());
        assertFalse(((RadioButton) grid.getChildAt(1)).isChecked());
        // Pins the grid's placement of the second button at x = 100 inside the 400 px width.
        assertEquals(100, grid.getChildAt(1).getLeft());
        grid.layout(0, 0, 400, grid.getMeasuredHeight() + 1); // a relayout keeps the user's choice
        assertEquals(102, grid.getCheckedRadioButtonId());

        GridChoiceLayout choice = new GridChoiceLayout(ctx, null);
        for (int i = 0; i < 5; i++) {
            choice.addView(new TextView(ctx));
        }
        // Five items become two direct children, as the assertion below shows, so the items are
        // grouped into rows.
        choice.resetChildView();
        // The listener gets the previous and the new position, and the previous position is -1
        // before any choice ("-1>4;").
        choice.setOnItemClickListener((v, last, pos) -> log.append(last).append('>').append(pos).append(';'));
        choice.setChecked(4);
        choice.setChecked(1);
        assertEquals(2, choice.getChildCount());
        assertEquals(1, choice.getCheckedPos());
        choice.resetChildView(); // again: the same five items in two rows
        assertEquals(2, choice.getChildCount());
        // Logs "1>2;", which shows that checked position 1 survived the second reset.
        choice.setChecked(2);

        RadioLayoutView radios = new RadioLayoutView(ctx, Robolectric.buildAttributeSet()
                .addAttribute(R.attr.rlmvSelBg, "@drawable/checkbox_sel").addAttribute(R.attr.rlmvDefBg, "@drawable/checkbox_def").build());
        for (int i = 0; i < 3; i++) {
            radios.addView(new TextView(ctx));
        }
        radios.initUI();
        // After initUI, child 0 holds the selected background, so it starts as the choice; its
        // Drawable is kept for the identity checks below.
        Drawable sel = radios.getChildAt(0).getBackground();
        radios.setOnItemClickListener((v, last, pos) -> log.append("radio ").append(last).append('>').append(pos).append(';'));
        radios.getChildAt(2).performClick();
        // A second click on the chosen item adds nothing: the log holds "radio 0>2;" only once.
        radios.getChildAt(2).performClick();
        radios.invalidate(); // redraws, the choice stays
        assertTrue(shadowOf(radios).wasInvalidated());
        // assertSame compares Drawable instances: the chosen child now has the selected drawable
        // and child 0 no longer has it.
        assertSame(sel, radios.getChildAt(2).getBackground());
        assertNotSame(sel, radios.getChildAt(0).getBackground());

        MyRadioButton mrb = new MyRadioButton(ctx, Robolectric.buildAttributeSet()
                .addAttribute(R.attr.checkDrawable, "@drawable/checkbox_sel").addAttribute(R.attr.uncheckDrawable, "@drawable/checkbox_def").build());
        // Index 0 of getCompoundDrawables() is the left drawable.
        Drawable unchecked = mrb.getCompoundDrawables()[0];
        mrb.performClick();
        assertTrue(mrb.isChecked());
        assertNotSame(unchecked, mrb.getCompoundDrawables()[0]);
        mrb.setChecked(false);
        assertSame(unchecked, mrb.getCompoundDrawables()[0]);

        SwitchButton sw = new SwitchButton(ctx, null);
        sw.setOnSwitchBtnChangeListener((v, on) -> log.append("switch ").append(on).append(';'));
        sw.performClick();
        assertEquals("开启", sw.getText().toString());
        // Unlike HookCheckBox, setting the state from code notifies here, giving "switch false;".
        sw.setChecked(false);
        assertEquals("关闭", sw.getText().toString());

        PswInputView psw = new PswInputView(ctx, null);
        psw.setOnPswInputViewListener(s -> log.append("psw ").append(s).append(';'));
        // Five characters are appended but only four are kept, and the listener fires once with
        // "1234".
        for (char c : "12345".toCharArray()) {
            psw.append(String.valueOf(c));
        }
        assertEquals("1234", psw.getText().toString());

        LetterIndexView letters = new LetterIndexView(ctx, null);
        // With 9 px slots, y = 25, 27 and 55 fall in slots 2, 3 and 6, which the log expects as B,
        // C and F.
        letters.layout(0, 0, 40, 270); // letters drawn in slots of (270 - 5) / 27 = 9 px
        // With no listener set, the view does not consume the touch.
        assertFalse(letters.dispatchTouchEvent(touch(MotionEvent.ACTION_DOWN, 25)));
        letters.setOnTouchLetterChangeListener((e, s) -> log.append('[').append(s).append(']'));
        letters.dispatchTouchEvent(touch(MotionEvent.ACTION_DOWN, 25));
        letters.dispatchTouchEvent(touch(MotionEvent.ACTION_MOVE, 27));
        letters.dispatchTouchEvent(touch(MotionEvent.ACTION_MOVE, 55));
        // The release reports an empty string, logged as "[]".
        letters.dispatchTouchEvent(touch(MotionEvent.ACTION_UP, 55));

        assertEquals("hook true;101@1;102@2;-1>4;4>1;1>2;radio 0>2;switch true;switch false;psw 1234;[B][C][F][]",
                log.toString());
    }

    @Test
    public void letterIndexEndsACancelledTouch() {
        LetterIndexView letters = new LetterIndexView(ctx, null);
        letters.layout(0, 0, 40, 270);
        letters.setOnTouchLetterChangeListener((e, s) -> log.append('[').append(s).append(']'));
        letters.dispatchTouchEvent(touch(MotionEvent.ACTION_DOWN, 25));
        letters.dispatchTouchEvent(touch(MotionEvent.ACTION_CANCEL, 25));
        // A cancelled touch ends like a release, with the empty letter after the "B" it began on.
        assertEquals("[B][]", log.toString());
    }
}
