package com.midarix.keepnotes

import android.os.Looper
import android.view.View
import androidx.navigation.NavController
import androidx.navigation.fragment.NavHostFragment
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf

/** Starts the app as the host does and waits for its first screen. */
fun launchApp(): MainActivity {
    val activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
    settle()
    return activity
}

fun MainActivity.nav(): NavController =
    (supportFragmentManager.findFragmentById(R.id.nav_host_fragment_content_main) as NavHostFragment).navController

fun MainActivity.currentFragment() =
    (supportFragmentManager.findFragmentById(R.id.nav_host_fragment_content_main) as NavHostFragment)
        .childFragmentManager.primaryNavigationFragment!!

/** Runs the main looper while Room and the IO dispatcher work on their own threads. */
fun settle(rounds: Int = 10) {
    repeat(rounds) {
        shadowOf(Looper.getMainLooper()).idle()
        Thread.sleep(15)
    }
    shadowOf(Looper.getMainLooper()).idle()
}

/** Waits until the condition holds, failing after a few seconds. */
fun waitFor(what: String, condition: () -> Boolean) {
    val end = System.currentTimeMillis() + 5000
    while (System.currentTimeMillis() < end) {
        shadowOf(Looper.getMainLooper()).idle()
        if (condition()) return
        Thread.sleep(15)
    }
    throw AssertionError("Timed out waiting for $what")
}

fun View.click() { performClick(); settle() }

/** The database is a process-wide singleton; each test gets a fresh one for its fresh app. */
fun closeDatabase() {
    val field = NoteDatabase::class.java.getDeclaredField("INSTANCE")
    field.isAccessible = true
    (field.get(null) as NoteDatabase?)?.close()
    field.set(null, null)
}
