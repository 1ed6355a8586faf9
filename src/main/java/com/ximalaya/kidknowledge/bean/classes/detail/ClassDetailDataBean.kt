/*
 * Response wrapper carrying one ClassDetail as its nullable data field.
 */
package com.ximalaya.kidknowledge.bean.classes.detail

import com.ximalaya.kidknowledge.bean.BaseBean

data class ClassDetailDataBean(var data : ClassDetail?) : BaseBean()
