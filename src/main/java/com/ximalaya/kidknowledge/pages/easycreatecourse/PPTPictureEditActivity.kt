/*
 * Shows the course's slide pictures in a two-column grid and lets the user add, delete, reorder
 * and save them. The list arrives as the "data" extra, and the course id as "id". While there are
 * fewer than 100 entries, a placeholder entry with id -1 is kept at the end and acts as the add
 * cell. Tapping it opens the photo picker. The picked files are compressed if large, uploaded as
 * multipart, and the returned URLs are posted to addCoursewareItems; the parsed items are then
 * inserted before the placeholder. Dragging reorders imgResources in memory only, while delete
 * goes to the server first. Save sends the real ids in their current order and closes the screen.
 */
package com.ximalaya.kidknowledge.pages.easycreatecourse

import android.app.Dialog
import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Color
import android.graphics.Matrix
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.os.Vibrator
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.animation.AnimationUtils
import android.view.animation.LinearInterpolator
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import android.widget.Toast

import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.ItemTouchHelper
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.bumptech.glide.Glide
import com.google.gson.JsonObject
import com.dorrevio.photoselector.PhotoSelector
import com.ximalaya.kidknowledge.R
import com.ximalaya.kidknowledge.app.MainApplication
import com.ximalaya.kidknowledge.bean.easycreatecourse.PPT
import com.ximalaya.kidknowledge.bean.uploaduser.UploadImageBean
import com.ximalaya.kidknowledge.config.SimpleDownloadListener
import com.ximalaya.kidknowledge.network.QxtDomainManager
import com.ximalaya.kidknowledge.network.QxtRetrofitManager
import com.ximalaya.kidknowledge.pages.easycreatecourse.fragments.CreateCourseFragment
import com.ximalaya.kidknowledge.pages.easycreatecourse.fragments.UploadPPTFragment
import com.ximalaya.kidknowledge.pages.easycreatecourse.viewmodel.CourseImageUploader
import com.ximalaya.kidknowledge.placeholder.UploadRequest
import com.ximalaya.kidknowledge.utils.KidUtils
import com.ximalaya.kidknowledge.utils.json.JsonHelper as Gsons
import com.ximalaya.ting.android.http.HttpRequest
import com.ximalaya.ting.android.http.HttpResponse
import com.ximalaya.ting.android.http.cache.CachingHttpService

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.functions.Consumer
import io.reactivex.schedulers.Schedulers

import kotlinx.android.synthetic.main.easy_create_course_dit_activity.*

import java.io.File
import java.util.Collections

/**
 * Activity holding one mutable list, imgResources, which the adapter, the drag callback and every
 * server callback read and change directly on the main thread.
 */
class PPTPictureEditActivity : AppCompatActivity() {
    private var recyclerView: RecyclerView? = null
    private var adapter: PhotoAdapter? = null

    /**
     * Passed to the picker as its preselection and replaced by each picker result, so the next
     * picker opens with the last batch still ticked.
     */
    private var selectedPaths: ArrayList<String> = ArrayList()
    /**
     * Read from the "id" extra, defaulting to 0, and sent with every upload, add, delete and save
     * request.
     */
    var courseId = 0L
    lateinit var cancelView: ImageView
    /**
     * Backing list of the grid; entries with id -1 mark the add cell, and adapter positions equal
     * list indices.
     */
    lateinit var imgResources: MutableList<PPT.ImgResource>

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.easy_create_course_dit_activity)

        cancelView = this.findViewById(R.id.tv_cancel)
        cancelView.setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View?) {
                finish()
            }
        })
        courseId = intent.getLongExtra("id", 0)

        // The extra is cast unchecked; when it is absent an empty list is used, which then gets
        // just the placeholder.
        imgResources = (intent.getSerializableExtra("data") as MutableList<PPT.ImgResource>?)
                ?: mutableListOf<PPT.ImgResource>()

        rv_image_edit.layoutManager = GridLayoutManager(this, 2)
        // The add cell is appended only below 100 entries, e.g. 3 pictures give 4 grid cells,
        // while 100 pictures give no add cell.
        if (imgResources.size < 100) {
            imgResources.add(PPT.ImgResource("", "", -1L, -1L))
        }
        adapter = PhotoAdapter()
        rv_image_edit.adapter = adapter
        // itemTouchHelper is a property initialised at construction, so it already exists here;
        // long press then starts drags on the grid.
        itemTouchHelper.attachToRecyclerView(rv_image_edit)

        cancel_edit.setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View?) {
                tips_cancel.visibility = View.GONE
            }

        })
        ivCreate.setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View?) {
                savePpt()
            }
        })
    }

    /**
     * Caps the picker so the total stays near 100. size counts the placeholder, e.g. 94 pictures
     * plus the add cell gives size 95 and a cap of 100 - 95 + 1 = 6. Below 92 the cap is 9.
     */
    fun showPictureSelector() {
        val maxSelectCount: Int
        val size = imgResources.size
        maxSelectCount = if (92 <= size && 100 >= size) {
            100 - imgResources.size + 1
        } else {
            9
        }

        var select = if (imgResources.size == 100) {
            1
        } else {
            maxSelectCount
        }

        // Request code 1002 is the one onActivityResult checks for.
        PhotoSelector.builder().setShowCamera(true)
                .setMaxSelectCount(select)
                .setSelected(selectedPaths)
                .setGridColumnCount(4)
                .setMaterialDesign(true)
                .setToolBarColor(ContextCompat.getColor(this, R.color.color_aa000000))
                .setBottomBarColor(ContextCompat.getColor(this, R.color.white))
                .setStatusBarColor(ContextCompat.getColor(this, R.color.color_272828))
                .start(this, 1002)


    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)

        // A picker closed without a result intent returns here, before the loading dialog is
        // shown.
        if (data == null) return
        if (requestCode == 1002) {
            showLoading()
            // The picked paths become the new preselection as well as the upload list.
            selectedPaths = data.getStringArrayListExtra("select_result")
            uploadPictures(selectedPaths)
        }
    }

    private var loadingDialog: Dialog? = null

    /**
     * Builds a non-cancelable dialog with a rotating view on first use. hideLoading clears the
     * reference, so every later call builds a fresh dialog and restarts the animation.
     */
    fun showLoading() {
        if (loadingDialog == null) {
            loadingDialog = Dialog(this, R.style.dialog_loading)
            val inflate = LayoutInflater.from(this).inflate(R.layout.toast_loading_layout1, null, false)
            var loadingAnim = AnimationUtils.loadAnimation(this, R.anim.animation_rotate)
            val linearInterpolator = LinearInterpolator()
            loadingAnim.interpolator = linearInterpolator
            inflate.findViewById<View>(R.id.loading).startAnimation(loadingAnim)
            loadingDialog!!.setContentView(inflate)
            loadingDialog!!.setCancelable(false)
            loadingDialog!!.setCanceledOnTouchOutside(false)
        }
        loadingDialog!!.show()
    }

    fun hideLoading() {
        if (loadingDialog != null) {
            loadingDialog!!.dismiss()
            loadingDialog = null
        }
    }

    /**
     * Each picked file is compressed on the calling thread, which is the main thread when called
     * from onActivityResult, and keyed file1, file2, and so on in picking order. The multipart
     * request also carries courseId. With no paths, only the loading dialog is closed.
     */
    fun uploadPictures(filePath: List<String>) {
        val fileMaps = HashMap<String, File>()

        filePath.forEachIndexed { index, path ->
            var item = File(path)
            item = compressImage(item)
            // Keys are 1-based, e.g. paths [a, b] give file1 → a and file2 → b.
            fileMaps.put("file${index + 1}", item)
        }
        if (fileMaps.isNotEmpty()) {
            val params = HashMap<String, String>()
            params["courseId"] = courseId.toString()
            // The request is queued on the main looper and built and executed when that message
            // runs.
            Handler(Looper.getMainLooper()).post(object : Runnable {
                override fun run() {
                    //请求上传图片
                    val request = UploadRequest(
                            QxtDomainManager.getInstance().getBaseUrl() + "/upload/picture",
                            KidUtils.buildMultipartBody("application/octet-stream", fileMaps, params),
                            UploadImageBean::class.java, null)

                    (MainApplication.getInstance().getService<Any>("http") as CachingHttpService).execute(request, object : SimpleDownloadListener<HttpRequest, HttpResponse>() {
                        // Collects each returned originUrl in response order and passes them on.
                        // submitPictureUrls runs asynchronously, so the loading dialog is
                        // dismissed before the item list comes back.
                        override fun onFinish(iHttpRequest: HttpRequest, iHttpResponse: HttpResponse) {
                            val bean = iHttpResponse.value as UploadImageBean

                            if (bean.data != null) {
                                val pictureUrlPathList = ArrayList<String>()
                                bean.data.forEach { t -> pictureUrlPathList.add(t.originUrl) }
                                val pictureUrlPaths = pictureUrlPathList.toTypedArray()
                                submitPictureUrls(pictureUrlPaths)
                            } else {
                                Toast.makeText(this@PPTPictureEditActivity, "上传图片失败", Toast.LENGTH_SHORT).show()
                            }
                            hideLoading()
                        }

                        override fun onFailed(iHttpRequest: HttpRequest, iHttpResponse: HttpResponse) {
                            Toast.makeText(this@PPTPictureEditActivity, "上传图片失败", Toast.LENGTH_SHORT).show()
                            hideLoading()
                        }
                    })
                }
            })
        } else {
            hideLoading()
        }
    }


    /**
     * Re-encodes files over 4.89E6 bytes so their longer edge becomes 1080 pixels. For example,
     * 4000x3000 gives scale 0.27 and about 1080x810. Smaller files, a failed decode or scale, or a
     * null save result all return the original file unchanged.
     */
    fun compressImage(original: File): File {
        val fileSize = original.length()
        try {
            if (fileSize > 4.89E6) {
                var bitmap = BitmapFactory.decodeFile(original.getPath())
                val originalHeight = bitmap.getHeight()
                val originalWidth = bitmap.getWidth()
                val longEdge = if (originalHeight > originalWidth) originalHeight else originalWidth
                val scale = (1080.0 / longEdge).toFloat()
                try {
                    val matrix = Matrix()
                    matrix.postScale(scale, scale)
                    bitmap = Bitmap.createBitmap(bitmap, 0, 0, originalWidth, originalHeight, matrix, true)
                    val parent = original.parent
                    if (parent != null) {
                        // The scaled copy is written into the original file's directory by
                        // CourseImageUploader.saveBitmap.
                        val file = CourseImageUploader.saveBitmap(parent, bitmap)
                        if (file != null) return file
                    }
                } catch (ex: Exception) {
                }
                return original
            } else {
                return original
            }
        } catch (ex: Exception) {
            return original
        }
    }

    /**
     * Sends the uploaded URLs as one JSON array string and merges the created items into the grid.
     * On a parse failure or error, the list is left as it was and a toast is shown.
     */
    fun submitPictureUrls(pictureUrlPaths: kotlin.Array<String>) {
        val json = Gsons.gsonInstance.toJson(pictureUrlPaths)
        QxtRetrofitManager
                .getInstance()
                .getServerApi()
                .addCoursewareItems(courseId, json)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(Consumer<JsonObject> {
                    if (parseAndAddResources(it, null)) {
                        adapter!!.notifyDataSetChanged()
                    } else {
                        Toast.makeText(this, "服务器数据错误", Toast.LENGTH_SHORT).show()
                    }
                }, Consumer<Throwable> {
                    Toast.makeText(this, "请求图片失败", Toast.LENGTH_SHORT).show()
                })
    }

    /**
     * Returns true only when ret is 0 and at least one item parses. The items go into a local list
     * first, so a missing field throws before the field is touched, and the exception is logged
     * and false returned. For example, 5 pictures plus the placeholder and 3 new items give 8
     * pictures plus a new placeholder.
     */
    protected fun parseAndAddResources(jsonObject: JsonObject, objectMap: Map<Long, PPT.ImgResource>?): Boolean {
        var hasUploaded = false
        try {
            if (jsonObject["ret"].asInt == 0) {
                // This local list shadows the field, which is why the field is reached through
                // this below.
                val imgResources = ArrayList<PPT.ImgResource>()
                val data = jsonObject["data"]
                for (itemJson in data.asJsonArray) {
                    val itemObject = itemJson.asJsonObject
                    val bigCover = itemObject["bigCover"].asString
                    val pictureUrl = itemObject["url"].asString
                    val itemId = itemObject["itemId"].asLong
                    val rank = itemObject["rank"].asLong
                    imgResources.add(PPT.ImgResource(bigCover, pictureUrl, itemId, rank))
                }
                if (!imgResources.isEmpty()) {
                    // The old add cell is dropped so new items land after the last real picture;
                    // it is re-added only while the total stays under 100.
                    if (this.imgResources.get(this.imgResources.size - 1).id == -1L) {
                        this.imgResources.removeAt(this.imgResources.size - 1)
                    }
                    this.imgResources.addAll(imgResources)
                    if (this.imgResources.size < 100) {
                        this.imgResources.add(PPT.ImgResource("", "", -1L, -1L))
                    }
                    hasUploaded = true
                }
            }
        } catch (ex: Exception) {
            Log.e(UploadPPTFragment.TAG, Log.getStackTraceString(ex))
        }

        return hasUploaded
    }

    /**
     * The position is the one captured when the cell was bound; deletion happens only on the
     * positive button.
     */
    fun confirmDeletePicture(position: Int) {
        AlertDialog.Builder(this)
                .setTitle("删除PPT图片")
                .setMessage("已有课程内容将与PPT失去关联，确认删除?")
                .setCancelable(true)
                .setPositiveButton("确定删除") { dialog, which -> deletePicture(position) }
                .setNegativeButton("取消") { dialog, which -> dialog.cancel() }
                .show()
    }

    /**
     * Sends a one-element id array and changes the local list only after the server answers ret 0.
     * Errors only show a toast.
     */
    fun deletePicture(position: Int) {
        val ids = ArrayList<Long>()
        val id = this.imgResources.get(position).id
        ids.add(id)
        val itemIds = ids.toTypedArray<Long>()
        val json = Gsons.gsonInstance.toJson(itemIds)
        QxtRetrofitManager
                .getInstance()
                .getServerApi()
                .deleteCoursewareItems(courseId, json)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(Consumer<JsonObject> {
                    if (it["ret"].asInt == 0) {
                        Toast.makeText(this, "删除成功", Toast.LENGTH_SHORT).show()
                        // With 100 real pictures and no add cell, a placeholder is appended before
                        // removing, e.g. 100 → 101 → 100 with the add cell last.
                        if (imgResources.size == 100 && imgResources[99].id > 0) {
                            imgResources.add(PPT.ImgResource("", "", -1L, -1))
                        }

                        this.imgResources.removeAt(position)
                        adapter!!.notifyDataSetChanged()
                    } else {
                        val msg = it["msg"].asString
                        // The server's msg text is shown when ret is not 0.
                        Toast.makeText(this, msg ?: "删除失败", Toast.LENGTH_SHORT).show()
                    }
                }, Consumer<Throwable> {
                    Toast.makeText(this, "删除失败", Toast.LENGTH_SHORT).show()
                })
    }

    /**
     * Collects ids of 0 or more in list order, so the placeholder (id -1) is excluded and the
     * order sent is the order left by dragging. The screen closes on ret 0.
     */
    fun savePpt() {
        val ids = ArrayList<Long>()
        imgResources.forEach { resources ->
            if (resources.id >= 0L) ids.add(resources.id)
        }
        val itemIds = ids.toTypedArray()
        val json = Gsons.gsonInstance.toJson(itemIds)
        QxtRetrofitManager
                .getInstance()
                .getServerApi()
                .updateCoursewareItems(this.courseId, json)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(Consumer<JsonObject> {
                    if (it["ret"].asInt == 0) {
                        Toast.makeText(this, "保存成功", Toast.LENGTH_SHORT).show()
                        this.finish()
                    } else {
                        val msg = it["msg"].asString
                        Toast.makeText(this, msg ?: "保存失败", Toast.LENGTH_SHORT).show()
                    }
                }, Consumer<Throwable> {
                    Toast.makeText(this, "保存失败", Toast.LENGTH_SHORT).show()
                })
    }

    //拖动处理
    var itemTouchHelper = ItemTouchHelper(object : ItemTouchHelper.Callback() {
        // The add cell gets no movement flags, so it can never be dragged. Swipe flags are 0 in
        // every case, so swiping is off.
        override fun getMovementFlags(recyclerView: RecyclerView, viewHolder: RecyclerView.ViewHolder): Int {
            val pos = viewHolder.adapterPosition
            if (pos in imgResources.indices && imgResources[pos].id < 0L) {
                return ItemTouchHelper.Callback.makeMovementFlags(0, 0)
            }
            val dragFlags: Int
            if (recyclerView.layoutManager is GridLayoutManager) {
                // This grid uses GridLayoutManager, so this branch is the one taken here.
                dragFlags = ItemTouchHelper.LEFT or ItemTouchHelper.UP or ItemTouchHelper.RIGHT or ItemTouchHelper.DOWN//表格模式下，四个方向都可以拖拽
            } else if (recyclerView.layoutManager is LinearLayoutManager) {
                dragFlags = ItemTouchHelper.UP or ItemTouchHelper.DOWN//列表模式下，上下方向可以拖拽
            } else {
                dragFlags = 0
            }
            return ItemTouchHelper.Callback.makeMovementFlags(dragFlags, 0)
        }

        // Refuses drops onto the add cell so it stays last. Otherwise it shifts the item by
        // adjacent swaps, e.g. from 1 to 4 swaps (1,2), (2,3) and (3,4), leaving entries 2 to 4
        // one place earlier.
        override fun onMove(recyclerView: RecyclerView, viewHolder: RecyclerView.ViewHolder, target: RecyclerView.ViewHolder): Boolean {
            val fromPosition = viewHolder.adapterPosition//得到拖动ViewHolder的position
            val toPosition = target.adapterPosition//得到目标ViewHolder的position
            if (toPosition in imgResources.indices && imgResources[toPosition].id < 0L) {
                return false
            }
            if (fromPosition < toPosition) {
                for (i in fromPosition until toPosition) {
                    Collections.swap(imgResources, i, i + 1)
                }
            } else {
                for (i in fromPosition downTo toPosition + 1) {
                    Collections.swap(imgResources, i, i - 1)
                }
            }
            // Only the move is announced here; numbers and delete listeners are refreshed in
            // clearView.
            adapter!!.notifyItemMoved(fromPosition, toPosition)

            return true
        }

        // Never called in practice, since getMovementFlags gives no swipe directions.
        override fun onSwiped(viewHolder: RecyclerView.ViewHolder, i: Int) {
        }

        override fun isLongPressDragEnabled(): Boolean {
            return true
        }

        // When a drag starts, the picked cell turns white and the device vibrates for 70 ms, which
        // needs the vibrate permission.
        override fun onSelectedChanged(viewHolder: RecyclerView.ViewHolder?, actionState: Int) {
            if (actionState != ItemTouchHelper.ACTION_STATE_IDLE) {
                viewHolder!!.itemView.setBackgroundColor(Color.WHITE)

                //获取系统震动服务
                val vib = getSystemService(Context.VIBRATOR_SERVICE) as Vibrator//震动70毫秒
                vib.vibrate(70)
            }
            super.onSelectedChanged(viewHolder, actionState)
        }

        // Resets the background and rebinds every cell after a drag ends. Without the full
        // refresh, position labels and captured delete positions would be stale after
        // notifyItemMoved.
        override fun clearView(recyclerView: RecyclerView, viewHolder: RecyclerView.ViewHolder) {
            super.clearView(recyclerView, viewHolder)
            viewHolder.itemView.setBackgroundColor(Color.TRANSPARENT)
            adapter!!.notifyDataSetChanged()
        }
    })


    /**
     * Adapter over the activity's imgResources, with one cell layout for both pictures and the add
     * cell.
     */
    inner class PhotoAdapter : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
            return createItemViewHolder(parent, viewType);
        }

        fun createItemViewHolder(parent: ViewGroup, viewType: Int): PhotoViewHolder {
            // Inflating with a null parent means the root's layout params from the XML are not
            // applied.
            return PhotoViewHolder(LayoutInflater.from(this@PPTPictureEditActivity).inflate(R.layout.item_rv, null))
        }

        override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
            return bindItem(holder as PhotoViewHolder, position);
        }

        // Binds the image, the 1-based number and the delete listener. It then decides whether the
        // cell shows a picture or the add button, going by the last position.
        fun bindItem(holder: PhotoViewHolder, position: Int) {

            Glide.with(this@PPTPictureEditActivity).load(imgResources[position].src).into(holder.iv_item)
            // The listener captures position at bind time, so it relies on the rebind after drags
            // and deletes to target the right entry.
            holder.iv_delete.setOnClickListener { confirmDeletePicture(position) }
            holder.tv.text = (position + 1).toString()
            // The last cell normally shows the add button. At position 99 of 100 it may be a real
            // picture, so a rank other than -1 switches it back to the picture view.
            if (position < 100 && position == imgResources.size - 1) {
                holder.empty_item.visibility = View.VISIBLE
                holder.item_layout.visibility = View.GONE
                if (imgResources.size == 100 && position == 99) {
                    var rank = imgResources[position].rank
                    if (rank == null || rank != -1L) {
                        holder.empty_item.visibility = View.GONE
                        holder.item_layout.visibility = View.VISIBLE
                    }
                }
                // Tapping the add cell opens the picker whose result flows through
                // onActivityResult into the upload.
                holder.empty_item.setOnClickListener {
                    showPictureSelector()
                }
            } else {
                holder.empty_item.visibility = View.GONE
                holder.item_layout.visibility = View.VISIBLE
            }
        }

        override fun getItemCount(): Int {
            return imgResources.size
        }

        // Appends one entry and notifies a single insert, without touching the placeholder at the
        // end.
        fun addItem(resource: PPT.ImgResource) {
            val size = imgResources.size
            imgResources.add(resource)
            notifyItemInserted(size)
        }

        // Inserts at the given index with a single-item notification, shifting later entries,
        // including the placeholder, by one.
        fun insertItem(position: Int, resource: PPT.ImgResource) {
            imgResources.add(position, resource)
            notifyItemInserted(position)
        }

        // Caches the cell's child views once so binding does no lookups.
        inner class PhotoViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
            var empty_item: ImageView
            var item_layout: RelativeLayout
            var tv: TextView
            var iv_item: ImageView
            var iv_delete: ImageView

            init {
                empty_item = itemView.findViewById(R.id.empty_item)
                item_layout = itemView.findViewById(R.id.item_layout)
                tv = itemView.findViewById(R.id.tv)

                iv_item = itemView.findViewById(R.id.iv_item)
                iv_delete = itemView.findViewById(R.id.iv_delete)
            }
        }
    }

    companion object {
        public const val PICTURE_BUNDLE_URLS_KEY = "KEY_PICTURE_BUNDLE_URLS"
        public const val PICTURE_URLS_KEY = "KEY_PICTURE_URLS"
        public const val CURRENT_PPT_INDEX_KEY = "KEY_CURRENT_PPT_INDEX"
    }
}
