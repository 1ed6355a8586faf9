/*
 * Shows the screen displayed after a team has been created. Its button opens the main page through
 * a deep-link intent, and its toolbar's back arrow closes the screen.
 */
package com.ximalaya.kidknowledge.pages.buildteam

import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.view.View
import android.widget.TextView
import androidx.appcompat.widget.Toolbar
import com.ximalaya.kidknowledge.R
import com.ximalaya.kidknowledge.app.BaseLoaderActivity2
import com.ximalaya.kidknowledge.widgets.ToolBarWrap

/**
 * 创建团队完成的界面
 */
class CreateResultActivity : BaseLoaderActivity2() {

    protected var titleView: TextView? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_create_result_activity)

        findViewById<TextView>(R.id.go_study).setOnClickListener {
            //去学习
            val intent = Intent(Intent.ACTION_VIEW).apply {
                data = Uri.parse("bily://main")
            }
            // CLEAR_TASK together with NEW_TASK removes the activities already in the task, so the
            // main page starts a fresh back stack; finish then closes this screen as well.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK)
            startActivity(intent)
            finish()
        }

    }

    override fun onBackPressed() {
        // Back sets result code 2001 before finishing, so the caller receives that code rather
        // than a cancelled result.
        setResult(2001)
        finish()
    }

    override fun getCustomToolBar(): ToolBarWrap {
        // Built once and cached in mToolBar, so later calls return the same wrapper. The back
        // arrow finishes the screen, and the download text and title are both set to empty.
        if (mToolBar == null) {
            val toolbar: Toolbar = findViewById<View>(R.id.include) as Toolbar
            mToolBar = ToolBarWrap(toolbar, this, R.layout.layout_download_toolbar)
            (mToolBar.view.findViewById<View>(R.id.tv_download_text) as TextView).text = ""
            mToolBar.view.findViewById<View>(R.id.tv_download_back).setOnClickListener {
                finish()
            }
            (mToolBar.view.findViewById<TextView>(R.id.tv_title)).text = ""
        }
        return mToolBar
    }
}
