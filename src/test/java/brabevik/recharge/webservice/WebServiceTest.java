/*
 * Tests WebService against a real HTTP server started on the loopback address for each test, which
 * answers every request with a JSON echo of its method, query, content type and body. Each test
 * calls one WebService method with a tag and the shared listener, waits until the listener records
 * the outcome, then reads the echo to see what was sent. Paths ending in "missing" get a 404 so
 * the error path can be checked, and one test stops the server first to see a request that got no
 * reply. The last test calls VolleyErrorHelper directly with built Volley errors and no server.
 */
package brabevik.recharge.webservice;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.android.volley.AuthFailureError;
import com.android.volley.NetworkResponse;
import com.android.volley.ServerError;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Collections;
import java.util.HashMap;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import brabevik.recharge.BackendTest;
import brabevik.recharge.R;

/**
 * Each kind of WebService call reaches a local server, which echoes what it got, and the reply
 * reaches the RequestListener with its tag and status.
 */
@RunWith(RobolectricTestRunner.class)
public class WebServiceTest {
    private HttpServer server;
    private String url;
    /**
     * Filled by the listener: [0] is "success " or "error " followed by the tag, [1] the status
     * code, [2] the response text; JUnit makes a new instance per test, so it starts empty each
     * time.
     */
    private final String[] reply = new String[3];

    @Before
    public void startEchoServer() throws Exception {
        // Port 0 lets the system pick a free port, which is read back below to build the base URL.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
            // String.valueOf turns a missing header into the text "null" instead of failing the
            // echo.
            String type = String.valueOf(exchange.getRequestHeaders().getFirst("Content-Type"));
            JsonObject echo = new JsonObject();
            echo.addProperty("method", exchange.getRequestMethod());
            echo.addProperty("query", exchange.getRequestURI().getQuery());
            echo.addProperty("type", type);
            echo.addProperty("body", body);
            byte[] bytes = echo.toString().getBytes(StandardCharsets.UTF_8);
            // The content length is the byte length of the UTF-8 echo, not its character count.
            exchange.sendResponseHeaders(exchange.getRequestURI().getPath().endsWith("missing") ? 404 : 200, bytes.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(bytes);
            }
        });
        server.start();
        // Tests append page names to this base, which ends in a slash.
        url = "http://127.0.0.1:" + server.getAddress().getPort() + "/apk/";
    }

    @After
    public void stopEchoServer() {
        server.stop(0);
    }

    private final RequestListener listener = new RequestListener() {
        @Override
        public void onSuccessResponse(String tag, int code, String response) {
            reply[0] = "success " + tag;
            reply[1] = String.valueOf(code);
            reply[2] = response;
        }

        @Override
        public void onErrorResponse(String tag, int code, String response) {
            reply[0] = "error " + tag;
            reply[1] = String.valueOf(code);
            reply[2] = response;
        }
    };

    private JSONObject awaitReply(String kind) throws Exception {
        // await polls until the listener has written the first slot.
        BackendTest.await(() -> reply[0] != null);
        assertEquals(kind, reply[0]);
        // reply[2] must be JSON, which holds for the echo server; a reply that is not JSON would
        // make this throw.
        return new JSONObject(reply[2]);
    }

    private final Context context = RuntimeEnvironment.getApplication();

    private WebService service() {
        return WebService.getInstance(context);
    }

    @Test
    public void getReachesTheServerAndHandsOnItsReply() throws Exception {
        service().doRequestwithGET(context, "page.php?", url + "page.php?username=a&password=b", new HashMap<String, String>(), listener, false);
        JSONObject echo = awaitReply("success page.php?");
        assertEquals("200", reply[1]);
        assertEquals("GET", echo.getString("method"));
        // The query string reaches the server exactly as written in the URL.
        assertEquals("username=a&password=b", echo.getString("query"));
    }

    @Test
    public void anHttpErrorGoesToOnErrorResponseWithItsStatus() throws Exception {
        // The path ends in "missing", so the echo server answers 404 and the listener gets the
        // error callback with that status.
        service().doRequestwithGET(context, "missing", url + "missing", new HashMap<String, String>(), listener, false);
        awaitReply("error missing");
        assertEquals("404", reply[1]);
    }

    @Test
    public void postSendsTheJsonObjectAsTheBody() throws Exception {
        HashMap<String, String> headers = new HashMap<>();
        headers.put("Content-Type", "application/json");
        service().doRequestwithPOST(context, "post", url + "post.php", new JSONObject().put("amount", 50), headers, listener, false);
        JSONObject echo = awaitReply("success post");
        assertEquals("POST", echo.getString("method"));
        // The echoed body is itself parsed as JSON, which shows the object was sent whole as the
        // request body.
        assertEquals(50, new JSONObject(echo.getString("body")).getInt("amount"));
    }

    @Test
    public void multipartSendsTheFieldsAndTheFiles() throws Exception {
        File file = File.createTempFile("receipt", ".txt");
        // The file's contents are looked for in the echoed body below.
        Files.write(file.toPath(), "receipt-bytes".getBytes(StandardCharsets.UTF_8));
        HashMap<String, String> fields = new HashMap<>();
        fields.put("remarks", "paid");
        service().doMultipartObjectRequestWithPOST(context, "upload", url + "upload.php", "proof", Collections.singletonList(file), fields, listener, false);
        JSONObject echo = awaitReply("success upload");
        assertTrue(echo.getString("type").startsWith("multipart/form-data; boundary="));
        String body = echo.getString("body");
        // A plain field appears as its own part: the name line, a blank line, the value, then
        // CRLF.
        assertTrue(body, body.contains("name=\"remarks\"\r\n\r\npaid\r\n"));
        // Files go under the given part name, each with its own file name.
        assertTrue(body, body.contains("name=\"proof\"; filename=\"" + file.getName() + "\""));
        assertTrue(body, body.contains("receipt-bytes"));
    }

    @Test
    public void objectRequestHandsOnTheJsonReply() throws Exception {
        // With a null body the object request is still sent as a GET.
        service().doObjectRequest(context, url + "object.php", "object", null, listener, false);
        JSONObject echo = awaitReply("success object");
        assertEquals("GET", echo.getString("method"));
    }

    @Test
    public void aGetThatGotNoReplyReachesTheListener() throws Exception {
        // With the server stopped the connection fails, yet the listener still gets the error
        // callback, carrying status 204.
        server.stop(0);
        service().doRequestwithGET(context, "down", url + "down", new HashMap<String, String>(), listener, false);
        BackendTest.await(() -> reply[0] != null);
        assertEquals("error down", reply[0]);
        assertEquals("204", reply[1]);
    }

    @Test
    public void serverErrorsShowTheServersErrorTextOrElseAGenericMessage() {
        // A body with an "error" field yields that field's text as the message.
        NetworkResponse withText = new NetworkResponse(404, "{\"error\":\"No such recharge\"}".getBytes(StandardCharsets.UTF_8), false, 0, Collections.emptyList());
        assertEquals("No such recharge", VolleyErrorHelper.getMessage(new ServerError(withText), context));
        // A body that is not JSON falls back to the generic_error string.
        NetworkResponse plain = new NetworkResponse(401, "denied".getBytes(StandardCharsets.UTF_8), false, 0, Collections.emptyList());
        assertEquals(context.getString(R.string.generic_error), VolleyErrorHelper.getMessage(new AuthFailureError(plain), context));
    }
}
