/*
 * Item binder for the multitype list that shows one downloaded book from a PlaybackRecord: cover,
 * title, duration, file size and a study progress label. Rows are inflated through the inflater
 * aspect in the same way as the download adapters, and the check icon is always hidden. A row
 * click is reported to the tracking aspect first, then to OnBookClickListener with the row's
 * position and the record's real content id.
 */
package com.ximalaya.kidknowledge.pages.minedownload.adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.ximalaya.commonaspectj.LayoutInflaterAgent;
import com.ximalaya.kidknowledge.R;
import com.ximalaya.kidknowledge.storage.dao.PlaybackRecord;
import com.ximalaya.ting.android.kidknowledge.basiccore.utils.TextFormatUtils;
import com.ximalaya.ting.android.xmtrace.PluginAgent;

import java.util.concurrent.TimeUnit;

import me.drakeet.multitype.ItemViewBinder;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.Conversions;
import org.aspectj.runtime.reflect.Factory;

public class BookDownloadViewBinder extends ItemViewBinder<PlaybackRecord, BookViewHolder> {

    private static JoinPoint.StaticPart inflateStaticPart = null;
    private static JoinPoint.StaticPart itemClickStaticPart = null;

    private Activity activity;
    /**
     * May be null, in which case clicks are only tracked.
     */
    OnBookClickListener listener;

    static {
        initJoinPoints();
    }

    // Builds the static join point parts used by the inflate and click aspects.
    private static void initJoinPoints() {
        Factory factory = new Factory("BookDownloadViewBinder.java", BookDownloadViewBinder.class);
        inflateStaticPart = factory.makeSJP("method-call",
                factory.makeMethodSig("1", "inflate", "android.view.LayoutInflater", "int:android.view.ViewGroup:boolean",
                        "resource:root:attachToRoot", "", "android.view.View"), 41);
        itemClickStaticPart = factory.makeSJP("method-execution",
                factory.makeMethodSig("1", "onClick",
                        "com.ximalaya.kidknowledge.pages.minedownload.adapter.BookDownloadViewBinder$1",
                        "android.view.View", "v", "", "void"), 61);
    }

    public BookDownloadViewBinder(Activity activity,OnBookClickListener listener) {
        this.activity = activity;
        this.listener = listener;
    }

    @NonNull
    @Override
    protected BookViewHolder onCreateViewHolder(@NonNull LayoutInflater inflater, @NonNull ViewGroup parent) {
        return inflateViewHolder(inflater,parent);
    }
    @NonNull
    protected BookViewHolder inflateViewHolder(@NonNull LayoutInflater inflater, @NonNull ViewGroup parent) {
        try {
            // The inflater passed in is not used; a new one is built from the parent's context.
            LayoutInflater layoutInflater = LayoutInflater.from(parent.getContext());
            // Inflation is routed through the layout inflater aspect.
            JoinPoint joinPoint = Factory.makeJP(inflateStaticPart, this, layoutInflater,
                    new Object[]{Conversions.intObject(R.layout.item_mine_download_book), parent, Conversions.booleanObject(false)});
            LayoutInflaterAgent agent = LayoutInflaterAgent.aspectOf();
            // The order must match BookViewBinderInflateClosure.run. attachToRoot is false because
            // the list adds the row itself.
            Object[] closureArgs = {this, layoutInflater, Conversions.intObject(R.layout.item_mine_download_book), parent,
                    Conversions.booleanObject(false), joinPoint};
            View itemView = (View) agent.aroundInflate(new BookViewBinderInflateClosure(closureArgs).linkClosureAndJoinPoint(4112));
            return new BookViewHolder(itemView);
        } catch (Throwable throwable) {
            throw sneakyThrow(throwable);
        }
    }

    @Override
    protected void onBindViewHolder(@NonNull BookViewHolder holder, @NonNull PlaybackRecord item) {
        bindBookItem(holder, item);
    }

    protected void bindBookItem(@NonNull BookViewHolder holder, @NonNull PlaybackRecord item) {
        // Book rows never show the selection check icon.
        holder.checkView.setVisibility(View.GONE);

        holder.titleView.setText(item.getRecord().getTitle());

        // The record's duration is read as seconds, formatted by TextFormatUtils and then prefixed
        // with a label.
        String duration = TextFormatUtils.formatDuration(item.getRecord().getDuration(),TimeUnit.SECONDS);
        holder.durationView.setText("时长 "+ duration);
        holder.sizeView.setText(TextFormatUtils.formatFileSize(item.getRecord().getTotalSize()));
        holder.progressView.setVisibility(View.VISIBLE);
        holder.progressView.setText(formatProgress(item.getPlayId()));
        // Glide ties the load to the activity and shows the default book image until the cover
        // arrives.
        Glide.with(activity)
                .load(item.getRecord().getCover())
                .apply(RequestOptions.placeholderOf(R.drawable.ic_default_book_list))
                .into(holder.coverView);
        holder.itemView.setOnClickListener(new View.OnClickListener() {
              @Override
              public void onClick(View v) {
                  JoinPoint joinPoint = Factory.makeJP(itemClickStaticPart, this, this, v);
                  PluginAgent.aspectOf().onClick(joinPoint);
                  if(listener != null){
                      // The position is looked up at click time, so it reflects where the holder
                      // is now rather than where it was when bound.
                      listener.onItemClick(BookDownloadViewBinder.this.getPosition(holder),item.getRecord().getRealContentId());
                  }

              }
          }
        );
    }

    /**
     * Null, zero or a negative value gives the not-started label, and 100 or more gives the
     * finished label. Anything in between gives a percent; for example, 45 gives "已学习 45%".
     */
    private String formatProgress(@Nullable Integer progress) {
        if (progress != null && progress > 0){
            if (progress >= 100) {
                return "已学完";
            } else {
                return "已学习 " + progress + "%";
            }
        }
        return "未学习";
    }

    /**
     * Performs the real inflate when the aspect proceeds through BookViewBinderInflateClosure;
     * this_ and jp are not used.
     */
    static final View inflateLayout(BookDownloadViewBinder this_, LayoutInflater inflater, int res, ViewGroup container, boolean attach, JoinPoint jp){
        return inflater.inflate(res, container, attach);
    }

    // Rethrows any throwable without declaring it.
    private static <E extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws E {
        throw (E) thrown;
    }

    /**
     * Receives the clicked row's position and the record's real content id.
     */
    public interface OnBookClickListener{
        void onItemClick(int position,long playId);
    }

}
