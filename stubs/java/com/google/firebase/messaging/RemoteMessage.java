package com.google.firebase.messaging;

import android.os.Bundle;

import java.util.HashMap;
import java.util.Map;

/**
 * Stand-in for Firebase Messaging's RemoteMessage (the library is not served here): a message made
 * from the Bundle it arrived in, as Firebase's own constructor takes it; getData() gives its string
 * pairs.
 */
public class RemoteMessage {
    private final Bundle mBundle;

    public RemoteMessage(Bundle bundle) {
        mBundle = bundle;
    }

    public Map<String, String> getData() {
        Map<String, String> data = new HashMap<>();
        for (String key : mBundle.keySet()) {
            // Keeps Firebase's reserved keys (from, google.*), which Firebase's own getData leaves
            // out.
            if (mBundle.get(key) instanceof String) data.put(key, mBundle.getString(key));
        }
        return data;
    }
}
