/*
 * Robolectric tests for the All Notes, Folders and Pinned tabs. They seed rows with storeNote or
 * the folder DAO and check the adapters' contents once the database streams deliver. They cover
 * search and colour filtering on All Notes, the add, count, open and delete cycle in
 * FoldersFragment, and unpinning from a pinned row's menu.
 */
package com.midarix.keepnotes

import android.view.View
import android.widget.EditText
import android.widget.TextView
import com.google.android.material.bottomnavigation.BottomNavigationView
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.shadows.ShadowAlertDialog

@RunWith(RobolectricTestRunner::class)
class ListsTest {

    @After
    fun tearDown() = closeApp()

    @Test
    fun allNotesListsEveryNoteSearchesAndItsBackButtonSelectsHome() {
        // Alpha is purple; Beta gets a later time, so it lists above Alpha.
        storeNote("Alpha", "first", color = RuntimeEnvironment.getApplication().getColor(R.color.note_purple_bg))
        storeNote("Beta", "second", time = 2_000L)
        val activity = launchApp()
        activity.tab(R.id.SecondFragment)
        // Newest first: Beta, with time 2000, above Alpha.
        waitFor("both notes") { activity.listTitles(R.id.recycler_view_all_notes) == listOf("Beta", "Alpha") }
        assertEquals("Total Notes: 2", activity.findViewById<TextView>(R.id.text_total_notes_count).text.toString())

        // "seco" matches only Beta's content.
        activity.findViewById<EditText>(R.id.editTextSearch).setText("seco")
        waitFor("search") { activity.listTitles(R.id.recycler_view_all_notes) == listOf("Beta") }
        // The search is emptied so the colour filter is checked on its own.
        activity.findViewById<EditText>(R.id.editTextSearch).setText("")
        activity.findViewById<View>(R.id.button_filter).click()
        pickFromLatestPopup("Purple")
        waitFor("colour filter") { activity.listTitles(R.id.recycler_view_all_notes) == listOf("Alpha") }

        // Back from All Notes goes to Home and also moves the bottom bar's selection there.
        activity.findViewById<View>(R.id.button_back_all_notes).click()
        assertEquals(R.id.FirstFragment, activity.nav().currentDestination!!.id)
        assertEquals(R.id.FirstFragment, activity.findViewById<BottomNavigationView>(R.id.bottom_navigation).selectedItemId)
    }

    @Test
    fun foldersAreAddedCountedOpenedAndDeleted() {
        val activity = launchApp()
        activity.tab(R.id.FoldersFragment)
        val name = activity.findViewById<EditText>(R.id.edit_text_folder_name)
        val add = activity.findViewById<View>(R.id.button_add_folder)
        // The blank entry trims to empty and adds nothing, so only two folders result.
        for (typed in listOf("Work", "  ", "Home")) { name.setText(typed); add.click() }
        // Folders come back ordered by name, Home before Work, whatever the insertion order.
        waitFor("two folders") { io { database().folderDao().allFoldersList }.map { it.name } == listOf("Home", "Work") }
        val work = io { database().folderDao().allFoldersList }.first { it.name == "Work" }
        storeNote("Report", folderId = work.id)
        storeNote("Loose")

        val folderRows = { activity.rows(R.id.recycler_view_folders).map { it.findViewById<TextView>(R.id.text_folder_name).text.toString() to it.findViewById<TextView>(R.id.text_note_count).text.toString() } }
        // Work holds Report, and Loose has folder 0, so it counts toward neither row.
        waitFor("counts") { folderRows() == listOf("Home" to "0 Notes", "Work" to "1 Notes") }

        // Row 1 is Work in name order; the tap opens SecondFragment titled with the folder name
        // and listing only its notes.
        activity.rows(R.id.recycler_view_folders)[1].click()
        assertEquals("Work", activity.findViewById<TextView>(R.id.text_all_notes_title).text.toString())
        waitFor("folder notes") { activity.listTitles(R.id.recycler_view_all_notes) == listOf("Report") }
        activity.findViewById<View>(R.id.button_back_all_notes).click()
        // Back returns to Folders, the screen the folder was opened from.
        assertEquals(R.id.FoldersFragment, activity.nav().currentDestination!!.id)

        waitFor("rows") { folderRows().size == 2 }
        // A long press on Home opens the confirm, and its positive button deletes the folder.
        activity.rows(R.id.recycler_view_folders)[0].performLongClick()
        (ShadowAlertDialog.getLatestAlertDialog() as android.app.AlertDialog).getButton(android.app.AlertDialog.BUTTON_POSITIVE).click()
        waitFor("deleted") { folderRows().map { it.first } == listOf("Work") }
    }

    @Test
    fun pinnedListsOnlyPinnedNotesAndUnpinningRemovesOne() {
        storeNote("Pinned one", isPinned = true)
        storeNote("Pinned two", isPinned = true, time = 2_000L)
        storeNote("Plain")
        val activity = launchApp()
        activity.tab(R.id.PinnedFragment)
        // Pinned two has the later time and lists first; the unpinned Plain is left out.
        waitFor("pinned notes") { activity.listTitles(R.id.recycler_view_pinned_notes) == listOf("Pinned two", "Pinned one") }

        // Unpin from the first row's menu drops that note from the pinned list.
        activity.rows(R.id.recycler_view_pinned_notes)[0].findViewById<View>(R.id.button_note_menu_list).click()
        pickFromLatestPopup("Unpin")
        waitFor("unpinned") { activity.listTitles(R.id.recycler_view_pinned_notes) == listOf("Pinned one") }
    }
}
