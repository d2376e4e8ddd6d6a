/*
 * Unchecked exception that carries transport, response-parsing and timeout failures to
 * ResultListener.onFailure.
 */
package jp.co.zaltelio.http;

public class HttpException extends RuntimeException {
    public HttpException(String message) {
        super(message);
    }

    public HttpException(String message, Throwable cause) {
        super(message, cause);
    }
}
