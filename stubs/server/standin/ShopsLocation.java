package standin;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Map;

import standin.StandInServer.Reply;
import standin.StandInServer.Request;

/**
 * Stand-in for the API's shop search by location (/shops_location?latitude&longitude&radious):
 * the shops within the radius (metres; the app's parameter name) of the query's point, nearest
 * first, each with its great-circle "distance" in metres; the list filters and paging as /shops.
 */
class ShopsLocation implements Api.Route {
    private static final double EARTH_RADIUS_M = 6371000;
    private final Api api;

    ShopsLocation(Api api) {
        this.api = api;
    }

    @Override
    public Reply handle(String path, Request r, Api.Device device) {
        if (!path.equals("/shops_location") || !r.method.equals("GET")) return null;
        double lat = Double.parseDouble(r.query.get("latitude"));
        double lng = Double.parseDouble(r.query.get("longitude"));
        double radius = r.query.containsKey("radious") ? Double.parseDouble(r.query.get("radious")) : Double.MAX_VALUE;
        List<Map<String, Object>> found = new ArrayList<>();
        for (Map<String, Object> shop : api.items("shops", device)) {
            if (!api.matches("shops", shop, r, device) || shop.get("latitude") == null) continue;
            double distance = distance(lat, lng, Double.parseDouble(String.valueOf(shop.get("latitude"))),
                    Double.parseDouble(String.valueOf(shop.get("longitude"))));
            if (distance > radius) continue;
            shop.put("distance", distance);
            found.add(shop);
        }
        found.sort(Comparator.comparingDouble(shop -> (Double) shop.get("distance")));
        return Api.page(found, r);
    }

    /** Haversine distance in metres. */
    static double distance(double lat1, double lng1, double lat2, double lng2) {
        double dLat = Math.toRadians(lat2 - lat1), dLng = Math.toRadians(lng2 - lng1);
        double a = Math.pow(Math.sin(dLat / 2), 2)
                + Math.cos(Math.toRadians(lat1)) * Math.cos(Math.toRadians(lat2)) * Math.pow(Math.sin(dLng / 2), 2);
        return 2 * EARTH_RADIUS_M * Math.asin(Math.sqrt(a));
    }
}
