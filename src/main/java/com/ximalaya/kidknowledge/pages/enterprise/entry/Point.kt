/*
 * Holds two nullable string fields, k and v, each defaulting to empty.
 */
package com.ximalaya.kidknowledge.pages.enterprise.entry

import androidx.annotation.Keep

@Keep class Point {
    var k: String? = ""
    var v: String? = ""
}
