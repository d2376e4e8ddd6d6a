/*
 * Callbacks for an HttpTask outcome, run on the Handler given to start.
 */
package jp.co.zaltelio.http;

public interface ResultListener {
    public void onResult(Task task, int statusCode, Object body);
    public void onFailure(Task task, HttpException error);
}
