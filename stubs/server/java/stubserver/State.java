// Replacement backend stand-in for the app's server: its in-memory state (users, codes, files,
// catalogue, per-user records, creator records, minor sessions) and the rules shared by handlers.
package stubserver;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.SecureRandom;
import java.time.Duration;
import java.time.Instant;
import java.time.LocalDateTime;
import java.time.ZoneId;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

final class State {
    static final ZoneId ZONE = ZoneId.of("Asia/Shanghai");
    static final String ZERO_ID = "00000000-0000-0000-0000-000000000000";
    static final DateTimeFormatter TIME = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss");
    static final Duration CODE_LIFETIME = Duration.ofMinutes(5);

    final SecureRandom random = new SecureRandom();
    final Jwt jwt = new Jwt();
    final byte[] payKey = new byte[32];
    final Path filesDir;
    final Duration minorLifetime;
    String appVersion = "1.0.0";
    /** https://127.0.0.1:port/ once the server is bound. */
    String origin;

    final Map<String, User> users = new LinkedHashMap<>();
    final Map<String, Captcha> captchas = new LinkedHashMap<>();
    final List<Sms> smsCodes = new ArrayList<>();
    volatile String lastCaptchaAnswer;
    final Map<String, FileRec> files = new LinkedHashMap<>();

    final Map<String, Classification> classifications = new LinkedHashMap<>();
    final Map<String, Scene> scenes = new LinkedHashMap<>();
    final Map<String, Singer> singers = new LinkedHashMap<>();
    final Map<String, Album> albums = new LinkedHashMap<>();
    final Map<String, Song> songs = new LinkedHashMap<>();
    final Map<String, Banner> banners = new LinkedHashMap<>();
    final Map<String, Membership> memberships = new LinkedHashMap<>();
    final Map<String, Double> agentCodes = new LinkedHashMap<>();

    final Map<String, SongList> songLists = new LinkedHashMap<>();
    final Map<String, Order> orders = new LinkedHashMap<>();
    final List<Feedback> feedback = new ArrayList<>();

    final Map<String, MinorSession> minorSessions = new LinkedHashMap<>();
    final Map<String, MinorSession> minorByOperation = new LinkedHashMap<>();
    final Map<String, Complaint> complaints = new LinkedHashMap<>();
    final Map<String, WxToken> wxTokens = new LinkedHashMap<>();

    State(Path dataDir, Duration minorLifetime) throws IOException {
        this.filesDir = Files.createDirectories(dataDir.resolve("files"));
        try (var old = Files.list(filesDir)) {
            for (Path p : (Iterable<Path>) old::iterator) Files.deleteIfExists(p); // files of an earlier run
        }
        this.minorLifetime = minorLifetime;
        random.nextBytes(payKey);
    }

    // ---- records -------------------------------------------------------------------------------

    static final class User {
        String id, phone, passwordHash, nick, userName, iconFileId, openId, realName, idCard;
        Instant creationTime = Instant.now(), vipUntil;
        final Set<String> favoriteSongs = new LinkedHashSet<>(), favoriteAlbums = new LinkedHashSet<>();
        final Map<String, Integer> plays = new LinkedHashMap<>();
    }

    static final class Captcha {
        String uuid, answer;
        Instant expires;
    }

    static final class Sms {
        String uuid, phone, code, purpose;
        Instant expires;
        boolean used;
    }

    static final class FileRec {
        String id, fileName, contentType, creatorId;
        Path path;
        long size;
        Instant creationTime = Instant.now();

        boolean isImage() {
            return contentType.startsWith("image/");
        }
    }

    /** Review state of creator records: Pending, Approved or Rejected. */
    static final class Review {
        String id = UUID.randomUUID().toString(), status = "Approved", reason, creatorId, lastModifierId;
        Instant creationTime = Instant.now(), lastModificationTime;

        boolean approved() {
            return "Approved".equals(status);
        }
    }

    static final class Classification {
        String id, name;
        int orderNum;
        Set<Integer> ageBands = new HashSet<>();
        Instant creationTime;
    }

    static final class Scene {
        String id, name, coverFileId;
        int orderNum;
    }

    static final class Singer {
        String id, userId, name, realName = "", idCard = "", gender = "", country = "", birthDate = "",
                description = "", avatarFileId, idFrontFileId, idBackFileId;
        int orderNum;
        Instant creationTime = Instant.now();
        Review review = new Review();
    }

    static final class Album {
        String id, name, description = "", releaseDate = "", singerId, type = "专辑", coverFileId;
        int orderNum;
        Instant creationTime = Instant.now();
        Review review = new Review();
    }

    static final class Song {
        String id, name, singerId, musicFileId, coverFileId;
        List<String> albumIds = new ArrayList<>(), classifyIds = new ArrayList<>(), sceneIds = new ArrayList<>(),
                lyrics = new ArrayList<>();
        Set<Integer> ageBands = new HashSet<>();
        int playCount;
        Instant creationTime = Instant.now();
        Review review = new Review();
    }

    static final class Banner {
        String id, name, url, color, logoFileId;
        Instant creationTime;
    }

    static final class Membership {
        String id, name;
        int level, validity;
        double price, discount, discountPrice;
    }

    static final class SongList {
        String id, userId, name;
        final List<String> musicIds = new ArrayList<>();
    }

    static final class Order {
        String id, userId, state = "NotPay", prepayId, discountCode;
        double amount;
        Instant creationTime = Instant.now();
        final List<OrderLine> lines = new ArrayList<>();
    }

    static final class OrderLine {
        String id, membershipId;
        int count;
    }

    static final class Feedback {
        String id, userId, title, content;
        Instant creationTime = Instant.now();
    }

    static final class MinorSession {
        String token, operationId, request;
        int ageBand;
        Instant expiresAt, serverTime;
        boolean revoked;
    }

    static final class Complaint {
        String queryCode, category, description, contentId, resolution;
        int status;
        Instant creationTime = Instant.now(), processedAt;
    }

    static final class WxToken {
        String accessToken, refreshToken, openId;
        Instant expires;
    }

    // ---- shared rules --------------------------------------------------------------------------

    static String newId() {
        return UUID.randomUUID().toString();
    }

    static String time(Instant t) {
        return t == null ? null : TIME.format(LocalDateTime.ofInstant(t, ZONE));
    }

    static Instant parseTime(String s) {
        return LocalDateTime.parse(s, TIME).atZone(ZONE).toInstant();
    }

    static boolean canonicalUuid(String s) {
        try {
            return s != null && UUID.fromString(s).toString().equals(s);
        } catch (IllegalArgumentException e) {
            return false;
        }
    }

    String randomDigits(int n) {
        StringBuilder b = new StringBuilder();
        for (int i = 0; i < n; i++) b.append(random.nextInt(10));
        return b.toString();
    }

    String randomHex(int bytes) {
        byte[] b = new byte[bytes];
        random.nextBytes(b);
        StringBuilder s = new StringBuilder();
        for (byte x : b) s.append(String.format("%02x", x));
        return s.toString();
    }

    User userForToken(String token) {
        String id = jwt.verify(token);
        return id == null ? null : users.get(id);
    }

    User userByPhone(String phone) {
        for (User u : users.values()) if (u.phone != null && u.phone.equals(phone)) return u;
        return null;
    }

    Singer singerOf(User u) {
        for (Singer s : singers.values()) if (u.id.equals(s.userId)) return s;
        return null;
    }

    boolean isVip(User u) {
        return u.vipUntil != null && u.vipUntil.isAfter(Instant.now());
    }

    FileRec addFile(String name, String type, byte[] data, String creatorId, String id) throws IOException {
        FileRec f = new FileRec();
        f.id = id == null ? newId() : id;
        f.fileName = name;
        f.contentType = type;
        f.creatorId = creatorId;
        f.path = filesDir.resolve(f.id);
        Files.write(f.path, data);
        f.size = data.length;
        files.put(f.id, f);
        return f;
    }

    FileRec file(String id, String what) {
        FileRec f = id == null ? null : files.get(id);
        if (f == null) throw Http.bad("FILE_NOT_FOUND", what + "不存在，请重新上传");
        return f;
    }

    /** A song is listed when approved and, for a minor session, graded for its age band. */
    static boolean visible(Song s, Integer band) {
        return s.review.approved() && (band == null || s.ageBands.contains(band));
    }

    List<Song> visibleSongs(Integer band) {
        List<Song> out = new ArrayList<>();
        for (Song s : songs.values()) if (visible(s, band)) out.add(s);
        return out;
    }

    Song song(String id) {
        Song s = id == null ? null : songs.get(id);
        if (s == null) throw Http.notFound("歌曲不存在");
        return s;
    }

    Album album(String id) {
        Album a = id == null ? null : albums.get(id);
        if (a == null) throw Http.notFound("专辑不存在");
        return a;
    }

    static Http.ApiError minorInvalid() {
        return new Http.ApiError(401, "MINOR_SESSION_INVALID", "未成年人模式会话无效或已过期");
    }

    /** The active (unrevoked, unexpired) minor session for a token, else null. */
    MinorSession activeMinor(String token) {
        MinorSession s = token == null ? null : minorSessions.get(token);
        return s == null || s.revoked || !s.expiresAt.isAfter(Instant.now()) ? null : s;
    }
}
