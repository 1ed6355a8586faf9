/*
 * Hosts the batch-delete page. onCreate sets up a toolbar with a custom delete layout, and
 * createFragment picks one of three delete fragments from the intent's "type" extra. The toolbar
 * wrapper is built lazily in getCustomToolBar and cached in mToolBar, so every caller shares one
 * instance. Both the cancel view and any toolbar view click go back through onBackPressed.
 */
package com.ximalaya.kidknowledge.pages.deletebatch;

import android.os.Bundle;
import android.view.View;

import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;

import com.ximalaya.kidknowledge.R;
import com.ximalaya.kidknowledge.app.BaseFragmentLoaderActivity;
import com.ximalaya.kidknowledge.pages.minedownload.MineDownloadragment;
import com.ximalaya.kidknowledge.widgets.ToolBarWrap;
import com.ximalaya.ting.android.kidknowledge.router.annotations.Route;

@Route(paths = DeleteBatchActivity.ROUTE_PATH)
public class DeleteBatchActivity extends BaseFragmentLoaderActivity<ToolBarWrap> implements ToolBarWrap.ToolBarViewClickListener {

    public final static String ROUTE_PATH = "deleteBatch";
    /**
     * Values of the "type" intent extra that createFragment reads: 101 selects courses, 102 the
     * lessons of one course and 103 books.
     */
    public final static int TYPE_COURSE = 101;
    public final static int TYPE_LESSON = 102;
    public final static int TYPE_BOOK = 103;

    private long selectedId;
    private MineDownloadragment currentFragment;


    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        ToolBarWrap toolBarWrap = getCustomToolBar();
        toolBarWrap.setup();
        toolBarWrap.setOnToolBarViewClickListener(this);
        toolBarWrap.setTitle(R.string.text_delete_batch);
        // The cancel view lives in the toolbar_delete layout that getCustomToolBar inflated, so
        // this lookup relies on the wrapper having been created just above.
        toolBarWrap.getCustomView().findViewById(R.id.cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        });
    }

    @Override
    protected ToolBarWrap getCustomToolBar() {
        if (mToolBar == null) {
            mToolBar = new ToolBarWrap((Toolbar) findViewById(R.id.toolbar_top), this, R.layout.toolbar_delete);
        }
        return mToolBar;
    }

    @Override
    public void onToolBarViewClick(View view) {
        onBackPressed();
    }

    @Override
    protected Fragment createFragment() {
        // A missing extra gives -1, which matches no branch and leaves currentFragment as it was.
        // For TYPE_LESSON, the "courseId" extra (default -1) is handed on to the fragment.
        int type = getIntent().getIntExtra("type", -1);
        if (type == TYPE_COURSE) {
            currentFragment = new DeleteCourseFragment();
        } else if (type == TYPE_LESSON) {
            currentFragment = DeleteLessonFragment.newInstance(getIntent().getLongExtra("courseId", -1));
        } else if (type == TYPE_BOOK) {
            currentFragment = new DeleteBookFragment();
        }
        return currentFragment;
    }
}
