/*
 * Offers two ways to join a team: opening the team-ID join page in the in-app web screen, or
 * scanning a code with ScanActivity and opening the scanned link. Both paths start the web screen
 * through the same deep link and put the address to open in the "url" extra. The scan path starts
 * ScanActivity for a result under request code 0x3e9 and continues in onActivityResult.
 */
package com.ximalaya.kidknowledge.pages.buildteam

import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import androidx.appcompat.widget.Toolbar
import com.ximalaya.kidknowledge.R
import com.ximalaya.kidknowledge.app.BaseLoaderActivity2
import com.ximalaya.kidknowledge.pages.qrcode.ScanActivity
import com.ximalaya.kidknowledge.utils.KidUtils
import com.ximalaya.kidknowledge.widgets.ToolBarWrap

/**
 * 加入团队的界面
 */
class JoinTeamActivity : BaseLoaderActivity2(), View.OnClickListener {

    override fun onClick(v: View?) {
        TODO("not implemented")
    }

    protected var titleView: TextView? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_add_team_activity)

        findViewById<LinearLayout>(R.id.team_id).setOnClickListener {
            //团队 ID 加入团队
            val intent = Intent(Intent.ACTION_VIEW).apply {
                data = Uri.parse("bily://common_web")
            }
            // The join-page address goes under the same "url" key that the scan path below uses.
            intent.putExtra("url", KidUtils.getJoinCorpUrl())
            startActivity(intent)
        }
        findViewById<LinearLayout>(R.id.team_code).setOnClickListener {
            //扫码加入
            startActivityForResult(Intent(this, ScanActivity::class.java).putExtra("type", 1), 0x3e9)
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Cancelled scans and results for other request codes fall through and do nothing.
        if (requestCode == 0x3e9 && resultCode == RESULT_OK) {
            val intent = Intent(Intent.ACTION_VIEW, Uri.parse("bily://common_web"))
            val scanResult = data?.getStringExtra("SCAN_RESULT")
            // 扫码加入团队的链接
            val url: String? =
                scanResult?.replace("m/invite/", "m/corp/join/joinByCode/")
            intent.putExtra("url", url)
            startActivity(intent)
        }
    }

    override fun getCustomToolBar(): ToolBarWrap {
        // Built once and cached in mToolBar. The back arrow finishes the screen, and the title
        // shows the join-team text.
        if (mToolBar == null) {
            val toolbar: Toolbar = findViewById<View>(R.id.include) as Toolbar
            mToolBar = ToolBarWrap(toolbar, this, R.layout.layout_download_toolbar)
            (mToolBar.view.findViewById<View>(R.id.tv_download_text) as TextView).text = ""
            mToolBar.view.findViewById<View>(R.id.tv_download_back).setOnClickListener {
                finish()
            }
            (mToolBar.view.findViewById<TextView>(R.id.tv_title)).text = "加入团队"
        }
        return mToolBar
    }
}
