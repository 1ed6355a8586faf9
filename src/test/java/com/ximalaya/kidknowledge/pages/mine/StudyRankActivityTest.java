package com.ximalaya.kidknowledge.pages.mine;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.net.Uri;
import android.view.View;

import com.ximalaya.kidknowledge.Screens;
import com.ximalaya.kidknowledge.bean.studyInfo.RankBean;
import com.ximalaya.kidknowledge.bean.studyInfo.RankingListBean;
import com.ximalaya.kidknowledge.network.QxtRetrofitManager;

import org.junit.ClassRule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

/** J13: bily://study_rank, as the mine tab opens it, ranks the enterprise's members by the study time the backend holds. */
@RunWith(RobolectricTestRunner.class)
public class StudyRankActivityTest {
    @ClassRule
    public static final Screens.Backend backend = Screens.backend();

    @Test
    public void ranksMembersByStudyTime() throws Exception {
        Screens.signIn("13800000001", "pass1234");
        StudyRankActivity activity = Robolectric.buildActivity(StudyRankActivity.class,
                new Intent(Intent.ACTION_VIEW, Uri.parse("bily://study_rank")).putExtra("INTENT_KEY_FROM_PAGE", "my")).setup().get();
        View screen = activity.getWindow().getDecorView();
        assertTrue(Screens.waitFor(() -> Screens.texts(screen).contains("Zhao Gang")));
        List<String> texts = Screens.texts(screen);
        assertTrue(texts.toString(), texts.indexOf("Lin Mei") < texts.indexOf("Zhao Gang"));
        assertTrue(texts.toString(), texts.contains("90分钟"));
        assertTrue(texts.toString(), texts.stream().anyMatch(t -> t.startsWith("我的排名 第1名")));
    }

    /** Through the page's presenter: a praise of a colleague's study counts once, and taking it back uncounts it. */
    @Test
    public void praiseTogglesOnce() {
        Screens.signIn("13800000001", "pass1234");
        StudyRankPresenter presenter = new StudyRankPresenter(new Recorder(), QxtRetrofitManager.Companion.getInstance().getServerApi());
        presenter.start();
        assertTrue(Screens.waitFor(() -> shown != null));
        assertEquals(2, shown.dataList.size());
        assertEquals(20, shown.dataList.get(1).studyMinutes);

        presenter.setPraise(1002, false);
        assertTrue(Screens.waitFor(() -> praised.size() == 1));
        shown = null;
        presenter.onRefresh();
        assertTrue(Screens.waitFor(() -> shown != null));
        assertEquals(1, shown.dataList.get(1).likeCount);
        assertTrue(shown.dataList.get(1).likeRel);

        presenter.setPraise(1002, true);
        assertTrue(Screens.waitFor(() -> praised.size() == 2));
        shown = null;
        presenter.onRefresh();
        assertTrue(Screens.waitFor(() -> shown != null));
        assertEquals(0, shown.dataList.get(1).likeCount);
        assertFalse(failed);
    }

    private RankingListBean shown;
    private boolean failed;
    private final List<Long> praised = new ArrayList<>();

    private class Recorder implements IStudyRankTask.IView {
        @Override public void setRankList(RankingListBean rankingList) { shown = rankingList; }
        @Override public void loadMoreRankList(RankingListBean list) { }
        @Override public String getCurDate() { return "2026-12"; }
        @Override public void showNetWorkError(View.OnClickListener onClickListener) { failed = true; }
        @Override public void setPrarise(long courseId, boolean isRepeat) { praised.add(courseId); }
        @Override public void setMineRank(RankBean rankBean) { }
        @Override public void setPresenter(IStudyRankTask.IPresenter presenter) { }
        @Override public void showLoading() { }
        @Override public void hideLoading() { }
        @Override public void showError(int icon, int error, String msg, View.OnClickListener listener) { }
        @Override public void hideError() { }
    }
}
