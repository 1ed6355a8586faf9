/*
 * Holds the mine tab's configuration as parsed from the server: a list of groups, each with a
 * type, a status and its own sub-items. The companion constants name the type values of groups and
 * of items, and each sub-item also carries a message count.
 */
package com.ximalaya.kidknowledge.pages.mine.adapter

import com.ximalaya.kidknowledge.bean.BaseBean

/**
 * The mine tab's configuration (/api/config/v1/mine/configs): groups of items, each shown when its status is 1.
 */
class MineItem(var data: MutableList<Config>? = null) : BaseBean() {

    class Config(var type: Int = 0, var status: Int = 0, @JvmField var subConfigs: MutableList<Configs>? = null) {

        fun getSubConfigs(): MutableList<Configs>? = subConfigs

        class Configs(var type: Int? = null, var status: Int = 0) {
            var messageNumber: Int = 0
        }

        /**
         * Group and item types share one number space, and no group value equals an item value.
         */
        companion object {
            // groups
            const val config_study = 2
            const val config_service = 5
            const val config_other = 10

            // items
            const val config_download = 3
            const val config_collect = 4
            const val config_rank = 16
            const val config_history = 17
            const val config_task = 18
            const val config_class = 19
            const val config_setting = 21
            const val config_help = 22
            const val config_code = 23
            const val config_messae = 24
            const val config_my_enterprise = 30
            const val config_describe = 31
            const val config_call = 32
            const val config_invite = 33
            const val config_my_course = 34
            const val config_create_quick = 35
            const val config_record = 36
            const val config_class_statistics = 37
            const val config_shop = 38
        }
    }
}
