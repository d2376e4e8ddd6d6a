package standin;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import standin.StandInServer.Reply;
import standin.StandInServer.Request;

/**
 * Stand-in for the API's messages to the device (AppCustomizedConfig's message paths): the list
 * with start/limit paging, one message by id (reading it marks it read) and mark-all-read. The
 * messages come from stubs/data/api/messages.json; what each device has read is kept in Device.
 */
class Messages implements Api.Route {

    @Override
    public Reply handle(String path, Request r, Api.Device device) {
        List<Map<String, Object>> messages = new ArrayList<>();
        for (Map<String, Object> message : Api.collection("messages")) {
            Map<String, Object> copy = new LinkedHashMap<>(message);
            copy.put("is_read", device.readMessages.contains(message.get("id")));
            messages.add(copy);
        }
        switch (path) {
            case "/message_select":
                int start = Math.min(Integer.parseInt(r.query.getOrDefault("start", "0")), messages.size());
                int limit = Integer.parseInt(r.query.getOrDefault("limit", String.valueOf(messages.size())));
                return Api.ok(Map.of("data", messages.subList(start, Math.min(messages.size(), start + limit))));
            case "/message_fetch":
                for (Map<String, Object> message : messages) {
                    if (message.get("id").equals(r.query.get("id"))) {
                        device.readMessages.add(r.query.get("id"));
                        return Api.ok(Map.of("data", message));
                    }
                }
                return Reply.notFound();
            case "/message_mark_read_all":
                if (!r.method.equals("POST")) return null;
                for (Map<String, Object> message : messages) device.readMessages.add((String) message.get("id"));
                return Api.ok();
            default:
                return null;
        }
    }
}
