/*
 * Drives the account services under Robolectric against the host that AppHost starts. The tests
 * cover asset gets and their cache, the bundled fallback when offline, how each failure kind
 * reaches its handler, response parsing, local write failures and install registration. Every
 * request reports through a Recorder. Many answers arrive later, so AppHost.settle is given the
 * condition to wait for before the asserts run.
 */
package com.evnodex.android.account;

import static java.util.Arrays.asList;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.net.http.AndroidHttpClient;

import com.evnodex.android.account.model.Config;
import com.evnodex.android.account.ws.AccountService;
import com.evnodex.android.account.ws.AccountServiceError;
import com.evnodex.android.account.ws.AccountServices;
import com.evnodex.android.account.ws.AssetService;
import com.evnodex.android.account.ws.GetHandler;
import com.evnodex.android.account.ws.IdentityService;
import com.evnodex.android.account.ws.PostHandler;
import com.evnodex.android.account.ws.impl.CachedResponseAccountService;
import com.evnodex.android.account.ws.impl.HttpAccountService;
import com.evnodex.android.account.ws.impl.RestResponse;
import com.evnodex.android.account.ws.impl.RestResponseCache;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.ServerSocket;
import java.net.URI;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpVersion;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.entity.InputStreamEntity;
import org.apache.http.message.BasicHttpResponse;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class AccountServiceTest {

    /** Records what a request hands its handler, one line a call. */
    static class Recorder<T> implements GetHandler<T>, PostHandler<T> {
        /**
         * Lines are kept in arrival order, so a test can check both which handler ran and how
         * often; a handler called twice shows as two lines.
         */
        final List<String> calls = new ArrayList<String>();
        /**
         * Only success sets this, so it stays null after a failure.
         */
        T value;

        @Override
        public void success(String resource, T t) {
            value = t;
            calls.add("success " + resource);
        }

        @Override
        public void networkFailure(String resource) {
            calls.add("network " + resource);
        }

        @Override
        public void serverFailure(String resource, int statusCode, AccountServiceError error) {
            calls.add("server " + resource + " " + statusCode);
        }

        @Override
        public void localFailure(String resource) {
            calls.add("local " + resource);
        }

        @Override
        public void userFailure(String resource, int statusCode) {
            calls.add("user " + resource + " " + statusCode);
        }
    }

    private Context context;

    @Before
    public void setUp() throws Exception {
        AppHost.start();
        context = AppHost.context();
    }

    private AccountService service(Config config) {
        // The string is the HTTP client's user agent.
        return AccountServices.remoteAccountService(context, AndroidHttpClient.newInstance("test", context), config);
    }

    /** The app's config with its base URL on a port of this machine where nothing listens. */
    private static Config offline() throws Exception {
        Config config = AppHost.config();
        // Port 0 makes the system pick a free port. Try-with-resources closes the socket before
        // the URL is used, leaving that port with no listener.
        try (ServerSocket socket = new ServerSocket(0)) {
            config.setBaseUrl("http://localhost:" + socket.getLocalPort());
        }
        return config;
    }

    @Test
    public void getsAreCachedWithTheirETagServedFirstAndRevalidated() throws Exception {
        Config config = AppHost.config();
        AssetService assets = new AssetService(config, service(config));
        Recorder<byte[]> first = new Recorder<byte[]>();
        // With no cache entry yet, this first get goes to the host and stores the reply with its
        // ETag.
        assets.get("tabs.json", byte[].class, first);
        AppHost.settle(() -> first.calls.size() == 1);

        byte[] served = Files.readAllBytes(new File(AppHost.CONTENT, "assets/tabs.json").toPath());
        // The cache is keyed by the full URL: the account URL plus the environment, platform and
        // locale path built around the slug.
        RestResponse cached = new RestResponseCache(context).get(config.getAccountUrl()
                + "/assets/environments/name/production/platforms/name/iphone/locales/name/en/assets/slug/tabs.json");
        assertNotNull(cached.getEtag());
        assertArrayEquals(served, cached.getData());

        Recorder<byte[]> second = new Recorder<byte[]>();
        assets.get("tabs.json", byte[].class, second);
        // Served from the cache at once; the server's "not modified" adds nothing.
        assertEquals(1, second.calls.size());
        AppHost.settle();
        assertEquals(1, second.calls.size());
        assertArrayEquals(served, second.value);

        Recorder<URI> file = new Recorder<URI>();
        // Asking for URI instead of byte[] makes the service write the body to a file and hand
        // back its URI; that file must match the served image.
        assets.get("header.png", URI.class, file);
        AppHost.settle(() -> file.value != null);
        assertArrayEquals(Files.readAllBytes(new File(AppHost.CONTENT, "assets/header.png").toPath()),
                Files.readAllBytes(new File(file.value).toPath()));
    }

    @Test
    public void withoutTheServerTheAppsOwnAssetsAnswer() throws Exception {
        Config config = offline();
        Recorder<byte[]> styles = new Recorder<byte[]>();
        new AssetService(config, service(config)).get("app.css", byte[].class, styles);
        // Two calls are expected: the bundled copy answers first with success, then the failed
        // request adds a network failure, so the fallback does not hide it.
        AppHost.settle(() -> styles.calls.size() == 2);

        assertEquals("success app.css", styles.calls.get(0));
        assertArrayEquals(Files.readAllBytes(new File("src/main/assets/content/assets/environments/name/production"
                + "/platforms/name/iphone/locales/name/en/assets/slug/app.css").toPath()), styles.value);
        assertEquals("network app.css", styles.calls.get(1));
    }

    @Test
    public void eachStatusReachesItsHandler() throws Exception {
        Config config = AppHost.config();
        AccountService service = service(config);
        Recorder<byte[]> missing = new Recorder<byte[]>();
        // A slug the host lacks comes back 404 and reaches userFailure, recorded under the slug
        // rather than the full path.
        new AssetService(config, service).get("no such file.json", byte[].class, missing);
        Recorder<String> broken = new Recorder<String>();
        // A body that is not JSON makes /installs answer 500, which reaches serverFailure.
        service.post("not json".getBytes(), "/installs", "application/json", String.class, broken);
        Recorder<String> unreachable = new Recorder<String>();
        service(offline()).post("x".getBytes(), "/images", "image/jpeg", String.class, unreachable);
        // The condition waits for the sum of all three, since the replies may come in any order.
        AppHost.settle(() -> missing.calls.size() + broken.calls.size() + unreachable.calls.size() == 3);

        assertEquals("user no such file.json 404", missing.calls.get(0));
        assertEquals("server /installs 500", broken.calls.get(0));
        assertEquals("network /images", unreachable.calls.get(0));
    }

    @Test
    public void aReplyWithNoBodyIsEmptyAndABodyThatBreaksOffIsANetworkFailure() throws Exception {
        Config config = AppHost.config();
        // The service is built directly so its inner HttpGetHandler can be fed made-up responses,
        // with no host and no waiting.
        HttpAccountService service = new HttpAccountService(context, new CachedResponseAccountService(context, config),
                AndroidHttpClient.newInstance("test", context), config);
        Recorder<byte[]> empty = new Recorder<byte[]>();
        // A 204 with no entity still calls success, with a zero-length array, not null; the
        // resource is the path, not the full URL passed in.
        service.new HttpGetHandler<byte[]>(byte[].class, empty).handleResponse(new HttpGet(config.toResourceUrl("/empty")),
                new BasicHttpResponse(HttpVersion.HTTP_1_1, 204, "No Content"));
        assertEquals(asList("success /empty"), empty.calls);
        assertEquals(0, empty.value.length);

        BasicHttpResponse cut = new BasicHttpResponse(HttpVersion.HTTP_1_1, 200, "OK");
        // The entity claims 10 bytes, but its stream fails on the first read, like a connection
        // dropped in the middle of the body.
        cut.setEntity(new InputStreamEntity(new InputStream() {
            @Override
            public int read() throws IOException {
                throw new IOException("Connection reset");
            }
        }, 10));
        Recorder<byte[]> broken = new Recorder<byte[]>();
        service.new HttpGetHandler<byte[]>(byte[].class, broken).handleResponse(new HttpGet(config.toResourceUrl("/broken")), cut);
        assertEquals(asList("network /broken"), broken.calls);
    }

    @Test
    public void aFileThatCannotBeWrittenIsOnlyALocalFailure() throws Exception {
        Config config = AppHost.config();
        File content = context.getDir("content", Context.MODE_PRIVATE);
        // A file where the cached file's folder should be, and a folder where the posted one's should.
        Files.write(new File(content, "blocked").toPath(), new byte[0]);
        // mkdirs returns false if the folder already exists, so this also checks that the content
        // folder starts without it.
        assertTrue(new File(content, "images").mkdirs());

        Recorder<URI> cached = new Recorder<URI>();
        // Asking for this one-byte entry as a URI forces a file write under "blocked", which is a
        // plain file, so the write fails.
        new RestResponseCache(context).put(new RestResponse(config.toResourceUrl("/blocked/x.png"), null, new byte[] {1}));
        new CachedResponseAccountService(context, config).get("/blocked/x.png", URI.class, cached);
        Recorder<URI> posted = new Recorder<URI>();
        service(config).post("x".getBytes(), "/images", "image/jpeg", URI.class, posted);
        AppHost.settle(() -> !posted.calls.isEmpty());

        // Each list holds exactly one line: a write failure calls localFailure alone, with no
        // success or network failure after it.
        assertEquals(asList("local /blocked/x.png"), cached.calls);
        assertEquals(asList("local /images"), posted.calls);
    }

    @Test
    public void aFailedInstallRegistrationLeavesNoIdAndCanBeRetried() throws Exception {
        // Registration starts when the service is created; the offline config makes it fail.
        IdentityService.createIdentityService(context, offline());
        IdentityService identityService = IdentityService.sharedIdentityService();
        AppHost.settle(() -> !identityService.isUpdating());

        assertNull(identityService.getIdentity().getInstallId());
        assertNull(identityService.getIdentity().getUserId());
        // Setting the slug starts a new attempt at once; isUpdating is already true when the call
        // returns.
        identityService.setUserSlug("123456");
        assertTrue(identityService.isUpdating());
        AppHost.settle(() -> !identityService.isUpdating());
        // No "installId" key was saved by either failed attempt; mode 0 is MODE_PRIVATE.
        assertFalse(context.getSharedPreferences(IdentityService.PREFERENCES_NAME, 0).contains("installId"));
    }
}
