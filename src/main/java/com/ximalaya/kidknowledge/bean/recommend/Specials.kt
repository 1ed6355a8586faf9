/*
 * Fetches module type 8 from the server and parses its JSON into a title plus an ordered list of
 * Special entries. The parsing runs inside the Observable's map, so a thrown exception reaches
 * subscribers as an error instead of an emitted value.
 */
package com.ximalaya.kidknowledge.bean.recommend

import android.net.Uri

import com.ximalaya.kidknowledge.network.QxtRetrofitManager

import io.reactivex.Observable

class Specials {
    companion object {
        const val MODEL_TYPE_SPECIALS = 8 // 专辑容器类型
        const val RESOURCE_TYPE_SPECIAL = 13 // 专辑类型

        fun requestSpecials(): Observable<Specials> {
            return QxtRetrofitManager.getInstance()
                .getServerApi()
                .getModuleData(MODEL_TYPE_SPECIALS)
                .map latest@{
                    var specials = Specials()

                    var json = it.response.body()

                    var ret = json?.get("ret")?.asInt
                    // A null body, a missing ret or any ret other than 0 all throw; only ret 0 is
                    // parsed.
                    if (json == null || ret == null || ret != 0)
                        throw (IllegalStateException("服务器异常"))

                    var data = json.getAsJsonObject("data")

                    specials.title = data.get("title")?.asString
                    var modules = data.get("data")?.asJsonArray

                    // A missing data array gives size 0, so the result keeps the title with an
                    // empty list.
                    var size = modules?.size() ?: 0
                    for (index in 0 until size) {
                        var module = modules?.get(index)?.asJsonObject

                        // 遇到非专辑类型的条目即停止解析
                        var type = module?.get("type")?.asInt
                        if (type == null || type != RESOURCE_TYPE_SPECIAL)
                            break

                        var item = module!!.getAsJsonObject("item")

                        var iconStr = item.get("rectCover")?.asString
                        // A missing rectCover leaves icon null, and a missing title becomes an
                        // empty string.
                        var icon = if (iconStr != null) Uri.parse(iconStr) else null
                        var titleStr = item.get("title")?.asString ?: ""
                        var id = item.get("listId")?.asLong
                        // With entry types 13, 13, 8, 13, only the first two are added; a missing
                        // listId also ends the loop, keeping the entries already added.
                        if (id == null) {
                            break
                        }

                        specials.value.add(Special(icon, titleStr, id))
                    }

                    return@latest specials
                }
        }
    }

    var title: String? = null
    /**
     * requestSpecials appends entries here in server order.
     */
    val value = mutableListOf<Special>()

    class Special(
        var icon: Uri?,
        var title: String,
        // 专辑id
        val id: Long
    )
}
