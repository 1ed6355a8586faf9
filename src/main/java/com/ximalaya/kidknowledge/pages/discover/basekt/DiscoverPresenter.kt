/*
 * Presenter contract for reloading and paging, with nullable firstItem and lastItem properties.
 */
package com.ximalaya.kidknowledge.pages.discover.basekt

import com.ximalaya.kidknowledge.Presenter
import com.ximalaya.kidknowledge.bean.BaseBean

interface DiscoverPresenter : Presenter {

    fun refresh()

    val firstItem: BaseBean?

    val lastItem: BaseBean?

    fun requestPage(lastPosition: Int, pageSize: Int)
}
