package com.ximalaya.ting.android.http.cache;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.ximalaya.kidknowledge.Screens;
import com.ximalaya.ting.android.http.CachePolicy;
import com.ximalaya.ting.android.http.HttpResponse;
import com.ximalaya.ting.android.net.ResponseCallback;
import com.ximalaya.ting.android.net.cookie.CookieInterceptor;

import org.junit.ClassRule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.TimeUnit;

/**
 * The app's http service answers a GET from the local backend, then the same GET from its cache.
 */
@RunWith(RobolectricTestRunner.class)
public class CachingHttpServiceTest {
    @ClassRule
    public static final Screens.Backend backend = Screens.backend();

    private static ServiceResponse get(CachingHttpService service, String url) throws Exception {
        final BlockingQueue<Object> answers = new ArrayBlockingQueue<>(2);
        service.submit(HttpRequest.getWithParams(url, CachePolicy.NORMAL, null),
                new ResponseCallback<com.ximalaya.ting.android.http.HttpRequest, HttpResponse>() {
                    @Override
                    public void onStart(com.ximalaya.ting.android.http.HttpRequest request) {
                    }

                    @Override
                    public void onProgress(com.ximalaya.ting.android.http.HttpRequest request, long bytes, long total) {
                    }

                    @Override
                    public void onFinish(com.ximalaya.ting.android.http.HttpRequest request, HttpResponse response) {
                        answers.add(response);
                    }

                    @Override
                    public void onFailed(com.ximalaya.ting.android.http.HttpRequest request, HttpResponse response) {
                        answers.add("failed " + response.getStatusCode());
                    }
                });
        Object answer = answers.poll(20, TimeUnit.SECONDS);
        assertTrue(String.valueOf(answer), answer instanceof ServiceResponse);
        return (ServiceResponse) answer;
    }

    @Test
    public void answersFromTheBackendThenFromItsCache() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        CachingHttpService service = new CachingHttpService(context, "test", null, null, new CookieInterceptor(context));
        String url = backend.get().baseUrl() + "/api/book/v1/categories";

        ServiceResponse first = get(service, url);
        assertEquals(200, first.getStatusCode());
        assertFalse(first.isFromCache());
        String body = new String(first.getBody(), "UTF-8");
        assertTrue(body, body.contains("\"ret\":0"));

        ServiceResponse second = null;
        for (int i = 0; i < 50 && (second == null || !second.isFromCache()); i++) {
            Thread.sleep(100);
            second = get(service, url);
        }
        assertTrue(second.isFromCache());
        assertEquals(body, new String(second.getBody(), "UTF-8"));
    }
}
