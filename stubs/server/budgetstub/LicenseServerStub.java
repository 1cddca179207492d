// Stand-in for the licence server of WSRequest.getLicense, used by the tests and the start command
// only; not part of the app. It refuses every request, never grants a licence. Its key store is the
// JKS the JVM trusts (-Djavax.net.ssl.trustStore/-Password); -Djdk.net.hosts.file maps license.example.
package budgetstub;

import com.sun.net.httpserver.*;
import java.io.*;
import java.net.*;
import java.nio.charset.StandardCharsets;
import java.security.KeyStore;
import javax.net.ssl.*;
import org.json.*;

public final class LicenseServerStub {
    public static final String URL = "https://license.example/WS/AppsApiServiceRF/AppsApiServiceRF.svc/get_license";
    /** JVM-wide mark: a copy of this class in another class loader (Robolectric sandbox) reuses the server. */
    private static final String RUNNING = "budgetstub.license.running";

    private LicenseServerStub() {}

    /** Starts the HTTPS server on 127.0.0.1:443 unless it already runs in this JVM. Returns the licence URL. */
    public static synchronized String start() throws Exception {
        synchronized (System.getProperties()) {
            if (System.getProperty(RUNNING) != null) return URL;
            String store = System.getProperty("javax.net.ssl.trustStore");
            char[] pw = System.getProperty("javax.net.ssl.trustStorePassword", "").toCharArray();
            if (store == null) throw new IllegalStateException("-Djavax.net.ssl.trustStore is not set");
            KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
            kmf.init(KeyStore.getInstance(new File(store), pw), pw);
            SSLContext ssl = SSLContext.getInstance("TLS");
            ssl.init(kmf.getKeyManagers(), null, null);
            HttpsServer s = HttpsServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 443), 0);
            s.setHttpsConfigurator(new HttpsConfigurator(ssl));
            s.createContext(URL.substring(23), LicenseServerStub::handle);
            s.start();
            System.setProperty(RUNNING, "true");
            return URL;
        }
    }

    private static void handle(HttpExchange ex) throws IOException {
        String user = "", pass = "";
        try {
            JSONObject req = new JSONObject(new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
            user = req.optString("UserName");
            pass = req.optString("Pass");
        } catch (JSONException ignored) {
        }
        String msg = user.isEmpty() || pass.isEmpty() ? "UserName and Pass are required"
                : "No licence is issued to user '" + user + "' for this application";
        BudgetServiceStub.respond(ex, "POST".equals(ex.getRequestMethod()) ? 200 : 405, BudgetServiceStub.fail(msg));
    }
}
