package winterwell.jtwitter;

/**
 * Stand-in for jtwitter's TwitterException (the library is not served and the API it spoke is
 * gone): a refused Twitter call.
 */
public class TwitterException extends RuntimeException {
    public TwitterException(String message) {
        super(message);
    }
}
