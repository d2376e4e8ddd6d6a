/*
 * Body of the thread that start launches: it builds the client, sends the request and hands off to
 * complete.
 */
package jp.co.zaltelio.http;

import java.io.IOException;

import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;

import jp.co.zaltelio.log.Logger;

class RequestRunnable implements Runnable {
    final HttpTask task;

    RequestRunnable(HttpTask task) {
        this.task = task;
    }

    @Override
    public void run() {
        // Scheduled before the request is sent, so the timeout covers connecting and waiting.
        task.scheduleTimeout();
        BasicHttpParams params = new BasicHttpParams();
        params.setIntParameter("http.connection.timeout", task.connectTimeout);
        params.setIntParameter("http.socket.timeout", task.socketTimeout);
        task.client = new DefaultHttpClient(params);
        try {
            Logger.debug("request ", task.url);
            // If cancel aborted the request before this point, this returns without calling
            // complete, so no callback is posted.
            if (task.request.isAborted()) {
                return;
            }
            task.response = task.client.execute(task.request);
            Logger.debug("response ", task.url);
        } catch (IOException e) {
            // An IOException after a cancel is not recorded, so complete sees no error and only
            // clears up through FailRunnable.
            if (!task.cancelled) {
                Logger.error("request exception ", e.toString());
                task.error = new HttpException("http execute error", e);
            }
        }
        task.complete();
    }
}
