/*
 * Shows a task message as a floating card at the top of the screen, through one lazily created
 * instance for the whole application. show binds a message's title, content and two buttons, then
 * adds the lazily built view to the window manager. Both buttons mark the notice read on the IO
 * scheduler and then dismiss the card, and the positive one also routes to the message link. While
 * the card is attached, the TaskMessageManager timer is stopped, and dismiss restarts it.
 */
package com.ximalaya.kidknowledge.tasktoast

import android.content.Context
import android.graphics.PixelFormat
import android.os.Build
import android.view.Gravity
import android.view.View
import android.view.WindowManager
import android.view.WindowManager.LayoutParams
import androidx.appcompat.widget.AppCompatButton
import com.tencent.mm.opensdk.utils.Log
import com.ximalaya.kidknowledge.R
import com.ximalaya.kidknowledge.app.MainApplication
import com.ximalaya.kidknowledge.network.QxtRetrofitManager
import com.ximalaya.kidknowledge.service.TaskMessageManager
import com.ximalaya.kidknowledge.service.router.RouteUtils
import com.ximalaya.kidknowledge.views.TaskToastView
import io.reactivex.schedulers.Schedulers

class TaskToastDialog private constructor(private val context: Context) {

    /**
     * The view is built on first access by any getter or setter, so setting text also creates it.
     */
    private val viewLazy = lazy { initContentView() }

    private var currentMessage: TaskMessageManager.Message? = null

    private var positiveButton: TaskToastView.ToastAction? = null
    private var negativeButton: TaskToastView.ToastAction? = null

    fun getContext(): Context {
        return context
    }

    fun getView(): TaskToastView {
        return viewLazy.value
    }

    fun setCurrentMessage(message: TaskMessageManager.Message?) {
        this.currentMessage = message
    }

    fun getCurrentMessage(): TaskMessageManager.Message? {
        return currentMessage
    }

    fun setTitle2(title: String?) {
        getView().title = title
    }

    fun getTitle2(): String? {
        return getView().title
    }

    fun setContent(content: String?) {
        getView().contentText = content
    }

    fun getContent(): String? {
        return getView().contentText
    }

    fun getPositiveButton(): TaskToastView.ToastAction? {
        return positiveButton
    }

    fun setPositiveButton(action: TaskToastView.ToastAction?) {
        this.positiveButton = action
        // A null action clears only the stored field; the button on screen keeps its earlier text
        // and listener.
        action ?: return
        val button = getView().findViewById<AppCompatButton>(R.id.buttonPos)
        button.text = action.title
        getView().findViewById<AppCompatButton>(R.id.buttonPos).setOnClickListener(action.clickListener)
    }

    fun getNegativeButton(): TaskToastView.ToastAction? {
        return negativeButton
    }


    fun setNegativeButton(action: TaskToastView.ToastAction?) {
        this.negativeButton = action
        action ?: return
        val button = getView().findViewById<AppCompatButton>(R.id.buttonNeg)
        button.text = action.title
        getView().findViewById<AppCompatButton>(R.id.buttonNeg).setOnClickListener(action.clickListener)
    }

    fun isShowing(): Boolean {
        // Attachment to a window stands in for visibility, so this turns false once removeView has
        // run.
        return getView().isAttachedToWindow
    }

    private fun getWindowManager(): WindowManager? {
        return context.getSystemService(Context.WINDOW_SERVICE) as? WindowManager
    }

    fun show(message: TaskMessageManager.Message) {
        bindMessage(message)
        showView()
    }

    fun bindMessage(message: TaskMessageManager.Message) {
        currentMessage = message
        getView().contentText = message.content
        getView().title = message.title
        // Title and content are already bound at this point, but without a notice id the buttons
        // are not rebound, because their handlers need the id to mark the notice read.
        if(message.noticeId == null) {
            Log.e(TaskToastDialog::class.java.simpleName,"Message Id 为空，不能显示dialog")
            return
        }
        setNegativeButton(TaskToastView.ToastAction(
            "稍后处理",
            View.OnClickListener {
                //发送消息已读通知
                QxtRetrofitManager.getInstance().serverApi.markNoticeRead(message.noticeId!!).subscribeOn(Schedulers.io()).subscribe()
                dismiss()
            })
        )
        setPositiveButton(TaskToastView.ToastAction(
            "查看详情",
            View.OnClickListener {
                //发送消息已读通知
                QxtRetrofitManager.getInstance().serverApi.markNoticeRead(message.noticeId!!).subscribeOn(Schedulers.io()).subscribe()
                val routeRequest = RouteUtils.RouteRequest()
                routeRequest.url = message.link
                // A null open type is passed on as -1.
                routeRequest.type = message.openLinkType ?: -1
                RouteUtils.navigate(routeRequest)
                dismiss()
            })
        )
    }

    private fun initContentView(): TaskToastView {
        val view = TaskToastView(context)
        val density = view.context.resources.displayMetrics.density
        view.cardElevation = 4 * density
        // Sizes are in dp scaled by density, so density 3 gives 12 px of elevation and corner
        // radius.
        view.radius = 4 * density
        view.useCompatPadding = true
        return view
    }


    /**
     * 暂停浮窗计时
     */
    protected fun pauseMessageTimer() {
        TaskMessageManager.stop()
    }

    protected fun resumeMessageTimer() {
        TaskMessageManager.start()
    }


    fun showView() {
        val metrics = context.resources.displayMetrics
        val windowParams = LayoutParams(
            (metrics.widthPixels - 10 * 2 * metrics.density).toInt(),
            LayoutParams.WRAP_CONTENT,
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) LayoutParams.TYPE_APPLICATION_OVERLAY
            else LayoutParams.TYPE_PHONE,
            LayoutParams.FLAG_NOT_FOCUSABLE or LayoutParams.FLAG_HARDWARE_ACCELERATED,
            PixelFormat.RGBA_8888)
        windowParams.gravity = Gravity.TOP or Gravity.CENTER_HORIZONTAL
        windowParams.windowAnimations = R.style.TaskDialogAnimation
        pauseMessageTimer()
        try {
            // Adding a view that is already attached throws, and the exception is only printed
            // here.
            getWindowManager()?.addView(getView(), windowParams)
        } catch (ignore: Exception) {
            ignore.printStackTrace()
        }
    }

    fun dismiss() {
        // The early return stops a detached view from being removed and stops the timer from being
        // restarted when nothing is shown.
        if (!isShowing()) {
            return
        }
        resumeMessageTimer()
        try {
            getWindowManager()?.removeView(getView())
        } catch (ignore: Exception) {
            ignore.printStackTrace()
        }
    }

    companion object {
        /**
         * Synchronized lazy creation gives one instance across threads, and it is built on the
         * application context so it is not tied to any activity.
         */
        private val instanceHolder = lazy(LazyThreadSafetyMode.SYNCHRONIZED) { TaskToastDialog(MainApplication.getInstance()) }
        val INSTANCE: TaskToastDialog
            get() = instanceHolder.value
    }
}
