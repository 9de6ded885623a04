// Replacement backend stand-in for the app's server: the JSON shapes of the app's beans
// (MusicModel, AlbumModel, FileModel, ...), built from the state. Field names follow the app's
// Kotlin property names; its non-null fields are always sent non-null.
package stubserver;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Map;

import static stubserver.Http.obj;

final class Views {
    private Views() {
    }

    static String filePath(String id) {
        return "file/" + id;
    }

    static Map<String, Object> file(State.FileRec f) {
        if (f == null) return null;
        return obj("concurrencyStamp", Integer.toHexString(f.id.hashCode()), "creationTime", State.time(f.creationTime),
                "creatorId", f.creatorId == null ? State.ZERO_ID : f.creatorId, "extraProperties", obj(),
                "filePath", filePath(f.id), "thumbnailPath", f.isImage() ? filePath(f.id) + "/true" : null,
                "fileName", f.fileName, "fileSize", (double) f.size, "id", f.id);
    }

    static Map<String, Object> upload(State.FileRec f) {
        if (f == null) return null;
        return obj("id", f.id, "fileName", f.fileName, "filePath", filePath(f.id),
                "thumbnailPath", f.isImage() ? filePath(f.id) + "/true" : null);
    }

    static Map<String, Object> classification(State.Classification c) {
        String t = State.time(c.creationTime);
        return obj("concurrencyStamp", Integer.toHexString(c.id.hashCode()), "creationTime", t,
                "creatorId", State.ZERO_ID, "extraProperties", obj(), "id", c.id, "isDeleted", false,
                "lastModificationTime", t, "lastModifierId", State.ZERO_ID, "name", c.name,
                "orderNum", c.orderNum, "state", true);
    }

    static Map<String, Object> music(State st, State.Song s, State.User u) {
        List<Object> cls = new ArrayList<>();
        for (String id : s.classifyIds) {
            State.Classification c = st.classifications.get(id);
            if (c != null) cls.add(classification(c));
        }
        return obj("id", s.id, "name", s.name, "playCount", s.playCount, "coverPath", s.coverFileId,
                "filePath", s.musicFileId, "musicFile", file(st.files.get(s.musicFileId)),
                "coverFile", file(st.files.get(s.coverFileId)), "classifications", cls,
                "isFavorite", u != null && u.favoriteSongs.contains(s.id), "creationTime", State.time(s.creationTime),
                "isSelected", false);
    }

    static List<Object> musics(State st, List<State.Song> songs, State.User u) {
        List<Object> out = new ArrayList<>();
        for (State.Song s : songs) out.add(music(st, s, u));
        return out;
    }

    /** Listed songs of an album, in catalogue order. */
    static List<State.Song> albumSongs(State st, State.Album a, Integer band) {
        List<State.Song> out = new ArrayList<>();
        for (State.Song s : st.visibleSongs(band)) if (s.albumIds.contains(a.id)) out.add(s);
        return out;
    }

    static Map<String, Object> album(State st, State.Album a, State.User u, Integer band) {
        State.Singer singer = st.singers.get(a.singerId);
        List<State.Song> songs = albumSongs(st, a, band);
        State.FileRec cover = st.files.get(a.coverFileId);
        return obj("coverFile", upload(cover), "coverPath", cover == null ? null : filePath(cover.id),
                "creationTime", State.time(a.creationTime), "description", a.description, "id", a.id,
                "isFavorite", u != null && u.favoriteAlbums.contains(a.id), "musics", musics(st, songs, u),
                "name", a.name, "orderNum", a.orderNum, "releaseDate", a.releaseDate, "singerId", a.singerId,
                "singerName", singer == null ? null : singer.name, "type", a.type, "musicCount", songs.size(),
                "coverFileId", a.coverFileId);
    }

    static Map<String, Object> authDetail(State.Review r) {
        return obj("id", r.id, "status", r.status, "reason", r.reason, "creationTime", State.time(r.creationTime),
                "creatorId", r.creatorId == null ? State.ZERO_ID : r.creatorId,
                "lastModificationTime", State.time(r.lastModificationTime), "lastModifierId", r.lastModifierId,
                "rejectReason", "Rejected".equals(r.status) ? r.reason : null);
    }

    static Map<String, Object> albumReview(State st, State.Album a, State.User u) {
        State.Singer singer = st.singers.get(a.singerId);
        int count = 0;
        for (State.Song s : st.songs.values()) if (s.albumIds.contains(a.id)) count++;
        return obj("albumAuthDetail", authDetail(a.review), "coverFile", file(st.files.get(a.coverFileId)),
                "creationTime", State.time(a.creationTime), "description", a.description, "id", a.id,
                "isFavorite", u != null && u.favoriteAlbums.contains(a.id), "musicCount", count, "name", a.name,
                "orderNum", a.orderNum, "releaseDate", a.releaseDate, "singerId", a.singerId,
                "singerName", singer == null ? "" : singer.name);
    }

    static Map<String, Object> musicReview(State st, State.Song s, State.User u) {
        List<Object> albums = new ArrayList<>(), cls = new ArrayList<>(), scenes = new ArrayList<>();
        for (String id : s.albumIds) if (st.albums.containsKey(id)) albums.add(albumReview(st, st.albums.get(id), u));
        for (String id : s.classifyIds) if (st.classifications.containsKey(id)) cls.add(classification(st.classifications.get(id)));
        for (String id : s.sceneIds) if (st.scenes.containsKey(id)) scenes.add(scene(st, st.scenes.get(id), null));
        return obj("albums", albums, "classifications", cls, "coverFile", file(st.files.get(s.coverFileId)),
                "coverPath", s.coverFileId == null ? "" : s.coverFileId, "creationTime", State.time(s.creationTime),
                "filePath", s.musicFileId, "hasLrc", !s.lyrics.isEmpty(), "id", s.id,
                "isFavorite", u != null && u.favoriteSongs.contains(s.id), "musicAuthDetail", authDetail(s.review),
                "musicFile", file(st.files.get(s.musicFileId)), "name", s.name, "playCount", s.playCount,
                "scenes", scenes);
    }

    /** Scene; musics is null in lists and filled in the detail. */
    static Map<String, Object> scene(State st, State.Scene sc, List<Object> musics) {
        return obj("id", sc.id, "musics", musics, "name", sc.name, "orderNum", sc.orderNum,
                "coverPath", sc.coverFileId, "coverFile", file(st.files.get(sc.coverFileId)));
    }

    /** Singer; realName and idCard are shown in full only to the singer's own user. */
    static Map<String, Object> singer(State st, State.Singer s, State.User viewer, Integer band) {
        boolean own = viewer != null && viewer.id.equals(s.userId);
        List<State.Album> albums = new ArrayList<>();
        for (State.Album a : st.albums.values())
            if (s.id.equals(a.singerId) && (a.review.approved() || own)) albums.add(a);
        albums.sort(Comparator.comparingInt(a -> a.orderNum));
        List<Object> albumViews = new ArrayList<>();
        for (State.Album a : albums) albumViews.add(album(st, a, viewer, band));
        return obj("albums", albumViews, "avatarFile", upload(st.files.get(s.avatarFileId)),
                "idCardFrontFile", own ? upload(st.files.get(s.idFrontFileId)) : null,
                "idCardBackFile", own ? upload(st.files.get(s.idBackFileId)) : null,
                "avatarFileId", s.avatarFileId == null ? "" : s.avatarFileId, "birthDate", s.birthDate,
                "country", s.country, "creationTime", State.time(s.creationTime), "description", s.description,
                "gender", s.gender, "id", s.id, "name", s.name, "realName", own ? s.realName : mask(s.realName, 1, 0),
                "idCard", own ? s.idCard : mask(s.idCard, 3, 4), "orderNum", s.orderNum,
                "authDetail", authDetail(s.review));
    }

    private static String mask(String v, int head, int tail) {
        if (v == null || v.length() <= head + tail) return v == null ? "" : v;
        return v.substring(0, head) + "*".repeat(v.length() - head - tail) + v.substring(v.length() - tail);
    }

    static Map<String, Object> banner(State st, State.Banner b) {
        return obj("color", b.color, "creationTime", State.time(b.creationTime), "id", b.id, "logo", b.logoFileId,
                "name", b.name, "logoFile", file(st.files.get(b.logoFileId)), "thumbnailPath", null, "url", b.url);
    }

    static Map<String, Object> membership(State.Membership m) {
        return obj("discount", m.discount, "discountPrice", m.discountPrice, "id", m.id,
                "membershipLevel", m.level, "membershipName", m.name, "price", m.price, "validity", m.validity);
    }

    static Map<String, Object> songList(State st, State.SongList l, State.User u) {
        List<State.Song> songs = new ArrayList<>();
        for (String id : l.musicIds) {
            State.Song s = st.songs.get(id);
            if (s != null && State.visible(s, null)) songs.add(s);
        }
        return obj("id", l.id, "musics", musics(st, songs, u), "name", l.name);
    }

    static List<Object> orderLines(State st, State.Order o) {
        List<Object> out = new ArrayList<>();
        for (State.OrderLine l : o.lines)
            out.add(obj("count", l.count, "id", l.id, "membership", membership(st.memberships.get(l.membershipId)),
                    "membershipId", l.membershipId));
        return out;
    }
}
