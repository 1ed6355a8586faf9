/*
 * Renders a bookshelf row for each BookBean and handles removing a book from the shelf. bindItem
 * fills the title, subtitle, a study-progress label and the cover, and wires the row's more button
 * to a removal dialog. Choosing remove calls the server, and on success drops the book from the
 * adapter's items. When only a PageType entry is left, it asks the attached presenter to reload
 * the first page, so attachPresenter must be called before a removal can complete.
 */
package com.ximalaya.kidknowledge.pages.study.bookshelf;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.ximalaya.kidknowledge.R;
import com.ximalaya.kidknowledge.app.MainApplication;
import com.ximalaya.kidknowledge.bean.BaseBean;
import com.ximalaya.kidknowledge.bean.book.BookBean;
import com.ximalaya.kidknowledge.bean.usertrack.helper.SimpleTrackHelper;
import com.ximalaya.kidknowledge.network.QxtRetrofitManager;
import com.ximalaya.kidknowledge.pages.common.binder.BaseItemViewBinder;
import com.ximalaya.kidknowledge.pages.common.model.PageType;
import com.ximalaya.kidknowledge.widgets.KidDialog;
import com.ximalaya.kidknowledge.widgets.ToastUtils;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

public class BookShelfViewBinder extends BaseItemViewBinder {

    /**
     * Looks up a row's views once when it is inflated; only cover and title carry a non-null
     * annotation.
     */
    public static final class ViewHolder extends RecyclerView.ViewHolder {
        @NonNull
        public ImageView cover;
        @NonNull
        public TextView title;
        public TextView subTitle;
        public TextView progress;
        public ImageView moreButton;
        public View shadow;
        public View coverShadow;

        public ViewHolder(View view) {
            super(view);
            cover = (ImageView) view.findViewById(R.id.iv_cover);
            title = (TextView) view.findViewById(R.id.tv_title);
            subTitle = (TextView) view.findViewById(R.id.tv_sub_title);
            progress = (TextView) view.findViewById(R.id.tv_study_progress);
            moreButton = (ImageView) view.findViewById(R.id.tv_more_button);
            shadow = view.findViewById(R.id.shadow);
            coverShadow = view.findViewById(R.id.cover_shadow);
        }
    }

    private Activity activity;
    private BookShelfContract.Presenter presenter;
    /**
     * Holds the most recently built dialog so dismissRemoveDialog can close it; each more-button
     * click replaces it.
     */
    private KidDialog removeDialog;

    public BookShelfViewBinder(Activity activity) {
        this.activity = activity;
    }

    public void attachPresenter(BookShelfContract.Presenter presenter) {
        this.presenter = presenter;
    }

    @Override
    @NonNull
    protected RecyclerView.ViewHolder onCreateViewHolder(@NonNull LayoutInflater inflater, @NonNull ViewGroup parent) {
        return inflateItemView(inflater, parent);
    }

    @NonNull
    protected ViewHolder inflateItemView(@NonNull LayoutInflater inflater, @NonNull ViewGroup parent) {
        // The inflater is given the parent for layout params, with attachToRoot false.
        View itemView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_bookshelf, parent, false);
        return new ViewHolder(itemView);
    }

    @Override
    protected void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, @NonNull Object item) {
        // The casts rely on this binder being registered only for BookBean items, as the activity
        // does.
        bindItem((ViewHolder) holder, (BookBean) item);
    }

    protected void bindItem(@NonNull final ViewHolder holder, @NonNull final BookBean item) {
        // Runs the base binder's handling before this row's own fields are set.
        super.onBindViewHolder(holder, item);
        holder.title.setText(item.title);
        holder.subTitle.setText(item.subTitle);


        // For example, a progress of -5 or 0 shows "未学习", and 120 shows "已学完".
        double progress = 0.0d;
        progress = item.progress;

        // Progress is a percentage. Fractions are cut off, so 45.7 shows as "已学习 45%". 100 and
        // above show "已学完".
        if (progress <= 0) {
            holder.progress.setText("未学习");
        } else if (progress > 0 && progress < 100) {
            holder.progress.setText("已学习 " + (int) progress + "%");
        } else {
            holder.progress.setText("已学完");
        }

        // The listener is recreated on each bind so it captures this row's current holder and
        // item.
        holder.moreButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showRemoveDialog(holder, item);
            }
        });

        // Glide is tied to the activity, and the placeholder shows while the cover loads.
        Glide.with(activity)
                .load(item.cover)
                .apply(RequestOptions.placeholderOf(R.drawable.ic_default_book_list))
                .into(holder.cover);
    }

    private void showRemoveDialog(@NonNull final ViewHolder holder, @NonNull final BookBean bookBean) {
        // One listener serves both dialog views, and onDialogClick tells them apart by view id.
        View.OnClickListener listener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onDialogClick(holder,bookBean,v);
            }
        };

        // Inflated without a parent because it becomes the dialog's content view.
        View dialogView = LayoutInflater.from(activity).inflate(R.layout.dialog_subscribe_operation, null, false);
        ((TextView) dialogView.findViewById(R.id.tv_title)).setText("移出书架");
        dialogView.findViewById(R.id.ll_cancel_sub).setOnClickListener(listener);
        dialogView.findViewById(R.id.overlay_cancel_sub).setOnClickListener(listener);

        removeDialog = new KidDialog.Builder(activity).setContentView(dialogView)
                .setCancelable(true).buildWithContent();

    }

    private void onDialogClick(@NonNull final ViewHolder holder, @NonNull final BookBean bookBean,
                               View v) {
        // The remove view starts removal, the overlay only closes the dialog, and any other id is
        // ignored.
        switch (v.getId()) {
            case R.id.ll_cancel_sub:
                removeFromShelf(holder,bookBean);
                break;
            case R.id.overlay_cancel_sub:
                dismissRemoveDialog();
                break;

            default:
                break;
        }
    }

    private void dismissRemoveDialog() {
        if (removeDialog != null && removeDialog.isShowing()) {
            removeDialog.dismiss();
        }
    }

    private void removeFromShelf(@NonNull final ViewHolder holder, @NonNull final BookBean bookBean) {
        // The VIP and free flags are recorded as booleans, with 1 meaning true; the third argument
        // is fixed to false.
        SimpleTrackHelper.Companion.getInstance().recordCollectBookIntoShelf(bookBean.isVip == 1,
                bookBean.isFree == 1,
                false);
        // The dialog closes before the request, so on failure only the toast is shown.
        dismissRemoveDialog();

        // remote operation
        QxtRetrofitManager manager = QxtRetrofitManager.Companion.getInstance();
        // Without a manager instance, the method returns after the dialog closes and nothing is
        // removed.
        if (manager == null)
            return;
        manager.getServerApi()
                .removeBookFromShelf(bookBean.bookId, 2L)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<BaseBean>() {
                    @Override
                    public void accept(BaseBean response) throws Exception {
                        ToastUtils.messageToast(MainApplication.getInstance(),"已移出书架", Toast.LENGTH_SHORT);

                        // The book itself is removed from the items, so it follows any shifts
                        // made since the dialog opened.
                        getAdapter().getItems().remove(bookBean);
                        getAdapter().notifyDataSetChanged();

                        // For example, removing the book from [book, PageType] leaves [PageType],
                        // so the first page is reloaded; an empty result then shows the book-list
                        // error.
                        if (isOnlyPageType()){
                            presenter.loadFirstPage();
                        }

                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        // On failure the item stays in the list.
                        ToastUtils.messageToast(MainApplication.getInstance(),"移出书架失败", Toast.LENGTH_SHORT);

                    }
                });
    }

    private boolean isOnlyPageType(){
        // True only when exactly one item remains and it is a PageType, meaning no book rows are
        // left.
        return getAdapter().getItemCount() == 1 &&
                getAdapter().getItems().get(0) instanceof PageType;
    }
}
