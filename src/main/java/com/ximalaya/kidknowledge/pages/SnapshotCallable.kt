/*
 * Draws a view into a new bitmap padded by 10 dp of width and 50 dp of height over a fixed
 * background color, offset by half the padding so the view sits centered.
 */
package com.ximalaya.kidknowledge.pages

import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.view.View
import com.ximalaya.ting.android.kidknowledge.basiccore.utils.DensityUtils
import java.util.concurrent.Callable

internal class SnapshotCallable(private val view: View) : Callable<Bitmap> {

    override fun call(): Bitmap {
        return captureSnapshot()
    }

    private fun captureSnapshot(): Bitmap {
        // If dp2px(10f) is 20 and dp2px(50f) is 100, a 300x400 view yields a 320x500 bitmap drawn
        // at offset (10, 50).
        val bitmapHeight = view.height + DensityUtils.dp2px(view.context, 50f)
        val bitmap = Bitmap.createBitmap(view.width + DensityUtils.dp2px(view.context, 10f), bitmapHeight, Bitmap.Config.ARGB_8888)
        val canvas = Canvas(bitmap)

        var paint = Paint()
        paint.isDither = true
        paint.isAntiAlias = true
        canvas.drawPaint(paint)
        canvas.drawColor(Color.parseColor("#F5F6F7"))
        canvas.translate((DensityUtils.dp2px(view.context, 10f) / 2).toFloat(), (DensityUtils.dp2px(view.context, 50f) / 2).toFloat())
        view.draw(canvas)

        return bitmap
    }
}
