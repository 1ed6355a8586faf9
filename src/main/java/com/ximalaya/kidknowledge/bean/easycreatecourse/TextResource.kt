/*
 * A Resource with an id and optional, mutable text content.
 */
package com.ximalaya.kidknowledge.bean.easycreatecourse

class TextResource(id: Long) : Resource(id) {
    var content: String? = null
}
