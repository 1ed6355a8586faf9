/*
 * Binds a book module of the discover list: the module title plus one inflated row per book, added
 * to a vertical container. Each row's click builds an Intent for the audio detail route. The
 * Intent carries fixed from and audioType codes, the book's title and id, and the size of the
 * module's book list as totalCount.
 */
package com.ximalaya.kidknowledge.pages.discover.adapter;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.ximalaya.kidknowledge.R;
import com.ximalaya.kidknowledge.bean.book.BookBean;
import com.ximalaya.kidknowledge.bean.module.book.BookModuleBean;
import com.ximalaya.kidknowledge.pages.common.binder.BaseItemViewBinder;

/**
 * A titled module of books on the discover feed, the books one under another; a tap on a book
 * opens it in the audio screen, as the feed's own book rows do.
 */
public class DiscoverBookListLinearViewBinder extends BaseItemViewBinder<BookModuleBean, DiscoverBookListLinearViewBinder.ViewHolder> {

    private final Activity activity;

    public DiscoverBookListLinearViewBinder(Activity activity) {
        this.activity = activity;
    }

    @NonNull
    @Override
    protected ViewHolder onCreateViewHolder(@NonNull LayoutInflater inflater, @NonNull ViewGroup parent) {
        return new ViewHolder(inflater.inflate(R.layout.item_discover_book_module, parent, false));
    }

    @Override
    protected void onBindViewHolder(@NonNull ViewHolder holder, @NonNull BookModuleBean item) {
        super.onBindViewHolder(holder, item);
        holder.title.setText(item.title);
        // Holders are recycled, so rows from the previous module are removed first. A module with
        // null data ends up with the title and no rows.
        holder.books.removeAllViews();
        if (item.data == null) {
            return;
        }
        LayoutInflater inflater = LayoutInflater.from(holder.itemView.getContext());
        for (BookBean book : item.data) {
            // Rows are inflated without attaching and then added explicitly, so they take the
            // container's layout params.
            View row = inflater.inflate(R.layout.item_discover_book_module_book, holder.books, false);
            ((TextView) row.findViewById(R.id.tv_book_title)).setText(book.title);
            ((TextView) row.findViewById(R.id.tv_book_author)).setText(book.author);
            // totalCount is the number of books in this module, e.g. 6 for a module of six,
            // whichever row is tapped.
            row.setOnClickListener(v -> openBook(book, item.data.size()));
            holder.books.addView(row);
        }
    }

    private void openBook(BookBean book, int totalCount) {
        // Taps do nothing when the binder was built without an activity.
        if (activity == null) {
            return;
        }
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("bily://audio_detail"));
        intent.putExtra("from", 1003);
        intent.putExtra("audioType", 1001);
        intent.putExtra("title", book.title);
        intent.putExtra("bookId", book.bookId);
        intent.putExtra("totalCount", totalCount);
        activity.startActivity(intent);
    }

    static class ViewHolder extends RecyclerView.ViewHolder {
        final TextView title;
        final LinearLayout books;

        ViewHolder(@NonNull View itemView) {
            super(itemView);
            title = itemView.findViewById(R.id.tv_module_title);
            books = itemView.findViewById(R.id.layout_books);
        }
    }
}
