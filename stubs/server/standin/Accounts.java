package standin;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import standin.StandInServer.Reply;
import standin.StandInServer.Request;

/**
 * The API's member accounts (Api.users, username to password, read from stubs/data/api/users.json
 * and kept in memory): POST /register makes one and keeps the sent profile on the device, GET
 * /checkusername?username= says whether the name is taken, GET /checkpassword?password= whether it
 * is the logged-in member's password, POST /resetpassword {email} takes a reset for a known member.
 */
public class Accounts implements Api.Route {
    private final Api api;
    /** The usernames whose password reset was asked for, in order. */
    public final List<String> resets = Collections.synchronizedList(new ArrayList<>());

    Accounts(Api api) {
        this.api = api;
    }

    @Override
    public Reply handle(String path, Request r, Api.Device device) {
        switch (path) {
            case "/register":
                String username = r.param("username");
                if (username == null || api.users.containsKey(username)) {
                    return Reply.json(409, StandInServer.envelope(409, "Username already used"));
                }
                api.users.put(username, r.param("password"));
                device.profile.putAll(r.form);
                device.profile.keySet().removeAll(List.of("password", "client_id", "client_secret"));
                return Api.ok();
            case "/checkusername":
                return found(api.users.containsKey(r.param("username")));
            case "/checkpassword":
                return found(device.username != null && api.users.get(device.username).equals(r.param("password")));
            case "/resetpassword":
                if (!api.users.containsKey(r.param("email"))) return Reply.notFound();
                resets.add(r.param("email"));
                return Api.ok();
            default:
                return null;
        }
    }

    private static Reply found(boolean found) {
        return Api.ok(Map.of("data", Map.of("found", found)));
    }
}
