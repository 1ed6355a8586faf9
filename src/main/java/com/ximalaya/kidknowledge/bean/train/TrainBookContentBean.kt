/*
 * Pairs the inherited content type with a nullable BookBean item.
 */
package com.ximalaya.kidknowledge.bean.train

import com.ximalaya.kidknowledge.bean.book.BookBean

class TrainBookContentBean : TrainContentBean() {
    var item: BookBean? = null
}
