/*
 * Robolectric tests of MainActivity start-up and bottom navigation. They check that a saved theme
 * is applied before the first screen, that the four tabs come in order, and that the FAB opens the
 * editor with the bar and FAB hidden. They also check that selecting a tab again pops a deeper
 * screen back to it. tearDown resets the process-wide night mode that the first test changes.
 */
package com.midarix.keepnotes

import android.content.Context
import android.view.View
import androidx.appcompat.app.AppCompatDelegate
import org.robolectric.RuntimeEnvironment
import com.google.android.material.bottomnavigation.BottomNavigationView
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class MainActivityTest {

    @After
    fun tearDown() {
        closeApp()
        AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_FOLLOW_SYSTEM)
    }

    @Test
    fun startShowsHomeWithTabsAndTheFabOpensTheEditor() {
        // commit so the theme is on disk before launch, where it is read.
        RuntimeEnvironment.getApplication().getSharedPreferences("app_settings", Context.MODE_PRIVATE)
            .edit().putInt("app_theme", AppCompatDelegate.MODE_NIGHT_YES).commit()
        val activity = launchApp()
        assertEquals(AppCompatDelegate.MODE_NIGHT_YES, AppCompatDelegate.getDefaultNightMode())
        assertEquals(R.id.FirstFragment, activity.nav().currentDestination!!.id)

        val bar = activity.findViewById<BottomNavigationView>(R.id.bottom_navigation)
        val tabs = (0 until bar.menu.size()).map { bar.menu.getItem(it) }
        assertEquals(listOf(R.id.FirstFragment, R.id.SecondFragment, R.id.FoldersFragment, R.id.PinnedFragment), tabs.map { it.itemId })
        assertEquals(listOf("Home", "All Notes", "Folders", "Pinned"), tabs.map { it.title.toString() })

        bar.selectedItemId = R.id.PinnedFragment
        settle()
        assertEquals(R.id.PinnedFragment, activity.nav().currentDestination!!.id)

        val fab = activity.findViewById<View>(R.id.fab)
        fab.click()
        assertEquals(R.id.NoteEditorFragment, activity.nav().currentDestination!!.id)
        // The editor screen hides both the FAB and the bottom bar.
        assertEquals(View.GONE, fab.visibility)
        assertEquals(View.GONE, bar.visibility)
    }

    @Test
    fun reselectingATabPopsBackToIt() {
        // One folder gives the list a row to tap.
        io { database().folderDao().insert(Folder(name = "Work")) }
        val activity = launchApp()
        val bar = activity.findViewById<BottomNavigationView>(R.id.bottom_navigation)
        bar.selectedItemId = R.id.FoldersFragment
        waitFor("folder row") { activity.rows(R.id.recycler_view_folders).isNotEmpty() }
        // The tap navigates to SecondFragment while the Folders tab stays selected.
        activity.rows(R.id.recycler_view_folders)[0].click()
        assertEquals(R.id.SecondFragment, activity.nav().currentDestination!!.id)
        // Selecting the already selected tab pops back to FoldersFragment instead of staying on
        // SecondFragment.
        bar.selectedItemId = R.id.FoldersFragment
        settle()
        assertEquals(R.id.FoldersFragment, activity.nav().currentDestination!!.id)
    }
}
