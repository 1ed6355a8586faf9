/*
 * Wraps a nullable YouxiangDataBean as the data of a BaseBean response.
 */
package com.ximalaya.kidknowledge.bean.module.youxiang

import com.ximalaya.kidknowledge.bean.BaseBean

class YouxiangBaseBean(
        var data: YouxiangDataBean?
): BaseBean()
