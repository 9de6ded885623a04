// Replacement backend stand-in for the app's server: loads the catalogue data file (catalogue.json)
// into the state and makes each song's WAV tone and each picture's PNG at start.
package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

final class Catalogue {
    private Catalogue() {
    }

    /** Reads the data file: setting stub.server.catalogue, else classpath, else stubs/server/ or the working folder. */
    static String read() throws IOException {
        String setting = System.getProperty("stub.server.catalogue");
        if (setting != null) return Files.readString(Path.of(setting));
        for (String res : new String[]{"/stubserver/catalogue.json", "/catalogue.json"}) {
            try (InputStream in = Catalogue.class.getResourceAsStream(res)) {
                if (in != null) return new String(in.readAllBytes(), StandardCharsets.UTF_8);
            }
        }
        for (Path p : new Path[]{Path.of("stubs", "server", "catalogue.json"), Path.of("catalogue.json")}) {
            if (Files.isRegularFile(p)) return Files.readString(p);
        }
        throw new IOException("catalogue.json not found (set -Dstub.server.catalogue=<file>)");
    }

    static void load(State st, String json) throws IOException {
        JsonObject root = JsonParser.parseString(json).getAsJsonObject();
        st.appVersion = s(root, "appVersion");
        for (JsonObject o : list(root, "agentCodes")) st.agentCodes.put(s(o, "code"), o.get("rate").getAsDouble());
        for (JsonObject o : list(root, "memberships")) {
            State.Membership m = new State.Membership();
            m.id = s(o, "id");
            m.name = s(o, "membershipName");
            m.level = o.get("membershipLevel").getAsInt();
            m.price = o.get("price").getAsDouble();
            m.discount = o.get("discount").getAsDouble();
            m.discountPrice = o.get("discountPrice").getAsDouble();
            m.validity = o.get("validity").getAsInt();
            st.memberships.put(m.id, m);
        }
        for (JsonObject o : list(root, "classifications")) {
            State.Classification c = new State.Classification();
            c.id = s(o, "id");
            c.name = s(o, "name");
            c.orderNum = o.get("orderNum").getAsInt();
            c.creationTime = State.parseTime(s(o, "creationTime"));
            for (String b : Http.strList(o, "ageBands")) c.ageBands.add(Integer.parseInt(b));
            st.classifications.put(c.id, c);
        }
        for (JsonObject o : list(root, "scenes")) {
            State.Scene sc = new State.Scene();
            sc.id = s(o, "id");
            sc.name = s(o, "name");
            sc.orderNum = o.get("orderNum").getAsInt();
            sc.coverFileId = picture(st, "scene", sc.id, sc.name + ".png", s(o, "color"), 300, 300);
            st.scenes.put(sc.id, sc);
        }
        for (JsonObject o : list(root, "singers")) {
            State.Singer si = new State.Singer();
            si.id = s(o, "id");
            si.name = s(o, "name");
            si.realName = s(o, "realName");
            si.gender = s(o, "gender");
            si.country = s(o, "country");
            si.birthDate = s(o, "birthDate");
            si.description = s(o, "description");
            si.orderNum = o.get("orderNum").getAsInt();
            si.creationTime = State.parseTime(s(o, "creationTime"));
            si.avatarFileId = picture(st, "avatar", si.id, si.name + ".png", s(o, "color"), 200, 200);
            st.singers.put(si.id, si);
        }
        for (JsonObject o : list(root, "albums")) {
            State.Album a = new State.Album();
            a.id = s(o, "id");
            a.name = s(o, "name");
            a.description = s(o, "description");
            a.releaseDate = s(o, "releaseDate");
            a.singerId = s(o, "singerId");
            a.type = s(o, "type");
            a.orderNum = o.get("orderNum").getAsInt();
            a.creationTime = State.parseTime(s(o, "creationTime"));
            a.coverFileId = picture(st, "album", a.id, a.name + ".png", s(o, "color"), 300, 300);
            st.albums.put(a.id, a);
        }
        for (JsonObject o : list(root, "songs")) {
            State.Song so = new State.Song();
            so.id = s(o, "id");
            so.name = s(o, "name");
            so.singerId = s(o, "singerId");
            so.albumIds = Http.strList(o, "albumIds");
            so.classifyIds = Http.strList(o, "classifyIds");
            so.sceneIds = Http.strList(o, "sceneIds");
            for (String b : Http.strList(o, "ageBands")) so.ageBands.add(Integer.parseInt(b));
            so.playCount = o.get("playCount").getAsInt();
            so.creationTime = State.parseTime(s(o, "creationTime"));
            so.lyrics = Http.strList(o, "lyrics");
            so.coverFileId = picture(st, "cover", so.id, so.name + ".png", s(o, "color"), 300, 300);
            so.musicFileId = fileId("audio", so.id);
            st.addFile(so.name + ".wav", "audio/wav",
                    Media.wavTone(o.get("toneHz").getAsDouble(), o.get("seconds").getAsInt()), null, so.musicFileId);
            st.songs.put(so.id, so);
        }
        for (JsonObject o : list(root, "banners")) {
            State.Banner b = new State.Banner();
            b.id = s(o, "id");
            b.name = s(o, "name");
            b.url = s(o, "url");
            b.color = s(o, "color");
            b.creationTime = State.parseTime(s(o, "creationTime"));
            b.logoFileId = picture(st, "banner", b.id, b.name + ".png", b.color, 640, 260);
            st.banners.put(b.id, b);
        }
    }

    private static String picture(State st, String kind, String id, String name, String color, int w, int h)
            throws IOException {
        String fid = fileId(kind, id);
        st.addFile(name, "image/png", Media.solidPng(w, h, Media.color(color, id)), null, fid);
        return fid;
    }

    /** Stable file ids, so a catalogue entry keeps its media URLs across starts. */
    private static String fileId(String kind, String id) {
        return UUID.nameUUIDFromBytes((kind + ":" + id).getBytes(StandardCharsets.UTF_8)).toString();
    }

    private static String s(JsonObject o, String k) {
        return Http.str(o, k);
    }

    private static List<JsonObject> list(JsonObject root, String key) {
        List<JsonObject> out = new ArrayList<>();
        JsonArray a = root.has(key) ? root.getAsJsonArray(key) : new JsonArray();
        for (JsonElement e : a) out.add(e.getAsJsonObject());
        return out;
    }
}
