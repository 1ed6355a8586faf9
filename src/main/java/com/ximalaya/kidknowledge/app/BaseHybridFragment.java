package com.ximalaya.kidknowledge.app;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.ximalaya.kidknowledge.pages.hybridview.DefaultTitleView;

/**
 * Base of the app's web page fragments: the page's title bar and full-screen flag, whether the
 * page may be closed by sliding, and closing the page.
 */
public abstract class BaseHybridFragment extends Fragment {
    protected DefaultTitleView titleView;
    protected boolean fullScreen;
    private boolean slideEnabled = true;

    public boolean isReady() {
        return isAdded() && getView() != null;
    }

    public void setSlideEnabled(boolean enabled) {
        this.slideEnabled = enabled;
    }

    public boolean isSlideEnabled() {
        return slideEnabled;
    }

    public void closeFragment() {
        FragmentActivity activity = getActivity();
        if (activity != null) {
            activity.finish();
        }
    }
}
