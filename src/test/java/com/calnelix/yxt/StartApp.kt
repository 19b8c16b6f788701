/*
 * The single test drives real startup. open builds each started activity from its intent, and the
 * shared activity variable always holds the newest one. idle pumps the main looper against
 * wall-clock time so that server replies from other threads are delivered. The chase ends once a
 * wait passes with no new start. Finally, texts collects the visible strings for printing, and
 * snapshot paints the activity and any showing dialog into one bitmap.
 */
package com.calnelix.yxt

import android.app.Activity
import android.app.Dialog
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Canvas
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.TextView
import app.school.AppConfig
import com.calnelix.yxt.ui.activity.GuideActivity
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowDialog
import java.io.File
import java.io.FileOutputStream
import java.time.Duration

/**
 * The start command: runs the school's server replacement on 127.0.0.1, points the app's server
 * setting at it, launches the app from its launcher intent, agrees to the consent dialog, follows
 * the screens the app opens, then prints the screen that shows and writes it to
 * app/target/start-screen.png. On a clean install that screen is the guide.
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class StartApp {

    private val app = RuntimeEnvironment.getApplication()

    @Test
    fun start() {
        // Must be set before the launch, so the very first startup requests already go to the
        // local server.
        AppConfig.instance.serverUrl = TestServer.server.baseUrl
        val launch = app.packageManager.getLaunchIntentForPackage(app.packageName)!!
        var activity = open(launch)
        // Assumes the consent dialog is the latest dialog right after launch; if none was shown,
        // the !! on its window fails.
        val consent = ShadowDialog.getLatestDialog()
        println("consent: " + texts(consent.window!!.decorView).joinToString(" | "))
        consent.findViewById<View>(R.id.tv_ui_confirm).performClick()
        while (true) {
            idle(2500)
            // nextStartedActivity consumes each recorded intent, so every start is followed
            // exactly once. A 2.5-second wait with no new start ends the loop.
            val next = shadowOf(activity).nextStartedActivity ?: break
            activity = open(next)
        }
        // A dialog counts only while it is still showing; a dismissed one is ignored.
        val dialog = ShadowDialog.getLatestDialog()?.takeIf { it.isShowing }
        println("screen: " + activity.javaClass.name)
        println("texts: " + texts(activity.window.decorView).joinToString(" | "))
        dialog?.let { println("dialog: " + texts(it.window!!.decorView).joinToString(" | ")) }
        val png = File("target/start-screen.png")
        FileOutputStream(png).use { snapshot(activity, dialog).compress(Bitmap.CompressFormat.PNG, 100, it) }
        println("png: " + png.absolutePath)
        // The assertion comes last, so the printout and the picture exist even when the wrong
        // screen showed.
        assertEquals(GuideActivity::class.java, activity.javaClass)
    }

    private fun open(intent: Intent): Activity {
        // Only the component's class name is used; an intent without a component fails at the !!.
        val type = Class.forName(intent.component!!.className).asSubclass(Activity::class.java)
        return Robolectric.buildActivity(type, intent).setup().get()
    }

    private fun idle(ms: Long) {
        val end = System.currentTimeMillis() + ms
        while (System.currentTimeMillis() < end) {
            // Each pass runs 100 ms of looper time but sleeps only 20 ms, so looper time runs
            // ahead of wall time while replies get a chance to arrive.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100))
            Thread.sleep(20)
        }
    }

    /** The texts a user sees: shown text views (an empty input shows its hint in brackets). */
    private fun texts(view: View): List<String> {
        // A hidden view contributes nothing, and neither do its children.
        if (!view.isShown) return emptyList()
        // Children are visited by index, so the texts come out in child order.
        if (view is ViewGroup) return (0 until view.childCount).flatMap { texts(view.getChildAt(it)) }
        if (view !is TextView) return emptyList()
        return when {
            view.text.isNotBlank() -> listOf(view.text.toString())
            view is EditText && !view.hint.isNullOrBlank() -> listOf("[${view.hint}]")
            else -> emptyList()
        }
    }

    private fun snapshot(activity: Activity, dialog: Dialog?): Bitmap {
        val root = activity.window.decorView
        // coerceAtLeast(1) keeps createBitmap from being given a zero size when the window was
        // never laid out.
        val bitmap = Bitmap.createBitmap(root.width.coerceAtLeast(1), root.height.coerceAtLeast(1), Bitmap.Config.ARGB_8888)
        val canvas = Canvas(bitmap)
        root.draw(canvas)
        // A half-transparent black wash dims the activity before the dialog is drawn over it at
        // the origin.
        dialog?.window?.decorView?.let { canvas.drawColor(0x80000000.toInt()); it.draw(canvas) }
        return bitmap
    }
}
