/*
 * Defines the view and presenter contracts for the study history book and course lists. Each view
 * is tied to its own presenter type through LoadingView's type parameter. Views receive full
 * lists, appended pages, single removals and refresh state, while presenters take refresh, paging,
 * delete and load-error calls.
 */
package com.ximalaya.kidknowledge.pages.studyhistory;

import com.ximalaya.kidknowledge.bean.record.BookRecordsDataBean;
import com.ximalaya.kidknowledge.bean.record.CourseRecordsDataBean;
import com.ximalaya.kidknowledge.LoadingView;
import com.ximalaya.kidknowledge.Presenter;

public class StudyHistoryContract {
    interface BookView extends LoadingView<BookPresenter> {
        void showBookRecords(BookRecordsDataBean bookRecordsDataBean);

        void setRefreshing(boolean refreshing);

        void removeBookRecord(long bookId);

        void showDeleteFailed();

        void appendBookRecords(BookRecordsDataBean dataBean);
    }

    interface CourseView extends LoadingView<CoursePresenter> {
        void showCourseRecords(CourseRecordsDataBean bookRecordsDataBean);

        void setRefreshing(boolean refreshing);

        void removeCourseRecord(long courseId);

        void showDeleteFailed();

        void appendCourseRecords(CourseRecordsDataBean dataBean);
    }

    /**
     * Load errors arrive as an error number plus a sub-number, which the presenter is left to
     * interpret.
     */
    interface BookPresenter extends Presenter {
        void refreshBookRecords();

        void handleBookLoadError(int errorNo, int subErrorNo);

        void deleteBookRecord(long bookId);

        void loadMoreBooks();
    }

    interface CoursePresenter extends Presenter {
        void refreshCourseRecords();

        void releaseResources();

        void handleCourseLoadError(int errorNo, int subErrorNo);

        void deleteCourseRecord(long courseId);
    }
}
