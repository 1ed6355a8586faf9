package com.ximalaya.kidknowledge.pages.easycreatecourse.viewmodel2

import com.ximalaya.kidknowledge.bean.easycreatecourse.Resource

/**
 * ViewModel基类
 */
open class ResourceViewModel(val resource: Resource)
