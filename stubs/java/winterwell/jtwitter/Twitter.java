package winterwell.jtwitter;

import java.io.File;

/**
 * Stand-in for jtwitter's Twitter client (the API it spoke is gone): it posts nowhere. Like
 * Twitter, it needs an authorized client and refuses a status identical to the one just before.
 */
public class Twitter {
    private final OAuthSignpostClient mClient;
    private String mLastStatus;

    public Twitter(String name, OAuthSignpostClient client) {
        mClient = client;
    }

    public void setStatus(String status) {
        mClient.getAccessToken();
        if (status.equals(mLastStatus)) {
            throw new TwitterException("duplicate status");
        }
        mLastStatus = status;
    }

    public void updateStatusWithMedia(String status, Long inReplyTo, File media) {
        if (media == null || !media.isFile()) {
            throw new TwitterException("no media file");
        }
        setStatus(status);
    }
}
