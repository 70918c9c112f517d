/*
 * Draws a filled oval in one colour with white, centred text on top. The size, font size and case
 * are set on a Builder, and buildRound fixes them into a new drawable. The oval comes from
 * ShapeDrawable's own paint, and the text is drawn after it so it sits on top.
 */
package com.meltarix.portal.mail.maillist.ui.contactview

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.drawable.ShapeDrawable
import android.graphics.drawable.shapes.OvalShape
import android.util.TypedValue
import java.util.Locale

/** A round badge with a letter in it. A size of -1 fills the bounds it is given. */
class TextDrawable private constructor(
    private val text: String,
    color: Int,
    private val width: Int,
    private val height: Int,
    fontSize: Float,
) : ShapeDrawable(OvalShape()) {

    private val textPaint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
        this.color = Color.WHITE
        textAlign = Paint.Align.CENTER
        textSize = fontSize
    }

    init {
        paint.color = color
    }

    override fun draw(canvas: Canvas) {
        super.draw(canvas)
        // Subtracting half of descent plus ascent (ascent is negative) lowers the baseline, so the
        // middle of the glyphs sits at the centre of the bounds rather than their baseline.
        canvas.drawText(text, bounds.exactCenterX(), bounds.exactCenterY() - (textPaint.descent() + textPaint.ascent()) / 2, textPaint)
    }

    override fun getIntrinsicWidth(): Int = width

    override fun getIntrinsicHeight(): Int = height

    class Builder internal constructor(context: Context) {
        private var width = -1
        private var height = -1
        /**
         * Defaults to 16 sp converted to pixels with the display metrics; fontSize(Int) replaces
         * this with a raw pixel value.
         */
        private var fontSize = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 16f, context.resources.displayMetrics)
        private var upperCase = false

        fun beginConfig() = this
        fun endConfig() = this
        fun width(width: Int) = apply { this.width = width }
        fun height(height: Int) = apply { this.height = height }
        fun fontSize(size: Int) = apply { fontSize = size.toFloat() }
        fun toUpperCase() = apply { upperCase = true }

        fun buildRound(text: String, color: Int): TextDrawable =
            TextDrawable(if (upperCase) text.uppercase(Locale.getDefault()) else text, color, width, height, fontSize)
    }

    companion object {
        @JvmStatic
        fun builder(context: Context) = Builder(context)
    }
}
