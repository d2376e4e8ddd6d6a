package winterwell.jtwitter;

import java.net.URI;
import java.util.UUID;

/**
 * Stand-in for jtwitter's OAuth client (sign-in is not rebuilt): authorizeUrl() points straight at
 * the callback (an empty one too) with a verifier, as if the user had allowed access, and the
 * verifier is exchanged for a new token pair.
 */
public class OAuthSignpostClient {
    private final String mCallbackUrl;
    private String mToken;
    private String mTokenSecret;
    private String mVerifier;

    public OAuthSignpostClient(String consumerKey, String consumerSecret, String callbackUrl) {
        mCallbackUrl = callbackUrl;
    }

    public OAuthSignpostClient(String consumerKey, String consumerSecret, String accessToken, String accessTokenSecret) {
        mCallbackUrl = null;
        mToken = accessToken;
        mTokenSecret = accessTokenSecret;
    }

    public URI authorizeUrl() {
        return URI.create(mCallbackUrl + (mCallbackUrl.contains("?") ? "&" : "?")
                + "oauth_verifier=" + UUID.randomUUID());
    }

    public void setAuthorizationCode(String verifier) {
        mVerifier = verifier;
    }

    public String[] getAccessToken() {
        // Any verifier is taken here; Twitter would check it before granting the token pair.
        if (mToken == null) {
            if (mVerifier == null) {
                throw new TwitterException("not authorized");
            }
            mToken = UUID.randomUUID().toString();
            mTokenSecret = UUID.randomUUID().toString();
        }
        return new String[]{mToken, mTokenSecret};
    }
}
