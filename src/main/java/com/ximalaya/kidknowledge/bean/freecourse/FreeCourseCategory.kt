/*
 * Fetches free-course categories from the server and turns the JSON reply into FreeCourseCategory
 * objects. The ret code is checked before the data array is read, so a server error ends the
 * Observable with an error.
 */
package com.ximalaya.kidknowledge.bean.freecourse

import android.util.Log

import com.google.gson.JsonObject
import com.ximalaya.kidknowledge.network.QxtRetrofitManager
import com.ximalaya.kidknowledge.network.error.ServerErrorCode
import com.ximalaya.kidknowledge.network.error.ServerErrorWrapperException

import io.reactivex.Observable

class FreeCourseCategory(val id: Long, val name: String?) {

    companion object {
        val TAG = FreeCourseCategory::class.java.simpleName
        const val FREE_COURSE_CATEGORY_TYPE = 1

        fun requestFreeCourseCategory(): Observable<List<FreeCourseCategory>> {
            return QxtRetrofitManager
                    .getInstance()
                    .serverApi
                    .getCommCategories(FREE_COURSE_CATEGORY_TYPE)
                    .map {
                        val categoryList = mutableListOf<FreeCourseCategory>()
                        // This must run before data is read, because a non-zero ret throws here
                        // and RxJava passes the exception to the subscriber's onError.
                        parseJsonRet(it)
                        // If an entry is not an object or lacks categoryId or categoryName, the
                        // code logs it and skips it, so the list can be shorter than data.
                        it["data"].asJsonArray.forEach {
                            try {
                                with(it.asJsonObject) {
                                    val id = get("categoryId").asLong
                                    val name = get("categoryName").asString
                                    categoryList += FreeCourseCategory(id, name)
                                }
                            } catch (e: Exception) {
                                Log.e(TAG, Log.getStackTraceString(e))
                            }
                        }
                        categoryList
                    }
        }

        /**
         * 检查返回码, 非 0 时抛出对应的异常
         */
        private fun parseJsonRet(jsonObject: JsonObject) {
            val ret = jsonObject.get("ret").asInt
            if (ret != 0) {
                val errorCode = ServerErrorCode.getErrorByCode(ret)
                // A known code gives a ServerErrorWrapperException carrying ret and msg. Any other
                // non-zero ret gives an IllegalArgumentException.
                throw if (errorCode != null) {
                    ServerErrorWrapperException(ret, jsonObject.get("msg")?.asString, errorCode)
                } else {
                    IllegalArgumentException(jsonObject.get("msg").asString)
                }
            }
        }
    }
}
