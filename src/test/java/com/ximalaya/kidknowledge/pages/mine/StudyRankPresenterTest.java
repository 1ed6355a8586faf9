package com.ximalaya.kidknowledge.pages.mine;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.ximalaya.kidknowledge.backend.LocalBackend;
import com.ximalaya.kidknowledge.bean.studyInfo.RankBean;
import com.ximalaya.kidknowledge.bean.studyInfo.RankingListBean;
import com.ximalaya.kidknowledge.network.ApiClient;
import com.ximalaya.kidknowledge.network.ApiService;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;

import okhttp3.Cookie;
import okhttp3.CookieJar;
import okhttp3.HttpUrl;
import okhttp3.OkHttpClient;

/** The study ranking of user 1001's enterprise, loaded and praised through the presenter against the local backend. */
@RunWith(RobolectricTestRunner.class)
public class StudyRankPresenterTest {
    private LocalBackend backend;
    private ApiService api;
    private RankingListBean shown;
    private RankBean mine;
    private boolean failed;
    private final List<Long> praised = new ArrayList<>();

    @Before
    public void logIn() throws Exception {
        backend = LocalBackend.start().pointAppHere();
        List<Cookie> jar = new ArrayList<>();
        OkHttpClient client = new OkHttpClient.Builder().cookieJar(new CookieJar() {
            @Override
            public void saveFromResponse(HttpUrl url, List<Cookie> cookies) {
                jar.addAll(cookies);
            }

            @Override
            public List<Cookie> loadForRequest(HttpUrl url) {
                return jar;
            }
        }).build();
        api = new ApiClient(backend.baseUrl() + "/", backend.baseUrl() + "/").getRetrofit().newBuilder()
                .client(client).build().create(ApiService.class);
        Map<String, String> params = new HashMap<>();
        params.put("mobile", "13800000001");
        params.put("password", "pass1234");
        api.pwdLogin(params).blockingGet();
    }

    @After
    public void stop() {
        backend.stop();
    }

    @Test
    public void ranksColleaguesByStudyMinutesAndPraiseTogglesOnce() {
        StudyRankPresenter presenter = new StudyRankPresenter(new View(), api);
        presenter.start();
        waitFor(() -> shown != null);
        assertEquals(2, shown.dataList.size());
        assertEquals("Lin Mei", shown.dataList.get(0).nickname);
        assertEquals(90, shown.dataList.get(0).studyMinutes);
        assertEquals(20, shown.dataList.get(1).studyMinutes);
        assertEquals(1, mine.rank);

        presenter.setPraise(1002, false);
        waitFor(() -> praised.size() == 1);
        shown = null;
        presenter.onRefresh();
        waitFor(() -> shown != null);
        assertEquals(1, shown.dataList.get(1).likeCount);
        assertTrue(shown.dataList.get(1).likeRel);

        presenter.setPraise(1002, true);
        waitFor(() -> praised.size() == 2);
        shown = null;
        presenter.onRefresh();
        waitFor(() -> shown != null);
        assertEquals(0, shown.dataList.get(1).likeCount);
        assertFalse(failed);
    }

    private static void waitFor(BooleanSupplier done) {
        long end = System.currentTimeMillis() + 10_000;
        while (!done.getAsBoolean() && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue(done.getAsBoolean());
    }

    private class View implements IStudyRankTask.IView {
        @Override
        public void setRankList(RankingListBean rankingList) {
            shown = rankingList;
        }

        @Override
        public void loadMoreRankList(RankingListBean list) {
        }

        @Override
        public String getCurDate() {
            return "2026-12";
        }

        @Override
        public void showNetWorkError(android.view.View.OnClickListener onClickListener) {
            failed = true;
        }

        @Override
        public void setPrarise(long courseId, boolean isRepeat) {
            praised.add(courseId);
        }

        @Override
        public void setMineRank(RankBean rankBean) {
            mine = rankBean;
        }

        @Override
        public void setPresenter(IStudyRankTask.IPresenter presenter) {
        }

        @Override
        public void showLoading() {
        }

        @Override
        public void hideLoading() {
        }

        @Override
        public void showError(int icon, int error, String msg, android.view.View.OnClickListener listener) {
        }

        @Override
        public void hideError() {
        }
    }
}
