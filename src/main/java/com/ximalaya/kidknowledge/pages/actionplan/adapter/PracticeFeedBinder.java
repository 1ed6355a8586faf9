/*
 * Renders one practice-feedback post per row: author avatar and name, timestamp, text collapsed to
 * four lines with an expand toggle, a like icon with count, a nine-grid of images, and a delete
 * icon shown only on the viewer's own posts. The constructor looks up the signed-in user's uid and
 * stores it in a static field that onBindViewHolder compares with each item's uid. Row taps go to
 * an OnItemClickListener, and like and delete taps go to a PracticeFeedListener. Both listeners
 * are optional and are read at tap time.
 */
package com.ximalaya.kidknowledge.pages.actionplan.adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.ximalaya.kidknowledge.R;
import com.ximalaya.kidknowledge.app.MainApplication;
import com.ximalaya.kidknowledge.bean.actionplan.practice.PracticeBean;
import com.ximalaya.kidknowledge.pages.common.binder.ImagePreviewBinder;
import com.ximalaya.kidknowledge.pages.common.binder.OnItemClickListener;
import com.ximalaya.kidknowledge.service.account.AccountDelegate;
import com.ximalaya.kidknowledge.widgets.IconTextView;
import com.ximalaya.ting.android.kidknowledge.basiccore.BaseApplication;
import com.ximalaya.ting.android.kidknowledge.basiccore.utils.TextFormatUtils;
import com.ximalaya.ting.android.kidknowledge.ninegridimageview.NineGridImageView;

import me.drakeet.multitype.ItemViewBinder;

/**
 * 练习反馈列表中的item对应的itembinder
 */
public class PracticeFeedBinder extends ItemViewBinder<PracticeBean, PracticeFeedBinder.PracticeFeedViewHolder> {

    @NonNull
    private Activity activity;
    /**
     * Built once in the constructor and handed to every row's NineGridImageView, so all rows share
     * one preview binder.
     */
    private ImagePreviewBinder imageAdapter;
    private PracticeFeedListener feedListener;
    /**
     * Resolved once when the class loads, through BaseApplication, so the application instance
     * must exist before this class is first used; mainColor marks the liked state and grayColor
     * the unliked one.
     */
    private static final int mainColor = BaseApplication.getInstance().getResources().getColor(R.color.main_c1);
    private static final int grayColor = BaseApplication.getInstance().getResources().getColor(R.color.color_979797);

    @NonNull
    public Activity getActivity() {
        return activity;
    }

    private OnItemClickListener itemClickListener;

    /**
     * Static, so all instances share it and the most recent constructor decides whose posts get a
     * delete icon; it is -1 after a failed lookup.
     */
    private static long currentUserId;

    public PracticeFeedBinder(@NonNull FragmentActivity activity) {
        imageAdapter = new ImagePreviewBinder(activity);
        this.activity = activity;
        // Any failure along the account lookup chain is swallowed, and currentUserId is reset so
        // that it matches no item.
        try {
            currentUserId = ((AccountDelegate) MainApplication.getInstance().getService("account")).getCurrentAccount().getUserInfo().uid;
        } catch (Exception e) {
            e.printStackTrace();
            currentUserId = -1;
        }
    }

    @NonNull
    @Override
    protected PracticeFeedViewHolder onCreateViewHolder(@NonNull LayoutInflater inflater,
                                                      @NonNull ViewGroup parent) {
        View view = inflater.inflate(R.layout.item_practice_feed, parent, false);
        return new PracticeFeedViewHolder(view);
    }

    @Override
    protected void onBindViewHolder(@NonNull PracticeFeedViewHolder holder, @NonNull PracticeBean item) {
        // Used by the delete and row-tap handlers; the like handler calls getPosition when tapped
        // instead.
        final int position = getPosition(holder);
        // Without a user object, the name and avatar views keep what they showed before, which on
        // a recycled holder is the previous row's author.
        if (item.user != null) {
            holder.username.setText(item.user.realName);
            Glide.with(getActivity())
                    .load(item.user.avatar)
                    .apply(RequestOptions.placeholderOf(R.color.background_c9))
                    .into(holder.cover);
        }
        // INVISIBLE rather than GONE keeps the icon's space. An invisible view gets no clicks, so
        // a listener left on a recycled holder cannot fire.
        if (currentUserId == item.uid) {
            holder.deleteIcon.setVisibility(View.VISIBLE);
            holder.deleteIcon.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (feedListener != null) {
                        feedListener.onDeleteClick(v, position);
                    }
                }
            });
        } else {
            holder.deleteIcon.setVisibility(View.INVISIBLE);
        }

        holder.createTime.setText(TextFormatUtils.formatDateWithPattern(item.createTime, "yy-MM-dd  HH:mm"));
        holder.content.setText(item.content);
        // Every bind restarts at four lines, so an expanded state does not carry over to a
        // recycled row.
        holder.content.setMaxLines(4);
        // Posted so it runs after the TextView is laid out under the four-line limit; a positive
        // ellipsis count on the last visible line means the text was cut, and only then is the
        // expand button shown.
        holder.content.post(new Runnable() {
            @Override
            public void run() {
                int num = holder.content.getLayout().getEllipsisCount(holder.content.getLineCount() - 1);
                if (num > 0) {
                    holder.expandButton.setVisibility(View.VISIBLE);
                } else {
                    holder.expandButton.setVisibility(View.INVISIBLE);
                }
            }
        });
        holder.expandButton.setText("全文");
        holder.expandButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The button's own label holds the toggle state: the expand label switches to the
                // collapse label and lifts the limit to 100 lines, and any other label goes back
                // to four lines.
                if (holder.expandButton.getText().equals("全文")) {
                    holder.expandButton.setText("收起");
                    holder.content.setMaxLines(100);
                } else {
                    holder.expandButton.setText("全文");
                    holder.content.setMaxLines(4);
                }
            }
        });
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (itemClickListener != null) {
                    itemClickListener.onItemClick(holder.itemView, position);
                }
            }
        });
        holder.likeIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only the icon and count colours flip, to the opposite of item.likeRel. The
                // item's likeRel and likedCount and the count text stay unchanged here, so the
                // next bind redraws from the item's values.
                if (item.likeRel) {
                    holder.likeCount.setTextColor(grayColor);
                    holder.likeIcon.setText(R.string.icon_unlike);
                    holder.likeIcon.setTextColor(grayColor);
                } else {
                    holder.likeCount.setTextColor(mainColor);
                    holder.likeIcon.setText(R.string.icon_like);
                    holder.likeIcon.setTextColor(mainColor);
                }
                if (feedListener != null) {
                    feedListener.onLikeClick(v, getPosition(holder));
                }
            }
        });
        // Appending to an empty string turns the count into text, for example 7 becomes "7";
        // passing the int directly would pick the setText overload that takes a string resource
        // id.
        holder.likeCount.setText(item.likedCount + "");
        if (item.likeRel) {
            holder.likeCount.setTextColor(mainColor);
            holder.likeIcon.setText(R.string.icon_like);
            holder.likeIcon.setTextColor(mainColor);
        } else {
            holder.likeCount.setTextColor(grayColor);
            holder.likeIcon.setText(R.string.icon_unlike);
            holder.likeIcon.setTextColor(grayColor);
        }
        holder.images.setAdapter(imageAdapter);
        holder.images.setImagesData(item.imageInfo);

    }

    public void setItemClickListener(OnItemClickListener listener) {
        this.itemClickListener = listener;
    }

    public void setFeedListener(PracticeFeedListener feedListener) {
        this.feedListener = feedListener;
    }

    static class PracticeFeedViewHolder extends RecyclerView.ViewHolder {

        public ImageView cover;
        public TextView username;
        public TextView content;
        public TextView createTime;
        public TextView likeCount;
        public NineGridImageView images;
        public TextView unusedText;
        public TextView expandButton;
        public IconTextView likeIcon;
        public IconTextView deleteIcon;

        public PracticeFeedViewHolder(View itemView) {
            super(itemView);
            cover = itemView.findViewById(R.id.iv_cover);
            username = itemView.findViewById(R.id.tv_username);
            content = itemView.findViewById(R.id.tv_practice_content);
            createTime = itemView.findViewById(R.id.tv_create_time);
            likeCount = itemView.findViewById(R.id.tv_like_count);
            images = itemView.findViewById(R.id.ng_pratice_imgs);
            expandButton = itemView.findViewById(R.id.tv_expand);
            likeIcon = itemView.findViewById(R.id.tv_icon_like);
            deleteIcon = itemView.findViewById(R.id.tv_icon_delete);
        }
    }

    /**
     * Both callbacks receive the tapped view and a row position; DefaultPracticeFeedListener
     * leaves both empty, so a subclass overrides only what it needs.
     */
    public interface PracticeFeedListener {

        void onLikeClick(View view, int position);

        void onDeleteClick(View view, int position);

        public class DefaultPracticeFeedListener implements PracticeFeedListener{

            @Override
            public void onLikeClick(View view, int position) {

            }

            @Override
            public void onDeleteClick(View view, int position) {

            }
        }
    }

}
