/*
 * Keeps a TextView showing the current time as HH:mm by re-posting itself on a main-looper Handler
 * every second while running. start() runs the first tick directly on the caller's thread, and
 * stop() clears the flag and removes pending posts. The text is rewritten only when the hour or
 * minute differs from the last shown values. Both start at -1, so the first tick always writes.
 */
package app.files2;

import android.os.Handler;
import android.os.Looper;
import android.widget.TextView;

import java.util.Calendar;

/**
 * 时间文本框定时更新器
 * 精准到每分钟更新一次
 */
public class ClockTextUpdater implements Runnable {
    private TextView timeView;
    private Handler handler;
    private boolean running;
    private int lastHour;
    private int lastMinute;

    public ClockTextUpdater(TextView tv) {
        handler = new Handler(Looper.getMainLooper());
        running = false;
        lastHour = -1;
        lastMinute = -1;

        if (tv == null)
            throw new IllegalArgumentException("timeTv can not be null");

        this.timeView = tv;
    }

    public void start() {
        if (!running) {
            running = true;
            run();
        }
    }

    public void stop() {
        running = false;
        handler.removeCallbacks(this);
    }

    @Override
    public void run() {
        if (running) {
            if(timeView != null) {
                // 时或分变化时才刷新文本
                Calendar calendar = Calendar.getInstance();
                if(lastHour != calendar.get(Calendar.HOUR_OF_DAY)
                        || lastMinute != calendar.get(Calendar.MINUTE)) {
                    lastHour = calendar.get(Calendar.HOUR_OF_DAY);
                    lastMinute = calendar.get(Calendar.MINUTE);
                    timeView.setText(String.format("%02d:%02d", lastHour, lastMinute));
                }
            }
            
            // Polling each second rather than once a minute keeps a minute change on screen at
            // most about a second late.
            handler.postDelayed(this, 1000);
        }
    }
}
