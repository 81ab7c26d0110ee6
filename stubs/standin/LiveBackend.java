// Stand-in for the live backend: answers every /live/... GET the app sends with the envelope
// {"head":{"status":200,"message":"ok"},"body":{...}} built from the query and in-memory state
// (users, rooms, members, follows, reminders, signatures). A failed check answers head 400/404/500.
package standin;

import com.google.gson.Gson;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import java.io.IOException;
import java.io.OutputStream;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;

public class LiveBackend implements HttpHandler {
    private static final Gson GSON = new Gson();
    private static final int LIST_PAGE = 10;
    private static final int FAN_PAGE = 20;

    private static final class Room {
        int num;
        String title;
        String hostId;
        String cover = "";
        String srp = "";     // community the room belongs to
        int status;          // 0 foreshow, 1 live, 2 ended
        long beginTime;      // planned start, ms
        long startTime;      // when it went live, ms
        int watchCount;
        int charm;
        final Set<String> members = new LinkedHashSet<String>();
        final Set<String> reminders = new LinkedHashSet<String>();
        final Set<String> paid = new LinkedHashSet<String>();  // users who paid for it
        final List<long[]> records = new ArrayList<long[]>(); // {piece number, seconds}
    }

    private static final class Follow {
        final int id;
        final String from;
        final String to;

        Follow(int id, String from, String to) {
            this.id = id;
            this.from = from;
            this.to = to;
        }
    }

    private final Map<String, String> names = new HashMap<String, String>();
    private final TreeMap<Integer, Room> rooms = new TreeMap<Integer, Room>();
    private final List<Follow> follows = new ArrayList<Follow>();
    private final Map<String, String> signs = new HashMap<String, String>();
    private int nextRoom = 1001;
    private int nextId = 1;

    public LiveBackend() {
        long now = System.currentTimeMillis();
        names.put("10001", "小鹿");
        names.put("10002", "阿岚");
        names.put("10003", "大熊");
        Room live = room("10001", "晚间音乐现场", 1, now - 15 * 60000L);
        live.watchCount = 128;
        live.charm = 520;
        live.srp = "music";
        for (int i = 1; i <= 25; i++) {
            live.members.add(String.valueOf(20000 + i));
        }
        Room ended = room("10002", "周末读书会", 2, now - 3 * 3600000L);
        ended.watchCount = 56;
        ended.srp = "reading";
        ended.paid.add("20001");
        ended.records.add(new long[]{1, 1200});
        ended.records.add(new long[]{2, 600});
        room("10003", "明日开讲：摄影入门", 0, now + 3600000L).srp = "music";
        follow("20001", "10001");
        follow("10001", "20001");
        follow("20002", "10001");
        follow("10001", "10002");
    }

    private Room room(String hostId, String title, int status, long time) {
        Room r = new Room();
        r.num = nextRoom++;
        r.hostId = hostId;
        r.title = title;
        r.status = status;
        r.beginTime = time;
        r.startTime = time;
        rooms.put(r.num, r);
        return r;
    }

    private void follow(String from, String to) {
        if (find(from, to) == null) {
            follows.add(new Follow(nextId++, from, to));
        }
    }

    private Follow find(String from, String to) {
        for (Follow f : follows) {
            if (f.from.equals(from) && f.to.equals(to)) {
                return f;
            }
        }
        return null;
    }

    private String name(String id) {
        return names.containsKey(id) ? names.get(id) : "用户" + id;
    }

    /** The room named by roomNum, else by liveId or foreshowId (all three are the room number). */
    private Room findRoom(Map<String, String> q) {
        for (String key : new String[]{"roomNum", "liveId", "foreshowId"}) {
            try {
                Room r = rooms.get(Integer.parseInt(q.get(key)));
                if (r != null) {
                    return r;
                }
            } catch (RuntimeException e) {
                // not a room number: try the next key
            }
        }
        return null;
    }

    private static Map<String, Object> map(Object... kv) {
        Map<String, Object> m = new LinkedHashMap<String, Object>();
        for (int i = 0; i < kv.length; i += 2) {
            m.put((String) kv[i], kv[i + 1]);
        }
        return m;
    }

    private static final class Fail extends Exception {
        final int status;

        Fail(int status, String message) {
            super(message);
            this.status = status;
        }
    }

    @Override
    public synchronized void handle(HttpExchange ex) throws IOException {
        Map<String, String> q = new HashMap<String, String>();
        String raw = ex.getRequestURI().getRawQuery();
        if (raw != null) {
            for (String pair : raw.split("&")) {
                int eq = pair.indexOf('=');
                if (eq > 0) {
                    q.put(pair.substring(0, eq), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
                }
            }
        }
        String path = ex.getRequestURI().getPath().substring("/live/".length());
        int status = 200;
        String message = "ok";
        Object body;
        try {
            body = answer(path, q, "http://" + ex.getRequestHeaders().getFirst("Host"));
        } catch (Fail f) {
            status = f.status;
            message = f.getMessage();
            body = null;
        }
        if (body == null && status == 200) {
            ex.sendResponseHeaders(404, -1);
            ex.close();
            return;
        }
        byte[] out = GSON.toJson(map("head", map("status", status, "message", message), "body", body))
                .getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        ex.sendResponseHeaders(200, out.length);
        OutputStream os = ex.getResponseBody();
        os.write(out);
        os.close();
    }

    private Object answer(String path, Map<String, String> q, String base) throws Fail {
        long now = System.currentTimeMillis();
        String userId = q.containsKey("userId") ? q.get("userId") : "";
        if (path.startsWith("list")) {
            return list(path, q);
        } else if (path.equals("mine/list")) {
            return mine(userId);
        } else if (path.equals("user/relations")) {
            return relations(userId, q);
        }
        if (userId.isEmpty() && !path.startsWith("room/")) {
            throw new Fail(500, "no user id");
        }
        if (path.equals("sign")) {
            if (!signs.containsKey(userId) || !"0".equals(q.get("force"))) {
                signs.put(userId, "sig-" + userId + "-" + (nextId++));
            }
            return map("signId", signs.get(userId));
        } else if (path.equals("user/info")) {
            return map("isFollow", find(userId, q.get("hostId")) != null ? 1 : 0);
        } else if (path.equals("user/follow")) {
            String target = q.get("targetId");
            if (target == null || target.isEmpty() || target.equals(userId)) {
                throw new Fail(400, "bad target");
            }
            if ("del".equals(q.get("method"))) {
                follows.remove(find(userId, target));
                return map("status", 0);
            }
            follow(userId, target);
            return map("status", find(target, userId) != null ? 2 : 1);
        } else if (path.equals("push/url")) {
            Room r = findRoom(q);
            if (r == null || !r.hostId.equals(userId)) {
                r = room(userId, q.containsKey("title") && !q.get("title").isEmpty() ? q.get("title")
                        : name(userId) + "的直播", 0, now);
            }
            return map("liveId", String.valueOf(r.num), "chatId", r.num, "rtmpUrl", "rtmp://127.0.0.1/live/" + r.num);
        }
        Room r = findRoom(q);
        if (r == null) {
            throw new Fail(404, "no such room");
        }
        if (path.equals("room/info")) {
            if (r.status == 1 && !userId.isEmpty() && !userId.equals(r.hostId) && r.members.add(userId)) {
                r.watchCount++;
            }
            return map("record", record(r, userId, base, now), "host", map("userId", r.hostId,
                    "nickname", name(r.hostId), "userImage", "", "charmCount", r.charm));
        } else if (path.equals("room/members")) {
            List<String> ids = new ArrayList<String>(r.members);
            int from = ids.indexOf(q.get("lastId")) + 1;
            int to = Math.min(ids.size(), from + Integer.parseInt(q.containsKey("pageSize") ? q.get("pageSize") : "20"));
            List<Object> users = new ArrayList<Object>();
            for (String id : ids.subList(from, to)) {
                users.add(map("userId", id, "nickname", name(id), "avatar", ""));
            }
            return map("hasMore", to < ids.size(), "user", users);
        } else if (path.equals("room/heartbeat")) {
            return map("status", r.status == 2 ? 101 : 0);
        } else if (path.equals("room/start") || (path.equals("foreshow/status") && "1".equals(q.get("status")))) {
            if (r.status != 1) {
                r.status = 1;
                r.startTime = now;
            }
            if (q.containsKey("coverId") && !q.get("coverId").isEmpty()) {
                r.cover = q.get("coverId");
            }
            return map("status", r.status);
        } else if (path.equals("room/stop") || path.equals("foreshow/status")) {
            if (r.status == 1) {
                r.records.add(new long[]{r.records.size() + 1, Math.max(1, (now - r.startTime) / 1000)});
            }
            r.status = 2;
            return map("status", r.status);
        } else if (path.equals("remind/open")) {
            r.reminders.add(userId);
            return map("status", 1);
        } else if (path.equals("remind/cancel")) {
            r.reminders.remove(userId);
            return map("status", 0);
        }
        return null;
    }

    private Map<String, Object> record(Room r, String userId, String base, long now) {
        long span = 0;
        List<Object> pieces = new ArrayList<Object>();
        for (long[] p : r.records) {
            pieces.add(map("url", base + "/live/record/" + r.num + "-" + p[0] + ".mp4", "timeSpan", String.valueOf(p[1])));
            span += p[1];
        }
        if (r.status == 1) {
            span = (now - r.startTime) / 1000;
        }
        return map("liveId", String.valueOf(r.num), "title", r.title, "liveStatus", r.status, "pgcStatus", r.status,
                "brief", name(r.hostId) + ": " + r.title,
                "watchCount", r.watchCount, "timeSpan", span, "beginTime", r.beginTime, "serverCurrentTime", now,
                "playUrl", base + "/live/stream/" + r.num + ".flv", "shortUrl", base + "/live/share/" + r.num,
                "isOpenRemind", r.reminders.contains(userId) ? 1 : 0, "liveRecordUrl", pieces);
    }

    /**
     * Rooms, newest number first, after room number lastId. "list": type 0 all, 1 live, 2 ended,
     * 3 foreshow, of host hostId ("" = any); "list/series": rooms hosted by id; "list/paid": rooms
     * user id paid for; "list/srp": rooms of community id.
     */
    private Object list(String path, Map<String, String> q) {
        int type = Integer.parseInt(q.containsKey("type") ? q.get("type") : "0");
        String hostId = q.containsKey("hostId") ? q.get("hostId") : "";
        String group = path.length() > 5 ? path.substring(5) : "";
        String id = q.containsKey("id") ? q.get("id") : "";
        String lastId = q.get("lastId");
        int last = lastId == null || lastId.isEmpty() || lastId.equals("0") ? Integer.MAX_VALUE : Integer.parseInt(lastId);
        List<Object> rows = new ArrayList<Object>();
        boolean more = false;
        for (Room r : rooms.headMap(last, false).descendingMap().values()) {
            boolean keep = group.equals("series") ? r.hostId.equals(id) : group.equals("paid") ? r.paid.contains(id)
                    : group.equals("srp") ? !id.isEmpty() && r.srp.equals(id) : group.isEmpty() && (type == 0 || r.status == (type == 3 ? 0 : type))
                    && (hostId.isEmpty() || hostId.equals(r.hostId));
            if (keep) {
                if (rows.size() == LIST_PAGE) {
                    more = true;
                    break;
                }
                rows.add(map("roomNum", r.num, "title", r.title, "hostId", r.hostId, "hostName", name(r.hostId),
                        "hostImage", "", "cover", r.cover, "watchCount", r.watchCount, "liveStatus", r.status));
            }
        }
        return map("hasMore", more, "list", rows);
    }

    /** Relation 1: who follows userId; 2: whom userId follows. followType 2 when both ways, else 1. */
    private Object relations(String userId, Map<String, String> q) {
        boolean fans = "1".equals(q.get("relation"));
        String lastId = q.get("lastId");
        int last = lastId == null || lastId.isEmpty() ? 0 : Integer.parseInt(lastId);
        List<Object> rows = new ArrayList<Object>();
        for (Follow f : follows) {
            String other = fans ? f.from : f.to;
            if (f.id > last && rows.size() < FAN_PAGE && (fans ? f.to : f.from).equals(userId)) {
                rows.add(map("id", f.id, "userId", other, "nickname", name(other), "userImage", "",
                        "followType", find(other, userId) != null && find(userId, other) != null ? 2 : 1));
            }
        }
        return map("list", rows);
    }

    /** The "mine" menu: fans, follows, recharge, replays, series and paid lives, with counts. */
    private Object mine(String userId) {
        int fans = 0;
        int following = 0;
        int replays = 0;
        for (Follow f : follows) {
            fans += f.to.equals(userId) ? 1 : 0;
            following += f.from.equals(userId) ? 1 : 0;
        }
        for (Room r : rooms.values()) {
            replays += r.status == 2 && r.hostId.equals(userId) ? 1 : 0;
        }
        Object[][] rows = {{"我的粉丝", fans + "人", 10007}, {"我的关注", following + "人", 10008},
                {"充值", "", 10009}, {"我的回放", replays + "场", 10011}, {"系列直播", "", 10012},
                {"付费直播", "", 10013}};
        List<Object> list = new ArrayList<Object>();
        for (Object[] row : rows) {
            list.add(map("title", row[0], "content", row[1], "imgId", 0, "url", "", "invokeType", row[2]));
        }
        return map("mylist", list);
    }
}
