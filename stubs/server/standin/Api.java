package standin;

import static standin.StandInServer.data;
import static standin.StandInServer.envelope;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import net.arnx.jsonic.JSON;

import standin.StandInServer.Reply;
import standin.StandInServer.Request;

/**
 * Stand-in for the app's REST API (https://api.brand-app.example/api, AppConfig.API_BASE_URL): OAuth
 * for the device and the member, the content lists with their filters and paging, details, tags,
 * free contents, follows and likes, the profile, push acknowledgements and the user-action log.
 * Content comes from stubs/data/api; each device's state (uuid) is kept in memory.
 */
public class Api implements StandInServer.Site {

    /** One app installation (its uuid), and the member logged in on it. */
    public static class Device {
        public String username;
        public final Map<String, String> profile = new LinkedHashMap<>();
        /** followed ids by kind ("shop", "brand") and liked ids by kind ("blog", "snap", "item", "news") */
        public final Map<String, Set<String>> follows = new HashMap<>();
        public final Map<String, Set<String>> likes = new HashMap<>();
        public final List<String> acks = new ArrayList<>();
        /** the coupon ids used, in order */
        public final List<String> couponUses = new ArrayList<>();
        public String pushToken;
        public final Set<String> readMessages = new HashSet<>();

        public Set<String> follows(String kind) {
            return follows.computeIfAbsent(kind, k -> new HashSet<>());
        }

        public Set<String> likes(String kind) {
            return likes.computeIfAbsent(kind, k -> new HashSet<>());
        }
    }

    private static class Token {
        final String uuid;
        final long expiresAt;

        Token(String uuid, long expiresAt) {
            this.uuid = uuid;
            this.expiresAt = expiresAt;
        }
    }

    /** The collections, by the path of their list and of their details. */
    private static final Map<String, String> LISTS = Map.of("/news", "news", "/blog", "blog",
            "/productclass", "productclass", "/shops", "shops", "/brands", "brands", "/snaps", "snaps", "/coupon", "coupon");
    private static final Map<String, String> DETAILS = Map.of("news", "news", "blog", "blog",
            "productclass", "productclass", "shop", "shops", "snap", "snaps", "coupon", "coupon");
    /** Which kind of follow or like marks the items of a collection. */
    private static final Map<String, String> FOLLOW_KIND = Map.of("shops", "shop", "brands", "brand");
    private static final Map<String, String> LIKE_KIND = Map.of("blog", "blog", "snaps", "snap", "productclass", "item", "news", "news");

    private static final Pattern DETAIL = Pattern.compile("/(\\w+)/([^/]+)");
    private static final Pattern FOLLOW_OR_LIKE = Pattern.compile("/users/(\\w+?)(follow|like)/([^/]+)");

    /**
     * The endpoints of particular screens, one class each, asked in turn after the common ones;
     * null from a route means the path is not its.
     */
    interface Route {
        Reply handle(String path, Request request, Device device) throws Exception;
    }

    /** The member accounts, username to password (users.json, then those registered). */
    public final Map<String, Object> users = read("api/users.json");
    public final Accounts accounts = new Accounts(this);
    public final AsyncLogs asyncLogs = new AsyncLogs();
    private final List<Route> routes = List.of(new Messages(), new ItemRoutes(), new Coupons(), new ShopsLocation(this), accounts, asyncLogs);

    public final Map<String, Device> devices = new HashMap<>();
    /** The user-action log rows received, in order. */
    public final List<String> userEvents = Collections.synchronizedList(new ArrayList<>());
    private final Map<String, Token> accessTokens = new HashMap<>();
    private final Map<String, String> refreshTokens = new HashMap<>();
    private final Map<String, Object> settings = read("api/settings.json");

    @Override
    public synchronized Reply handle(Request r) throws Exception {
        String path = r.path.replaceFirst("^/api", "");
        switch (path) {
            case "/register_provisional":
                return client(r) && r.param("uuid") != null ? issue(r.param("uuid")) : unauthorized();
            case "/refreshtoken":
                String uuid = refreshTokens.get(r.param("refresh_token"));
                if (!client(r) || uuid == null || !uuid.equals(r.param("uuid"))) return unauthorized();
                refreshTokens.remove(r.param("refresh_token"));
                accessTokens.remove(r.param("access_token"));
                return issue(uuid);
            default:
        }
        Token token = r.authorization == null ? null : accessTokens.get(r.authorization.replaceFirst("^\\S+ ", ""));
        if (token == null || token.expiresAt <= System.currentTimeMillis()) return unauthorized();
        Device device = devices.computeIfAbsent(token.uuid, k -> new Device());

        if (LISTS.containsKey(path) && r.method.equals("GET")) return list(LISTS.get(path), r, device);
        Matcher m = FOLLOW_OR_LIKE.matcher(path);
        if (m.matches()) {
            Set<String> ids = m.group(2).equals("follow") ? device.follows(m.group(1)) : device.likes(m.group(1));
            if ("true".equals(r.param(m.group(2)))) ids.add(m.group(3)); else ids.remove(m.group(3));
            return ok();
        }
        if (path.startsWith("/contents/")) {
            // free contents by the last part of their path
            Map<String, Object> content = read("api/contents/" + path.substring(path.lastIndexOf('/') + 1) + ".json");
            return content == null ? Reply.notFound() : ok(content);
        }
        if (path.startsWith("/ack_push_message/") && r.method.equals("POST")) {
            device.acks.add(path.substring("/ack_push_message/".length()));
            return ok();
        }
        switch (path) {
            case "/login":
                Object password = users.get(r.param("username"));
                if (!client(r) || password == null || !password.equals(r.param("password"))) return unauthorized();
                device.username = r.param("username");
                return issue(token.uuid);
            case "/logout":
                device.username = null;
                accessTokens.values().removeIf(t -> t.uuid.equals(token.uuid));
                return ok();
            case "/unregister":
                devices.remove(token.uuid);
                accessTokens.values().removeIf(t -> t.uuid.equals(token.uuid));
                return ok();
            case "/tags":
                return tags(r);
            case "/users/_current":
                Map<String, Object> user = new LinkedHashMap<>(device.profile);
                user.put("username", device.username);
                user.put("shop_follow", byIds("shops", device.follows("shop")));
                user.put("brand_follow", byIds("brands", device.follows("brand")));
                return ok(Map.of("data", user));
            case "/updateprofile":
                device.profile.putAll(r.form);
                return ok();
            case "/update_push_token":
                device.pushToken = r.param("pushtoken");
                return ok();
            case "/user_event":
                for (String row : r.body.split("\n")) {
                    if (!row.isEmpty()) userEvents.add(row);
                }
                return ok();
            default:
        }
        m = DETAIL.matcher(path);
        if (m.matches() && DETAILS.containsKey(m.group(1))) {
            for (Map<String, Object> item : items(DETAILS.get(m.group(1)), device)) {
                if (m.group(2).equals(item.get("id"))) return ok(Map.of("data", item));
            }
        }
        for (Route route : routes) {
            Reply reply = route.handle(path, r, device);
            if (reply != null) return reply;
        }
        return Reply.notFound();
    }

    /** The device that holds this access token (for tests and runs that look at the state). */
    public synchronized Device device() {
        return devices.values().stream().findFirst().orElse(null);
    }

    Reply list(String collection, Request r, Device device) {
        List<Map<String, Object>> found = new ArrayList<>();
        for (Map<String, Object> item : items(collection, device)) {
            if (matches(collection, item, r, device)) found.add(item);
        }
        return page(found, r);
    }

    /** The page start/limit (or maxlimit) of the items found. */
    static Reply page(List<Map<String, Object>> found, Request r) {
        int start = Math.min(integer(r.query.get("start"), 0), found.size());
        int limit = integer(r.query.containsKey("limit") ? r.query.get("limit") : r.query.get("maxlimit"), found.size());
        List<Map<String, Object>> page = found.subList(start, Math.min(found.size(), start + limit));
        Map<String, Object> reply = new LinkedHashMap<>();
        reply.put("total", found.size());
        reply.put("offset", start);
        reply.put("size", page.size());
        reply.put("data", page);
        return ok(reply);
    }

    boolean matches(String collection, Map<String, Object> item, Request r, Device device) {
        String tags = r.query.get("tags");
        if (tags != null) {
            List<String> wanted = Arrays.asList(tags.split(","));
            List<String> have = new ArrayList<>();
            // a tag is asked for by its pathname (or an ancestor's) or by its id
            for (Map<String, Object> tag : maps(item.get("tags"))) {
                have.add(String.valueOf(tag.get("pathname")));
                have.add(String.valueOf(tag.get("id")));
            }
            boolean and = "and".equals(r.query.get("tagops"));
            boolean all = true, any = false;
            for (String w : wanted) {
                boolean hit = have.stream().anyMatch(h -> h.equals(w) || h.startsWith(w + "."));
                all &= hit;
                any |= hit;
            }
            if (and ? !all : !any) return false;
        }
        if (r.query.containsKey("brands") && !ids(item.get("brands")).contains(r.query.get("brands"))) return false;
        if (r.query.containsKey("ids") && !Arrays.asList(r.query.get("ids").split(",")).contains(item.get("id"))) return false;
        if ("true".equals(r.query.get("follow")) && FOLLOW_KIND.containsKey(collection)
                && !device.follows(FOLLOW_KIND.get(collection)).contains(item.get("id"))) return false;
        if ("true".equals(r.query.get("followshop")) && Collections.disjoint(ids(item.get("shops")), device.follows("shop"))) return false;
        if ("true".equals(r.query.get("followbrand")) && Collections.disjoint(ids(item.get("brands")), device.follows("brand"))) return false;
        if (r.query.containsKey("using_to") && !ids(item.get("using_to")).contains(r.query.get("using_to"))) return false;
        if (r.query.containsKey("product_number") && !r.query.get("product_number").equals(item.get("product_number"))) return false;
        String productId = r.query.get("product_id");
        if (productId != null) {
            // the shops that carry the product, each with its stock of it as "products" (with=productstock);
            // the item is this request's copy (items)
            List<Map<String, Object>> stock = new ArrayList<>();
            for (Map<String, Object> s : maps(item.get("productstock"))) if (productId.equals(s.get("id"))) stock.add(s);
            if (stock.isEmpty()) return false;
            item.put("products", stock);
        }
        String range = r.query.get("effective_sell_price_range");
        if (range != null) {
            // "from-to", either end may be left open ("-5000", "1000-")
            String from = range.substring(0, range.indexOf('-')), to = range.substring(range.indexOf('-') + 1);
            Number price = (Number) item.get("sell_price");
            if (price == null || !from.isEmpty() && price.intValue() < Integer.parseInt(from)
                    || !to.isEmpty() && price.intValue() > Integer.parseInt(to)) return false;
        }
        return !"true".equals(r.query.get("like")) || Boolean.TRUE.equals(item.get("like"));
    }

    /** The collection's items as this device sees them: follow and like flags set from its state. */
    List<Map<String, Object>> items(String collection, Device device) {
        List<Map<String, Object>> items = new ArrayList<>();
        for (Map<String, Object> item : collection(collection)) {
            Map<String, Object> copy = new LinkedHashMap<>(item);
            if (FOLLOW_KIND.containsKey(collection)) {
                boolean follow = device.follows(FOLLOW_KIND.get(collection)).contains(item.get("id"));
                copy.put("follow", follow);
                copy.put("followed", follow);
            }
            if (LIKE_KIND.containsKey(collection)) {
                boolean like = device.likes(LIKE_KIND.get(collection)).contains(item.get("id"));
                copy.put("like", like);
                copy.put("liked", like);
            }
            if (collection.equals("coupon")) copy.put("shown", Coupons.used(item, device));
            items.add(copy);
        }
        return items;
    }

    private List<Map<String, Object>> byIds(String collection, Set<String> ids) {
        List<Map<String, Object>> found = new ArrayList<>();
        for (Map<String, Object> item : collection(collection)) {
            if (ids.contains(item.get("id"))) found.add(item);
        }
        return found;
    }

    /** The tag named by pathname: the node with its subtree (scope=tree), or its children. */
    private Reply tags(Request r) {
        Map<String, Object> node = find(collection("tags"), r.query.get("pathname"));
        if (node == null) return Reply.notFound();
        return ok(Map.of("data", "tree".equals(r.query.get("scope")) ? node : maps(node.get("children"))));
    }

    private static Map<String, Object> find(List<Map<String, Object>> nodes, String pathname) {
        for (Map<String, Object> node : nodes) {
            if (String.valueOf(node.get("pathname")).equals(pathname)) return node;
            Map<String, Object> found = find(maps(node.get("children")), pathname);
            if (found != null) return found;
        }
        return null;
    }

    private Reply issue(String uuid) {
        long lifetime = ((Number) settings.get("token_lifetime_seconds")).longValue();
        String access = UUID.randomUUID().toString();
        String refresh = UUID.randomUUID().toString();
        accessTokens.put(access, new Token(uuid, System.currentTimeMillis() + lifetime * 1000));
        refreshTokens.put(refresh, uuid);
        devices.computeIfAbsent(uuid, k -> new Device());
        Map<String, Object> reply = new LinkedHashMap<>();
        reply.put("access_token", access);
        reply.put("token_type", "Bearer");
        reply.put("expires_in", String.valueOf(lifetime));
        reply.put("refresh_token", refresh);
        return ok(reply);
    }

    private boolean client(Request r) {
        Object secret = ((Map<?, ?>) settings.get("clients")).get(r.param("client_id"));
        return secret != null && secret.equals(r.param("client_secret"));
    }

    static Reply ok() {
        return ok(Map.of());
    }

    static Reply ok(Map<String, ?> fields) {
        Map<String, Object> reply = envelope(200, "OK");
        reply.putAll(fields);
        return Reply.json(200, reply);
    }

    private static Reply unauthorized() {
        return Reply.json(401, envelope(401, "Unauthorized"));
    }

    @SuppressWarnings("unchecked")
    static Map<String, Object> read(String path) {
        File file = data(path);
        if (!file.isFile()) return null;
        try {
            return (Map<String, Object>) JSON.decode(new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8));
        } catch (Exception e) {
            throw new IllegalStateException(file + ": " + e, e);
        }
    }

    /** The items of stubs/data/api/COLLECTION.json (none if there is no such file). */
    static List<Map<String, Object>> collection(String collection) {
        Map<String, Object> file = read("api/" + collection + ".json");
        return maps(file == null ? null : file.get("data"));
    }

    @SuppressWarnings("unchecked")
    static List<Map<String, Object>> maps(Object list) {
        return list == null ? new ArrayList<>() : (List<Map<String, Object>>) list;
    }

    private static Set<String> ids(Object list) {
        Set<String> ids = new HashSet<>();
        for (Map<String, Object> item : maps(list)) ids.add(String.valueOf(item.get("id")));
        return ids;
    }

    private static int integer(String value, int otherwise) {
        return value == null ? otherwise : Integer.parseInt(value);
    }
}
