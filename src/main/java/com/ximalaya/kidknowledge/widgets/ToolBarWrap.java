/*
 * Puts one custom view into a Toolbar and binds its title and back views by id. Each constructor
 * ends in the View one, which falls back to a built default view and then runs attach(). attach
 * adds the view to the toolbar, looks up tv_title and a back view, and wires the back click.
 * setTitle, setTitleColor and showBackButton do nothing when the matching view was not found.
 */
package com.ximalaya.kidknowledge.widgets;

import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.ColorInt;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.ximalaya.kidknowledge.R;

/**
 * A toolbar holding a custom view (a layout, or a view) with a back button and a centred title.
 * The title goes to the custom view's tv_title when it has one. A click on the back button goes to
 * the ToolBarViewClickListener when one is set, else finishes the activity.
 */
public class ToolBarWrap extends ToolBarBaseWrap {

    public interface ToolBarViewClickListener {
        void onToolBarViewClick(View view);
    }

    protected View view;
    protected TextView titleView;
    protected View backView;
    private ToolBarViewClickListener clickListener;

    public ToolBarWrap(Toolbar toolbar, AppCompatActivity activity, View view) {
        super(toolbar, activity);
        // A null view is replaced by a FrameLayout with a back icon at the start and a centred
        // 17sp single-line title, carrying the ids attach() looks up.
        this.view = view != null ? view : createDefaultView(activity);
        attach();
    }

    public ToolBarWrap(Toolbar toolbar, AppCompatActivity activity, int layoutId) {
        // Inflated with the toolbar as parent only to get its layout params; attachToRoot is false
        // so attach() adds it itself.
        this(toolbar, activity, LayoutInflater.from(activity).inflate(layoutId, toolbar, false));
    }

    public ToolBarWrap(Toolbar toolbar, AppCompatActivity activity) {
        this(toolbar, activity, (View) null);
    }

    private static View createDefaultView(AppCompatActivity activity) {
        FrameLayout layout = new FrameLayout(activity);
        ImageView back = new ImageView(activity);
        back.setId(R.id.back);
        back.setImageResource(R.drawable.back);
        layout.addView(back, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.MATCH_PARENT, Gravity.START | Gravity.CENTER_VERTICAL));
        TextView title = new TextView(activity);
        title.setId(R.id.tv_title);
        title.setTextSize(TypedValue.COMPLEX_UNIT_SP, 17);
        title.setSingleLine(true);
        layout.addView(title, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.CENTER));
        return layout;
    }

    private void attach() {
        // A view that already has a parent is left where it is, but its title and back views are
        // still bound. Zero content insets let the view span the toolbar's full width.
        if (toolbar != null && view.getParent() == null) {
            toolbar.setContentInsetsAbsolute(0, 0);
            toolbar.addView(view, new Toolbar.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT));
        }
        View title = view.findViewById(R.id.tv_title);
        // Anything with id tv_title that is not a TextView is ignored, leaving setTitle a no-op.
        titleView = title instanceof TextView ? (TextView) title : null;
        backView = view.findViewById(R.id.back);
        if (backView == null) {
            backView = view.findViewById(R.id.iv_back);
        }
        if (backView != null) {
            // The listener is read at click time, so one set after construction still takes
            // effect; without one the click calls the activity's onBackPressed.
            backView.setOnClickListener(v -> {
                if (clickListener != null) {
                    clickListener.onToolBarViewClick(v);
                } else {
                    activity.onBackPressed();
                }
            });
        }
    }

    public View getView() {
        return view;
    }

    public View getCustomView() {
        return view;
    }

    public View getToolBarView() {
        return view;
    }

    public TextView getTitleView() {
        return titleView;
    }

    @Override
    public void setTitle(CharSequence title) {
        if (titleView != null) {
            titleView.setText(title);
        }
    }

    public void setTitleColor(@ColorInt int color) {
        if (titleView != null) {
            titleView.setTextColor(color);
        }
    }

    public void showBackButton() {
        showBackButton(true);
    }

    public void showBackButton(boolean show) {
        if (backView != null) {
            // GONE rather than INVISIBLE, so a hidden back view takes no space.
            backView.setVisibility(show ? View.VISIBLE : View.GONE);
        }
    }

    public void setViewClickListener(ToolBarViewClickListener listener) {
        this.clickListener = listener;
    }

    public void setOnToolBarViewClickListener(ToolBarViewClickListener listener) {
        setViewClickListener(listener);
    }
}
