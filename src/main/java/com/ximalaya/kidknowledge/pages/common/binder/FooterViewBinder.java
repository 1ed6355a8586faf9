/*
 * Renders a list footer for PageType items whose type code decides whether the content is hidden
 * or shows a loading message with a spinning indicator. The viewState given to the constructor is
 * fixed for the binder's life and only affects view creation. STATE_END gives every holder this
 * binder creates a white background and a hidden loading view. Binding then only toggles the
 * content container and starts the animation; it never resets the background or the indicator's
 * visibility.
 */
package com.ximalaya.kidknowledge.pages.common.binder;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.ximalaya.kidknowledge.R;
import com.ximalaya.kidknowledge.app.MainApplication;
import com.ximalaya.kidknowledge.pages.common.model.PageType;

import me.drakeet.multitype.ItemViewBinder;

public class FooterViewBinder extends ItemViewBinder {
    /**
     * These are compared only with viewState, never with the PageType codes switched on in
     * bindViewHolder, even where the numbers coincide.
     */
    public static final int STATE_LOADING = 1000;
    public static final int STATE_END = 1001;
    private final int viewState;
    private FooterClickListener listener;

    public FooterViewBinder() {
        this.viewState = STATE_LOADING;
    }

    /**
     * Any int is accepted; only STATE_END changes creation, and every other value behaves like
     * STATE_LOADING.
     */
    public FooterViewBinder(int i) {
        this.viewState = i;
    }

    protected FooterViewHolder createViewHolder(@NonNull LayoutInflater inflater, @NonNull ViewGroup root) {
        View view = inflater.inflate(R.layout.layout_list_footer, root, false);
        // Applied once at inflation, so in STATE_END a later bind with type 1011 shows the text
        // while the indicator stays gone.
        if (viewState == STATE_END) {
            view.setBackgroundColor(view.getResources().getColor(R.color.color_FFFFFF));
            View loadingView = view.findViewById(R.id.footer_loading_view);
            loadingView.setVisibility(View.GONE);
        }
        FooterViewHolder viewHolder = new FooterViewHolder(view);
        return viewHolder;
    }

    protected void bindViewHolder(@NonNull FooterViewHolder holder, @NonNull PageType item) {
        int type = item.type;
        // Types 1021, 1001 and 1010 hide the content and 1011 shows it; any other type leaves the
        // holder untouched, so a recycled footer keeps whatever it showed last.
        switch (type) {
            case 1021:
            case 1001:
            case 1010:
                holder.hideContent();
                break;
            case 1011:
                holder.showContent();
                holder.contentView.setText("正在努力加载");
                holder.startLoadingAnimation();
                break;
        }
    }

    public void setListener(FooterClickListener listener) {
        this.listener = listener;
    }

    @Override
    protected RecyclerView.ViewHolder onCreateViewHolder(@NonNull LayoutInflater inflater, @NonNull ViewGroup root) {
        return createViewHolder(inflater, root);
    }

    @Override
    protected void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, @NonNull Object item) {
        bindViewHolder((FooterViewHolder) holder, (PageType) item);
    }

    public static class FooterViewHolder extends RecyclerView.ViewHolder {
        public TextView contentView;
        public View loadingView;
        public LinearLayout contentContainer;

        public FooterViewHolder(View itemView) {
            super(itemView);
            contentView = itemView.findViewById(R.id.tv_content);
            loadingView = itemView.findViewById(R.id.footer_loading_view);
            contentContainer = itemView.findViewById(R.id.ll_content);
        }

        void showContent() {
            if (contentContainer != null) {
                if (contentContainer.getVisibility() != View.VISIBLE) {
                    contentContainer.setVisibility(View.VISIBLE);
                }
            }
        }

        void hideContent() {
            if (contentContainer != null) {
                if (contentContainer.getVisibility() == View.VISIBLE) {
                    // INVISIBLE rather than GONE keeps the footer's space, so the list does not
                    // jump when the content hides.
                    contentContainer.setVisibility(View.INVISIBLE);
                }
            }
        }

        void startLoadingAnimation() {
            // Uses the application context, so the animation can load without reaching into the
            // holder's view context.
            Animation loadingAnimation = AnimationUtils.loadAnimation(MainApplication.getInstance().getApplicationContext(), R.anim.animation_rotate);
            LinearInterpolator linearInterpolator = new LinearInterpolator();
            loadingAnimation.setInterpolator(linearInterpolator);
            // Clearing first makes repeated binds restart the rotation instead of leaving an
            // earlier animation attached.
            loadingView.clearAnimation();
            loadingView.setAnimation(loadingAnimation);
            loadingView.startAnimation(loadingAnimation);
        }
    }

    public interface FooterClickListener {
        void onFooterClick(View loadView);
    }
}
