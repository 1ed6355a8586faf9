package com.ximalaya.kidknowledge.pages.qrcode

import android.app.Activity
import android.graphics.Point
import android.hardware.Camera

/**
 * Screen and camera sizes for the scan page: the preview size is the largest one the camera
 * supports that fits the screen's pixel count, else the camera's current one.
 */
class CameraConfig(activity: Activity, camera: Camera) {
    val screenResolution: Point = Point().also { activity.windowManager.defaultDisplay.getSize(it) }
    val previewSize: Point
    val cameraResolution: Point

    init {
        val parameters = camera.parameters
        val screenPixels = screenResolution.x * screenResolution.y
        val best = parameters.supportedPreviewSizes
            ?.filter { it.width * it.height <= screenPixels }
            ?.maxByOrNull { it.width * it.height }
        previewSize = if (best != null) Point(best.width, best.height)
            else Point(parameters.previewSize.width, parameters.previewSize.height)
        cameraResolution = previewSize
    }
}
