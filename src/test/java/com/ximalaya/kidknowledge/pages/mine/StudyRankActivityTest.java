package com.ximalaya.kidknowledge.pages.mine;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.TextView;

import com.ximalaya.kidknowledge.R;
import com.ximalaya.kidknowledge.Screens;
import com.ximalaya.kidknowledge.bean.studyInfo.RankBean;
import com.ximalaya.kidknowledge.bean.studyInfo.RankingListBean;
import com.ximalaya.kidknowledge.network.QxtRetrofitManager;
import com.ximalaya.kidknowledge.service.record.LearningTimeRecordManager;

import org.junit.ClassRule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.Calendar;
import java.util.List;

/** bily://study_rank, as the mine tab opens it, ranks the enterprise's members by the month's study time the backend holds. */
@RunWith(RobolectricTestRunner.class)
public class StudyRankActivityTest {
    @ClassRule
    public static final Screens.Backend backend = Screens.backend();

    /** This month counts the app's study-time upload, not last December's records, which that month's pages rank. */
    @Test
    public void ranksMembersByTheMonthsStudyTime() throws Exception {
        Screens.signIn("13800000001", "pass1234");
        new LearningTimeRecordManager().commitTime(1L, 1800L, 3001L);
        assertTrue(Screens.waitFor(() -> minutesOf(1001, Calendar.getInstance().get(Calendar.YEAR), Calendar.getInstance().get(Calendar.MONTH) + 1, 0) == 30));
        StudyRankActivity activity = Robolectric.buildActivity(StudyRankActivity.class,
                new Intent(Intent.ACTION_VIEW, Uri.parse("bily://study_rank")).putExtra("INTENT_KEY_FROM_PAGE", "my")).setup().get();
        View screen = activity.getWindow().getDecorView();
        assertTrue(Screens.waitFor(() -> Screens.texts(screen).contains("Zhao Gang")));
        List<String> texts = Screens.texts(screen);
        assertTrue(texts.toString(), texts.contains("学习排行") && texts.indexOf("Lin Mei") < texts.indexOf("Zhao Gang"));
        assertTrue(texts.toString(), texts.contains("30分钟") && !texts.contains("90分钟"));
        assertTrue(texts.toString(), texts.stream().anyMatch(t -> t.startsWith("我的排名 第1名")));

        assertEquals(90, minutesOf(1001, 2025, 12, 0));
        assertEquals(20, minutesOf(1002, 2025, 12, 1));
    }

    /** The minutes of the one member on the ranking page of a month from the offset, or -1. */
    private static int minutesOf(long uid, int year, int month, int offset) {
        List<RankBean> page = QxtRetrofitManager.Companion.getInstance().getServerApi()
                .getRankingList(year, month, offset, 1).blockingGet().data.rankinglist.dataList;
        return page.size() == 1 && page.get(0).uid == uid ? page.get(0).studyMinutes : -1;
    }

    /** Tapping a colleague's praise on the screen likes once on the backend; tapping it again takes the like back. */
    @Test
    public void praiseTogglesOnce() throws Exception {
        Screens.signIn("13800000001", "pass1234");
        Activity activity = Screens.start(new Intent(Intent.ACTION_VIEW, Uri.parse("bily://study_rank")).putExtra("INTENT_KEY_FROM_PAGE", "my"));
        View screen = activity.getWindow().getDecorView();
        assertTrue(Screens.waitFor(() -> Screens.texts(screen).contains("Zhao Gang")));
        TextView like = ((View) Screens.find(screen, "Zhao Gang").getParent()).findViewById(R.id.tv_rank_like);
        assertEquals("0", like.getText().toString());
        assertNotNull("praise shows its icon", like.getCompoundDrawablesRelative()[0]);

        Screens.tap(like);
        assertTrue(Screens.waitFor(() -> "1".contentEquals(like.getText())));
        assertEquals(1, likesOf(1002));
        Screens.tap(like);
        assertTrue(Screens.waitFor(() -> "0".contentEquals(like.getText())));
        assertEquals(0, likesOf(1002));
        Screens.tap(activity.findViewById(R.id.back));
        assertTrue(activity.isFinishing());
    }

    /** The like count the backend now gives the member in this month's ranking. */
    private static int likesOf(long uid) {
        Calendar now = Calendar.getInstance();
        RankingListBean list = QxtRetrofitManager.Companion.getInstance().getServerApi()
                .getRankingList(now.get(Calendar.YEAR), now.get(Calendar.MONTH) + 1, 0, 20).blockingGet().data.rankinglist;
        return list.dataList.stream().filter(r -> r.uid == uid).findFirst().get().likeCount;
    }
}
