/*
 * Runs on the task's handler after timeoutMillis. If it sets completed before complete does, it
 * reports a TimeoutException directly and aborts the request.
 */
package jp.co.zaltelio.http;

import jp.co.zaltelio.log.Logger;

class TimeoutRunnable implements Runnable {
    final HttpTask task;

    TimeoutRunnable(HttpTask task) {
        this.task = task;
    }

    @Override
    public void run() {
        if (task.cancelled)
            return;
        // Failing here means complete has already taken over reporting.
        if (!task.completed.weakCompareAndSet(false, true)) {
            return;
        }
        task.timedOut = true;
        Logger.info("timeout ", task.url);
        if (task.listener != null) {
            task.listener.onFailure(task, new TimeoutException());
        }
        if (task.request != null) {
            task.request.abort();
        }
    }
}
