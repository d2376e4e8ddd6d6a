/*
 * Calls abort on an HTTP request when run. HttpTask.cancel runs it on a new thread, so the
 * caller's thread does not perform the abort.
 */
package jp.co.zaltelio.http;

import org.apache.http.client.methods.HttpRequestBase;

class AbortRunnable implements Runnable {
    final HttpTask task;
    final HttpRequestBase request;

    AbortRunnable(HttpTask task, HttpRequestBase request) {
        this.task = task;
        this.request = request;
    }

    @Override
    public void run() {
        request.abort();
    }

}
