// Replacement backend stand-in for the app's server: the catalogue (music, rankings, new music,
// albums, scenes, categories, singers, banners, lyrics, app version) and per-user favourites,
// song lists, play counts and feedback. With a minor session, songs are limited to its age band.
package stubserver;

import com.google.gson.JsonObject;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import static stubserver.Http.bad;
import static stubserver.Http.notFound;
import static stubserver.Http.obj;
import static stubserver.Http.required;

final class ContentApi {
    private ContentApi() {
    }

    static void routes(Http.Router r) {
        r.add("GET", "api/app/music", q -> musicList(q, null));
        r.add("GET", "api/app/music/by-rankings", q -> musicList(q,
                Comparator.comparingInt((State.Song s) -> -s.playCount).thenComparing(s -> s.name)));
        r.add("GET", "api/app/music/by-new-music", q -> musicList(q,
                Comparator.comparing((State.Song s) -> s.creationTime).reversed()));
        r.add("GET", "api/app/music/lyric/{id}", q -> listedSong(q, q.path("id")).lyrics);
        r.add("POST", "api/app/music/music-add-play-count/{musicId}", ContentApi::addPlayCount);
        r.add("GET", "api/app/album", ContentApi::albumList);
        r.add("GET", "api/app/album/{id}", q -> {
            State.Album a = listedAlbum(q, q.path("id"));
            return Views.album(q.st, a, q.band() == null ? q.userOrNull() : null, q.band());
        });
        r.add("POST", "api/app/album/favorite/{albumId}", q -> {
            q.user().favoriteAlbums.add(listedAlbum(q, q.path("albumId")).id);
            return null;
        });
        r.add("POST", "api/app/album/unfavorite/{albumId}", q -> {
            q.user().favoriteAlbums.remove(q.st.album(q.path("albumId")).id);
            return null;
        });
        r.add("GET", "api/app/banner", q -> {
            List<Object> out = new ArrayList<>();
            for (State.Banner b : q.st.banners.values()) out.add(Views.banner(q.st, b));
            return Http.page(out, q);
        });
        r.add("GET", "api/app/classify", q -> {
            List<State.Classification> cs = new ArrayList<>(q.st.classifications.values());
            cs.sort(Comparator.comparingInt(c -> c.orderNum));
            List<Object> out = new ArrayList<>();
            for (State.Classification c : cs) out.add(Views.classification(c));
            return Http.page(out, q);
        });
        r.add("GET", "api/app/scene", ContentApi::sceneList);
        r.add("GET", "api/app/scene/{id}", ContentApi::sceneDetail);
        r.add("GET", "api/app/singer/{id}", q -> {
            State.Singer s = q.st.singers.get(q.path("id"));
            State.User u = q.userOrNull();
            if (s == null || !s.review.approved() && (u == null || !u.id.equals(s.userId))) throw notFound("歌手不存在");
            return Views.singer(q.st, s, u, q.band());
        });
        r.add("GET", "api/app/androidVersion",
                q -> new Http.Raw("text/plain; charset=utf-8", q.st.appVersion.getBytes(StandardCharsets.UTF_8), null));
        r.add("POST", "api/app/favorites/music", ContentApi::toggleFavorite);
        r.add("GET", "api/app/favorites/by-user-id", ContentApi::favorites);
        r.add("POST", "api/app/song-list", ContentApi::createSongList);
        r.add("POST", "api/app/song-list/music", ContentApi::addToSongList);
        r.add("POST", "api/app/song-list/remove-music", ContentApi::removeFromSongList);
        r.add("GET", "api/app/song-list", q -> {
            State.User u = q.user();
            List<Object> out = new ArrayList<>();
            for (State.SongList l : q.st.songLists.values()) if (l.userId.equals(u.id)) out.add(Views.songList(q.st, l, u));
            return Http.page(out, q);
        });
        r.add("GET", "api/app/song-list/{id}", q -> Views.songList(q.st, ownSongList(q, q.path("id")), q.user()));
        r.add("POST", "api/app/feedback", q -> {
            State.User u = q.user();
            JsonObject b = q.json();
            State.Feedback f = new State.Feedback();
            f.id = State.newId();
            f.userId = u.id;
            f.title = required(b, "title", "请输入标题");
            f.content = required(b, "content", "请输入反馈内容");
            q.st.feedback.add(f);
            return obj("id", f.id, "title", f.title, "content", f.content, "creationTime", State.time(f.creationTime));
        });
    }

    private static boolean nameMatches(String name, String filter) {
        return filter == null || filter.isBlank() || name.toLowerCase(Locale.ROOT).contains(filter.trim().toLowerCase(Locale.ROOT));
    }

    private static Object musicList(Http.Req r, Comparator<State.Song> order) {
        State st = r.st;
        String name = r.q("Name"), classifyId = r.q("ClassifyId");
        if (classifyId != null && !classifyId.isBlank() && !st.classifications.containsKey(classifyId))
            throw notFound("分类不存在");
        List<State.Song> list = new ArrayList<>();
        for (State.Song s : st.visibleSongs(r.band())) {
            State.Singer singer = st.singers.get(s.singerId);
            boolean byName = nameMatches(s.name, name) || singer != null && nameMatches(singer.name, name);
            if (byName && (classifyId == null || classifyId.isBlank() || s.classifyIds.contains(classifyId))) list.add(s);
        }
        if (order != null) list.sort(order);
        return Http.page(Views.musics(st, list, r.band() == null ? r.userOrNull() : null), r);
    }

    /** A song the caller may see (approved, and graded for a minor session's age band), else 404. */
    static State.Song listedSong(Http.Req r, String id) {
        State.Song s = r.st.songs.get(id);
        if (s == null || !State.visible(s, r.band())) throw notFound("歌曲不存在");
        return s;
    }

    private static State.Album listedAlbum(Http.Req r, String id) {
        State.Album a = r.st.album(id);
        State.User u = r.band() == null ? r.userOrNull() : null;
        State.Singer s = r.st.singers.get(a.singerId);
        boolean own = u != null && s != null && u.id.equals(s.userId);
        if (!a.review.approved() && !own) throw notFound("专辑不存在");
        return a;
    }

    private static Object addPlayCount(Http.Req r) {
        State.Song s = listedSong(r, r.path("musicId"));
        s.playCount++;
        State.User u = r.band() == null ? r.userOrNull() : null;
        if (u != null) u.plays.merge(s.id, 1, Integer::sum);
        return s.playCount;
    }

    /** Sorting as "field" or "field desc" over the named fields; unknown fields keep the default order. */
    private static <T> void sort(List<T> list, String sorting, Map<String, Comparator<T>> fields) {
        if (sorting == null || sorting.isBlank()) return;
        String[] p = sorting.trim().split("\\s+");
        Comparator<T> c = fields.get(p[0].toLowerCase(Locale.ROOT));
        if (c == null) throw bad("INVALID_SORTING", "不支持的排序字段：" + p[0]);
        list.sort(p.length > 1 && p[1].equalsIgnoreCase("desc") ? c.reversed() : c);
    }

    private static Object albumList(Http.Req r) {
        State.User u = r.band() == null ? r.userOrNull() : null;
        List<State.Album> list = new ArrayList<>();
        for (State.Album a : r.st.albums.values()) if (a.review.approved() && nameMatches(a.name, r.q("Name"))) list.add(a);
        list.sort(Comparator.comparingInt(a -> a.orderNum));
        sort(list, r.q("Sorting"), Map.of("ordernum", Comparator.comparingInt((State.Album a) -> a.orderNum),
                "name", Comparator.comparing((State.Album a) -> a.name),
                "creationtime", Comparator.comparing((State.Album a) -> a.creationTime),
                "releasedate", Comparator.comparing((State.Album a) -> a.releaseDate)));
        List<Object> out = new ArrayList<>();
        for (State.Album a : list) out.add(Views.album(r.st, a, u, r.band()));
        return Http.page(out, r);
    }

    private static Object sceneList(Http.Req r) {
        List<State.Scene> list = new ArrayList<>();
        for (State.Scene s : r.st.scenes.values()) if (nameMatches(s.name, r.q("Name"))) list.add(s);
        list.sort(Comparator.comparingInt(s -> s.orderNum));
        sort(list, r.q("Sorting"), Map.of("ordernum", Comparator.comparingInt((State.Scene s) -> s.orderNum),
                "name", Comparator.comparing((State.Scene s) -> s.name)));
        List<Object> out = new ArrayList<>();
        for (State.Scene s : list) out.add(Views.scene(r.st, s, null));
        return Http.page(out, r);
    }

    private static Object sceneDetail(Http.Req r) {
        State.Scene sc = r.st.scenes.get(r.path("id"));
        if (sc == null) throw notFound("场景不存在");
        List<State.Song> songs = new ArrayList<>();
        for (State.Song s : r.st.visibleSongs(r.band())) if (s.sceneIds.contains(sc.id)) songs.add(s);
        return Views.scene(r.st, sc, Views.musics(r.st, songs, r.band() == null ? r.userOrNull() : null));
    }

    /** Toggles the song in the user's favourites; answers the new state. */
    private static Object toggleFavorite(Http.Req r) {
        State.User u = r.user();
        State.Song s = listedSong(r, required(r.json(), "musicId", "缺少歌曲"));
        if (u.favoriteSongs.remove(s.id)) return false;
        u.favoriteSongs.add(s.id);
        return true;
    }

    private static Object favorites(Http.Req r) {
        State.User u = r.user();
        List<State.Song> songs = new ArrayList<>();
        for (String id : u.favoriteSongs) {
            State.Song s = r.st.songs.get(id);
            if (s != null && State.visible(s, null)) songs.add(s);
        }
        List<Object> albums = new ArrayList<>();
        for (String id : u.favoriteAlbums) {
            State.Album a = r.st.albums.get(id);
            if (a != null && a.review.approved()) albums.add(Views.album(r.st, a, u, null));
        }
        return obj("id", u.id, "musics", Views.musics(r.st, songs, u), "albums", albums);
    }

    private static State.SongList ownSongList(Http.Req r, String id) {
        State.User u = r.user();
        State.SongList l = id == null ? null : r.st.songLists.get(id);
        if (l == null || !l.userId.equals(u.id)) throw notFound("歌单不存在");
        return l;
    }

    private static Object createSongList(Http.Req r) {
        State.User u = r.user();
        String name = required(r.json(), "name", "请输入歌单名称");
        if (name.length() > 30) throw bad("NAME_TOO_LONG", "歌单名称不能超过30个字");
        for (State.SongList l : r.st.songLists.values())
            if (l.userId.equals(u.id) && l.name.equals(name)) throw bad("SONG_LIST_EXISTS", "歌单已存在");
        State.SongList l = new State.SongList();
        l.id = State.newId();
        l.userId = u.id;
        l.name = name;
        r.st.songLists.put(l.id, l);
        return Views.songList(r.st, l, u);
    }

    private static Object addToSongList(Http.Req r) {
        JsonObject b = r.json();
        State.SongList l = ownSongList(r, Http.str(b, "songListId"));
        List<String> ids = Http.strList(b, "musicIds");
        if (ids.isEmpty()) throw bad("MUSIC_REQUIRED", "请选择歌曲");
        for (String id : ids) listedSong(r, id);
        for (String id : ids) if (!l.musicIds.contains(id)) l.musicIds.add(id);
        return Views.songList(r.st, l, r.user());
    }

    private static Object removeFromSongList(Http.Req r) {
        JsonObject b = r.json();
        State.SongList l = ownSongList(r, Http.str(b, "songListId"));
        if (!l.musicIds.remove(Http.str(b, "musicId"))) throw bad("MUSIC_NOT_IN_LIST", "歌曲不在歌单中");
        return Views.songList(r.st, l, r.user());
    }
}
