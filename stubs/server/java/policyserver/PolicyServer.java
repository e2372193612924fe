// Stand-in for the app's REST server (the one at WebService.baseUrl), run on this machine.
// It answers every endpoint that model/WebService.java declares, with the JSON shapes and
// status codes the app's callers expect, working on in-memory state loaded from
// policyserver/data.json (class path). Uploaded and generated files live in a temp directory
// and are served under /files/.
//   Run:   java policyserver.PolicyServer [port]        (default port 8080)
//   Tests: PolicyServer s = PolicyServer.start(0); s.baseUrl(); ... s.stop();
package policyserver;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.SecureRandom;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.stream.Stream;

public final class PolicyServer {

    private static final Gson GSON = new GsonBuilder().serializeNulls().disableHtmlEscaping().create();
    private static final DateTimeFormatter TIME = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss");
    private static final String[] PROFILE_PARTS = {"first_name", "second_name", "id_number", "phone",
            "insurance_agency", "street", "house_number", "zip_code", "city", "mailbox"};
    private static final String[] USER_KEYS = {"first_name", "second_name", "email", "id_number", "phone",
            "insurance_agency", "street", "house_number", "zip_code", "city", "mailbox", "status",
            "package_type_id", "faxes_total", "faxes_sent", "logo_file_id", "logo"};
    // Action types and statuses as model/UserActionList.UserAction reads them.
    private static final String TYPE_CANCELLATION = "1", TYPE_FAX_EMAIL = "2", TYPE_TO_SIGN = "3", TYPE_PRICE_OFFER = "4";
    private static final String STATUS_TO_SIGN = "1", STATUS_SUCCESS = "3";
    // Kinds of stored documents.
    private static final String CANCEL = "cancel", AGENT_CANCEL = "agent-cancel", PRICE_OFFER = "price-offer",
            FAX_EMAIL = "fax-email", SEND_TO_SIGN = "send-to-sign";

    private final HttpServer http;
    private final ExecutorService executor;
    private final Path filesDir;
    private final SecureRandom random = new SecureRandom();
    private final List<Route> routes = new ArrayList<>();

    private final JsonObject data;
    private final List<JsonObject> agents = new ArrayList<>();
    private final Map<String, String> tokens = new HashMap<>(); // token -> agent e-mail, "" while anonymous
    private final Map<Integer, Doc> docs = new LinkedHashMap<>();
    private final List<String> requestLines = new ArrayList<>(); // "METHOD /path?query" of each API request
    private final List<Action> actions = new ArrayList<>();
    private final List<Map<String, String>> contactMessages = new ArrayList<>();
    private final Map<String, Object[]> given = new HashMap<>(); // endpoint pattern -> {status, "response" JSON} a test gave
    private int nextDocId = 1, nextActionId = 1, nextFileId = 1;
    private String lastSmsCode;

    /** A document: a cancellation, a price offer, or the bundle an agent sent (fax/e-mail, to sign). */
    private static final class Doc {
        final int id;
        final String kind;
        final String agent; // e-mail of the owning agent, null for a customer document
        final Map<String, String> fields = new LinkedHashMap<>();
        final List<String> files = new ArrayList<>(); // stored uploads (names under filesDir)
        String smsCode;
        boolean phoneConfirmed;
        String signature; // stored signature image (name under filesDir)
        Action action;

        Doc(int id, String kind, String agent) {
            this.id = id;
            this.kind = kind;
            this.agent = agent;
        }
    }

    /** One entry of an agent's action history. */
    private static final class Action {
        final int id;
        final String agent;
        final int documentId;
        final String type;
        final String receiver;
        final String createdAt;
        String status, sendDate, signatureDate;
        final List<String> pdf = new ArrayList<>(), png = new ArrayList<>(); // names under filesDir

        Action(int id, String agent, int documentId, String type, String receiver, String createdAt) {
            this.id = id;
            this.agent = agent;
            this.documentId = documentId;
            this.type = type;
            this.receiver = receiver;
            this.createdAt = createdAt;
        }
    }

    private interface Handler {
        JsonElement handle(Req r) throws IOException;
    }

    private static final class Route {
        final String method;
        final String[] pattern;
        final Handler handler;

        Route(String method, String pattern, Handler handler) {
            this.method = method;
            this.pattern = pattern.split("/");
            this.handler = handler;
        }
    }

    /** A non-2xx answer. */
    private static final class Fail extends RuntimeException {
        private static final long serialVersionUID = 1L;
        final int code;

        Fail(int code, String message) {
            super(message);
            this.code = code;
        }
    }

    // ---------------------------------------------------------------- life cycle

    private PolicyServer(int port) throws IOException {
        try (InputStream in = PolicyServer.class.getResourceAsStream("/policyserver/data.json")) {
            if (in == null) throw new IOException("policyserver/data.json is not on the class path");
            data = new JsonParser().parse(new InputStreamReader(in, StandardCharsets.UTF_8)).getAsJsonObject();
        }
        for (JsonElement a : data.getAsJsonArray("agents")) agents.add(a.getAsJsonObject());
        filesDir = Files.createTempDirectory("policyserver");
        for (JsonObject a : agents) drawLogo(str(a, "logo"), str(a, "first_name"));
        for (JsonElement c : data.getAsJsonArray("companies")) drawLogo(str(c.getAsJsonObject(), "logo"), str(c.getAsJsonObject(), "name"));
        registerRoutes();
        http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        executor = Executors.newCachedThreadPool(task -> {
            Thread t = new Thread(task, "policyserver");
            t.setDaemon(true);
            return t;
        });
        http.setExecutor(executor);
        http.createContext("/", this::exchange);
    }

    /** Starts a server with fresh state on the given port (0 picks a free one). */
    public static PolicyServer start(int port) throws IOException {
        if (System.getProperty("java.awt.headless") == null) System.setProperty("java.awt.headless", "true");
        PolicyServer server = new PolicyServer(port);
        server.http.start();
        return server;
    }

    public static void main(String[] args) throws IOException {
        PolicyServer server = start(args.length > 0 ? Integer.parseInt(args[0]) : 8080);
        Runtime.getRuntime().addShutdownHook(new Thread(server::stop));
        System.out.println("Policy server stand-in running at " + server.baseUrl());
    }

    /** Stops serving and deletes the stored files. */
    public void stop() {
        http.stop(0);
        executor.shutdownNow();
        try (Stream<Path> files = Files.walk(filesDir)) {
            files.sorted(Comparator.reverseOrder()).forEach(p -> p.toFile().delete());
        } catch (IOException ignored) {
            // only temp files are left behind
        }
    }

    public int port() {
        return http.getAddress().getPort();
    }

    /** The base URL to give WebService.baseUrl, e.g. http://127.0.0.1:8080/ */
    public String baseUrl() {
        return "http://" + http.getAddress().getAddress().getHostAddress() + ":" + port() + "/";
    }

    // ---------------------------------------------------------------- what tests can read

    /** The last SMS code sent for the document, as the SMS carried it; null when none was sent. */
    public synchronized String lastSmsCode(int documentId) {
        Doc d = docs.get(documentId);
        return d == null ? null : d.smsCode;
    }

    /** The last SMS code sent for any document; null when none was sent. */
    public synchronized String lastSmsCode() {
        return lastSmsCode;
    }

    /** The id of the newest document (cancellation, price offer or sent bundle); 0 when none. */
    public synchronized int lastDocumentId() {
        return nextDocId - 1;
    }

    /** The fields a document received (uploads as their URLs); null for an unknown id. */
    public synchronized Map<String, String> documentFields(int documentId) {
        Doc d = docs.get(documentId);
        return d == null ? null : new LinkedHashMap<>(d.fields);
    }

    /** Whether the phone of a customer document was confirmed with its SMS code. */
    public synchronized boolean phoneConfirmed(int documentId) {
        Doc d = docs.get(documentId);
        return d != null && d.phoneConfirmed;
    }

    /** The agent's profile as profile/get answers it (logo as an absolute URL); null when unknown. */
    public synchronized Map<String, String> agentProfile(String email) {
        JsonObject a = agentByEmail(email);
        if (a == null) return null;
        Map<String, String> out = new LinkedHashMap<>();
        for (Map.Entry<String, JsonElement> e : user(a, baseUrl()).entrySet()) out.put(e.getKey(), e.getValue().getAsString());
        return out;
    }

    /** The request line (method, path and query) of every API request so far, oldest first. */
    public synchronized List<String> requestLines() {
        return new ArrayList<>(requestLines);
    }

    /** The e-mail of the agent logged in with the token, "" for an anonymous token, null for an unknown one. */
    public synchronized String agentForToken(String token) {
        return tokens.get(token);
    }

    /** The agent's action history, oldest first: id, document_id, status, type, receiver_name, created_at, send_date, signature_date. */
    public synchronized List<Map<String, String>> actionHistory(String email) {
        List<Map<String, String>> out = new ArrayList<>();
        for (Action a : actions) {
            if (!a.agent.equalsIgnoreCase(email)) continue;
            Map<String, String> m = new LinkedHashMap<>();
            m.put("id", String.valueOf(a.id));
            m.put("document_id", String.valueOf(a.documentId));
            m.put("status", a.status);
            m.put("type", a.type);
            m.put("receiver_name", a.receiver);
            m.put("created_at", a.createdAt);
            m.put("send_date", a.sendDate);
            m.put("signature_date", a.signatureDate);
            out.add(m);
        }
        return out;
    }

    /** The contact-us messages received: name, subject, email, phone, message, created_at. */
    public synchronized List<Map<String, String>> contactMessages() {
        List<Map<String, String>> out = new ArrayList<>();
        for (Map<String, String> m : contactMessages) out.add(new LinkedHashMap<>(m));
        return out;
    }

    /**
     * Makes every request to the endpoint, named by its pattern as registered below (e.g.
     * "payment/history/{token}"), answer the status and do nothing else, with 200 this JSON as its
     * "response": a failing or short answer for a test. Status 0 serves it again.
     */
    public synchronized void answer(String pattern, int status, String responseJson) {
        if (status == 0) given.remove(pattern);
        else given.put(pattern, new Object[]{status, responseJson});
    }

    /** answer() with an error status and no JSON; 0 serves the endpoint again. */
    public void fail(String pattern, int status) {
        answer(pattern, status, null);
    }

    // ---------------------------------------------------------------- endpoints

    private void on(String method, String pattern, Handler handler) {
        routes.add(new Route(method, pattern, handler));
    }

    private void registerRoutes() {
        on("GET", "token", r -> {
            byte[] bytes = new byte[24];
            random.nextBytes(bytes);
            String token = Base64.getUrlEncoder().withoutPadding().encodeToString(bytes);
            tokens.put(token, "");
            return GSON.toJsonTree(token);
        });
        on("POST", "profile/login/{token}", r -> {
            String token = r.token();
            JsonObject a = agentByEmail(r.form("email"));
            if (a == null || !str(a, "password").equals(r.form("password"))) {
                tokens.put(token, "");
                throw new Fail(422, "wrong e-mail or password");
            }
            tokens.put(token, str(a, "email"));
            return new JsonArray();
        });
        on("GET", "profile/logout/{token}", r -> {
            r.agent();
            tokens.put(r.token(), "");
            return new JsonArray();
        });
        on("POST", "profile/send-password-recovery-email/{token}", r -> {
            r.token();
            JsonObject a = agentByEmail(r.query("email"));
            if (a == null) throw new Fail(404, "no agent with this e-mail");
            String rememberToken = Long.toHexString(random.nextLong()) + Long.toHexString(random.nextLong());
            a.addProperty("remember_token", rememberToken);
            // No e-mail is sent; the recovery code is only printed to standard output.
            System.out.println("[policyserver] E-mail to " + str(a, "email") + ": reset your password with code " + rememberToken);
            return object("remember_token", rememberToken);
        });
        on("GET", "profile/get/{token}", r -> user(r.agent(), r.base()));
        on("POST", "profile/update/{token}", r -> {
            JsonObject a = r.agent();
            Multipart.Part logo = r.part("logo");
            for (String key : PROFILE_PARTS) {
                Multipart.Part p = r.part(key);
                if (p != null) a.addProperty(key, p.text());
            }
            if (logo != null && logo.data.length > 0) {
                String name = store(logo);
                a.addProperty("logo", "files/" + name);
                a.addProperty("logo_file_id", name.substring(1, name.indexOf('-')));
            }
            return user(a, r.base());
        });
        on("GET", "profile/action-history/{token}", r -> {
            String email = str(r.agent(), "email");
            JsonArray list = new JsonArray();
            for (int i = actions.size() - 1; i >= 0; i--) {
                Action a = actions.get(i);
                if (!a.agent.equalsIgnoreCase(email)) continue;
                JsonObject o = new JsonObject();
                o.addProperty("id", a.id);
                o.addProperty("document_id", String.valueOf(a.documentId));
                o.addProperty("status", a.status);
                o.addProperty("receiver_name", a.receiver);
                o.addProperty("type", a.type);
                o.addProperty("created_at", a.createdAt);
                list.add(o);
            }
            return list;
        });
        on("POST", "profile/action-data/{token}", r -> {
            String email = str(r.agent(), "email");
            Action a = null;
            for (Action x : actions) {
                if (String.valueOf(x.id).equals(r.query("action_id")) && x.agent.equalsIgnoreCase(email)) a = x;
            }
            if (a == null) throw new Fail(404, "unknown action");
            JsonObject o = object("status", a.status, "type", a.type);
            o.add("pdf_files", urls(r, a.pdf));
            o.add("png_files", urls(r, a.png));
            o.add("points", object("send_date", a.sendDate, "signature_date", a.signatureDate));
            return o;
        });
        on("GET", "payment/history/{token}", r -> {
            JsonObject a = r.agent();
            return a.has("payments") ? a.getAsJsonArray("payments").deepCopy() : new JsonArray();
        });
        on("POST", "contact-us", r -> {
            Map<String, String> m = new LinkedHashMap<>();
            for (String key : new String[]{"name", "subject", "email", "phone", "message"}) m.put(key, r.query(key));
            m.put("created_at", now());
            contactMessages.add(m);
            // The message is not forwarded anywhere; it is only printed and kept in memory for
            // contactMessages().
            System.out.println("[policyserver] Contact message from " + m.get("email") + ": " + m.get("subject"));
            JsonObject o = new JsonObject();
            o.addProperty("id", contactMessages.size());
            return o;
        });

        // Lists
        on("GET", "user-insurance-type/list/{token}", r -> {
            r.token();
            return select("user_insurance_types", null, null, "id", "name");
        });
        on("GET", "reason-for-cancellation/list/{token}", r -> {
            r.token();
            return select("cancellation_reasons", null, null, "id", "message", "created_at", "updated_at");
        });
        on("GET", "payment/methods/{token}", r -> {
            r.token();
            return select("payment_methods", null, null, "id", "method", "created_at", "updated_at");
        });
        on("GET", "company/list/{token}", r -> {
            r.token();
            return companies(r);
        });
        on("GET", "company-for-fax/list/{token}", r -> {
            r.agent();
            return companies(r);
        });
        on("GET", "department/list/{company}/{token}", r -> {
            r.token();
            return select("departments", "company_id", r.path("company"), "id", "company_id", "name", "emails", "fax", "phone");
        });
        on("GET", "department-for-fax/list/{company}/{token}", r -> {
            r.agent();
            return select("departments", "company_id", r.path("company"), "id", "company_id", "name", "emails", "fax", "phone");
        });
        on("GET", "insurance-type/list/{department}/{token}", r -> {
            r.token();
            return select("insurance_types", "department_id", r.path("department"), "id", "name");
        });
        on("GET", "insurance-type-for-fax/list/{department}/{token}", r -> {
            r.agent();
            return select("insurance_types", "department_id", r.path("department"), "id", "name", "email", "phone");
        });

        // Customer cancellation document (any token from GET token)
        on("POST", "document/create/{token}", r -> {
            r.token();
            return object("id", newDoc(CANCEL, null).id);
        });
        on("POST", "document/save-user-insurance-type/{document}/{token}", r ->
                save(r, doc(r, CANCEL, null), "user_insurance_type_id"));
        on("POST", "document/save-insurance-account-details/{document}/{token}", r ->
                save(r, doc(r, CANCEL, null), "insurance_type_id", "number_of_policy"));
        on("POST", "document/save-personal-details/{document}/{token}", r -> {
            Doc d = doc(r, CANCEL, null);
            String[] keys = {"phone", "email", "first_name", "last_name", "passport", "passport_scan", "birth_date"};
            for (String key : keys) {
                Multipart.Part p = r.part(key);
                if (p != null) d.fields.put(key, p.filename != null ? r.base() + "files/" + keep(d, p) : p.text());
            }
            return echo(d, keys);
        });
        on("POST", "document/save-address/{document}/{token}", r ->
                save(r, doc(r, CANCEL, null), "street", "city", "zip_code", "house_number"));
        on("POST", "document/save-additional-details/{document}/{token}", r ->
                save(r, doc(r, CANCEL, null), "number_of_policyholders", "payment_method", "reason_for_cancellation"));
        on("GET", "document/get/{document}/{token}", r -> render(r, doc(r, CANCEL, null)));
        on("POST", "document/send-sms-confirmation/{document}/{token}", r -> {
            Doc d = doc(r, CANCEL, null);
            String phone = r.query("phone");
            if (phone == null || phone.trim().isEmpty()) throw new Fail(422, "phone is required");
            d.smsCode = String.format("%04d", random.nextInt(10000));
            d.phoneConfirmed = false;
            lastSmsCode = d.smsCode;
            // No SMS is sent; the code is only printed to standard output and kept on the document
            // and in lastSmsCode, where a test reads it.
            System.out.println("[policyserver] SMS to " + phone + ": your confirmation code is " + d.smsCode
                    + " (document " + d.id + ")");
            return object("phone", phone);
        });
        on("POST", "document/confirm-phone-number/{document}/{token}", r -> {
            Doc d = doc(r, CANCEL, null);
            if (d.smsCode == null || !d.smsCode.equals(r.query("code"))) throw new Fail(422, "wrong confirmation code");
            d.phoneConfirmed = true;
            return new JsonArray();
        });
        on("POST", "document/sign/{document}/{token}", r -> sign(r, doc(r, CANCEL, null), null));

        // Agent cancellation document
        on("POST", "agent/document/create/{token}", r -> {
            JsonObject a = r.agent();
            countFax(a);
            return object("id", newDoc(AGENT_CANCEL, str(a, "email")).id);
        });
        on("POST", "agent/document/save/{document}/{token}", r -> save(r, doc(r, AGENT_CANCEL, r.agent()),
                "company_id", "department_id", "number_of_policy", "first_name", "last_name", "passport",
                "phone", "email", "street", "city", "zip_code", "house_number"));
        on("GET", "agent/document/get/{document}/{token}", r -> render(r, doc(r, AGENT_CANCEL, r.agent())));
        on("POST", "agent/document/sign/{document}/{token}", r -> {
            JsonObject agent = r.agent();
            return sign(r, doc(r, AGENT_CANCEL, agent), agent);
        });
        on("POST", "agent/document/send-for-signing/{documentId}/{token}", r -> {
            JsonObject agent = r.agent();
            Doc d = doc(r, AGENT_CANCEL, agent);
            JsonObject links = render(r, d);
            // Nothing reaches the customer; the document is only redrawn, recorded as a to-sign
            // action and stamped with the time in sent_for_signing.
            if (d.action == null) addAction(agent, d, TYPE_CANCELLATION, STATUS_TO_SIGN, customerName(d));
            d.fields.put("sent_for_signing", now());
            setDocumentFiles(d);
            return links;
        });

        // Price offer
        on("POST", "agent/price-offer/{token}", r -> object("id", newDoc(PRICE_OFFER, str(r.agent(), "email")).id));
        on("POST", "agent/price-offer/save/{id}/{token}", r -> {
            Doc d = doc(r, PRICE_OFFER, r.agent());
            d.fields.putAll(r.query);
            return echo(d, r.query.keySet().toArray(new String[0]));
        });
        on("POST", "agent/send/price-offer/{id}/{token}", r -> {
            JsonObject agent = r.agent();
            Doc d = doc(r, PRICE_OFFER, agent);
            if (d.fields.isEmpty()) throw new Fail(422, "the price offer was never saved");
            JsonObject links = render(r, d);
            String receiver = d.fields.get("full_name");
            addAction(agent, d, TYPE_PRICE_OFFER, STATUS_SUCCESS, receiver != null ? receiver : "");
            setDocumentFiles(d);
            // No mail goes out; sending the offer only redraws it, records a successful action and
            // logs the address from the saved mail field.
            System.out.println("[policyserver] Price offer " + d.id + " sent to " + d.fields.get("mail"));
            return links;
        });

        // Agent sends with uploaded files
        on("POST", "agent/send/fax-email/{token}", r -> {
            JsonObject agent = r.agent();
            Doc d = sendBundle(r, agent, FAX_EMAIL, "files", new String[]{"name", "email", "phone"});
            addAction(agent, d, TYPE_FAX_EMAIL, STATUS_SUCCESS, d.fields.get("name"));
            setUploadFiles(d);
            // Nothing is faxed or e-mailed; the bundle is only stored, recorded as a successful
            // action and logged.
            System.out.println("[policyserver] Fax/e-mail " + d.id + " to " + d.fields.get("phone") + " / "
                    + d.fields.get("email") + " with " + d.files.size() + " file(s)");
            return urls(r, d.files); // UploadedDocs: the stored files' URLs
        });
        on("POST", "sign/send-document/{token}", r -> {
            JsonObject agent = r.agent();
            Doc d = sendBundle(r, agent, SEND_TO_SIGN, "documents", new String[]{"name", "email", "phone", "signature_height"});
            for (Multipart.Part p : r.parts()) {
                if (p.name.startsWith("location[") && p.filename == null) d.fields.put(p.name, p.text().trim());
            }
            addAction(agent, d, TYPE_TO_SIGN, STATUS_TO_SIGN, d.fields.get("name"));
            setUploadFiles(d);
            // The documents are not delivered to anyone; they are only stored, recorded as an
            // action in the to-sign status and logged.
            System.out.println("[policyserver] " + d.files.size() + " document(s) sent to " + d.fields.get("email") + " for signing");
            return object("id", d.id);
        });
    }

    // ---------------------------------------------------------------- endpoint helpers

    private JsonArray companies(Req r) {
        JsonArray list = new JsonArray();
        for (JsonElement e : data.getAsJsonArray("companies")) {
            JsonObject c = e.getAsJsonObject();
            JsonObject o = new JsonObject();
            o.add("id", c.get("id"));
            o.addProperty("name", str(c, "name"));
            o.addProperty("logo", r.base() + str(c, "logo"));
            list.add(o);
        }
        return list;
    }

    /** The entries of a data table whose key equals value (all when key is null), with only the given keys. */
    private JsonArray select(String table, String key, String value, String... keys) {
        JsonArray list = new JsonArray();
        for (JsonElement e : data.getAsJsonArray(table)) {
            JsonObject row = e.getAsJsonObject();
            if (key != null && !str(row, key).equals(value)) continue;
            JsonObject o = new JsonObject();
            for (String k : keys) o.add(k, row.has(k) ? row.get(k) : null);
            list.add(o);
        }
        return list;
    }

    private JsonObject user(JsonObject a, String base) {
        JsonObject u = new JsonObject();
        u.add("id", a.get("id"));
        for (String key : USER_KEYS) {
            String v = str(a, key);
            u.addProperty(key, key.equals("logo") && !v.isEmpty() ? base + v : v);
        }
        return u;
    }

    private JsonObject agentByEmail(String email) {
        for (JsonObject a : agents) {
            if (email != null && str(a, "email").equalsIgnoreCase(email.trim())) return a;
        }
        return null;
    }

    /** 403 once one more fax would pass the agent's total; otherwise counts it. */
    private void countFax(JsonObject agent) {
        int sent = number(str(agent, "faxes_sent")), total = number(str(agent, "faxes_total"));
        if (sent + 1 > total) throw new Fail(403, "fax quota used: " + sent + " of " + total);
        agent.addProperty("faxes_sent", String.valueOf(sent + 1));
    }

    private Doc newDoc(String kind, String agent) {
        Doc d = new Doc(nextDocId++, kind, agent);
        docs.put(d.id, d);
        return d;
    }

    /** The document named in the path; 404 when unknown, of another kind, or another agent's. */
    private Doc doc(Req r, String kind, JsonObject agent) {
        if (agent == null) r.token();
        String id = r.path.containsKey("document") ? r.path("document")
                : r.path.containsKey("documentId") ? r.path("documentId") : r.path("id");
        Doc d = id.matches("\\d{1,9}") ? docs.get(Integer.parseInt(id)) : null;
        if (d == null || !d.kind.equals(kind) || (agent != null && !str(agent, "email").equalsIgnoreCase(d.agent))) {
            throw new Fail(404, "unknown document " + id);
        }
        return d;
    }

    /** Stores the query values sent for the keys and answers the stored values of those keys. */
    private JsonObject save(Req r, Doc d, String... keys) {
        for (String key : keys) {
            if (r.query.containsKey(key)) d.fields.put(key, r.query(key));
        }
        return echo(d, keys);
    }

    private JsonObject echo(Doc d, String... keys) {
        JsonObject o = new JsonObject();
        for (String key : keys) o.addProperty(key, d.fields.get(key));
        return o;
    }

    /** A new fax/e-mail or send-to-sign bundle from the multipart text parts and the files filePrefix[i]. */
    private Doc sendBundle(Req r, JsonObject agent, String kind, String filePrefix, String[] textParts) throws IOException {
        List<Multipart.Part> files = new ArrayList<>();
        for (Multipart.Part p : r.parts()) {
            if (p.name.startsWith(filePrefix + "[") && p.filename != null && p.data.length > 0) files.add(p);
        }
        if (files.isEmpty()) throw new Fail(422, "no " + filePrefix + "[i] file sent");
        String email = r.text("email");
        if (email == null || email.trim().isEmpty()) throw new Fail(422, "email is required");
        countFax(agent);
        Doc d = newDoc(kind, str(agent, "email"));
        for (String key : textParts) d.fields.put(key, r.text(key) == null ? "" : r.text(key));
        for (Multipart.Part p : files) d.fields.put(p.name, r.base() + "files/" + keep(d, p));
        return d;
    }

    /** Stores the signature, redraws the document with it and answers its links. */
    private JsonObject sign(Req r, Doc d, JsonObject agent) throws IOException {
        if (r.isMultipart() || agent == null) { // only the agent may sign without sending a file
            Multipart.Part p = r.part("signature");
            if (p == null || p.data.length == 0) throw new Fail(422, "no signature file sent");
            d.signature = store(p);
            d.fields.put("signature", r.base() + "files/" + d.signature);
        }
        d.fields.put("signed_at", now());
        JsonObject links = render(r, d);
        if (agent != null) {
            if (d.action == null) addAction(agent, d, TYPE_CANCELLATION, STATUS_SUCCESS, customerName(d));
            d.action.status = STATUS_SUCCESS;
            d.action.signatureDate = now();
            setDocumentFiles(d);
        }
        return links;
    }

    /** Draws the document from its saved fields (and signature) as a new PNG and PDF; answers their URLs. */
    private JsonObject render(Req r, Doc d) throws IOException {
        String name = "doc-" + d.id + "-" + (nextFileId++);
        List<String> lines = new ArrayList<>();
        for (Map.Entry<String, String> e : d.fields.entrySet()) lines.add(e.getKey() + ": " + e.getValue());
        String title = (d.kind.equals(PRICE_OFFER) ? "Price offer " : "Policy cancellation request ") + d.id;
        Render.document(filesDir.resolve(name + ".png"), filesDir.resolve(name + ".pdf"), title, lines,
                d.signature == null ? null : filesDir.resolve(d.signature));
        d.files.removeIf(f -> f.startsWith("doc-"));
        d.files.add(name + ".pdf");
        d.files.add(name + ".png");
        return object("pdf", r.base() + "files/" + name + ".pdf", "png", r.base() + "files/" + name + ".png");
    }

    private void addAction(JsonObject agent, Doc d, String type, String status, String receiver) {
        Action a = new Action(nextActionId++, str(agent, "email"), d.id, type, receiver == null ? "" : receiver, now());
        a.status = status;
        a.sendDate = a.createdAt;
        actions.add(a);
        d.action = a;
    }

    /** Action files of a generated document: its newest PDF and PNG. */
    private void setDocumentFiles(Doc d) {
        d.action.pdf.clear();
        d.action.png.clear();
        for (String f : d.files) (f.endsWith(".pdf") ? d.action.pdf : d.action.png).add(f);
    }

    /** Action files of uploads: images as PNG files, PDFs as PDF files plus a PNG of their first page. */
    private void setUploadFiles(Doc d) {
        for (String f : d.files) {
            Path file = filesDir.resolve(f);
            String preview = "p" + (nextFileId++) + "-" + f + ".png";
            if (Render.isImage(file)) {
                d.action.png.add(f);
            } else if (Render.pdfPreview(file, filesDir.resolve(preview))) {
                d.action.pdf.add(f);
                d.action.png.add(preview);
            }
        }
    }

    private static String customerName(Doc d) {
        String first = d.fields.get("first_name"), last = d.fields.get("last_name");
        return ((first == null ? "" : first) + " " + (last == null ? "" : last)).trim();
    }

    /** Keeps an uploaded file with the document; answers its stored name. */
    private String keep(Doc d, Multipart.Part p) throws IOException {
        String name = store(p);
        d.files.add(name);
        return name;
    }

    /** Writes an uploaded file into the files directory; answers its name there ("u<id>-<file name>"). */
    private String store(Multipart.Part p) throws IOException {
        String original = p.filename == null || p.filename.isEmpty() ? p.name : p.filename;
        String name = "u" + (nextFileId++) + "-" + original.replaceAll("[^A-Za-z0-9._]", "_");
        Files.write(filesDir.resolve(name), p.data);
        return name;
    }

    private void drawLogo(String path, String label) throws IOException {
        if (path.startsWith("files/")) Render.logo(filesDir.resolve(path.substring(6)), label);
    }

    private static JsonArray urls(Req r, List<String> names) {
        JsonArray list = new JsonArray();
        for (String n : names) list.add(r.base() + "files/" + n);
        return list;
    }

    /** A JSON object from key, value pairs (numbers stay numbers, null stays null). */
    private static JsonObject object(Object... pairs) {
        JsonObject o = new JsonObject();
        for (int i = 0; i < pairs.length; i += 2) o.add((String) pairs[i], GSON.toJsonTree(pairs[i + 1]));
        return o;
    }

    private static String str(JsonObject o, String key) {
        JsonElement e = o.get(key);
        return e == null || e.isJsonNull() ? "" : e.getAsString();
    }

    private static int number(String s) {
        try {
            return Integer.parseInt(s.trim());
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    private static String now() {
        return LocalDateTime.now().format(TIME);
    }

    // ---------------------------------------------------------------- HTTP

    /** One request: path parameters, query values, body, multipart parts. */
    private final class Req {
        final HttpExchange exchange;
        final Map<String, String> path = new HashMap<>();
        final Map<String, String> query;
        final byte[] body;
        private List<Multipart.Part> parts;

        Req(HttpExchange exchange, Map<String, String> query, byte[] body) {
            this.exchange = exchange;
            this.query = query;
            this.body = body;
        }

        /** This server's base URL as the client reached it. */
        String base() {
            String host = exchange.getRequestHeaders().getFirst("Host");
            return host == null || host.isEmpty() ? baseUrl() : "http://" + host + "/";
        }

        String path(String name) {
            return path.get(name);
        }

        String query(String name) {
            return query.get(name);
        }

        /** A value of a form-encoded body. */
        String form(String name) {
            return parseQuery(new String(body, StandardCharsets.UTF_8)).get(name);
        }

        /** The token in the path; 401 unless GET token handed it out. */
        String token() {
            String token = path.get("token");
            if (token == null || !tokens.containsKey(token)) throw new Fail(401, "unknown token");
            return token;
        }

        /** The agent logged in with the token in the path; 401 when none. */
        JsonObject agent() {
            JsonObject a = agentByEmail(tokens.get(token()));
            if (a == null) throw new Fail(401, "no agent is logged in with this token");
            return a;
        }

        boolean isMultipart() {
            return Multipart.boundary(exchange.getRequestHeaders().getFirst("Content-Type")) != null;
        }

        List<Multipart.Part> parts() {
            if (parts == null) {
                String boundary = Multipart.boundary(exchange.getRequestHeaders().getFirst("Content-Type"));
                if (boundary == null) throw new Fail(400, "multipart/form-data body expected");
                try {
                    parts = Multipart.parse(body, boundary);
                } catch (IllegalArgumentException e) {
                    throw new Fail(400, e.getMessage());
                }
            }
            return parts;
        }

        Multipart.Part part(String name) {
            for (Multipart.Part p : parts()) {
                if (p.name.equals(name)) return p;
            }
            return null;
        }

        String text(String name) {
            Multipart.Part p = part(name);
            return p == null ? null : p.text();
        }
    }

    private void exchange(HttpExchange ex) throws IOException {
        try {
            byte[] body = readAll(ex.getRequestBody());
            int status = 200;
            JsonObject answer = new JsonObject();
            try {
                List<String> segments = new ArrayList<>();
                for (String s : ex.getRequestURI().getRawPath().split("/")) {
                    if (!s.isEmpty()) segments.add(decode(s.replace("+", "%2B")));
                }
                if (segments.size() == 2 && segments.get(0).equals("files") && ex.getRequestMethod().equals("GET")) {
                    serveFile(ex, segments.get(1));
                    return;
                }
                JsonElement result;
                synchronized (this) {
                    result = dispatch(ex, segments, body);
                }
                answer.add("response", result);
            } catch (Fail f) {
                status = f.code;
                answer.addProperty("error", f.getMessage());
            } catch (RuntimeException e) {
                e.printStackTrace();
                status = 500;
                answer.addProperty("error", String.valueOf(e));
            }
            send(ex, status, "application/json; charset=utf-8", GSON.toJson(answer).getBytes(StandardCharsets.UTF_8));
            System.out.println("[policyserver] " + ex.getRequestMethod() + " " + ex.getRequestURI().getRawPath() + " -> " + status);
        } finally {
            ex.close();
        }
    }

    private JsonElement dispatch(HttpExchange ex, List<String> segments, byte[] body) throws IOException {
        requestLines.add(ex.getRequestMethod() + " " + ex.getRequestURI());
        boolean pathKnown = false;
        for (Route route : routes) {
            if (route.pattern.length != segments.size()) continue;
            Req r = new Req(ex, parseQuery(ex.getRequestURI().getRawQuery()), body);
            boolean match = true;
            for (int i = 0; i < route.pattern.length && match; i++) {
                String p = route.pattern[i];
                if (p.startsWith("{")) r.path.put(p.substring(1, p.length() - 1), segments.get(i));
                else match = p.equals(segments.get(i));
            }
            if (!match) continue;
            pathKnown = true;
            Object[] given = this.given.get(String.join("/", route.pattern));
            if (given != null && route.method.equals(ex.getRequestMethod())) {
                if ((int) given[0] != 200) throw new Fail((int) given[0], "answering as a test asked");
                return new JsonParser().parse((String) given[1]);
            }
            if (route.method.equals(ex.getRequestMethod())) return route.handler.handle(r);
        }
        throw new Fail(pathKnown ? 405 : 404, "no such endpoint: " + ex.getRequestMethod() + " /" + String.join("/", segments));
    }

    private void serveFile(HttpExchange ex, String name) throws IOException {
        Path file = filesDir.resolve(name);
        if (!name.matches("[A-Za-z0-9._-]+") || name.startsWith(".") || !Files.isRegularFile(file)) {
            send(ex, 404, "application/json; charset=utf-8", "{\"error\":\"no such file\"}".getBytes(StandardCharsets.UTF_8));
            return;
        }
        byte[] bytes = Files.readAllBytes(file);
        String head = new String(bytes, 0, Math.min(bytes.length, 8), StandardCharsets.ISO_8859_1);
        String type = head.startsWith("\u0089PNG") ? "image/png" : head.startsWith("\u00ff\u00d8") ? "image/jpeg"
                : head.startsWith("GIF8") ? "image/gif" : head.startsWith("%PDF") ? "application/pdf"
                : "application/octet-stream";
        send(ex, 200, type, bytes);
    }

    private static void send(HttpExchange ex, int status, String type, byte[] bytes) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(bytes);
        }
    }

    private static Map<String, String> parseQuery(String raw) {
        Map<String, String> query = new LinkedHashMap<>();
        if (raw == null || raw.isEmpty()) return query;
        for (String pair : raw.split("&")) {
            if (pair.isEmpty()) continue;
            int eq = pair.indexOf('=');
            query.put(decode(eq < 0 ? pair : pair.substring(0, eq)), eq < 0 ? "" : decode(pair.substring(eq + 1)));
        }
        return query;
    }

    private static String decode(String s) {
        try {
            return URLDecoder.decode(s, "UTF-8");
        } catch (UnsupportedEncodingException | IllegalArgumentException e) {
            throw new Fail(400, "bad URL encoding: " + s);
        }
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[16384];
        for (int n; (n = in.read(buffer)) > 0; ) out.write(buffer, 0, n);
        return out.toByteArray();
    }
}
