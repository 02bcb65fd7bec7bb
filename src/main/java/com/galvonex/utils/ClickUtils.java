/*
 * Attaches click listeners that drop quick repeat taps. Each helper wraps a ClickAction in a
 * private listener that runs the action only when more than an interval has passed since the last
 * accepted tap. The id-based helpers look the view up first and then call setClickListener, which
 * uses the default 200 ms gap. setThrottledClickListener lets the caller choose the gap.
 */
package com.galvonex.utils;

import android.app.Activity;
import android.view.View;

import androidx.annotation.IdRes;

public class ClickUtils {

    public static void setActivityClickListener(Activity activity, @IdRes int id, ClickAction action) {
        // The id must exist under this activity: findViewById returns null otherwise, and
        // setClickListener then throws a NullPointerException.
        View view = activity.findViewById(id);
        setClickListener(view, action);
    }

    public static void setViewClickListener(View parent, @IdRes int id, ClickAction action) {
        View view = parent.findViewById(id);
        setClickListener(view, action);
    }

    public static void setClickListener(View view, ClickAction action) {
        view.setOnClickListener(new ThrottledClickListener(action));
    }

    public static void setThrottledClickListener(View view, ClickAction action, long millis) {
        view.setOnClickListener(new ThrottledClickListener(action, millis));
    }

    private static class ThrottledClickListener implements View.OnClickListener {
        private ClickAction action;
        /**
         * Starts at 0, so the first tap's gap is the whole current time and it passes.
         */
        private long lastClickTime;
        private long intervalMillis = 200;

        public ThrottledClickListener(ClickAction action) {
            this.action = action;
        }

        public ThrottledClickListener(ClickAction action, long millis) {
            this.action = action;
            this.intervalMillis = millis;
        }

        @Override
        public void onClick(View v) {
            long currentTimeMillis = System.currentTimeMillis();
            long timeInterval = currentTimeMillis - lastClickTime;
            // With a 200 ms gap, taps at 1000, 1150 and 1250 run the action at 1000 and 1250,
            // because skipped taps do not move lastClickTime. A negative gap means the wall clock
            // went back; that tap is accepted and becomes the new baseline.
            if (timeInterval > intervalMillis || timeInterval < 0) {
                lastClickTime = currentTimeMillis;
                action.perform();
            }
        }
    }

    public interface ClickAction {
        void perform();
    }
}
