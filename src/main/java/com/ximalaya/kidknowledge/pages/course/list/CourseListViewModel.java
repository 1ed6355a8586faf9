/*
 * Holds the state of one course list page and the click behavior of its rows. reload asks
 * fetchPage for data; fetchPage picks one of five sources by listType, adapts the reply to
 * CourseListBean and returns it. reload then fills the observable items and publishes loadState
 * and hasMore. Clicks open a book, a lesson or a course album. Opening a lesson checks permission
 * first, then posts an action into pendingAction, which runs only when a fragment is handed to it.
 * The remaining public methods derive display text, cover URLs and type checks from a RankItemBean
 * for binding.
 */
package com.ximalaya.kidknowledge.pages.course.list;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;
import android.view.View;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.databinding.ObservableArrayList;
import androidx.lifecycle.AndroidViewModel;
import androidx.lifecycle.MutableLiveData;

import com.ximalaya.kidknowledge.app.MainApplication;
import com.ximalaya.kidknowledge.app.base.BaseBindingFragment;
import com.ximalaya.kidknowledge.app.base.ResultCallback;
import com.ximalaya.kidknowledge.bean.book.bookdetail.BookDetailBean;
import com.ximalaya.kidknowledge.bean.lessson.lessondetail.LessonDetailBean;
import com.ximalaya.kidknowledge.pages.common.ResultCallback2;
import com.ximalaya.kidknowledge.pages.course.category.CourseRepository;
import com.ximalaya.kidknowledge.pages.course.category.bean.CourseListBean;
import com.ximalaya.kidknowledge.pages.course.category.bean.SingleCourseListBean;
import com.ximalaya.kidknowledge.pages.rank.bean.RankItemBean;
import com.ximalaya.kidknowledge.service.router.UriRouter;
import com.ximalaya.kidknowledge.utils.AppUtils;
import com.ximalaya.kidknowledge.utils.VipTools;
import com.ximalaya.kidknowledge.utils.permission.PermissionHelper;
import com.ximalaya.ting.android.kidknowledge.basiccore.utils.TextFormatUtils;
import com.ximalaya.ting.android.opensdk.util.NetworkType;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

public class CourseListViewModel extends AndroidViewModel{
    /**
     * Bound list of rows. reload clears it only when loadMore is true and otherwise appends to it.
     */
    ObservableArrayList<RankItemBean> items = new ObservableArrayList<>();
    /**
     * Holds 0 after rows were added, 1 when a loadMore request returned no rows, and 2 on any
     * fetch error.
     */
    MutableLiveData<Integer> loadState = new MutableLiveData<>();
    /**
     * Set to false when a loadMore request starts. Set to true after a page with fewer than 10
     * rows, or after an empty page when loadMore is false.
     */
    MutableLiveData<Boolean> hasMore = new MutableLiveData<>();

    /**
     * These fields must be set before reload. listType picks the source in fetchPage, and
     * categoryCode is passed as a string or converted to an int depending on that source.
     */
    String categoryCode;
    @CommonCourseListActivity.CourseType
    int listType;
    String filterTag;

    String filterValue;

    public CourseListViewModel(@NonNull Application application) {
        super(application);
    }

    /**
     * startPos starts as the current row count and is passed to fetchPage as the page argument;
     * loadMore true resets it to 0. For example, with 40 rows and loadMore false, fetchPage
     * receives 40 and the new rows are appended.
     */
    public void reload(boolean loadMore) {
        int startPos = items.size();
        if (loadMore) {
            hasMore.setValue(false);
            startPos = 0;
        }
        fetchPage(startPos, new ResultCallback2<CourseListBean>() {
            @Override
            public void onSuccess(CourseListBean items) {
                handleResult(items);
            }

            public void handleResult(CourseListBean courseListBean) {
                // A null bean, a null list and an empty list all take the else branch, so an
                // onSuccess(null) from a parse failure is handled like an empty page.
                if (courseListBean != null && courseListBean.getDataList() != null && courseListBean.getDataList().size() != 0) {

                    // a short page marks the end of the list
                    if (courseListBean.getDataList().size() < 10) {
                        CourseListViewModel.this.hasMore.setValue(true);
                    }

                    if (loadMore) {
                        CourseListViewModel.this.items.clear();
                    }

                    CourseListViewModel.this.items.addAll(courseListBean.getDataList());

                    CourseListViewModel.this.loadState.setValue(0);
                }
                else {
                    // With loadMore, an empty reply is published as state 1 and the old rows stay.
                    // Otherwise only hasMore is set and loadState is left unchanged.
                    if (loadMore) {
                        CourseListViewModel.this.loadState.setValue(1);
                    } else {
                        CourseListViewModel.this.hasMore.setValue(true);
                    }
                }
            }

            @Override
            public void onError(int errorCode, String message) {
                // Every error becomes state 2, whatever its code, and the message is dropped.
                CourseListViewModel.this.loadState.setValue(2);
            }
        });
    }

    /**
     * Holds an action that needs a fragment to run. Setting it replaces any earlier pending
     * action.
     */
    MutableLiveData<ResultCallback<BaseBindingFragment>> pendingAction = new MutableLiveData<>();

    /**
     * Only listType 0 to 4 are handled; any other value sends no request and the callback is never
     * called. Types 0 and 1 pass categoryCode as a string, types 2 and 3 convert it with
     * AppUtils.stringToInt, and type 4 goes through CourseRepository.
     */
    public void fetchPage(int nextPage, ResultCallback2<CourseListBean> callback) {
        if (listType == 0) {
            CourseListApi.fetchCourseList(categoryCode, nextPage, filterTag, filterValue , new ResultCallback2<CourseListBean>() {
                @Override
                public void onSuccess(CourseListBean items) {
                    handleResult(items);
                }

                public void handleResult(CourseListBean courseListBean) {
                    callback.onSuccess(courseListBean);
                }

                @Override
                public void onError(int errorCode, String message) {
                    callback.onError(errorCode, message);
                }
            });
        } else if (listType == 1){
            CourseListApi.fetchSingleCourseList(categoryCode, nextPage, new ResultCallback2<SingleCourseListBean>() {
                @Override
                public void onSuccess(SingleCourseListBean items) {
                    handleSingleResult(items);
                }

                public void handleSingleResult(SingleCourseListBean courseListBean) {
                    // Passes null through so reload treats a parse failure as empty. An empty list
                    // gives an empty CourseListBean with no total count.
                    if (courseListBean == null) {
                        callback.onSuccess(null);
                        return;
                    }

                    CourseListBean result = new CourseListBean();
                    if (courseListBean.getDataList() == null || courseListBean.getDataList().size() == 0) {
                        callback.onSuccess(result);
                        return;
                    }

                    result.setTotalCount(courseListBean.getTotalCount());

                    // Each course info is wrapped as a RankItemBean of type 1. For example, 3
                    // courses with a total of 12 become 3 type-1 rows with totalCount 12.
                    List<RankItemBean> transformedList = new ArrayList<>();

                    for (RankItemBean.CourseInfo item : courseListBean.getDataList()) {
                        transformedList.add(new RankItemBean()
                                .setType(1)
                                .setItem(item));
                    }

                    result.setDataList(transformedList);
                    callback.onSuccess(result);
                }

                @Override
                public void onError(int errorCode, String message) {
                    callback.onError(errorCode, message);
                }
            });
        } else if (listType == 2) {
            CourseListApi.fetchCoursesBySort(AppUtils.stringToInt(categoryCode), nextPage, new ResultCallback2<CourseListBean>() {
                @Override
                public void onSuccess(CourseListBean items) {
                    handleResult(items);
                }

                public void handleResult(CourseListBean courseListBean) {
                    callback.onSuccess(courseListBean);
                }

                @Override
                public void onError(int errorCode, String message) {
                    callback.onError(errorCode, message);
                }
            });
        }  else if (listType == 3){
            CourseListApi.fetchCoursesByFilter(AppUtils.stringToInt(categoryCode), nextPage, new ResultCallback2<CourseListBean>() {
                @Override
                public void onSuccess(CourseListBean items) {
                    handleResult(items);
                }

                public void handleResult(CourseListBean courseListBean) {
                    callback.onSuccess(courseListBean);
                }

                @Override
                public void onError(int errorCode, String message) {
                    callback.onError(errorCode, message);
                }
            });
        } else if (listType == 4) {
            CourseRepository.getTaggedCourseList(categoryCode, nextPage, new ResultCallback2<CourseListBean>() {
                @Override
                public void onSuccess(CourseListBean items) {
                    handleResult(items);
                }

                public void handleResult(CourseListBean courseListBean) {
                    callback.onSuccess(courseListBean);
                }

                @Override
                public void onError(int errorCode, String message) {
                    callback.onError(errorCode, message);
                }
            });
        }
    }

    /**
     * The view's context must be an Activity because it is cast directly. Type 2 opens a book and
     * type 3 a lesson; every other type, including 1, opens the course album by courseId.
     */
    public void onItemClick(View view, RankItemBean item) {
        if (item == null || item.getItem() == null) {
            return;
        }

        Activity activity = (Activity) view.getContext();
        if (item.getType() == 2) {
            // The network check applies to books only; the other branches start without it.
            if (!NetworkType.isConnectTONetWork(MainApplication.getInstance())) {
                Toast.makeText(activity, "请检查网络", Toast.LENGTH_SHORT).show();
            } else {
                openBook(activity, item.getItem().getBookId());
            }
        } else if (item.getType() == 3) {
            openLesson(item.getItem().getLessonId(),item.getItem().getLessonMediaType());
        } else {
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("bily://course_album"));
            intent.putExtra("courseId", item.getItem().getCourseId());
            activity.startActivity(intent);
        }
    }

    private void openLesson(long lessonId, int lessonMediaType) {
        // Inside the detail callback, a null result is ignored. A nonzero ret or missing data or
        // auth info shows the server msg as a toast.
        PermissionHelper.loadLessonDetail(lessonId, new PermissionHelper.LessonDetailCallback() {
            @Override
            public void onError() {

            }

            @Override
            public void onCallBack(LessonDetailBean item) {
                if (item == null) {
                    return;
                }
                if (item.ret != 0 || item.data == null || item.data.getAuthInfo() == null) {
                    Toast.makeText(MainApplication.getInstance(), item.msg, Toast.LENGTH_SHORT).show();
                    return;
                }

                int authCode = item.data.getAuthInfo().authCode;

                // When the auth code passes, -5000 goes to checkAuthForInfo instead of opening the
                // lesson. Otherwise media type 1 queues the audio player and type 2 the lesson
                // detail; other media types do nothing.
                if (VipTools.isAuthCodeOk(authCode)) {
                    if (authCode == -5000) {
                        VipTools.checkAuthForInfo(MainApplication.getInstance().getTopActivity(),item.data.getAuthInfo());
                    } else if (lessonMediaType == 1) {
                        // Opening is deferred through pendingAction because it needs a fragment's
                        // activity, and the ViewModel holds no fragment.
                        pendingAction.setValue(fragment -> {
                            openLessonPlayer(lessonId, fragment);
                        });
                    } else if (lessonMediaType == 2) {
                        pendingAction.setValue(fragment -> {
                            openLessonDetail(lessonId, fragment);
                        });
                    }
                } else {
                    // A failing auth code is handed to checkAuthForLesson with the current top
                    // activity.
                    VipTools.checkAuthForLesson(MainApplication.getInstance().getTopActivity(), item.data);
                }
            }
        });
    }

    private void openLessonPlayer(long lessonId, BaseBindingFragment fragment) {
        // A detached fragment has no activity, so in that case the queued action does nothing.
        if (fragment.getActivity() == null) {
            return;
        }
        UriRouter.Companion.openAudioLesson(0, lessonId, fragment.getActivity());
    }

    private void openLessonDetail(long lessonId, BaseBindingFragment fragment) {
        if (fragment.getActivity() == null) {
            return;
        }
        UriRouter.Companion.openLessonDetail(lessonId, fragment.getActivity(), 0);
    }

    private void openBook(Activity activity, long bookId) {
        PermissionHelper.loadBookDetail(bookId, new PermissionHelper.BookDetailCallback() {
            @Override
            public void onCallBack(BookDetailBean bookDetailItem) {
                if (bookDetailItem == null || bookDetailItem.data == null) {
                    return;
                }

                // The audio detail opens only when checkAuthForBook returns true.
                if (!VipTools.checkAuthForBook(activity, bookDetailItem.data)) {
                    return;
                }

                openAudioDetail(activity, bookId);
            }

            @Override
            public void onError() {

            }
        });
    }

    /**
     * Starts the audio detail screen with a view intent carrying the book id and two fixed extras.
     */
    private void openAudioDetail(Activity activity, long bookId) {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("bily://audio_detail"));
        intent.putExtra("from", 1003);
        intent.putExtra("audioType", 1001);
        intent.putExtra("bookId", bookId);

        activity.startActivity(intent);
    }

    /**
     * The checks run in order: a null item counts as an album, and type 2 never does, even with
     * null info. For other rows with info present, bizType 1 decides.
     */
    public boolean isAlbumItem(RankItemBean item) {
        if (item == null) return true;

        if (item.getType() == 2) return false;

        if (item.getItem() == null) return true;

        return item.getItem().getBizType() == 1;
    }

    /**
     * Books get the lecturer name with a fixed suffix. Other rows show the lecturer alone, or
     * "lecturer | intro" when an intro exists; for example, lecturer A with intro B gives "A | B".
     */
    public String getLecturerLabel(RankItemBean item) {
        if (item == null || item.getItem() == null) {
            return "";
        }
        RankItemBean.CourseInfo courseInfo = item.getItem();
        if (item.getType() == 2) {
            return courseInfo.getLecturer() + "  领读";
        }
        return TextUtils.isEmpty(courseInfo.getLecturerIntro()) ? courseInfo.getLecturer() :
                courseInfo.getLecturer() + " | " + courseInfo.getLecturerIntro();
    }

    public String getProgressText(RankItemBean item) {
        if (item == null) {
            return "";
        }
        RankItemBean.CourseInfo courseInfo = item.getItem();
        if (courseInfo == null) {
            return "";
        }

        // Type 3 rows show the duration, formatted from seconds. Other rows show the total-count
        // label when updateCount equals totalCount (10 of 10) and the updated-to label otherwise
        // (7 of 10 shows 7).
        if (item.getType() == 3) {
            return TextFormatUtils.formatDuration(courseInfo.getDuration(), TimeUnit.SECONDS);
        }

        if (courseInfo.getUpdateCount() == courseInfo.getTotalCount()) {
            return "共" + courseInfo.getTotalCount() + "集";
        }
        return "更新至" + courseInfo.getUpdateCount() + "集";
    }

    public String getCoverUrl(RankItemBean item) {
        if (item == null || item.getItem() == null) {
            return "";
        }
        // Books and bizType 1 items use getCover; all other rows use getRectCover.
        return (item.getType() == 2 || item.getItem().getBizType() == 1) ?
                item.getItem().getCover() : item.getItem().getRectCover();
    }

    public boolean isLesson(RankItemBean item) {
        if (item == null) return false;

        // Type 3 is the same value that onItemClick and getProgressText treat as a lesson.
        return item.getType() == 3;
    }
}
