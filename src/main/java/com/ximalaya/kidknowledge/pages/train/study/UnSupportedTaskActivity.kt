/*
 * Screen that sets a "学习任务" toolbar title and fills its content frame with a fixed
 * unsupported-task layout through showErrorFragment.
 */
package com.ximalaya.kidknowledge.pages.train.study

import android.os.Bundle
import com.ximalaya.kidknowledge.R
import com.ximalaya.kidknowledge.app.BaseLoaderActivity2
import com.ximalaya.kidknowledge.widgets.ToolBarWrap

class UnSupportedTaskActivity : BaseLoaderActivity2() {

    companion object {
        const val UNSUPPORT_TASK = "unsupport_task"
    }

    override fun getContentFrameLayout(): Int {
        return R.id.content_framelayout
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // setContentView runs first, so the frame named by getContentFrameLayout exists before
        // showErrorFragment is called.
        setContentView(R.layout.activity_unsupport_task)

        customToolBar.setTitle("学习任务")
        showErrorFragment(R.layout.fragment_unsupport_task, null)
    }
}
