package com.ximalaya.kidknowledge.pages.coursealbum.adapter;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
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
import com.ximalaya.kidknowledge.bean.user.UserInfo;
import com.ximalaya.kidknowledge.pages.common.binder.BaseItemViewBinder;
import com.ximalaya.ting.android.xmtrace.PluginAgent;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.Conversions;
import org.aspectj.runtime.reflect.Factory;

/**
 * 点赞的用户
 */
public class PraiseItemViewBinder extends BaseItemViewBinder<UserInfo, RecyclerView.ViewHolder> {
    private Activity activity;

    /**
     * A null activity is accepted here. bindUser then skips filling the row, and the click handler
     * checks it again.
     */
    public PraiseItemViewBinder(Activity activity) {
        this.activity = activity;
    }

    @Override
    protected void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, @NonNull UserInfo user) {
        bindUser((ViewHolder) holder, user);
    }

    @NonNull
    @Override
    protected RecyclerView.ViewHolder onCreateViewHolder(@NonNull LayoutInflater inflater, @NonNull ViewGroup parent) {
        return inflateViewHolder(inflater, parent);
    }

    @NonNull
    protected ViewHolder inflateViewHolder(@NonNull LayoutInflater inflater, @NonNull ViewGroup parent) {
        try {
            // The row is inflated with an inflater taken from parent's context rather than the one
            // passed in. That same instance goes into both the join point and the state array, so
            // the agent sees the inflater that actually runs.
            LayoutInflater contextInflater = LayoutInflater.from(parent.getContext());
            // inflate 调用交给 LayoutInflaterAgent 切面处理
            JoinPoint joinPoint = Factory.makeJP(inflateJoinPoint, this, contextInflater,
                    new Object[]{Conversions.intObject(R.layout.item_parise_view), parent, Conversions.booleanObject(false)});
            LayoutInflaterAgent agent = LayoutInflaterAgent.getInstance();
            // PraiseInflater.run reads this array by index, so the order binder, inflater, layout,
            // parent, attach flag, join point must stay as written.
            Object[] state = {this, contextInflater, Conversions.intObject(R.layout.item_parise_view), parent,
                    Conversions.booleanObject(false), joinPoint};
            // With attachToRoot false, the row comes back unattached, and RecyclerView adds it to
            // parent itself.
            View content = (View) agent.aroundInflate(new PraiseInflater(state).linkClosureAndJoinPoint(4112));
            return new ViewHolder(content);
        } catch (Throwable throwable) {
            throw rethrow(throwable);
        }
    }

    /**
     * This null initializer precedes the static block, so the block's assignment is the value that
     * remains.
     */
    private static JoinPoint.StaticPart inflateJoinPoint = null;

    /**
     * This stays null until the first click on any row. getClickJoinPoint then fills it once and
     * reuses it.
     */
    private static JoinPoint.StaticPart clickJoinPoint = null;


    static {
        initJoinPoints();
    }

    // 切面放行后执行的原始 inflate 调用
    static final View inflateItemView(PraiseItemViewBinder albumViewBinder, LayoutInflater inflater, int resource, ViewGroup root, boolean attachToRoot, JoinPoint joinPoint) {
        return inflater.inflate(resource, root, attachToRoot);
    }

    private static void initJoinPoints() {
        Factory factory = new Factory("PraiseItemViewBinder.java", PraiseItemViewBinder.class);
        inflateJoinPoint = factory.makeSJP("method-call", factory.makeMethodSig("1", "inflate", "android.view.LayoutInflater", "int:android.view.ViewGroup:boolean", "resource:root:attachToRoot", "", "android.view.View"), 38);
    }

    // 点击埋点的切点，以点击监听器的匿名类为所属类
    private static JoinPoint.StaticPart getClickJoinPoint(Class<?> listenerClass) {
        // The value is built from the first caller's class. Only the anonymous click listener
        // calls this method, so that class is the one the signature names.
        if (clickJoinPoint == null) {
            Factory factory = new Factory("PraiseItemViewBinder.java", listenerClass);
            clickJoinPoint = factory.makeSJP("method-execution", factory.makeMethodSig("1", "onClick", "com.ximalaya.kidknowledge.pages.coursealbum.adapter.PraiseItemViewBinder$1", "android.view.View", "view", "", "void"), 54);
        }
        return clickJoinPoint;
    }

    protected void bindUser(@NonNull PraiseItemViewBinder.ViewHolder holder, @NonNull UserInfo user) {
        // The base binding runs before the activity check, so it happens even when the rest of the
        // row is skipped.
        super.onBindViewHolder(holder, user);
        // Returns before touching any view when the activity is null, finishing or destroyed. This
        // also keeps Glide.with from receiving a destroyed activity.
        if (activity == null || activity.isFinishing() || activity.isDestroyed()) {
            return;
        }
        holder.nicknameView.setText(user.nickname);    // 昵称

        // 用户头像
        Glide.with(activity)
                .load(user.avatar)
                .apply(RequestOptions.placeholderOf(R.drawable.ic_user_default_profile))
                .into(holder.avatarView);

        // Each bind replaces the holder's previous listener. The new one keeps the user bean and
        // reads homepageH5Url only when clicked.
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // getClass() and this refer to the anonymous listener, matching the click join
                // point. The report goes to PluginAgent before the page is opened.
                JoinPoint joinPoint = Factory.makeJP(getClickJoinPoint(getClass()), this, this, view);
                PluginAgent.aspectOf().onClick(joinPoint);
                // Opens the in-app web page, passing the user's homepage address as the url extra.
                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("bily://common_web"));
                intent.putExtra("url", user.homepageH5Url);
                if (activity != null) activity.startActivity(intent);
            }
        });
    }

    // 不声明地抛出切面可能抛出的受检异常
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        // The cast throws the same object, and T is inferred as RuntimeException at the call site,
        // so checked exceptions escape without a throws clause. The method never returns normally.
        throw (T) thrown;
    }

    /**
     * Finds the avatar and nickname views once per holder, so each bind reuses them.
     */
    public static class ViewHolder extends RecyclerView.ViewHolder {
        public ImageView avatarView;
        public TextView nicknameView;

        public ViewHolder(@NonNull View itemView) {
            super(itemView);
            avatarView = itemView.findViewById(R.id.photo_user);
            nicknameView = itemView.findViewById(R.id.name_user);
        }
    }
}
