package com.midarix.keepnotes

import android.graphics.Bitmap
import android.graphics.Canvas
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import java.io.File
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.GraphicsMode

/**
 * The host's part of a start: Robolectric launches MainActivity with the app's real resources and
 * database, then this prints the texts the home screen shows and saves a screenshot of it.
 * Run with: mvn -q test -Dtest=StartApp
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class StartApp {
    @Test
    fun start() {
        val root = launchApp().window.decorView
        root.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(2220, View.MeasureSpec.EXACTLY))
        root.layout(0, 0, 1080, 2220)
        printTexts(root)
        val bitmap = Bitmap.createBitmap(1080, 2220, Bitmap.Config.ARGB_8888)
        root.draw(Canvas(bitmap))
        val file = File(System.getProperty("screenshot", "target/home.png")).absoluteFile
        file.outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
        println("Screenshot: $file")
    }

    private fun printTexts(view: View) {
        if (view.visibility != View.VISIBLE) return
        if (view is TextView && (view.text.isNotBlank() || !view.hint.isNullOrBlank())) println(view.text.ifBlank { "[${view.hint}]" })
        if (view is ViewGroup) for (i in 0 until view.childCount) printTexts(view.getChildAt(i))
    }
}
