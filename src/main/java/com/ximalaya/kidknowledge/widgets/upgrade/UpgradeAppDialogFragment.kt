/*
 * Shows an app-upgrade prompt whose text, version code and force flag travel in the fragment
 * arguments, while the upgrade click listener is stored only on the instance. The property setters
 * write to the views only once a view exists, so onViewCreated reads the arguments back through
 * them. Between onStart and onStop a local broadcast receiver follows the download: it shows the
 * percentage on the upgrade button, disables it when the download starts and dismisses the dialog
 * when it finishes. Forced upgrades hide the close and do-not-notify controls and clear their
 * click handlers.
 */
package com.ximalaya.kidknowledge.widgets.upgrade

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.os.Bundle
import android.text.Html
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager

import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.AppCompatButton
import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatTextView
import androidx.fragment.app.DialogFragment
import androidx.localbroadcastmanager.content.LocalBroadcastManager

import com.ximalaya.kidknowledge.R
import com.ximalaya.kidknowledge.app.update.UpdateManager
import com.ximalaya.kidknowledge.utils.DpConverter

class UpgradeAppDialogFragment : DialogFragment() {
    var title: String? = null
        set(value) {
            field = value

            // Before onCreateView the view is null, so only the field is stored; onViewCreated
            // assigns it again once the layout exists.
            val tvTitle: AppCompatTextView? = view?.findViewById(R.id.textViewTitle)
            tvTitle?.text = value
        }

    var information: String? = null
        set(value) {
            field = value

            val tvContent: AppCompatTextView? = view?.findViewById(R.id.textViewInformation)
            // The text is parsed as HTML markup; a null value sets the text to null.
            tvContent?.text = value?.let { Html.fromHtml(it) }
        }

    var pendingButtonTitle: String? = null

    var upgradeButtonTitle: String? = null
        set(value) {
            field = value

            val buttonUpgrade: AppCompatButton? = view?.findViewById(R.id.buttonUpgrade)
            buttonUpgrade?.text = value
        }

    var upgradeButtonClickListener: View.OnClickListener? = null
        set(value) {
            field = value

            val buttonUpgrade: AppCompatButton? = view?.findViewById(R.id.buttonUpgrade)
            buttonUpgrade?.setOnClickListener(value)
        }

    /**
     * Any assignment, even of the same value, rebinds the visibility and click handlers of the
     * close and do-not-notify views.
     */
    var forceUpgrade: Boolean = false
        set(value) {
            field = value
            updateForceUpgradeViews()
        }

    // 记录忽略升级的版本号.
    private var versionCode: String? = null

    /**
     * Built once per instance, so the receiver unregistered in onStop is the same object
     * registered in onStart.
     */
    private val downloadIntentFilter: IntentFilter
    private val downloadReceiver: BroadcastReceiver

    init {
        downloadIntentFilter = IntentFilter()
        val downloadIntents = arrayOf(
            UpdateManager.UpgradeBroadcastIntents.ACTION_DOWNLOAD_PROGRESS,
            UpdateManager.UpgradeBroadcastIntents.ACTION_FINISH_DOWNLOAD,
            UpdateManager.UpgradeBroadcastIntents.ACTION_START_DOWNLOAD
        )
        downloadIntents.forEach { ittent -> downloadIntentFilter.addAction(ittent) }

        downloadReceiver = object : BroadcastReceiver() {
            override fun onReceive(context: Context?, intent: Intent?) {
                // A null intent is ignored.
                val intent = intent ?: return

                val action = intent.action

                if (action.equals(UpdateManager.UpgradeBroadcastIntents.ACTION_DOWNLOAD_PROGRESS)) {
                    val progress: Int = intent.getIntExtra(UpdateManager.UpgradeBroadcastIntents.KEY_PROGRESS, 0)
                    val max: Int = intent.getIntExtra(UpdateManager.UpgradeBroadcastIntents.KEY_MAX, 100)

                    // Float division keeps fractions, for example progress 30 and max 60 give 30 /
                    // 60 * 100 = 50 and the button reads 50%.
                    val rate = (progress.toFloat() / max * 100).toInt()

                    // requireView throws without a view; the receiver is registered only from
                    // onStart to onStop, when the view exists.
                    val button = requireView().findViewById<AppCompatButton>(R.id.buttonUpgrade)
                    button.text = "下载中...${rate}%"
                } else if (action.equals(UpdateManager.UpgradeBroadcastIntents.ACTION_FINISH_DOWNLOAD)) {
                    dismiss()
                } else if (action.equals(UpdateManager.UpgradeBroadcastIntents.ACTION_START_DOWNLOAD)) {
                    val button = requireView().findViewById<AppCompatButton>(R.id.buttonUpgrade)
                    // A disabled button no longer delivers clicks to the upgrade listener.
                    button.isEnabled = false
                    requireView().findViewById<AppCompatButton>(R.id.buttonUpgrade).text = "开始下载"
                }
            }
        }
    }

    private fun updateForceUpgradeViews() {
        // Forced upgrade hides both controls with GONE, so they also take no layout space.
        val visibility = if (forceUpgrade) {
            View.GONE
        } else {
            View.VISIBLE
        }

        view?.findViewById<AppCompatImageView>(R.id.imageViewClose)?.visibility = visibility
        view?.findViewById<AppCompatTextView>(R.id.textViewDoNotNotify)?.visibility = visibility

        val imageViewClose = view?.findViewById<AppCompatImageView>(R.id.imageViewClose)
        val textViewDoNotNotify = view?.findViewById<AppCompatTextView>(R.id.textViewDoNotNotify)
        // Not forced: closing just dismisses, while do-not-notify first saves versionCode as
        // ignored, only if it is non-null and the activity is an AppCompatActivity, then dismisses
        // in every case.
        if (!forceUpgrade) {
            imageViewClose?.setOnClickListener {
                dismiss()
            }

            textViewDoNotNotify?.setOnClickListener {
                versionCode?.let {
                    (activity as? AppCompatActivity)?.let { activity ->
                        UpdateManager(activity).saveIgnoredVersion(it)
                    }
                }

                dismiss()
            }
        } else {
            // Forced: handlers are cleared so the hidden views cannot dismiss the dialog.
            imageViewClose?.setOnClickListener(null)
            textViewDoNotNotify?.setOnClickListener(null)
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.dialog_upgrade_app, container, false)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // Must run in onCreate, before the dialog is built, for the theme to apply.
        setStyle(DialogFragment.STYLE_NORMAL, R.style.DialogFragment_UpgradeDialogTheme)
    }

    override fun onStart() {
        super.onStart()

        // Sets a width of 300 dp and a content-wrapping height on the dialog window.
        dialog?.let { dialog ->
            dialog.window?.let { window ->
                window.attributes = window.attributes?.apply {
                    width = DpConverter.dpToPxRounded(dp = 300)
                    height = WindowManager.LayoutParams.WRAP_CONTENT
                }
            }
        }

        context?.let { context ->
            LocalBroadcastManager.getInstance(context).registerReceiver(downloadReceiver, downloadIntentFilter)
        }
    }

    override fun onStop() {
        super.onStop()

        context?.let {
            LocalBroadcastManager.getInstance(it).unregisterReceiver(downloadReceiver)
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // Assigning through the setters now pushes each value into the inflated views.
        arguments?.let { arguments ->
            title = arguments.getString(KEY_ARG_TITLE)
            information = arguments.getString(KEY_ARG_INFORMATION)
            upgradeButtonTitle = arguments.getString(KEY_ARG_UPGRADE_BUTTON_TITLE)
            pendingButtonTitle = upgradeButtonTitle

            // A missing flag defaults to true, so the dialog is treated as forced.
            forceUpgrade = arguments.getBoolean(KEY_ARG_IS_FORCE_UPGRADE, true)

            // getString with a default also returns the default when the stored value is null, so
            // a null version code from newInstance becomes the marker and is then set back to
            // null, which makes do-not-notify skip saving.
            versionCode = arguments.getString(KEY_ARG_VERSION_CODE, "StringUnknown")

            if (versionCode == "StringUnknown") {
                versionCode = null
            }
        }

        // newInstance set the listener before any view existed, so it is attached to the button
        // here.
        view.findViewById<AppCompatButton>(R.id.buttonUpgrade)?.setOnClickListener(upgradeButtonClickListener)

        // With no arguments this is the only call that binds the close and do-not-notify views.
        updateForceUpgradeViews()
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    companion object {
        /**
         * Keys carry the class name as a prefix so they stay distinct from other keys in the
         * bundle.
         */
        private const val CLASS_NAME = "com.ximalaya.kidknowledge.widgets.upgrade.UpgradeAppDialogFragment"

        private const val KEY_ARG_TITLE = "$CLASS_NAME.KEY_ARG_TITLE"
        private const val KEY_ARG_INFORMATION = "$CLASS_NAME.KEY_ARG_INFORMATION"
        private const val KEY_ARG_UPGRADE_BUTTON_TITLE = "$CLASS_NAME.KEY_ARG_UPGRADE_BUTTON_TITLE"
        private const val KEY_ARG_VERSION_CODE = "$CLASS_NAME.KEY_ARG_VERSION_CODE"
        private const val KEY_ARG_IS_FORCE_UPGRADE = "$CLASS_NAME.KEY_ARG_IS_FORCE_UPGRADE"

        const val DEFAULT_TITLE = "版本更新"
        const val DEFAULT_UPGRADE_BUTTON_TITLE = "立即升级"

        @JvmOverloads
        fun newInstance(title: String = DEFAULT_TITLE, versionCode: String?, information: String?, forceUpgrade: Boolean, upgradeButtonTitle: String = DEFAULT_UPGRADE_BUTTON_TITLE, onUpgradeButtonClickListener: View.OnClickListener): UpgradeAppDialogFragment {
            val dialog = UpgradeAppDialogFragment()

            val bundle = Bundle()
            bundle.putString(KEY_ARG_TITLE, title)
            bundle.putString(KEY_ARG_INFORMATION, information)
            bundle.putString(KEY_ARG_UPGRADE_BUTTON_TITLE, upgradeButtonTitle)
            bundle.putBoolean(KEY_ARG_IS_FORCE_UPGRADE, forceUpgrade)
            bundle.putString(KEY_ARG_VERSION_CODE, versionCode)
            dialog.arguments = bundle

            // The listener goes to the field, not the bundle; the fragment has no view yet, so the
            // setter only stores it.
            dialog.upgradeButtonClickListener = onUpgradeButtonClickListener

            return dialog
        }
    }
}
