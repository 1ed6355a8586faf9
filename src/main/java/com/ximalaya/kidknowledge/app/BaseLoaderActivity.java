/*
 * Builds the screen and, through getCustomToolBar, lazily creates the toolbar wrapper after the
 * view tree exists. Only one status fragment is shown at a time, tracked both in a field and under
 * a fixed tag. The layout inflate is routed through LayoutInflaterAgent's around advice with a
 * join point built from a static part.
 */
package com.ximalaya.kidknowledge.app;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import androidx.annotation.LayoutRes;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import com.ximalaya.commonaspectj.LayoutInflaterAgent;
import com.ximalaya.kidknowledge.R;
import com.ximalaya.kidknowledge.app.base.BaseToolbarActivity;
import com.ximalaya.kidknowledge.pages.LoadingFragment;
import com.ximalaya.kidknowledge.pages.NetWorkErrorFragment;
import com.ximalaya.kidknowledge.pages.common.BaseStatusFragment;
import com.ximalaya.kidknowledge.widgets.CourseToolBar;
import com.ximalaya.kidknowledge.widgets.ToolBarBaseWrap;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.Conversions;
import org.aspectj.runtime.reflect.Factory;

import java.util.ArrayList;
import java.util.List;

/**
 * A screen with one toolbar above its content and loading/error states shown over it. setContentView
 * puts the layout under a Toolbar (unless setTooBar(false) came first, or the layout holds a Toolbar
 * of its own), binds the toolbar wrapper and hides the toolbars left empty; showLoading, showError and
 * showErrorFragment put a status fragment into getContentFrameLayout() (the content itself when
 * 0), and hideLoading/hideError take it away.
 */
public abstract class BaseLoaderActivity<T extends ToolBarBaseWrap> extends BaseToolbarActivity {

    /**
     * The tag lets hideTopFragment find the status fragment when statusFragment is null, e.g.
     * after the activity was recreated.
     */
    private static final String TAG_STATUS = "com.ximalaya.kidknowledge.app.BaseLoaderActivity.STATUS";
    /**
     * Describes the call LayoutInflater.inflate(int, ViewGroup, boolean); setContentView uses it
     * to build the join point that LayoutInflaterAgent receives.
     */
    private static JoinPoint.StaticPart ajc$tjp_0 = null;

    static {
        Factory factory = new Factory("BaseLoaderActivity.java", BaseLoaderActivity.class);
        ajc$tjp_0 = factory.makeSJP("method-call", factory.makeMethodSig("1", "inflate",
                "android.view.LayoutInflater", "int:android.view.ViewGroup:boolean",
                "resource:root:attachToRoot", "", "android.view.View"), 80);
    }

    /**
     * Created on first use by getCustomToolBar; a subclass may assign its own wrapper instead.
     */
    protected T mToolBar;
    /**
     * The status fragment last shown by showTopFragment, set back to null when hideTopFragment
     * removes it.
     */
    private Fragment statusFragment;
    private boolean hasToolbar = true;
    private boolean hasBack = true;

    /**
     * Takes effect only if called before setContentView.
     */
    public void setTooBar(boolean hasToolbar) {
        this.hasToolbar = hasToolbar;
    }

    public void setBack(boolean hasBack) {
        this.hasBack = hasBack;
    }

    @Override
    public void setContentView(@LayoutRes int layoutResID) {
        // Without a toolbar the layout is set directly: no wrapper is created and no toolbar is
        // hidden.
        if (!hasToolbar) {
            super.setContentView(layoutResID);
            return;
        }
        LinearLayout root = new LinearLayout(this);
        root.setOrientation(LinearLayout.VERTICAL);
        FrameLayout content = new FrameLayout(this);
        // Height 0 with weight 1 lets the content fill whatever the toolbar leaves.
        root.addView(content, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1f));
        LayoutInflater inflater = LayoutInflater.from(this);
        // The arguments match ajc$tjp_0: the layout id, the content frame as root, and
        // attachToRoot true, so the layout ends up inside content.
        JoinPoint joinPoint = Factory.makeJP(ajc$tjp_0, this, inflater, new Object[]{
                Conversions.intObject(layoutResID), content, Conversions.booleanObject(true)});
        try {
            LayoutInflaterAgent.aspectOf().aroundInflate(new LoaderActivityInflater(new Object[]{this, inflater,
                    Conversions.intObject(layoutResID), content, Conversions.booleanObject(true), joinPoint})
                    .linkClosureAndJoinPoint(4112));
        } catch (RuntimeException | Error e) {
            // Unchecked throwables pass through unchanged; checked ones are wrapped, since
            // setContentView cannot declare Throwable.
            throw e;
        } catch (Throwable e) {
            throw new RuntimeException(e);
        }
        // A toolbar is added on top only when the layout holds none; otherwise screenToolbar uses
        // the layout's own toolbar.
        if (toolbars(content, new ArrayList<>()).isEmpty()) {
            Toolbar toolbar = new Toolbar(this);
            toolbar.setId(R.id.common_toolbar);
            root.addView(toolbar, 0, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT));
        }
        // The root must be set before getCustomToolBar, because screenToolbar looks the toolbars
        // up through findViewById.
        super.setContentView(root);
        ToolBarBaseWrap toolBar = getCustomToolBar();
        // Only a ToolBarWrap takes the hasBack setting; the default CourseToolBar does not.
        if (toolBar instanceof com.ximalaya.kidknowledge.widgets.ToolBarWrap) {
            ((com.ximalaya.kidknowledge.widgets.ToolBarWrap) toolBar).showBackButton(hasBack);
        }
        // Runs after the wrapper has filled its toolbar, so only toolbars that are still childless
        // are hidden.
        for (Toolbar empty : toolbars(root, new ArrayList<>())) {
            if (empty.getChildCount() == 0) {
                empty.setVisibility(View.GONE);
            }
        }
    }

    /**
     * A depth-first search in layout order; it does not look inside a Toolbar, so toolbars nested
     * in one are not collected.
     */
    private static List<Toolbar> toolbars(View view, List<Toolbar> found) {
        if (view instanceof Toolbar) {
            found.add((Toolbar) view);
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                toolbars(((ViewGroup) view).getChildAt(i), found);
            }
        }
        return found;
    }

    /**
     * The toolbar the default wrapper fills: common_toolbar, else the layout's first Toolbar.
     */
    @Nullable
    protected Toolbar screenToolbar() {
        List<Toolbar> found = toolbars(findViewById(android.R.id.content), new ArrayList<>());
        // When getToolbar() is null and no Toolbar is found, the result is null.
        return getToolbar() != null || found.isEmpty() ? getToolbar() : found.get(0);
    }

    /**
     * A toolbar whose layout holds its own back and title is wrapped as it is; an empty one gets the default ones.
     */
    @Nullable
    protected static View ownBar(@Nullable Toolbar toolbar) {
        // A non-null result makes CourseToolBar wrap the layout's own toolbar children.
        return toolbar != null && toolbar.getChildCount() > 0 ? toolbar : null;
    }

    static final View inflate_aroundBody0(BaseLoaderActivity activity, LayoutInflater inflater, int resource,
            ViewGroup root, boolean attachToRoot, JoinPoint joinPoint) {
        // Performs the inflate that ajc$tjp_0 describes, with the arguments the join point was
        // built from.
        return inflater.inflate(resource, root, attachToRoot);
    }

    /**
     * The toolbar wrapper; by default a CourseToolBar over the screen's toolbar (screenToolbar).
     */
    @SuppressWarnings("unchecked")
    protected T getCustomToolBar() {
        if (mToolBar == null) {
            Toolbar toolbar = screenToolbar();
            mToolBar = (T) new CourseToolBar(toolbar, this, ownBar(toolbar));
        }
        return mToolBar;
    }

    /**
     * The id of the view the status fragments go into; 0 means the content view.
     */
    public int getContentFrameLayout() {
        return 0;
    }

    private int statusContainerId() {
        int id = getContentFrameLayout();
        // android.R.id.content is the window's content frame, so a status fragment placed there
        // draws above the whole layout.
        return id != 0 ? id : android.R.id.content;
    }

    public void showTopFragment(Fragment fragment) {
        FragmentManager manager = getSupportFragmentManager();
        // A commit after the state is saved would throw, so the request is dropped instead.
        if (manager.isStateSaved()) {
            return;
        }
        statusFragment = fragment;
        // Replace clears every fragment in that container, so a new status fragment takes the
        // place of the previous one.
        manager.beginTransaction().replace(statusContainerId(), fragment, TAG_STATUS).commit();
    }

    private void hideTopFragment(Class<? extends Fragment> type) {
        FragmentManager manager = getSupportFragmentManager();
        // The tag lookup is used only when the field is null.
        Fragment fragment = statusFragment != null ? statusFragment : manager.findFragmentByTag(TAG_STATUS);
        // The type check lets hideError leave a loading page in place.
        if (fragment != null && type.isInstance(fragment) && !manager.isStateSaved()) {
            statusFragment = null;
            manager.beginTransaction().remove(fragment).commit();
        }
    }

    public void showLoading() {
        showTopFragment(LoadingFragment.Companion.newInstance(false));
    }

    public void hideLoading() {
        // Fragment.class matches every fragment, so this also removes an error page.
        hideTopFragment(Fragment.class);
    }

    /**
     * Shows the network-error page; its action button runs retryAction.
     */
    public void showError(int errorCode, int retryText, @Nullable String retryMsg,
            @Nullable View.OnClickListener retryAction) {
        NetWorkErrorFragment fragment = NetWorkErrorFragment.Companion.newInstance();
        // requireArguments throws if newInstance did not set arguments.
        fragment.requireArguments().putString(NetWorkErrorFragment.ARG_KEY_MESSAGE, retryMsg);
        if (retryAction != null) {
            // retryAction receives the error fragment's view as the clicked view.
            fragment.setListener(errorFragment -> retryAction.onClick(errorFragment.getView()));
        }
        showTopFragment(fragment);
    }

    public void hideError() {
        // Each call checks one type; removing a fragment also clears statusFragment, so the second
        // call then falls back to the tag lookup.
        hideTopFragment(NetWorkErrorFragment.class);
        hideTopFragment(BaseStatusFragment.class);
    }

    public void showErrorFragment(@LayoutRes int layoutId, @Nullable View.OnClickListener listener) {
        BaseStatusFragment fragment = BaseStatusFragment.newInstance(layoutId);
        fragment.setClickListener(listener);
        showTopFragment(fragment);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }
}
