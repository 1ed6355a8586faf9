/*
 * Turns CachingHttpService's callback API into a blocking call for the tests. The helper submits a
 * request, completes a future from onFinish or onFailed, and waits at most Screens.WAIT. The first
 * test reads the categories endpoint from the local backend, then repeats the same GET until an
 * answer is marked as cached, and compares the bodies. The second test asks for a String value
 * with caching disabled.
 */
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

import java.util.concurrent.CompletableFuture;
import java.util.concurrent.TimeUnit;

/**
 * The app's http service answers a GET from the local backend, then the same GET from its cache.
 */
@RunWith(RobolectricTestRunner.class)
public class CachingHttpServiceTest {
    @ClassRule
    public static final Screens.Backend backend = Screens.backend();

    /**
     * Uses the NORMAL cache policy and no value type, which the caching test relies on.
     */
    private static ServiceResponse get(CachingHttpService service, String url) {
        return get(service, HttpRequest.getWithParams(url, CachePolicy.NORMAL, null));
    }

    private static ServiceResponse get(CachingHttpService service, HttpRequest request) {
        // Typed Object because it holds either the ServiceResponse from onFinish or a "failed
        // <status>" string from onFailed. The assertion message then shows which one arrived.
        final CompletableFuture<Object> answers = new CompletableFuture<>();
        service.submit(request,
                new ResponseCallback<com.ximalaya.ting.android.http.HttpRequest, HttpResponse>() {
                    @Override
                    public void onStart(com.ximalaya.ting.android.http.HttpRequest request) {
                    }

                    @Override
                    public void onProgress(com.ximalaya.ting.android.http.HttpRequest request, long bytes, long total) {
                    }

                    @Override
                    public void onFinish(com.ximalaya.ting.android.http.HttpRequest request, HttpResponse response) {
                        answers.complete(response);
                    }

                    @Override
                    public void onFailed(com.ximalaya.ting.android.http.HttpRequest request, HttpResponse response) {
                        answers.complete("failed " + response.getStatusCode());
                    }
                });
        // completeOnTimeout fills in null after Screens.WAIT. Without it, join would block forever
        // on a callback that never fires; with it, the instanceof check below fails instead.
        Object answer = answers.completeOnTimeout(null, Screens.WAIT.toMillis(), TimeUnit.MILLISECONDS).join();
        // A failure string, a timeout null or any other response type fails here, with its text as
        // the message.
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
        // The first answer must come from the network, or the cache check below would prove
        // nothing.
        assertFalse(first.isFromCache());
        String body = new String(first.getBody(), "UTF-8");
        assertTrue(body, body.contains("\"ret\":0"));

        // A one-element array lets the lambda keep the latest answer. The GET is repeated until
        // one comes back flagged as cached, and that answer's body must match the network body.
        ServiceResponse[] second = new ServiceResponse[1];
        Screens.waitFor(() -> (second[0] = get(service, url)).isFromCache());
        assertTrue(second[0].isFromCache());
        assertEquals(body, new String(second[0].getBody(), "UTF-8"));
    }

    @Test
    public void answersARequestForTextWithTheText() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        CachingHttpService service = new CachingHttpService(context, "test", null, null, new CookieInterceptor(context));
        String url = backend.get().baseUrl() + "/api/book/v1/categories";

        // With caching DISABLED and String.class as the type, the body arrives as text in
        // getValue.
        ServiceResponse answer = get(service, HttpRequest.getWithParams(url, CachePolicy.DISABLED, String.class));
        assertEquals(200, answer.getStatusCode());
        assertTrue(String.valueOf(answer.getValue()), String.valueOf(answer.getValue()).contains("\"ret\":0"));
    }
}
