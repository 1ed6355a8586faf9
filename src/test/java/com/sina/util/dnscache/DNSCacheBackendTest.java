package com.sina.util.dnscache;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.sina.util.dnscache.cache.DnsCacheManager;
import com.sina.util.dnscache.constants.PreferenceConstantsInDNSCache;
import com.sina.util.dnscache.model.DomainInfoWrapper;
import com.ximalaya.kidknowledge.backend.LocalBackend;
import com.ximalaya.util.dnscache.model.DomainModel;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.net.URI;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

/** The HTTP-DNS engine, started as the app starts it, resolving a host through the local backend. */
@RunWith(RobolectricTestRunner.class)
public class DNSCacheBackendTest {
    private LocalBackend backend;

    @After
    public void stop() {
        if (backend != null) backend.stop();
    }

    @Test
    public void resolvesAHostThroughTheBackendAndCachesTheAnswer() throws Exception {
        backend = LocalBackend.start().pointAppHere();
        Context app = RuntimeEnvironment.getApplication();
        DNSCache.init(app, "qxt", "7", () -> "");
        DNSCache dns = DNSCache.getInstance();
        waitFor(dns::isUseDnsCache);

        int port = URI.create(backend.baseUrl()).getPort();
        String url = "http://mobile.audiohub.example:" + port + "/config/ts/v1/currTime";
        // the first lookup asks the backend; until it answers, the domain itself is what a request tries
        DomainInfoWrapper first = dns.getDomainServerIp(url);
        assertEquals("mobile.audiohub.example", first.domainInfos.get(0).httpDnsHost);
        waitFor(() -> DnsCacheManager.getInstance().queryDomainIp("mobile.audiohub.example") != null);

        DomainModel cached = DnsCacheManager.getInstance().queryDomainIp("mobile.audiohub.example");
        assertEquals("127.0.0.1", cached.ipModelArr.get(0).ip);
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

    private static void waitFor(java.util.function.BooleanSupplier condition) throws InterruptedException {
        long end = System.currentTimeMillis() + 10_000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) throw new AssertionError("timed out");
            Thread.sleep(20);
        }
    }
}
