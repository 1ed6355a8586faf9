/*
 * CustomTabEntity holding a tab's title and two icon values, both 0 unless given.
 */
package com.ximalaya.kidknowledge.bean

import com.flyco.tablayout.listener.CustomTabEntity

/**
 * A text-only tab of a CommonTabLayout.
 */
class TabEntity(private val title: String, private val selectedIcon: Int = 0, private val unselectedIcon: Int = 0) : CustomTabEntity {
    override fun getTabTitle(): String = title

    override fun getTabSelectedIcon(): Int = selectedIcon

    override fun getTabUnselectedIcon(): Int = unselectedIcon
}
