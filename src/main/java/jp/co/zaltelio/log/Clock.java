/*
 * Supplies the current time for TimeSource.now when a clock is set.
 */
package jp.co.zaltelio.log;

import java.util.Date;

public interface Clock {
    Date now();
}
