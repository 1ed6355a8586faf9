package com.ximalaya.kidknowledge.network.cache;

import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.net.Uri;
import android.view.View;

import com.ximalaya.kidknowledge.Screens;
import com.ximalaya.kidknowledge.network.ServerEnvironment;
import com.ximalaya.kidknowledge.pages.studyhistory.StudyHistoryActivity;
import com.ximalaya.kidknowledge.pages.studyhistory.StudyTabCourseFragment;

import org.junit.ClassRule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** A list answered once is kept (request and response as JSON) and shown again when the server can't be reached. */
@RunWith(RobolectricTestRunner.class)
public class OfflineCacheTest {

    @ClassRule
    public static final Screens.Backend backend = Screens.backend();

    @Test
    public void theStudiedCoursesStayWhenTheServerIsGone() throws Exception {
        Screens.signIn("13800000001", "pass1234");
        for (int load = 0; load < 2; load++) { // each load stores the answer again: one kept copy, not two
            View online = openStudyHistory();
            assertTrue(Screens.texts(online).toString(), Screens.waitFor(() -> Screens.texts(online).contains("Consultative selling")));
        }
        // The server goes away; the app still asks it at the same address.
        String address = backend.get().baseUrl();
        backend.get().stop();
        System.setProperty(ServerEnvironment.LOCAL_SERVER_PROPERTY, address);
        View offline = openStudyHistory();
        assertTrue(Screens.texts(offline).toString(), Screens.waitFor(() -> Screens.texts(offline).contains("Consultative selling")));
    }

    private static View openStudyHistory() {
        return Robolectric.buildActivity(StudyHistoryActivity.class, new Intent(Intent.ACTION_VIEW, Uri.parse("bily://study_course"))
                .putExtra("_fragment", StudyTabCourseFragment.class)).setup().get().getWindow().getDecorView();
    }
}
