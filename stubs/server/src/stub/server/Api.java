/*
 * Part of the stand-in server (see StubServer): answers every request the app makes of its backend and of the
 * outside hosts, computed from data.json and from what was posted since start (comments, replies, follows, likes,
 * collections, user playlists, redeemed codes). Member calls are authorised by the app's HS256 JWT. Video URLs,
 * the "pack" and gift tracks use the shared AES scheme (IV || AES-128-CBC, key = first 16 bytes of SHA-256(key)).
 */
package stub.server;

import static java.nio.charset.StandardCharsets.US_ASCII;
import static java.nio.charset.StandardCharsets.UTF_8;

import com.sun.net.httpserver.HttpExchange;

import java.io.*;
import java.net.URLDecoder;
import java.nio.*;
import java.nio.file.Files;
import java.security.*;
import java.util.*;
import java.util.zip.*;

import javax.crypto.*;
import javax.crypto.spec.*;

/**
 * Serves every request from one instance. Handlers read maps indexed from the data file in the
 * constructor and change in-memory state: follows, collections, comments, redeemed codes and user
 * albums. The state and the per-request fields are shared, so handle holds the instance lock while
 * it routes. Handlers signal failure by throwing Fail, which handle turns into a JSON error reply
 * with that status.
 */
final class Api {
    // FILE_KEY: the key that the app's gift list (RedeemFragment) decrypts downloaded tracks with
    static final String PACK_KEY = "YOUR_PACK_KEY", FILE_KEY = "YOUR_DECRYPTION_KEY", JWT_SECRET = "YOUR_JWT_SECRET";
    /**
     * MEDIA prefixes every quality URL built in ytp and in the HLS playlist, and GIFT every
     * downloadURL built in gift. Their paths have three segments, which route's media and gift
     * branches answer.
     */
    static final String MEDIA = "http://api.example/media/", GIFT = "https://api.example/gift/";
    /**
     * Size of one page of the article list. A page holds the up to 5 articles that follow the
     * cursor article, so 12 matching articles come back as 5, 5 and 2.
     */
    static final int ARTICLE_PAGE = 5;
    /**
     * The only first segments accepted by the comment, reply and collect routes. They are also the
     * kind prefix of keys in comments and collections, as in "album/42".
     */
    static final List<String> KINDS = Arrays.asList("article", "album", "userAlbum");
    /**
     * When set, handle prints one line per request with its status code.
     */
    static boolean log;

    /**
     * The parsed data file. The index maps hold the same entry objects, so later writes through
     * them also show up in db's lists.
     */
    private final Map<String, Object> db;
    /**
     * Each map is keyed by the id field named in the constructor's index call. They are
     * LinkedHashMaps, so every list built by iterating them keeps file order.
     */
    private final Map<String, Map<String, Object>> videos = new LinkedHashMap<>(), albums = new LinkedHashMap<>(),
            articles = new LinkedHashMap<>(), users = new LinkedHashMap<>(), userAlbums = new LinkedHashMap<>(),
            gifts = new LinkedHashMap<>(), ytLists = new LinkedHashMap<>();
    /**
     * Key "kind/id" maps to that target's top-level comments, newest first, because inserts go to
     * index 0. Replies live in each comment's "replys" list.
     */
    private final Map<String, List<Map<String, Object>>> comments = new HashMap<>();
    /**
     * Edges are stored as "follower>followed". A set makes a repeated follow a no-op, and the
     * linked order keeps listings in the order the follows were made.
     */
    private final Set<String> follows = new LinkedHashSet<>();
    /**
     * memberId maps to the set of "kind/id" keys that member collected.
     */
    private final Map<String, Set<String>> collections = new HashMap<>();
    /**
     * Serial code maps to the memberId that first redeemed it; the code stays bound to that
     * member.
     */
    private final Map<String, String> redeemed = new HashMap<>();
    /**
     * Owner memberId maps to the number of user albums that owner created. Deleting an album
     * leaves this count unchanged.
     */
    private final Map<String, Integer> created = new HashMap<>();
    private final List<Map<String, Object>> reports = new ArrayList<>();
    private final SecureRandom random = new SecureRandom();
    /**
     * Shared counter for comment ids "c1", "c2" and so on. Seeded comments take the first numbers
     * in file order.
     */
    private int nextId = 1;

    // the request being answered (handle is synchronized)
    private String method, host, member, auth;
    private String[] seg;
    private Map<String, String> q;
    private byte[] body;

    /**
     * The index maps are built first because videoList, called in the loop below, looks songs up
     * in videos.
     */
    Api(File data) throws IOException {
        db = map(Json.parse(new String(Files.readAllBytes(data.toPath()), UTF_8)));
        index(videos, "videos", "vid");
        index(albums, "albums", "_id");
        index(articles, "articles", "_id");
        index(users, "users", "memberId");
        index(userAlbums, "userAlbums", "albumId");
        index(gifts, "gifts", "_id");
        index(ytLists, "ytPlaylists", "id");
        // Each user album's id list is replaced once with full VideoInfo maps, so every later read
        // of "songs" sees maps. The same loop counts albums per owner.
        for (Map<String, Object> u : userAlbums.values()) {
            u.put("songs", videoList(u.get("songs")));
            created.merge(str(u.get("owner")), 1, Integer::sum);
        }
        // Each file entry is a pair [follower, followed], so ["a","b"] becomes the edge "a>b".
        for (Object f : list(db.get("follows"))) follows.add(list(f).get(0) + ">" + list(f).get(1));
        for (Map.Entry<String, Object> e : map(db.get("collections")).entrySet()) {
            Set<String> keys = new LinkedHashSet<>();
            for (Object k : list(e.getValue())) keys.add(str(k));
            collections.put(e.getKey(), keys);
        }
        // kind and target are removed from each copy and joined into the key. Inserting at index 0
        // reverses file order, so the last seeded comment for a target is listed first.
        for (Object o : list(db.get("comments"))) {
            Map<String, Object> c = new LinkedHashMap<>(map(o));
            String key = c.remove("kind") + "/" + c.remove("target");
            c.put("_id", "c" + nextId++);
            c.put("type", "comment");
            c.put("replys", new ArrayList<>());
            comments.computeIfAbsent(key, k -> new ArrayList<>()).add(0, c);
        }
    }

    /**
     * An entry that lacks the key field is stored under "", because str turns null into "". A
     * later entry with the same id replaces an earlier one.
     */
    private void index(Map<String, Map<String, Object>> to, String name, String key) {
        for (Object o : list(db.get(name))) to.put(str(map(o).get(key)), map(o));
    }

    void handle(HttpExchange ex) throws IOException {
        Reply r;
        try {
            // The body is read before the lock is taken, so only routing holds the monitor.
            byte[] in = ex.getRequestBody().readAllBytes();
            synchronized (this) {
                method = ex.getRequestMethod();
                // A trailing :port is dropped and the name is lowercased, so the host names tested
                // in route match whatever port and case the client sends.
                host = String.valueOf(ex.getRequestHeaders().getFirst("Host")).replaceAll(":\\d+$", "").toLowerCase();
                auth = ex.getRequestHeaders().getFirst("Authorization");
                // A missing, malformed or wrongly signed token gives a null member. Routes that
                // need a caller go through me(), which then answers 401.
                member = jwtMember(auth);
                q = form(ex.getRequestURI().getRawQuery());
                body = in;
                r = route(ex.getRequestURI().getRawPath());
            }
            // route returns null for a path it doesn't know, and that becomes 404.
            if (r == null) r = error(404, "not found");
        } catch (Fail f) {
            r = error(f.code, f.getMessage());
        } catch (Exception e) {
            // Any other exception, such as bad JSON, a bad number or a cast on data of the wrong
            // shape, becomes a 400 carrying the exception's text.
            r = error(400, String.valueOf(e));
        }
        if (log) System.out.println(ex.getRequestMethod() + " " + ex.getRequestHeaders().getFirst("Host") + ex.getRequestURI() + " -> " + r.code());
        ex.getResponseHeaders().set("Content-Type", r.type());
        // With HttpServer, a length of -1 means no body, while 0 would select chunked encoding;
        // empty replies therefore pass -1.
        ex.sendResponseHeaders(r.code(), r.body().length == 0 ? -1 : r.body().length);
        try (OutputStream o = ex.getResponseBody()) {
            o.write(r.body());
        }
    }

    private Reply route(String path) throws Exception {
        if (path.startsWith("/api/v2/")) {
            // "/api/v2/" is 8 characters long. The split limit of -1 keeps trailing empty
            // segments, so "userProfile/" gives ["userProfile", ""], which v2 reads as the
            // caller's own profile.
            seg = path.substring(8).split("/", -1);
            return v2();
        }
        seg = path.substring(1).split("/", -1);
        // The switch matches whole paths. A path that matches no case falls through the empty
        // default to the prefix checks below.
        switch (path) {
            case "/api/ytp":
                return ytp(str(map(Json.parse(text())).get("pack")), true);
            case "/app/rest/api.php":
            case "/rest/api.php":
                // A chart is a list of video ids under its id in db.charts; videoList expands them
                // into VideoInfo maps.
                if ("chart".equals(q.get("action"))) {
                    Object chart = map(db.get("charts")).get(q.get("id"));
                    if (chart == null) throw new Fail(404, "no such chart");
                    return ok(obj("chart", videoList(chart)));
                }
                if ("post_info".equals(q.get("action")) && "POST".equals(method)) {
                    Map<String, Object> b = jsonBody();
                    String id = str(b.get("facebook_id"));
                    if (id.isEmpty()) throw new Fail(400, "facebook_id missing");
                    // Creates the user on first post and then overwrites its name. The reply is
                    // the profile as that user sees it.
                    users.computeIfAbsent(id, k -> obj("memberId", k)).put("name", str(b.get("name")));
                    return data(profile(id, id));
                }
                return null;
            case "/youtube/v3/search":
                // A case-insensitive substring match on "song singer". An empty or missing q
                // matches every video.
                String kw = q.getOrDefault("q", "").toLowerCase();
                List<Object> hits = new ArrayList<>();
                for (Map<String, Object> v : videos.values()) {
                    if ((v.get("song") + " " + v.get("singer")).toLowerCase().contains(kw))
                        hits.add(obj("id", obj("videoId", v.get("vid")), "snippet", snippet(v)));
                }
                return ok(page(hits));
            case "/youtube/v3/playlistItems":
                Map<String, Object> pl = ytLists.get(q.get("playlistId"));
                if (pl == null) throw new Fail(404, "playlistNotFound");
                List<Object> items = new ArrayList<>();
                for (Object v : videoList(pl.get("songs"))) {
                    Map<String, Object> sn = snippet(map(v));
                    sn.put("playlistId", pl.get("id"));
                    // position is the 0-based index in the whole playlist, counted before page
                    // cuts the list.
                    sn.put("position", items.size());
                    sn.put("resourceId", obj("videoId", map(v).get("vid")));
                    items.add(obj("snippet", sn));
                }
                return ok(page(items));
            case "/youtube/v3/playlists":
                // This checks only that the header starts with "Bearer " and that mine=true; the
                // token is not verified here. Each list's thumbnail comes from its first song.
                if (auth == null || !auth.startsWith("Bearer ") || !"true".equals(q.get("mine")))
                    throw new Fail(401, "login required");
                List<Object> lists = new ArrayList<>();
                for (Map<String, Object> l : ytLists.values()) {
                    if (Boolean.TRUE.equals(l.get("mine")))
                        lists.add(obj("id", l.get("id"), "snippet", obj("title", l.get("title"),
                                "thumbnails", thumbnails(str(list(l.get("songs")).get(0))))));
                }
                return ok(page(lists));
            case "/youtube/v3/videos":
                List<Object> found = new ArrayList<>();
                for (String id : q.getOrDefault("id", "").split(",")) {
                    Map<String, Object> v = videos.get(id);
                    if (v == null) continue;
                    // Seconds become an ISO-8601 duration, so 245 gives "PT4M5S". Ids not in
                    // videos are skipped.
                    long d = Long.parseLong(str(v.get("duration")));
                    found.add(obj("id", id, "snippet", snippet(v),
                            "contentDetails", obj("duration", "PT" + d / 60 + "M" + d % 60 + "S")));
                }
                return ok(obj("items", found));
            case "/watch":
                Map<String, Object> v = video(q.get("v"));
                // Live videos get an hlsvp entry pointing at the HLS branch below. The slashes are
                // escaped because the value sits inside JSON in the page script.
                String live = Boolean.TRUE.equals(v.get("live"))
                        ? ",\"hlsvp\":\"https:\\/\\/www.youtube.com\\/hls\\/" + v.get("vid") + ".m3u8\"" : "";
                return reply(200, "text/html; charset=utf-8", "<!DOCTYPE html><html><head><title>" + v.get("song")
                        + "</title></head><body><script>var ytplayer = {\"args\":{\"video_id\":\"" + v.get("vid") + "\",\"title\":\""
                        + v.get("song") + "\"" + live + "}};</script></body></html>");
            case "/store/apps/details":
                return reply(200, "text/html; charset=utf-8", "<html><body>" + q.get("id") + "</body></html>");
            default:
        }
        // For /hls/<vid>.m3u8, seg[1] is the file name. The playlist has three variants with
        // bandwidth 64000 << i, that is 64000, 128000 and 256000, and each points at quality i of
        // the media branch.
        if (path.startsWith("/hls/") && path.endsWith(".m3u8")) {
            Map<String, Object> v = video(seg[1].replace(".m3u8", ""));
            if (!Boolean.TRUE.equals(v.get("live"))) throw new Fail(404, "not live");
            StringBuilder m3u8 = new StringBuilder("#EXTM3U\n");
            for (int i = 0; i < 3; i++)
                m3u8.append("#EXT-X-STREAM-INF:BANDWIDTH=").append(64000 << i).append('\n')
                        .append(MEDIA).append(v.get("vid")).append('/').append(i).append(".wav\n");
            return reply(200, "application/vnd.apple.mpegurl", m3u8.toString());
        }
        // The path is /media/<vid>/<q>.wav with q from 0 to 2; charAt(0) - '0' turns '2' into 2.
        // video() answers 404 for an unknown vid.
        if (seg.length == 3 && seg[0].equals("media")) {
            if (!seg[2].matches("[012]\\.wav")) throw new Fail(404, "no such quality");
            return new Reply(200, "audio/wav", wav(str(video(seg[1]).get("vid")), seg[2].charAt(0) - '0'));
        }
        // The path is /gift/<gaID>/<vid>. A track is served only if one of that gift's albums
        // lists it, and it is encrypted with FILE_KEY with the IV in front.
        if (seg.length == 3 && seg[0].equals("gift")) {
            for (Map<String, Object> g : gifts.values()) {
                if (!str(g.get("gaID")).equals(seg[1])) continue;
                for (Object a : list(g.get("albumInfo")))
                    if (list(map(a).get("songs")).contains(seg[2]))
                        return new Reply(200, "application/octet-stream", encrypt(FILE_KEY, wav(seg[2], 1)));
            }
            throw new Fail(404, "no such track");
        }
        // On the Graph host, a single-segment path is a fan page id. map(null) gives an empty map,
        // which is why an unknown page is detected by isEmpty. The page's fields are copied over
        // the id.
        if (host.equals("graph.facebook.com") && seg.length == 1) {
            Map<String, Object> page = map(map(db.get("fanpages")).get(seg[0]));
            if (page.isEmpty()) throw new Fail(404, "no such page");
            Map<String, Object> out = obj("id", seg[0]);
            out.putAll(page);
            return ok(out);
        }
        // Image hosts, and any path ending in /picture, get a generated PNG seeded by the path, so
        // the same path always gets the same colour.
        if (host.equals("i1.ytimg.com") || host.equals("s3.amazonaws.com") || path.endsWith("/picture"))
            return new Reply(200, "image/png", png(path));
        return null;
    }

    /** The app's own API, /api/v2/... on any of its host names. */
    private Reply v2() throws Exception {
        // Articles are optionally filtered by area and sorted newest createdAt first. "article" is
        // a cursor and the page starts after it: with sorted [a5, a4, a3] and article=a4, from is
        // 2 and the page is [a3]. An unknown cursor gives indexOf -1, so from is 0 and the request
        // answers 404.
        if (at("GET", "article")) {
            List<Map<String, Object>> all = new ArrayList<>();
            for (Map<String, Object> a : articles.values())
                if (!q.containsKey("area") || q.get("area").equals(a.get("area"))) all.add(a);
            all.sort(Comparator.comparingLong((Map<String, Object> a) -> num(a.get("createdAt"))).reversed());
            int from = 0;
            if (q.containsKey("article")) {
                from = all.indexOf(articles.get(q.get("article"))) + 1;
                if (from == 0) throw new Fail(404, "no such article");
            }
            List<Object> out = new ArrayList<>();
            for (Map<String, Object> a : all.subList(from, Math.min(all.size(), from + ARTICLE_PAGE))) out.add(article(a));
            return data(out);
        }
        if (at("GET", "article/otherAlbum/*") || at("GET", "album/otherAlbum/*")) {
            // Related albums are taken from the otherAlbum ids that exist. For an album that has
            // none, the list falls back to the other albums in its category, and the identity test
            // skips the album itself.
            Map<String, Object> of = seg[0].equals("article") ? found(articles, seg[2]) : found(albums, seg[2]);
            List<Object> out = new ArrayList<>();
            for (Object id : list(of.get("otherAlbum"))) if (albums.containsKey(str(id))) out.add(album(albums.get(str(id))));
            if (out.isEmpty() && seg[0].equals("album")) {
                for (Map<String, Object> a : albums.values())
                    if (a != of && a.get("category") != null && a.get("category").equals(of.get("category"))) out.add(album(a));
            }
            return data(out);
        }
        if (at("GET", "article/*")) return data(article(found(articles, seg[1])));
        if (at("GET", "album/*")) return data(album(found(albums, seg[1])));
        if (at("GET", "homeCategory")) return data(db.get("categories"));
        // For category/new/<id>, sort=name orders albums by name; anything else orders them by
        // updatedAt, newest first.
        if (at("GET", "category/new/*")) return data(category(seg[2], "name".equals(q.get("sort"))));
        if (at("GET", "newsfeed")) {
            // Public user albums, most recently updated first, cut to "size" entries (10 by
            // default). "total" still counts every public album. Each result renames imageUrl to
            // image and drops songs.
            List<Map<String, Object>> pub = new ArrayList<>();
            for (Map<String, Object> u : userAlbums.values()) if (!"private".equals(u.get("publicity"))) pub.add(u);
            pub.sort(Comparator.comparingLong((Map<String, Object> u) -> num(u.get("updatedAt"))).reversed());
            List<Object> results = new ArrayList<>();
            for (Map<String, Object> u : pub.subList(0, Math.min(pub.size(), Integer.parseInt(q.getOrDefault("size", "10"))))) {
                Map<String, Object> f = favorite(u);
                f.put("image", f.remove("imageUrl"));
                f.put("show", true);
                f.remove("songs");
                results.add(obj("_id", f.get("albumId"), "_source", f));
            }
            return ok(obj("total", pub.size(), "results", results));
        }
        if (at("GET", "*/*/comment") && KINDS.contains(seg[0])) {
            // target answers 404 for an unknown album or article before any stored comments are
            // looked up.
            target(seg[0], seg[1]);
            return data(comments.getOrDefault(seg[0] + "/" + seg[1], Collections.emptyList()));
        }
        if (at("POST", "*/*/comment") && KINDS.contains(seg[0])) return data(comment(seg[0], seg[1], null));
        if (at("POST", "*/*/*/reply") && KINDS.contains(seg[0])) return data(comment(seg[0], seg[1], seg[2]));
        // plain is false, so the URLs in the reply come back encrypted.
        if (at("POST", "ytp")) return ytp(form(text()).get("pack"), false);
        if (at("POST", "user/register")) {
            String token = form(text()).getOrDefault("token", "");
            if (token.isEmpty()) throw new Fail(400, "token missing");
            // The token's SHA-256 is written as 64 hex digits with leading zeros, and the first 32
            // are kept, so the same token always gives the same hash.
            byte[] h = MessageDigest.getInstance("SHA-256").digest(token.getBytes(UTF_8));
            return data(obj("hash", String.format("%064x", new java.math.BigInteger(1, h)).substring(0, 32)));
        }
        if (at("POST", "userProfile")) {
            String me = me();
            // user() creates the caller's record when missing, so a new member can set a name
            // before any other call.
            user(me).put("name", str(jsonBody().get("name")));
            return data(profile(me, me));
        }
        if (at("GET", "userProfile/*")) {
            // An empty id segment means the caller; the caller's record is created first so that
            // profile's lookup does not answer 404.
            if (seg[1].isEmpty()) user(me());
            return data(profile(seg[1].isEmpty() ? me() : seg[1], member));
        }
        if (at("GET", "userProfile/*/follow") || at("GET", "userProfile/*/follower"))
            return data(follows(found(users, seg[1]).get("memberId"), seg[2].equals("follow")));
        if (at("GET", "userFollow") || at("GET", "userFollower")) return data(follows(me(), seg[0].equals("userFollow")));
        if (at("POST", "userFollow") || at("DELETE", "userFollow")) {
            // The target must exist, and following oneself is refused. Adding to or removing from
            // the set makes both calls idempotent. The reply is the target's profile, whose
            // "followed" reflects the caller.
            String me = me(), other = str(jsonBody().get("memberId"));
            found(users, other);
            if (other.equals(me)) throw new Fail(400, "cannot follow oneself");
            if (method.equals("POST")) follows.add(me + ">" + other);
            else follows.remove(me + ">" + other);
            return data(profile(other, me));
        }
        if (at("GET", "userCollection")) return data(collection(me()));
        if (at("GET", "userProfile/*/collection")) return data(collection(str(found(users, seg[1]).get("memberId"))));
        if (at("GET", "userProfile/*/album")) {
            List<Object> out = new ArrayList<>();
            for (Map<String, Object> u : userAlbums.values())
                if (seg[1].equals(u.get("owner")) && (!"private".equals(u.get("publicity")) || seg[1].equals(member)))
                    out.add(favorite(u));
            return data(out);
        }
        if (at("*", "userAlbum/*/like")) {
            Map<String, Object> u = found(userAlbums, seg[1]);
            // The likes list is created on the album if missing. POST removes the caller first and
            // then adds them, so repeated likes never duplicate; any method other than GET or POST
            // only removes.
            List<Object> likes = list(u.computeIfAbsent("likes", k -> new ArrayList<>()));
            if (!method.equals("GET")) {
                likes.remove(me());
                if (method.equals("POST")) likes.add(me());
            }
            List<Object> out = new ArrayList<>();
            for (Object id : likes) out.add(obj("memberId", id));
            return data(out);
        }
        // A GET falls through this route. POST adds the key and any other method removes it;
        // collectCounter counts the members whose sets hold the key.
        if (at("*", "*/*/collect") && KINDS.contains(seg[0]) && !method.equals("GET")) {
            String key = seg[0] + "/" + seg[1];
            Set<String> mine = collections.computeIfAbsent(me(), k -> new LinkedHashSet<>());
            mine.remove(key);
            if (method.equals("POST")) mine.add(key);
            return data(obj("id", seg[1], "collected", mine.contains(key), "collectCounter", collectors(key)));
        }
        if (at("GET", "userAlbum")) {
            String me = me();
            List<Object> out = new ArrayList<>();
            for (Map<String, Object> u : userAlbums.values()) if (me.equals(u.get("owner"))) out.add(favorite(u));
            // allAlbums is the created count, which deletes do not lower, so it can exceed the
            // length of data.
            return ok(obj("data", out, "allAlbums", created.getOrDefault(me, 0)));
        }
        if (at("GET", "userAlbum/*")) {
            Map<String, Object> u = found(userAlbums, seg[1]);
            // A private album is shown only to its owner. member may be null, which is why the
            // owner's value is the receiver of equals.
            if ("private".equals(u.get("publicity")) && !u.get("owner").equals(member)) throw new Fail(403, "private");
            return data(favorite(u));
        }
        if (at("POST", "userAlbum/*")) {
            String me = me();
            // The posted JSON replaces the album. owner, ownername and updatedAt are set here,
            // while likes and createdAt are kept from the old album. createdAt falls back to the
            // body's value and then to now. songs come from the body when given, otherwise from
            // the old album.
            Map<String, Object> old = userAlbums.get(seg[1]), u = new LinkedHashMap<>(jsonBody());
            if (old != null && !me.equals(old.get("owner"))) throw new Fail(403, "not the owner");
            long now = System.currentTimeMillis();
            u.put("albumId", seg[1]);
            u.put("owner", me);
            u.put("ownername", user(me).get("name"));
            u.put("createdAt", old != null ? old.get("createdAt") : u.getOrDefault("createdAt", now));
            u.put("updatedAt", now);
            u.put("likes", old != null ? old.get("likes") : new ArrayList<>());
            u.put("songs", u.containsKey("songs") ? videoList(u.get("songs")) : old != null ? old.get("songs") : new ArrayList<>());
            if (old == null) created.merge(me, 1, Integer::sum);
            userAlbums.put(seg[1], u);
            return data(favorite(u));
        }
        if (at("DELETE", "userAlbum/*")) {
            owned(seg[1]);
            // owned() answers 404 or 403 before removal. collection() skips keys whose album no
            // longer exists.
            userAlbums.remove(seg[1]);
            return data(obj("albumId", seg[1], "deleted", true));
        }
        if (at("POST", "userAlbum/*/songs") || at("DELETE", "userAlbum/*/songs")) {
            Map<String, Object> u = owned(seg[1]), song = jsonBody();
            if (str(song.get("vid")).isEmpty()) throw new Fail(400, "vid missing");
            List<Object> songs = list(u.get("songs"));
            // Any entry with the same vid is removed first, so POST replaces rather than
            // duplicates and DELETE removes it. Bumping updatedAt moves the album up the newsfeed.
            songs.removeIf(s -> song.get("vid").equals(map(s).get("vid")));
            if (method.equals("POST")) {
                song.putIfAbsent("source", "youtube");
                songs.add(song);
            }
            u.put("updatedAt", System.currentTimeMillis());
            return data(favorite(u));
        }
        if (at("GET", "myGift")) {
            String me = me();
            // The memberId parameter must equal the caller. Codes map to gift ids, and the set
            // lists a gift once even when two of the caller's codes lead to it.
            if (!me.equals(q.get("memberId"))) throw new Fail(403, "not your gifts");
            Set<Object> ids = new LinkedHashSet<>();
            for (Map.Entry<String, String> e : redeemed.entrySet())
                if (e.getValue().equals(me)) ids.add(map(db.get("codes")).get(e.getKey()));
            List<Object> out = new ArrayList<>();
            for (Object id : ids) out.add(gift(gifts.get(str(id))));
            return data(out);
        }
        if (at("GET", "myGift/redeemAlbum")) {
            String me = me(), code = q.getOrDefault("serialNumber", "").trim();
            Object id = map(db.get("codes")).get(code);
            if (id == null) throw new Fail(404, "invalid serial number");
            // Redeeming one's own code again is allowed and returns the gift again; a code held by
            // another member gives 409.
            if (redeemed.containsKey(code) && !redeemed.get(code).equals(me)) throw new Fail(409, "serial number already used");
            redeemed.put(code, me);
            return data(gift(gifts.get(str(id))));
        }
        if (at("POST", "report")) {
            Map<String, Object> b = jsonBody();
            if (str(b.get("vid")).isEmpty()) throw new Fail(400, "vid missing");
            b.put("memberId", member);
            reports.add(b);
            // The reporter may be null. The reply gives how many reports that vid has so far, this
            // one included.
            return data(obj("vid", b.get("vid"), "reports", reports.stream().filter(r -> r.get("vid").equals(b.get("vid"))).count()));
        }
        if (at("GET", "search")) {
            String kw = q.getOrDefault("keyword", "").toLowerCase();
            List<Map<String, Object>> out = new ArrayList<>();
            for (Map<String, Object> a : albums.values()) {
                // The first test that holds sets the score: album name 1, singer 0.5, any song or
                // singer of its songs 0.25. An empty keyword returns nothing. List.sort is stable,
                // so albums with equal scores keep file order.
                double score = str(a.get("name")).toLowerCase().contains(kw) ? 1
                        : str(a.get("singer")).toLowerCase().contains(kw) ? 0.5 : videoList(a.get("songs")).stream()
                        .anyMatch(v -> (map(v).get("song") + " " + map(v).get("singer")).toLowerCase().contains(kw)) ? 0.25 : 0;
                if (!kw.isEmpty() && score > 0) out.add(obj("score", score, "album", album(a)));
            }
            out.sort(Comparator.comparingDouble((Map<String, Object> m) -> (Double) m.get("score")).reversed());
            return data(out);
        }
        return null;
    }

    private boolean at(String m, String pattern) {
        String[] p = pattern.split("/");
        if (!m.equals("*") && !m.equals(method) || p.length != seg.length) return false;
        for (int i = 0; i < p.length; i++) if (!p[i].equals("*") && !p[i].equals(seg[i])) return false;
        return true;
    }

    private String me() {
        if (member == null) throw new Fail(401, "login required");
        return member;
    }

    /** The memberId claim of a valid "Bearer <jwt>" signed HS256 with the app's secret padded to 32 bytes. */
    private static String jwtMember(String authorization) {
        try {
            String[] t = authorization.substring("Bearer ".length()).trim().split("\\.");
            Mac mac = Mac.getInstance("HmacSHA256");
            mac.init(new SecretKeySpec(Arrays.copyOf(JWT_SECRET.getBytes(UTF_8), 32), "HmacSHA256"));
            byte[] sig = mac.doFinal((t[0] + "." + t[1]).getBytes(US_ASCII));
            if (!MessageDigest.isEqual(sig, Base64.getUrlDecoder().decode(t[2]))) return null;
            Object id = map(Json.parse(new String(Base64.getUrlDecoder().decode(t[1]), UTF_8))).get("memberId");
            return id == null ? null : str(id);
        } catch (Exception e) {
            return null;
        }
    }

    private Map<String, Object> user(String id) {
        // Creates a user with an empty name on first use.
        return users.computeIfAbsent(id, k -> obj("memberId", k, "name", ""));
    }

    /**
     * Both counts come from scanning every edge. "followed" tells whether viewer follows id.
     */
    private Map<String, Object> profile(String id, String viewer) {
        Map<String, Object> u = found(users, id);
        int following = 0, followers = 0;
        for (String f : follows) {
            if (f.startsWith(id + ">")) following++;
            if (f.endsWith(">" + id)) followers++;
        }
        return obj("memberId", id, "name", u.get("name"), "followCount", following, "followerCount", followers,
                "followed", follows.contains(viewer + ">" + id));
    }

    /**
     * following=true lists the ids that id follows, and false lists those who follow id. Edges to
     * ids missing from users are skipped.
     */
    private List<Object> follows(Object id, boolean following) {
        List<Object> out = new ArrayList<>();
        for (String f : follows) {
            String[] ab = f.split(">");
            String other = following ? (ab[0].equals(id) ? ab[1] : null) : (ab[1].equals(id) ? ab[0] : null);
            if (other != null && users.containsKey(other)) out.add(profile(other, member));
        }
        return out;
    }

    /**
     * Keys are split at the first "/" into kind and id. A private user album appears only when the
     * viewing member owns it, and ids no longer present are skipped.
     */
    private Map<String, Object> collection(String id) {
        List<Object> ua = new ArrayList<>(), al = new ArrayList<>(), ar = new ArrayList<>();
        for (String key : collections.getOrDefault(id, Collections.emptySet())) {
            String[] k = key.split("/", 2);
            Map<String, Object> u = userAlbums.get(k[1]);
            if (k[0].equals("userAlbum") && u != null && (!"private".equals(u.get("publicity")) || u.get("owner").equals(member)))
                ua.add(favorite(u));
            else if (k[0].equals("album") && albums.containsKey(k[1])) al.add(album(albums.get(k[1])));
            else if (k[0].equals("article") && articles.containsKey(k[1])) ar.add(article(articles.get(k[1])));
        }
        return obj("userAlbums", ua, "albums", al, "aritcles", ar);
    }

    /**
     * Counts the members whose collection holds key, for example "userAlbum/7".
     */
    private int collectors(String key) {
        int n = 0;
        for (Set<String> s : collections.values()) if (s.contains(key)) n++;
        return n;
    }

    private Map<String, Object> owned(String id) {
        Map<String, Object> u = found(userAlbums, id);
        if (!me().equals(u.get("owner"))) throw new Fail(403, "not the owner");
        return u;
    }

    /**
     * kind has already passed KINDS, so any kind other than article or album is looked up as a
     * user album.
     */
    private void target(String kind, String id) {
        found(kind.equals("article") ? articles : kind.equals("album") ? albums : userAlbums, id);
    }

    /** Stores a posted comment (or a reply to comment parent) and returns it. */
    private Map<String, Object> comment(String kind, String id, String parent) {
        String me = me();
        target(kind, id);
        Map<String, String> f = form(text());
        if (f.getOrDefault("content", "").trim().isEmpty()) throw new Fail(400, "content missing");
        Map<String, Object> c = obj("_id", "c" + nextId++, "content", f.get("content"),
                "username", f.getOrDefault("username", str(user(me).get("name"))), "memberId", me,
                "type", parent == null ? "comment" : "reply", "createdAt", System.currentTimeMillis());
        if (f.containsKey("vid"))
            c.put("video", obj("vid", f.get("vid"), "song", f.get("song"), "singer", f.get("singer"),
                    "source", f.getOrDefault("source", "youtube")));
        List<Map<String, Object>> list = comments.computeIfAbsent(kind + "/" + id, k -> new ArrayList<>());
        if (parent == null) {
            c.put("replys", new ArrayList<>());
            list.add(0, c);
            return c;
        }
        for (Map<String, Object> p : list) {
            if (p.get("_id").equals(parent)) {
                c.put("parentId", parent);
                list(p.get("replys")).add(c);
                return c;
            }
        }
        throw new Fail(404, "no such comment");
    }

    /**
     * id must be the _id of some item in db.categories. Groups are created in the sorted order of
     * their first album, so the groups follow the chosen sort.
     */
    private List<Object> category(String id, boolean byName) {
        boolean known = false;
        for (Object c : list(db.get("categories")))
            for (Object item : list(map(c).get("categoryItems"))) known |= id.equals(map(item).get("_id"));
        if (!known) throw new Fail(404, "no such category");
        List<Map<String, Object>> in = new ArrayList<>();
        for (Map<String, Object> a : albums.values()) if (id.equals(a.get("category"))) in.add(a);
        in.sort(byName ? Comparator.comparing((Map<String, Object> a) -> str(a.get("name")))
                : Comparator.comparingLong((Map<String, Object> a) -> num(a.get("updatedAt"))).reversed());
        Map<String, List<Object>> groups = new LinkedHashMap<>();
        for (Map<String, Object> a : in) groups.computeIfAbsent(str(a.get("group")), k -> new ArrayList<>()).add(album(a));
        List<Object> out = new ArrayList<>();
        for (Map.Entry<String, List<Object>> g : groups.entrySet()) out.add(obj("name", g.getKey(), "albums", g.getValue()));
        return out;
    }

    /**
     * Works on a copy, with songs expanded. For an entry of type "singer", num counts the albums
     * whose singer equals this entry's name.
     */
    private Map<String, Object> album(Map<String, Object> a) {
        Map<String, Object> out = open(a);
        out.put("songs", videoList(a.get("songs")));
        if ("singer".equals(a.get("type"))) // a singer's album count, from the albums of that singer
            out.put("num", albums.values().stream()
                    .filter(b -> "album".equals(b.get("type")) && str(a.get("name")).equals(b.get("singer"))).count());
        return out;
    }

    /**
     * The album is embedded when its id exists and dropped otherwise. serverTime is the current
     * milliseconds as a string.
     */
    private Map<String, Object> article(Map<String, Object> a) {
        Map<String, Object> out = open(a);
        out.putIfAbsent("show", true);
        if (albums.containsKey(str(a.get("album")))) out.put("album", album(albums.get(str(a.get("album")))));
        else out.remove("album");
        List<Object> others = new ArrayList<>();
        for (Object id : list(a.get("otherAlbum"))) if (albums.containsKey(str(id))) others.add(album(albums.get(str(id))));
        out.put("otherAlbums", others);
        out.put("serverTime", String.valueOf(System.currentTimeMillis()));
        return out;
    }

    /** A copy of an album, article or playlist, open to comments unless the data file says otherwise. */
    private static Map<String, Object> open(Map<String, Object> a) {
        Map<String, Object> out = new LinkedHashMap<>(a);
        out.putIfAbsent("enableComment", true);
        out.putIfAbsent("enableSongComment", true);
        return out;
    }

    /**
     * The likes list is replaced by its count. The like, song, collect and comment counts are
     * computed anew on each call.
     */
    private Map<String, Object> favorite(Map<String, Object> u) {
        Map<String, Object> out = open(u);
        out.remove("likes");
        out.put("likeCounter", list(u.get("likes")).size());
        out.put("songCount", list(u.get("songs")).size());
        out.put("collectCounter", collectors("userAlbum/" + u.get("albumId")));
        out.put("commentCount", comments.getOrDefault("userAlbum/" + u.get("albumId"), Collections.emptyList()).size());
        return out;
    }

    /**
     * Each song gets downloadURL GIFT + gaID + "/" + vid, the three-segment form that route's gift
     * branch serves.
     */
    private Map<String, Object> gift(Map<String, Object> g) {
        List<Object> info = new ArrayList<>();
        for (Object o : list(g.get("albumInfo"))) {
            Map<String, Object> a = new LinkedHashMap<>(map(o));
            List<Object> songs = new ArrayList<>();
            for (Object v : videoList(a.get("songs"))) {
                Map<String, Object> s = map(v);
                songs.add(obj("vid", s.get("vid"), "song", s.get("song"), "singer", s.get("singer"),
                        "downloadURL", GIFT + g.get("gaID") + "/" + s.get("vid")));
            }
            a.put("songs", songs);
            info.add(a);
        }
        return obj("_id", g.get("_id"), "gaID", g.get("gaID"), "albumInfo", info);
    }

    private Map<String, Object> video(String vid) {
        return found(videos, vid);
    }

    /** Video ids of the data file (or posted VideoInfo objects) as VideoInfo objects. */
    private List<Object> videoList(Object ids) {
        List<Object> out = new ArrayList<>();
        for (Object o : list(ids)) {
            Map<String, Object> v = o instanceof Map ? map(o) : new LinkedHashMap<>(videos.getOrDefault(str(o), obj("vid", o)));
            v.putIfAbsent("source", "youtube");
            out.add(v);
        }
        return out;
    }

    private Map<String, Object> snippet(Map<String, Object> v) {
        return obj("title", v.get("song"), "thumbnails", thumbnails(str(v.get("vid"))));
    }

    private static Map<String, Object> thumbnails(String vid) {
        Map<String, Object> url = obj("url", "http://i1.ytimg.com/vi/" + vid + "/0.jpg");
        return obj("default", url, "medium", url);
    }

    /** One page of a YouTube list: maxResults (at most the setting stub.pageSize, 50 by default) from pageToken (an offset), with nextPageToken when more remain. */
    private Map<String, Object> page(List<Object> all) {
        int max = Math.min(Integer.getInteger("stub.pageSize", 50), Integer.parseInt(q.getOrDefault("maxResults", "5")));
        String token = q.getOrDefault("pageToken", "");
        int from = token.isEmpty() ? 0 : Integer.parseInt(token);
        if (from > all.size()) throw new Fail(400, "invalid pageToken");
        Map<String, Object> out = obj("pageInfo", obj("totalResults", all.size(), "resultsPerPage", max),
                "items", all.subList(from, Math.min(all.size(), from + max)));
        if (from + max < all.size()) out.put("nextPageToken", String.valueOf(from + max));
        return out;
    }

    /** Decrypts the posted watch page and answers the video's playable URLs (encrypted, or plain with their YouTube format codes as info). */
    private Reply ytp(String pack, boolean plain) throws Exception {
        String page;
        try {
            page = new String(decrypt(PACK_KEY, Base64.getMimeDecoder().decode(pack)), UTF_8);
        } catch (Exception e) {
            throw new Fail(400, "bad pack");
        }
        List<Object> out = new ArrayList<>();
        for (Map<String, Object> v : videos.values()) {
            if (!page.contains("\"video_id\":\"" + v.get("vid") + "\"") || Boolean.TRUE.equals(v.get("live"))) continue;
            for (int i = 0; i < 3; i++) {
                String url = MEDIA + v.get("vid") + "/" + i + ".wav";
                out.add(plain ? obj("info", new int[]{17, 18, 22}[i], "url", url) : obj("url", Base64.getEncoder().encodeToString(
                        encrypt(PACK_KEY, url.getBytes(UTF_8)))));
            }
        }
        return ok(obj("video", out));
    }

    private byte[] encrypt(String key, byte[] plain) throws Exception {
        // A fresh random IV on each call, written in front of the ciphertext, so equal inputs give
        // different outputs.
        byte[] iv = new byte[16];
        random.nextBytes(iv);
        byte[] ct = aes(Cipher.ENCRYPT_MODE, key, iv, plain), out = Arrays.copyOf(iv, 16 + ct.length);
        System.arraycopy(ct, 0, out, 16, ct.length);
        return out;
    }

    static byte[] decrypt(String key, byte[] ivAndCipher) throws Exception {
        // The first 16 bytes are the IV. Input shorter than 16 bytes makes copyOfRange throw.
        return aes(Cipher.DECRYPT_MODE, key, Arrays.copyOf(ivAndCipher, 16), Arrays.copyOfRange(ivAndCipher, 16, ivAndCipher.length));
    }

    private static byte[] aes(int mode, String key, byte[] iv, byte[] in) throws Exception {
        byte[] k = Arrays.copyOf(MessageDigest.getInstance("SHA-256").digest(key.getBytes(UTF_8)), 16);
        Cipher c = Cipher.getInstance("AES/CBC/PKCS5Padding");
        c.init(mode, new SecretKeySpec(k, "AES"), new IvParameterSpec(iv));
        return c.doFinal(in);
    }

    /** One second of a tone picked by the video id, 8-bit mono PCM; quality 0..2 sets the sample rate. */
    static byte[] wav(String vid, int quality) {
        // One byte per sample in mono, so the byte rate equals the sample rate and the data is
        // rate bytes long. floorMod keeps the tone within 220 to 659 Hz even when hashCode is
        // negative.
        int rate = new int[]{8000, 11025, 16000}[quality];
        double hz = 220 + Math.floorMod(vid.hashCode(), 440);
        ByteBuffer b = ByteBuffer.allocate(44 + rate).order(ByteOrder.LITTLE_ENDIAN);
        // The RIFF size is 36 plus the data size, which is the file length minus 8.
        b.put("RIFF".getBytes(US_ASCII)).putInt(36 + rate).put("WAVEfmt ".getBytes(US_ASCII))
                .putInt(16).putShort((short) 1).putShort((short) 1).putInt(rate).putInt(rate).putShort((short) 1)
                .putShort((short) 8).put("data".getBytes(US_ASCII)).putInt(rate);
        // 8-bit PCM is unsigned, so samples centre on 128. The amplitude of 100 keeps them between
        // 28 and 228.
        for (int i = 0; i < rate; i++) b.put((byte) (128 + 100 * Math.sin(2 * Math.PI * hz * i / rate)));
        return b.array();
    }

    /** A 32x32 PNG of one colour picked by the path, so different images tell apart. */
    static byte[] png(String seed) throws IOException {
        // Each row starts with filter byte 0 followed by RGB triples. OR-ing 0x303030 keeps every
        // channel at 0x30 or above. Shifts of 16, 8 and 0 pick the red, green and blue bytes.
        int w = 32, rgb = seed.hashCode() | 0x303030;
        byte[] raw = new byte[w * (1 + 3 * w)];
        for (int y = 0; y < w; y++)
            for (int x = 0; x < w; x++)
                for (int c = 0; c < 3; c++) raw[y * (1 + 3 * w) + 1 + 3 * x + c] = (byte) (rgb >> (16 - 8 * c));
        ByteArrayOutputStream z = new ByteArrayOutputStream(), out = new ByteArrayOutputStream();
        try (DeflaterOutputStream d = new DeflaterOutputStream(z)) {
            d.write(raw);
        }
        out.write(new byte[]{(byte) 0x89, 'P', 'N', 'G', '\r', '\n', 0x1a, '\n'});
        // IHDR gives width and height, then bit depth 8, colour type 2 (truecolour), and default
        // compression, filter and interlace.
        chunk(out, "IHDR", ByteBuffer.allocate(13).putInt(w).putInt(w).put(new byte[]{8, 2, 0, 0, 0}).array());
        chunk(out, "IDAT", z.toByteArray());
        chunk(out, "IEND", new byte[0]);
        return out.toByteArray();
    }

    /**
     * Writes the length, the type, the data and a CRC over type plus data, in the layout PNG
     * requires.
     */
    private static void chunk(ByteArrayOutputStream out, String type, byte[] data) throws IOException {
        DataOutputStream d = new DataOutputStream(out);
        byte[] t = type.getBytes(US_ASCII);
        CRC32 crc = new CRC32();
        crc.update(t);
        crc.update(data);
        d.writeInt(data.length);
        d.write(t);
        d.write(data);
        d.writeInt((int) crc.getValue());
    }

    private String text() {
        return new String(body, UTF_8);
    }

    private Map<String, Object> jsonBody() {
        // An empty body gives an empty map. The result is a copy, so handlers may change it.
        return body.length == 0 ? new LinkedHashMap<>() : new LinkedHashMap<>(map(Json.parse(text())));
    }

    /**
     * A key without '=' gets "", and a repeated key keeps its last value.
     */
    private static Map<String, String> form(String s) {
        Map<String, String> m = new LinkedHashMap<>();
        if (s == null || s.isEmpty()) return m;
        for (String kv : s.split("&")) {
            int e = kv.indexOf('=');
            m.put(URLDecoder.decode(e < 0 ? kv : kv.substring(0, e), UTF_8),
                    e < 0 ? "" : URLDecoder.decode(kv.substring(e + 1), UTF_8));
        }
        return m;
    }

    /**
     * id is turned into a string first, so numeric ids find string keys; a miss is 404.
     */
    private static Map<String, Object> found(Map<String, Map<String, Object>> from, Object id) {
        Map<String, Object> m = from.get(str(id));
        if (m == null) throw new Fail(404, "not found: " + id);
        return m;
    }

    /**
     * null gives a fresh empty map that nothing stores, so writes to it are lost.
     */
    @SuppressWarnings("unchecked")
    static Map<String, Object> map(Object o) {
        return o == null ? new LinkedHashMap<>() : (Map<String, Object>) o;
    }

    @SuppressWarnings("unchecked")
    static List<Object> list(Object o) {
        return o == null ? new ArrayList<>() : (List<Object>) o;
    }

    static String str(Object o) {
        return o == null ? "" : String.valueOf(o);
    }

    /**
     * Anything that is not a number counts as 0, so such entries sort as the oldest.
     */
    static long num(Object o) {
        return o instanceof Number ? ((Number) o).longValue() : 0;
    }

    /**
     * Keys and values alternate. An odd count throws ArrayIndexOutOfBoundsException, which handle
     * turns into a 400.
     */
    static Map<String, Object> obj(Object... kv) {
        Map<String, Object> m = new LinkedHashMap<>();
        for (int i = 0; i < kv.length; i += 2) m.put(str(kv[i]), kv[i + 1]);
        return m;
    }

    private static Reply ok(Object v) {
        return reply(200, "application/json; charset=utf-8", Json.write(v));
    }

    /**
     * Wraps the value as {"data": value}, the shape most v2 routes answer with.
     */
    private static Reply data(Object v) {
        return ok(obj("data", v));
    }

    private static Reply error(int code, String message) {
        return reply(code, "application/json; charset=utf-8", Json.write(obj("error", message)));
    }

    private static Reply reply(int code, String type, String text) {
        return new Reply(code, type, text.getBytes(UTF_8));
    }

    private record Reply(int code, String type, byte[] body) {
    }

    /**
     * Thrown anywhere during routing; handle turns it into a reply with code as the status and the
     * message under "error".
     */
    private static final class Fail extends RuntimeException {
        final int code;

        Fail(int code, String message) {
            super(message);
            this.code = code;
        }
    }
}
