// Stand-in for the tournament's web API, which can't be had here. JDK only, started from the
// project's root with `java stubs/ApiServer.java`. It keeps scores in memory, serves the anglers
// of stubs/anglers.tsv, and prints each request and what it stored.

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Every path goes to the one handler, and all state is held in the static maps. Because handle is
 * synchronized, only one exchange at a time reads or changes that state.
 */
public class ApiServer {
    // The port of api_base_url in src/main/res/values/values.xml.
    static final int PORT = 8765;
    /**
     * Maps each score id to its fields in creation order. A score's map is the one parsed from its
     * creating POST, and later updates putAll into that same map.
     */
    static final Map<String, Map<String, String>> scores = new LinkedHashMap<>();
    // Each asset's id, and the id of its score.
    static final Map<String, String> assets = new LinkedHashMap<>();
    /**
     * Scores and assets draw ids from this single counter, so the two never collide. For example,
     * a first POST with two files gives score 1 and assets 2 and 3.
     */
    static int nextId = 1;

    public static void main(String[] args) throws IOException {
        HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), PORT), 0);
        server.createContext("/", ApiServer::handle);
        server.start();
        System.out.println("API stand-in listening on port " + PORT);
    }

    static synchronized void handle(HttpExchange exchange) throws IOException {
        String method = exchange.getRequestMethod();
        String path = exchange.getRequestURI().getPath();
        System.out.println(method + " " + exchange.getRequestURI());
        Map<String, String> fields = new LinkedHashMap<>();
        List<String> files = new ArrayList<>();
        // ISO-8859-1 maps each byte to one char, so file bytes survive the string splitting and a
        // value's length counts bytes. Text fields are decoded again as UTF-8 in readMultipart.
        String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.ISO_8859_1);
        String type = exchange.getRequestHeaders().getFirst("Content-Type");
        if (type != null && type.startsWith("multipart/form-data")) {
            // The boundary is everything after "boundary=", whose length is 9.
            readMultipart(body, type.substring(type.indexOf("boundary=") + 9), fields, files);
        } else {
            readForm(body, fields);
        }
        // Query parameters are kept apart from body fields, and only the anglers request reads
        // them.
        Map<String, String> query = readForm(exchange.getRequestURI().getRawQuery(), new LinkedHashMap<>());
        Matcher anglers = Pattern.compile("/api/v1/tournaments/([^/]+)/anglers\\.json").matcher(path);
        // Group 1 is the score id and group 2 is set only for upload paths. For example,
        // /api/v2/tournaments/5/scores/7/upload_file.json gives "7" and "/upload_file", while
        // .../scores/7.json gives "7" with group 2 null.
        Matcher score = Pattern.compile("/api/v2/tournaments/[^/]+/scores/([^/]+?)(/upload_file)?\\.json").matcher(path);
        Matcher asset = Pattern.compile("/api/v2/score_assets/([^/]+)\\.json").matcher(path);
        String answer;
        if (method.equals("GET") && anglers.matches()) {
            answer = anglers(anglers.group(1), query.get("team_id"), query.get("boat_id"));
        } else if (method.equals("POST") && path.equals("/api/v2/scores.json")) {
            String id = String.valueOf(nextId++);
            scores.put(id, fields);
            answer = store(id, files);
        } else if (score.matches() && (score.group(2) == null ? !method.equals("POST") : method.equals("POST"))) {
            String id = score.group(1);
            if (!scores.containsKey(id)) {
                answer = error("Score " + id + " was not found");
            } else if (method.equals("DELETE")) {
                // The answer is built before removeIf, so it still lists the assets the score had.
                answer = json(id, scores.remove(id));
                // This drops every asset of the deleted score, so a later DELETE of one of those
                // assets answers 404.
                assets.values().removeIf(id::equals);
                System.out.println("  deleted score " + id);
            } else {
                // A merge: keys in the request overwrite the stored values and all other fields
                // stay. A GET sends no fields and only answers the score.
                scores.get(id).putAll(fields);
                answer = store(id, files);
            }
        } else if (method.equals("DELETE") && asset.matches()) {
            String id = asset.group(1);
            if (assets.remove(id) == null) {
                answer = error("Score asset " + id + " was not found");
            } else {
                answer = "{\"id\":" + quote(id) + "}";
                System.out.println("  deleted score asset " + id);
            }
        } else {
            answer = error("No such request: " + method + " " + path);
        }
        byte[] bytes = answer.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json");
        // The status is chosen from the answer text: any answer built by error() gets 404, and
        // every other answer gets 200.
        exchange.sendResponseHeaders(answer.startsWith("{\"error\"") ? 404 : 200, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    /** An error answer, sent with status 404. */
    static String error(String message) {
        System.out.println("  404 " + message);
        return "{\"error\":" + quote(message) + "}";
    }

    /**
     * The file is read again on each request. Its columns are tournament id, angler id, first
     * name, last name, team id and boat id. Lines starting with # are skipped before any column is
     * compared, and a null team or boat filter matches every line.
     */
    static String anglers(String tournamentId, String teamId, String boatId) throws IOException {
        List<String> data = new ArrayList<>();
        for (String line : Files.readAllLines(Paths.get("stubs/anglers.tsv"))) {
            String[] a = line.split("\t");
            if (!line.startsWith("#") && a[0].equals(tournamentId)
                    && (teamId == null || teamId.equals(a[4])) && (boatId == null || boatId.equals(a[5]))) {
                data.add("{\"id\":" + quote(a[1]) + ",\"first_name\":" + quote(a[2]) + ",\"last_name\":" + quote(a[3])
                        + ",\"team_id\":" + quote(a[4]) + "}");
            }
        }
        // When no line matches, the answer is {"data":[]}.
        return "{\"data\":[" + String.join(",", data) + "]}";
    }

    /** Keeps the request's files as the score's assets, and answers the score. */
    static String store(String id, List<String> files) {
        for (String file : files) {
            String assetId = String.valueOf(nextId++);
            assets.put(assetId, id);
            System.out.println("  stored asset " + assetId + " (" + file + ") of score " + id);
        }
        String answer = json(id, scores.get(id));
        System.out.println("  stored score " + answer);
        return answer;
    }

    /**
     * Every field value is written as a JSON string, numbers included. The assets array lists this
     * score's asset ids in the order they were stored.
     */
    static String json(String id, Map<String, String> fields) {
        StringBuilder json = new StringBuilder("{\"id\":" + quote(id));
        for (Map.Entry<String, String> field : fields.entrySet()) {
            json.append(",").append(quote(field.getKey())).append(":").append(quote(field.getValue()));
        }
        List<String> ids = new ArrayList<>();
        for (Map.Entry<String, String> asset : assets.entrySet()) {
            if (asset.getValue().equals(id)) {
                ids.add("{\"id\":" + quote(asset.getKey()) + "}");
            }
        }
        return json.append(",\"assets\":[").append(String.join(",", ids)).append("]}").toString();
    }

    static String quote(String text) {
        // Backslashes are doubled first, so the backslashes added before quotes are not doubled
        // again.
        return "\"" + text.replace("\\", "\\\\").replace("\"", "\\\"") + "\"";
    }

    static Map<String, String> readForm(String text, Map<String, String> fields) {
        // Null text, as when a URI has no query, gives no fields. Pairs without "=" or with an
        // empty key are skipped, and the limit of 2 keeps later "=" in the value, so "a=b=c" gives
        // a → "b=c".
        for (String pair : text == null ? new String[0] : text.split("&")) {
            String[] kv = pair.split("=", 2);
            if (kv.length == 2 && !kv[0].isEmpty()) {
                fields.put(URLDecoder.decode(kv[0], StandardCharsets.UTF_8), URLDecoder.decode(kv[1], StandardCharsets.UTF_8));
            }
        }
        return fields;
    }

    /** A multipart body's parameters go into fields; each file part's name and size into files. */
    static void readMultipart(String body, String boundary, Map<String, String> fields, List<String> files) {
        // Splitting on "--" plus the boundary yields the preamble, each part and the closing "--"
        // tail. Pieces without a blank line or a name are skipped below.
        for (String part : body.split("--" + Pattern.quote(boundary))) {
            int end = part.indexOf("\r\n\r\n");
            Matcher name = Pattern.compile("name=\"([^\"]*)\"").matcher(part);
            Matcher file = Pattern.compile("filename=\"([^\"]*)\"").matcher(part);
            if (end < 0 || !name.find()) {
                continue;
            }
            // The +4 skips the blank line that ends the headers, and the -2 drops the CRLF before
            // the next delimiter. For example, a part ending in "\r\n\r\nhi\r\n" gives "hi".
            String value = part.substring(end + 4, part.length() - 2);
            if (file.find()) {
                files.add(file.group(1) + ", " + value.length() + " bytes");
            } else {
                // The field's bytes are taken back out of Latin-1 and decoded as UTF-8, so
                // non-ASCII text arrives intact.
                fields.put(name.group(1), new String(value.getBytes(StandardCharsets.ISO_8859_1), StandardCharsets.UTF_8));
            }
        }
    }
}
