/*
 * A string-keyed ArrayMap that builds query strings from its entries in iteration order.
 */
package com.ximalaya.kidknowledge.utils

import android.net.Uri
import androidx.collection.ArrayMap

class ParamMap : ArrayMap<String, Any?>() {
    override fun get(key: Any?): Any? = super.get(key)
    override fun containsKey(key: Any?): Boolean = super.containsKey(key)
    override fun remove(key: Any?): Any? = super.remove(key)
    override fun remove(key: Any?, value: Any?): Boolean = super.remove(key, value)

    /**
     * Joins key=value pairs with & and no encoding. A null value prints as "null", for example
     * a=1&b=null.
     */
    val rawQuery: () -> String = {
        var result = ""
        for ((key, value) in this) {
            if (result.isNotEmpty()) result += "&"
            result += "$key=$value"
        }
        result
    }

    val encodedQuery: () -> String = {
        var result = ""
        for ((key, value) in this) {
            if (result.isNotEmpty()) result += "&"
            // Here null becomes an empty value and values are URI-encoded, so "a b" becomes a%20b.
            // Keys are not encoded.
            result += "$key=${Uri.encode((value ?: "").toString())}"
        }
        result
    }
}
