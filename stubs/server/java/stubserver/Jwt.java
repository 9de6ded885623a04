// Replacement backend stand-in for the app's server: HS256 JSON Web Tokens made with javax.crypto,
// carrying the claims the app decodes (name identifier and phone_number).
package stubserver;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.time.Duration;
import java.time.Instant;
import java.util.Base64;
import java.util.Map;
import java.util.UUID;

final class Jwt {
    static final String NAME_ID = "http://schemas.xmlsoap.org/ws/2005/05/identity/claims/nameidentifier";
    static final String PHONE = "phone_number";
    static final Duration LIFETIME = Duration.ofDays(30);

    private static final Base64.Encoder ENC = Base64.getUrlEncoder().withoutPadding();
    private final byte[] key = new byte[32];

    Jwt() {
        new SecureRandom().nextBytes(key);
    }

    String issue(String userId, String phone) {
        long now = Instant.now().getEpochSecond();
        String header = ENC.encodeToString("{\"alg\":\"HS256\",\"typ\":\"JWT\"}".getBytes(StandardCharsets.UTF_8));
        Map<String, Object> claims = Http.obj("sub", userId, NAME_ID, userId, PHONE, phone == null ? "" : phone,
                "jti", UUID.randomUUID().toString(), "iss", "stub-server", "iat", now,
                "nbf", now, "exp", now + LIFETIME.getSeconds());
        String payload = ENC.encodeToString(Http.GSON.toJson(claims).getBytes(StandardCharsets.UTF_8));
        return header + "." + payload + "." + ENC.encodeToString(mac(header + "." + payload));
    }

    /** The user id of a well-signed, unexpired token, else null. */
    String verify(String token) {
        String[] parts = token == null ? new String[0] : token.split("\\.");
        if (parts.length != 3) return null;
        try {
            byte[] sig = Base64.getUrlDecoder().decode(parts[2]);
            if (!MessageDigest.isEqual(sig, mac(parts[0] + "." + parts[1]))) return null;
            JsonObject claims = JsonParser.parseString(
                    new String(Base64.getUrlDecoder().decode(parts[1]), StandardCharsets.UTF_8)).getAsJsonObject();
            if (claims.get("exp").getAsLong() <= Instant.now().getEpochSecond()) return null;
            return claims.get(NAME_ID).getAsString();
        } catch (RuntimeException e) {
            return null;
        }
    }

    private byte[] mac(String data) {
        try {
            Mac mac = Mac.getInstance("HmacSHA256");
            mac.init(new SecretKeySpec(key, "HmacSHA256"));
            return mac.doFinal(data.getBytes(StandardCharsets.US_ASCII));
        } catch (java.security.GeneralSecurityException e) {
            throw new IllegalStateException(e);
        }
    }
}
