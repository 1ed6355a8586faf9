/*
 * Loads one month's study ranking page by page, from either the enterprise list or one class's
 * list, and sends praise for a ranked colleague. The classRank and classId fields decide which
 * list request() asks for, and month() fixes the year and month of every request. onRefresh loads
 * the first page (offset 0) and fills both the user's own rank and the list, while getMoreCourse
 * appends later pages. Every network call runs on the io scheduler and answers on the main thread,
 * where the view is updated.
 */
package com.ximalaya.kidknowledge.pages.mine;

import com.ximalaya.kidknowledge.bean.BaseBean;
import com.ximalaya.kidknowledge.bean.studyInfo.RankingListNetBean;
import com.ximalaya.kidknowledge.network.ApiService;

import io.reactivex.Single;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

/**
 * Loads the month's study ranking (the enterprise's, or one class's) and praises colleagues in it.
 * The view's current date ("yyyy-MM") picks the month.
 */
public class StudyRankPresenter implements IStudyRankTask.IPresenter {
    /** Like type of a colleague's place in the study ranking. */
    static final int LIKE_TYPE_RANK = 3;
    /**
     * Rows asked for per request; a later page starts at the offset of the rows the view already
     * holds.
     */
    static final int PAGE_SIZE = 20;

    private final IStudyRankTask.IView view;
    private final ApiService api;
    private long classId;
    /**
     * When true, request() asks for the class list of classId instead of the enterprise list, so
     * both must be set before start() for the first load to use them.
     */
    private boolean classRank;

    public StudyRankPresenter(IStudyRankTask.IView view, ApiService api) {
        this.view = view;
        this.api = api;
        view.setPresenter(this);
    }

    @Override
    public void start() {
        onRefresh();
    }

    @Override
    public void onRefresh() {
        view.showLoading();
        // A non-zero ret or missing data is treated like a thrown error: both hide the loading
        // state and show a retry that runs onRefresh again.
        request(0).subscribe(bean -> {
            view.hideLoading();
            if (bean.ret != 0 || bean.data == null) {
                view.showNetWorkError(v -> onRefresh());
                return;
            }
            view.setMineRank(bean.data.myranking);
            view.setRankList(bean.data.rankinglist);
        }, error -> {
            view.hideLoading();
            view.showNetWorkError(v -> onRefresh());
        });
    }

    /** Loads the page after the offset rows already shown. */
    @Override
    public void getMoreCourse(int loadType, int offset) {
        // No loading state here; a server error goes to showError, while a thrown error hands null
        // to loadMoreRankList.
        request(offset).subscribe(bean -> {
            if (bean.ret == 0 && bean.data != null) {
                view.loadMoreRankList(bean.data.rankinglist);
            } else {
                view.showError(0, bean.ret, bean.msg, null);
            }
        }, error -> view.loadMoreRankList(null));
    }

    /** Praises the colleague of the given uid, or takes the praise back when it was already given. */
    @Override
    public void setPraise(long uid, boolean isRepeat) {
        // The praise is sent with the same year and month that month() gives the ranking requests.
        int[] month = month();
        Single<BaseBean> call = isRepeat
                ? api.cancelLike(String.valueOf(uid), LIKE_TYPE_RANK, month[0], month[1])
                : api.likeItemWithDate(String.valueOf(uid), LIKE_TYPE_RANK, month[0], month[1]);
        call.subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(bean -> {
                    // The view hears only of ret 0, with isRepeat passed back; failures are only
                    // printed.
                    if (bean.ret == 0) {
                        view.setPrarise(uid, isRepeat);
                    }
                }, Throwable::printStackTrace);
    }

    private Single<RankingListNetBean> request(int offset) {
        int[] month = month();
        Single<RankingListNetBean> call = classRank
                ? api.getClassRankingList(classId, month[0], month[1], offset, PAGE_SIZE)
                : api.getRankingList(month[0], month[1], offset, PAGE_SIZE);
        return call.subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread());
    }

    /** {year, month} of the view's date; the current month when the view has none. */
    private int[] month() {
        String date = view.getCurDate();
        java.util.Calendar now = java.util.Calendar.getInstance();
        // Calendar.MONTH counts from 0, so 1 is added to match the view's 1-based month.
        int[] month = {now.get(java.util.Calendar.YEAR), now.get(java.util.Calendar.MONTH) + 1};
        // Only four digits, a dash and a one- or two-digit month replace the defaults; null or any
        // other shape keeps the current year and month.
        if (date != null && date.matches("\\d{4}-\\d{1,2}")) {
            String[] parts = date.split("-");
            month[0] = Integer.parseInt(parts[0]);
            month[1] = Integer.parseInt(parts[1]);
        }
        return month;
    }

    @Override
    public void setClassId(long classId) {
        this.classId = classId;
    }

    @Override
    public long getClassId() {
        return classId;
    }

    @Override
    public void setClassRank(boolean classRank) {
        this.classRank = classRank;
    }

    @Override
    public boolean isClassRank() {
        return classRank;
    }
}
