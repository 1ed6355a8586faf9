/*
 * Binds ContentItem lessons into DeleteItemHolder rows of the item_delete layout for the lesson
 * delete list. bindItemData only casts and forwards to bindLessonItem, which fills the title,
 * duration and size.
 */
package com.ximalaya.kidknowledge.pages.deletebatch;

import android.app.Activity;
import android.view.View;

import androidx.annotation.NonNull;

import com.ximalaya.kidknowledge.R;
import com.ximalaya.kidknowledge.pages.minedownload.adapter.BaseDownloadBatchAdapter;
import com.ximalaya.kidknowledge.pages.minedownload.adapter.CheckViewHolder;
import com.ximalaya.kidknowledge.storage.dao.ContentItem;
import com.ximalaya.ting.android.kidknowledge.basiccore.utils.TextFormatUtils;

import java.util.List;
import java.util.concurrent.TimeUnit;

public class DeleteLessonAdapter extends BaseDownloadBatchAdapter {
    public DeleteLessonAdapter(Activity activity, @NonNull List items) {
        super(activity, items);
    }

    public DeleteLessonAdapter(Activity activity) {
        super(activity);
    }

    @Override
    protected int getLayoutId() {
        // This layout must contain tv_title, tv_duration and tv_size, which DeleteItemHolder looks
        // up by id.
        return R.layout.item_delete;
    }

    @Override
    protected void bindItemData(CheckViewHolder holder, Object itemData) {
        // Both casts require every item to be a ContentItem and every holder to come from
        // createHolder below, which makes DeleteItemHolder.
        bindLessonItem((DeleteItemHolder) holder, (ContentItem) itemData);
    }

    /**
     * The duration is getDuration() in seconds and the size is getTotalSize(). The tag lets the
     * bound ContentItem be read back from itemView.
     */
    protected void bindLessonItem(DeleteItemHolder holder, ContentItem item) {
        //绑定设置课时titile
        holder.titleView.setText(item.getTitle());
        //绑定设置课时duration
        holder.durationView.setText("时长" + TextFormatUtils.formatDuration(item.getDuration(), TimeUnit.SECONDS));
        //绑定设置课时size
        holder.sizeView.setText(TextFormatUtils.formatFileSize(item.getTotalSize()));
        //绑定设置item的tag
        holder.itemView.setTag(item);
    }

    @Override
    protected CheckViewHolder createHolder(View itemView) {
        // The holder type made here must match the cast in bindItemData.
        return new DeleteItemHolder(itemView);
    }
}
