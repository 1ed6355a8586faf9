/*
 * Binds a book study record to a book row. It inflates the book layout, loads the cover with Glide
 * tied to the given Activity, sets the title and subtitle, and turns the numeric progress into a
 * status text. The framework callbacks forward to the protected createHolder and bindBook, and
 * bindBook first runs the base binder's own binding.
 */
package com.ximalaya.kidknowledge.pages.studyhistory.adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.ximalaya.kidknowledge.R;
import com.ximalaya.kidknowledge.bean.record.BookRecordEntity;
import com.ximalaya.kidknowledge.pages.common.binder.BaseItemViewBinder;

import java.util.Locale;

public class StudyHistoryBookItemViewBinder extends BaseItemViewBinder<BookRecordEntity, BookViewHolder>
{

    private Activity activity;

    public StudyHistoryBookItemViewBinder(Activity activity) {
        this.activity = activity;
    }

    @Override
    protected void onBindViewHolder(@NonNull BookViewHolder bookViewHolder, @NonNull BookRecordEntity bookRecordEntity)
    {
        bindBook(bookViewHolder, bookRecordEntity);
    }

    @Override
    @NonNull
    protected BookViewHolder onCreateViewHolder(@NonNull LayoutInflater layoutInflater, @NonNull ViewGroup viewGroup)
    {
        return createHolder(layoutInflater, viewGroup);
    }

    @NonNull
    protected BookViewHolder createHolder(@NonNull LayoutInflater layoutInflater, @NonNull ViewGroup viewGroup)
    {
        // Inflates through the parent's context rather than the passed inflater. attachToRoot is
        // false so that the RecyclerView does the attaching.
        View view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.item_studyhistory_book, viewGroup, false);
        return new BookViewHolder(view);
    }

    protected void bindBook(@NonNull BookViewHolder viewHolder, @NonNull BookRecordEntity book)
    {
        super.onBindViewHolder(viewHolder, book);

        // The placeholder drawable shows until the cover has loaded.
        Glide.with(activity).load(book.cover).apply(RequestOptions.placeholderOf(R.drawable.ic_default_book_list)).into(viewHolder.cover);
        viewHolder.title.setText(book.title);
        viewHolder.subTitle.setText(book.subTitle);
        // Progress is rounded to a whole number first. For example, 99.6 becomes 100 and shows
        // 已学完, 0.4 becomes 0 and shows 未学习, and 42.3 shows 已学习 42%.
        long progressInt = Math.round(book.progress);
        if (progressInt >= 100L) {
            viewHolder.progress.setText("已学完");
        } else if (progressInt <= 0L) {
            viewHolder.progress.setText("未学习");
        } else {
            String progress = String.format(Locale.getDefault(), "已学习 %d%%", progressInt);
            viewHolder.progress.setText(progress);
        }
    }
}
