/*
 * Shows a bubble-shaped location text as a popup whose background points up or down, and reports
 * clicks and dismissals to an optional listener. The private constructor inflates the layout
 * through data binding. It then runs initPopup to install the content and window flags, and
 * setupViews to apply the arrow background and click handler. Callers build it with create, then
 * chain setListener and setArrowDown. setArrowDown stores the new direction and posts the
 * background swap to the text view. dismiss notifies the listener after the window closes.
 */
package com.ximalaya.kidknowledge.widgets;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.PopupWindow;

import androidx.core.content.ContextCompat;
import androidx.databinding.DataBindingUtil;

import com.ximalaya.kidknowledge.R;
import com.ximalaya.kidknowledge.databinding.PopupWindowAiDocLocationBinding;

public class AiDocLocationPopupWindow extends PopupWindow {

    private final Context context;

    private final PopupWindowAiDocLocationBinding binding;

    /**
     * Read by setupViews for the first background; later changes arrive through setArrowDown.
     */
    private boolean arrowDown;

    /**
     * May stay null; both the click handler and dismiss check for it before calling.
     */
    private PopupListener listener;

    public static AiDocLocationPopupWindow create(Context context, boolean arrowDown) {
        return new AiDocLocationPopupWindow(context, arrowDown);
    }

    private AiDocLocationPopupWindow(Context context, boolean arrowDown) {
        super(context);

        this.arrowDown = arrowDown;
        this.context = context;

        // Inflated with no parent, so the root is attached only when initPopup installs it as the
        // content view.
        binding = DataBindingUtil.inflate(LayoutInflater.from(context), R.layout.popup_window_ai_doc_location, null, false);

        initPopup();
        setupViews();
    }

    private void setupViews() {
        binding.mLocationText.setBackgroundResource(arrowDown ? R.drawable.bubble_ai_doc_location_down : R.drawable.bubble_ai_doc_location_up);

        binding.mLocationText.setOnClickListener(v -> {
            if (listener == null) return;
            listener.onPopupClick(this);
        });
    }

    public AiDocLocationPopupWindow setArrowDown(boolean arrowDown) {
        this.arrowDown = arrowDown;

        if (binding == null) return this;
        if (binding.mLocationText == null) return this;

        // The change is posted to the view's message queue, so it runs on the UI thread after
        // pending work rather than inside this call.
        binding.mLocationText.post(() -> updateArrow(arrowDown));

        return this;
    }

    private void updateArrow(boolean arrowDown) {
        binding.mLocationText.setBackgroundResource(arrowDown ? R.drawable.bubble_ai_doc_location_down : R.drawable.bubble_ai_doc_location_up);
    }

    private void initPopup() {
        setContentView(binding.getRoot());

        setWidth(WindowManager.LayoutParams.WRAP_CONTENT);
        setHeight(WindowManager.LayoutParams.WRAP_CONTENT);

        // With a background set and outside touches enabled, a tap outside the focusable popup
        // closes it, and that path goes through the dismiss override below.
        setBackgroundDrawable(ContextCompat.getDrawable(context, R.color.transparent));
        setFocusable(true);
        setTouchable(true);
        setOutsideTouchable(true);
    }

    @Override
    public void dismiss() {
        // The listener is told after super.dismiss(), so onDismissed sees a closed window. It is
        // notified on every call, whether or not the popup was showing.
        super.dismiss();

        if (listener == null) return;
        listener.onDismissed();
    }

    @Override
    public void showAsDropDown(View anchor) {
        super.showAsDropDown(anchor);
    }

    @Override
    public void showAsDropDown(View anchor, int xoff, int yoff) {
        super.showAsDropDown(anchor, xoff, yoff);
    }

    /**
     * Returns this so the call chains after create.
     */
    public AiDocLocationPopupWindow setListener(PopupListener listener) {
        this.listener = listener;
        return this;
    }

    public interface PopupListener {
        void onPopupClick(AiDocLocationPopupWindow popupWindow);

        void onDismissed();
    }
}
