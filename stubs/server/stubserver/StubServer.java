// Stand-in for the REST backend the app talks to (see nl.valvivel.hse.api.Api): authorization, login,
// student data, quiz, devices and reports, kept in memory and seeded from /seed.json.
package stubserver;

import com.squareup.moshi.JsonAdapter;
import com.squareup.moshi.Moshi;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.InputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import static java.nio.charset.StandardCharsets.ISO_8859_1;
import static java.nio.charset.StandardCharsets.UTF_8;

@SuppressWarnings("unchecked")
public class StubServer {
    private static final JsonAdapter<Object> JSON = new Moshi.Builder().build().adapter(Object.class);
    private static final long TOKEN_LIFETIME = 24 * 60 * 60 * 1000L;

    // Same pattern as the app's DateAdapter.
    private final SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss");
    private final HttpServer server;
    // Each student: details (StudentDetailsResult), courseregistrations, certificates, awards.
    private final List<Map<String, Object>> students;
    private final List<Map<String, Object>> quiz;
    private final List<Map<String, Object>> quizAnswers = new ArrayList<>();
    private final Map<String, Map<String, Object>> authorizations = new HashMap<>();
    private final Map<String, String> tokenEmails = new HashMap<>();
    private final Map<String, Long> tokenExpiries = new HashMap<>();
    private final Map<String, Map<String, Object>> devices = new HashMap<>();
    private final Map<String, Map<String, Object>> reports = new LinkedHashMap<>();
    private final Map<String, byte[]> attachmentBytes = new HashMap<>();
    private final Map<String, String> attachmentTypes = new HashMap<>();

    private StubServer(int port) throws IOException {
        try (InputStream in = StubServer.class.getResourceAsStream("/seed.json")) {
            Map<String, Object> seed = (Map<String, Object>) read(new String(in.readAllBytes(), UTF_8));
            students = (List<Map<String, Object>>) seed.get("students");
            quiz = (List<Map<String, Object>>) seed.get("quiz");
        }
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/", this::handle);
        server.start();
    }

    public static StubServer start(int port) {
        try {
            return new StubServer(port);
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    public int port() {
        return server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
    }

    public static void main(String[] args) {
        StubServer stubServer = start(args.length > 0 ? Integer.parseInt(args[0]) : 8080);
        System.out.println("Stub server listening on http://localhost:" + stubServer.port());
    }

    private void handle(HttpExchange exchange) throws IOException {
        try {
            route(exchange);
        } catch (Exception e) {
            e.printStackTrace();
            error(exchange, 500);
        } finally {
            exchange.close();
        }
    }

    private void route(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        String route = exchange.getRequestMethod() + " " + path;
        String[] segments = path.split("/");
        Map<String, String> query = query(exchange);

        if (route.matches("GET /validate/[^/]+")) {
            Map<String, Object> authorization = authorizations.get(segments[2]);
            if (authorization == null) {
                send(exchange, 404, "text/plain; charset=utf-8", "Unknown validation link.".getBytes(UTF_8));
                return;
            }
            authorization.put("isValidated", true);
            authorization.put("validatedOn", now());
            send(exchange, 200, "text/plain; charset=utf-8", ("Device validated for " + authorization.get("email") + ". You can return to the app.").getBytes(UTF_8));
        } else if (route.matches("GET /attachments/[^/]+")) {
            byte[] bytes = attachmentBytes.get(segments[2]);
            if (bytes == null) error(exchange, 404);
            else send(exchange, 200, attachmentTypes.get(segments[2]), bytes);
        } else if (route.equals("POST /api/authorize")) {
            Map<String, Object> student = studentByEmail(query.get("eMail"));
            if (student == null) {
                error(exchange, 404);
                return;
            }
            Map<String, Object> authorization = new LinkedHashMap<>();
            authorization.put("id", UUID.randomUUID().toString());
            authorization.put("deviceId", query.get("deviceId"));
            authorization.put("email", details(student).get("emailadres"));
            authorization.put("os", query.get("os"));
            authorization.put("isValidated", false);
            authorization.put("requestedOn", now());
            authorizations.put((String) authorization.get("id"), authorization);
            System.out.println("Validation link for " + authorization.get("email") + ": http://localhost:" + port() + "/validate/" + authorization.get("id"));
            json(exchange, 200, authorization);
        } else if (route.matches("GET /api/authorize/[^/]+/[^/]+")) {
            Map<String, Object> authorization = authorizations.get(segments[3]);
            if (authorization == null || !segments[4].equals(authorization.get("deviceId"))) error(exchange, 404);
            else json(exchange, 200, Map.of("result", authorization));
        } else if (route.equals("POST /login")) {
            Map<String, Object> login = (Map<String, Object>) read(body(exchange));
            Map<String, Object> authorization = authorizations.get(login.get("authorizationId"));
            if (authorization == null || !Boolean.TRUE.equals(authorization.get("isValidated"))
                    || !authorization.get("deviceId").equals(login.get("deviceId"))
                    || !sameEmail((String) authorization.get("email"), (String) login.get("email"))) {
                error(exchange, 401);
                return;
            }
            String token = UUID.randomUUID().toString().replace("-", "") + UUID.randomUUID().toString().replace("-", "");
            long expires = System.currentTimeMillis() + TOKEN_LIFETIME;
            tokenEmails.put(token, (String) authorization.get("email"));
            tokenExpiries.put(token, expires);
            json(exchange, 200, Map.of("token", token, "expires", dateFormat.format(new Date(expires))));
        } else if (!path.startsWith("/api/")) {
            error(exchange, 404);
        } else {
            Map<String, Object> student = authenticate(exchange);
            if (student == null) error(exchange, 401);
            else routeAuthenticated(exchange, route, segments, query, student);
        }
    }

    private void routeAuthenticated(HttpExchange exchange, String route, String[] segments,
                                    Map<String, String> query, Map<String, Object> student) throws IOException {
        String email = (String) details(student).get("emailadres");
        if (route.equals("GET /api/viper/students/self")) {
            json(exchange, 200, details(student));
        } else if (route.equals("GET /api/viper/students/self/certificates")) {
            listOrNotFound(exchange, student.get("certificates"));
        } else if (route.matches("GET /api/viper/students/self/certificates/[^/]+/pdf")) {
            for (Map<String, Object> certificate : (List<Map<String, Object>>) student.get("certificates")) {
                if (String.valueOf(certificate.get("id")).equals(segments[6])) {
                    send(exchange, 200, "application/pdf", pdf((String) certificate.get("name")));
                    return;
                }
            }
            error(exchange, 404);
        } else if (route.equals("GET /api/viper/students/self/courseregistrations")) {
            listOrNotFound(exchange, student.get("courseregistrations"));
        } else if (route.equals("GET /api/awards/mine")) {
            json(exchange, 200, student.get("awards"));
        } else if (route.equals("GET /api/quiz")) {
            json(exchange, 200, quiz);
        } else if (route.equals("POST /api/quiz")) {
            Map<String, Object> answer = (Map<String, Object>) read(body(exchange));
            Map<String, Object> question = null;
            for (Map<String, Object> candidate : quiz) {
                if (candidate.get("id").equals(answer.get("questionId"))) question = candidate;
            }
            if (question == null) {
                error(exchange, 404);
                return;
            }
            answer.put("email", email);
            quizAnswers.add(answer);
            json(exchange, 200, Map.of("questionId", question.get("id"),
                    "correct", question.get("answer").equals(answer.get("givenAnswer"))));
        } else if (route.equals("POST /api/devices")) {
            Map<String, Object> device = new LinkedHashMap<>();
            device.put("deviceId", query.get("deviceId"));
            device.put("pushEnabled", Boolean.parseBoolean(query.get("pushEnabled")));
            device.put("type", query.get("type"));
            device.put("email", email);
            devices.put(query.get("deviceId"), device);
            json(exchange, 200, device);
        } else if (route.equals("GET /api/reports")) {
            json(exchange, 200, new ArrayList<>(reports.values()));
        } else if (route.equals("GET /api/reports/mine")) {
            List<Map<String, Object>> mine = new ArrayList<>();
            for (Map<String, Object> report : reports.values()) {
                if (email.equals(report.get("email"))) mine.add(report);
            }
            json(exchange, 200, mine);
        } else if (route.equals("POST /api/reports")) {
            Map<String, Object> report = new LinkedHashMap<>();
            report.put("id", UUID.randomUUID().toString());
            report.put("email", email);
            report.put("isVisible", true);
            report.put("isDeleted", false);
            report.put("reportStatus", "New");
            report.put("attachments", new ArrayList<>());
            applyReport(report, (Map<String, Object>) read(body(exchange)));
            reports.put((String) report.get("id"), report);
            json(exchange, 200, report);
        } else if (route.matches("GET /api/reports/[^/]+")) {
            Map<String, Object> report = reports.get(segments[3]);
            if (report == null) error(exchange, 404);
            else json(exchange, 200, report);
        } else if (route.matches("(PUT /api/reports/[^/]+|POST /api/reports/[^/]+/attachment|DELETE /api/reports/[^/]+/attachment/[^/]+)")) {
            Map<String, Object> report = reports.get(segments[3]);
            if (report == null) error(exchange, 404);
            else if (!email.equals(report.get("email"))) error(exchange, 403);
            else if (route.startsWith("PUT")) {
                applyReport(report, (Map<String, Object>) read(body(exchange)));
                json(exchange, 200, report);
            } else if (route.startsWith("POST")) addAttachment(exchange, report);
            else deleteAttachment(exchange, report, segments[5]);
        } else {
            error(exchange, 404);
        }
    }

    // Copies the ReportCreateVm fields present in the body onto the report.
    private static void applyReport(Map<String, Object> report, Map<String, Object> body) {
        for (String key : List.of("title", "reportType", "reportStatus", "description", "coordinates", "publicReport", "location")) {
            if (body.get(key) != null) report.put(key, body.get(key));
        }
    }

    private void addAttachment(HttpExchange exchange, Map<String, Object> report) throws IOException {
        Matcher boundary = Pattern.compile("boundary=\"?([^\";]+)").matcher(String.valueOf(exchange.getRequestHeaders().getFirst("Content-Type")));
        if (!boundary.find()) {
            error(exchange, 400);
            return;
        }
        String body = new String(exchange.getRequestBody().readAllBytes(), ISO_8859_1);
        for (String part : body.split(Pattern.quote("--" + boundary.group(1)))) {
            int headerEnd = part.indexOf("\r\n\r\n");
            if (headerEnd < 0 || !part.substring(0, headerEnd).contains("filename=")) continue;
            Matcher contentType = Pattern.compile("(?i)content-type:\\s*([^\\r\\n]+)").matcher(part.substring(0, headerEnd));
            String type = contentType.find() ? contentType.group(1).trim() : "application/octet-stream";
            String id = UUID.randomUUID().toString();
            // The part's data ends with the CRLF that precedes the next delimiter.
            attachmentBytes.put(id, part.substring(headerEnd + 4, part.length() - 2).getBytes(ISO_8859_1));
            attachmentTypes.put(id, type);
            Map<String, Object> attachment = new LinkedHashMap<>();
            attachment.put("id", id);
            attachment.put("type", type.startsWith("video") ? "Video" : "Photo");
            attachment.put("url", "http://localhost:" + port() + "/attachments/" + id);
            ((List<Object>) report.get("attachments")).add(attachment);
            json(exchange, 200, attachment);
            return;
        }
        error(exchange, 400);
    }

    private void deleteAttachment(HttpExchange exchange, Map<String, Object> report, String attachmentId) throws IOException {
        if (!((List<Map<String, Object>>) report.get("attachments")).removeIf(attachment -> attachment.get("id").equals(attachmentId))) {
            error(exchange, 404);
            return;
        }
        attachmentBytes.remove(attachmentId);
        attachmentTypes.remove(attachmentId);
        json(exchange, 200, Map.of());
    }

    // A one-page PDF with the certificate name as its only text line.
    private static byte[] pdf(String name) {
        String text = name.replace("\\", "\\\\").replace("(", "\\(").replace(")", "\\)");
        String content = "BT /F1 24 Tf 72 760 Td (" + text + ") Tj ET";
        String[] objects = {
                "<< /Type /Catalog /Pages 2 0 R >>",
                "<< /Type /Pages /Kids [3 0 R] /Count 1 >>",
                "<< /Type /Page /Parent 2 0 R /MediaBox [0 0 595 842] /Resources << /Font << /F1 4 0 R >> >> /Contents 5 0 R >>",
                "<< /Type /Font /Subtype /Type1 /BaseFont /Helvetica /Encoding /WinAnsiEncoding >>",
                "<< /Length " + content.getBytes(ISO_8859_1).length + " >>\nstream\n" + content + "\nendstream"};
        StringBuilder pdf = new StringBuilder("%PDF-1.4\n");
        StringBuilder xref = new StringBuilder("xref\n0 " + (objects.length + 1) + "\n0000000000 65535 f \n");
        for (int i = 0; i < objects.length; i++) {
            // ISO-8859-1 is one byte per character, so the string length is the byte offset.
            xref.append(String.format("%010d 00000 n \n", pdf.length()));
            pdf.append(i + 1).append(" 0 obj\n").append(objects[i]).append("\nendobj\n");
        }
        int xrefOffset = pdf.length();
        pdf.append(xref).append("trailer\n<< /Size ").append(objects.length + 1).append(" /Root 1 0 R >>\nstartxref\n")
                .append(xrefOffset).append("\n%%EOF\n");
        return pdf.toString().getBytes(ISO_8859_1);
    }

    private Map<String, Object> authenticate(HttpExchange exchange) {
        String header = exchange.getRequestHeaders().getFirst("Authorization");
        if (header == null || !header.startsWith("Bearer ")) return null;
        String token = header.substring("Bearer ".length()).trim();
        Long expires = tokenExpiries.get(token);
        if (expires == null || expires < System.currentTimeMillis()) return null;
        return studentByEmail(tokenEmails.get(token));
    }

    private Map<String, Object> studentByEmail(String email) {
        for (Map<String, Object> student : students) {
            if (sameEmail((String) details(student).get("emailadres"), email)) return student;
        }
        return null;
    }

    private static boolean sameEmail(String a, String b) {
        return a != null && b != null && a.equalsIgnoreCase(b);
    }

    private static Map<String, Object> details(Map<String, Object> student) {
        return (Map<String, Object>) student.get("details");
    }

    private String now() {
        return dateFormat.format(new Date());
    }

    private static Map<String, String> query(HttpExchange exchange) {
        Map<String, String> query = new HashMap<>();
        String raw = exchange.getRequestURI().getRawQuery();
        if (raw == null) return query;
        for (String pair : raw.split("&")) {
            String[] keyValue = pair.split("=", 2);
            query.put(URLDecoder.decode(keyValue[0], UTF_8), keyValue.length > 1 ? URLDecoder.decode(keyValue[1], UTF_8) : "");
        }
        return query;
    }

    private static String body(HttpExchange exchange) throws IOException {
        return new String(exchange.getRequestBody().readAllBytes(), UTF_8);
    }

    // Parses JSON, turning whole numbers (Moshi reads every number as Double) into Long.
    private static Object read(String json) throws IOException {
        return whole(JSON.fromJson(json));
    }

    private static Object whole(Object value) {
        if (value instanceof Double && (Double) value == Math.rint((Double) value)) return ((Double) value).longValue();
        if (value instanceof Map) ((Map<String, Object>) value).replaceAll((key, item) -> whole(item));
        if (value instanceof List) ((List<Object>) value).replaceAll(StubServer::whole);
        return value;
    }

    private static void json(HttpExchange exchange, int status, Object value) throws IOException {
        send(exchange, status, "application/json", JSON.toJson(value).getBytes(UTF_8));
    }

    // A student without such a list gets 404, which the app reads as "none found".
    private static void listOrNotFound(HttpExchange exchange, Object list) throws IOException {
        if (list == null) error(exchange, 404);
        else json(exchange, 200, list);
    }

    private static void error(HttpExchange exchange, int status) throws IOException {
        json(exchange, status, Map.of("status", status));
    }

    private static void send(HttpExchange exchange, int status, String contentType, byte[] body) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", contentType);
        exchange.sendResponseHeaders(status, body.length);
        exchange.getResponseBody().write(body);
    }
}
