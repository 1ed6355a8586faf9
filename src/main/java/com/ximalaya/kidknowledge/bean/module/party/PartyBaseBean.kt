/*
 * Wraps a nullable PartyDataBean as the data of a BaseBean response.
 */
package com.ximalaya.kidknowledge.bean.module.party

import com.ximalaya.kidknowledge.bean.BaseBean

class PartyBaseBean(
        var data: PartyDataBean?
): BaseBean()
