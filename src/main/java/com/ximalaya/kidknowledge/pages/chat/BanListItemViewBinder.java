/*
 * Binds banned-user entries into RecyclerView rows for a MultiTypeAdapter. Row creation sends the
 * layout inflate through LayoutInflaterAgent by packing the call into a BanListItemInflateClosure
 * with a prepared join point, and the closure's run calls back into inflateView for the real
 * inflate. Binding fills the nickname, a fixed label whose colour depends on mode, and a
 * Glide-loaded avatar. If a listener is set, binding then installs a click handler that reports
 * the click to PluginAgent before forwarding the row position. The static join point parts are
 * built once when the class loads, before any holder is created or clicked.
 */
package com.ximalaya.kidknowledge.pages.chat;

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
import com.ximalaya.commonaspectj.LayoutInflaterAgent;
import com.ximalaya.kidknowledge.R;
import com.ximalaya.kidknowledge.bean.chat.BanInfo;
import com.ximalaya.ting.android.xmtrace.PluginAgent;

import me.drakeet.multitype.ItemViewBinder;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.Conversions;
import org.aspectj.runtime.reflect.Factory;

public class BanListItemViewBinder extends ItemViewBinder {

    /**
     * Shared description of the inflate call site, paired with per-call arguments in createHolder.
     */
    private static JoinPoint.StaticPart inflateStaticPart = null;

    /**
     * Shared description of the row click handler, paired with the clicked view in each onClick.
     */
    private static JoinPoint.StaticPart clickStaticPart = null;

    /**
     * Read at bind time: rows bound while it is null get no click handler.
     */
    private OnItemClickListener itemClickListener;

    /**
     * Colour switch for the label: 1 selects color_7A7A7A, and any other value keeps common_bg.
     */
    int mode = 0;

    /**
     * Used to resolve colour resources in bindUser, so it must stay valid while rows are bound.
     */
    Context context;

    static {
        // Static initialisation runs before any instance exists, so createHolder and click
        // handlers see the static parts already built.
        initStaticParts();
    }

    // Join point descriptions for the woven inflate call and the item click handler
    private static void initStaticParts() {
        Factory factory = new Factory("BanListItemViewBinder.java", BanListItemViewBinder.class);
        inflateStaticPart = factory.makeSJP("method-call",
                factory.makeMethodSig("1", "inflate", "android.view.LayoutInflater", "int:android.view.ViewGroup:boolean",
                        "resource:root:attachToRoot", "", "android.view.View"), 48);
        clickStaticPart = factory.makeSJP("method-execution",
                factory.makeMethodSig("1", "onClick", "com.ximalaya.kidknowledge.pages.chat.BanListItemViewBinder$1",
                        "android.view.View", "view", "", "void"), 71);
    }

    public BanListItemViewBinder(Context context) {
        super();
        this.context = context;
    }

    @NonNull
    @Override
    protected RecyclerView.ViewHolder onCreateViewHolder(@NonNull LayoutInflater inflater, @NonNull ViewGroup parent) {
        // Every row this binder creates is a BanViewHolder, which onBindViewHolder relies on when
        // it casts.
        return createHolder(inflater, parent);
    }

    @Override
    protected void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, @NonNull Object item) {
        // Precondition: the adapter must route only BanInfo.BeanUser items to this binder, or the
        // cast throws ClassCastException.
        bindUser((BanViewHolder) holder, (BanInfo.BeanUser) item);
    }

    /**
     * Target of BanListItemInflateClosure.run; the binder and join point are accepted to match the
     * closure state, and the inflate itself uses only the inflater and the three inflate
     * arguments.
     */
    static final View inflateView(BanListItemViewBinder binder, LayoutInflater inflater, int resource, ViewGroup root,
                                  boolean attachToRoot, JoinPoint joinPoint) {
        return inflater.inflate(resource, root, attachToRoot);
    }

    @NonNull
    protected BanViewHolder createHolder(@NonNull LayoutInflater inflater, @NonNull ViewGroup parent) {
        try {
            // Join point for this one inflate call: this binder as target, the inflater, and the
            // three inflate arguments boxed as Objects.
            JoinPoint joinPoint = Factory.makeJP(inflateStaticPart, this, inflater,
                    new Object[]{Conversions.intObject(R.layout.ban_item_playlist), parent, Conversions.booleanObject(false)});
            LayoutInflaterAgent agent = LayoutInflaterAgent.getInstance();
            // Element order must match the indexes BanListItemInflateClosure.run reads: binder,
            // inflater, layout id, parent, attach flag, join point.
            Object[] args = {this, inflater, Conversions.intObject(R.layout.ban_item_playlist), parent,
                    Conversions.booleanObject(false), joinPoint};
            // The agent receives the closure linked to the join point; run on that closure
            // performs the inflate through inflateView, and whatever the agent returns becomes the
            // row view. attachToRoot is false, so the RecyclerView attaches the row itself.
            final View view = (View) agent.aroundInflate(new BanListItemInflateClosure(args).linkClosureAndJoinPoint(4112));
            return new BanViewHolder(view);
        } catch (Throwable thrown) {
            // Passes any Throwable out unchanged, including checked ones, instead of wrapping it.
            throw rethrow(thrown);
        }
    }

    protected void bindUser(@NonNull BanViewHolder holder, @NonNull BanInfo.BeanUser item) {
        holder.titleView.setText(item.nickname);
        // Text and default colour are set on every bind, so a recycled row does not keep the
        // colour from its previous bind when mode is not 1.
        holder.durationView.setText("解禁");
        holder.durationView.setTextColor(context.getResources().getColor(R.color.common_bg));

        if (this.mode == 1) {
            holder.durationView.setTextColor(context.getResources().getColor(R.color.color_7A7A7A));
        }

        // The placeholder drawable shows until Glide delivers the avatar into the view.
        RequestOptions options = new RequestOptions().placeholder(R.drawable.ic_user_default_profile);
        Glide.with(holder.avatarView)
                .load(item.avatar)
                .apply(options)
                .into(holder.avatarView);
        if (itemClickListener != null) {
            // Captured at bind time, so the handler reports the position the row had when it was
            // last bound.
            int position = getPosition(holder);
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Here this is the anonymous listener, passed as both this and target of the
                    // click join point, with the clicked view as its argument.
                    JoinPoint joinPoint = Factory.makeJP(clickStaticPart, this, this, v);
                    PluginAgent.aspectOf().onClick(joinPoint);
                    // A negative position read at bind time drops the click; zero or more goes to
                    // the listener.
                    if (position >= 0) itemClickListener.onItemClick(v, position);
                }
            });
        }
    }

    /**
     * Looks up the title, avatar and label views once per row, so bindUser does not search the
     * hierarchy on each bind.
     */
    public static class BanViewHolder extends RecyclerView.ViewHolder {

        @NonNull
        private TextView titleView;
        @NonNull
        private ImageView avatarView;

        @NonNull
        private TextView durationView;

        public BanViewHolder(View itemView) {
            super(itemView);
            titleView = itemView.findViewById(com.ximalaya.ting.android.xmplaysdk.video.R.id.tv_title);
            avatarView = itemView.findViewById(R.id.iv_user_profile);
            durationView = itemView.findViewById(R.id.tv_duration);
        }
    }

    public void setItemClickListener(OnItemClickListener listener) {
        this.itemClickListener = listener;
    }

    public void setMode(int mode) {
        this.mode = mode;
    }

    // Rethrows any throwable, checked or not, without wrapping it
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        // The cast to T is unchecked, so the original object is thrown as-is; the RuntimeException
        // return type lets callers write throw rethrow(...) to end the branch.
        throw (T) thrown;
    }

    public interface OnItemClickListener {
        void onItemClick(View v, int position);

        /**
         * Ignores every click, so rows still get a handler that reports to PluginAgent and then
         * does nothing.
         */
        class NoOpItemClickListener implements OnItemClickListener {
            @Override
            public void onItemClick(View v, int position) {
            }
        }
    }
}
