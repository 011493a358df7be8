/*
 * Stand-in for the app's web server, which can't be had here. It answers the requests the app
 * makes of R.string.server_address (http://localhost:18080) from state kept in memory, seeded from
 * a data file (stubs/data.txt): logins are checked against stored users, inserts and deletes
 * change what the lists show. XML replies are EUC-KR, one <local .../> per record, as ParsingXML
 * reads them.
 *
 * Run on its own:  java stubs/StandInServer.java [port] [data file]
 * The tests and the start run it in-process through start() and stop().
 *
 * Data file: one record a line, its kind and then tab-separated name=value pairs; # starts a
 * comment. A value that starts with "/" is a path on this server and is answered as a full URL.
 */
package stubs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class StandInServer {
    public static final int PORT = 18080;
    private static final Charset EUC_KR = Charset.forName("EUC-KR");
    private static final String[] MEDIA = {"no", "title", "date", "image", "link", "link2", "type", "new",
            "member", "member_no", "open", "reply", "phone"};
    private static final String[] USER = {"return", "user_no", "user_name", "user_level"};

    private final List<Map<String, String>> records = new ArrayList<>();
    private final HttpServer server;
    private final String base;

    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : PORT;
        start(port, args.length > 1 ? args[1] : "stubs/data.txt");
        System.out.println("stand-in server on http://localhost:" + port);
    }

    public static StandInServer start(int port, String dataFile) throws IOException {
        return new StandInServer(port, Paths.get(dataFile));
    }

    private StandInServer(int port, Path dataFile) throws IOException {
        for (String line : Files.readAllLines(dataFile, StandardCharsets.UTF_8)) {
            if (line.isBlank() || line.startsWith("#")) continue;
            String[] fields = line.split("\t");
            Map<String, String> record = new LinkedHashMap<>();
            record.put("kind", fields[0]);
            for (int i = 1; i < fields.length; i++) {
                int eq = fields[i].indexOf('=');
                record.put(fields[i].substring(0, eq), fields[i].substring(eq + 1));
            }
            records.add(record);
        }
        base = "http://localhost:" + port;
        server = HttpServer.create(new InetSocketAddress("localhost", port), 0);
        server.createContext("/", this::handle);
        server.start();
    }

    public void stop() {
        server.stop(0);
    }

    /** The records of one kind as the server now holds them. */
    public synchronized List<Map<String, String>> records(String kind) {
        List<Map<String, String>> list = new ArrayList<>();
        for (Map<String, String> record : records) {
            if (record.get("kind").equals(kind)) list.add(record);
        }
        return list;
    }

    private Map<String, String> find(String kind, String name, String value) {
        for (Map<String, String> record : records(kind)) {
            if (value != null && value.equals(record.get(name))) return record;
        }
        return null;
    }

    private synchronized void handle(HttpExchange exchange) throws IOException {
        try {
            Map<String, String> q = parse(exchange.getRequestURI().getRawQuery());
            if (exchange.getRequestMethod().equals("POST")) {
                q.putAll(parse(new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8)));
            }
            String path = exchange.getRequestURI().getPath();
            switch (path) {
                case "/version.php":
                    xml(exchange, records("version"), "android", "android_app", "update", "flow", "function", "data",
                            "enable", "ok", "message");
                    break;
                case "/main.php":
                    xml(exchange, media("main", "1"), MEDIA);
                    break;
                case "/media.php":
                    xml(exchange, q.containsKey("cate") ? media("cate", q.get("cate")) : media("keyword", q.get("keyword")), MEDIA);
                    break;
                case "/cate.php":
                    xml(exchange, records("cate"), "no", "title", "pw");
                    break;
                case "/login_guest.php":
                    loginGuest(exchange, q.get("udid"));
                    break;
                case "/login_member.php":
                    loginMember(exchange, q.get("user_id"), q.get("user_pw"));
                    break;
                case "/member_insert.php":
                    reply(exchange, memberInsert(q));
                    break;
                case "/board_insert.php":
                    reply(exchange, boardInsert(q));
                    break;
                case "/board_delete.php":
                    Map<String, String> post = find("media", "no", q.get("media"));
                    records.remove(post);
                    records.removeAll(replies(q.get("media")));
                    reply(exchange, post == null ? "0" : "1");
                    break;
                case "/reply_insert.php":
                    reply(exchange, replyInsert(q));
                    break;
                case "/push.php":
                    Map<String, String> push = find("push", "udid", q.get("udid"));
                    records.remove(push);
                    send(exchange, 200, "text/plain; charset=utf-8",
                            (push == null ? "goldsunday" : push.get("msg")).getBytes(StandardCharsets.UTF_8));
                    break;
                case "/content.php":
                case "/content_photo.php":
                case "/content_pdf.php":
                    content(exchange, path, find("media", "no", q.get("no")));
                    break;
                case "/content_member.php":
                    member(exchange, user(q.get("no")));
                    break;
                case "/reply.php":
                    StringBuilder html = new StringBuilder("<h3>댓글</h3>");
                    for (Map<String, String> r : replies(q.get("media"))) {
                        Map<String, String> writer = user(r.get("member_no"));
                        html.append("<p><b>").append(esc(writer == null ? "손님" : writer.get("user_name")))
                                .append("</b> ").append(esc(r.get("content"))).append("</p>");
                    }
                    html(exchange, html.toString());
                    break;
                case "/account.php":
                    html(exchange, "<h3>회원 약관</h3><p>" + esc(records("terms").get(0).get("text")) + "</p>");
                    break;
                default:
                    Path file = Paths.get("stubs", path);
                    if (path.endsWith(".png") && !path.contains("..") && Files.isRegularFile(file)) {
                        send(exchange, 200, "image/png", Files.readAllBytes(file));
                    } else {
                        send(exchange, 404, "text/plain", "not found".getBytes(StandardCharsets.UTF_8));
                    }
            }
        } catch (RuntimeException e) {
            e.printStackTrace();
            send(exchange, 500, "text/plain", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
        }
    }

    /** The media items whose field holds the value (a title that holds the keyword), newest first. */
    private List<Map<String, String>> media(String field, String value) {
        List<Map<String, String>> list = new ArrayList<>();
        for (Map<String, String> item : records("media")) {
            boolean match = field.equals("keyword")
                    ? value != null && !value.isEmpty() && item.get("title").contains(value)
                    : value != null && value.equals(item.get(field));
            if (match) {
                Map<String, String> shown = new LinkedHashMap<>(item);
                shown.put("reply", String.valueOf(replies(item.get("no")).size()));
                list.add(shown);
            }
        }
        list.sort(Comparator.comparingInt((Map<String, String> item) -> Integer.parseInt(item.get("no"))).reversed());
        return list;
    }

    private List<Map<String, String>> replies(String media) {
        List<Map<String, String>> list = new ArrayList<>();
        for (Map<String, String> r : records("reply")) {
            if (r.get("media").equals(media)) list.add(r);
        }
        return list;
    }

    /** A member or a device by its user_no. */
    private Map<String, String> user(String no) {
        Map<String, String> member = find("member", "user_no", no);
        return member != null ? member : find("device", "user_no", no);
    }

    private String next(String kind, String field) {
        int max = 0;
        for (Map<String, String> record : records(kind)) {
            max = Math.max(max, Integer.parseInt(record.get(field)));
        }
        return String.valueOf(max + 1);
    }

    private void loginGuest(HttpExchange exchange, String udid) throws IOException {
        if (udid == null || udid.isEmpty()) {
            reply(exchange, "2");
            return;
        }
        Map<String, String> device = find("device", "udid", udid);
        String code = "4";
        if (device == null) {
            // a new device is stored as a guest, numbered after every member and device
            int no = Math.max(Integer.parseInt(next("member", "user_no")), Integer.parseInt(next("device", "user_no")));
            device = record("device", "udid", udid, "user_no", String.valueOf(no), "user_name", "손님" + no, "user_level", "0");
            code = "1";
        }
        Map<String, String> answer = new LinkedHashMap<>(device);
        answer.put("return", code);
        xml(exchange, List.of(answer), USER);
    }

    private void loginMember(HttpExchange exchange, String id, String pw) throws IOException {
        Map<String, String> member = find("member", "user_id", id);
        Map<String, String> answer = new LinkedHashMap<>();
        if (member != null && member.get("user_pw").equals(pw)) {
            answer.putAll(member);
            answer.put("return", "4");
        } else {
            answer.put("return", "0");
        }
        xml(exchange, List.of(answer), USER);
    }

    private String memberInsert(Map<String, String> q) {
        for (String field : new String[]{"user_id", "user_pw", "user_phone", "user_name", "user_leader", "user_area"}) {
            if (q.getOrDefault(field, "").isEmpty()) return "2";
            // the member table is stored in EUC-KR: what it can't hold is a system error
            if (!EUC_KR.newEncoder().canEncode(q.get(field))) return "0";
        }
        if (find("member", "user_id", q.get("user_id")) != null) return "3";
        record("member", "user_no", next("member", "user_no"), "user_id", q.get("user_id"), "user_pw", q.get("user_pw"),
                "user_name", q.get("user_name"), "user_level", "2", "user_phone", q.get("user_phone"),
                "user_leader", q.get("user_leader"), "user_area", q.get("user_area"));
        return "1";
    }

    private String boardInsert(Map<String, String> q) {
        if (q.getOrDefault("cate", "").isEmpty() || q.getOrDefault("title", "").isEmpty()
                || q.getOrDefault("content", "").isEmpty()) return "0";
        Map<String, String> writer = user(q.get("member_no"));
        record("media", "no", next("media", "no"), "cate", q.get("cate"), "title", q.get("title"),
                "date", LocalDate.now().toString(), "image", "", "link", "", "link2", "", "type", "b", "new", "1",
                "member", writer == null ? "손님" : writer.get("user_name"), "member_no", q.getOrDefault("member_no", ""),
                "open", "1", "phone", "", "body", q.get("content"));
        return "1";
    }

    private String replyInsert(Map<String, String> q) {
        if (find("media", "no", q.get("media")) == null || q.getOrDefault("content", "").isEmpty()) return "0";
        record("reply", "media", q.get("media"), "member_no", q.getOrDefault("member_no", ""), "content", q.get("content"));
        return "1";
    }

    private Map<String, String> record(String kind, String... pairs) {
        Map<String, String> record = new LinkedHashMap<>();
        record.put("kind", kind);
        for (int i = 0; i < pairs.length; i += 2) record.put(pairs[i], pairs[i + 1]);
        records.add(record);
        return record;
    }

    private void content(HttpExchange exchange, String path, Map<String, String> item) throws IOException {
        if (item == null) {
            html(exchange, "<p>없는 콘텐츠입니다.</p>");
        } else if (path.equals("/content_photo.php")) {
            html(exchange, "<h3>" + esc(item.get("title")) + "</h3><img src=\"" + url(item.get("image")) + "\" width=\"100%\">");
        } else if (path.equals("/content_pdf.php")) {
            html(exchange, "<h3>" + esc(item.get("title")) + "</h3><p><a href=\"" + url(item.get("link")) + "\">"
                    + url(item.get("link")) + "</a></p>");
        } else {
            html(exchange, "<h3>" + esc(item.get("title")) + "</h3><p>" + esc(item.getOrDefault("body", "")) + "</p>");
        }
    }

    private void member(HttpExchange exchange, Map<String, String> user) throws IOException {
        if (user == null) {
            html(exchange, "<p>없는 회원입니다.</p>");
            return;
        }
        StringBuilder html = new StringBuilder("<h3>" + esc(user.get("user_name")) + "</h3><ul>");
        for (Map<String, String> item : media("member_no", user.get("user_no"))) {
            html.append("<li>").append(esc(item.get("title"))).append("</li>");
        }
        html(exchange, html.append("</ul>").toString());
    }

    private void reply(HttpExchange exchange, String code) throws IOException {
        Map<String, String> answer = new LinkedHashMap<>();
        answer.put("return", code);
        xml(exchange, List.of(answer), "return");
    }

    private void xml(HttpExchange exchange, List<Map<String, String>> list, String... names) throws IOException {
        StringBuilder xml = new StringBuilder("<?xml version=\"1.0\" encoding=\"euc-kr\"?>\n<data>\n");
        for (Map<String, String> record : list) {
            xml.append("<local");
            for (String name : names) {
                xml.append(' ').append(name).append("=\"").append(esc(url(record.getOrDefault(name, "")))).append('"');
            }
            xml.append("/>\n");
        }
        xml.append("</data>\n");
        send(exchange, 200, "text/xml; charset=euc-kr", xml.toString().getBytes(EUC_KR));
    }

    private void html(HttpExchange exchange, String body) throws IOException {
        String page = "<html><head><meta charset=\"utf-8\"></head><body>" + body + "</body></html>";
        send(exchange, 200, "text/html; charset=utf-8", page.getBytes(StandardCharsets.UTF_8));
    }

    private void send(HttpExchange exchange, int status, String type, byte[] body) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(status, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    private String url(String value) {
        return value.startsWith("/") ? base + value : value;
    }

    private static String esc(String value) {
        return value.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }

    private static Map<String, String> parse(String query) {
        Map<String, String> map = new LinkedHashMap<>();
        if (query == null || query.isEmpty()) return map;
        for (String pair : query.split("&")) {
            int eq = pair.indexOf('=');
            if (eq < 0) continue;
            map.put(URLDecoder.decode(pair.substring(0, eq), StandardCharsets.UTF_8),
                    URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
        }
        return map;
    }
}
