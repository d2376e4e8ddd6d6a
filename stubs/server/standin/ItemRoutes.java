package standin;

import standin.StandInServer.Reply;
import standin.StandInServer.Request;

/**
 * The item catalogue's endpoints beyond the common ones (part of the stand-in for the app's REST
 * API): a brand's unfollow, which the app sends to a path of its own
 * (AppConfig.getURLBrandFollowDeleteBaseForPOST() + id).
 */
class ItemRoutes implements Api.Route {
    private static final String BRAND_UNFOLLOW = "/users/brandfollow_delete/";

    @Override
    public Reply handle(String path, Request request, Api.Device device) {
        if (!path.startsWith(BRAND_UNFOLLOW)) return null;
        device.follows("brand").remove(path.substring(BRAND_UNFOLLOW.length()));
        return Api.ok();
    }
}
