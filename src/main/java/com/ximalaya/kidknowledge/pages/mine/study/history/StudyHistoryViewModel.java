/*
 * Holds the study-history list and drives its loading. onCreate, delivered by the activity's
 * lifecycle, sets the loading status and fetches the first page. getStudyHistoryList then fetches
 * further pages through HistoryRepository, appending to historyLists and posting loading and
 * noMoreData for the activity to render. The other public methods are per-row helpers that pick
 * subtitle text, cover shape, cover URL and progress text from a StudyHistoryBean, and route a
 * tapped row to a book player, a web page or a course page.
 */
package com.ximalaya.kidknowledge.pages.mine.study.history;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.databinding.ObservableArrayList;
import androidx.lifecycle.AndroidViewModel;
import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleObserver;
import androidx.lifecycle.LifecycleOwner;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.OnLifecycleEvent;

import com.ximalaya.kidknowledge.app.MainApplication;
import com.ximalaya.kidknowledge.app.base.BaseBindingActivity;
import com.ximalaya.kidknowledge.bean.book.bookdetail.BookDetailBean;
import com.ximalaya.kidknowledge.bean.usertrack.helper.SimpleTrackHelper;
import com.ximalaya.kidknowledge.pages.common.ResultCallback2;
import com.ximalaya.kidknowledge.pages.mine.study.history.bean.StudyHistoryBean;
import com.ximalaya.kidknowledge.pages.mine.study.history.bean.StudyHistoryPageBean;
import com.ximalaya.kidknowledge.utils.VipTools;
import com.ximalaya.kidknowledge.utils.permission.PermissionHelper;
import com.ximalaya.ting.android.opensdk.util.NetworkType;

public class StudyHistoryViewModel extends AndroidViewModel implements LifecycleObserver {
     /**
      * Status code read by the activity's LoadingLayout. This class posts 3 before the first
      * request, 0 after rows arrive, 1 for an empty refresh and 2 on error.
      */
     MutableLiveData<Integer> loading = new MutableLiveData<>();
     /**
      * True once a page came back short or empty; a refresh sets it back to false.
      */
     MutableLiveData<Boolean> noMoreData = new MutableLiveData<>();
     ObservableArrayList<StudyHistoryBean> historyLists = new ObservableArrayList<>();

    public StudyHistoryViewModel(@NonNull Application application) {
        super(application);
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_CREATE)
    public void onCreate(LifecycleOwner lifecycleOwner) {
        // Assumes the owner is a BaseBindingActivity; any other owner fails this cast.
        BaseBindingActivity fragmentActivity = (BaseBindingActivity) lifecycleOwner;
        Intent intent = fragmentActivity.getIntent();
        if (intent != null) {
            String fromPage = SimpleTrackHelper.Companion.getFromPageFromIntent(intent);
            if (fromPage != null) {
                Bundle bundle = new Bundle();
                SimpleTrackHelper.Companion.setFromPageToBundle(fromPage, bundle);
            }
        }
        loading.setValue(3);
        getStudyHistoryList(true);
    }

    public void getStudyHistoryList(boolean isRefresh){

        // Load-more continues from the number of rows already held, so with 40 rows the next
        // request uses offset 40. A refresh instead starts at 0 and clears noMoreData.
        int offset = historyLists.size();
        if (isRefresh) {
            noMoreData.setValue(false);
            offset = 0;
        }
        HistoryRepository.requestStudyHistoryData(offset, new ResultCallback2<StudyHistoryPageBean>() {
            @Override
            public void onSuccess(StudyHistoryPageBean studyHistoryPageBean) {
                // A null or empty page is handled differently for refresh and load-more.
                // Existing rows are kept either way.
                if (studyHistoryPageBean == null || studyHistoryPageBean.getDataList() == null || studyHistoryPageBean.getDataList().size() == 0){
                    if (isRefresh){
                        loading.setValue(1);
                    }else {
                        noMoreData.setValue(true);
                    }
                }else {
                    // Fewer rows than the page size of 20 marks the end: a page of 13 rows adds
                    // them and sets noMoreData.
                    if (studyHistoryPageBean.getDataList().size() < 20){
                        noMoreData.setValue(true);
                    }
                    if (isRefresh){
                        // Old rows are cleared only once a refresh succeeds with data, so a
                        // failing or empty refresh leaves them in place.
                        historyLists.clear();
                    }
                    historyLists.addAll(studyHistoryPageBean.getDataList());
                    loading.setValue(0);
                }
            }

            @Override
            public void onError(int i, String s) {
                // A refresh error shows the error state. A load-more error keeps the loaded rows.
                // The code and message are dropped.
                loading.setValue(isRefresh || historyLists.isEmpty() ? 2 : 0);
            }
        });
    }

    /**
     * Rows without an item are ignored. Type 2 needs a network connection and then goes through
     * the book detail check. Type 19 opens the item's web link, and every other type opens the
     * course album page with the item's course id.
     */
    public void onHistoryItemClick(View view, StudyHistoryBean bean) {
        if (bean == null || bean.getItem() == null) {
            return;
        }
        // The row view must sit in an Activity, since its context is cast to one.
        Activity context = (Activity) view.getContext();
        if (bean.getType() == 2) {
            if (!NetworkType.isConnectTONetWork(MainApplication.getInstance())) {
                Toast.makeText(context, "请检查网络", Toast.LENGTH_SHORT).show();
                return;
            }
            getBookDetail(context, bean.getItem().getBookId());
        } else if (bean.getType() == 19) {
            goHybridPage(context, bean.getItem().getH5Link());
        } else {
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("bily://course_album"));
            intent.putExtra("courseId", bean.getItem().getCourseId());
            context.startActivity(intent);
        }
    }

    private void goHybridPage(Context context, String url) {
        // An empty or null link does nothing.
        if (TextUtils.isEmpty(url)) {
            return;
        }
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("bily://common_web"));
        intent.putExtra("url", url);
        context.startActivity(intent);
    }

    private  void toPlay(Activity activity, long bookId){
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("bily://audio_detail"));
        intent.putExtra("from", 1003);
        intent.putExtra("audioType", 1001);
        intent.putExtra("bookId", bookId);
        activity.startActivity(intent);
    }
    private void getBookDetail(Activity activity, long bookId){
        // Playback starts only when the detail, its data and its auth info are present and
        // VipTools.checkAuthForBook returns true. Every other outcome, including onError, does
        // nothing.
        PermissionHelper.requestBookDetail(bookId, new PermissionHelper.BookDetailCallback() {
            @Override
            public void onCallBack(BookDetailBean bookDetailBean) {
                if (bookDetailBean == null || bookDetailBean.data == null || bookDetailBean.data.getAuthInfo() == null){
                    return;
                }
                boolean flag = VipTools.checkAuthForBook(activity, bookDetailBean.data);
                if (!flag) {
                    return;
                }
                toPlay(activity, bookId);
            }

            @Override
            public void onError() {

            }
        });
    }

    public String lecturerIntroOrCurrentLesson(StudyHistoryBean bean) {
        if (bean == null || bean.getItem() == null) {
            return "";
        }
        // Type 2 rows and items with biz type 1 show the last played title when there is one, for
        // example 上次播放：Lesson 3. All other rows show the subtitle.
        if (bean.getType() == 2 || bean.getItem().getBizType() == 1) {
            if (bean.getItem().getLastPlay() == null || TextUtils.isEmpty(bean.getItem().getLastPlay().getTitle())) {
                return bean.getItem().getSubTitle();
            } else {
                return "上次播放：" + bean.getItem().getLastPlay().getTitle();
            }
        }
        return bean.getItem().getSubTitle();
    }

    /**
     * Checked in order: a null bean gives true, and type 2 gives false even without an item. After
     * that a null item gives true, biz type 1 gives true, and otherwise only type 19 gives true.
     */
    public boolean showSquare(StudyHistoryBean bean) {
        if (bean == null) {
            return true;
        }
        if (bean.getType() == 2) {
            return false;
        }
        if (bean.getItem() == null) {
            return true;
        }
        if (bean.getItem().getBizType() == 1) {
            return true;
        }
        return bean.getType() == 19;
    }


    public String coverUrl(StudyHistoryBean bean){
        if (bean == null || bean.getItem() == null){
            return "";
        }
        // The square cover is used for type 2, biz type 1 and type 19; everything else gets the
        // rectangular cover.
        if (bean.getType() == 2 || 
                bean.getItem().getBizType() == 1){
            return bean.getItem().getCover();
        }

        if (bean.getType() == 19) {
            return bean.getItem().getCover();
        }
        return bean.getItem().getRectCover();
    }

    public String progressText(StudyHistoryBean.HistoryItemBean item) {
        if (item == null){
            return "";
        }
        // Exactly 100 reads as finished; any other value is shown as a percentage, so 45 becomes
        // 已学习 45%.
        if (item.getProgress() == 100) {
            return "已完成";
        }
        return "已学习 " + item.getProgress() + "%";
    }
}
