// Job L1
package com.miretix.okhttplib;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;

import com.sun.net.httpserver.Headers;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.net.InetSocketAddress;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.TreeMap;
import java.util.TreeSet;
import java.util.concurrent.ConcurrentHashMap;
import java.util.function.BooleanSupplier;

import okhttp3.Call;
import okio.Okio;

@RunWith(RobolectricTestRunner.class)
public class OkhttpJobTest {
    /**
     * The shape of the server's JSON. The listener registered in setUp parses replies into it and
     * hands data on.
     */
    public static class Resp {
        public int code;
        public String data;
    }

    /**
     * Byte i holds i cast to byte, so the values wrap every 256. The file is served whole or from
     * a Range offset.
     */
    static final byte[] FILE = new byte[3000];
    /**
     * Written by the server's handler thread, with one line per path that keeps only the last
     * request to it.
     */
    final Map<String, String> requests = new ConcurrentHashMap<>();
    /**
     * A TreeMap, so toString lists results by name; the first test compares that string as a
     * whole.
     */
    final Map<String, String> results = new TreeMap<>();
    /**
     * Total and done from the latest onProgress call.
     */
    final long[] progress = new long[2];
    /**
     * The value the listener's onError returns. False turns an unparsable reply into an error for
     * the caller, and true turns it into a success.
     */
    boolean parseErrorIsSuccess;
    HttpServer server;
    Context app = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() throws Exception {
        // FILE is static and refilled before each test.
        for (int i = 0; i < FILE.length; i++) FILE[i] = (byte) i;
        // Each test gets a fresh server on a free port, and its one context catches every path.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", this::serve);
        server.start();
        OkhttpParam.setHost("http://127.0.0.1:" + server.getAddress().getPort());
        // The listener decides every outcome: a parsed reply succeeds only when code is 0.
        OkhttpManager.addResponse(new OkhttpResponseListener<Resp>(Resp.class, "data") {
            public boolean onResponse(String url, String raw, Resp resp) { return resp.code == 0; }
            public boolean onError(String url, String raw, String message) { return parseErrorIsSuccess; }
        });
    }

    @After
    public void tearDown() {
        // Static settings are reset so nothing carries into the next test: the listener, the
        // client builder, the token, the host and the X-App header.
        server.stop(0);
        OkhttpManager.responseListener = null;
        OkhttpManager.clientBuilder = null;
        OkhttpParam.clearToken();
        OkhttpParam.setHost(null);
        // X-App is removed through a fresh param's header map, and the later tests expect null for
        // it on the server.
        new OkhttpParam("").getHeaderMap().remove("X-App");
    }

    void serve(HttpExchange ex) throws java.io.IOException {
        String path = ex.getRequestURI().getPath();
        Headers in = ex.getRequestHeaders();
        // Records method, URI, body, X-App, Cookie and Range separated by single spaces, with null
        // for a missing header. An empty GET body therefore shows as two spaces in a row. Cookie
        // values are sorted, so the line does not depend on send order.
        requests.put(path, ex.getRequestMethod() + " " + ex.getRequestURI() + " " + Okio.buffer(Okio.source(ex.getRequestBody())).readUtf8()
                + " " + in.getFirst("X-App") + " " + (in.containsKey("Cookie") ? String.join("; ", new TreeSet<>(in.get("Cookie"))) : null) + " " + in.getFirst("Range"));
        // Every reply echoes the request method as data, with code 1 only for /fail.
        byte[] out = ("{\"code\":" + (path.equals("/fail") ? 1 : 0) + ",\"data\":\"" + ex.getRequestMethod() + "\"}").getBytes();
        // /bad replies with text that is not JSON.
        if (path.equals("/bad")) out = "<html>".getBytes();
        if (path.equals("/login")) ex.getResponseHeaders().add("Set-Cookie", "sid=42");
        if (path.equals("/lang")) ex.getResponseHeaders().add("Set-Cookie", "lang=zh; Path=/; HttpOnly");
        // Max-Age=0 tells the client to drop sid.
        if (path.equals("/logout")) ex.getResponseHeaders().add("Set-Cookie", "sid=; Max-Age=0");
        if (path.equals("/file.bin")) {
            // Non-digits are stripped from the Range header, so bytes=1000- gives 1000, and the
            // file is sent from that offset.
            out = Arrays.copyOfRange(FILE, Integer.parseInt(in.getFirst("Range").replaceAll("\\D", "")), FILE.length);
        }
        if (path.equals("/whole.bin")) out = FILE; // a server that ignores the range
        // 206 for the ranged file, 404 for /gone.bin, and 200 for everything else.
        int status = path.equals("/file.bin") ? 206 : path.equals("/gone.bin") ? 404 : 200;
        // For /cut the declared length is one byte more than is written, so the client's read ends
        // short.
        ex.sendResponseHeaders(status, path.equals("/cut") ? out.length + 1 : out.length);
        ex.getResponseBody().write(out);
        ex.close();
    }

    /**
     * Records ok: plus the data string, or err: plus the exception message, under the given name.
     */
    OkhttpCallback.Callback cb(final String name) {
        return new OkhttpCallback.Callback() {
            public void onSuccess(String json, String data) { results.put(name, "ok:" + data); }
            public void onError(Call call, Exception e) { results.put(name, "err:" + e.getMessage()); }
        };
    }

    /**
     * Records the saved path, or err: and the exception, under DL, and keeps the latest progress
     * pair.
     */
    OkhttpCallback.DownloadResult download() {
        return new OkhttpCallback.DownloadResult() {
            public void onProgress(long total, long done) { progress[0] = total; progress[1] = done; }
            public void onSuccess(File file, String path) { results.put("DL", path); }
            public void onError(Call call, Exception e) { results.put("DL", "err:" + e); }
        };
    }

    /**
     * Up to 1000 rounds 10 ms apart (about 10 seconds), idling the main looper first so that
     * callbacks posted there run. On failure the message shows all results so far.
     */
    void await(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 1000 && !done.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        assertTrue(results.toString(), done.getAsBoolean());
    }

    @Test
    public void everyFormReachesTheServerAndAnswersOnMain() throws Exception {
        // Header and token are static settings that every following request carries.
        OkhttpParam.addHeader("X-App", "fv");
        OkhttpParam.setToken("token", "t1", false);
        HashMap<String, Object> signed = new HashMap<>();
        signed.put("q", "1");
        // The signature is computed over q alone and then sent next to q.
        String sign = OkhttpParam.getSign("key", signed);
        // Paths with and without a leading slash both reach /api/get and /api/post.
        OkhttpManager.ok().get(new OkhttpParam("api/get").addParams("q", "1").addParams("sign", sign), cb("GET"));
        OkhttpManager.ok().post(new OkhttpParam("/api/post").addParams("q", "2"), cb("POST"));
        // way runs from PUT to PATCH, and %d writes it into the path. The expected W3, W4 and W5
        // mean PUT is 3, DELETE 4 and PATCH 5.
        for (int way = HttpMethod.PUT; way <= HttpMethod.PATCH; way++) {
            OkhttpManager.ok().request(way, new OkhttpParam("api/%d", way).addParams("q", way), cb("W" + way));
        }
        // getSync blocks, so it runs on its own thread and is joined before the wait.
        Thread sync = new Thread(() -> OkhttpManager.ok().getSync(new OkhttpParam("api/sync"), cb("SYNC")));
        sync.start();
        sync.join();
        await(() -> results.size() == 6);
        assertEquals("{GET=ok:GET, POST=ok:POST, SYNC=ok:GET, W3=ok:PUT, W4=ok:DELETE, W5=ok:PATCH}", results.toString());
        // q and sign may come in either order, and the token comes last. After the URI come an
        // empty body, fv, and no cookie or range.
        assertTrue(requests.get("/api/get").matches("GET /api/get\\?(q=1&sign=" + sign + "|sign=" + sign + "&q=1)&token=t1  fv null null"));
        // For POST the params and the token travel as a form body instead.
        assertEquals("POST /api/post q=2&token=t1 fv null null", requests.get("/api/post"));

        // usedCookieInterceptor adds two interceptors, and possibly not at once, so the wait is on
        // the count growing by two.
        int interceptors = OkhttpManager.clientBuilder.interceptors().size();
        OkhttpManager.usedCookieInterceptor(app);
        await(() -> OkhttpManager.clientBuilder.interceptors().size() == interceptors + 2);
        OkhttpManager.ok().get(new OkhttpParam("login"), cb("LOGIN"));
        await(() -> results.containsKey("LOGIN"));
        OkhttpManager.ok().get(new OkhttpParam("me"), cb("ME"));
        await(() -> results.containsKey("ME"));
        // The sid cookie set by /login comes back on /me, with no Range sent.
        assertTrue(requests.get("/me").endsWith(" sid=42 null"));

        File target = new File(app.getCacheDir(), "dl/file.bin");
        OkhttpManager.ok().downloadFile(new OkhttpParam("file.bin"), target.getPath(), download());
        await(() -> results.containsKey("DL"));
        assertEquals(target.getPath(), results.get("DL"));
        assertArrayEquals(FILE, Okio.buffer(Okio.source(target)).readByteArray());
        // Progress ends with total and done both at the full 3000 bytes.
        assertArrayEquals(new long[]{3000, 3000}, progress);
    }

    @Test
    public void listenerDecidesOutcomesAndDownloadResumes() throws Exception {
        // /fail parses but has code 1, so it fails with the raw body as its message. /bad does not
        // parse, and onError returns false.
        OkhttpManager.ok().get(new OkhttpParam("fail"), cb("FAIL"));
        OkhttpManager.ok().get(new OkhttpParam("bad"), cb("BAD"));
        await(() -> results.size() == 2);
        // With onError returning true, the same unparsable reply becomes a success with no data.
        parseErrorIsSuccess = true;
        OkhttpManager.ok().get(new OkhttpParam("bad"), cb("BAD2"));
        await(() -> results.size() == 3);
        assertEquals("err:{\"code\":1,\"data\":\"GET\"}", results.get("FAIL"));
        assertEquals("err:<html>", results.get("BAD"));
        assertEquals("ok:null", results.get("BAD2"));

        File target = new File(app.getCacheDir(), "part.bin");
        // With the first 1000 bytes already on disk, the download must ask for bytes=1000-, and
        // the total still counts all 3000.
        try (FileOutputStream out = new FileOutputStream(target)) {
            out.write(FILE, 0, 1000);
        }
        OkhttpManager.ok().downloadFile(new OkhttpParam("file.bin"), target.getPath(), download());
        await(() -> results.containsKey("DL"));
        assertTrue(requests.get("/file.bin").endsWith(" bytes=1000-"));
        assertArrayEquals(FILE, Okio.buffer(Okio.source(target)).readByteArray());
        assertArrayEquals(new long[]{3000, 3000}, progress);
    }

    @Test
    public void anOldDownloadListenerHearsNoLaterCall() throws Exception {
        // This download leaves progress at 3000/3000. The later GET must not call its listener
        // again.
        OkhttpManager.ok().downloadFile(new OkhttpParam("file.bin"), app.getCacheDir() + "/once.bin", download());
        await(() -> results.containsKey("DL"));
        OkhttpManager.ok().get(new OkhttpParam("api/get"), cb("GET"));
        await(() -> results.containsKey("GET"));
        assertArrayEquals(new long[]{3000, 3000}, progress);
    }

    @Test
    public void aBodyCutShortReachesTheCallerAsAnError() throws Exception {
        // The server promises one byte more than it sends.
        OkhttpManager.ok().get(new OkhttpParam("cut"), cb("CUT"));
        await(() -> results.containsKey("CUT"));
        assertTrue(results.get("CUT").startsWith("err:"));
    }

    @Test
    public void aGetWithoutParametersCarriesTheToken() throws Exception {
        OkhttpParam.setToken("token", "t1", false);
        OkhttpManager.ok().get(new OkhttpParam("api/user/info"), cb("INFO"));
        await(() -> results.containsKey("INFO"));
        // Even with no params, the token is added as the only query. The two spaces that follow
        // stand for the empty body.
        assertEquals("GET /api/user/info?token=t1  null null null", requests.get("/api/user/info"));
    }

    @Test
    public void cookiesAddUpAndGoOnlyToTheirHost() throws Exception {
        OkhttpManager.ok();
        OkhttpManager.usedCookieInterceptor(app);
        // Right after ok() builds the client, the count is expected to reach exactly 2, the two
        // cookie interceptors.
        await(() -> OkhttpManager.clientBuilder.interceptors().size() == 2);
        // The same server under the name localhost counts as a different host for cookies, and the
        // full URL is passed as the path.
        String other = "http://localhost:" + server.getAddress().getPort() + "/other";
        // In order: /login sets sid and /lang adds lang. /me should carry both, then /logout
        // expires sid. /bye should carry only lang, and the other host should get none.
        for (String path : new String[]{"login", "lang", "me", "logout", "bye", other}) {
            OkhttpManager.ok().get(new OkhttpParam(path), cb(path));
            await(() -> results.containsKey(path));
        }
        assertTrue(requests.get("/me").endsWith(" lang=zh; sid=42 null"));
        assertTrue(requests.get("/bye").endsWith(" lang=zh null"));
        assertTrue(requests.get("/other").endsWith(" null null null"));
    }

    @Test
    public void aResumedDownloadKeepsOnlyTheFile() throws Exception {
        File target = new File(app.getCacheDir(), "half.bin");
        // Each round starts from the same 1500-byte partial file. file.bin answers the range with
        // 206, whole.bin ignores it and sends everything with 200, and gone.bin answers 404.
        for (String path : new String[]{"file.bin", "whole.bin", "gone.bin"}) {
            try (FileOutputStream out = new FileOutputStream(target)) {
                out.write(FILE, 0, 1500);
            }
            results.clear();
            OkhttpManager.ok().downloadFile(new OkhttpParam(path), target.getPath(), download());
            await(() -> results.containsKey("DL"));
            boolean gone = path.equals("gone.bin");
            // After whole.bin the file must be exactly 3000 bytes, not the partial plus the whole.
            // After the 404 the partial file is kept as it was.
            assertArrayEquals(path, gone ? Arrays.copyOf(FILE, 1500) : FILE, Okio.buffer(Okio.source(target)).readByteArray());
            assertEquals(path, gone, results.get("DL").startsWith("err:"));
            if (!gone) assertArrayEquals(path, new long[]{3000, 3000}, progress);
        }
    }

    @Test
    public void paramsAndQueriesReadAsGiven() throws Exception {
        Locale locale = Locale.getDefault();
        // The Arabic default locale is set only while the %d path is built, and the path must
        // still end in /api/12.
        Locale.setDefault(Locale.forLanguageTag("ar"));
        OkhttpParam first = new OkhttpParam("api/%d", 12).addParams("q", 1);
        Locale.setDefault(locale);
        // A + in the token must be percent-encoded as %2B so the server does not read it as a
        // space.
        OkhttpParam.setToken("token", "a+b", false);
        // Spaces, & and = in a value are encoded, so the server sees one v parameter:
        // a%20b%26c%3Dd.
        OkhttpManager.ok().get(new OkhttpParam("api/q").addParams("v", "a b&c=d"), cb("Q"));
        // The int param reads back as the string 1.
        assertEquals("{q=1}", first.getParams(String.class).toString());
        assertTrue(first.getUrl().endsWith("/api/12"));
        await(() -> results.containsKey("Q"));
        assertEquals("GET /api/q?v=a%20b%26c%3Dd&token=a%2Bb  null null null", requests.get("/api/q"));
    }
}
