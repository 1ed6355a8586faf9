/*
 * Runs the HTTP-DNS cache under Robolectric against a local backend that serves a rewritten copy
 * of the stub data. The backend starts once for the class, while DNSCache is initialised before
 * each test. One test follows a lookup from the fallback answer to the memory cache, the saved
 * preferences and a URL rewritten to the address. The other follows a failing address into the
 * dark room and a request that moves on to the backup domain.
 */
package com.sina.util.dnscache;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;


import com.sina.util.dnscache.cache.DnsCacheManager;
import com.sina.util.dnscache.constants.PreferenceConstantsInDNSCache;
import com.sina.util.dnscache.model.DomainInfoWrapper;
import com.ximalaya.kidknowledge.Screens;
import com.ximalaya.kidknowledge.backend.LocalBackend;
import com.ximalaya.util.dnscache.model.DomainModel;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.net.URI;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

/**
 * The HTTP-DNS engine, started as the app starts it, resolving hosts through the local backend. In this backend's
 * data www.learnhub.example answers with an address nothing listens on and has "localhost" as its backup domain.
 */
@RunWith(RobolectricTestRunner.class)
public class DNSCacheBackendTest {
    private static LocalBackend backend;

    @BeforeClass
    public static void start() throws Exception {
        JsonObject data = JsonParser.parseString(new String(Files.readAllBytes(
                Paths.get("stubs/backend/data.json")), StandardCharsets.UTF_8)).getAsJsonObject();
        for (com.google.gson.JsonElement record : data.getAsJsonArray("dnsRecords")) {
            if (record.getAsJsonObject().get("domain").getAsString().equals("www.learnhub.example")) {
                JsonArray unreachable = new JsonArray();
                unreachable.add("127.0.0.2");
                record.getAsJsonObject().add("ips", unreachable);
            }
        }
        // The chain throws if the data lacks this domain under dnsConfig DOMAIN_DETAILS or its
        // IDC_GROUP is empty, so start fails before any test runs.
        data.getAsJsonObject("dnsConfig").getAsJsonObject("DOMAIN_DETAILS").getAsJsonObject("www.learnhub.example")
                .getAsJsonArray("IDC_GROUP").get(0).getAsJsonObject().addProperty("backupDomain", "localhost");
        // Serves the modified JSON, not the file as it stands.
        backend = LocalBackend.start(data.toString()).pointAppHere();
    }

    @Before
    public void initDns() throws Exception {
        DNSCache.init(RuntimeEnvironment.getApplication(), "qxt", "7", () -> "");
        // Blocks until isUseDnsCache reports true, for at most Screens.WAIT.
        waitFor(DNSCache.getInstance()::isUseDnsCache);
    }

    @AfterClass
    public static void stop() {
        backend.stop();
    }

    @Test
    public void resolvesAHostThroughTheBackendAndCachesTheAnswer() throws Exception {
        DNSCache dns = DNSCache.getInstance();
        int port = URI.create(backend.baseUrl()).getPort();
        String url = "http://mobile.audiohub.example:" + port + "/config/ts/v1/currTime";
        // the first lookup after init (which runs on its own thread) asks the backend; until it answers, the
        // domain itself is what a request tries
        DomainInfoWrapper[] first = new DomainInfoWrapper[1];
        // The assignment inside the condition stores each attempt, so when the wait ends first[0]
        // holds the first non-empty answer.
        waitFor(() -> !(first[0] = dns.getDomainServerIp(url)).domainInfos.isEmpty());
        assertEquals("mobile.audiohub.example", first[0].domainInfos.get(0).httpDnsHost);
        // The cache fills only once the backend has answered, which can come after the first
        // non-empty result.
        waitFor(() -> DnsCacheManager.getInstance().queryDomainIp("mobile.audiohub.example") != null);

        DomainModel cached = DnsCacheManager.getInstance().queryDomainIp("mobile.audiohub.example");
        assertEquals("127.0.0.1", cached.ipModelArr.get(0).ip);
        // The answer is also saved to preferences; the empty default makes an absent value fail
        // the check instead of throwing.
        assertTrue(dns.getSharedPreferences().getString(PreferenceConstantsInDNSCache.DNSCACHE_VALUE, "")
                .contains("mobile.audiohub.example"));
        DomainInfo resolved = dns.getDomainServerIp(url).domainInfos.get(0);
        assertEquals("http://127.0.0.1:" + port + "/config/ts/v1/currTime", resolved.url);
        assertEquals("mobile.audiohub.example", resolved.newHost);

        // a request to the name (which no resolver knows) reaches the backend through the app's interceptor
        OkHttpClient client = new OkHttpClient.Builder().addInterceptor(new HttpDNSInterceptor_()).build();
        try (Response response = client.newCall(new Request.Builder().url(url).build()).execute()) {
            assertTrue(response.isSuccessful());
            assertTrue(response.body().string().contains("\"ret\":0"));
        }
    }

    @Test
    public void aFailingAddressGoesToTheDarkRoomAndTheRequestMovesOnToTheBackupDomain() throws Exception {
        DNSCache dns = DNSCache.getInstance();
        int port = URI.create(backend.baseUrl()).getPort();
        String url = "http://www.learnhub.example:" + port + "/config/ts/v1/currTime";
        dns.getDomainServerIp(url);
        waitFor(() -> DnsCacheManager.getInstance().queryDomainIp("www.learnhub.example") != null);
        // The cached answer is the address that start wrote into this domain's record.
        assertEquals("127.0.0.2", dns.getDomainServerIp(url).domainInfos.get(0).httpDnsHost);

        OkHttpClient client = new OkHttpClient.Builder().addInterceptor(new HttpDNSInterceptor_()).build();
        try (Response response = client.newCall(new Request.Builder().url(url).build()).execute()) {
            assertTrue(response.isSuccessful());
            // The request the response came from carries the backup domain with the backend's
            // port, so the retry kept the port.
            assertEquals("localhost:" + port, response.request().url().host() + ":" + response.request().url().port());
        }
        // The address that failed is now recorded in the dark room.
        assertTrue(dns.getDarkRoomManager().isInDarkRoom("127.0.0.2"));
        // With that address excluded, the lookup's first entry is the backup domain.
        assertEquals("localhost", dns.getDomainServerIp(url).domainInfos.get(0).httpDnsHost);
    }

    private static void waitFor(java.util.function.BooleanSupplier condition) {
        // Fails the test with "timed out" when the condition is still false after Screens.WAIT.
        assertTrue("timed out", Screens.waitFor(condition));
    }
}
