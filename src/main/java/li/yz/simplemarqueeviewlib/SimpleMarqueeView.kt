/*
 * Draws one line of text and, when the text is wider than the space between its horizontal
 * paddings, scrolls it left in an endless loop with faded edges. setText stores the text, stops
 * any animation and posts the layout-dependent steps (gradients, text width, overflow flag,
 * restart), so they can read the view's width. restartScroll resets the offset and, only when
 * overflow is set, starts a ValueAnimator whose updates move scrollOffset and whose end listener
 * calls restartScroll again, with a pause of delay between passes. onDraw reads scrollOffset,
 * overflow and the gradients, and cancelScrollAnimation is where the animator is torn down.
 */
package li.yz.simplemarqueeviewlib

import android.animation.Animator
import android.animation.ValueAnimator
import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.LinearGradient
import android.graphics.Paint
import android.graphics.Rect
import android.graphics.Shader
import android.graphics.Typeface
import android.graphics.drawable.ColorDrawable
import android.text.TextPaint
import android.util.AttributeSet
import android.view.View
import android.view.animation.LinearInterpolator
import kotlin.math.abs

class SimpleMarqueeView @JvmOverloads constructor(
        context: Context,
        attrs: AttributeSet?,
        defStyleAttr: Int = 0
) : View(context, attrs, defStyleAttr) {
    private val shadowPaint by lazy { Paint() }
    /**
     * Lazy, so the colour, size and typeface are read once, on first use in measureTextWidth after
     * initAttributes has set them; later changes to those fields would not reach the paint.
     */
    private val textPaint by lazy { TextPaint().apply {
        color = textColor
        textSize = this@SimpleMarqueeView.textSize
        typeface = this@SimpleMarqueeView.typeface
        isAntiAlias = true
    } }
    var text = ""
        private set
    private var textColor = Color.parseColor("#000000")
    private var textSize = 33f
    private var typeface = Typeface.DEFAULT
    /**
     * Milliseconds per pixel of scroll: textWidth 400 plus marginText 200 at speed 12 gives a 7200
     * ms pass.
     */
    private var speed = 12L
    /**
     * Start delay in milliseconds before every pass, the first included.
     */
    private var delay = 1500L
    // 1: text starts at the left edge; otherwise it is centred while it fits
    private var gravity = 1
    // 1 when the text is wider than the available space and has to scroll
    private var overflow = 0
    private var textWidth = 0
    private var shadowWidth = 0f
    /**
     * Gap in pixels between the end of one copy of the text and the start of the next.
     */
    private var marginText = 0f
    private var animator: ValueAnimator? = null
    /**
     * Pixels the text has moved left, from 0 up to textWidth + marginText.
     */
    private var scrollOffset = 0
    private var startGradient: LinearGradient? = null
    private var endGradient: LinearGradient? = null
    private var density = 2f
    private var scaledDensity = 2f
    private val clipRect = Rect()

    init {
        initAttributes(context, attrs, defStyleAttr)
    }

    /**
     * Setting the same visibility is passed through without side effects; becoming VISIBLE forces
     * setText with the current text so width and animation are recomputed, and any other value
     * stops the scroll.
     */
    override fun setVisibility(visibility: Int) {
        if (getVisibility() == visibility) {
            super.setVisibility(visibility)
            return
        }

        super.setVisibility(visibility)

        if (visibility == View.VISIBLE) {
            setText(text, true)
        } else {
            cancelScrollAnimation()
        }
    }

    fun setText(text: String, force: Boolean = false) {
        // Equal text is ignored unless force is set; because text starts empty, an empty initial
        // text never posts any work.
        if (text == this.text && !force) return
        this.text = text
        cancelScrollAnimation()
        post {
            if (visibility == View.VISIBLE) {
                // measureTextWidth must run before updateOverflow, which compares textWidth with
                // the width.
                updateGradients()
                measureTextWidth()
                updateOverflow()
                restartScroll()
            }
        }
    }

    fun pauseScroll() {
        // During startDelay the animator does not report running, so a pause then has no effect.
        animator?.takeIf { it.isRunning }?.pause()
    }

    fun resumeScroll() {
        animator?.resume()
    }

    private fun restartScroll() {
        scrollOffset = 0
        if (overflow == 0) {
            invalidate()
        } else {
            invalidate()
            startScrollAnimation()
        }
    }

    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        cancelScrollAnimation()
    }

    private fun cancelScrollAnimation() {
        animator?.let {
            // Listeners go first: cancelling ends the pass, and its end listener would start another.
            it.removeAllListeners()
            it.cancel()
        }
        animator = null
        scrollOffset = 0
    }

    private fun updateOverflow() {
        // Width 300 with paddings 10 and 10 and textWidth 290 gives 310 > 300, so overflow is 1.
        overflow = if (paddingStart + textWidth + paddingEnd > width) 1 else 0
    }

    override fun onDraw(canvas: Canvas?) {
        super.onDraw(canvas)
        // Baseline centres a box of textSize height and moves down by textSize, less 1sp: height
        // 60, textSize 33, scaledDensity 2 gives 13.5 + 33 - 2 = 44.5.
        val textStartY = (height - textSize) / 2f + textSize - spToPx(1f)
        val secondTextX: Float
        // Scrolling or left gravity starts at paddingStart minus the offset; otherwise the text is
        // centred in the content area, e.g. width 300, paddings 10, textWidth 180 gives 60.
        val startTextX = if (overflow == 1 || gravity == 1) {
            -scrollOffset + paddingStart.toFloat()
        } else {
            (width - paddingStart - paddingEnd - textWidth) / 2f + paddingStart
        }
        clipRect.left = paddingStart
        clipRect.top = paddingTop
        clipRect.right = width - paddingEnd
        clipRect.bottom = height - paddingBottom
        // Clipping keeps both copies and the fade bands inside the padded area.
        canvas?.clipRect(clipRect)
        canvas?.drawText(text, startTextX, textStartY, textPaint)

        if (overflow == 1) {
            // second copy follows the first so the scroll loops seamlessly
            secondTextX = startTextX + textWidth + marginText
            canvas?.drawText(text, secondTextX, textStartY, textPaint)
            // The left fade is drawn only while the animator runs and the first copy still covers
            // the left edge, so during the start delay the text's start is not faded.
            if (abs(startTextX) < textWidth - paddingStart && animator?.isRunning == true) {
                startGradient?.let {
                    shadowPaint.shader = startGradient
                    canvas?.drawRect(
                            paddingStart.toFloat(),
                            0f,
                            paddingStart + shadowWidth,
                            height.toFloat(),
                            shadowPaint
                    )
                }
            }
            // The right fade is drawn whenever the text overflows, including during the start
            // delay.
            endGradient?.let {
                shadowPaint.shader = endGradient
                canvas?.drawRect(
                        width.toFloat() - paddingEnd - shadowWidth,
                        0f,
                        width.toFloat() - paddingEnd,
                        height.toFloat(),
                        shadowPaint
                )
            }
        }
    }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec)
        val width = MeasureSpec.getSize(widthMeasureSpec)
        // For wrap_content height the view is the text size plus top and bottom padding of at
        // least 3dp each: textSize 33 at density 2 gives 33 + 6 + 6 = 45; width is taken from the
        // spec whatever its mode.
        if (MeasureSpec.getMode(heightMeasureSpec) == MeasureSpec.AT_MOST) {
            val defaultVerticalPadding = dpToPx(3f)
            val finalPaddingTop =
                    if (paddingTop < defaultVerticalPadding) defaultVerticalPadding else paddingTop
            val finalPaddingBottom =
                    if (paddingBottom < defaultVerticalPadding) defaultVerticalPadding else paddingBottom
            setMeasuredDimension(width, (textSize + finalPaddingTop + finalPaddingBottom).toInt())
        }
    }


    private fun initAttributes(context: Context, attrs: AttributeSet?, defStyleAttr: Int) {
        val res = context.applicationContext.resources
        density = res.displayMetrics.density
        scaledDensity = res.displayMetrics.scaledDensity
        // defStyleAttr is passed as both the default style attribute and the default style
        // resource.
        val a =
                context.obtainStyledAttributes(attrs, R.styleable.SimpleMarqueeView, defStyleAttr, defStyleAttr)
        textSize =
                a.getDimension(R.styleable.SimpleMarqueeView_textSize, spToPx(12f).toFloat())
        textColor = a.getColor(R.styleable.SimpleMarqueeView_textColor, Color.parseColor("#000000"))
        // Values other than 1 to 4 keep the typeface already held.
        typeface = when (a.getInt(R.styleable.SimpleMarqueeView_textStyle, 1)) {
            1 -> Typeface.DEFAULT
            2 -> Typeface.DEFAULT_BOLD
            3 -> Typeface.defaultFromStyle(Typeface.ITALIC)
            4 -> Typeface.defaultFromStyle(Typeface.BOLD_ITALIC)
            else -> typeface
        }
        val text = a.getString(R.styleable.SimpleMarqueeView_text) ?: ""
        shadowWidth = a.getDimension(R.styleable.SimpleMarqueeView_shadow_width, dpToPx(14f).toFloat())
        marginText = a.getDimension(R.styleable.SimpleMarqueeView_margin_txt, dpToPx(133f).toFloat())
        speed = a.getInt(R.styleable.SimpleMarqueeView_speed, 12).toLong()
        delay = a.getInt(R.styleable.SimpleMarqueeView_delay, 1500).toLong()
        gravity = a.getInt(R.styleable.SimpleMarqueeView_gravity, 1)
        a.recycle()
        setText(text)
    }

    private fun startScrollAnimation() {
        cancelScrollAnimation()
        // One pass moves the text exactly one period, so at the end the second copy sits where the
        // first began and restarting at 0 looks seamless.
        animator = ValueAnimator.ofInt(0, (textWidth + marginText).toInt()).apply {
            duration = ((textWidth + marginText) * speed).toLong()
            interpolator = LinearInterpolator()
            repeatCount = 0
            addUpdateListener {
                // If overflow was cleared meanwhile, cancelling also fires the end listener, whose
                // restartScroll then only redraws because overflow is 0.
                if (overflow == 0) {
                    it.cancel()
                    scrollOffset = 0
                } else {
                    scrollOffset = it.animatedValue as Int
                }
                invalidate()
            }
            addListener(object : Animator.AnimatorListener {
                override fun onAnimationEnd(animation: Animator?) {
                    // Each end builds a fresh animator through restartScroll, which keeps the loop
                    // going.
                    restartScroll()
                }

                override fun onAnimationCancel(animation: Animator?) {
                }

                override fun onAnimationRepeat(animation: Animator?) {
                }

                override fun onAnimationStart(animation: Animator?) {
                }
            })
        }
        animator?.startDelay = delay
        animator?.start()
    }

    private fun updateGradients() {
        val bgDrawable = background
        // Fades exist only over a ColorDrawable background; with any other background, or
        // shadowWidth of 0 or less, the previous gradients stay, which are null until first set,
        // so no fades are drawn.
        if (bgDrawable is ColorDrawable) {
            val backgroundColor = bgDrawable.color
            // Both colours come from the background colour: fully opaque, then fully transparent,
            // so the band fades the text into the background.
            val startColorDrawable = ColorDrawable(backgroundColor).apply { alpha = 255 }
            val startColor = startColorDrawable.color
            startColorDrawable.alpha = 0
            val endColor = startColorDrawable.color
            if (shadowWidth > 0) {
                startGradient = LinearGradient(
                        paddingStart.toFloat(),
                        0f,
                        paddingStart + shadowWidth,
                        0f,
                        startColor,
                        endColor,
                        Shader.TileMode.CLAMP
                )
                // Mirrors the start gradient: transparent on its inner side, opaque at the right
                // content edge.
                endGradient = LinearGradient(
                        width.toFloat() - paddingEnd - shadowWidth,
                        0f,
                        width.toFloat() - paddingEnd,
                        0f,
                        endColor,
                        startColor,
                        Shader.TileMode.CLAMP
                )
            }
        }
    }

    private fun measureTextWidth() {
        this.textWidth = textPaint.measureText(text).toInt()
    }

    private fun dpToPx(dipValue: Float): Int {
        // Adds 0.5 before truncating to round: 14dp at density 2 gives 28.5, stored as 28.
        return (dipValue * density + .5f).toInt()
    }

    private fun spToPx(spValue: Float): Int {
        return (spValue * scaledDensity + .5f).toInt()
    }
}
