/*
 * Sends real requests through HttpClient to the stub server and checks what arrived there: the
 * host, the form fields the client adds and the login cookie. It also checks that a body in a
 * non-UTF-8 charset comes back as the right Java string.
 */
package app.http;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.nio.charset.Charset;
import java.util.Collections;

import stub.StubServer;
import stub.TestApp;

@RunWith(RobolectricTestRunner.class)
public class HttpClientTest {

    @Test
    public void connectionPostGoesToTheTestServerWithHostAndAccountCookie() throws Exception {
        StubServer server = TestApp.server();
        TestApp.login();
        // The route echoes the form's name field back, so the reply proves "a b", space included,
        // was encoded and decoded intact.
        server.route("echo.cloudbox", "/echo", r -> "{\"state\":true,\"name\":\"" + r.form.get("name") + "\"}");

        String json = HttpClient.doPostForm("https://echo.cloudbox.example/echo", Collections.singletonMap("name", "a b"), true);

        assertEquals("{\"state\":true,\"name\":\"a b\"}", json);
        StubServer.Request r = server.last("/echo");
        // The route is keyed "echo.cloudbox", but the URL's full host is what the server must have
        // seen.
        assertEquals("echo.cloudbox.example", r.host);
        // A form field the client adds by itself; the test only passed name.
        assertEquals("37.0.7", r.form.get("app_ver"));
        assertTrue(server.data.loggedIn(r));
    }

    @Test
    public void bodyInALegacyCharsetIsDecoded() throws Exception {
        StubServer server = TestApp.server();
        // Non-ASCII JSON encoded as GBK and served as text/plain with no charset parameter, so the
        // client has to find the charset itself.
        byte[] gbk = "{\"name\":\"\u6587\u4ef6\u5217\u8868\"}".getBytes(Charset.forName("GBK"));
        server.route("echo.cloudbox", "/gbk", r -> new StubServer.Response(200, "text/plain", gbk));

        String text = HttpClient.executeWithCharset(HttpClient.newRequest("https://echo.cloudbox.example/gbk", null));

        assertEquals("{\"name\":\"\u6587\u4ef6\u5217\u8868\"}", text);
    }
}
