/*
 * Presenter for the live chat screen that turns view actions into server calls and pushes the
 * results back to the view. Each Retrofit call runs on the IO scheduler and delivers its result on
 * the Android main thread, and errors are only printed. Picture upload goes through the
 * application's "http" caching service with a multipart body, and compressImage is a standalone
 * helper that shrinks large images before they are sent. The constructor registers the presenter
 * with its view, and every later callback reports through that stored view.
 */
package com.ximalaya.kidknowledge.pages.chat

import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Matrix
import android.os.Handler
import android.os.Looper
import com.google.gson.JsonObject
import com.ximalaya.kidknowledge.app.MainApplication
import com.ximalaya.kidknowledge.bean.BaseBean
import com.ximalaya.kidknowledge.bean.chat.Assistants
import com.ximalaya.kidknowledge.bean.chat.BanInfo
import com.ximalaya.kidknowledge.bean.chat.ChatDetail
import com.ximalaya.kidknowledge.bean.chat.Photo
import com.ximalaya.kidknowledge.bean.uploaduser.UploadImageBean
import com.ximalaya.kidknowledge.config.AppConstants
import com.ximalaya.kidknowledge.config.SimpleDownloadListener
import com.ximalaya.kidknowledge.placeholder.UploadRequest
import com.ximalaya.kidknowledge.network.QxtDomainManager
import com.ximalaya.kidknowledge.network.QxtRetrofitManager
import com.ximalaya.kidknowledge.pages.easycreatecourse.viewmodel.CourseImageUploader
import com.ximalaya.kidknowledge.utils.KidUtils
import com.ximalaya.ting.android.net.BaseRequest
import com.ximalaya.ting.android.net.BaseResponse
import com.ximalaya.ting.android.http.HttpRequest
import com.ximalaya.ting.android.http.HttpResponse
import com.ximalaya.ting.android.http.cache.CachingHttpService
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.functions.Consumer
import io.reactivex.schedulers.Schedulers
import java.io.File

class ChatPresenter
(view: ChatContract.ChatFragmentView) : ChatContract.BanListView {
  // Shared entry point to the server API, which every request here except updateRange reads.
  var api: QxtRetrofitManager = QxtRetrofitManager.getInstance()

  // Has no initializer because it is assigned in init from the constructor argument.
  var view: ChatContract.ChatFragmentView
  override fun start() {
    // Entering the room loads the live's assistants, which decide each tab's input and ban control.
    selectAll()
  }

  override fun updateTimestamps(beginmillis: Long, endmillis: Long) {
    // Only endmillis and the fixed DURATION_14 are sent, and beginmillis is not used in the
    // request.
    api!!.serverApi.getUserBanStatus(AppConstants.DURATION_14, endmillis)
        .observeOn(AndroidSchedulers.mainThread())
        .subscribeOn(Schedulers.io())
        .subscribe(Consumer<JsonObject> { wrapper ->

          val ret = wrapper.get("ret").asInt
          val data = wrapper.get("data").asBoolean
          // Any nonzero ret is shown as "not globally banned", so server errors clear the banned
          // state instead of keeping the previous one.
          if (ret == 0) {
            view.setGlobalBanned(data)
          } else {
            view.setGlobalBanned(false)
          }


        }, Consumer<Throwable> { it.printStackTrace() })


  }

  override fun showBanMap(map: Map<String, Long>) {
    // Sends the map to banTalk, and on a successful response the view is switched to its empty
    // state.
    api!!.serverApi.banTalk(map).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(Consumer<BaseBean> {
      view.showEmpty()
    }, Consumer<Throwable> { it.printStackTrace() })
  }

  override fun showCounts(map: Map<String, Long>) {
    // Sends the map to unbanTalk, and the second loading indicator is hidden only on success.
    api!!.serverApi.unbanTalk(map).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(Consumer<BaseBean> { view.hideLoading2() }, Consumer<Throwable> { it.printStackTrace() })
  }


  override fun updateRange(targetId: Int, reportReason: Int) {
    // Uses a fresh singleton lookup rather than the api field, and the response is ignored, so the
    // view gets no feedback either way.
    QxtRetrofitManager.getInstance().serverApi.likeItem(targetId.toString(), 8, reportReason)
        .subscribeOn(Schedulers.io())
        .observeOn(AndroidSchedulers.mainThread())
        .subscribe(Consumer<BaseBean> { }, Consumer<Throwable> { it.printStackTrace() })

  }

  override fun showSelectedIds(list: Set<Long>) {
    val s = list.toString()
    // Builds a comma list by dropping the brackets from Set.toString, e.g. {12, 34} gives "[12,
    // 34]" and then "12, 34". An empty set gives "", and the separator keeps its space.
    val substring = list.toString().substring(1, s.length - 1)
    api!!.serverApi.getUserHeads(substring)
        .subscribeOn(Schedulers.io())
        .observeOn(AndroidSchedulers.mainThread())
        .subscribe(Consumer<Photo> { photo -> view.showPhoto(photo) }, Consumer<Throwable> { it.printStackTrace() })

  }

  override fun selectAll() {
    api!!.serverApi.getLiveAssistants(AppConstants.DURATION_14)
        .subscribeOn(Schedulers.io())
        .observeOn(AndroidSchedulers.mainThread())
        .subscribe(Consumer<Assistants> { assistants -> view.showAssistants(assistants) }, Consumer<Throwable> { it.printStackTrace() })
  }

  override fun showBanMessage(selectedMessage: String?) {
    val files = HashMap<String, File>()
    selectedMessage?.let { files["file0"] = File(it) }
    // Nothing is uploaded when no path is given, so the loading indicator is shown only when there
    // is a file to send.
    if (files.size > 0) {
      view.showLoading()
      val params = HashMap<String, String>()

      Handler(Looper.getMainLooper()).post {
        val request = UploadRequest(
            QxtDomainManager.getInstance().getBaseUrl() + "/upload/picture",
            KidUtils.buildMultipartBody("application/octet-stream", files, params),
            UploadImageBean::class.java,
            null)
        // The non-null assertion throws if no service is registered under "http".
        MainApplication.getInstance().getService<CachingHttpService>("http")!!.execute(request, object : SimpleDownloadListener<BaseRequest, BaseResponse>() {
          override fun onFailed(baseRequest: BaseRequest?, baseResponse: BaseResponse?) {
            handleError(baseRequest as HttpRequest?, baseResponse as HttpResponse?)
          }


          override fun onFinish(baseRequest: BaseRequest?, baseResponse: BaseResponse?) {
            // Casts without null checks, so a null response here throws.
            handleSuccess(baseRequest as HttpRequest, baseResponse as HttpResponse)
          }

          // Hides the loading indicator first, then gathers every returned photo url into a list
          // that stays local to this method.
          fun handleSuccess(baseRequest: HttpRequest, httpResponse: HttpResponse) {
            view.hideLoading()
            val result = httpResponse.value as UploadImageBean
            if (result != null && result.data != null) {
              val urlList = ArrayList<String>()
              for (photoBean in result.data) {
                urlList.add(photoBean.url)
              }
            }
          }

          fun handleError(baseRequest: HttpRequest?, baseResponse: HttpResponse?) {
            view.hideLoading()
          }
        })
      }
    }
  }

  override fun deselectAll() {
    // Fetches the live's ban info and passes it straight to the view.
    api!!.serverApi.getLiveBanInfo(AppConstants.DURATION_14)
        .subscribeOn(Schedulers.io())
        .observeOn(AndroidSchedulers.mainThread())
        .subscribe(Consumer<BanInfo> { info -> view.showBanInfo(info) }, Consumer<Throwable> { it.printStackTrace() })
  }

  override fun submitBan() {
    api!!.serverApi.getLiveDetail(AppConstants.DURATION_14)
        .subscribeOn(Schedulers.io())
        .observeOn(AndroidSchedulers.mainThread())
        .subscribe(Consumer<ChatDetail> { }, Consumer<Throwable> { it.printStackTrace() })

  }

  /**
   * 压缩图片
   */
  fun compressImage(file: File): File {
    var file = file
    val bitmap: Bitmap
    val height: Int
    val width: Int
    val max: Double
    try {
      val imageSize = 4.89E6
      val len = file.length()
      // Files of at most 4.89E6 bytes are returned unchanged without being decoded.
      if (len <= imageSize) {
        return file
      }
      // If decoding yields null, the non-null Bitmap assignment throws, and the catch below
      // returns the original file.
      bitmap = BitmapFactory.decodeFile(file.path)
      height = bitmap.height
      width = bitmap.width

      //以读取到的图像长边与阈值做比,得出比例
      max = if (height > width)
        height.toDouble()
      else
        width.toDouble()
    } catch (ex: Exception) {
      return file
    }

    //以像素为单位的压缩阀值
    val maxPixel = 1080.0
    // Scales the long side to 1080 px, e.g. 4000x3000 gives ratio 0.27 and about 1080x810. A long
    // side under 1080 gives a ratio above 1 and enlarges the image.
    val ratio = maxPixel / max
    // Any failure while scaling or saving falls through to return the original file.
    try {
      //图像实际压缩
      val matrix = Matrix()
      matrix.postScale(ratio.toFloat(), ratio.toFloat())
      val outBitmap = Bitmap.createBitmap(bitmap, 0, 0, width, height, matrix, true)

      //创建文件，存储压缩后的图像
      val parent = file.parent
      if (parent != null) {
        val compressFile = CourseImageUploader.saveBitmap(parent, outBitmap)
        if (compressFile != null) {
          // The original file is kept when there is no parent directory or when saveBitmap returns
          // null.
          file = compressFile
        }
      }
    } catch (e: Exception) {
    }

    return file
  }

  init {
    // The presenter is handed to the view from the parameter before the field is set.
    view.setPresenter(this)
    this.view = view
  }


}
