// Replacement backend stand-in for the app's server: uploads (multipart "file", kept as files in
// the data folder, served back without auth), singer creation with real name and ID card, the
// creator's album and music records with their review status, and the face-verification sign
// parameters (generate-face-id, tencent-cloud/get-sign, api_ticket) of the identity service.
package stubserver;

import com.google.gson.JsonObject;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.time.Instant;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import static stubserver.Http.bad;
import static stubserver.Http.notFound;
import static stubserver.Http.obj;
import static stubserver.Http.required;

final class CreatorApi {
    private CreatorApi() {
    }

    static final String FACE_APP_ID = "stub-face-app";
    private static final Pattern ID_CARD = Pattern.compile("\\d{17}[\\dXx]");
    private static final Map<String, byte[]> THUMBNAILS = new ConcurrentHashMap<>();

    static void routes(Http.Router r) {
        r.add("POST", "api/app/file", CreatorApi::upload);
        r.add("GET", "api/app/file/{id}", q -> {
            State.FileRec f = q.st.files.get(q.path("id"));
            if (f == null) throw notFound("文件不存在");
            return new Http.Raw(f.contentType, null, f.path);
        });
        r.add("GET", "api/app/file/{id}/true", CreatorApi::thumbnail);
        r.add("POST", "api/app/singer", CreatorApi::createSinger);
        r.add("GET", "api/app/singer/current-singer", q -> {
            State.User u = q.user();
            State.Singer s = q.st.singerOf(u);
            if (s == null) throw notFound("尚未入驻音乐人");
            return Views.singer(q.st, s, u, null);
        });
        r.add("POST", "api/app/singer/check-is-real-name-auth", q -> q.user().realName != null);
        r.add("PUT", "api/app/singer/singer-real-name-and-id-card", q -> {
            State.User u = q.user();
            JsonObject b = q.json();
            setRealName(q.st, u, required(b, "realName", "请输入真实姓名"), idCard(Http.str(b, "idCard")));
            return true;
        });
        r.add("POST", "api/app/face-verification/generate-face-id", q -> {
            State.User u = q.user();
            JsonObject b = q.json();
            required(b, "name", "请输入真实姓名");
            idCard(Http.str(b, "idCard"));
            return faceParams(q.st, u.id);
        });
        r.add("GET", "tencent-cloud/get-sign", q -> faceParams(q.st, State.newId()));
        // In this stub the api_ticket answer checks only app_id and returns a random 32-hex value
        // that expires in one hour; the Tencent Cloud service issues its own tickets, and it would
        // not recognise these.
        r.add("GET", "api/oauth2/api_ticket", q -> {
            if (q.q("app_id") == null || q.q("app_id").isBlank()) return obj("code", "400101", "msg", "app_id 不能为空");
            LocalDateTime now = LocalDateTime.now(State.ZONE);
            DateTimeFormatter f = DateTimeFormatter.ofPattern("yyyyMMddHHmmss");
            return obj("code", "0", "msg", "请求成功", "transactionTime", f.format(now), "tickets",
                    List.of(obj("value", q.st.randomHex(32), "expire_in", "3600", "expire_time", f.format(now.plusHours(1)))));
        });
        r.add("POST", "api/app/album/album-by-singer", q -> saveAlbum(q, null));
        r.add("PUT", "api/app/album/update-by-singer", q -> saveAlbum(q, q.q("id")));
        r.add("GET", "api/app/album/personal-album-list", q -> {
            State.Singer s = q.st.singerOf(q.user());
            String status = status(q.q("status"));
            List<State.Album> list = new ArrayList<>();
            if (s != null) for (State.Album a : q.st.albums.values())
                if (s.id.equals(a.singerId) && a.review.status.equals(status)) list.add(a);
            list.sort(Comparator.comparing((State.Album a) -> a.creationTime).reversed());
            List<Object> out = new ArrayList<>();
            for (State.Album a : list) out.add(Views.albumReview(q.st, a, q.user()));
            return out;
        });
        r.add("POST", "api/app/music/music-by-singer", q -> saveMusic(q, null));
        r.add("PUT", "api/app/music/update-by-singer", q -> saveMusic(q, q.q("id")));
        r.add("GET", "api/app/music/personal-music-list", q -> {
            String status = status(q.q("status"));
            List<Object> out = new ArrayList<>();
            for (State.Song s : ownSongs(q)) if (s.review.status.equals(status)) out.add(Views.musicReview(q.st, s, q.user()));
            return out;
        });
        r.add("GET", "api/app/music/for-background", q -> Http.page(Views.musics(q.st, ownSongs(q), q.user()), q));
    }

    // ---- files ---------------------------------------------------------------------------------

    private static Object upload(Http.Req r) throws Exception {
        State.User u = r.user();
        String ct = r.header("Content-Type");
        Matcher m = ct == null ? null : Pattern.compile("boundary=\"?([^\";]+)\"?").matcher(ct);
        if (m == null || !ct.toLowerCase(Locale.ROOT).startsWith("multipart/form-data") || !m.find())
            throw bad("MULTIPART_REQUIRED", "请以 multipart/form-data 上传文件");
        byte[] delim = ("\r\n--" + m.group(1)).getBytes(StandardCharsets.ISO_8859_1);
        byte[] body = new byte[r.body.length + 2];
        body[0] = '\r';
        body[1] = '\n';
        System.arraycopy(r.body, 0, body, 2, r.body.length);
        int pos = indexOf(body, delim, 0);
        while (pos >= 0) {
            int headStart = pos + delim.length + 2;
            int headEnd = indexOf(body, "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1), headStart);
            int next = headEnd < 0 ? -1 : indexOf(body, delim, headEnd + 4);
            if (next < 0) break;
            String head = new String(body, headStart, headEnd - headStart, StandardCharsets.UTF_8);
            Matcher name = Pattern.compile("(?i)content-disposition:.*?\\bname=\"([^\"]*)\"").matcher(head);
            Matcher file = Pattern.compile("(?i)filename=\"([^\"]*)\"").matcher(head);
            Matcher type = Pattern.compile("(?im)^content-type:\\s*([^\\s;]+)").matcher(head);
            if (name.find() && name.group(1).equals("file")) {
                String fileName = file.find() && !file.group(1).isBlank() ? file.group(1) : "upload";
                byte[] data = Arrays.copyOfRange(body, headEnd + 4, next);
                if (data.length == 0) throw bad("FILE_EMPTY", "文件内容为空");
                String t = contentType(type.find() ? type.group(1) : null, fileName, data);
                return List.of(Views.upload(r.st.addFile(fileName, t, data, u.id, null)));
            }
            pos = next;
        }
        throw bad("FILE_REQUIRED", "缺少名为 file 的文件");
    }

    private static int indexOf(byte[] data, byte[] needle, int from) {
        outer:
        for (int i = Math.max(0, from); i <= data.length - needle.length; i++) {
            for (int j = 0; j < needle.length; j++) if (data[i + j] != needle[j]) continue outer;
            return i;
        }
        return -1;
    }

    /** The part's own type, else a guess from the file name, else from the first bytes. */
    private static String contentType(String declared, String fileName, byte[] d) {
        if (declared != null && !declared.equalsIgnoreCase("application/octet-stream")) return declared.toLowerCase(Locale.ROOT);
        String ext = fileName.contains(".") ? fileName.substring(fileName.lastIndexOf('.') + 1).toLowerCase(Locale.ROOT) : "";
        switch (ext) {
            case "png": return "image/png";
            case "jpg": case "jpeg": return "image/jpeg";
            case "webp": return "image/webp";
            case "gif": return "image/gif";
            case "mp3": return "audio/mpeg";
            case "wav": return "audio/wav";
            case "m4a": case "aac": return "audio/mp4";
            case "flac": return "audio/flac";
            case "ogg": return "audio/ogg";
            default: break;
        }
        if (d.length > 4 && (d[0] & 0xff) == 0x89 && d[1] == 'P' && d[2] == 'N' && d[3] == 'G') return "image/png";
        if (d.length > 3 && (d[0] & 0xff) == 0xff && (d[1] & 0xff) == 0xd8) return "image/jpeg";
        if (d.length > 12 && d[0] == 'R' && d[1] == 'I' && d[2] == 'F' && d[3] == 'F' && d[8] == 'W') return "audio/wav";
        if (d.length > 3 && (d[0] == 'I' && d[1] == 'D' && d[2] == '3' || (d[0] & 0xff) == 0xff && (d[1] & 0xe0) == 0xe0))
            return "audio/mpeg";
        return "application/octet-stream";
    }

    private static Object thumbnail(Http.Req r) throws Exception {
        State.FileRec f = r.st.files.get(r.path("id"));
        if (f == null) throw notFound("文件不存在");
        if (!f.isImage()) return new Http.Raw(f.contentType, null, f.path);
        byte[] t = THUMBNAILS.get(f.path.toString());
        if (t == null) {
            t = Media.thumbnail(java.nio.file.Files.readAllBytes(f.path), 320);
            if (t == null) return new Http.Raw(f.contentType, null, f.path);
            THUMBNAILS.put(f.path.toString(), t);
        }
        return new Http.Raw("image/png", t, null);
    }

    /** An uploaded file of this user whose type starts with the given prefix. */
    private static State.FileRec ownFile(State st, State.User u, String id, String prefix, String what) {
        State.FileRec f = st.file(id, what);
        if (!u.id.equals(f.creatorId)) throw bad("FILE_INVALID", what + "不是当前用户上传的文件");
        if (!f.contentType.startsWith(prefix)) throw bad("FILE_INVALID", what + "格式不正确");
        return f;
    }

    // ---- singer and real name ------------------------------------------------------------------

    private static String idCard(String v) {
        if (v == null || !ID_CARD.matcher(v.trim()).matches()) throw bad("ID_CARD_INVALID", "身份证号格式错误");
        return v.trim().toUpperCase(Locale.ROOT);
    }

    private static void setRealName(State st, State.User u, String realName, String idCard) {
        u.realName = realName;
        u.idCard = idCard;
        State.Singer s = st.singerOf(u);
        if (s != null) {
            s.realName = realName;
            s.idCard = idCard;
        }
    }

    /** Creates the user's singer, or updates it when the user already has one. */
    private static Object createSinger(Http.Req r) {
        State st = r.st;
        State.User u = r.user();
        JsonObject b = r.json();
        String name = required(b, "name", "请输入艺名");
        String realName = required(b, "realName", "请输入真实姓名");
        String card = idCard(Http.str(b, "idCard"));
        String avatar = ownFile(st, u, Http.str(b, "avatarFileId"), "image/", "头像").id;
        String front = ownFile(st, u, Http.str(b, "idCardFrontFileId"), "image/", "身份证正面").id;
        String back = ownFile(st, u, Http.str(b, "idCardBackFileId"), "image/", "身份证反面").id;
        State.Singer s = st.singerOf(u);
        if (s == null) {
            s = new State.Singer();
            s.id = State.newId();
            s.userId = u.id;
            s.orderNum = st.singers.size() + 1;
            s.review.creatorId = u.id;
            st.singers.put(s.id, s);
        }
        s.name = name;
        s.gender = nz(Http.str(b, "gender"));
        s.description = nz(Http.str(b, "description"));
        s.avatarFileId = avatar;
        s.idFrontFileId = front;
        s.idBackFileId = back;
        setRealName(st, u, realName, card);
        return Views.singer(st, s, u, null);
    }

    private static String nz(String v) {
        return v == null ? "" : v.trim();
    }

    /**
     * In this stub every face-verification value is generated locally, unlike the Tencent Cloud
     * identity service, which issues its own faceId and ticket. Here faceId, accessToken, orderNo
     * and nonceTicket are random hex. The sign is the uppercase SHA-1 of the sorted appId, userId,
     * nonce, version and a random ticket, so the service would not accept these values.
     */
    private static Map<String, Object> faceParams(State st, String userId) {
        String appId = FACE_APP_ID, nonce = st.randomHex(16), version = "1.0.0", ticket = st.randomHex(20);
        List<String> values = new ArrayList<>(List.of(appId, userId, nonce, version, ticket));
        values.sort(null);
        String sign;
        try {
            byte[] d = MessageDigest.getInstance("SHA-1").digest(String.join("", values).getBytes(StandardCharsets.UTF_8));
            StringBuilder h = new StringBuilder();
            for (byte x : d) h.append(String.format("%02X", x));
            sign = h.toString();
        } catch (java.security.GeneralSecurityException e) {
            throw new IllegalStateException(e);
        }
        return obj("appId", appId, "faceId", st.randomHex(16), "nonce", nonce, "sign", sign,
                "orderNo", "FV" + st.randomHex(10).toUpperCase(Locale.ROOT), "userId", userId, "version", version,
                "accessToken", st.randomHex(24), "nonceTicket", ticket);
    }

    // ---- creator albums and music --------------------------------------------------------------

    private static String status(String v) {
        if (v == null) throw bad("STATUS_REQUIRED", "缺少审核状态");
        switch (v.trim()) {
            case "0": case "Pending": return "Pending";
            case "1": case "Approved": return "Approved";
            case "2": case "Rejected": return "Rejected";
            default: throw bad("STATUS_INVALID", "审核状态无效：" + v);
        }
    }

    private static State.Singer requireSinger(Http.Req r) {
        State.Singer s = r.st.singerOf(r.user());
        if (s == null) throw bad("NOT_SINGER", "请先入驻成为音乐人");
        return s;
    }

    private static void resubmit(State.Review review, State.User u) {
        review.status = "Pending";
        review.reason = null;
        review.creatorId = review.creatorId == null ? u.id : review.creatorId;
        review.lastModificationTime = Instant.now();
        review.lastModifierId = u.id;
    }

    private static Object saveAlbum(Http.Req r, String id) {
        State st = r.st;
        State.User u = r.user();
        State.Singer singer = requireSinger(r);
        JsonObject b = r.json();
        State.Album a;
        if (id == null) {
            a = new State.Album();
            a.id = State.newId();
            a.singerId = singer.id;
            a.orderNum = st.albums.size() + 1;
        } else {
            a = st.albums.get(id);
            if (a == null || !singer.id.equals(a.singerId)) throw notFound("专辑不存在");
        }
        String name = required(b, "name", "请输入专辑名称");
        String releaseDate = required(b, "releaseDate", "请选择发行日期");
        String cover = ownFile(st, u, Http.str(b, "coverFileId"), "image/", "专辑封面").id;
        a.name = name;
        a.releaseDate = releaseDate;
        a.description = nz(Http.str(b, "description"));
        a.coverFileId = cover;
        resubmit(a.review, u);
        st.albums.put(a.id, a);
        return Views.albumReview(st, a, u);
    }

    private static List<State.Song> ownSongs(Http.Req r) {
        State.Singer s = r.st.singerOf(r.user());
        List<State.Song> out = new ArrayList<>();
        if (s != null) for (State.Song so : r.st.songs.values()) if (s.id.equals(so.singerId)) out.add(so);
        out.sort(Comparator.comparing((State.Song so) -> so.creationTime).reversed());
        return out;
    }

    private static Object saveMusic(Http.Req r, String id) {
        State st = r.st;
        State.User u = r.user();
        State.Singer singer = requireSinger(r);
        JsonObject b = r.json();
        State.Song s;
        if (id == null) {
            s = new State.Song();
            s.id = State.newId();
            s.singerId = singer.id;
        } else {
            s = st.songs.get(id);
            if (s == null || !singer.id.equals(s.singerId)) throw notFound("歌曲不存在");
        }
        String name = required(b, "name", "请输入歌曲名称");
        String music = ownFile(st, u, Http.str(b, "musicFileId"), "audio/", "音乐文件").id;
        String cover = ownFile(st, u, Http.str(b, "coverFileId"), "image/", "歌曲封面").id;
        List<String> classifyIds = Http.strList(b, "classifyIds"), sceneIds = Http.strList(b, "sceneIds"),
                albumIds = Http.strList(b, "albumIds");
        for (String c : classifyIds) if (!st.classifications.containsKey(c)) throw bad("CLASSIFY_INVALID", "分类不存在");
        for (String c : sceneIds) if (!st.scenes.containsKey(c)) throw bad("SCENE_INVALID", "场景不存在");
        for (String c : albumIds) {
            State.Album a = st.albums.get(c);
            if (a == null || !singer.id.equals(a.singerId)) throw bad("ALBUM_INVALID", "专辑不存在");
            if (!a.review.approved()) throw bad("ALBUM_NOT_APPROVED", "专辑尚未通过审核");
        }
        s.name = name;
        s.musicFileId = music;
        s.coverFileId = cover;
        s.classifyIds = classifyIds;
        s.sceneIds = sceneIds;
        s.albumIds = albumIds;
        resubmit(s.review, u);
        st.songs.put(s.id, s);
        return Views.musicReview(st, s, u);
    }

    /** Review decision from a test: sets a singer, album or music record to Approved or Rejected. */
    static boolean review(State st, String id, boolean approve, String reason) {
        State.Review rv = st.albums.containsKey(id) ? st.albums.get(id).review
                : st.songs.containsKey(id) ? st.songs.get(id).review
                : st.singers.containsKey(id) ? st.singers.get(id).review : null;
        if (rv == null) return false;
        rv.status = approve ? "Approved" : "Rejected";
        rv.reason = approve ? null : reason;
        rv.lastModificationTime = Instant.now();
        rv.lastModifierId = State.ZERO_ID;
        return true;
    }
}
