package winterwell.jtwitter;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Stand-in for jtwitter's Twitter client (the API it spoke is gone): it keeps the statuses it is
 * given, in the order posted, as the service's timeline. Like Twitter, it needs an authorized
 * client and refuses a status identical to the one just before.
 */
public class Twitter {
    /** A posted status: its text and the photo posted with it (or null). */
    public static class Status {
        public final String text;
        public final File media;

        Status(String text, File media) {
            this.text = text;
            this.media = media;
        }
    }

    /** The timeline: every status posted, oldest first. */
    public static final List<Status> statuses = Collections.synchronizedList(new ArrayList<>());

    private final OAuthSignpostClient mClient;

    public Twitter(String name, OAuthSignpostClient client) {
        mClient = client;
    }

    public void setStatus(String status) {
        post(status, null);
    }

    public void updateStatusWithMedia(String status, Long inReplyTo, File media) {
        if (media == null || !media.isFile()) {
            throw new TwitterException("no media file");
        }
        // inReplyTo is dropped; jtwitter would send it as the status being replied to.
        post(status, media);
    }

    private void post(String status, File media) {
        mClient.getAccessToken();
        synchronized (statuses) {
            if (!statuses.isEmpty() && status.equals(statuses.get(statuses.size() - 1).text)) {
                throw new TwitterException("duplicate status");
            }
            statuses.add(new Status(status, media));
        }
    }
}
