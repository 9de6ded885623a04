// Replacement backend stand-in for the app's server: membership plans, orders and the WeChat Pay
// billing stand-in. Billing answers unpaid: orders stay NotPay and VIP stays off until a test's own
// call (StubServer.markOrderPaid) marks an order paid.
package stubserver;

import com.google.gson.JsonObject;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.time.Instant;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Comparator;
import java.util.List;

import static stubserver.Http.bad;
import static stubserver.Http.notFound;
import static stubserver.Http.obj;
import static stubserver.Http.required;

final class ShopApi {
    private ShopApi() {
    }

    /** The app's own WeChat placeholders (WechatUtil), echoed in the prepay answer. */
    static final String WECHAT_APP_ID = "YOUR_WECHAT_APP_ID", WECHAT_PARTNER_ID = "YOUR_WECHAT_PARTNER_ID";

    static void routes(Http.Router r) {
        r.add("GET", "api/app/membership", q -> {
            List<State.Membership> ms = new ArrayList<>(q.st.memberships.values());
            ms.sort(Comparator.comparingInt(m -> m.level));
            List<Object> out = new ArrayList<>();
            for (State.Membership m : ms) out.add(Views.membership(m));
            return Http.page(out, q);
        });
        r.add("GET", "api/app/vip/user-vip-expire-time", q -> {
            State.User u = q.user();
            return obj("expireTime", State.time(u.vipUntil), "isVip", q.st.isVip(u));
        });
        r.add("GET", "api/app/agent-user/check-discount-code", q -> {
            String code = q.q("discountCode");
            return code != null && q.st.agentCodes.containsKey(code.trim());
        });
        r.add("POST", "api/app/prepay", ShopApi::prepay);
        r.add("GET", "api/app/order", q -> {
            State.User u = q.user();
            List<State.Order> list = new ArrayList<>();
            for (State.Order o : q.st.orders.values()) if (o.userId.equals(u.id)) list.add(o);
            list.sort(Comparator.comparing((State.Order o) -> o.creationTime).reversed());
            List<Object> out = new ArrayList<>();
            for (State.Order o : list)
                out.add(obj("amount", o.amount, "creationTime", State.time(o.creationTime), "id", o.id,
                        "orderDetails", Views.orderLines(q.st, o), "orderState", o.state));
            return Http.page(out, q);
        });
        r.add("GET", "api/app/order/{id}/order-detail", q -> {
            State.User u = q.user();
            State.Order o = q.st.orders.get(q.path("id"));
            if (o == null || !o.userId.equals(u.id)) throw notFound("订单不存在");
            return obj("amount", o.amount, "id", o.id, "orderDetailEntities", Views.orderLines(q.st, o));
        });
    }

    /** Creates an unpaid order and answers the parameters the WeChat Pay SDK takes. */
    private static Object prepay(Http.Req r) {
        State st = r.st;
        State.User u = r.user();
        JsonObject b = r.json();
        State.Membership m = st.memberships.get(required(b, "membershipId", "请选择会员套餐"));
        if (m == null) throw notFound("会员套餐不存在");
        int count = b.has("count") && !b.get("count").isJsonNull() ? b.get("count").getAsInt() : 1;
        if (count < 1 || count > 99) throw bad("COUNT_INVALID", "购买数量无效");
        String code = Http.str(b, "discountCode");
        double rate = 1.0;
        if (code != null && !code.isBlank()) {
            Double agent = st.agentCodes.get(code.trim());
            if (agent == null) throw bad("DISCOUNT_CODE_INVALID", "折扣码无效");
            rate = agent;
        }
        State.Order o = new State.Order();
        o.id = State.newId();
        o.userId = u.id;
        o.discountCode = code;
        o.amount = Math.round(m.discountPrice * count * rate * 100) / 100.0;
        State.OrderLine line = new State.OrderLine();
        line.id = State.newId();
        line.membershipId = m.id;
        line.count = count;
        o.lines.add(line);
        o.prepayId = "wx" + State.TIME.format(java.time.LocalDateTime.now(State.ZONE)).replaceAll("\\D", "") + st.randomHex(8);
        st.orders.put(o.id, o);
        String nonce = st.randomHex(16), ts = String.valueOf(Instant.now().getEpochSecond());
        // The sign here is a Base64 HMAC-SHA256 under a key drawn at random each run. WeChat Pay
        // APIv3 instead signs this same four-line app-payment message with SHA256 with RSA under
        // the merchant's private key, so this value will not verify against a merchant
        // certificate.
        String sign = sign(st, WECHAT_APP_ID + "\n" + ts + "\n" + nonce + "\nprepay_id=" + o.prepayId + "\n");
        return obj("appId", WECHAT_APP_ID, "nonceStr", nonce, "packageValue", "Sign=WXPay",
                "partnerId", WECHAT_PARTNER_ID, "prepayId", o.prepayId, "sign", sign, "timeStamp", ts);
    }

    private static String sign(State st, String message) {
        try {
            Mac mac = Mac.getInstance("HmacSHA256");
            mac.init(new SecretKeySpec(st.payKey, "HmacSHA256"));
            return Base64.getEncoder().encodeToString(mac.doFinal(message.getBytes(StandardCharsets.UTF_8)));
        } catch (java.security.GeneralSecurityException e) {
            throw new IllegalStateException(e);
        }
    }

    /** Marks the order (by id or prepay id) paid and extends the buyer's VIP by validity days x count. */
    static boolean markPaid(State st, String orderNo) {
        for (State.Order o : st.orders.values()) {
            if (!o.id.equals(orderNo) && !o.prepayId.equals(orderNo)) continue;
            if (!o.state.equals("Success")) {
                o.state = "Success";
                State.User u = st.users.get(o.userId);
                if (u != null) {
                    Instant from = st.isVip(u) ? u.vipUntil : Instant.now();
                    for (State.OrderLine l : o.lines)
                        from = from.plus(Duration.ofDays((long) st.memberships.get(l.membershipId).validity * l.count));
                    u.vipUntil = from;
                }
            }
            return true;
        }
        return false;
    }
}
