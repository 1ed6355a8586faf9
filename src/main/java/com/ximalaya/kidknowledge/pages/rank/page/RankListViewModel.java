package com.ximalaya.kidknowledge.pages.rank.page;

import android.app.Activity;
import android.app.Application;
import androidx.lifecycle.AndroidViewModel;
import androidx.lifecycle.MutableLiveData;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import androidx.annotation.ColorInt;
import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import android.text.TextUtils;
import android.view.View;
import android.widget.Toast;

import com.ximalaya.kidknowledge.R;
import com.ximalaya.kidknowledge.app.MainApplication;
import com.ximalaya.kidknowledge.bean.book.bookdetail.BookDetailBean;
import com.ximalaya.kidknowledge.pages.rank.bean.RankItemBean;
import com.ximalaya.kidknowledge.pages.rank.bean.RankResultBean;
import com.ximalaya.kidknowledge.utils.VipTools;
import com.ximalaya.kidknowledge.utils.permission.PermissionHelper;
import com.ximalaya.ting.android.opensdk.util.NetworkType;

import java.util.List;

public class RankListViewModel extends AndroidViewModel {

    /**
     * Filled only by setRankResult; it stays unset, or keeps its last list, whenever a result or
     * its data is null.
     */
    MutableLiveData<List<RankItemBean>> rankItems;
    String pageTitle;
    private RankResultBean rankResult;

    public RankListViewModel(@NonNull Application application) {
        super(application);
        rankItems = new MutableLiveData<>();
    }


    public void openItem(View view, RankItemBean item) {
        if (item == null || item.getItem() == null) {
            return;
        }
        // The view's context must be the Activity itself; a wrapped context makes this cast throw
        // ClassCastException.
        final Activity activity = (Activity) view.getContext();
        // type 2 is a book, anything else opens a course album
        if (item.getType() == 2) {
            // Only the book path checks the network; the course album intent below starts without
            // a check.
            if (!NetworkType.isConnectTONetWork(MainApplication.getInstance())) {
                Toast.makeText(activity,"请检查网络",Toast.LENGTH_SHORT).show();
                return;
            }
            long bookId = item.getItem().getBookId();
            openBookDetail(activity, bookId);
        } else {
            Intent intent = new Intent(
                    Intent.ACTION_VIEW, Uri.parse("bily://course_album"));
            intent.putExtra("courseId", item.getItem().getCourseId());
            activity.startActivity(intent);
        }
    }

    /**
     * Sends fixed from and audioType codes with the book id; it is reached only after the access
     * check in openBookDetail passes.
     */
    private void openAudioDetail(Activity activity, long bookId) {
        Intent intent = new Intent(
                Intent.ACTION_VIEW, Uri.parse("bily://audio_detail"));
        intent.putExtra("from", 1003);
        intent.putExtra("audioType", 1001);
        intent.putExtra("bookId", bookId);
        activity.startActivity(intent);
    }

    private void openBookDetail(Activity activity, long bookId) {
        // Nothing opens when the loader fails, returns no data, or VipTools rejects the
        // data. onError is empty, so failures show no message.
        PermissionHelper.loadBookDetail(bookId, new PermissionHelper.BookDetailCallback() {
            @Override
            public void onCallBack(BookDetailBean bookDetailBean) {
                if (bookDetailBean == null || bookDetailBean.data == null) {
                    return;
                }
                // A false result leaves the audio detail screen unopened; this method shows no
                // message of its own.
                if (VipTools.checkAuthForBook(activity, bookDetailBean.data)) {
                    openAudioDetail(activity, bookId);
                }
            }

            @Override
            public void onError() {
            }
        });
    }

    /**
     * Ranks 1 to 3 get their own badge drawable; every other rank, including 0 or negatives,
     * returns null, so callers must handle a missing icon.
     */
    public Drawable getRankIcon(int rank) {
        switch (rank) {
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
    public int getRankColor(int rank) {
        switch (rank) {
            case 1:
                return ContextCompat.getColor(MainApplication.getInstance(), R.color.color_f7b622);
            case 2:
                return ContextCompat.getColor(MainApplication.getInstance(), R.color.color_a8b4ba);
            case 3:
                return ContextCompat.getColor(MainApplication.getInstance(), R.color.color_b7804a);
            default:
                return ContextCompat.getColor(MainApplication.getInstance(), R.color.color_A3A4A6);
        }
    }

    /**
     * For a book with lecturer "A" this returns "A  领读" (two spaces). A course returns "A |
     * intro", or just "A" when the intro is empty. A null lecturer appears as the text "null".
     */
    public String getSubtitle(RankItemBean rankItemBean) {
        if (rankItemBean == null || rankItemBean.getItem() == null) {
            return "";
        }
        RankItemBean.CourseInfo info = rankItemBean.getItem();
        if (rankItemBean.getType() == 2) {
            return info.getLecturer() + "  领读";
        } else {
            if (!TextUtils.isEmpty(info.getLecturerIntro())) {
                return info.getLecturer() + " | " + info.getLecturerIntro();
            } else {
                return info.getLecturer();
            }
        }
    }

    public String getCountText(RankItemBean.CourseInfo albumInfo) {
        if (albumInfo == null) {
            return "";
        }
        // With 10 updated of 10 total this gives "共10集"; with 8 of 12 it gives "更新至8集", as does
        // any case where the counts differ.
        if (albumInfo.getUpdateCount() == albumInfo.getTotalCount()) {
            return "共" + albumInfo.getTotalCount() + "集";
        } else {
            return "更新至" + albumInfo.getUpdateCount() + "集";
        }
    }

    /**
     * Books (type 2) are never albums. For other items, a null bean or a null item counts as an
     * album, and otherwise only bizType 1 does.
     */
    public boolean isAlbumItem(RankItemBean rankItemBean) {
        if (rankItemBean == null) {
            return true;
        }
        if (rankItemBean.getType() == 2) {
            return false;
        }
        if (rankItemBean.getItem() == null) {
            return true;
        }
        return rankItemBean.getItem().getBizType() == 1;
    }

    public String getCoverUrl(RankItemBean rankItemBean) {
        if (rankItemBean == null || rankItemBean.getItem() == null) {
            return "";
        }
        // Only non-book items whose bizType is not 1 use the rect cover, so this matches
        // isAlbumItem except that a null item yields an empty string.
        return rankItemBean.getType() != 2 && rankItemBean.getItem().getBizType() != 1 ? rankItemBean.getItem().getRectCover() : rankItemBean.getItem().getCover();
    }

    public RankResultBean getRankResult() {
        return rankResult;
    }

    /**
     * The field is overwritten even with null, but observers then keep the previous list. setValue
     * must be called on the main thread.
     */
    public void setRankResult(RankResultBean rankResult) {
        this.rankResult = rankResult;
        if (rankResult == null || rankResult.getData() == null) {
            return;
        }
        rankItems.setValue(rankResult.getData().getDataList());
    }
}
