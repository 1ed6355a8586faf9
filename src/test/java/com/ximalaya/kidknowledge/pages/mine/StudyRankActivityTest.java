package com.ximalaya.kidknowledge.pages.mine;

import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.net.Uri;
import android.view.View;

import com.ximalaya.kidknowledge.Screens;
import com.ximalaya.kidknowledge.backend.LocalBackend;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

/** J13: bily://study_rank, as the mine tab opens it, ranks the enterprise's members by the study time the backend holds. */
@RunWith(RobolectricTestRunner.class)
public class StudyRankActivityTest {
    private static LocalBackend backend;

    @BeforeClass
    public static void startBackend() throws Exception {
        backend = LocalBackend.start().pointAppHere();
    }

    @AfterClass
    public static void stopBackend() {
        backend.stop();
    }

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
}
