package com.ximalaya.kidknowledge.pages.easycreatecourse.viewmodel2

import com.ximalaya.kidknowledge.bean.easycreatecourse.TextResource

/**
 * 文本（图文）资源的ViewModel
 */
class ArticleResourceViewModel(val textResource: TextResource) : ResourceViewModel(textResource)
