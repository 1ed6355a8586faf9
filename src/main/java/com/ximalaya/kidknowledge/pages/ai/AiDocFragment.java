/*
 * Builds its views in code, a full-size web view with a centred text view stacked over it, and
 * then observes two LiveData fields of the player's view model, which is shared through the host
 * activity. A non-empty URL shows the web view and loads it; a nonzero error code hides the web
 * view and shows a message instead. Whichever of the two values arrives last decides what is
 * visible.
 */
package com.ximalaya.kidknowledge.pages.ai;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.lifecycle.ViewModelProviders;

import com.ximalaya.kidknowledge.pages.audioplay.AudioPlayPresenter2;
import com.ximalaya.kidknowledge.views.DocumentWebView;

/**
 * The AI document tab of the audio player: shows the page whose anti-leech URL the player's view
 * model loaded for the current lesson or book (error code 1: the content has none, 2: the request
 * failed).
 */
public class AiDocFragment extends Fragment {

    private DocumentWebView webView;
    private TextView emptyView;

    public static AiDocFragment newInstance() {
        return new AiDocFragment();
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Both children fill the frame, and the text view is added second, so it draws on top when
        // it is visible.
        FrameLayout root = new FrameLayout(inflater.getContext());
        webView = new DocumentWebView(inflater.getContext());
        emptyView = new TextView(inflater.getContext());
        emptyView.setGravity(Gravity.CENTER);
        // Hidden until an error code arrives, so the web view is what shows first.
        emptyView.setVisibility(View.GONE);
        root.addView(webView, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        root.addView(emptyView, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        return root;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Without a host activity there is no shared view model, so neither observer is registered
        // and the page stays blank.
        if (getActivity() == null) {
            return;
        }
        // Scoped to the activity, so this tab gets the same instance as everything else in that
        // activity rather than a new one.
        AudioPlayPresenter2 viewModel = ViewModelProviders.of(getActivity()).get(AudioPlayPresenter2.class);
        // Tied to the view's lifecycle, so the observers stop when the view is destroyed and are
        // added again for each new view.
        viewModel.urlLiveData.observe(getViewLifecycleOwner(), url -> {
            // A null or empty URL is ignored and leaves the current display as it is.
            if (!TextUtils.isEmpty(url)) {
                emptyView.setVisibility(View.GONE);
                webView.setVisibility(View.VISIBLE);
                webView.loadUrl(url);
            }
        });
        viewModel.errorCodeLiveData.observe(getViewLifecycleOwner(), code -> {
            // Null and 0 change nothing; 1 shows the no-document text, and any other code shows
            // the load-failure text.
            if (code != null && code != 0) {
                webView.setVisibility(View.GONE);
                emptyView.setVisibility(View.VISIBLE);
                emptyView.setText(code == 1 ? "暂无文稿" : "加载失败");
            }
        });
    }
}
