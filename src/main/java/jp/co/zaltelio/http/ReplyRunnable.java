/*
 * Runs on the task's handler to pass the parsed result to the listener, unless the task was
 * cancelled or timed out in the meantime, then releases references.
 */
package jp.co.zaltelio.http;

import jp.co.zaltelio.log.Logger;

class ReplyRunnable implements Runnable {
    final HttpTask task;
    final int statusCode;
    final Object body;

    ReplyRunnable(HttpTask task, int statusCode, Object body) {
        this.task = task;
        this.statusCode = statusCode;
        this.body = body;
    }

    @Override
    public void run() {
        // Must come before clearReferences, which nulls the handler that this call uses.
        task.cancelTimeout();
        if (!task.cancelled && !task.timedOut) {
            Logger.info("replay to listener ", task.url);
            if (task.listener != null)
                task.listener.onResult(task, statusCode, body);
        }
        task.clearReferences();
    }
}
