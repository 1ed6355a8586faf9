/*
 * Has no layout of its own. It reads a course id, fetches that course's detail off the main
 * thread, opens the multi-download screen with it, and finishes in every outcome, so the user sees
 * only the next screen or returns to the previous one.
 */
package com.ximalaya.kidknowledge.pages.batchdownload;

import android.os.Bundle;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;

import com.ximalaya.kidknowledge.bean.course.coursedetail.CourseDetailBean;
import com.ximalaya.kidknowledge.network.QxtRetrofitManager;
import com.ximalaya.kidknowledge.pages.coursealbum.multidownload.MultiDownloadActivity;
import com.ximalaya.ting.android.kidknowledge.router.annotations.Route;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

/**
 * 批量下载: opened from the player with the course of the playing lesson; loads that course and hands it
 * to the album's batch-download screen.
 */
@Route(paths = "batch_download")
public class BatchDownloadActivity extends AppCompatActivity {

    public static final String KEY_COURSE_ID = "courseId";

    /**
     * Kept so the request can be disposed in onDestroy.
     */
    private Disposable request;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A missing extra gives -1, which the check below treats as invalid, so the screen closes
        // at once.
        long courseId = getIntent().getLongExtra(KEY_COURSE_ID, -1);
        if (courseId < 0) {
            finish();
            return;
        }
        request = QxtRetrofitManager.Companion.getInstance().getServerApi().getCourseDetail(courseId)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(response -> {
                    CourseDetailBean body = response.body();
                    // A response without a body or data opens nothing but still closes this
                    // screen, and so does a failed request.
                    if (body != null && body.data != null) {
                        MultiDownloadActivity.Launcher.launch(this, body.data);
                    }
                    finish();
                }, throwable -> finish());
    }

    @Override
    protected void onDestroy() {
        if (request != null) {
            // Disposing keeps the callback from launching a screen after this activity has been
            // destroyed.
            request.dispose();
        }
        super.onDestroy();
    }
}
