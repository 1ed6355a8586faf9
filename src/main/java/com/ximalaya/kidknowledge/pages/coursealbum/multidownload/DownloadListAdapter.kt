/*
 * Shows a course's chapters and lessons for batch download, and lets the user check lessons that
 * have no download record yet. Assigning items derives visibleLessons, the selectable lessons,
 * from downloadRecords as they stand at that moment, so downloadRecords must be set before items.
 * The selection lives in selectedIds. It is filled by check changes on bound rows or by selectAll
 * and clearSelection, and every change is reported through onSelectionChanged. Row taps also
 * report through onAllCheckedChanged whether all selectable lessons are checked.
 */
package com.ximalaya.kidknowledge.pages.coursealbum.multidownload

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Checkable
import androidx.recyclerview.widget.RecyclerView
import com.ximalaya.kidknowledge.R
import com.ximalaya.kidknowledge.bean.Chapter.ChapterBean
import com.ximalaya.kidknowledge.bean.lessson.LessonBean
import com.ximalaya.kidknowledge.pages.coursealbum.adapter.CourseCategoryItemViewBinder
import com.ximalaya.kidknowledge.storage.dao.ContentItem

class DownloadListAdapter(val context: Context) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
    var items: List<Any>? = null
        set(value) {
            field = value
            // This list is re-derived only here, so changing downloadRecords later leaves it stale
            // until items is assigned again.
            this.visibleLessons = value?.filterIsInstance<LessonBean>()?.filter{ it -> !isAlreadyDownloaded(it.lessonId)}
        }

    private var visibleLessons: List<LessonBean>? = null

    var downloadRecords: List<ContentItem>? = null

    /**
     * Holds the LessonBean objects themselves, not their lessonIds, and the callbacks receive this
     * same mutable set.
     */
    val selectedIds : MutableSet<Any> = mutableSetOf()

    var onSelectionChanged: ((ids: Set<Any>)-> Unit)? = null

    var onAllCheckedChanged: ((isAll: Boolean)-> Unit)? = null

    /**
     * 根据下载记录判断lesson是否提交过下载任务
     */
    private fun isAlreadyDownloaded(lessonId: Long): Boolean {
        // A lesson counts as submitted when a record's realContentId equals its lessonId. With no
        // records, nothing counts.
        return downloadRecords?.map { it.realContentId }?.contains(lessonId) ?: false
    }

    /**
     * Selects only lessons without a download record. With items unset the set ends up empty, but
     * listeners are still notified. No rows are redrawn; selectAllAndRefresh does that.
     */
    fun selectAll(){
        selectedIds.clear()
        visibleLessons?.let {
            selectedIds.addAll(it)
        }
        onSelectionChanged?.invoke(selectedIds)
    }

    fun selectAllAndRefresh(){
        selectAll()
        notifyDataSetChanged()
    }

    fun clearSelection(){
        selectedIds.clear()
        onSelectionChanged?.invoke(selectedIds)
    }

    fun clearSelectionAndRefresh(){
        clearSelection()
        notifyDataSetChanged()
    }

    fun isAllSelected() : Boolean{
        // A null visibleLessons gives false, but an empty list gives true, because all() holds
        // when there is nothing to check.
        return visibleLessons?.all { it -> selectedIds.contains(it) } ?: false
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        return when(viewType){
            TYPE_CHAPTER -> CourseCategoryItemViewBinder.ViewHolder(
                LayoutInflater.from(parent.context).inflate(R.layout.item_chapter, parent, false))
            // Unknown view types also get a lesson row, and onBindViewHolder leaves that row blank
            // when the item is not a LessonBean.
            TYPE_LESSON -> LessonViewHolder(context)
            else -> LessonViewHolder(context)
        }
    }

    override fun getItemViewType(position: Int): Int {
        return when(items?.get(position)){
            is LessonBean -> TYPE_LESSON
            is ChapterBean -> TYPE_CHAPTER
            else -> TYPE_NONE
        }
    }

    override fun getItemCount(): Int {
        return items?.size ?: 0
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, i: Int) {
        val item = items?.get(i)

        when(val viewHolder = holder){
            is LessonViewHolder -> {
                if (item !is LessonBean) return
                viewHolder.getDownloadItemView()?.run {
                    title = item.title
                    duration = item.duration.toLong()
                    // Audio lessons use downloadSize. Video-only lessons use the size of the first
                    // definition, or 0 when there is none. Lessons with neither show 0.
                    val size =  if (item.hasAudio) {
                        item.downloadSize
                    }else{
                        if (item.hasVideo){
                            (item.definitions?.firstOrNull()?.size ?: 0L).toInt()
                        }else {
                            0
                        }
                    }
                    fileSize = size
                    // Reassigned on each bind so that a recycled view updates the item it now
                    // shows, not the one it showed before.
                    onCheckedChangeListener = { _, isChecked ->
                        if (isChecked){
                            selectedIds.add(item)
                        }else{
                            selectedIds.remove(item)
                        }
                        onSelectionChanged?.invoke(selectedIds)
                    }
                    setOnClickListener(itemClickListener)
                    // Restores the row's check state from selectedIds, since a recycled view keeps
                    // the state of its last item.
                    setChecked(selectedIds.contains(item))
                    isAlreadyDownloaded = this@DownloadListAdapter.isAlreadyDownloaded(item.lessonId)
                }
            }
            is CourseCategoryItemViewBinder.ViewHolder -> item?.run {
                if (this !is ChapterBean) return@run
                viewHolder.nameView.text = this.name
            }
        }
    }

    /**
     * Shared by all lesson rows. It flips the row's checkbox when the view is Checkable, then
     * reports whether every selectable lesson is in selectedIds.
     */
    private val itemClickListener = View.OnClickListener {
        if (it is Checkable) it.toggle()
        onAllCheckedChanged?.invoke(isAllSelected())
    }

    companion object {
        const val TYPE_NONE = -1
        const val TYPE_LESSON = 1
        const val TYPE_CHAPTER = 2
    }
}
