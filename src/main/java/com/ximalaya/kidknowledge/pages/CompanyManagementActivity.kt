/*
 * Shows the company management info screen. The back icon closes the activity. Tapping the URL
 * text copies that text to the system clipboard and shows a confirmation toast.
 */
package com.ximalaya.kidknowledge.pages

import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context
import android.os.Bundle
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.AppCompatImageView
import com.ximalaya.kidknowledge.R
import com.ximalaya.kidknowledge.widgets.ToastUtils

class CompanyManagementActivity : AppCompatActivity() {
    /**
     * Resolved on first use. The safe cast leaves it null when the service is not a
     * ClipboardManager; the copy is then skipped, but the toast still appears.
     */
    private val clipBoardManager: ClipboardManager? by lazy {
        getSystemService(Context.CLIPBOARD_SERVICE) as? ClipboardManager
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_company_management_info)

        findViewById<AppCompatImageView>(R.id.imageViewBack).setOnClickListener {
            finish()
        }

        findViewById<TextView>(R.id.textViewUrl).setOnClickListener{
            // Copies the URL text as it is when tapped, so the copy tracks any later change to the
            // text view.
            clipBoardManager?.setPrimaryClip(
                ClipData.newPlainText("示例平台管理后台url", findViewById<TextView>(R.id.textViewUrl).text)
            )
            ToastUtils.messageToast(this@CompanyManagementActivity, "链接已复制", 0)
        }
    }
}
