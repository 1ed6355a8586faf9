/*
 * Pairs an optional cover and title with a mutable count starting at zero.
 */
package com.ximalaya.kidknowledge.utils.banner

class CoverTitle(val cover: String?, val title: String?) {
    var count: Int? = 0
}
