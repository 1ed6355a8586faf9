package com.ximalaya.kidknowledge.bean.common

import com.ximalaya.kidknowledge.bean.BaseBean

/**
 * /api/config/v1/privacy: whether the user's study data is shown, as the enterprise and the user each set it.
 */
class PrivacyBean(var data: Data? = null) : BaseBean() {
    class Data(var corpConfig: Config = Config(), var userConfig: Config = Config())

    class Config(var dataShow: Int = 1)
}
