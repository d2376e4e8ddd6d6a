/*
 * HttpException passed to onFailure when a task's timeoutMillis runs out first.
 */
package jp.co.zaltelio.http;

public class TimeoutException extends HttpException {
    public TimeoutException() {
        super("timeout");
    }
}
