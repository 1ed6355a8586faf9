/*
 * Holds an OkHttp request together with its response under a numeric id.
 */
package com.ximalaya.kidknowledge.utils.cache

import okhttp3.Request
import okhttp3.Response

data class Cache(val id: Long, val req: Request, val res: Response)
