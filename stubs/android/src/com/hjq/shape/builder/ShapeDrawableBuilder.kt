// Stand-in for the shape view library (not served): builds a view's rounded, solid background.
package com.hjq.shape.builder

import android.graphics.drawable.GradientDrawable
import android.view.View

class ShapeDrawableBuilder(private val view: View) {
    private var solidColor = 0
    private var radius = 0f

    fun setSolidColor(color: Int): ShapeDrawableBuilder {
        solidColor = color
        return this
    }

    fun setRadius(radius: Float): ShapeDrawableBuilder {
        this.radius = radius
        return this
    }

    fun intoBackground() {
        view.background = GradientDrawable().apply {
            setColor(solidColor)
            cornerRadius = radius
        }
    }
}
