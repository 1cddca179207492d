// Stand-in for the company's budget web service (dgsAuth, dgsBudget, dgsFiles), used by the tests
// and the start command only; not part of the app. Its data comes from stubs/server/budget-data.json.
package budgetstub;

import com.sun.net.httpserver.*;
import java.io.IOException;
import java.math.BigInteger;
import java.net.*;
import java.nio.charset.StandardCharsets;
import java.nio.file.*;
import java.security.MessageDigest;
import java.time.*;
import java.time.format.DateTimeFormatter;
import java.util.*;
import org.json.*;

public final class BudgetServiceStub {
    private static HttpServer server;
    private static JSONObject data;
    private static final Map<String, JSONObject> sessions = new HashMap<>();
    private static final Map<Integer, JSONObject> docs = new LinkedHashMap<>(), files = new HashMap<>();
    private static int nextDoc = 1, nextFile = 1;

    /**
     * Starts on 127.0.0.1, free port (if running: reloads data only), with stubs/server/budget-data.json
     * relative to the working directory; returns "http://127.0.0.1:PORT".
     */
    public static synchronized String start() throws IOException {
        Path dataFile = Paths.get("stubs/server/budget-data.json");
        try { data = new JSONObject(Files.readString(dataFile)); } catch (JSONException e) { throw new IOException(dataFile + ": " + e); }
        if (server == null) {
            server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
            server.createContext("/", BudgetServiceStub::handle);
            server.start();
        }
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    /** Forgets sessions, documents and files; numbering starts at 1 again. */
    public static synchronized void reset() { sessions.clear(); docs.clear(); files.clear(); nextDoc = nextFile = 1; }

    /** Holds a one-element document (date yyyyMMdd) as if another device had sent it; returns its server id. */
    public static synchronized int putDocument(String outerId, String objectId, String date, String seller, int elementId, double amount) {
        try {
            return register(new JSONObject().put("OuterId", outerId).put("BudgetObjectId", objectId).put("Date", date).put("TransactionName", seller)
                    .put("Items", new JSONArray().put(new JSONObject().put("Id", elementId).put("Amount", "" + amount))));
        } catch (JSONException e) { throw new IllegalArgumentException(e); }
    }

    /** The held documents (Documents_New form plus FileIds); read only. */
    public static synchronized List<JSONObject> documents() { return new ArrayList<>(docs.values()); }

    /** A stored file {Id, FileName, Ext, DefId, RefId, Note, ContentBase64} or null; read only. */
    public static synchronized JSONObject file(int id) { return files.get(id); }

    private static void handle(HttpExchange ex) throws IOException {
        int code = 200;
        String out, path = ex.getRequestURI().getPath();
        try {
            if (!path.matches("/Core/dgsAuth\\.svc/(auth|get_user_profile)|/Core/dgsFiles\\.svc/(add_file_content|get_image_content)"
                    + "|/Modules/dgsBudget\\.svc/(get_all_data|register_budget_usage_document|get_budget_usage_documents)")) {
                code = 404; out = fail("No such method: " + path);
            } else if (!ex.getRequestMethod().equals("POST")) { code = 405; out = fail("POST only"); }
            else {
                JSONObject req = new JSONObject(new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
                synchronized (BudgetServiceStub.class) { out = answer(path.substring(path.lastIndexOf('/') + 1), req).toString(); }
            }
        } catch (Exception e) { code = 400; out = fail("Bad request: " + e.getMessage()); }
        respond(ex, code, out);
    }

    /** Sends the JSON text with the status code; also the licence stand-in's answer. */
    static void respond(HttpExchange ex, int code, String out) throws IOException {
        byte[] b = out.getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        ex.sendResponseHeaders(code, b.length);
        ex.getResponseBody().write(b);
        ex.close();
    }

    static String fail(String msg) { return "{\"ResultStatus\":{\"IsOk\":false,\"Msg\":" + JSONObject.quote(msg) + "}}"; }

    private static JSONObject ok() throws JSONException { return new JSONObject("{\"ResultStatus\":{\"IsOk\":true,\"Msg\":\"\"}}"); }

    private static Object answer(String method, JSONObject req) throws Exception {
        JSONObject consumer = req.optJSONObject("Consumer");
        if (consumer == null) return fail("Consumer is missing");
        if (method.equals("auth")) {
            JSONArray users = data.getJSONArray("Users");
            for (int i = 0; i < users.length(); i++) {
                JSONObject u = users.getJSONObject(i);
                if (u.getString("UserName").equalsIgnoreCase(req.optString("UserName").trim())
                        && String.format("%032x", new BigInteger(1, MessageDigest.getInstance("MD5")
                            .digest(u.getString("Password").getBytes(StandardCharsets.UTF_8)))).equalsIgnoreCase(req.optString("Pass"))) {
                    String sid = UUID.randomUUID().toString();
                    sessions.put(sid, u);
                    return ok().put("Session", new JSONObject().put("Id", sid));
                }
            }
            return fail("Wrong user name or password");
        }
        JSONObject session = consumer.optJSONObject("Session"), user = sessions.get(session == null ? "" : session.optString("Id"));
        if (user == null) return fail("Session is not valid, please log in again");
        try {
            switch (method) {
                case "get_user_profile": return ok().put("Name", user.get("Name")).put("Surname", user.get("Surname"));
                case "get_all_data": return allData();
                case "register_budget_usage_document":
                    JSONObject doc = req.optJSONObject("PurchaseDocument");
                    return doc == null ? fail("PurchaseDocument is missing") : ok().put("ObjSnapshotId", register(doc));
                case "get_budget_usage_documents": return documents(req.optString("SnapshotId_List"));
                case "add_file_content": return ok().put("Id", addFile(req.optString("ContentBase64"), req.optString("FileName"),
                        req.optString("Ext"), req.optString("DefId"), req.optString("RefId"), req.optString("Note")));
                default: // get_image_content; Width and Height are ignored
                    JSONObject f = files.get(toInt(req.optString("ContentId")));
                    if (f == null) return fail("No file with id " + req.optString("ContentId"));
                    return ok().put("ContentBase64", f.get("ContentBase64")).put("FileName", f.get("FileName")).put("Ext", f.get("Ext"));
            }
        } catch (IllegalArgumentException e) { return fail(e.getMessage()); }
    }

    /** The data file's monthly amounts for each month from 2 before to 1 after the current one. */
    private static JSONObject allData() throws JSONException {
        JSONArray amounts = new JSONArray(), src = data.getJSONArray("BudgetAmounts");
        for (int i = 0; i < src.length(); i++) {
            JSONArray periods = new JSONArray();
            for (int m = -2; m <= 1; m++)
                periods.put(new JSONObject().put("PerNo", YearMonth.now().plusMonths(m).format(DateTimeFormatter.ofPattern("yyyyMM")))
                        .put("Amounts", src.getJSONObject(i).get("Amounts")));
            amounts.put(new JSONObject().put("ObjectId", src.getJSONObject(i).get("ObjectId")).put("Periods", periods));
        }
        JSONObject r = ok().put("BudgetAmounts", amounts);
        for (String k : new String[] {"Items", "ItemsGroups", "Objects"}) r.put(k, data.get(k));
        return r;
    }

    private static void check(boolean ok, String msg) { if (!ok) throw new IllegalArgumentException(msg); }

    private static boolean known(String list, String id) throws JSONException {
        JSONArray a = data.getJSONArray(list);
        for (int i = 0; i < a.length(); i++) if (a.getJSONObject(i).getString("Id").equals(id)) return true;
        return false;
    }

    private static int toInt(String s) {
        check(s.trim().matches("-?\\d{1,9}"), "Not an id: " + s);
        return Integer.parseInt(s.trim());
    }

    /** The held id for a known OuterId; else checks and stores the document and its File_N files under a new id. */
    private static int register(JSONObject d) throws JSONException {
        String outer = d.optString("OuterId"), obj = d.optString("BudgetObjectId"), date = d.optString("Date");
        check(!outer.isEmpty(), "OuterId is missing");
        for (Map.Entry<Integer, JSONObject> e : docs.entrySet()) if (e.getValue().getString("OuterId").equals(outer)) return e.getKey();
        check(known("Objects", obj), "Unknown budget object: " + obj);
        check(date.matches("\\d{8}.*"), "Date is not yyyyMMdd: " + date);
        JSONArray items = d.optJSONArray("Items"), outItems = new JSONArray();
        check(items != null && items.length() > 0, "Document has no items");
        for (int i = 0; i < items.length(); i++) {
            int id = toInt(items.getJSONObject(i).optString("Id"));
            String amount = items.getJSONObject(i).optString("Amount").trim();
            check(known("Items", "" + id), "Unknown budget element: " + id);
            check(amount.matches("-?\\d+(\\.\\d+)?"), "Bad amount: " + amount);
            outItems.put(new JSONObject().put("Id", id).put("Amount", Double.parseDouble(amount)));
        }
        int id = nextDoc++;
        JSONArray fileIds = new JSONArray();
        for (int n = 1; d.has("File_" + n); n++) {
            String name = d.optString("File_" + n + "_FileName", "receipt.jpg");
            int dot = name.lastIndexOf('.');
            fileIds.put(addFile(d.getString("File_" + n), dot > 0 ? name.substring(0, dot) : name, dot > 0 ? name.substring(dot + 1) : "jpg",
                    "PurchaseDocument", "" + id, ""));
        }
        docs.put(id, new JSONObject().put("Id", id).put("OuterId", outer).put("ObjectId", obj)
                .put("Date", date.substring(0, 8) + "000000 " + ZonedDateTime.now().format(DateTimeFormatter.ofPattern("xx")))
                .put("DocNo", d.optString("DocNo")).put("Note", d.optString("Note")).put("TransactionName", d.optString("TransactionName"))
                .put("Items", outItems).put("FileIds", fileIds));
        return id;
    }

    /** New: held documents the list lacks; Delete: listed ids not held (0 and "" are no id). */
    private static JSONObject documents(String list) throws JSONException {
        Set<Integer> listed = new LinkedHashSet<>();
        for (String p : list.split(";")) if (!p.isBlank() && toInt(p) > 0) listed.add(toInt(p));
        JSONArray fresh = new JSONArray(), gone = new JSONArray();
        for (Map.Entry<Integer, JSONObject> e : docs.entrySet()) if (!listed.contains(e.getKey())) fresh.put(e.getValue());
        for (int id : listed) if (!docs.containsKey(id)) gone.put(new JSONObject().put("Id", id));
        return ok().put("Documents_New", fresh).put("Documents_Delete", gone);
    }

    private static int addFile(String base64, String name, String ext, String defId, String refId, String note) throws JSONException {
        byte[] bytes = Base64.getMimeDecoder().decode(base64);
        check(bytes.length > 0, "File content is empty");
        files.put(nextFile, new JSONObject().put("Id", nextFile).put("FileName", name).put("Ext", ext).put("DefId", defId)
                .put("RefId", refId).put("Note", note).put("ContentBase64", Base64.getEncoder().encodeToString(bytes)));
        return nextFile++;
    }
}
