/*
 * Binds rows of the book delete list, where an item may be a downloaded ContentItem or a
 * CourseRecord. bindItemData casts the holder to BookViewHolder before it checks the item, so it
 * relies on createHolder returning that type for the item_mine_download_book layout. Both branches
 * show the check view and load the cover with Glide, using the default book image as the
 * placeholder.
 */
package com.ximalaya.kidknowledge.pages.deletebatch;

import android.app.Activity;
import android.view.View;

import androidx.annotation.NonNull;

import com.bumptech.glide.Glide;
import com.ximalaya.kidknowledge.R;
import com.ximalaya.kidknowledge.pages.minedownload.adapter.BaseDownloadBatchAdapter;
import com.ximalaya.kidknowledge.pages.minedownload.adapter.BookViewHolder;
import com.ximalaya.kidknowledge.pages.minedownload.adapter.CheckViewHolder;
import com.ximalaya.kidknowledge.storage.dao.ContentItem;
import com.ximalaya.kidknowledge.storage.dao.CourseRecord;
import com.ximalaya.ting.android.kidknowledge.basiccore.utils.TextFormatUtils;

import java.util.List;
import java.util.Locale;
import java.util.concurrent.TimeUnit;

public class DeleteBookAdapter extends BaseDownloadBatchAdapter {
    public DeleteBookAdapter(Activity activity, @NonNull List items) {
        super(activity, items);
    }

    public DeleteBookAdapter(Activity activity) {
        super(activity);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.item_mine_download_book;
    }

    @Override
    protected void bindItemData(CheckViewHolder holder, Object itemData) {
        BookViewHolder bookViewHolder = (BookViewHolder) holder;
        if (itemData instanceof ContentItem) {
            ContentItem item = (ContentItem) itemData;
            bookViewHolder.checkView.setVisibility(View.VISIBLE);
            bookViewHolder.titleView.setText(item.getTitle());
            // getDuration() is passed as seconds.
            bookViewHolder.durationView.setText("时长 " + TextFormatUtils.formatDuration(item.getDuration(), TimeUnit.SECONDS));
            bookViewHolder.sizeView.setText(TextFormatUtils.formatFileSize(item.getTotalSize()));
            Glide.with(activity).load(item.getCover()).apply(com.bumptech.glide.request.RequestOptions.placeholderOf(R.drawable.ic_default_book_list)).into(bookViewHolder.coverView);
        } else if (itemData instanceof CourseRecord) {
            // A CourseRecord row shows an episode count of getStatus() plus getFlags() and uses
            // getVersion() as its size. For example, status 3 and flags 2 give "共5集". Items of any
            // other type leave the holder's views as they were.
            CourseRecord courseRecord = (CourseRecord) itemData;
            bookViewHolder.checkView.setVisibility(View.VISIBLE);
            bookViewHolder.titleView.setText(courseRecord.getTitle());
            int sum = courseRecord.getStatus() + courseRecord.getFlags();
            bookViewHolder.durationView.setText(String.format(Locale.CHINA, "共%d集", sum));
            bookViewHolder.sizeView.setText(TextFormatUtils.formatFileSize(courseRecord.getVersion()));
            Glide.with(activity).load(courseRecord.getCover()).apply(com.bumptech.glide.request.RequestOptions.placeholderOf(R.drawable.ic_default_book_list)).into(bookViewHolder.coverView);
        }
    }

    @Override
    protected CheckViewHolder createHolder(View itemView) {
        return new BookViewHolder(itemView);
    }
}
