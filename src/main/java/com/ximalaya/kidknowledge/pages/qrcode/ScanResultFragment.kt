/*
 * Shows what a scanned login code means and lets the user answer it. The host stores the result
 * code and scanned code through setScanData. onViewCreated then wires the buttons and draws the
 * screen for that result. Confirming sends the code and a status to the server through markQrCode.
 * A ret of 0 closes the activity, and any other ret redraws the screen through showStatus as if it
 * were a result type.
 */
package com.ximalaya.kidknowledge.pages.qrcode

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.appcompat.widget.AppCompatImageView
import androidx.fragment.app.Fragment
import com.ximalaya.kidknowledge.R
import com.ximalaya.kidknowledge.app.MainApplication
import com.ximalaya.kidknowledge.bean.BaseBean
import com.ximalaya.kidknowledge.network.QxtRetrofitManager
import com.ximalaya.kidknowledge.service.account.AccountDelegate
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

/**
 * Shows the result of a scanned login QR code and lets the user confirm or cancel the login.
 */
class ScanResultFragment() : Fragment() {

    private var presenter: CameraHelper? = null
    /**
     * Result type drawn by showStatus: STATUS_OK or a server ret value such as -3000 or -3001.
     */
    private var type = STATUS_OK
    /**
     * Scanned code sent back in markQrCode; it stays empty until setScanData is called.
     */
    private var code = ""

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_result_scan, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Closes the screen without contacting the server.
        requireView().findViewById<AppCompatImageView>(R.id.login_cancel).setOnClickListener {
            activity?.finish()
        }
        requireView().findViewById<TextView>(R.id.scan_cancel).setOnClickListener{
            activity?.finish()
        }
        requireView().findViewById<TextView>(R.id.scan_login).setOnClickListener{
            // Status 2 is sent when the user confirms the login.
            confirmScan(2)
        }
        // This replaces the listener set above on the same view, so tapping scan_cancel sends
        // status 3 and the screen closes only if the server returns ret 0.
        requireView().findViewById<TextView>(R.id.scan_cancel).setOnClickListener{
            confirmScan(3)
        }
        // A type other than STATUS_OK, -3000 or -3001 matches no branch and leaves the layout as
        // inflated.
        showStatus(type)
    }

    private fun showStatus(type: Int) {
        when (type) {
            STATUS_OK -> {
                // Requires a logged-in account from the account service; the non-null assertions
                // throw if the service or its current account is null.
                val account = (MainApplication.getInstance().getService("account") as AccountDelegate?)!!.currentAccount!!
                val master = account.userInfo
                requireView().findViewById<ImageView>(R.id.scan_image).setImageDrawable(resources.getDrawable(R.drawable.scan_p))
                requireView().findViewById<TextView>(R.id.scan_subtitle).setText("当前企业：${master.enterpriseName}")
            }
            // QR code has expired
            -3000 -> {
                requireView().findViewById<ImageView>(R.id.scan_image).setImageDrawable(resources.getDrawable(R.drawable.scan_tip))
                requireView().findViewById<TextView>(R.id.scan_subtitle).setText("请刷新后重新扫描")
                requireView().findViewById<TextView>(R.id.scan_title).setText("二维码已失效")
                // Both action buttons are hidden, so the expired code cannot be resent from this
                // screen.
                requireView().findViewById<TextView>(R.id.scan_login).visibility = View.GONE
                requireView().findViewById<TextView>(R.id.scan_cancel).visibility = View.GONE
            }
            // user is not an administrator of the current enterprise
            -3001 -> {
                requireView().findViewById<ImageView>(R.id.scan_image).setImageDrawable(resources.getDrawable(R.drawable.scan_tip))
                requireView().findViewById<TextView>(R.id.scan_title).setText("您还不是当前企业的管理员")
                requireView().findViewById<TextView>(R.id.scan_subtitle).visibility = View.GONE
                requireView().findViewById<TextView>(R.id.scan_login).visibility = View.GONE
                requireView().findViewById<TextView>(R.id.scan_cancel).visibility = View.GONE
            }
        }
    }


    private fun confirmScan(status: Int) {
        // When the manager or its serverApi is null, the safe-call chain stops and no request is
        // sent.
        QxtRetrofitManager.getInstance()
                ?.serverApi?.markQrCode(code, status)
                ?.observeOn(AndroidSchedulers.mainThread())
                ?.subscribeOn(Schedulers.io())
                ?.subscribe({ t: BaseBean ->
                    if (t.ret == 0) {
                        activity?.finish()
                    } else if (view != null) {
                        showStatus(t.ret)
                    }
                }, { _: Throwable ->
                    // errors are ignored
                })
    }

    /**
     * The type only shows if this runs before onViewCreated; the code is read whenever confirmScan
     * sends a request.
     */
    fun setScanData(type: Int, code: String) {
        this.type = type
        this.code = code
    }

    companion object {
        const val TAG_DIALOG = "dialog"
        const val STATUS_OK = 0
        const val STATUS_FAILED = 1
        const val TYPE_DIALOG_ID = 1
        const val EXTRA_SCAN_RESULT = "SCAN_RESULT"
        val TAG = ScanResultFragment::class.java.simpleName
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }
}
