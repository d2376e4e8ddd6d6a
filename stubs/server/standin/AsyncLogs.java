package standin;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import standin.StandInServer.Reply;
import standin.StandInServer.Request;

/**
 * The API's async log (/addasynclog): the URLs the app sends in a batch ("urls", CRLF-joined), kept
 * in the order received.
 */
public class AsyncLogs implements Api.Route {
    public final List<String> urls = Collections.synchronizedList(new ArrayList<>());

    @Override
    public Reply handle(String path, Request r, Api.Device device) {
        if (!path.equals("/addasynclog") || !r.method.equals("POST")) return null;
        for (String url : String.valueOf(r.param("urls")).split("\r\n")) {
            if (!url.isEmpty()) urls.add(url);
        }
        return Api.ok();
    }
}
