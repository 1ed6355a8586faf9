/*
 * Turns the auth code in AuthInfo into a yes or no and, for any code other than 0, shows a dialog
 * with the server's text. When that text is empty, it uses the message ServiceException keeps for
 * the code. The bean checks unwrap a course, lesson or book and share checkAuthForInfo.
 */
package com.ximalaya.kidknowledge.utils;

import android.app.Activity;
import android.app.AlertDialog;
import android.text.TextUtils;

import com.ximalaya.kidknowledge.bean.book.BookBean;
import com.ximalaya.kidknowledge.bean.common.AuthInfo;
import com.ximalaya.kidknowledge.bean.course.CourseBean;
import com.ximalaya.kidknowledge.bean.lessson.lessondetail.LessonDetailDataBean;
import com.ximalaya.kidknowledge.service.error.ServiceException;
import com.ximalaya.kidknowledge.utils.banner.CoverTitle;
import com.ximalaya.ting.android.xmutil.app.AppHelper;

/**
 * Access checks on the auth info the server sends with courses, lessons and books. 0 is full
 * access; -5000 is let through but still shown to the user; every other code is refused with the
 * server's message.
 */
public class VipTools {

    public static final int AUTH_OK = 0;
    public static final int AUTH_OK_WITH_NOTICE = -5000;

    public static boolean isAuthCodeOk(int authCode) {
        return authCode == AUTH_OK || authCode == AUTH_OK_WITH_NOTICE;
    }

    public static boolean isAuthorized(AuthInfo authInfo) {
        return authInfo != null && isAuthCodeOk(authInfo.authCode);
    }

    /**
     * Null auth info is refused without a dialog; code -5000 shows the dialog yet returns true,
     * any other non-zero code shows it and returns false.
     */
    public static boolean checkAuthForInfo(Activity activity, AuthInfo authInfo) {
        if (authInfo == null) {
            return false;
        }
        if (authInfo.authCode != AUTH_OK) {
            showDialog(activity, null, TextUtils.isEmpty(authInfo.authMsg)
                    ? ServiceException.getMessageForCode(authInfo.authCode) : authInfo.authMsg);
        }
        return isAuthCodeOk(authInfo.authCode);
    }

    public static boolean checkAuthForBook(Activity activity, BookBean book) {
        // A null bean short-circuits to false, so no dialog appears.
        return book != null && checkAuthForInfo(activity, book.getAuthInfo());
    }

    public static boolean checkAuthForLesson(Activity activity, LessonDetailDataBean lesson) {
        return lesson != null && checkAuthForInfo(activity, lesson.getAuthInfo());
    }

    public static boolean checkAuthForCourse(Activity activity, CourseBean course) {
        return course != null && checkAuthForInfo(activity, course.getAuthInfo());
    }

    /** A lesson's own auth decides; the course it belongs to names the dialog. */
    public static void checkAuthWithCourse(Activity activity, AuthInfo authInfo, CourseBean course) {
        if (authInfo == null || authInfo.authCode == AUTH_OK) {
            return;
        }
        // Returns nothing: a caller learns the outcome through isAuthorized, and here only the
        // dialog is shown, titled with the course's title when a course is given.
        showDialog(activity, course == null ? null : course.title, TextUtils.isEmpty(authInfo.authMsg)
                ? ServiceException.getMessageForCode(authInfo.authCode) : authInfo.authMsg);
    }

    public static void showVipDialog(Activity activity, int authCode, CoverTitle coverTitle) {
        // Always uses the code's stored message, never server text, even for code 0.
        showDialog(activity, coverTitle == null ? null : coverTitle.getTitle(),
                ServiceException.getMessageForCode(authCode));
    }

    /** Without an activity the dialog goes on the one on top. */
    private static void showDialog(Activity activity, String title, String message) {
        if (activity == null) {
            activity = AppHelper.getTopActivity();
        }
        // A finishing activity cannot host a new dialog, so nothing is shown then.
        if (activity == null || activity.isFinishing()) {
            return;
        }
        new AlertDialog.Builder(activity)
                .setTitle(title)
                .setMessage(message)
                .setPositiveButton(android.R.string.ok, null)
                .show();
    }
}
