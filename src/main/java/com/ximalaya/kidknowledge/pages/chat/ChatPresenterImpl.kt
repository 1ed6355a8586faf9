/*
 * Feeds a ChatView with data from the shared Retrofit server API and reports loading and error
 * states back to it. The presenter registers itself with the view on construction. start() must
 * run first: it fetches the config, and its success handler then requests the detail and the
 * real-time data, with loadChatDetail() ending the loading state that start() began. Results reach
 * the view on the main thread. Most failures go to stateless singleton Consumer objects that only
 * print them. The class can also shrink a large image file and upload a picture as a multipart
 * request through the app's "http" caching service.
 */
package com.ximalaya.kidknowledge.pages.chat

import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Matrix
import android.os.Handler
import android.os.Looper
import android.view.View
import com.ximalaya.kidknowledge.app.MainApplication
import com.ximalaya.kidknowledge.bean.BaseBean
import com.ximalaya.kidknowledge.pages.chat.ChatContract.ChatPresenter
import com.ximalaya.kidknowledge.pages.chat.ChatContract.ChatView
import com.ximalaya.kidknowledge.bean.chat.ChatConfig
import com.ximalaya.kidknowledge.bean.chat.ChatDetail
import com.ximalaya.kidknowledge.bean.chat.PlayStream
import com.ximalaya.kidknowledge.bean.chat.RealData
import com.ximalaya.kidknowledge.bean.uploaduser.UploadImageBean
import com.ximalaya.kidknowledge.config.AppConstants
import com.ximalaya.kidknowledge.config.SimpleDownloadListener
import com.ximalaya.kidknowledge.network.QxtDomainManager
import com.ximalaya.kidknowledge.network.QxtRetrofitManager
import com.ximalaya.kidknowledge.placeholder.UploadRequest
import com.ximalaya.kidknowledge.pages.easycreatecourse.viewmodel.CourseImageUploader
import com.ximalaya.kidknowledge.utils.KidUtils
import com.ximalaya.ting.android.http.HttpRequest
import com.ximalaya.ting.android.http.HttpResponse
import com.ximalaya.ting.android.http.cache.CachingHttpService
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.functions.Consumer
import io.reactivex.schedulers.Schedulers
import java.io.File

class ChatPresenterImpl(view: ChatView) : ChatPresenter {

    /**
     * start() and the load methods go through this field, but updateProgress() reads the singleton
     * directly, so reassigning this field does not change where updateProgress() sends its
     * request.
     */
    var network: QxtRetrofitManager = QxtRetrofitManager.getInstance()
    var view: ChatView

    init {
        // The view receives this presenter before the view field below is assigned, so
        // setPresenter must not call back into methods that read this.view.
        view.setPresenter(this)
        this.view = view
    }

    override fun updateProgress(currentId: Int, date: Int) {
        // Sends likeItem with the id as a string, the fixed value 8 and the date. The response
        // goes to BaseBeanConsumer, and failures go to ReportErrorConsumer, which prints the stack
        // trace and never tells the view.
        QxtRetrofitManager.getInstance().serverApi.likeItem(currentId.toString(), 8, date)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(BaseBeanConsumer, ReportErrorConsumer)
    }

    /**
     * A stateless singleton shared by every updateProgress() call; accept() forwards each BaseBean
     * to handleResult().
     */
    object BaseBeanConsumer : Consumer<BaseBean> {

        override fun accept(baseBean: BaseBean) {
            handleResult(baseBean)
        }

        fun handleResult(baseBean: BaseBean) {

        }
    }

    internal object ReportErrorConsumer : Consumer<Throwable> {

        override fun accept(throwable: Throwable) {
            logError(throwable)
        }

        fun logError(throwable: Throwable) {
            throwable.printStackTrace()
        }
    }

    override fun start() {
        view.showLoading()
        // subscribeOn applies to the whole chain wherever it is placed, so the request runs on the
        // io scheduler and both callbacks run on the main thread.
        network.serverApi.getLiveConfig(AppConstants.DURATION_14)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(Schedulers.io())
                .subscribe(Consumer<ChatConfig> {
                    // The detail and the real-time data are requested only after the config
                    // arrives, and they run in parallel. loadChatDetail() is the call that hides
                    // the loading indicator.
                    view.showChatConfig(it)
                    loadChatDetail()
                    loadRealData()
                }, Consumer<Throwable> {
                    it.printStackTrace()
                    view.hideLoading()
                    // The retry listener shows loading again and re-runs start(), so another
                    // failure installs a fresh listener. showError2() runs as soon as start() is
                    // issued, not after it completes.
                    view.showError(10, -1, null, View.OnClickListener {
                        view.showLoading()
                        start()
                        view.showError2()
                    })
                })
    }

    override fun loadRealData() {
        network.serverApi.getLiveRealData(AppConstants.DURATION_14)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(Schedulers.io())
                .subscribe(Consumer<RealData> {
                    // Responses with a nonzero ret are dropped without notice, and network errors
                    // go to CourseErrorConsumer, which only prints them.
                    if (it.ret == 0) {
                        view.showRealData(it)
                    }
                }, CourseErrorConsumer)
    }

    override fun loadChatDetail() {
        network.serverApi.getLiveDetail(AppConstants.DURATION_14)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(Schedulers.io())
                .subscribe(Consumer<ChatDetail> {
                    // Loading is hidden before ret is checked, so it ends even when ret is nonzero
                    // and nothing is shown.
                    view.hideLoading()
                    if (it.ret == 0) {
                        view.showChatDetail(it)
                    }
                }, Consumer<Throwable> {
                    view.hideLoading()
                    it.printStackTrace()
                })
    }

    override fun loadPlayStream() {
        network.serverApi.getLivePlayStream(AppConstants.DURATION_14)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(Schedulers.io())
                .subscribe(Consumer<PlayStream> {
                    // Unlike the detail and real-data calls, there is no ret check here: every
                    // PlayStream that arrives is passed to the view.
                    view.showPlayStream(it)
                }, PlayStreamErrorConsumer)
    }

    /**
     * Both this object and PlayStreamErrorConsumer only print the stack trace; they differ only in
     * which call uses them.
     */
    object CourseErrorConsumer : Consumer<Throwable> {
        override fun accept(throwable: Throwable) {
            logError(throwable)
        }

        fun logError(throwable: Throwable) {
            throwable.printStackTrace()
        }
    }

    object PlayStreamErrorConsumer : Consumer<Throwable> {
        override fun accept(throwable: Throwable) {
            logError(throwable)
        }

        fun logError(throwable: Throwable) {
            throwable.printStackTrace()
        }
    }

    fun compressImage(file: File): File {
        // mFile is replaced only when saveBitmap returns a non-null file. A missing parent
        // directory, a null result bitmap or any exception leaves the input file as the return
        // value.
        var mFile: File = file
        try {
            // only files above this size are scaled down to 1080 px on the longer side
            if (mFile.length() > 4.89E6) {
                val bitmap = BitmapFactory.decodeFile(file.path)
                val  w = bitmap.width
                val  h = bitmap.height
                var targetSizeW = if(w <= h) h.toDouble() else w.toDouble()
                // Example: a 4000 x 3000 bitmap gives ratio 1080 / 4000 = 0.27, so createBitmap
                // yields a filtered 1080 x 810 bitmap.
                val ratio = 1080 / targetSizeW
                val matrix = Matrix()
                matrix.postScale(ratio.toFloat(), ratio.toFloat())
                val result = Bitmap.createBitmap(bitmap,0,0, w, h, matrix, true)
                file.parent?.let { targetFilePath ->
                    result?.let {
                        CourseImageUploader.saveBitmap(targetFilePath, it)?.let {
                            mFile = it
                        }
                    }
                }
            }

        } catch (e: Exception) {
            // keep the original file when compression fails
        }

        return mFile
    }

    /**
     * Uploads the picture at the given path. The file goes into a multipart body under the key
     * file0 with a courseId form field and is posted to the base URL plus /upload/picture. Loading
     * is shown until the listener reports failure or finish.
     */
    override fun showToast(dataList : String?) {
        view.showLoading()

        var map: HashMap<String, File> = HashMap<String, File>()

        // A null path leaves the map empty, so the check below returns before any request is
        // built.
        dataList?.let { map["file" + "0"] = File(it) }
        if (map.size <= 0) return
        val params = HashMap<String, String>()
        params["courseId"] = "12"

        // The posted block builds a Runnable and runs it immediately, so the request is created
        // and handed to the service on the main thread.
        Handler(Looper.getMainLooper()).post {
            Runnable {

                val request = UploadRequest(QxtDomainManager.getInstance().getBaseUrl() + "/upload/picture",
                        KidUtils.buildMultipartBody("application/octet-stream", map, params), UploadImageBean::class.java, null)
                // The !! throws if the application has no service registered under "http".
                val fileDownloadService = MainApplication.getInstance().getService<CachingHttpService>("http")!!
                fileDownloadService.execute(request, object : SimpleDownloadListener<HttpRequest, HttpResponse>() {
                    override fun onFailed(request: HttpRequest?, response: HttpResponse?) {
                        view.hideLoading()
                    }

                    override fun onFinish(request: HttpRequest, response: HttpResponse) {
                        view.hideLoading()
                        // The cast relies on the response body having been parsed as
                        // UploadImageBean, the class passed to the request; any other value type
                        // throws ClassCastException here.
                        val uploadBaseBean = response.value as UploadImageBean
                        if(uploadBaseBean.data != null){
                            var urlArray = uploadBaseBean?.data?.map { t -> t.originUrl }
                        }
                    }
                })
            }.run()
        }
    }

}
