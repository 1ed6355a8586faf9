/*
 * Copies each inner category into a new BaseCategoriesBean in the same order; a null data list
 * gives an empty, non-null result.
 */
package com.ximalaya.kidknowledge.bean.category

import com.ximalaya.kidknowledge.bean.BaseBean

class InnerCourseCategoriesBean(var data: MutableList<InnerCourseCategory>?) : BaseBean() {

    fun getBaseCategory(): BaseCategoriesBean? {
        val bean = BaseCategoriesBean()
        bean.data = ArrayList()

        data?.forEach {
            // A null tagId becomes -1 here.
            bean.data?.add(BaseCategory(it.tagId ?: -1, it.name))
        }

        return bean
    }

}
