/*
 * Reads the scan mode from the "type" extra (0 when absent) and inflates the container. It then
 * either applies the mode to a ScanFragment already restored into mainContent or adds a new one,
 * so a recreated activity does not stack a second fragment.
 */
package com.ximalaya.kidknowledge.pages.qrcode

import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity
import com.ximalaya.kidknowledge.R

/**
 * Hosts a [ScanFragment] in the mode passed by the "type" extra.
 */
class ScanActivity : AppCompatActivity() {


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val typeId = intent.getIntExtra("type", 0)
        val fragment = ScanFragment()
        fragment.setMode(typeId)
        setContentView(R.layout.activity_scan_activity)
        val restored = supportFragmentManager.findFragmentById(R.id.mainContent) as? ScanFragment
        if (restored != null) {
            restored.setMode(typeId)
        } else {
            supportFragmentManager.beginTransaction().add(R.id.mainContent, fragment).commit()
        }
    }
}
