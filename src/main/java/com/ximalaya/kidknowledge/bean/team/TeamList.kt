/*
 * Holds a two-level list of teams for a picker: each top entry has child entries and shows its
 * name as picker text.
 */
package com.ximalaya.kidknowledge.bean.team

import com.bigkoo.pickerview.model.IPickerViewData
import com.ximalaya.kidknowledge.bean.BaseBean

class TeamList(var data: List<DataBean>?) : BaseBean() {

    class DataBean(var children: List<Bean>?,
                   var code: Int?,
                   var name: String?,
                   var parentCode: Int?) : IPickerViewData {

        /**
         * A null name is passed through, so the picker text is then null.
         */
        override fun getPickerViewText() = name
    }

    class Bean(var code: Int?, var name: String?, var parentCode: Int?)

}
