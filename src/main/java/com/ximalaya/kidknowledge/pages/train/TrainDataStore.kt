/*
 * Holds raw pages of training, subscription and exam lists and turns each one into a flat item
 * list for a multi-type adapter. Raw fields are set from outside, and the load methods rebuild the
 * matching cached item list from them. The append methods merge later pages into the raw data,
 * while the clear, remove and update methods edit it. Item lists are reused objects that are
 * cleared and refilled in place, so a caller holding one sees the contents of the next load. Edits
 * to raw data reach an item list only after its load method runs again.
 */
package com.ximalaya.kidknowledge.pages.train

import com.ximalaya.kidknowledge.bean.exam.ExamDataBean
import com.ximalaya.kidknowledge.bean.subscribe.ListSubscribeDataBean
import com.ximalaya.kidknowledge.bean.subscribe.SubscribeBean
import com.ximalaya.kidknowledge.bean.train.TrainBean
import com.ximalaya.kidknowledge.bean.train.TrainListBean
import com.ximalaya.kidknowledge.pages.train.examlist.ExamList
import com.ximalaya.kidknowledge.pages.train.examlist.Exam

class TrainDataStore {

    /**
     * 培训列表数据
     */
    var primaryTrainList: TrainListBean? = null
    var subscribeList: ListSubscribeDataBean? = null
    var secondaryTrainList: TrainListBean? = null

    /**
     * 考试列表数据
     */
    var examList: ExamList? = null

    /**
     * 第二个考试列表数据
     */
    var secondExamList: ExamList? = null

    /**
     * Each of these caches is returned directly by its load method. A failed load leaves the cache
     * unchanged and returns a separate new empty list instead.
     */
    var trainItems = mutableListOf<Any>()
    var subscribeItems = mutableListOf<Any>()
    var secondaryTrainItems = mutableListOf<Any>()
    var examItems = mutableListOf<Any>()
    var secondExamItems = mutableListOf<Any>()

    /**
     * 拼装培训列表数据
     */
    fun loadTrainItems(): MutableList<Any> {
        // A missing list yields -1, so only a present totalCount of 0 or more passes the check.
        // For example, totalCount 0 with a non-empty dataList still fills the items.
        val totalCount = primaryTrainList?.data?.totalCount ?: -1

        if (-1 < totalCount) {

            val dataList: List<TrainBean>? = primaryTrainList?.data?.dataList

            if (dataList != null && dataList.isNotEmpty()) {

                trainItems.clear()
                trainItems.addAll(dataList)

                return trainItems
            }
        }

        return mutableListOf()
    }

    /**
     * 拼装订阅列表数据
     */
    fun loadSubscribeItems(): MutableList<Any> {
        val totalCount = subscribeList?.totalCount ?: -1

        if (-1 < totalCount) {

            val dataList = subscribeList?.dataList

            if (dataList != null && dataList.isNotEmpty()) {
                subscribeItems.clear()
                // Beans whose item is null are dropped, so a non-empty dataList can still leave
                // the cache empty.
                subscribeItems.addAll(subscribeList?.dataList?.mapNotNull { it.item } as Iterable<Any>)
                return subscribeItems
            }
        }

        return mutableListOf()
    }

    /**
     * 拼装培训列表数据
     * 首项为培训标题数据
     */
    fun loadSecondaryTrainItems(): MutableList<Any> {
        val totalCount = secondaryTrainList?.data?.totalCount ?: -1

        if (-1 < totalCount) {

            val data = secondaryTrainList?.data
            val dataList: List<TrainBean>? = data?.dataList

            if (data != null && dataList != null && dataList.isNotEmpty()) {

                secondaryTrainItems.clear()
                // The data bean goes first as the header row, ahead of its trainings.
                secondaryTrainItems.add(data)
                secondaryTrainItems.addAll(dataList)

                return secondaryTrainItems
            }
        }

        return mutableListOf()
    }

    /**
     * 拼装考试列表数据
     */
    fun loadExamItems(): MutableList<Any> {
        val totalCount = examList?.totalCount ?: -1

        if (-1 < totalCount) {

            val data = examList
            val dataList = data?.list

            if (data != null && dataList != null && dataList.isNotEmpty()) {

                examItems.clear()
                // The ExamList itself is the header row, followed by its exams.
                examItems.add(data)
                examItems.addAll(dataList)

                return examItems
            }
        }

        return mutableListOf()
    }

    /**
     * 拼装第二个考试列表数据
     */
    fun loadSecondExamItems(): MutableList<Any> {

        val totalCount = secondExamList?.totalCount ?: -1

        if (-1 < totalCount) {

            val data = secondExamList
            val dataList = data?.list

            if (data != null && dataList != null && dataList.isNotEmpty()) {

                secondExamItems.clear()
                secondExamItems.add(data)
                secondExamItems.addAll(dataList)

                return secondExamItems
            }
        }

        return mutableListOf()
    }

    /**
     * 获取指定列表的item数量
     * 0：订阅列表，1：第二个培训列表，其他：培训列表
     */
    fun getItemCount(type: Int): Int {

        // Counts come from the raw data lists, so they leave out the header row that the secondary
        // train item list carries.
        return when (type) {
            0 -> {
                subscribeList?.dataList?.size ?: 0
            }

            1 -> {
                secondaryTrainList?.data?.dataList?.size ?: 0
            }

            else -> {
                primaryTrainList?.data?.dataList?.size ?: 0
            }
        }
    }

    /**
     * 获取指定的训练列表
     */
    fun getTrainListByType(type: Int): TrainListBean? {
        return when (type) {
            1 -> secondaryTrainList
            else -> primaryTrainList
        }
    }

    /**
     * 追加订阅列表
     */
    fun appendSubscribeList(train: ListSubscribeDataBean, type: Int) {

        val dataList: List<SubscribeBean>? = train.dataList
        val totalCount = train.totalCount

        // Beans are tagged before merging, so each appended bean carries the type it was loaded
        // for.
        dataList?.forEach {
            // 标记列表类型
            it.type = type
        }

        when (type) {
            0 -> {
                // Only type 0 merges beans, and only when subscribeList and its dataList already
                // exist. Types 1 and others only copy totalCount onto the matching train list.
                dataList?.let { subscribeList?.dataList?.addAll(it) }
                subscribeList?.totalCount = totalCount
            }

            1 -> {
                secondaryTrainList?.data?.totalCount = totalCount
            }

            else -> {
                primaryTrainList?.data?.totalCount = totalCount
            }
        }
    }

    /**
     * 添加考试列表数据
     */
    fun appendExamList(
        it: ExamDataBean,
        type: Int
    ) {

        // Converts the page with the fixed second argument 2. A null result leaves both exam lists
        // and their counts untouched.
        val dataList: List<Exam>? =
            it.data?.toExamList(type, 2)?.list

        if (dataList != null) {

            val totalCount: Int? = it.data?.totalCount

            when (type) {
                1 -> {
                    (secondExamList?.list as? MutableList<Exam>)?.addAll(dataList)
                    // Appending needs the existing list to be a MutableList. If it is not, the
                    // page is skipped, but a non-null totalCount is still written.
                    totalCount?.let { secondExamList?.totalCount = it }
                }

                else -> {
                    (examList?.list as? MutableList<Exam>)?.addAll(dataList)
                    totalCount?.let { examList?.totalCount = it }
                }
            }
        }
    }

    /**
     * 清空指定类型的考试列表
     */
    fun clearExamList(type: Int) {

        // Types other than 0 and 1 change nothing.
        when(type) {

            0 -> {
                examList = null
                // After the field is set to null, the cached item list is cleared.
                examItems.let {
                    it.clear()
                }
            }

            1 -> {
                secondExamList = null
                secondExamItems.let {
                    it.clear()
                }
            }
        }
    }

    /**
     * 清除指定类型的训练列表
     */
    fun clearTrainList(trainType: Int) {

        // Only 0 (primary) and 1 (secondary) are handled, and other values leave both train lists
        // as they are.
        when(trainType) {

            0 -> {
                primaryTrainList = null
                trainItems.let {
                    it.clear()
                }
            }

            1 -> {
                secondaryTrainList = null
                secondaryTrainItems.let {
                    it.clear()
                }
            }
        }
    }

    /**
     * 删除指定考试的Item
     */
    fun removeExamItem(examId: Long) {

        // Only the first exam list is searched, and only when its list is a MutableList. Otherwise
        // the method returns at once.
        val iterator = (examList?.list as? MutableList<Exam>)?.iterator() ?: return

        while (iterator.hasNext()) {
            val trainExamBean = iterator.next()

            if (examId == trainExamBean.examId) {
                iterator.remove()
                // Stops after the first match, so later exams with the same examId stay.
                break
            }
        }
    }

    /**
     * 更新考试的结果
     */
    fun updateExamItem(examId: Long, userExamResult: Int, userExamId: Long) {

        // Unlike removal, every exam with a matching examId is updated, again only in the first
        // exam list.
        examList?.list?.forEach {
            if (examId == it.examId) {
                it.userExamResult = userExamResult
                it.userExamId = userExamId
            }
        }
    }
}
