/*
 * Stores one body in the persistent table and one in the five-minute table at the same write time
 * t. It then reads both back at offsets from t, showing that only the five-minute entry lapses and
 * that a lapsed read removes it.
 */
package com.ximalaya.ting.android.clean.local;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertNull;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import okhttp3.Response;

/** The HTTP cache keeps bodies in its greenDAO tables; five-minute entries expire on read. */
@RunWith(RobolectricTestRunner.class)
public class CacheRepositoryTest {

    @Test
    public void storedBodiesComeBackAndFiveMinuteEntriesExpire() throws Exception {
        CacheRepository cache = CacheRepository.getInstance(RuntimeEnvironment.getApplication());
        byte[] body = "{\"ret\":0}".getBytes("UTF-8");
        long t = 1_000_000L;

        cache.putPersistent("p", true, null, t, body, true);
        cache.putFiveMinutes("f", true, null, t, body, true);

        // Ten expiry periods after t, the persistent entry still returns the stored bytes.
        Response persistent = cache.getPersistentResponse("p", t + 10 * CacheUtils.EXPIRE_MILLIS);
        assertArrayEquals(body, persistent.body().bytes());
        assertArrayEquals(body, cache.getFiveMinutesResponse("f", t + 1000).body().bytes());

        assertNull(cache.getFiveMinutesResponse("f", t + CacheUtils.EXPIRE_MILLIS + 1));
        // The read at t + 1000 worked before, so null here shows the expired read deleted the row.
        assertNull("an expired entry is deleted", cache.getFiveMinutesResponse("f", t + 1000));
    }
}
