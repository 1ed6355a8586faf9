/*
 * Reads the result code (STATUS_OK when absent) and the scanned code from the extras. It passes
 * them to the restored ScanResultFragment, or to a new one, and adds the fragment only when it is
 * not yet attached. A recreated activity therefore reuses the existing fragment with the fresh
 * data.
 */
package com.ximalaya.kidknowledge.pages.qrcode

import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity
import com.ximalaya.kidknowledge.R

/**
 * Hosts a [ScanResultFragment] for the scanned code and result passed as extras.
 */
class ScanResultActivity : AppCompatActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val ret = intent.getIntExtra(EXTRA_RET, ScanResultFragment.STATUS_OK)
        val code = intent.getStringExtra(EXTRA_CODE)
        val fragment = supportFragmentManager.findFragmentById(R.id.mainContent) as? ScanResultFragment
                ?: ScanResultFragment()
        fragment.setScanData(ret, code)
        setContentView(R.layout.activity_scan_activity)
        if (!fragment.isAdded) {
            supportFragmentManager.beginTransaction().add(R.id.mainContent, fragment).commit()
        }
    }

    companion object {
        val EXTRA_CODE = "CODE"
        val EXTRA_RET = "RET"
    }
}
