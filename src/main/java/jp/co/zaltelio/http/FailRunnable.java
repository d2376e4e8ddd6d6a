/*
 * Runs on the task's handler to deliver task.error to the listener, unless the task was cancelled
 * or timed out, and then drops the task's references.
 */
package jp.co.zaltelio.http;

class FailRunnable implements Runnable {
    final HttpTask task;

    FailRunnable(HttpTask task) {
        this.task = task;
    }

    @Override
    public void run() {
        task.cancelTimeout();
        if (!task.cancelled && !task.timedOut) {
            if (task.listener != null) {
                task.listener.onFailure(task, task.error);
            }
        }
        task.clearReferences();
    }
}
