/*
 * Response wrapper whose data holds a class list; data starts null.
 */
package com.ximalaya.kidknowledge.bean.classes.classesV2

import com.ximalaya.kidknowledge.bean.BaseBean

class ClassDataBeanV2 : BaseBean() {

    var data: ClassListBeanV2? = null

}
