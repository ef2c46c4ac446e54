/*
 * Robolectric tests for the SimpleHttpClient singleton. Each request is preceded by a session
 * check against the URL in the saved session cookie, and outcomes are mapped to CompletionStatus
 * values. Logging redacts a given secret in URLs. Loopback clients answer fixed codes per URL and
 * append every request to requests. Because INSTANCE is shared, an @After step puts a real
 * OkHttpClient back through reflection so one test's loopback cannot leak into the next.
 */
package com.ixravio.healthelife_android.libraries.hlwebviewlibrary.service;

import static com.ixravio.healthelife_android.libraries.hlwebviewlibrary.service.CompletionStatus.*;
import static org.junit.Assert.*;

import android.content.Context;

import androidx.test.core.app.ApplicationProvider;

import com.ixravio.healthelife_android.libraries.hlcommonslib.sharedPreferences.HLSharePreference;
import com.ixravio.healthelife_android.libraries.hlwebviewlibrary.util.NRLogger;

import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

import java.io.IOException;
import java.net.SocketTimeoutException;
import java.util.*;

import kotlin.Pair;
import okhttp3.*;
import okhttp3.mockwebserver.*;

@RunWith(RobolectricTestRunner.class)
public class SimpleHttpClientTest {
    /**
     * SESSION is the URL the saved cookie names; API carries key=pw, where pw is the secret that
     * some calls ask to redact.
     */
    private static final String SESSION = "https://s.test/session", API = "https://s.test/api?key=pw";
    private final Context context = ApplicationProvider.getApplicationContext();
    private final SimpleHttpClient client = SimpleHttpClient.INSTANCE;
    private final Vector<Request> requests = new Vector<>();
    private final OkHttpClient http = new OkHttpClient();

    @Before
    public void signIn() {
        // The cookie value has spaces and a Path attribute, yet the first request goes exactly to
        // SESSION, so these are trimmed off.
        HLSharePreference.setSessionCookie("hl-session= " + SESSION + " ; Path=/", context);
    }

    @After
    public void realClient() throws Exception {
        var field = SimpleHttpClient.class.getDeclaredField("httpClient");
        field.setAccessible(true);
        field.set(client, http);
    }

    /**
     * SESSION answers sessionCode and API answers apiCode.
     */
    private void answer(int sessionCode, int apiCode) {
        client.setLoopbackClientFromUrlHttpCodePairs(Arrays.asList(new Pair<>(SESSION, sessionCode), new Pair<>(API, apiCode)), requests);
    }

    private String log() {
        return ShadowLog.getLogsForTag("HLLogger").get(0).msg;
    }

    @Test
    public void getAfterSessionCheck() {
        answer(200, 200);
        // The last argument is the secret, which is why the logged URL shows key=[REDACTED].
        var result = client.sendGet(context, API, Map.of("Accept", "x"), "pw");
        assertEquals(SUCCESS, result.getCompletionStatus());
        assertNotNull(result.getResponse());
        // The session check is sent first, then the API request.
        assertEquals(SESSION + API, requests.get(0).url() + "" + requests.get(1).url());
        assertEquals("x", requests.get(1).header("Accept"));
        assertTrue(log().startsWith("http response {method=GET, url=https://s.test/api?key=[REDACTED], code=200}"));
    }

    @Test
    public void postNon2xx() throws Exception {
        answer(200, 500);
        // With a null secret, the logged URL keeps key=pw.
        var result = client.sendPost(context, API, Map.of("Cookie", "c"), RequestBody.create("{}", null), null);
        assertEquals(SERVER_ERROR, result.getCompletionStatus());
        assertNull(result.getResponse());
        assertEquals("POST c", requests.get(1).method() + " " + requests.get(1).header("Cookie"));
        assertTrue(log().contains("key=pw, code=500"));
        var server = new MockWebServer(); // answers closed: one idle connection
        server.enqueue(new MockResponse().setBody("x"));
        server.enqueue(new MockResponse().setResponseCode(404).setBody("x"));
        // The cookie now names the mock server's /s, so the session check takes the 200 and /a
        // takes the 404.
        HLSharePreference.setSessionCookie("s=" + server.url("/s"), context);
        realClient();
        client.sendGet(context, server.url("/a") + "", null, null);
        assertEquals("1 1", http.connectionPool().connectionCount() + " " + http.connectionPool().idleConnectionCount());
        server.close();
    }

    @Test
    public void expiredOrMissingSession() {
        // A 401 session check returns SESSION_EXPIRED without sending the API request, leaving one
        // request.
        answer(401, 200);
        assertEquals(SESSION_EXPIRED, client.sendGet(context, API, null, null).getCompletionStatus());
        assertEquals(1, requests.size());
        answer(500, 200);
        assertEquals(SESSION_EXPIRED, client.checkSessionCookie(context, null));
        // Trace of the count: the 401 case leaves 1, checkSessionCookie adds its check for 2, and
        // with no cookie sendGet sends nothing, so 2 remains.
        HLSharePreference.clearSessionCookie(context);
        assertEquals(SESSION_EXPIRED, client.sendGet(context, API, null, null).getCompletionStatus());
        assertEquals(2, requests.size());
    }

    @Test
    public void networkErrorAndStatusRules() {
        // A socket timeout maps to NETWORK_ERROR, while a non-network throwable such as
        // IllegalStateException maps to UNKNOWN_ERROR.
        client.setLoopbackClient(new SocketTimeoutException());
        assertEquals(NETWORK_ERROR, client.sendGet(context, API, null, "pw").getCompletionStatus());
        assertEquals(UNKNOWN_ERROR, fromNetworkThrowable(new IllegalStateException()));
        // 299 is still SUCCESS, 300 is SERVER_ERROR, and 403 counts as an expired session like
        // 401.
        assertEquals(Arrays.asList(SUCCESS, SERVER_ERROR, SESSION_EXPIRED), Arrays.asList(fromHttpStatus(299), fromHttpStatus(300), fromHttpStatus(403)));
        NRLogger.log(new Request.Builder().url(API).build(), new IOException("down"), "pw");
        assertTrue(log().startsWith("http error {method=GET, url=https://s.test/api?key=[REDACTED], hl_error=down}"));
    }
}
