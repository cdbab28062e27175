/*
 * Rejects repeated taps that come too soon after the last accepted one. Both methods run the same
 * check and share lastClickTime, so each one throttles the other.
 */
package app.util2;

public class ClickThrottle {

    public static long lastClickTime;

    public static boolean isFrequentClick(long i) {

        if (i < 0) {
            i = 1000;
        }

        long currentTime = System.currentTimeMillis();
        long timeCost = currentTime - lastClickTime;

        // A gap of zero or less, or one at least the interval, is accepted and recorded. With an
        // interval of 500 and the last accepted tap at 10000, a call at 10300 returns true and
        // keeps 10000. A negative interval becomes 1000.
        if (timeCost <= 0 || timeCost >= i) {
            lastClickTime = currentTime;
            return false;
        }

        return true;
    }


    public static boolean isFrequentTap(long duration) {

        if (duration < 0) {
            duration = 1000;
        }

        long currentTime = System.currentTimeMillis();
        long timeCost = currentTime - lastClickTime;

        if (timeCost <= 0 || timeCost >= duration) {
            lastClickTime = currentTime;
            return false;
        }

        return true;
    }
}
