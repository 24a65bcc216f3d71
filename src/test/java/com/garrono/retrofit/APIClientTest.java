/*
 * Exercises the client against a local mock server. The tests check that headers from RetrofitSdk
 * are applied per request, that a service follows a base URL set after the client was built, that
 * JSON goes through the client's Gson with date and envelope handling, and that downloads report
 * progress. setUp points the shared RetrofitSdk at the server and clears headers before each test,
 * because that singleton state outlives a single test.
 */
package com.garrono.retrofit;

import static org.junit.Assert.*;

import java.util.*;

import okhttp3.ResponseBody;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;
import okio.Buffer;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;

public class APIClientTest {
    @Rule public MockWebServer server = new MockWebServer();

    @Before public void setUp() {
        RetrofitSdk.getInstance().setBaseUrl(server.url("/").toString(), 1);
        RetrofitSdk.getInstance().setHeader(null);
    }

    /**
     * Queues an empty JSON object so the call completes, then returns what the server received so
     * it can be inspected.
     */
    private RecordedRequest get(APIService service, String url) throws Exception {
        server.enqueue(new MockResponse().setBody("{}"));
        service.get(url).execute();
        return server.takeRequest();
    }

    @Test public void headersAreReadOnEachRequest() throws Exception {
        APIService service = new APIClient().getAPIService();
        RecordedRequest plain = get(service, "a");
        assertNull(plain.getHeader("Token"));
        // With no header map set, the default OkHttp agent is sent.
        assertTrue(plain.getHeader("User-Agent").startsWith("okhttp"));

        Map<String, String> header = new HashMap<>();
        header.put("Token", "one");
        header.put("User-Agent", "sdk");
        RetrofitSdk.getInstance().setHeader(header);
        RecordedRequest first = get(service, "a");
        assertEquals("one", first.getHeader("Token"));
        // values() confirms that the supplied agent replaces the default rather than being sent
        // beside it.
        assertEquals(Collections.singletonList("sdk"), first.getHeaders().values("User-Agent"));
        // Changing the same map after setHeader shows that the map is read again at request time.
        header.put("Token", "two");
        assertEquals("two", get(service, "a").getHeader("Token"));
    }

    @Test public void serviceUsesCurrentBaseUrlOrTheGivenUrl() throws Exception {
        APIClient client = new APIClient();
        RetrofitSdk.getInstance().setBaseUrl(server.url("/later/").toString(), 1);
        assertEquals("/later/x", get(client.getAPIService(), "x").getPath());
        assertEquals("/other/y", get(client.getAPIService(server.url("/other/").toString()), "y").getPath());
    }

    @Test public void jsonGoesThroughTheClientGson() throws Exception {
        APIClient client = new APIClient();
        APIService service = client.getAPIService();
        Date date = new Date(1700000000000L);
        server.enqueue(new MockResponse().setBody("{\"code\":0,\"data\":{\"name\":\"x\"}}"));
        Map<String, Object> body = Collections.singletonMap("at", date);
        // The envelope is unwrapped to its "data" object, and the Date in the request body is
        // written as epoch milliseconds, 1700000000000.
        assertEquals(Collections.singletonMap("name", "x"), service.post("p", body).execute().body());
        assertEquals("{\"at\":1700000000000}", server.takeRequest().getBody().readUtf8());

        server.enqueue(new MockResponse().setBody("{\"code\":0,\"data\":[1]}"));
        // Here "data" holds an array, so the envelope stays whole and both keys survive.
        assertEquals(new HashSet<>(Arrays.asList("code", "data")), service.get("g").execute().body().keySet());
        assertEquals(date, client.gson.fromJson("1700000000000", Date.class));
    }

    @Test public void downloadReportsProgressToTheListener() throws Exception {
        List<long[]> calls = new ArrayList<>();
        server.enqueue(new MockResponse().setBody(new Buffer().write(new byte[100000])));
        ResponseBody body = new APIClient((progress, total, done) -> calls.add(new long[]{progress, total, done ? 1 : 0}))
                .getAPIService().download("f").execute().body();
        assertEquals(100000, body.bytes().length);
        // 100000 bytes take several reads, so more than two callbacks are expected. Only the last
        // callback has done set, and its progress and total are both 100000.
        assertTrue(calls.size() > 2);
        for (int i = 1; i < calls.size(); i++) {
            assertTrue(calls.get(i)[0] >= calls.get(i - 1)[0]);
            assertEquals(0, calls.get(i - 1)[2]);
        }
        assertArrayEquals(new long[]{100000, 100000, 1}, calls.get(calls.size() - 1));

        server.enqueue(new MockResponse().setBody("abc"));
        assertEquals("abc", APIClient.getInstance().getAPIService().download("f").execute().body().string());
    }
}
