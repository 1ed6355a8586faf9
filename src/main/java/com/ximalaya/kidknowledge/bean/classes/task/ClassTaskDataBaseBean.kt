/*
 * Wraps a non-null ClassTaskDataBean as the data of a BaseBean.
 */
package com.ximalaya.kidknowledge.bean.classes.task

import com.ximalaya.kidknowledge.bean.BaseBean

class ClassTaskDataBaseBean constructor(var data: ClassTaskDataBean) : BaseBean() {
}
