package standin;

import java.nio.charset.StandardCharsets;
import java.util.Base64;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

import net.arnx.jsonic.JSON;

import standin.StandInServer.Reply;
import standin.StandInServer.Request;

/**
 * Stand-in for the brand's member-card server (https://www.brand-store.example, the app's
 * util/CustomAsyncHttpClient): POST /services/posapi/apcloud_cusinfo.aspx with JSON {uid, pwd}
 * answers the member's card {result, errmsg, tpid, name, point, point_expire_dt}. pwd comes and
 * tpid, name, point and point_expire_dt go AES (ECB, PKCS5) encrypted with the key the app shares
 * (EncryptionUtil.KEY), as Base64. Result "00000" is success, "80001" an unknown member ID,
 * "80002" a wrong password, "10001" a card that can't be used. Members: stubs/data/www.brand-store.example/members.json.
 */
public class MemberCard implements StandInServer.Site {
    private final Map<String, Object> data = Api.read("www.brand-store.example/members.json");

    @Override
    public Reply handle(Request request) throws Exception {
        if (!request.method.equals("POST") || !request.path.equals("/services/posapi/apcloud_cusinfo.aspx")) {
            return Reply.notFound();
        }
        Map<?, ?> body = JSON.decode(request.body);
        Map<String, Object> reply = new LinkedHashMap<>();
        for (Map<String, Object> member : Api.maps(data.get("members"))) {
            if (!member.get("uid").equals(body.get("uid"))) continue;
            if (!member.get("password").equals(decrypt(String.valueOf(body.get("pwd"))))) {
                return result(reply, "80002", "wrong password");
            }
            if (Boolean.FALSE.equals(member.get("usable"))) {
                return result(reply, "10001", "card can't be used");
            }
            for (String field : List.of("tpid", "name", "point", "point_expire_dt")) {
                String value = String.valueOf(member.get(field));
                reply.put(field, value.isEmpty() ? "" : crypt(Cipher.ENCRYPT_MODE, value));
            }
            return result(reply, "00000", "");
        }
        return result(reply, "80001", "unknown member ID");
    }

    private static Reply result(Map<String, Object> reply, String result, String errmsg) {
        reply.put("result", result);
        reply.put("errmsg", errmsg);
        return Reply.json(200, reply);
    }

    private String decrypt(String text) {
        try {
            return crypt(Cipher.DECRYPT_MODE, text);
        } catch (Exception e) {
            return null;
        }
    }

    private String crypt(int mode, String text) throws Exception {
        Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
        cipher.init(mode, new SecretKeySpec(String.valueOf(data.get("key")).getBytes(StandardCharsets.UTF_8), "AES"));
        if (mode == Cipher.ENCRYPT_MODE) {
            return Base64.getEncoder().encodeToString(cipher.doFinal(text.getBytes(StandardCharsets.UTF_8)));
        }
        return new String(cipher.doFinal(Base64.getDecoder().decode(text)), StandardCharsets.UTF_8);
    }
}
