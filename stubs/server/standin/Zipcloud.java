package standin;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import standin.StandInServer.Reply;
import standin.StandInServer.Request;

/**
 * Stand-in for the zipcode search service (http://zipcloud.ibsnet.co.jp, the app's ZipcodeRequest):
 * GET /api/search?zipcode=NNNNNNN answers {message, results, status}: the addresses with that
 * zipcode (prefcode, address1 prefecture, address2 city, address3 town), results null when none
 * has it, status 400 with a message when the zipcode is not 7 digits. Addresses:
 * stubs/data/zipcloud.ibsnet.co.jp/zipcodes.json.
 */
public class Zipcloud implements StandInServer.Site {
    private final List<Map<String, Object>> addresses = Api.maps(Api.read("zipcloud.ibsnet.co.jp/zipcodes.json").get("data"));

    @Override
    public Reply handle(Request request) {
        if (!request.path.equals("/api/search")) return Reply.notFound();
        String zipcode = String.valueOf(request.query.get("zipcode")).replace("-", "");
        Map<String, Object> reply = new LinkedHashMap<>();
        List<Map<String, Object>> found = new ArrayList<>();
        for (Map<String, Object> address : addresses) {
            if (address.get("zipcode").equals(zipcode)) found.add(address);
        }
        boolean valid = zipcode.matches("\\d{7}");
        // A missing or non-digit zipcode also gets this digit-count message here, whereas zipcloud
        // gives each case its own message.
        reply.put("message", valid ? null : "パラメータ「郵便番号」の桁数が不正です。");
        reply.put("results", found.isEmpty() ? null : found);
        reply.put("status", valid ? 200 : 400);
        return Reply.json(200, reply);
    }
}
