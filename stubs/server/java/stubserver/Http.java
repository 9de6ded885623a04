// Replacement backend stand-in for the app's server: request, reply and routing helpers over
// com.sun.net.httpserver (JSON via Gson, ABP-style error bodies, byte ranges for media files).
package stubserver;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.RandomAccessFile;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

final class Http {
    private Http() {
    }

    static final Gson GSON = new GsonBuilder().serializeNulls().disableHtmlEscaping().create();

    /** A failure answered with a non-2xx status and {"error":{"code","message",...}}. */
    static final class ApiError extends RuntimeException {
        private static final long serialVersionUID = 1L;
        final int status;
        final String code;

        ApiError(int status, String code, String message) {
            super(message);
            this.status = status;
            this.code = code;
        }
    }

    static ApiError bad(String code, String message) {
        return new ApiError(400, code, message);
    }

    static ApiError notFound(String message) {
        return new ApiError(404, "NOT_FOUND", message);
    }

    /** A reply that is not JSON: bytes or a stored file (served with byte ranges). */
    static final class Raw {
        final String type;
        final byte[] bytes;
        final Path file;

        Raw(String type, byte[] bytes, Path file) {
            this.type = type;
            this.bytes = bytes;
            this.file = file;
        }
    }

    interface Handler {
        /** Returns null for 204, a Raw for bytes, anything else is sent as JSON with 200. */
        Object handle(Req r) throws Exception;
    }

    /** Ordered map builder for JSON objects. */
    static Map<String, Object> obj(Object... kv) {
        Map<String, Object> m = new LinkedHashMap<>();
        for (int i = 0; i < kv.length; i += 2) m.put((String) kv[i], kv[i + 1]);
        return m;
    }

    /**
     * ListModelWrapper / MinorPage: page = max(1, SkipCount), offset = (page-1)*MaxResultCount;
     * without MaxResultCount (song-list, banner) the whole list comes back.
     */
    static Map<String, Object> page(List<?> all, Req r) {
        int size = Math.max(1, r.qInt("MaxResultCount", Integer.MAX_VALUE));
        long from = (long) (Math.max(1, r.qInt("SkipCount", 1)) - 1) * size;
        int start = (int) Math.min(from, all.size());
        int end = (int) Math.min((long) start + size, all.size());
        return obj("items", new ArrayList<>(all.subList(start, end)), "totalCount", all.size());
    }

    static String str(JsonObject o, String key) {
        JsonElement e = o == null ? null : o.get(key);
        return e == null || e.isJsonNull() ? null : e.isJsonPrimitive() ? e.getAsString() : e.toString();
    }

    static String required(JsonObject o, String key, String message) {
        String v = str(o, key);
        if (v == null || v.isBlank()) throw bad("INVALID_ARGUMENT", message);
        return v.trim();
    }

    static List<String> strList(JsonObject o, String key) {
        List<String> out = new ArrayList<>();
        JsonElement e = o == null ? null : o.get(key);
        if (e == null || e.isJsonNull()) return out;
        if (!e.isJsonArray()) {
            out.add(e.getAsString());
            return out;
        }
        for (JsonElement x : (JsonArray) e) if (!x.isJsonNull()) out.add(x.getAsString());
        return out;
    }

    static final class Req {
        final HttpExchange ex;
        final State st;
        final String method;
        final Map<String, String> query;
        final byte[] body;
        final Map<String, String> params = new LinkedHashMap<>();
        State.MinorSession minor;

        Req(HttpExchange ex, State st, byte[] body) {
            this.ex = ex;
            this.st = st;
            this.method = ex.getRequestMethod();
            this.query = parseQuery(ex.getRequestURI().getRawQuery());
            this.body = body;
        }

        String header(String name) {
            return ex.getRequestHeaders().getFirst(name);
        }

        String path(String name) {
            return params.get(name);
        }

        String q(String name) {
            return query.get(name);
        }

        int qInt(String name, int def) {
            String v = query.get(name);
            if (v == null || v.isBlank()) return def;
            try {
                return Integer.parseInt(v.trim());
            } catch (NumberFormatException e) {
                throw bad("INVALID_ARGUMENT", name + " must be a number");
            }
        }

        JsonObject json() {
            if (body.length == 0) return new JsonObject();
            try {
                JsonElement e = JsonParser.parseString(new String(body, StandardCharsets.UTF_8));
                if (!e.isJsonObject()) throw bad("INVALID_JSON", "请求体必须是 JSON 对象");
                return e.getAsJsonObject();
            } catch (com.google.gson.JsonParseException e) {
                throw bad("INVALID_JSON", "请求体不是有效的 JSON");
            }
        }

        /** The signed-in user from "Authorization: bearer <jwt>", else 401. */
        State.User user() {
            State.User u = userOrNull();
            if (u == null) throw new ApiError(401, "UNAUTHORIZED", "未登录或登录已过期");
            return u;
        }

        State.User userOrNull() {
            String h = header("Authorization");
            if (h == null || !h.regionMatches(true, 0, "bearer ", 0, 7)) return null;
            return st.userForToken(h.substring(7).trim());
        }

        /** The minor session from X-Minor-Session, else 401 MINOR_SESSION_INVALID. */
        State.MinorSession minor() {
            if (minor == null) throw State.minorInvalid();
            return minor;
        }

        /** Age band of the minor session, or null for adult/anonymous requests. */
        Integer band() {
            return minor == null ? null : minor.ageBand;
        }
    }

    static Map<String, String> parseQuery(String raw) {
        Map<String, String> q = new LinkedHashMap<>();
        if (raw == null || raw.isEmpty()) return q;
        for (String pair : raw.split("&")) {
            if (pair.isEmpty()) continue;
            int i = pair.indexOf('=');
            String k = i < 0 ? pair : pair.substring(0, i);
            String v = i < 0 ? "" : pair.substring(i + 1);
            q.putIfAbsent(URLDecoder.decode(k, StandardCharsets.UTF_8), URLDecoder.decode(v, StandardCharsets.UTF_8));
        }
        return q;
    }

    /** Routes by method and path pattern ("api/app/album/{id}"); literal segments win over {params}. */
    static final class Router {
        private record Route(String method, String[] parts, Handler handler) {
        }

        private final List<Route> routes = new ArrayList<>();

        void add(String method, String pattern, Handler h) {
            routes.add(new Route(method, pattern.split("/"), h));
        }

        /** Returns the handler, or null when no route matches; throws 405 if only the method differs. */
        Handler find(String method, String[] segs, Map<String, String> params) {
            Route best = null;
            int bestVars = Integer.MAX_VALUE;
            boolean pathKnown = false;
            for (Route r : routes) {
                if (r.parts.length != segs.length) continue;
                int vars = 0;
                boolean ok = true;
                for (int i = 0; i < segs.length && ok; i++) {
                    if (r.parts[i].startsWith("{")) vars++;
                    else ok = r.parts[i].equals(segs[i]);
                }
                if (!ok) continue;
                pathKnown = true;
                String m = method.equals("HEAD") ? "GET" : method;
                if (r.method.equals(m) && vars < bestVars) {
                    best = r;
                    bestVars = vars;
                }
            }
            if (best == null) {
                if (pathKnown) throw new ApiError(405, "METHOD_NOT_ALLOWED", "不支持的请求方法");
                return null;
            }
            for (int i = 0; i < segs.length; i++) {
                String p = best.parts[i];
                if (p.startsWith("{")) params.put(p.substring(1, p.length() - 1), segs[i]);
            }
            return best.handler;
        }
    }

    static byte[] readAll(InputStream in, long limit) throws IOException {
        byte[] data = in.readNBytes((int) Math.min(limit + 1, Integer.MAX_VALUE - 16));
        if (data.length > limit) throw new ApiError(413, "PAYLOAD_TOO_LARGE", "请求体过大");
        return data;
    }

    static void sendJson(HttpExchange ex, int status, Object value) throws IOException {
        send(ex, status, "application/json; charset=utf-8", GSON.toJson(value).getBytes(StandardCharsets.UTF_8));
    }

    static void sendError(HttpExchange ex, ApiError e) throws IOException {
        sendJson(ex, e.status, obj("error", obj("code", e.code, "message", e.getMessage(),
                "details", null, "data", obj(), "validationErrors", null)));
    }

    static void send(HttpExchange ex, int status, String type, byte[] bytes) throws IOException {
        if (type != null) ex.getResponseHeaders().set("Content-Type", type);
        boolean noBody = status == 204 || ex.getRequestMethod().equals("HEAD");
        ex.sendResponseHeaders(status, noBody || bytes.length == 0 ? -1 : bytes.length);
        if (!noBody && bytes.length > 0) {
            try (OutputStream out = ex.getResponseBody()) {
                out.write(bytes);
            }
        }
        ex.close();
    }

    private static final Pattern RANGE = Pattern.compile("bytes=(\\d*)-(\\d*)");

    /** Sends bytes or a file, honouring a single "Range: bytes=a-b" as media players send it. */
    static void sendRaw(HttpExchange ex, Raw raw) throws IOException {
        ex.getResponseHeaders().set("Accept-Ranges", "bytes");
        long len = raw.file != null ? raw.file.toFile().length() : raw.bytes.length;
        long start = 0, end = len - 1;
        int status = 200;
        String range = ex.getRequestHeaders().getFirst("Range");
        Matcher m = range == null ? null : RANGE.matcher(range.trim());
        if (m != null && m.matches() && !(m.group(1).isEmpty() && m.group(2).isEmpty())) {
            if (m.group(1).isEmpty()) {
                start = Math.max(0, len - Long.parseLong(m.group(2)));
            } else {
                start = Long.parseLong(m.group(1));
                if (!m.group(2).isEmpty()) end = Math.min(end, Long.parseLong(m.group(2)));
            }
            if (start >= len || start > end) {
                ex.getResponseHeaders().set("Content-Range", "bytes */" + len);
                send(ex, 416, null, new byte[0]);
                return;
            }
            status = 206;
            ex.getResponseHeaders().set("Content-Range", "bytes " + start + "-" + end + "/" + len);
        }
        byte[] out = new byte[(int) Math.max(0, end - start + 1)];
        if (raw.file != null) {
            try (RandomAccessFile f = new RandomAccessFile(raw.file.toFile(), "r")) {
                f.seek(start);
                f.readFully(out);
            }
        } else {
            System.arraycopy(raw.bytes, (int) start, out, 0, out.length);
        }
        send(ex, status, raw.type, out);
    }
}
