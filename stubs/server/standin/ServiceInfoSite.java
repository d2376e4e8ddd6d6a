package standin;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.security.MessageDigest;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TimeZone;
import java.util.concurrent.atomic.AtomicLong;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

import net.arnx.jsonic.JSON;

import standin.StandInServer.Reply;
import standin.StandInServer.Request;

/**
 * Stand-in for the sound-code library's service-info server (https://sst.lanlebex.example,
 * jp.lanlebex.config.Settings.SERVER_URL), which can't be had. GET /login issues a user id
 * ({"userId": n}, counted in memory). POST /update and /lookup take the form field json
 * ({serviceList: [{formatId, serviceId}], sstId, fromDate, sstQuery, embedded}) and answer
 * {date, items} from the service records in stubs/data/sst/services.json: /update the listed
 * services modified after fromDate; /lookup the listed services, once its sstQuery
 * ("v=..&x=<hex payload>&y=<hex block>") holds: the block, RC4 keyed with the MD5 of the payload,
 * carries the sstId with its checksum and the byte sum the library writes. A query that doesn't
 * hold is refused (403).
 */
public class ServiceInfoSite implements StandInServer.Site {
    private final AtomicLong userIds = new AtomicLong();
    @SuppressWarnings("unchecked")
    private final List<Map<String, Object>> services = (List<Map<String, Object>>) Api.read("sst/services.json").get("data");

    @Override
    public Reply handle(Request r) throws Exception {
        if (r.path.equals("/login") && r.method.equals("GET")) {
            return Reply.json(200, Map.of("userId", userIds.incrementAndGet()));
        }
        boolean lookup = r.path.equals("/lookup");
        if (!(lookup || r.path.equals("/update")) || !r.method.equals("POST") || r.param("json") == null) {
            return Reply.json(404, Map.of());
        }
        Map<?, ?> query = JSON.decode(r.param("json"));
        long sstId = ((Number) query.get("sstId")).longValue();
        if (lookup && !holds(String.valueOf(query.get("sstQuery")), sstId)) {
            return Reply.json(403, Map.of());
        }
        String fromDate = lookup ? "" : String.valueOf(query.get("fromDate"));
        List<Map<String, Object>> items = new ArrayList<>();
        for (Object key : (List<?>) query.get("serviceList")) {
            for (Map<String, Object> service : services) {
                if (same(service, (Map<?, ?>) key, "formatId") && same(service, (Map<?, ?>) key, "serviceId")
                        && String.valueOf(service.get("modifyDate")).compareTo(fromDate) > 0) {
                    items.add(service);
                }
            }
        }
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        format.setTimeZone(TimeZone.getTimeZone("UTC"));
        Map<String, Object> reply = new HashMap<>();
        reply.put("date", format.format(new Date()));
        reply.put("items", items);
        return Reply.json(200, reply);
    }

    private static boolean same(Map<?, ?> a, Map<?, ?> b, String name) {
        return ((Number) a.get(name)).intValue() == ((Number) b.get(name)).intValue();
    }

    /**
     * The 16-byte block: 4 salt bytes, the value (8 bytes little-endian) and its checksum (the
     * four 16-bit words summed, mod 10000, 2 bytes little-endian), then the sum of those 14 bytes
     * (2 bytes big-endian).
     */
    static boolean holds(String sstQuery, long sstId) throws Exception {
        Map<String, String> fields = new HashMap<>();
        for (String pair : sstQuery.split("&")) {
            fields.put(pair.replaceFirst("=.*", ""), pair.replaceFirst("^[^=]*=?", ""));
        }
        byte[] x = hex(fields.get("x"));
        byte[] y = hex(fields.get("y"));
        if (x == null || y == null || y.length != 16) return false;
        Cipher rc4 = Cipher.getInstance("ARCFOUR");
        rc4.init(Cipher.DECRYPT_MODE, new SecretKeySpec(MessageDigest.getInstance("MD5").digest(x), "ARCFOUR"));
        ByteBuffer block = ByteBuffer.wrap(rc4.doFinal(y)).order(ByteOrder.LITTLE_ENDIAN);
        int sum = 0;
        for (int i = 0; i < 14; i++) sum += block.get(i) & 0xff;
        long value = block.getLong(4);
        int checksum = 0;
        for (int i = 0; i < 4; i++) checksum += (int) (value >>> (16 * i)) & 0xffff;
        return (block.getShort(12) & 0xffff) == checksum % 10000
                && (block.order(ByteOrder.BIG_ENDIAN).getShort(14) & 0xffff) == sum
                && value == sstId;
    }

    private static byte[] hex(String text) {
        if (text == null || !text.matches("([0-9a-f]{2})+")) return null;
        byte[] bytes = new byte[text.length() / 2];
        for (int i = 0; i < bytes.length; i++) bytes[i] = (byte) Integer.parseInt(text.substring(2 * i, 2 * i + 2), 16);
        return bytes;
    }
}
