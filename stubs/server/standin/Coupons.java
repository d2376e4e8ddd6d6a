package standin;

import static standin.Api.ok;

import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import standin.StandInServer.Reply;
import standin.StandInServer.Request;

/**
 * Stand-in for the app's coupon use (POST /couponconsume/{id}): each use is recorded for the device;
 * a one-time coupon this device has used is then served as used ("shown") in the coupon list and
 * detail (Api.items). Coupons come from stubs/data/api/coupon.json.
 */
class Coupons implements Api.Route {
    private static final Pattern CONSUME = Pattern.compile("/couponconsume/([^/]+)");

    @Override
    public Reply handle(String path, Request request, Api.Device device) {
        Matcher m = CONSUME.matcher(path);
        if (!m.matches() || !request.method.equals("POST")) return null;
        for (Map<String, Object> coupon : Api.collection("coupon")) {
            if (m.group(1).equals(coupon.get("id"))) {
                device.couponUses.add(m.group(1));
                return ok();
            }
        }
        return Reply.notFound();
    }

    static boolean used(Map<String, Object> coupon, Api.Device device) {
        return "onetime".equals(coupon.get("coupontype")) && device.couponUses.contains(coupon.get("id"));
    }
}
