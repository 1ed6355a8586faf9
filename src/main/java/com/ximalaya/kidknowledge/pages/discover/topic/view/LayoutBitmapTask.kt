/*
 * Renders a LinearLayout that has already been laid out into a new bitmap with a light gray margin
 * around it. call() simply delegates to drawToBitmap. The bitmap is 10 dp wider and 50 dp taller
 * than the layout. The layout is shifted by half of each amount, so the margin is split between
 * opposite sides.
 */
package com.ximalaya.kidknowledge.pages.discover.topic.view

import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.widget.LinearLayout
import com.ximalaya.kidknowledge.utils.dpToPxRounded
import java.util.concurrent.Callable

class LayoutBitmapTask(val layout: LinearLayout) : Callable<Bitmap> {
    override fun call(): Bitmap {
        return drawToBitmap()
    }

    fun drawToBitmap(): Bitmap {
        // Worked numbers: if 10 dp rounds to 20 px and 50 dp to 100 px, a 300 x 400 layout yields
        // a 320 x 500 bitmap with the layout drawn at (10, 50).
        val space = 50.dpToPxRounded()
        val bitmap = Bitmap.createBitmap(
            layout.width + 10.dpToPxRounded(), layout.height + space,
            Bitmap.Config.ARGB_8888
        )
        val canvas = Canvas(bitmap)
        val paint = Paint()
        paint.isDither = true
        paint.isAntiAlias = true
        canvas.drawPaint(paint)
        canvas.drawColor(Color.parseColor("#F5F6F7"))
        // Integer halving: an odd pixel margin such as 25 puts 12 on the left or top and leaves 13
        // on the opposite side.
        canvas.translate(
            (10.dpToPxRounded() / 2).toFloat(),
            (50.dpToPxRounded() / 2).toFloat()
        )
        // Uses the layout's current width and height, so it must already be measured; a zero-size
        // layout yields only the background rectangle.
        layout.draw(canvas)
        return bitmap
    }
}
