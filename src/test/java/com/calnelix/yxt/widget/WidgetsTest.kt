/*
 * Robolectric tests with native graphics, so drawing lands in real bitmaps. They check that
 * CodeView's text paint follows a size and bold flag set after construction, that hiding a
 * scrolling marquee removes its animation, that the check badge drawn at alpha 128 leaves a pixel
 * below opaque, and that ImagePlaneCopier sizes its output to each frame. frame() builds the fake
 * YUV_420_888 images for that last test from three BytesPlane byte arrays.
 */
package com.calnelix.yxt.widget

import android.animation.AnimationHandler
import android.app.Activity
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.ImageFormat
import android.graphics.Paint
import android.graphics.Rect
import android.media.Image
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import imaging.yuv.ImagePlaneCopier
import li.yz.simplemarqueeviewlib.SimpleMarqueeView
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowChoreographer
import ui.icon.CheckBadgeDrawable
import java.nio.ByteBuffer
import java.time.Duration

/** Drawn parts: the code cells, the marquee, the check badge, and the camera frame copy. */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class WidgetsTest {

    private val activity = Robolectric.buildActivity(Activity::class.java).setup().get()

    @Test
    fun codeViewDrawsDigitsAtTheSizeAndWeightSetLater() {
        val code = CodeView(activity)
        code.setTextSizeValue(80f)
        code.setBoldText(true)
        // The paint is read by reflection from the private field textPaint, so renaming that field
        // breaks this test at run time rather than at compile time.
        val paint = CodeView::class.java.getDeclaredField("textPaint").apply { isAccessible = true }.get(code) as Paint
        assertEquals(80f, paint.textSize)
        assertTrue(paint.isFakeBoldText)
    }

    @Test
    fun aHiddenMarqueeLeavesNoScrollRunning() {
        ShadowChoreographer.setPaused(true) // frames only as the clock moves, so a running pass does not spin idle()
        val marquee = SimpleMarqueeView(activity, null)
        activity.setContentView(marquee, ViewGroup.LayoutParams(10, 60))
        val running = AnimationHandler.getAnimationCount()
        marquee.setText("A notice much wider than the marquee, so it has to scroll")
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100)) // a frame lays the view out, then the text is measured
        assertEquals(running + 1, AnimationHandler.getAnimationCount())
        marquee.visibility = View.GONE
        // No looper idling happens between hiding and this check, so the visibility change itself
        // must remove the scroll animation.
        assertEquals(running, AnimationHandler.getAnimationCount())
    }

    @Test
    fun theBadgeDrawsAtItsAlpha() {
        val badge = CheckBadgeDrawable(activity)
        badge.setBounds(0, 0, 90, 90)
        badge.alpha = 128
        // A newly created ARGB_8888 bitmap starts fully transparent, so the sampled pixel's alpha
        // comes only from what the badge draws.
        val bitmap = Bitmap.createBitmap(90, 90, Bitmap.Config.ARGB_8888)
        badge.draw(Canvas(bitmap))
        assertTrue(Color.alpha(bitmap.getPixel(45, 20)) < 255)
    }

    private class BytesPlane(private val bytes: ByteArray, private val rowStride: Int) : Image.Plane() {
        override fun getRowStride() = rowStride
        override fun getPixelStride() = 1
        override fun getBuffer(): ByteBuffer = ByteBuffer.wrap(bytes)
    }

    /** A [size]×[size] YUV 4:2:0 frame: luma 0, 1, 2 … then U bytes from 100 and V bytes from 200. */
    private fun frame(size: Int) = object : Image() {
        // 4:2:0 halves chroma in both directions, so a 4×4 frame gets 2×2 U and V planes of four
        // bytes each, with a row stride of 2.
        val half = size / 2
        override fun getFormat() = ImageFormat.YUV_420_888
        override fun getWidth() = size
        override fun getHeight() = size
        override fun getTimestamp() = 0L
        override fun getTransform() = 0
        override fun getScalingMode() = 0
        override fun getCropRect() = Rect(0, 0, size, size)
        override fun getPlanes(): Array<Image.Plane> = arrayOf(
            BytesPlane(ByteArray(size * size) { it.toByte() }, size),
            BytesPlane(ByteArray(half * half) { (100 + it).toByte() }, half),
            BytesPlane(ByteArray(half * half) { (200 + it).toByte() }, half))
        override fun close() {}
    }

    @Test
    fun aLargerFrameGetsABufferOfItsOwnSize() {
        // A 2×2 frame gives 4 luma bytes plus one U and one V, 6 in all. It runs first, so the 4×4
        // result below must then hold 24 bytes, not 6.
        assertEquals(6, ImagePlaneCopier.toYuvBytes(frame(2)).size)
        val nv21 = ImagePlaneCopier.toYuvBytes(frame(4))
        // The expected bytes are the 16 luma bytes 0 to 15, then the chroma interleaved V first:
        // 200, 100, 201, 101, 202, 102, 203, 103, all as signed bytes.
        val expected = ByteArray(16) { it.toByte() } + (0 until 4).flatMap { listOf((200 + it).toByte(), (100 + it).toByte()) }
        assertArrayEquals(expected, nv21)
    }
}
