// Stand-in for the app's backend server (NetWorkConstant.HOST), which can't be had: the same API, data kept in memory.
package backend;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.file.Files;
import java.security.SecureRandom;
import java.time.DayOfWeek;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.YearMonth;
import java.time.ZoneId;
import java.time.format.DateTimeFormatter;
import java.time.temporal.TemporalAdjusters;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import static java.nio.charset.StandardCharsets.ISO_8859_1;
import static java.nio.charset.StandardCharsets.UTF_8;

public class Server {
    private static final int UNLOCKS_PER_MONTH = 15;
    private static final DateTimeFormatter DATE = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss");
    private static final Pattern RANK = Pattern.compile("/api/rank/(user/)?(friend|total)/(day|week|month)");

    private final HttpServer http;
    private final File data = new File(System.getProperty("mykeyguard.data", "stubs/server/data"));
    private final Gson gson = new GsonBuilder().serializeNulls().create();
    private final SecureRandom random = new SecureRandom();
    private final ZoneId zone = ZoneId.systemDefault();

    private final Map<String, User> users = new LinkedHashMap<>();
    private final Map<String, String> sessions = new HashMap<>();
    private final Map<String, String> smsCodes = new HashMap<>();
    private final Map<String, String> tasks = new HashMap<>();
    private final Map<String, byte[]> avatars = new HashMap<>();
    private final List<Map<String, Object>> messages;
    private final List<Map<String, Object>> news;
    private int nextId = 1;

    static class User {
        String id, phone, inviteCode, invitedBy;
        String name = "", avatar = "", signature = "", gender = "", province = "", tags = "[]";
        int age;
        long marketViewed;
        final Set<String> friends = new LinkedHashSet<>();
        final Map<Long, Long> lock = new HashMap<>(), saved = new HashMap<>();
        final Map<String, Integer> unlocks = new HashMap<>();
        final Set<String> signDays = new HashSet<>(), voteDays = new HashSet<>(), msgRead = new HashSet<>(), msgDeleted = new HashSet<>();
    }

    private Server(int port) throws IOException {
        messages = load("messages.json");
        messages.sort(Comparator.comparing(m -> (String) m.get("date")));
        news = load("news.json");
        http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        http.createContext("/", this::handle);
    }

    public static Server start(int port) throws IOException {
        Server server = new Server(port);
        server.http.start();
        return server;
    }

    public String url() {
        return "http://127.0.0.1:" + http.getAddress().getPort();
    }

    public synchronized String lastSmsCode(String phone) {
        return smsCodes.get(phone);
    }

    public static void main(String[] args) throws IOException {
        Server server = start(args.length > 0 ? Integer.parseInt(args[0]) : 8080);
        System.out.println("Backend stand-in on " + server.url() + "; start the app with -Dmykeyguard.host=" + server.url());
    }

    private List<Map<String, Object>> load(String name) throws IOException {
        String json = new String(Files.readAllBytes(new File(data, name).toPath()), UTF_8);
        return gson.fromJson(json, new TypeToken<List<Map<String, Object>>>() {}.getType());
    }

    private void handle(HttpExchange ex) throws IOException {
        try {
            synchronized (this) {
                route(ex);
            }
        } catch (NumberFormatException e) {
            reply(ex, -1, "参数错误", null);
        } catch (Exception e) {
            e.printStackTrace();
            send(ex, 500, "text/plain", e.toString().getBytes(UTF_8));
        } finally {
            ex.close();
        }
    }

    private void route(HttpExchange ex) throws IOException {
        String method = ex.getRequestMethod();
        String path = ex.getRequestURI().getPath();
        String host = ex.getRequestHeaders().getFirst("Host");
        String base = host != null ? "http://" + host : url();
        byte[] body = ex.getRequestBody().readAllBytes();
        String type = ex.getRequestHeaders().getFirst("Content-Type");
        Map<String, String> p = new HashMap<>();
        form(ex.getRequestURI().getRawQuery(), p);
        if (type == null || type.startsWith("application/x-www-form-urlencoded")) {
            form(new String(body, UTF_8), p);
        }
        String sid = sessionId(ex);
        User u = sid == null ? null : users.get(sessions.get(sid));

        if (path.equals("/api/user/u/sendsms") && method.equals("POST")) {
            String phone = p.get("phone");
            if (phone == null || phone.isBlank()) {
                reply(ex, -1, "请输入手机号", null);
                return;
            }
            String code = String.format("%06d", random.nextInt(1000000));
            smsCodes.put(phone, code);
            System.out.println("SMS to " + phone + ": " + code);
            ok(ex, null);
        } else if (path.equals("/api/user/u/login") && method.equals("POST")) {
            String phone = p.get("phone"), code = p.get("code");
            if (code == null || !code.equals(smsCodes.get(phone))) {
                reply(ex, -1, "验证码错误", null);
                return;
            }
            smsCodes.remove(phone);
            User user = users.values().stream().filter(x -> x.phone.equals(phone)).findFirst().orElse(null);
            if (user == null) {
                user = new User();
                user.id = String.valueOf(nextId++);
                user.phone = phone;
                do {
                    user.inviteCode = token().substring(0, 6).toUpperCase();
                } while (byInviteCode(user.inviteCode) != null);
                users.put(user.id, user);
            }
            String newSid = token();
            sessions.put(newSid, user.id);
            ex.getResponseHeaders().add("Set-Cookie", "sid=" + newSid + "; Path=/");
            ok(ex, profile(user, true));
        } else if (path.equals("/api/user/u/avatar") && method.equals("POST")) {
            byte[] image = part(body, type, "image");
            if (image == null) {
                reply(ex, -1, "没有收到图片", null);
                return;
            }
            String name = token() + ".jpg";
            avatars.put(name, image);
            ok(ex, base + "/avatar/" + name);
        } else if (path.startsWith("/api/stat/")) {
            file(ex, new File(data, "public/stat.html"));
        } else if (path.startsWith("/api/")) {
            if (u == null) {
                reply(ex, -2, "登录已失效，请重新登录", null);
            } else if (path.equals("/api/user/logout") && method.equals("PUT")) {
                sessions.remove(sid);
                ex.getResponseHeaders().add("Set-Cookie", "sid=; Path=/; Max-Age=0");
                ok(ex, null);
            } else {
                api(ex, method, path, p, u, base);
            }
        } else if (method.equals("GET") && path.startsWith("/avatar/") && avatars.containsKey(path.substring(8))) {
            send(ex, 200, "image/jpeg", avatars.get(path.substring(8)));
        } else if (method.equals("GET") && path.equals("/static/market/")) {
            if (u != null) {
                u.marketViewed = System.currentTimeMillis();
            }
            String page = new String(Files.readAllBytes(new File(data, "public/static/market/index.html").toPath()), UTF_8);
            send(ex, 200, "text/html; charset=utf-8", page.replace("/*items*/[]", gson.toJson(news)).getBytes(UTF_8));
        } else if (method.equals("GET") && !path.contains("..")) {
            file(ex, new File(data, "public" + path));
        } else {
            send(ex, 404, "text/plain", "Not Found".getBytes(UTF_8));
        }
    }

    private void api(HttpExchange ex, String method, String path, Map<String, String> p, User u, String base) throws IOException {
        String[] s = path.split("/");
        String last = s[s.length - 1];
        Matcher rank = RANK.matcher(path);
        if (path.equals("/api/market/info") && method.equals("GET")) {
            ok(ex, market(u));
        } else if (path.equals("/api/user/profile") && method.equals("PUT")) {
            u.name = p.getOrDefault("name", "");
            u.signature = p.getOrDefault("signature", "");
            u.avatar = p.getOrDefault("avatar", "");
            u.gender = p.getOrDefault("gender", "");
            u.province = p.getOrDefault("province", "");
            u.tags = p.getOrDefault("tags", "[]");
            String age = p.getOrDefault("age", "").trim();
            u.age = age.isEmpty() ? 0 : Integer.parseInt(age);
            ok(ex, profile(u, true));
        } else if (path.startsWith("/api/user/info/") && method.equals("GET") && s.length == 5) {
            User other = users.get(last);
            if (other == null) {
                reply(ex, -1, "用户不存在", null);
            } else {
                ok(ex, map("user", profile(other, false), "market", market(other)));
            }
        } else if (path.equals("/api/user/unlock") && method.equals("GET")) {
            ok(ex, map("_id", u.id, "unlockLeft", unlockLeft(u)));
        } else if (path.equals("/api/user/unlock") && method.equals("POST")) {
            if (unlockLeft(u) <= 0) {
                reply(ex, -1, "您本月的紧急解锁次数已经用完", null);
                return;
            }
            u.unlocks.merge(YearMonth.now(zone).toString(), 1, Integer::sum);
            ok(ex, map("_id", u.id, "unlockLeft", unlockLeft(u)));
        } else if ((path.equals("/api/time/lock") || path.equals("/api/market/savedtime")) && method.equals("POST")) {
            Map<Long, Long> records = path.equals("/api/time/lock") ? u.lock : u.saved;
            records.put(Long.parseLong(p.get("start")), Long.parseLong(p.get("count")));
            ok(ex, null);
        } else if (rank.matches() && method.equals("GET")) {
            List<User> scope = new ArrayList<>(rank.group(2).equals("friend") ? friendsAndSelf(u) : users.values());
            Map<User, Long> sums = new HashMap<>();
            for (User x : scope) {
                sums.put(x, sum(x, rank.group(3)));
            }
            scope.sort((a, b) -> Long.compare(sums.get(b), sums.get(a)));
            if (rank.group(1) != null) {
                ok(ex, map("count", sums.get(u), "rank", sums.get(u) > 0 ? scope.indexOf(u) + 1 : 0));
                return;
            }
            int size = p.containsKey("size") ? Integer.parseInt(p.get("size")) : 20;
            List<Object> rows = new ArrayList<>();
            for (User x : scope.subList(0, Math.min(size, scope.size()))) {
                rows.add(map("user", map("_id", x.id, "avatar", x.avatar, "name", x.name), "count", sums.get(x)));
            }
            ok(ex, rows);
        } else if (path.equals("/api/market/sign") || path.equals("/api/market/vote")) {
            boolean sign = last.equals("sign");
            Set<String> days = sign ? u.signDays : u.voteDays;
            String today = LocalDate.now(zone).toString();
            if (method.equals("POST")) {
                if (!days.add(today)) {
                    reply(ex, -1, sign ? "今天已经签到过了" : "今天已经投过票了", null);
                    return;
                }
            }
            ok(ex, map(sign ? "dailySigned" : "dailyVoted", days.contains(today)));
        } else if (path.equals("/api/market/invite") && method.equals("GET")) {
            ok(ex, map("inviteCode", u.inviteCode));
        } else if (path.startsWith("/api/market/invite/") && method.equals("POST") && s.length == 5) {
            User inviter = byInviteCode(last);
            if (inviter == null) {
                reply(ex, -1, "邀请码不存在", null);
            } else if (inviter == u) {
                reply(ex, -1, "不能填写自己的邀请码", null);
            } else if (u.invitedBy != null) {
                reply(ex, -1, "你已经填写过邀请码了", null);
            } else {
                u.invitedBy = inviter.id;
                u.friends.add(inviter.id);
                inviter.friends.add(u.id);
                ok(ex, null);
            }
        } else if (path.equals("/api/market/new") && method.equals("GET")) {
            List<String> challenge = new ArrayList<>(), scholarship = new ArrayList<>();
            for (Map<String, Object> n : news) {
                long date = LocalDateTime.parse((String) n.get("date"), DATE).atZone(zone).toInstant().toEpochMilli();
                if (date > u.marketViewed) {
                    ("challenge".equals(n.get("type")) ? challenge : scholarship).add((String) n.get("title"));
                }
            }
            ok(ex, map("newChallenge", challenge, "newScholarship", scholarship));
        } else if (path.equals("/api/task") && method.equals("POST")) {
            String id = token();
            tasks.put(id, p.getOrDefault("data", "[]"));
            ok(ex, map("_id", id, "data", tasks.get(id)));
        } else if (path.startsWith("/api/task/") && method.equals("GET") && s.length == 4) {
            if (tasks.containsKey(last)) {
                ok(ex, map("_id", last, "data", tasks.get(last)));
            } else {
                reply(ex, -1, "任务不存在", null);
            }
        } else if (path.equals("/api/message") && method.equals("GET")) {
            List<Object> list = new ArrayList<>();
            for (Map<String, Object> m : messages) {
                if (!u.msgDeleted.contains(m.get("_id"))) {
                    list.add(message(m, u, base));
                }
            }
            ok(ex, list);
        } else if (path.startsWith("/api/message/") && s.length == 4) {
            Map<String, Object> m = messages.stream().filter(x -> last.equals(x.get("_id"))).findFirst().orElse(null);
            if (m == null || u.msgDeleted.contains(last)) {
                reply(ex, -1, "消息不存在", null);
            } else if (method.equals("DELETE")) {
                u.msgDeleted.add(last);
                ok(ex, null);
            } else {
                if (method.equals("PUT")) {
                    u.msgRead.add(last);
                }
                ok(ex, message(m, u, base));
            }
        } else {
            send(ex, 404, "text/plain", "Not Found".getBytes(UTF_8));
        }
    }

    private String sessionId(HttpExchange ex) {
        for (String header : ex.getRequestHeaders().getOrDefault("Cookie", List.of())) {
            for (String c : header.split(";")) {
                c = c.trim();
                if (c.startsWith("sid=") && sessions.containsKey(c.substring(4))) {
                    return c.substring(4);
                }
            }
        }
        return null;
    }

    private User byInviteCode(String code) {
        return users.values().stream().filter(x -> x.inviteCode.equals(code)).findFirst().orElse(null);
    }

    private List<User> friendsAndSelf(User u) {
        List<User> list = new ArrayList<>();
        list.add(u);
        for (String id : u.friends) {
            list.add(users.get(id));
        }
        return list;
    }

    private long sum(User u, String period) {
        LocalDate today = LocalDate.now(zone);
        LocalDate from = period.equals("day") ? today
                : period.equals("week") ? today.with(TemporalAdjusters.previousOrSame(DayOfWeek.MONDAY)) : today.withDayOfMonth(1);
        LocalDate to = period.equals("day") ? from.plusDays(1) : period.equals("week") ? from.plusWeeks(1) : from.plusMonths(1);
        long start = from.atStartOfDay(zone).toInstant().toEpochMilli(), end = to.atStartOfDay(zone).toInstant().toEpochMilli();
        long total = 0;
        for (Map.Entry<Long, Long> e : u.lock.entrySet()) {
            if (e.getKey() >= start && e.getKey() < end) {
                total += e.getValue();
            }
        }
        return total;
    }

    private int unlockLeft(User u) {
        return UNLOCKS_PER_MONTH - u.unlocks.getOrDefault(YearMonth.now(zone).toString(), 0);
    }

    private Map<String, Object> market(User u) {
        long saved = 0;
        for (long count : u.saved.values()) {
            saved += count;
        }
        double hours = Math.round(saved / 36000.0) / 100.0;
        int level = hours < 10 ? 1 : hours < 40 ? 2 : hours < 150 ? 3 : hours < 300 ? 4 : hours < 500 ? 5 : 6;
        return map("level", level, "levelPoints", hours, "coins", hours);
    }

    private Map<String, Object> profile(User u, boolean own) {
        Map<String, Object> m = map("_id", u.id, "name", u.name, "avatar", u.avatar, "signature", u.signature,
                "detailProfile", map("gender", u.gender, "age", u.age, "province", u.province, "tags", u.tags));
        if (own) {
            m.put("phone", u.phone);
            m.put("inviteCode", u.inviteCode);
            m.put("unlockLeft", unlockLeft(u));
        }
        return m;
    }

    private Map<String, Object> message(Map<String, Object> m, User u, String base) {
        Map<String, Object> copy = new LinkedHashMap<>(m);
        String content = (String) m.get("content");
        if (Boolean.TRUE.equals(m.get("openDirect")) && content.startsWith("/")) {
            copy.put("content", base + content);
        }
        copy.put("status", u.msgRead.contains(m.get("_id")) ? 1 : 0);
        return copy;
    }

    private static Map<String, Object> map(Object... kv) {
        Map<String, Object> m = new LinkedHashMap<>();
        for (int i = 0; i < kv.length; i += 2) {
            m.put((String) kv[i], kv[i + 1]);
        }
        return m;
    }

    private String token() {
        return new java.math.BigInteger(96, random).toString(16);
    }

    private static void form(String s, Map<String, String> p) {
        if (s == null || s.isEmpty()) {
            return;
        }
        for (String pair : s.split("&")) {
            int i = pair.indexOf('=');
            if (i > 0) {
                p.put(URLDecoder.decode(pair.substring(0, i), UTF_8), URLDecoder.decode(pair.substring(i + 1), UTF_8));
            }
        }
    }

    private static byte[] part(byte[] body, String type, String name) {
        int i = type == null ? -1 : type.indexOf("boundary=");
        if (i < 0) {
            return null;
        }
        String boundary = "--" + type.substring(i + 9).split(";")[0].replace("\"", "").trim();
        for (String piece : new String(body, ISO_8859_1).split(Pattern.quote(boundary))) {
            int h = piece.indexOf("\r\n\r\n");
            if (h >= 0 && piece.substring(0, h).contains("name=\"" + name + "\"")) {
                String content = piece.substring(h + 4);
                return content.substring(0, content.length() - (content.endsWith("\r\n") ? 2 : 0)).getBytes(ISO_8859_1);
            }
        }
        return null;
    }

    private void reply(HttpExchange ex, int code, String error, Object data) throws IOException {
        send(ex, 200, "application/json; charset=utf-8", gson.toJson(map("code", code, "error", error, "data", data)).getBytes(UTF_8));
    }

    private void ok(HttpExchange ex, Object data) throws IOException {
        reply(ex, 0, "", data);
    }

    private void file(HttpExchange ex, File f) throws IOException {
        if (f.isDirectory()) {
            f = new File(f, "index.html");
        }
        if (!f.isFile()) {
            send(ex, 404, "text/plain", "Not Found".getBytes(UTF_8));
            return;
        }
        String n = f.getName().toLowerCase();
        String type = n.endsWith(".html") ? "text/html; charset=utf-8" : n.endsWith(".jpg") ? "image/jpeg" : "application/octet-stream";
        send(ex, 200, type, Files.readAllBytes(f.toPath()));
    }

    private static void send(HttpExchange ex, int status, String type, byte[] bytes) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(bytes);
        }
    }
}
