/*
 * Shows modal KidDialog windows for account-binding conflicts and for a scan-code link, and keeps
 * the latest one in a shared companion field. Each show method inflates a layout, builds a
 * non-cancelable dialog, stores it in `dialog` and wires its buttons to listener classes. Those
 * listeners dismiss whatever `dialog` holds and clear it. Showing another dialog overwrites the
 * reference, so the listeners act on the one shown last. The scan-code buttons also finish the
 * host activity, one of them after copying the link to the clipboard.
 */
package com.ximalaya.kidknowledge.widgets

import android.app.Activity
import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.widget.Button
import android.widget.TextView
import com.ximalaya.kidknowledge.R

class DialogHelper {
    companion object {
        /**
         * Shared by every show method and listener; holds the most recently built dialog, or null
         * after a button has closed it.
         */
        var dialog : KidDialog? = null

        class DismissBindPhoneListener : View.OnClickListener {
            override fun onClick(v: View?) {
                dialog?.dismiss()
                dialog = null
            }

            companion object {
                /**
                 * One stateless instance is reused for every bind-phone dialog.
                 */
                val instance = DismissBindPhoneListener()
            }
        }

        class DismissPhoneBoundListener : View.OnClickListener {
            override fun onClick(v: View?) {
                dialog?.dismiss()
                dialog = null
            }

            companion object {
                val instance = DismissPhoneBoundListener()
            }
        }

        /**
         * Created per dialog because it must hold the activity to finish.
         */
        class DismissAndFinishListener(val activity: Activity) : View.OnClickListener {
            override fun onClick(v: View?) {
                dialog?.dismiss()
                dialog = null
                this.activity.finish()
            }
        }

        class CopyAndFinishListener(val activity: Activity, val content: String) : View.OnClickListener {
            override fun onClick(v: View?) {
                // The safe cast gives null if the service is not a ClipboardManager; copying is
                // then skipped, but the dialog still closes and the activity still finishes.
                val cm = this.activity.getSystemService(Context.CLIPBOARD_SERVICE) as? ClipboardManager
                cm?.setPrimaryClip(ClipData.newPlainText("QXT share link.", this.content))
                dialog?.dismiss()
                dialog = null
                this.activity.finish()
            }
        }

        fun showBindPhoneDialog(context: Context, content: String) {
            val dialogBuilder = KidDialog.Builder(context)
            val view = LayoutInflater.from(context).inflate(R.layout.layout_bindphone_dialog, null)
            // Not cancelable, so back or an outside tap cannot close it; only the button listener
            // can.
            dialog = dialogBuilder.setCancelable(false).setContentView(view).build()
            val btnDismiss = view.findViewById<Button>(R.id.btn_p)
            val connectMsg = view.findViewById<TextView>(R.id.connect_msg)
            connectMsg.text = "该微信已绑定其他账号"
            btnDismiss.setOnClickListener(DismissBindPhoneListener.instance)
            dialog?.show()
        }

        fun showPhoneBoundDialog(context: Context, content: String) {
            val dialogBuilder = KidDialog.Builder(context)
            val view = LayoutInflater.from(context).inflate(R.layout.layout_bindphone_dialog, null)
            dialog = dialogBuilder.setCancelable(false).setContentView(view).build()
            val btnDismiss = view.findViewById<Button>(R.id.btn_p)
            val connectMsg = view.findViewById<TextView>(R.id.connect_msg)
            connectMsg.text = "该手机号已绑定其他微信"
            btnDismiss.setOnClickListener(DismissPhoneBoundListener.instance)
            dialog?.show()
        }

        fun showScanCodeDialog(activity: Activity, content: String) {
            val dialogBuilder = KidDialog.Builder(activity)
            val view = LayoutInflater.from(activity).inflate(R.layout.layout_scancode_dialog, null)
            dialog = dialogBuilder.setCancelable(false).setContentView(view).build()
            val btnClose = view.findViewById<Button>(R.id.btn_close)
            val btnCopy = view.findViewById<Button>(R.id.btn_p)
            val tvLink = view.findViewById<TextView>(R.id.connect_scan)
            // The same string shown here is what the copy button puts on the clipboard.
            tvLink.text = content
            // Both buttons end the activity, so this dialog is the last step of the screen that
            // shows it.
            btnClose.setOnClickListener(DismissAndFinishListener(activity))
            btnCopy.setOnClickListener(CopyAndFinishListener(activity, content))
            dialog?.show()
        }
    }

}
