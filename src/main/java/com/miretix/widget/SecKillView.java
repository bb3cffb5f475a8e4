/*
 * Shows a countdown as eight single-digit TextViews for days, hours, minutes and seconds and
 * lowers it once a second. setTime splits a value into digits and writes them; while running,
 * countDown treats the TextViews themselves as the state, reading and decrementing each digit with
 * a borrow from the next. start schedules a Timer whose ticks are posted to a Handler so the views
 * change on that handler's thread, and the count stops itself and calls OnTimeOutCallBack once
 * every digit reads zero.
 */
package com.miretix.widget;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.miretix.library.R;

import java.util.Locale;
import java.util.Timer;
import java.util.TimerTask;

public class SecKillView extends LinearLayout {

    private TextView tv_days_decade;
    private TextView tv_days_unit;
    private TextView tv_hour_decade;
    private TextView tv_hour_unit;
    private TextView tv_min_decade;
    private TextView tv_min_unit;
    private TextView tv_sec_decade;
    private TextView tv_sec_unit;

    /**
     * Digit values from the last setTime; countDown does not update them, it reads the TextViews
     * instead.
     */
    private int day, days_decade, days_unit, hour_decade, hour_unit, min_decade, min_unit, sec_decade, sec_unit;

    private LinearLayout layDays, layHour, layMin, layS;

    private Timer timer;

    private Context context;
    private OnTimeOutCallBack callBack;

    public SecKillView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        LayoutInflater layoutInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View inflate = layoutInflater.inflate(R.layout.view_sec_kill, this);
        tv_days_decade = inflate.findViewById(R.id.tv_days_decade);
        tv_days_unit = inflate.findViewById(R.id.tv_days_unit);
        tv_hour_decade = inflate.findViewById(R.id.tv_hour_decade);
        tv_hour_unit = inflate.findViewById(R.id.tv_hour_unit);
        tv_min_decade = inflate.findViewById(R.id.tv_min_decade);
        tv_min_unit = inflate.findViewById(R.id.tv_min_unit);
        tv_sec_decade = inflate.findViewById(R.id.tv_sec_decade);
        tv_sec_unit = inflate.findViewById(R.id.tv_sec_unit);
        layDays = inflate.findViewById(R.id.lay_days);
        layHour = inflate.findViewById(R.id.lay_hour);
        layMin = inflate.findViewById(R.id.lay_min);
        layS = inflate.findViewById(R.id.lay_s);
        // Starts at 3 hours (10800 s) until the caller sets its own time.
        setTime(3 * 60 * 60);
    }

    public void setOnTimeOutCallBack(OnTimeOutCallBack timeOutCallBack) {
        this.callBack = timeOutCallBack;
    }

    public void setTime(long time) {
        // Example: 90061 s gives day 1 (86400 s), then the 3661 s left give hour 1, min 1, sec 1.
        int day = (int) (time / (24 * 60 * 60));
        int hour = (int) ((time % (24 * 60 * 60)) / (60 * 60));
        int min = (int) ((time % (60 * 60)) / 60);
        int sec = (int) (time % 60);
        setTime(day, hour, min, sec);
    }

    public void start() {
        // A second call while running does nothing; after stop() the timer is null again, so
        // start() resumes from the digits on screen.
        if (timer == null) {
            timer = new Timer();
            timer.schedule(new TimerTask() {
                @Override
                public void run() {
                    // The timer thread cannot touch views, so each tick is posted to the
                    // main-thread handler. The first tick comes a second after start, so the time
                    // set shows for its full second.
                    handler.sendEmptyMessage(0);
                }
            }, 1000, 1000);
        }
    }

    public void stop() {
        if (timer != null) {
            // A cancelled java.util.Timer cannot schedule again, so it is dropped and start()
            // builds a new one.
            timer.cancel();
            timer = null;
        }
    }

    public void setTime(int day, int hour, int min, int sec) {
        try {
            // Day has no upper check; 100 or more makes the tens view show two digits, e.g. 123
            // shows "12" and "3". An out-of-range hour, minute or second is thrown before any
            // field changes and caught below, so it only prints a stack trace and leaves the
            // display as it was.
            if (hour >= 24 || min >= 60 || sec >= 60 || hour < 0 || min < 0 || sec < 0) {
                throw new RuntimeException("Time format is error,please check out your code");
            }
            this.day = day;
            days_decade = day / 10;
            days_unit = day - days_decade * 10;
            hour_decade = hour / 10;
            hour_unit = hour - hour_decade * 10;
            min_decade = min / 10;
            min_unit = min - min_decade * 10;
            sec_decade = sec / 10;
            sec_unit = sec - sec_decade * 10;
            tv_days_decade.setText(String.format(Locale.getDefault(), "%d", days_decade));
            tv_days_unit.setText(String.format(Locale.getDefault(), "%d", days_unit));
            tv_hour_decade.setText(String.format(Locale.getDefault(), "%d", hour_decade));
            tv_hour_unit.setText(String.format(Locale.getDefault(), "%d", hour_unit));
            tv_min_decade.setText(String.format(Locale.getDefault(), "%d", min_decade));
            tv_min_unit.setText(String.format(Locale.getDefault(), "%d", min_unit));
            tv_sec_decade.setText(String.format(Locale.getDefault(), "%d", sec_decade));
            tv_sec_unit.setText(String.format(Locale.getDefault(), "%d", sec_unit));
            // Visibility of the days group is set only here, so it stays visible when a running
            // count passes from 1 day to 0.
            if (day <= 0)
                layDays.setVisibility(GONE);
            else
                layDays.setVisibility(VISIBLE);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Created during construction, so it is bound to the looper of the thread that builds the
     * view; each message runs one tick.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            countDown();
        }
    };

    private void countDown() {
        // The count decrements the displayed digits: each digit that wraps below 0 borrows from
        // the next. Every digit, days included, wraps in the same tick only when the count started
        // at 00:00:00:00; the display is then set back to zero. The time-out fires on the tick
        // that leaves every digit at zero.
        if (isCarry4Unit(tv_sec_unit) && isCarry4Decade(tv_sec_decade)) {
            // The && chains perform the borrow: a tens digit is only decremented when the unit
            // below it wrapped. Example 01:00:00: seconds and minutes become 59 and the hour unit
            // goes from 1 to 0 without wrapping, giving 00:59:59. From 1 day 00:00:00 the hour
            // unit sees tens 0 and becomes 3, the tens wrap to 2 and the day unit drops to 0,
            // giving 0 days 23:59:59.
            if (isCarry4Unit(tv_min_unit) && isCarry4Decade(tv_min_decade)) {
                if (isHourUnit(tv_hour_unit) && isHourDecade(tv_hour_decade)) {
                    if (isDayUnit(tv_days_unit) && isDayDecade(tv_days_decade)) {
                        setTime(0);
                    }
                }
            }
        }
        // The regex must match the whole joined text, so one nonzero digit anywhere blocks the
        // time-out; stop() then cancels the timer, and a later start() reaches this branch again
        // on its first tick.
        if (("" + tv_days_decade.getText() + tv_days_unit.getText() + tv_hour_decade.getText() + tv_hour_unit.getText()
                + tv_min_decade.getText() + tv_min_unit.getText() + tv_sec_decade.getText() + tv_sec_unit.getText()).matches("0+")) {
            if (callBack != null) callBack.onCallBack();
            Log.d("TEST", "时间到了");
            stop();
        }
    }

    /**
     * Each helper decrements one digit view and, when the digit was already 0, writes its wrap
     * value and returns true; the day digits wrap to 9.
     */
    private boolean isDayDecade(TextView textView) {
        int number = Integer.valueOf(textView.getText().toString()) - 1;
        if (number < 0) {
            textView.setText(9 + "");
            return true;
        } else {
            textView.setText(number + "");
            return false;
        }
    }

    private boolean isDayUnit(TextView textView) {
        int number = Integer.valueOf(textView.getText().toString()) - 1;
        if (number < 0) {
            textView.setText(9 + "");
            return true;
        } else {
            textView.setText(number + "");
            return false;
        }
    }

    /**
     * Hour tens wrap to 2; this runs only after the unit wrapped while the tens were 0, which set
     * the unit to 3, so together they read 23.
     */
    private boolean isHourDecade(TextView textView) {
        int number = Integer.valueOf(textView.getText().toString()) - 1;
        if (number < 0) {
            textView.setText(2 + "");
            return true;
        } else {
            textView.setText(number + "");
            return false;
        }
    }

    private boolean isHourUnit(TextView textView) {
        int number = Integer.valueOf(textView.getText().toString()) - 1;
        if (number < 0) {
            // 十位不为0时借位到9，十位为0时从天借位到23时的3
            int hourDecade = Integer.valueOf(tv_hour_decade.getText().toString());
            // The unit is decremented first, so this reads the tens digit before its own
            // decrement. Tens 0 means the count is wrapping to 23 from the day, so the unit
            // becomes 3.
            textView.setText((hourDecade > 0 ? 9 : 3) + "");
            return true;
        } else {
            textView.setText(number + "");
            return false;
        }
    }

    /**
     * Minute and second tens wrap to 5, so 00 becomes 59 together with the unit's 9.
     */
    private boolean isCarry4Decade(TextView textView) {
        int number = Integer.valueOf(textView.getText().toString()) - 1;
        if (number < 0) {
            textView.setText(5 + "");
            return true;
        } else {
            textView.setText(number + "");
            return false;
        }
    }

    private boolean isCarry4Unit(TextView textView) {
        int number = Integer.valueOf(textView.getText().toString()) - 1;
        if (number < 0) {
            textView.setText(9 + "");
            return true;
        } else {
            textView.setText(number + "");
            return false;
        }
    }

    public interface OnTimeOutCallBack {
        void onCallBack();
    }
}
