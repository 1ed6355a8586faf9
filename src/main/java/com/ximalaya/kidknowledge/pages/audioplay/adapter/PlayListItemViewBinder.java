/*
 * Binds playback-queue tracks to list rows, showing the title and either the duration or a
 * sample-listen tag depending on authorisation codes. The row whose track data id equals
 * currentDataId gets a highlighted title and a playing icon, which animates only while the
 * subclass's isPlaying reports true. Row inflation goes through LayoutInflaterAgent's
 * around-advice using an InflateClosure and join points built from static parts prepared once at
 * class load. Row clicks likewise report a join point to PluginAgent before reaching the item
 * listener. Callers move the highlight by changing currentDataId and rebinding rows.
 */
package com.ximalaya.kidknowledge.pages.audioplay.adapter;

import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.ximalaya.commonaspectj.LayoutInflaterAgent;
import com.ximalaya.kidknowledge.R;
import com.ximalaya.kidknowledge.pages.audioplay.AudioPlayPresenter;
import com.ximalaya.kidknowledge.pages.audioplay.PlayRecordListener;
import com.ximalaya.kidknowledge.pages.common.binder.OnItemClickListener;
import com.ximalaya.kidknowledge.utils.VipTools;
import com.ximalaya.ting.android.kidknowledge.basiccore.utils.TextFormatUtils;
import com.ximalaya.ting.android.opensdk.model.track.Track;
import com.ximalaya.ting.android.xmtrace.PluginAgent;

import java.util.concurrent.TimeUnit;

import me.drakeet.multitype.ItemViewBinder;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.Conversions;
import org.aspectj.runtime.reflect.Factory;

public abstract class PlayListItemViewBinder extends ItemViewBinder<Track, PlayListItemViewBinder.ViewHolder> {

    // 织入的切点信息：布局 inflate 调用与列表项点击
    private static JoinPoint.StaticPart inflateStaticPart = null;
    /**
     * Describes the anonymous click listener's onClick, used to build the join point passed to
     * PluginAgent on each click.
     */
    private static JoinPoint.StaticPart clickStaticPart = null;
    private OnItemClickListener itemClickListener;
    /**
     * With -1, no row is highlighted unless a track's data id is itself -1.
     */
    private long currentDataId = -1;
    @Nullable
    private PlayRecordListener player;

    static {
        // Must run before any createViewHolder or click, since both build join points from these
        // static parts.
        initStaticParts();
    }

    private static void initStaticParts() {
        Factory factory = new Factory("PlayListItemViewBinder.java", PlayListItemViewBinder.class);
        inflateStaticPart = factory.makeSJP("method-call",
                factory.makeMethodSig("1", "inflate", "android.view.LayoutInflater", "int:android.view.ViewGroup:boolean",
                        "resource:root:attachToRoot", "", "android.view.View"), 54);
        clickStaticPart = factory.makeSJP("method-execution",
                factory.makeMethodSig("1", "onClick",
                        "com.ximalaya.kidknowledge.pages.audioplay.adapter.PlayListItemViewBinder$1",
                        "android.view.View", "view", "", "void"), 129);
    }

    @Override
    protected void onBindViewHolder(@NonNull ViewHolder holder, @NonNull Track track) {
        bindTrackToHolder(holder, track);
    }

    @Override
    @NonNull
    protected ViewHolder onCreateViewHolder(@NonNull LayoutInflater inflater, @NonNull ViewGroup parent) {
        return createViewHolder(inflater, parent);
    }

    public long getCurrentDataId() {
        return currentDataId;
    }

    public void setCurrentDataId(long currentDataId) {
        this.currentDataId = currentDataId;
    }

    /**
     * The args array order must match the indexes InflateClosure.run reads: binder, inflater,
     * layout id, parent, attach flag, join point. attachToRoot is false because RecyclerView
     * attaches the row itself. Any Throwable, checked or not, is rethrown unchanged through
     * sneakyThrow.
     */
    @NonNull
    protected ViewHolder createViewHolder(@NonNull LayoutInflater inflater, @NonNull ViewGroup parent) {
        try {
            JoinPoint joinPoint = Factory.makeJP(inflateStaticPart, this, inflater,
                    new Object[]{Conversions.intObject(R.layout.item_playlist), parent, Conversions.booleanObject(false)});
            LayoutInflaterAgent agent = LayoutInflaterAgent.getInstance();
            Object[] args = {this, inflater, Conversions.intObject(R.layout.item_playlist), parent, Conversions.booleanObject(false), joinPoint};
            // The agent's advice decides whether and how to proceed; inflation itself happens only
            // when the closure's run calls inflateItemView.
            View root = (View) agent.aroundInflate(new InflateClosure(args).linkClosureAndJoinPoint(4112));
            return new ViewHolder(root);
        } catch (Throwable throwable) {
            throw sneakyThrow(throwable);
        }
    }

    /**
     * The real inflate call that the closure reaches; it uses only the inflater, resource, root
     * and attach flag.
     */
    static final View inflateItemView(PlayListItemViewBinder binder, LayoutInflater inflater,
                                      int resource, ViewGroup root, boolean attachToRoot, JoinPoint joinPoint) {
        return inflater.inflate(resource, root, attachToRoot);
    }

    protected void bindTrackToHolder(@NonNull ViewHolder holder, @NonNull Track track) {
        holder.titleView.setText(track.getTrackTitle());
        // Three outcomes: with course access, the duration shows and the tag is INVISIBLE, keeping
        // its space; with track access or the -5007 code, the duration shows unless the track has
        // a sample, in which case the sample tag replaces it; otherwise the duration is hidden and
        // the tag shows the no-sample icon when there is no sample or the code is -5000.
        if (AudioPlayPresenter.dataMode == 1002 || VipTools.isAuthCodeOk(track.getCourseAuthCode())) {
            holder.durationView.setVisibility(View.VISIBLE);
            holder.durationView.setText(TextFormatUtils.formatDuration(track.getDuration(), TimeUnit.SECONDS));
            holder.sampleIcon.setVisibility(View.INVISIBLE);
        } else {
            if (VipTools.isAuthCodeOk(track.getAuthCode()) || track.getAuthCode() == -5007) {
                holder.durationView.setVisibility(View.VISIBLE);
                holder.durationView.setText(TextFormatUtils.formatDuration(track.getDuration(), TimeUnit.SECONDS));
                holder.sampleIcon.setVisibility(View.GONE);
                if (track.isHasSample()) {
                    holder.durationView.setVisibility(View.GONE);
                    holder.sampleIcon.setVisibility(View.VISIBLE);
                    Glide.with(holder.sampleIcon).load(Integer.valueOf(R.drawable.icon_tag_sample_listen)).into(holder.sampleIcon);
                }
            } else {
                holder.durationView.setVisibility(View.INVISIBLE);
                holder.sampleIcon.setVisibility(View.VISIBLE);
                Glide.with(holder.sampleIcon).load(Integer.valueOf((!track.isHasSample() || track.getAuthCode() == -5000)
                        ? R.drawable.icon_tag_no_sample_listen : R.drawable.icon_tag_sample_listen)).into(holder.sampleIcon);
            }
        }
        // The drawable is looked up again on every bind; the identity check below avoids resetting
        // the icon when the view already shows this instance.
        AnimationDrawable animation = holder.loadPlayingAnimation();
        Drawable currentPlayingDrawable = holder.playingIcon.getDrawable();
        // Highlighting depends on the data id alone, so a change in currentDataId only shows after
        // the affected rows are rebound.
        boolean isCurrentPlaying = track.getDataId() == currentDataId;
        if (isCurrentPlaying) {
            holder.playingIcon.setVisibility(View.VISIBLE);
            holder.titleView.setTextColor(holder.itemView.getResources().getColor(R.color.main_c1));
        } else {
            holder.playingIcon.setVisibility(View.GONE);
            holder.titleView.setTextColor(holder.itemView.getResources().getColor(R.color.text_c1));
        }
        if (animation != null) {
            if (currentPlayingDrawable != animation) {
                holder.playingIcon.setImageDrawable(animation);
            }
            // Non-current rows and paused playback stop the animation, so a recycled holder does
            // not keep animating another row's icon.
            if (isCurrentPlaying && isPlaying()) {
                if (!animation.isRunning()) {
                    animation.start();
                }
            } else {
                if (animation.isRunning()) {
                    animation.stop();
                }
            }
        }
        // The listener is installed only if set before this bind; rows bound earlier get it only
        // after they are rebound.
        if (itemClickListener != null) {
            // The position is captured at bind time, and a negative value means the click is not
            // forwarded.
            int position = getPosition(holder);
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    JoinPoint joinPoint = Factory.makeJP(clickStaticPart, this, this, v);
                    PluginAgent.getInstance().onClick(joinPoint);
                    if (position >= 0) {
                        itemClickListener.onItemClick(v, position);
                    }
                }
            });
        }
    }

    public void setItemClickListener(OnItemClickListener itemClickListener) {
        this.itemClickListener = itemClickListener;
    }

    public void setPlayer(@Nullable PlayRecordListener player) {
        this.player = player;
    }

    public abstract boolean isPlaying();

    /**
     * Type erasure makes the cast unchecked, so a checked Throwable escapes without a throws
     * clause; the RuntimeException return type only lets callers write throw.
     */
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }

    /**
     * Looks up the row's child views once per holder so that binding does not search the view tree
     * again.
     */
    public static class ViewHolder extends RecyclerView.ViewHolder {

        @NonNull
        private TextView titleView; // 标题

        @NonNull
        private ImageView playingIcon;

        @NonNull
        private TextView durationView;

        @NonNull
        private ImageView sampleIcon;

        /**
         * Kept across calls, so a later lookup that yields no AnimationDrawable still returns the
         * last one found.
         */
        @Nullable
        private AnimationDrawable animation;

        public ViewHolder(View itemView) {
            super(itemView);
            this.titleView = itemView.findViewById(R.id.tv_title);
            this.playingIcon = itemView.findViewById(R.id.iv_vol);
            this.durationView = itemView.findViewById(R.id.tv_duration);
            this.sampleIcon = itemView.findViewById(R.id.appcompatImageViewSampleListen);
        }

        /**
         * Returns null only if the playing_icon resource has never resolved to an
         * AnimationDrawable for this holder.
         */
        @Nullable
        private AnimationDrawable loadPlayingAnimation() {
            Drawable drawable = itemView.getContext().getResources().getDrawable(R.drawable.playing_icon);
            if (drawable != null && drawable instanceof AnimationDrawable) {
                animation = (AnimationDrawable) drawable;
            }
            return animation;
        }
    }
}
