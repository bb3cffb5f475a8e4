/*
 * Shows one month as a 7-column grid: a row of weekday titles starting with Sunday, then cells of
 * the previous month leading up to the 1st, then the month's days, then next-month days padding
 * out the last row. setMonth, or initUI for the current month, stores the month's first weekday
 * and its length. The inner adapter derives every cell's role from those two numbers, so the index
 * maths in bindHolder, onItemClick and getAdapCount must stay in step. Days found in the list
 * given to setSignData get the selected colour and background, and taps on the month's own days
 * report the day number to the listener.
 */
package com.miretix.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.miretix.adapter.BaseAdap;
import com.miretix.library.R;

import java.util.Calendar;
import java.util.List;

/**
 * Description:
 *  日历控件
 */

public class CalendarView extends GridView {

    /**
     * The order begins with Sunday to match Calendar.DAY_OF_WEEK, where Sunday is 1; the first-day
     * offset in the adapter relies on this.
     */
    private String[] weekTitle = new String[]{"日", "一", "二", "三", "四", "五", "六"};
    private CalendarAdap calendarAdap;
    private OnCalendarViewListener listener;

    /**
     * Day of week of the 1st (1 = Sunday through 7 = Saturday) and the number of days in the shown
     * month; the adapter reads both on every bind.
     */
    private int currentMonthFirstDayForWeek;
    private int currentMonthForDay;

    private final Context context;
    private final int weekTitleColor;
    private final int calendarDefColor;
    private final int calendarSelColor;
    private final int disSignColor;
    private final int calendarDefBg;
    private final int calendarSelBg;
    private final int disSignBg;
    private List<Integer> signTimes;
    /**
     * Read only to count back for the leading previous-month cells; until setMonth runs it holds
     * the current date, matching the month initUI sets up.
     */
    private Calendar shownMonth = Calendar.getInstance();

    public CalendarView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        // Colours are read as colour values and backgrounds as resource ids, each with a default
        // when the attribute is absent; the array is recycled before initUI builds the adapter.
        TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.CalendarView);
        weekTitleColor = typedArray.getColor(R.styleable.CalendarView_weekTitleColor, ContextCompat.getColor(context, R.color.water_blue));
        calendarDefColor = typedArray.getColor(R.styleable.CalendarView_calendarDefColor, ContextCompat.getColor(context, R.color.text_def_gray));
        calendarSelColor = typedArray.getColor(R.styleable.CalendarView_calendarSelColor, ContextCompat.getColor(context, R.color.water_blue));
        disSignColor = typedArray.getColor(R.styleable.CalendarView_disSignColor, ContextCompat.getColor(context, R.color.textGrayColor));

        calendarDefBg = typedArray.getResourceId(R.styleable.CalendarView_calendarDefBg, android.R.color.transparent);
        calendarSelBg = typedArray.getResourceId(R.styleable.CalendarView_calendarSelBg, android.R.color.transparent);
        disSignBg = typedArray.getResourceId(R.styleable.CalendarView_disSignBg, android.R.color.transparent);
        typedArray.recycle();
        initUI();
    }


    public void setOnCalendarViewListener(OnCalendarViewListener listener) {
        this.listener = listener;
    }

    /**
     * 设置签到数据
     * @param times
     */
    public void setSignData(List<Integer> times) {
        // Entries are day numbers of the shown month, matched with contains(day) in bindHolder; a
        // null list marks no day.
        signTimes = times;
        calendarAdap.notifyDataSetChanged();
    }

    /**
     * month is 1-based. YEAR, MONTH and DAY_OF_MONTH are all set before the first get, so today's
     * day of month cannot push the date into the following month; a month whose 1st is a Wednesday
     * gives currentMonthFirstDayForWeek 4.
     */
    public void setMonth(int year, int month) {
        Calendar calendar = Calendar.getInstance();
        calendar.set(Calendar.YEAR, year);
        calendar.set(Calendar.MONTH, month - 1);
        calendar.set(Calendar.DAY_OF_MONTH, 1);
        currentMonthFirstDayForWeek = calendar.get(Calendar.DAY_OF_WEEK);
        currentMonthForDay = calendar.getActualMaximum(Calendar.DAY_OF_MONTH);
        shownMonth = calendar;
        calendarAdap.notifyDataSetChanged();
    }

    private void initUI() {
        // Both spacings are set to 20; bindHolder uses getVerticalSpacing for the six column gaps,
        // so the two must stay equal for the cells to fit the row.
        setNumColumns(7);
        setHorizontalSpacing(20);
        setVerticalSpacing(20);
        currentMonthForDay = getCurrentMonthForDay();
        currentMonthFirstDayForWeek = getCurrentMonthFirstDayForWeek();
        calendarAdap = new CalendarAdap();
        setAdapter(calendarAdap);
    }

    /**
     * 获取本月天数
     */
    public int getCurrentMonthForDay() {
        Calendar calendar = Calendar.getInstance();
        calendar.set(Calendar.DAY_OF_MONTH, 1);
        // roll changes only the day field and wraps within the month, so rolling the 1st back by
        // one lands on the month's last day, e.g. 30 in a 30-day month.
        calendar.roll(Calendar.DAY_OF_MONTH, -1);
        return calendar.get(Calendar.DAY_OF_MONTH);
    }

    /**
     * 获取本月第一天是周几
     */
    public int getCurrentMonthFirstDayForWeek() {
        Calendar calendar = Calendar.getInstance();
        calendar.set(Calendar.DAY_OF_MONTH, 1);
        return calendar.get(Calendar.DAY_OF_WEEK);
    }

    /**
     * Same roll approach for a 1-based month of the current year; both fields are set before the
     * first get.
     */
    public int getMonthForDay(int month) {
        Calendar calendar = Calendar.getInstance();
        calendar.set(Calendar.MONTH, month - 1);
        calendar.set(Calendar.DAY_OF_MONTH, 1);
        calendar.roll(Calendar.DAY_OF_MONTH, -1);
        return calendar.get(Calendar.DAY_OF_MONTH);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // AT_MOST with a huge size lets the grid report the full height of all its rows, so it
        // does not scroll on its own inside a scrolling parent; the shift keeps the size within
        // MeasureSpec's size bits.
        heightMeasureSpec = MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2, MeasureSpec.AT_MOST);
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    private class CalendarAdap extends BaseAdap<CalendarAdap.Holder> {

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

            // Mirrors the index maths in bindHolder, so only cells of the shown month's days
            // report a tap, with the same day number that cell displays.
            int startIndex = weekTitle.length + (currentMonthFirstDayForWeek - 1);
            int endIndex = startIndex + currentMonthForDay;
            if (position >= startIndex && position < endIndex) {
                int day = position - startIndex + 1;
                if (listener != null) {
                    listener.onItemClick(parent, view, day);
                }
            }
        }

        @Override
        public void bindHolder(Holder holder, int position) {

            // Square cell side: row width minus six gaps and the padding, divided by seven; e.g.
            // width 740, spacing 20 and no padding give (740 - 120) / 7 = 88.
            int width = (getWidth() - getVerticalSpacing() * 6 -  getPaddingStart() - getPaddingEnd()) / 7;
            FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(width, width);
            holder.tvDay.setLayoutParams(layoutParams);

            // Title cells set text and colour only; the branches below cover positions 7 and up,
            // so each position takes exactly one branch.
            if (position < 7) {
                holder.tvDay.setText(weekTitle[position]);
                holder.tvDay.setTextColor(weekTitleColor);
            }

            // 日历日期开始索引
            int startIndex = weekTitle.length + (currentMonthFirstDayForWeek - 1);
            // 日历日期结束索引
            int endIndex = startIndex + currentMonthForDay;

            // With the 1st on a Wednesday, startIndex is 7 + 3 = 10, so position 10 shows 1; in a
            // 31-day month position 40 shows 31 and endIndex is 41.
            if (position >= startIndex && position < endIndex) {
                int day = position - startIndex + 1;
                holder.tvDay.setText(String.valueOf(day));
                if (signTimes != null && signTimes.contains(day)) {
                    holder.tvDay.setTextColor(calendarSelColor);
                    holder.tvDay.setBackgroundResource(calendarSelBg);
                } else {
                    holder.tvDay.setTextColor(calendarDefColor);
                    holder.tvDay.setBackgroundResource(calendarDefBg);
                }
            }
            // 本月第一天空白填充，需要补齐上个月数据到本月第一天
            if (position >= 7 && position < startIndex) {
                // Cloned so that stepping back does not change shownMonth, which every leading
                // cell reuses.
                Calendar calendar = (Calendar) shownMonth.clone();
                calendar.set(Calendar.DAY_OF_MONTH, 1);
                // Steps back from the 1st of the shown month; e.g. position 8 with start 10 shows
                // the day two before the 1st.
                calendar.add(Calendar.DATE, -(startIndex - position));
                holder.tvDay.setText(String.valueOf(calendar.get(Calendar.DAY_OF_MONTH)));
                holder.tvDay.setTextColor(disSignColor);
                holder.tvDay.setBackgroundResource(disSignBg);
            }
            // 本月最后一天空白填充，需要补齐下个月数据到本月最后一天
            if (position >= endIndex) {
                // Next-month cells count up from 1; e.g. endIndex 41 makes position 41 show 1.
                holder.tvDay.setText(String.valueOf(position - endIndex + 1));
                holder.tvDay.setTextColor(disSignColor);
                holder.tvDay.setBackgroundResource(disSignBg);
            }
        }

        @Override
        public int getAdapCount() {
            // The cell count before padding equals endIndex (7 titles + first-day offset + days),
            // and the remainder tops it up to a whole row; e.g. 31 days starting on a Wednesday
            // give 31 + 4 + 6 = 41, remainder 6, so 42 cells.
            int rowCount = (currentMonthForDay + currentMonthFirstDayForWeek + weekTitle.length - 1) % 7;
            if (rowCount == 0) {
                return currentMonthForDay + currentMonthFirstDayForWeek + weekTitle.length - 1;
            }
            return currentMonthForDay + currentMonthFirstDayForWeek + weekTitle.length - 1 + (7 - rowCount);
        }

        class Holder extends BaseAdap.Holder {
            private final TextView tvDay;

            /**
             * The holder's view is the TextView itself, created in onCreateHolder; its size is set
             * again on every bind.
             */
            Holder(View inflate) {
                super(inflate);
                tvDay = (TextView) inflate;
                tvDay.setGravity(Gravity.CENTER);
            }
        }

        @Override
        public CalendarAdap.Holder onCreateHolder() {
            TextView textView = new TextView(context);
            return new CalendarAdap.Holder(textView);
        }
    }

    /**
     * Called only for cells of the shown month's own days, with day counted from 1.
     */
    public interface OnCalendarViewListener {
        void onItemClick(AdapterView<?> parent, View view, int day);
    }


}
