/*
 * Backs one ranking page. It holds the page's RankResultBean, publishes that result's item list
 * through itemsLiveData, and gives the row layout's data binding its display helpers and click
 * handler. The fragment sets rankListId and calls setRankResult, and the list binder passes this
 * object to each row as its presenter. Items of type 2 take the book path (book id, reader text,
 * always available); other types take the course path (course id, lecturer intro, availability and
 * cover chosen by bizType).
 */
package com.ximalaya.kidknowledge.pages.rank.page;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.text.TextUtils;
import android.view.View;
import android.widget.Toast;

import androidx.annotation.ColorInt;
import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.lifecycle.AndroidViewModel;
import androidx.lifecycle.MutableLiveData;

import com.ximalaya.kidknowledge.R;
import com.ximalaya.kidknowledge.app.MainApplication;
import com.ximalaya.kidknowledge.bean.book.bookdetail.BookDetailBean;
import com.ximalaya.kidknowledge.pages.rank.bean.RankItemBean;
import com.ximalaya.kidknowledge.pages.rank.bean.RankResultBean;
import com.ximalaya.kidknowledge.utils.VipTools;
import com.ximalaya.kidknowledge.utils.permission.PermissionHelper;
import com.ximalaya.ting.android.opensdk.util.NetworkType;

import java.util.List;

public class RankItemViewModel extends AndroidViewModel {

    /**
     * Set by the fragment from its arguments; stays null if the fragment had none.
     */
    String rankListId;

    private RankResultBean rankResult;

    MutableLiveData<List<RankItemBean>> itemsLiveData = new MutableLiveData<>();

    public RankItemViewModel(@NonNull Application application) {
        super(application);
    }

    public void onItemClick(View view, RankItemBean item) {
        if (item == null || item.getItem() == null) return;
        // The clicked view's context must be an Activity, both for this cast and for the
        // startActivity calls that follow.
        Activity activity = (Activity) view.getContext();

        if (item.getType() == 2) {
            // Book items need the network before the detail request; without it a toast is shown
            // and nothing opens.
            if (!NetworkType.isConnectTONetWork(MainApplication.getInstance())) {
                Toast.makeText(activity, "请检查网络", Toast.LENGTH_SHORT).show();
                return;
            }
            openBookDetail(activity, item.getItem().getBookId());
        } else {
            // Other items open the course album screen through this deep-link URI, with the course
            // id as an extra.
            String uriString = "bily://course_album";
            Intent intent = new Intent(android.content.Intent.ACTION_VIEW,
                    Uri.parse(uriString));
            intent.putExtra("courseId", item.getItem().getCourseId());
            activity.startActivity(intent);
        }
    }

    private void openAudioDetail(Activity activity, long bookId) {
        String url = "bily://audio_detail";
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
        intent.putExtra("from", 1003);
        intent.putExtra("audioType", 1001);
        intent.putExtra("bookId", bookId);
        activity.startActivity(intent);
    }

    private void openBookDetail(Activity activity, long bookId) {
        // The detail lookup decides access. The audio detail opens only when book data arrives and
        // VipTools grants access; a failed lookup opens nothing.
        PermissionHelper.requestBookDetail(bookId,
                new PermissionHelper.BookDetailCallback() {
                    @Override
                    public void onCallBack(BookDetailBean bookDetailBean) {
                        if (bookDetailBean != null && bookDetailBean.data != null) {
                            //对有权限的进入详情页,其他的拦截
                            boolean hasAuth = VipTools.checkAuthForBook(activity, bookDetailBean.data);
                            if (hasAuth) {
                                openAudioDetail(activity, bookId);
                            }
                        }
                    }

                    @Override
                    public void onError() {
                    }
                });
    }

    /**
     * Positions are 1-based because the row binding adds one to the adapter position. Rows 1 to 3
     * get medal drawables, and every later row gets none.
     */
    public Drawable getRankDrawable(int pos) {
        switch (pos) {
            case 1:
                return ContextCompat.getDrawable(MainApplication.getInstance(), R.drawable.ic_rank_first);
            case 2:
                return ContextCompat.getDrawable(MainApplication.getInstance(), R.drawable.ic_rank_second);
            case 3:
                return ContextCompat.getDrawable(MainApplication.getInstance(), R.drawable.ic_rank_third);
            default:
                return null;
        }
    }

    @ColorInt
    public int getRankColor(int pos) {
        int colorId;
        // Uses the same 1-based positions: the top three get their own colours, while position 4
        // and beyond fall to the default colour.
        switch (pos) {
            case 1:
                colorId = R.color.color_f7b622;
                break;
            case 2:
                colorId = R.color.color_a8b4ba;
                break;
            case 3:
                colorId = R.color.color_b7804a;
                break;
            default:
                colorId = R.color.color_A3A4A6;
                break;
        }
        return ContextCompat.getColor(MainApplication.getInstance(), colorId);
    }


    public String getLecturerText(RankItemBean item) {
        if (item == null || item.getItem() == null) return "";

        RankItemBean.CourseInfo courseInfo = item.getItem();
        // Example with lecturer "X": a book gives "X  领读"; a course with intro "Y" gives "X | Y",
        // and a course with an empty intro gives just "X".
        if (item.getType() == 2) {
            return courseInfo.getLecturer() + "  领读";
        } else {
            if (!TextUtils.isEmpty(courseInfo.getLecturerIntro())) {
                return courseInfo.getLecturer() + " | " + courseInfo.getLecturerIntro();
            } else {
                return courseInfo.getLecturer();
            }
        }
    }

    public String getUpdateText(RankItemBean.CourseInfo courseInfo) {
        if (courseInfo == null) return "";
        // Example: 20 of 20 episodes gives "共20集", while 12 of 20 gives "更新至12集".
        if (courseInfo.getUpdateCount() == courseInfo.getTotalCount()) {
            return "共" + courseInfo.getTotalCount() + "集";
        }
        return "更新至" + courseInfo.getUpdateCount() + "集";
    }

    public boolean isUnavailable(RankItemBean rankItem) {
        if (rankItem == null) return true;
        // Book items count as available even without item data. Courses are unavailable when their
        // item data is missing or their bizType is 1.
        if (rankItem.getType() == 2) return false;
        if (rankItem.getItem() == null) return true;
        return rankItem.getItem().getBizType() == 1;
    }

    public String getCoverUrl(RankItemBean rankItem) {
        if (rankItem == null || rankItem.getItem() == null) {
            return "";
        }
        // Books and bizType 1 courses use the cover image; other courses use the rect cover.
        return rankItem.getType() == 2 || rankItem.getItem().getBizType() == 1
                ? rankItem.getItem().getCover() : rankItem.getItem().getRectCover();
    }

    public RankResultBean getRankResult() {
        return rankResult;
    }

    public void setRankResult(RankResultBean rankResult) {
        this.rankResult = rankResult;
        // The result is stored even when null, but items are published only when it has data, so a
        // null result leaves the previous rows on screen.
        if (rankResult == null || rankResult.getData() == null) return;
        itemsLiveData.setValue(rankResult.getData().getDataList());
    }
}
