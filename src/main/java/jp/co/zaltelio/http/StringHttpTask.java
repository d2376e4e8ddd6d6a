/*
 * HttpTask that sends a GET and returns the response body as a String. It returns an empty string
 * when the response has no entity.
 */
package jp.co.zaltelio.http;

import java.io.IOException;

import org.apache.http.HttpEntity;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.util.EntityUtils;

public class StringHttpTask extends HttpTask {

    public StringHttpTask() {
        super(new HttpGet());
    }

    @Override
    protected Object parseResponse(int statusCode, HttpEntity entity) throws IOException {
        return parseBody(statusCode, entity);
    }

    /**
     * Runs on the request thread; an IOException thrown here becomes an HttpException passed to
     * onFailure.
     */
    protected String parseBody(int statusCode, HttpEntity entity) throws IOException {
        if (entity == null) {
            return "";
        }
        return EntityUtils.toString(entity);
    }

}
