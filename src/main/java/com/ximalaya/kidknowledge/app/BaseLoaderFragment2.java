/*
 * Gives a fragment loading, error and custom status pages by swapping one child fragment, tagged
 * TAG_STATUS, into the container whose id getContentFrameLayout() returns. showLoading, showError
 * and showErrorFragment all pass through showTopFragment. hideLoading and hideError pass through
 * hideTopFragment, which removes the current status child only when it is an instance of the
 * requested type. Loading dialogs are handed to a BaseToolbarActivity host. onViewCreated fills an
 * empty title-bar container with a TitleBar that has title and back actions.
 */
package com.ximalaya.kidknowledge.app;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.LayoutRes;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;

import com.ximalaya.kidknowledge.app.base.BaseToolbarActivity;
import com.ximalaya.kidknowledge.pages.LoadingFragment;
import com.ximalaya.kidknowledge.pages.NetWorkErrorFragment;
import com.ximalaya.kidknowledge.pages.common.BaseStatusFragment;
import com.ximalaya.kidknowledge.widgets.TitleBar;
import com.ximalaya.ting.android.kidknowledge.basiccore.BaseFragment;

import org.aspectj.lang.JoinPoint;

/**
 * A fragment with loading/error states: the status fragments go, as child fragments, into
 * getContentFrameLayout() of its view. The loading dialog is the host activity's.
 */
public abstract class BaseLoaderFragment2 extends BaseFragment {

    /**
     * Lets hideTopFragment find the status child by tag when statusFragment is null, such as when
     * this instance was rebuilt from saved state and the field starts out null.
     */
    private static final String TAG_STATUS = "com.ximalaya.kidknowledge.app.BaseLoaderFragment2.STATUS";
    private Fragment statusFragment;

    /**
     * The id of the view in this fragment's layout that the status fragments go into.
     */
    public int getContentFrameLayout() {
        // 0 means no container, so showTopFragment returns at once; subclasses must override this
        // for any status page to appear.
        return 0;
    }

    public void showTopFragment(Fragment fragment) {
        // Drops the request when there is no container id or no view, or when the child manager
        // has saved its state, because a commit after that throws IllegalStateException.
        if (getContentFrameLayout() == 0 || getView() == null || getChildFragmentManager().isStateSaved()) {
            return;
        }
        FragmentManager manager = getChildFragmentManager();
        statusFragment = fragment;
        // replace takes out whatever the container holds, so a new status page supersedes the
        // previous one instead of stacking; the commit runs asynchronously.
        manager.beginTransaction().replace(getContentFrameLayout(), fragment, TAG_STATUS).commit();
    }

    private void hideTopFragment(Class<? extends Fragment> type) {
        // getChildFragmentManager() throws when the fragment has no host, hence the isAdded()
        // guard.
        if (!isAdded()) {
            return;
        }
        FragmentManager manager = getChildFragmentManager();
        // Falls back to the tag lookup only when no status fragment is remembered.
        Fragment fragment = statusFragment != null ? statusFragment : manager.findFragmentByTag(TAG_STATUS);
        // The type filter keeps hideError from removing a loading page. When state is saved,
        // nothing is removed and statusFragment stays set.
        if (fragment != null && type.isInstance(fragment) && !manager.isStateSaved()) {
            statusFragment = null;
            manager.beginTransaction().remove(fragment).commit();
        }
    }

    public void showLoading() {
        showTopFragment(createLoadingFragment());
    }

    /**
     * The page shown while loading; subclasses may show a smaller one.
     */
    protected Fragment createLoadingFragment() {
        return LoadingFragment.Companion.newInstance(false);
    }

    public void hideLoading() {
        // Every fragment is an instance of Fragment.class, so this removes whatever status page is
        // showing, including an error page.
        hideTopFragment(Fragment.class);
    }

    public void showError(int errorCode, int retryText, @Nullable String retryMsg,
            @Nullable View.OnClickListener retryAction) {
        NetWorkErrorFragment fragment = NetWorkErrorFragment.Companion.newInstance();
        // requireArguments() throws IllegalStateException if newInstance set no Bundle; a null
        // retryMsg is stored as null.
        fragment.requireArguments().putString(NetWorkErrorFragment.ARG_KEY_MESSAGE, retryMsg);
        if (retryAction != null) {
            // Hands retryAction the error fragment's root view as the clicked view.
            fragment.setListener(errorFragment -> retryAction.onClick(errorFragment.getView()));
        }
        showTopFragment(fragment);
    }

    public void hideError() {
        // Both types are tried because error pages come from showError and showErrorFragment; each
        // call removes only a matching child.
        hideTopFragment(NetWorkErrorFragment.class);
        hideTopFragment(BaseStatusFragment.class);
    }

    public void showErrorFragment(@LayoutRes int layoutId, @Nullable View.OnClickListener listener) {
        BaseStatusFragment fragment = BaseStatusFragment.newInstance(layoutId);
        fragment.setClickListener(listener);
        showTopFragment(fragment);
    }

    public void showLoadingDialog() {
        FragmentActivity activity = getActivity();
        // A null activity or any other host type fails the instanceof check, so no dialog is
        // shown.
        if (activity instanceof BaseToolbarActivity) {
            ((BaseToolbarActivity) activity).showLoadingDialog();
        }
    }

    public void hideLoadingDialog() {
        FragmentActivity activity = getActivity();
        if (activity instanceof BaseToolbarActivity) {
            ((BaseToolbarActivity) activity).hideLoadingDialog();
        }
    }

    /**
     * The id of the empty container in this fragment's layout that gets a title bar (title and back
     * actions); 0 for none.
     */
    public int getTitleBarResourceId() {
        // 0 makes onViewCreated skip the title bar.
        return 0;
    }

    /**
     * Receives the title bar built into getTitleBarResourceId()'s container.
     */
    protected void setTitleBar(TitleBar titleBar) {
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // container is null when the id is 0 or no such view exists in the layout.
        View container = getTitleBarResourceId() == 0 ? null : view.findViewById(getTitleBarResourceId());
        FragmentActivity activity = getActivity();
        // A container that already holds children gets no second bar; a detached fragment (null
        // activity) gets none at all.
        if (container instanceof ViewGroup && ((ViewGroup) container).getChildCount() == 0 && activity != null) {
            // The title action has no click listener; the back action calls the host's
            // onBackPressed().
            setTitleBar(new TitleBar(activity).attachTo((ViewGroup) container)
                    .addAction(TitleBar.TitleBarAction.createTitleAction(), null)
                    .addAction(TitleBar.TitleBarAction.createBackAction(), v -> activity.onBackPressed())
                    .buildActions());
        }
    }

    /**
     * Static helper that inflates with the given inflater and arguments; the fragment argument is
     * not used in the call.
     */
    static final View inflate_aroundBody0(BaseLoaderFragment2 fragment, LayoutInflater inflater, int resource,
            ViewGroup root, boolean attachToRoot, JoinPoint joinPoint) {
        return inflater.inflate(resource, root, attachToRoot);
    }
}
