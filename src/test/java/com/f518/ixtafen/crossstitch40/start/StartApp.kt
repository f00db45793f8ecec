package com.f518.ixtafen.crossstitch40.start

import android.app.Activity
import android.app.Dialog
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.TextView
import com.f518.ixtafen.crossstitch40.sync.ConfigSync
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowDialog
import java.io.File
import java.time.Duration

/**
 * The start command (README): starts the manifest's launcher activity under Robolectric and follows
 * the program for start.seconds seconds of its clock, answering the policy consent and the
 * real-name check as a player who accepts them. Each screen and dialog it comes to is printed
 * (visible ids and texts) and drawn to target/start/NN-name.png.
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class StartApp {
    private val app = RuntimeEnvironment.getApplication()
    /**
     * Cleared on every run so numbering starts at 01 and no old pictures are left.
     */
    private val out = File("target/start").apply { deleteRecursively(); mkdirs() }
    private var shots = 0

    @Test
    fun start() {
        // Nothing on the way may reach a server the code names.
        ConfigSync.contentBaseUrl = "http://127.0.0.1:9/"
        ConfigSync.pixelsBaseUrl = "http://127.0.0.1:9/"
        val launch = app.packageManager.getLaunchIntentForPackage(app.packageName)!!
        var activity = start(launch)
        val answered = HashSet<Dialog>()
        // Steps of 100 ms: the default of 8 seconds gives 80 steps.
        val steps = (System.getProperty("start.seconds") ?: "8").toLong() * 10
        for (step in 0 until steps) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100))
            // Real time for background threads, so their results are posted before the next step.
            Thread.sleep(20)
            // Any activity the current one starts is built and followed from then on.
            shadowOf(activity).nextStartedActivity?.let { activity = start(it) }
            for (dialog in ShadowDialog.getShownDialogs()) {
                // getShownDialogs keeps listing old dialogs; the set makes sure each is shown and
                // answered once.
                if (!dialog.isShowing || !answered.add(dialog)) continue
                show(dialog.window!!.decorView, "dialog")
                // Only a positive button reading Accept or Verify is clicked; any other dialog is
                // left open.
                dialog.findViewById<Button>(android.R.id.button1)?.takeIf { it.text in listOf("Accept", "Verify") }?.performClick()
            }
        }
        show(activity.window.decorView, activity.javaClass.simpleName)
    }

    private fun start(intent: Intent): Activity {
        val activityClass = Class.forName(intent.component!!.className).asSubclass(Activity::class.java)
        val activity = Robolectric.buildActivity(activityClass, intent).setup().get()
        // Runs work posted during setup before the first picture is taken.
        shadowOf(Looper.getMainLooper()).idle()
        show(activity.window.decorView, activityClass.simpleName)
        return activity
    }

    /** Prints the visible ids and texts of the tree and draws it to a PNG. */
    private fun show(root: View, name: String) {
        // For example, the third picture of MainActivity is 03-MainActivity.png.
        val file = File(out, "%02d-%s.png".format(++shots, name))
        println("== $name (${file.path})")
        print(root, "")
        // A view not laid out has zero size, and createBitmap rejects that, so it is only printed.
        if (root.width > 0 && root.height > 0) {
            val bitmap = Bitmap.createBitmap(root.width, root.height, Bitmap.Config.ARGB_8888)
            // A dark background keeps transparent parts visible in the picture.
            bitmap.eraseColor(Color.DKGRAY)
            root.draw(Canvas(bitmap))
            file.outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
        }
    }

    private fun print(view: View, indent: String) {
        if (!view.isShown) return
        // NO_ID is -1. Ids made at runtime have no entry name, and the lookup throws for them.
        val id = if (view.id > 0) runCatching { view.resources.getResourceEntryName(view.id) }.getOrNull() else null
        val text = (view as? TextView)?.text?.takeIf { it.isNotEmpty() }
        if (id != null || text != null) println("$indent${view.javaClass.simpleName}${id?.let { " #$it" } ?: ""}${text?.let { " \"$it\"" } ?: ""}")
        if (view is ViewGroup) for (i in 0 until view.childCount) print(view.getChildAt(i), "$indent  ")
    }
}
