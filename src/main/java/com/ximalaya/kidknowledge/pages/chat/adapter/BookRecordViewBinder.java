/*
 * Shows one study-history book row in a multi-type list. It inflates item_studyhistory_book
 * through LayoutInflaterAgent with a BookViewInflateClosure that calls back into the static
 * inflateView, then wraps the view in a BookViewHolder. Binding casts the item to
 * BookRecordEntity, loads the cover with Glide tied to the stored activity, sets title and
 * subtitle, and turns the numeric progress into one of three status texts.
 */
package com.ximalaya.kidknowledge.pages.chat.adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.ximalaya.commonaspectj.LayoutInflaterAgent;
import com.ximalaya.kidknowledge.R;
import com.ximalaya.kidknowledge.bean.record.BookRecordEntity;
import com.ximalaya.kidknowledge.pages.common.binder.BaseItemViewBinder;

import java.util.Locale;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.Conversions;
import org.aspectj.runtime.reflect.Factory;

public class BookRecordViewBinder extends BaseItemViewBinder {

    /**
     * Set once by initJoinPoints at class load; each inflate builds its JoinPoint from it.
     */
    private static JoinPoint.StaticPart inflateJoinPoint = null;

    /**
     * Passed to Glide.with so image requests follow this activity's lifecycle.
     */
    private Activity activity;

    /**
     * The framework's inflater is passed on, but inflateViewHolder builds its own from the
     * parent's context.
     */
    @NonNull
    @Override
    protected RecyclerView.ViewHolder onCreateViewHolder(@NonNull LayoutInflater inflater, @NonNull ViewGroup parent) {
        return inflateViewHolder(inflater, parent);
    }

    public BookRecordViewBinder(Activity activity) {
        this.activity = activity;
    }

    /**
     * The casts assume a holder made by this binder and a BookRecordEntity item; any other type
     * throws ClassCastException.
     */
    @Override
    protected void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, @NonNull Object item) {
        bindBookRecord((BookViewHolder) holder, (BookRecordEntity) item);
    }

    /**
     * Packs arguments in the order BookViewInflateClosure.run reads them: binder, inflater, layout
     * id, parent, attach flag false, join point. RecyclerView attaches the row itself.
     */
    @NonNull
    protected BookViewHolder inflateViewHolder(@NonNull LayoutInflater inflater, @NonNull ViewGroup parent) {
        try {
            LayoutInflater layoutInflater = LayoutInflater.from(parent.getContext());
            JoinPoint joinPoint = Factory.makeJP(inflateJoinPoint, this, layoutInflater, new Object[]{
                    Conversions.intObject(R.layout.item_studyhistory_book), parent, Conversions
                    .booleanObject(false)});
            LayoutInflaterAgent agent = LayoutInflaterAgent.getInstance();
            Object[] state = {
                    this, layoutInflater, Conversions
                    .intObject(R.layout.item_studyhistory_book), parent,
                    Conversions
                            .booleanObject(false),
                    joinPoint
            };
            View view = (View) agent.aroundInflate(new BookViewInflateClosure(state).linkClosureAndJoinPoint(4112));
            return new BookViewHolder(view);
        } catch (Throwable throwable) {
            // Rethrows whatever the inflate raised, unchanged and unwrapped.
            throw rethrow(throwable);
        }
    }

    /**
     * Runs the parent binder's binding first, then fills the row fields.
     */
    protected void bindBookRecord(@NonNull BookViewHolder holder,
                                  @NonNull BookRecordEntity bookRecordEntity) {
        super.onBindViewHolder(holder, bookRecordEntity);
        // The placeholder drawable shows until the cover image loads.
        Glide.with(activity).load(bookRecordEntity.cover).apply(
                RequestOptions.placeholderOf(R.drawable.ic_default_book_list)).into(
                holder.cover);
        holder.title.setText(bookRecordEntity.title);

        holder.subTitle.setText(bookRecordEntity.subTitle);

        // Rounding decides the text: 99.6 becomes 100 and shows the finished text, 0.4 becomes 0
        // and shows the not-started text, 42.3 becomes 42 and shows the percent text with 42%,
        // where %% prints a literal percent sign.
        long progress = Math.round(bookRecordEntity.progress);
        if (progress >= 100) {
            holder.progress.setText("已学完");
        } else if (progress <= 0) {
            holder.progress.setText("未学习");
        } else {
            holder.progress.setText(String
                    .format(Locale.getDefault(), "已学习 %d%%", progress));
        }
    }

    /**
     * Builds the inflate static part once, from the static initializer.
     */
    private static void initJoinPoints() {
        Factory factory = new Factory("LecturerViewBinder.java", BookRecordViewBinder.class);
        inflateJoinPoint = factory.makeSJP("method-call", factory.makeMethodSig("1", "inflate", "android.view.LayoutInflater", "int:android.view.ViewGroup:boolean", "resource:root:attachToRoot", "", "android.view.View"), 33);
    }

    /**
     * The inflate the closure runs; only the inflater arguments are used.
     */
    static final View inflateView(BookRecordViewBinder binder, LayoutInflater inflater, int layoutRes, ViewGroup parent, boolean attachToRoot, JoinPoint jp) {
        return inflater.inflate(layoutRes, parent, attachToRoot);
    }

    // 不经包装地重新抛出织入调用中的受检异常
    @SuppressWarnings("unchecked")
    private static <E extends Throwable> RuntimeException rethrow(Throwable throwable) throws E {
        // The RuntimeException return type lets callers write throw rethrow(...); the method never
        // returns.
        throw (E) throwable;
    }

    static {
        // Runs at class load, before any inflate needs the static part.
        initJoinPoints();
    }
}
