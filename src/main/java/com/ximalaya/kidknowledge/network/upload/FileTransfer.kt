/*
 * Pairs a transfer file with optional start, progress-percent, error and finish callbacks, each
 * null until assigned.
 */
package com.ximalaya.kidknowledge.network.upload

import java.io.File
import java.lang.reflect.Type

/**
 * 封装，文件下载/上传，进度，异常
 */
class FileTransfer<out T : File>(val file: T) : Type {
    var onStart: ((File) -> Unit)? = null
    var onError: ((File, Exception) -> Unit)? = null
    var onProgress: ((File, Int) -> Unit)? = null
    var onFinish : ((File )->Unit)? = null
}
