package com.ximalaya.kidknowledge.utils;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.ximalaya.kidknowledge.bean.common.AuthInfo;
import com.ximalaya.kidknowledge.bean.lessson.lessondetail.LessonDetailDataBean;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class VipToolsTest {

    private static LessonDetailDataBean lesson(int authCode) {
        LessonDetailDataBean lesson = new LessonDetailDataBean();
        lesson.authInfo = new AuthInfo();
        lesson.authInfo.authCode = authCode;
        return lesson;
    }

    @Test
    public void paidLessonIsRefusedWithTheReasonAndOpenLessonPassesSilently() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();

        assertTrue(VipTools.checkAuthForLesson(activity, lesson(0)));
        assertNull(ShadowAlertDialog.getLatestAlertDialog());

        assertFalse(VipTools.checkAuthForLesson(activity, lesson(-5006)));
        assertNotNull(ShadowAlertDialog.getLatestAlertDialog());

        assertTrue(VipTools.checkAuthForLesson(activity, lesson(-5000)));
        assertFalse(VipTools.checkAuthForLesson(activity, null));
    }
}
