/*
 * Wraps a nullable ClassModuleBean as the data of a BaseBean response.
 */
package com.ximalaya.kidknowledge.bean.module.classmoudle

import com.ximalaya.kidknowledge.bean.BaseBean

class ClassModuleBaseBean(
        var data: ClassModuleBean?
): BaseBean()
