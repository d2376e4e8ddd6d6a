/*
 * Runs one HTTP request on a background thread and delivers its outcome on an Android Handler.
 * start sets the URI and launches a RequestRunnable, which schedules a TimeoutRunnable, executes
 * the request and calls complete. complete parses the response and posts either a ReplyRunnable or
 * a FailRunnable. The completed flag decides whether complete or the timeout reports first. The
 * cancelled and timedOut flags make later callbacks skip the listener.
 */
package jp.co.zaltelio.http;

import android.os.Handler;

import java.io.IOException;
import java.net.URI;
import java.net.URISyntaxException;
import java.util.concurrent.atomic.AtomicBoolean;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpRequestBase;
import org.apache.http.impl.client.DefaultHttpClient;

import jp.co.zaltelio.log.Logger;

public abstract class HttpTask implements Task {

    String url;
    ResultListener listener;
    /**
     * Milliseconds before TimeoutRunnable fires; a value of 0 disables the timeout.
     */
    long timeoutMillis = (long) 20000;
    int connectTimeout = 0;
    int socketTimeout = 0;
    HttpRequestBase request;
    DefaultHttpClient client;
    Handler handler = null;
    HttpException error = null;
    HttpResponse response = null;
    boolean started = false;
    /**
     * Set by whichever of complete or TimeoutRunnable gets there first; the other one does not
     * report.
     */
    AtomicBoolean completed = new AtomicBoolean(false);
    boolean cancelled = false;
    boolean timedOut = false;
    Runnable timeoutTask = new TimeoutRunnable(this);

    protected abstract Object parseResponse(int statusCode, HttpEntity entity) throws IOException;

    public HttpTask(HttpRequestBase request) {
        this.request = request;
    }

    public HttpRequestBase getRequest() {
        return request;
    }

    public void start(String url) {
        // new Handler() binds to the calling thread's Looper, so this overload needs a thread that
        // has one.
        start(url, new Handler());
    }

    public void start(String url, Handler handler) {
        this.handler = handler;
        this.url = url;
        URI uri;
        try {
            uri = new URI(url);
        } catch (URISyntaxException e) {
            throw new IllegalArgumentException(e);
        }
        request.setURI(uri);
        new Thread(new RequestRunnable(this)).start();
    }

    public void setListener(ResultListener listener) {
        this.listener = listener;
    }

    /**
     * Callbacks that are already posted check cancelled and skip the listener.
     */
    public void cancel() {
        if (started)
            return;
        cancelled = true;
        cancelTimeout();
        if (request != null)
            new Thread(new AbortRunnable(this, request)).start();
    }

    void complete() {
        if (!completed.weakCompareAndSet(false, true)) {
            clearReferences();
            return;
        }
        if (error == null && !cancelled && !timedOut) {
            try {
                Logger.info("respnse ", url);
                int statusCode = response.getStatusLine().getStatusCode();
                Object result = parseResponse(statusCode, response.getEntity());
                handler.post(new ReplyRunnable(this, statusCode, result));
                return;
            } catch (IllegalStateException e) {
                error = new HttpException("http response stream error", e);
            } catch (IOException e) {
                error = new HttpException("http response stream error", e);
            }
        }
        // Also reached after a cancel; FailRunnable then skips the listener but still clears
        // references.
        handler.post(new FailRunnable(this));
    }

    void scheduleTimeout() {
        if (timeoutMillis != 0)
            handler.postDelayed(timeoutTask, timeoutMillis);
    }

    void cancelTimeout() {
        Handler h = handler;
        if (h != null)
            h.removeCallbacks(timeoutTask);
    }

    void clearReferences() {
        handler = null;
        client = null;
        request = null;
    }

}
