package com.midarix.keepnotes

import android.os.Looper
import android.view.View
import androidx.navigation.NavController
import androidx.navigation.fragment.NavHostFragment
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf

/** Starts the app as the host does and waits for its first screen. */
private val launched = mutableListOf<org.robolectric.android.controller.ActivityController<MainActivity>>()

fun launchApp(): MainActivity {
    database()
    val activity = Robolectric.buildActivity(MainActivity::class.java).setup().also { launched += it }.get()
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

/** A user's tap, at a user's pace: the app's short delayed tasks (like the keyboard request) run too. */
fun View.click() {
    performClick()
    settle()
    shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(300))
}

/** The database is a process-wide singleton; each test's fresh app gets a fresh one. */
fun closeDatabase() {
    val field = NoteDatabase::class.java.getDeclaredField("INSTANCE")
    field.isAccessible = true
    (field.get(null) as NoteDatabase?)?.close()
    field.set(null, null)
}

/**
 * Ends a test's app: its activities are destroyed, or a later night-mode change would recreate
 * them too, and its database is closed.
 */
fun closeApp() {
    launched.forEach { if (!it.get().isDestroyed) it.pause().stop().destroy() }
    launched.clear()
    closeDatabase()
}

private var databaseApp: Any? = null

/** The app's database; one that work left over from an earlier test bound to that test's app is dropped first. */
fun database(): NoteDatabase {
    val app = org.robolectric.RuntimeEnvironment.getApplication()
    if (databaseApp !== app) { closeDatabase(); databaseApp = app }
    return NoteDatabase.getDatabase(app)
}

fun noteDao(): NoteDao = database().noteDao()

/** Room refuses the main thread, so tests reach the database from a worker, as the app does. */
fun <T> io(block: () -> T): T {
    val worker = java.util.concurrent.Executors.newSingleThreadExecutor()
    try { return worker.submit(java.util.concurrent.Callable(block)).get() } finally { worker.shutdown() }
}

/** A stored note as the app keeps one; only the fields a test cares about vary. */
fun storeNote(title: String, content: String = "", color: Int = 0, isPinned: Boolean = false, folderId: Int = 0, time: Long = 1_000L): Note {
    val note = Note(title, content, "Dec 01, 2026, 10:00 AM", "Dec 01, 2026", isPinned, color, folderId, time, time, false, 0L, false)
    note.id = io { noteDao().insert(note) }.toInt()
    return note
}

fun MainActivity.editorView(): View = currentFragment().requireView()

/** Lays a list out as a phone screen would and returns its rows. */
fun MainActivity.rows(recyclerId: Int): List<View> {
    val list = findViewById<androidx.recyclerview.widget.RecyclerView>(recyclerId)
    list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.AT_MOST))
    list.layout(0, 0, 1080, 4000)
    return (0 until list.childCount).map { list.getChildAt(it) }
}

/** Picks a tab of the bottom bar, as a tap on it does. */
fun MainActivity.tab(id: Int) {
    findViewById<com.google.android.material.bottomnavigation.BottomNavigationView>(R.id.bottom_navigation).selectedItemId = id
    settle()
}

/** The first note row on Home, once the list has one. */
fun MainActivity.homeRow(): View {
    waitFor("a note on Home") { rows(R.id.recycler_view_notes).isNotEmpty() }
    return rows(R.id.recycler_view_notes)[0]
}

fun MainActivity.listTitles(recyclerId: Int): List<String> =
    rows(recyclerId).map { it.findViewById<android.widget.TextView>(R.id.text_note_title_list).text.toString() }

/** Picks an entry of the latest PopupMenu (submenus included) by its title, ignoring the "• " mark. */
fun pickFromLatestPopup(title: String) {
    val popup = org.robolectric.shadows.ShadowPopupMenu.getLatestPopupMenu()
    fun all(m: android.view.Menu): List<android.view.MenuItem> = (0 until m.size()).map { m.getItem(it) }.flatMap { listOf(it) + (it.subMenu?.let(::all) ?: emptyList()) }
    shadowOf(popup).onMenuItemClickListener.onMenuItemClick(all(popup.menu).first { it.title.toString().removePrefix("• ") == title })
    settle()
}
