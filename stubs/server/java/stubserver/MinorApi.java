// Replacement backend stand-in for the app's server: the minor-mode session protocol (create,
// idempotent by operationId; refresh, which rotates the token; revoke, 204 and idempotent) and the
// minor-scoped content (age-graded classifications, music by ids, eligibility, complaints).
package stubserver;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.time.Instant;
import java.time.temporal.ChronoUnit;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Comparator;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import static stubserver.Http.bad;
import static stubserver.Http.notFound;
import static stubserver.Http.obj;
import static stubserver.Http.required;

final class MinorApi {
    private MinorApi() {
    }

    static final String POLICY_VERSION = "2026-07-20";
    static final String HEADER = "X-Minor-Session";
    static final String CREATE_PATH = "api/app/minor/session", REVOKE_PATH = "api/app/minor/session/revoke";
    private static final Set<Integer> AGE_BANDS = Set.of(1, 2, 4, 8, 16);
    private static final Set<String> CATEGORIES = Set.of("内容安全", "隐私保护", "功能限制", "其他");
    private static final String BASE32 = "ABCDEFGHIJKLMNOPQRSTUVWXYZ234567";

    static void routes(Http.Router r) {
        r.add("POST", CREATE_PATH, MinorApi::create);
        r.add("POST", "api/app/minor/session/refresh", q -> {
            State.MinorSession old = q.minor();
            old.revoked = true;
            return reply(newSession(q.st, old.ageBand, null, null));
        });
        r.add("POST", REVOKE_PATH, q -> {
            String token = q.header(HEADER);
            if (token == null || token.isBlank()) throw bad("MINOR_SESSION_REQUIRED", "缺少未成年人模式会话");
            State.MinorSession s = q.st.minorSessions.get(token.trim());
            if (s != null) s.revoked = true;
            return null;
        });
        r.add("GET", "api/app/minor/classifications", q -> {
            int band = q.minor().ageBand;
            List<State.Classification> cs = new ArrayList<>();
            for (State.Classification c : q.st.classifications.values()) if (c.ageBands.contains(band)) cs.add(c);
            cs.sort(Comparator.comparingInt(c -> c.orderNum));
            List<Object> out = new ArrayList<>();
            for (State.Classification c : cs) out.add(obj("id", c.id, "name", c.name));
            return Http.page(out, q);
        });
        r.add("POST", "api/app/minor/music/by-ids", MinorApi::musicByIds);
        r.add("GET", "api/app/minor/music/{id}/eligibility", q -> {
            int band = q.minor().ageBand;
            State.Song s = q.st.songs.get(q.path("id"));
            if (s == null || !s.review.approved()) throw notFound("歌曲不存在");
            if (!State.visible(s, band)) throw new Http.ApiError(403, "MINOR_CONTENT_RESTRICTED", "该内容不适合当前年龄段");
            return null;
        });
        r.add("POST", "api/app/minor/complaints", MinorApi::complain);
        r.add("GET", "api/app/minor/complaints/{queryCode}", q -> {
            q.minor();
            State.Complaint c = q.st.complaints.get(q.path("queryCode"));
            if (c == null) throw notFound("投诉不存在");
            return obj("status", c.status, "resolution", c.resolution, "processedAt", instant(c.processedAt));
        });
    }

    static String instant(Instant t) {
        return t == null ? null : t.truncatedTo(ChronoUnit.MILLIS).toString();
    }

    private static State.MinorSession newSession(State st, int band, String operationId, String request) {
        State.MinorSession s = new State.MinorSession();
        byte[] raw = new byte[32];
        st.random.nextBytes(raw);
        s.token = "ms_" + Base64.getUrlEncoder().withoutPadding().encodeToString(raw);
        s.ageBand = band;
        s.operationId = operationId;
        s.request = request;
        s.expiresAt = Instant.now().plus(st.minorLifetime);
        st.minorSessions.put(s.token, s);
        if (operationId != null) st.minorByOperation.put(operationId, s);
        return s;
    }

    private static Map<String, Object> reply(State.MinorSession s) {
        return obj("token", s.token, "expiresAt", instant(s.expiresAt), "serverTime", instant(Instant.now()),
                "policyVersion", POLICY_VERSION);
    }

    /** A retried create (same operationId, same request) answers the same live session. */
    private static Object create(Http.Req r) {
        if (r.body.length > 1024) throw bad("REQUEST_TOO_LARGE", "请求体过大");
        JsonObject b = r.json();
        String op = required(b, "operationId", "缺少 operationId");
        JsonElement bandEl = b.get("ageBand");
        int band;
        try {
            band = bandEl == null || bandEl.isJsonNull() ? -1 : bandEl.getAsInt();
        } catch (RuntimeException e) {
            band = -1;
        }
        if (!AGE_BANDS.contains(band)) throw bad("AGE_BAND_INVALID", "年龄段无效");
        if (!POLICY_VERSION.equals(Http.str(b, "policyVersion"))) throw bad("POLICY_VERSION_UNSUPPORTED", "策略版本不受支持");
        String consent = required(b, "consentVersion", "缺少同意书版本");
        if (!"true".equals(Http.str(b, "guardianConfirmed"))) throw bad("GUARDIAN_CONFIRMATION_REQUIRED", "需要监护人确认");
        String request = band + "|" + consent;
        State.MinorSession existing = r.st.minorByOperation.get(op);
        if (existing != null) {
            if (!existing.request.equals(request))
                throw new Http.ApiError(409, "OPERATION_CONFLICT", "同一 operationId 的请求内容不一致");
            if (r.st.activeMinor(existing.token) != null) return reply(existing);
        }
        return reply(newSession(r.st, band, op, request));
    }

    /** The requested songs graded for the session's age band, in request order; others are left out. */
    private static Object musicByIds(Http.Req r) {
        int band = r.minor().ageBand;
        List<String> ids = Http.strList(r.json(), "ids");
        if (ids.size() > 200) throw bad("TOO_MANY_IDS", "一次最多查询200首");
        List<Object> out = new ArrayList<>();
        for (String id : new LinkedHashSet<>(ids)) {
            State.Song s = r.st.songs.get(id);
            if (s != null && State.visible(s, band)) out.add(Views.music(r.st, s, null));
        }
        return out;
    }

    private static Object complain(Http.Req r) {
        r.minor();
        JsonObject b = r.json();
        String category = Http.str(b, "category");
        if (category == null || !CATEGORIES.contains(category)) throw bad("CATEGORY_INVALID", "投诉类型无效");
        String description = required(b, "description", "请填写投诉内容");
        if (description.length() < 5 || description.length() > 1000) throw bad("DESCRIPTION_INVALID", "投诉内容需为5到1000字");
        String contentId = Http.str(b, "contentId");
        if (contentId != null && !State.canonicalUuid(contentId)) throw bad("CONTENT_ID_INVALID", "内容编号无效");
        State.Complaint c = new State.Complaint();
        do {
            StringBuilder code = new StringBuilder();
            for (int i = 0; i < 16; i++) code.append(BASE32.charAt(r.st.random.nextInt(32)));
            c.queryCode = code.toString();
        } while (r.st.complaints.containsKey(c.queryCode));
        c.category = category;
        c.description = description;
        c.contentId = contentId;
        r.st.complaints.put(c.queryCode, c);
        return obj("queryCode", c.queryCode, "status", "Pending");
    }
}
