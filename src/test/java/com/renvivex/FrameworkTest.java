/*
 * These tests exercise the network, user, cache and hashing helpers under Robolectric, against one
 * BackendServer started before any test runs. send attaches an Outcome handler to a Request, hands
 * it to HttpClient and then polls until a callback marks the outcome done. Items that one test
 * stores on the server stay there for the later tests in this class.
 */
package com.renvivex;

import android.content.Context;
import android.os.Looper;

import org.robolectric.RuntimeEnvironment;

import com.google.gson.JsonObject;
import com.google.gson.reflect.TypeToken;
import com.quatania.guguxinge.AppDriver;
import com.quatania.guguxinge.cache.PolicyCache;
import com.quatania.guguxinge.entry.News;
import com.quatania.guguxinge.entry.Policy;
import com.renvivex.applicationutils.network.ErrorResponse;
import com.renvivex.module.user.UserModule;
import com.renvivex.module.user.entity.User;
import com.renvivex.module.user.network.CBSUserRequest;
import com.renvivex.network.HttpClient;
import com.renvivex.network.Request;
import com.renvivex.network.SimpleResponseHandler;
import com.renvivex.network.decoder.GsonDecoder;
import com.renvivex.runtimecache.RuntimeCache;
import com.renvivex.utils.F;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.math.BigInteger;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.List;

import stubs.backend.BackendServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The framework rules the jobs rest on: requests and their handlers, user headers, the runtime cache, password hashing. */
@RunWith(RobolectricTestRunner.class)
public class FrameworkTest {

    /**
     * Static and assigned once in startBackend, so every test talks to the same running server and
     * sees the same stored items.
     */
    private static BackendServer server;

    @BeforeClass
    public static void startBackend() throws Exception {
        server = AppDriver.backend();
    }

    /** What a handler was called with. */
    private static class Outcome<T> extends SimpleResponseHandler<T> {
        /**
         * Only the callback that fires sets its fields, so the fields for the other outcomes keep
         * their defaults (null or 0).
         */
        T data;
        int code;
        String message;
        Exception exception;
        boolean done;

        @Override
        public void onSuccess(T data) {
            this.data = data;
            done = true;
        }

        @Override
        public void onFailure(int code, String message) {
            this.code = code;
            this.message = message;
            done = true;
        }

        @Override
        public void onException(Request request, Exception e) {
            exception = e;
            done = true;
        }
    }

    /**
     * Polls up to 200 times with 25 ms sleeps, about 5 s in all, before failing with "no answer".
     * Each pass idles the paused Robolectric main looper, so callbacks queued on it can run.
     */
    private static <T> Outcome<T> send(Request request) throws InterruptedException {
        Outcome<T> outcome = new Outcome<>();
        request.setResponseHandler(outcome);
        new HttpClient().send(request);
        for (int i = 0; i < 200 && !outcome.done; i++) {
            Thread.sleep(25);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue("no answer", outcome.done);
        return outcome;
    }

    @Test
    public void requestsReachTheirHandlers() throws Exception {
        JsonObject item = new JsonObject();
        item.addProperty("title", "Spring race results");
        item.addProperty("publisher", "framework-test");
        server.put("/news/api/v1/news", item);

        // Filtering by publisher=framework-test keeps out items stored under other publishers, so
        // exactly the one item put above should come back.
        Request ok = new Request(server.url() + "/news/api/v1/news?publisher=framework-test");
        ok.setDecoder(new GsonDecoder(new TypeToken<List<News>>() {}.getType()));
        Outcome<List<News>> success = send(ok);
        assertEquals(1, success.data.size());
        assertEquals("Spring race results", success.data.get(0).getTitle());

        // No item with id 999 is expected, so the server answers 404. The handler receives the
        // JSON error body as its message text.
        Outcome<Object> failure = send(new Request(server.url() + "/news/api/v1/news/999"));
        assertEquals(404, failure.code);
        ErrorResponse error = F.getGson().fromJson(failure.message, ErrorResponse.class);
        assertTrue(error.getErrorNo() != 0);
        assertNotNull(error.getErrorMsg());

        // Nothing listens on port 1 of the loopback address, so the connection fails. The outcome
        // comes through onException, not onFailure.
        Outcome<Object> dead = send(new Request("http://127.0.0.1:1/news/api/v1/news"));
        assertNotNull(dead.exception);
    }

    @Test
    public void userRequestCarriesTheUserAndFillsUid() {
        UserModule.setUser(new User().setId(42).setToken("token-42"));
        // The {uid} placeholder is filled from the user set just above, giving /users/42/weibos.
        // The token and id travel as headers.
        com.squareup.okhttp.Request raw = new CBSUserRequest(server.url() + "/weibo/api/v1/users/{uid}/weibos").build();
        assertEquals(server.url() + "/weibo/api/v1/users/42/weibos", raw.urlString());
        assertEquals("token-42", raw.header(CBSUserRequest.CBSAUTHORIZATION));
        assertEquals("42", raw.header(CBSUserRequest.CBSUSERID));
    }

    @Test
    public void runtimeCacheKeepsAndReloadsAValue() {
        Context context = RuntimeEnvironment.getApplication();
        Policy policy = new Policy();
        policy.setIschecked(true);
        policy.setVersioncode(7);
        List<Policy> policies = new ArrayList<>();
        policies.add(policy);
        new RuntimeCache(context, "test").setValue(PolicyCache.class, policies);

        // A second RuntimeCache under the same name "test" must find the list. The value therefore
        // cannot depend on the first instance alone.
        List<Policy> reloaded = new RuntimeCache(context, "test").getValue(PolicyCache.class);
        assertEquals(1, reloaded.size());
        assertTrue(reloaded.get(0).ischecked());
    }

    @Test
    public void loginPasswordIsSaltedDoubleMd5() throws Exception {
        assertEquals(md5(md5("secret") + UserModule.SALT), UserModule.getPassword("secret"));
    }

    private static String md5(String text) throws Exception {
        byte[] digest = MessageDigest.getInstance("MD5").digest(text.getBytes("UTF-8"));
        // Signum 1 keeps the digest positive. %032x restores leading zeros, so a digest starting
        // with byte 0x0a still gives 32 hex characters, the first being "0".
        return String.format("%032x", new BigInteger(1, digest));
    }
}
