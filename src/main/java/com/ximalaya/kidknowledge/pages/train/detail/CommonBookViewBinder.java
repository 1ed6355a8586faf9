/*
 * Binds a book item into a RecyclerView row for a multi-type list adapter. onCreateViewHolder
 * inflates item_common_book into a BookViewHolder, and onBindViewHolder casts the item to BookBean
 * and passes both to bindBook. bindBook fills title, subtitle, study progress, shelf icon, play
 * count and cover. The Context from the constructor is used only for Glide image loading.
 */
package com.ximalaya.kidknowledge.pages.train.detail;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.ximalaya.kidknowledge.R;
import com.ximalaya.kidknowledge.bean.book.BookBean;
import com.ximalaya.kidknowledge.databinding.BindingAdapters;
import com.ximalaya.kidknowledge.pages.common.binder.BaseItemViewBinder;
import com.ximalaya.kidknowledge.pages.study.bookshelf.BookShelfContract;
import com.ximalaya.kidknowledge.widgets.KidDialog;

public class CommonBookViewBinder extends BaseItemViewBinder {

    private Context context;
    private KidDialog bookViewHelper;
    private BookShelfContract.Presenter bookshelfHelper;

    public CommonBookViewBinder(Context context) {
        this.context = context;
    }

    /**
     * Calls super.onBindViewHolder first so the base binder's per-row setup still runs. Every view
     * it touches is set again on each call, so a recycled row keeps nothing from its previous
     * book.
     */
    protected void bindBook(@NonNull BookViewHolder holder, @NonNull BookBean book) {
        super.onBindViewHolder(holder, book);

        holder.titleText.setText(book.title);

        holder.subTitleText.setText(book.subTitle);

        // progress 0 or below shows "未学习". Values between 0 and 100 show a whole percent, so 45.7
        // becomes "已学习 45%". 100 and above show "已学完".
        if (book.progress <= 0) {
            holder.progressText.setText("未学习");
        } else if (book.progress > 0 && book.progress < 100) {
            holder.progressText.setText("已学习 " + (int)book.progress + "%");
        } else {
            holder.progressText.setText("已学完");
        }

        // Any shelfStatus other than 1, including 0, shows the status icon; only 1 hides it.
        if (book.shelfStatus != 1) {
            holder.statusIcon.setVisibility(View.VISIBLE);
        } else {
            holder.statusIcon.setVisibility(View.GONE);
        }

        // The last argument is 2 here, while the course binder passes 1 for its rows.
        BindingAdapters.setPlayCountText(holder.playCountText, book.playCount, 2);

        // The placeholder drawable stays in the cover view until Glide finishes loading
        // book.cover.
        Glide.with(context).load(book.cover)
                .apply(RequestOptions.placeholderOf(R.drawable.ic_default_book_list))
                .into(holder.coverImage);
    }

    @NonNull
    protected BookViewHolder createBookViewHolder(@NonNull LayoutInflater inflater, @NonNull ViewGroup parent) {
        // The inflater passed in is replaced by one built from the parent's context, so the row
        // inflates with the RecyclerView's context.
        inflater = LayoutInflater.from(parent.getContext());
        View itemView = inflater.inflate(R.layout.item_common_book, parent, false);
        return new BookViewHolder(itemView);
    }

    @NonNull
    @Override
    protected RecyclerView.ViewHolder onCreateViewHolder(@NonNull LayoutInflater inflater, @NonNull ViewGroup parent) {
        return createBookViewHolder(inflater, parent);
    }

    @Override
    protected void onBindViewHolder(@NonNull RecyclerView.ViewHolder vh, @NonNull Object item) {
        // Only BookBean items may be routed to this binder; any other type fails this cast with a
        // ClassCastException.
        BookBean bookModel = (BookBean) item;
        bindBook((BookViewHolder) vh, bookModel);
    }

    //************************************************** ViewHolder Begin
    public static final class BookViewHolder extends RecyclerView.ViewHolder {
        /**
         * Child views are looked up once per inflated row. bindBook does not touch the more button
         * or the shadow views. The title id is taken from the video SDK's R class, not the app's.
         */
        public ImageView statusIcon;
        @NonNull
        public ImageView coverImage;
        @NonNull
        public TextView titleText;
        public TextView subTitleText, progressText;
        public ImageView moreButton;
        public View shadowView, coverShadowView;
        public TextView playCountText;

        public BookViewHolder(View itemView) {
            super(itemView);
            statusIcon = itemView.findViewById(R.id.iv_status);
            coverImage = itemView.findViewById(R.id.iv_cover);
            titleText = itemView.findViewById(com.ximalaya.ting.android.xmplaysdk.video.R.id.tv_title);
            subTitleText = itemView.findViewById(R.id.tv_sub_title);
            progressText = itemView.findViewById(R.id.tv_study_progress);
            moreButton = itemView.findViewById(R.id.tv_more_button);
            shadowView = itemView.findViewById(R.id.shadow);
            coverShadowView = itemView.findViewById(R.id.cover_shadow);
            playCountText = itemView.findViewById(R.id.tv_play_count);
        }
    }
}
