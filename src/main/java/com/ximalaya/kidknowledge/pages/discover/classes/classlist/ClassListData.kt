/*
 * Holds the latest class-list response and answers paging questions about it. getCount gives the
 * offset for the next request, isAllLoaded compares totalCount with the loaded size, and
 * copyClasses refills a reused list from the response's dataList.
 */
package com.ximalaya.kidknowledge.pages.discover.classes.classlist

import com.ximalaya.kidknowledge.bean.classes.classesV2.ClassBeanV2
import com.ximalaya.kidknowledge.bean.classes.classesV2.ClassListBeanV2

import java.util.ArrayList

class ClassListData {


    private var listBean: ClassListBeanV2? = null


    fun getCount(): Int {
        // Returns zero when there is no response or its dataList is null.
        return if (listBean != null && listBean!!.dataList != null) listBean!!.dataList!!.size else 0;

    }

    fun setListBean(listBean: ClassListBeanV2?) {
        this.listBean = listBean

    }

    fun getListBean(): ClassListBeanV2? {
        return listBean
    }

    // true when the loaded list already holds every class of the total count
    fun isAllLoaded(): Boolean {
        val totalCount:Int? = listBean?.totalCount;

        // Also true when the bean, the total or the list is missing, or the total or list size is
        // zero. For example, a total of 25 with 20 loaded gives false, and 25 loaded gives true.
        return listBean == null || totalCount == null || totalCount <= 0
                || listBean!!.dataList == null || listBean!!.dataList!!.size == 0
                || totalCount <= listBean!!.dataList!!.size
    }


    /**
     * The same instance is returned on every non-empty call with its contents replaced, so callers
     * holding an earlier result see it change.
     */
    private val classes:MutableList<ClassBeanV2> = ArrayList();
    fun copyClasses():List<ClassBeanV2>{

        if (listBean != null && listBean!!.dataList != null && listBean!!.dataList!!.size > 0){
            classes.clear();

            classes.addAll(listBean?.dataList as Iterable<ClassBeanV2>);

            return classes;
        }

        // A fresh empty list, not the shared one, when there is nothing to copy.
        return ArrayList()
    }

}
