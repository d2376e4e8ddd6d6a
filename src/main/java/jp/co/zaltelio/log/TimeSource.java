/*
 * Returns the time from clock when one is set, and otherwise the system time as a new Date.
 */
package jp.co.zaltelio.log;

import java.util.Date;

public class TimeSource {
    private static Clock clock = null;

    public static Date now() {
        if (clock != null) {
            return clock.now();
        }
        return new Date();
    }
}
