/*
 * Robolectric tests build a `NoteViewModel` over notes stored directly through `io` and read back
 * `filteredNotes` as titles. They cover the four sort orders, the colour and folder filters, and
 * the switching off of expired reminders when a model is created. `shown` attaches a no-op
 * observer only for the length of one read. Each test calls `database()` first, so the model and
 * the stored rows share one database.
 */
package com.midarix.keepnotes

import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class NoteViewModelTest {

    @After
    fun tearDown() = closeApp()

    /**
     * The id from the insert is written back into the returned note, so tests can look it up
     * again. A nonzero `reminderAt` also stores the reminder as active.
     */
    private fun stored(title: String, created: Long, modified: Long, color: Int = 0, pinned: Boolean = false, folderId: Int = 0, reminderAt: Long = 0L): Note {
        val note = Note(title, "", "", "", pinned, color, folderId, created, modified, false, reminderAt, reminderAt != 0L)
        note.id = io { noteDao().insert(note) }.toInt()
        return note
    }

    /**
     * A no-op observer keeps `filteredNotes` active while the looper runs, so it has a value to
     * read, and it is removed after the titles are taken.
     */
    private fun NoteViewModel.shown(): List<String> {
        val observer = androidx.lifecycle.Observer<List<Note>> {}
        filteredNotes.observeForever(observer)
        settle()
        return filteredNotes.value.orEmpty().map { it.title }.also { filteredNotes.removeObserver(observer) }
    }

    @Test
    fun everySortOrderKeepsPinnedNotesFirst() {
        database()
        stored("old-created new-modified", created = 1, modified = 30)
        stored("pinned", created = 2, modified = 10, pinned = true)
        stored("new-created old-modified", created = 3, modified = 20)
        val model = NoteViewModel(RuntimeEnvironment.getApplication())
        val expected = mapOf(
            1 to listOf("pinned", "old-created new-modified", "new-created old-modified"),
            2 to listOf("pinned", "new-created old-modified", "old-created new-modified"),
            3 to listOf("pinned", "new-created old-modified", "old-created new-modified"),
            4 to listOf("pinned", "old-created new-modified", "new-created old-modified"))
        for ((sort, titles) in expected) {
            model.setSortType(sort)
            waitFor("sort $sort") { model.shown() == titles }
        }
        assertEquals(true, model.isFilteredActive())
    }

    @Test
    fun colourWhiteAndFolderFiltersNarrowTheList() {
        database()
        val purple = RuntimeEnvironment.getApplication().getColor(R.color.note_purple_bg)
        stored("plain", 1, 1)
        stored("white", 2, 2, color = android.graphics.Color.WHITE)
        stored("purple", 3, 3, color = purple, folderId = 7)
        stored("purple elsewhere", 4, 4, color = purple)
        val model = NoteViewModel(RuntimeEnvironment.getApplication())
        model.setSelectedColor(purple)
        // The purple filter keeps both purple notes, newest first (created 4, then 3).
        waitFor("purple") { model.shown() == listOf("purple elsewhere", "purple") }
        model.setSelectedFolder(7)
        waitFor("purple in folder 7") { model.shown() == listOf("purple") }
        // Folder 0 clears the folder filter before white is tried.
        model.setSelectedFolder(0)
        model.setSelectedColor(android.graphics.Color.WHITE)
        // The white filter also keeps "plain", whose stored colour is 0.
        waitFor("white and uncoloured") { model.shown() == listOf("white", "plain") }
    }

    @Test
    fun expiredRemindersAreSwitchedOffWhenTheModelStarts() {
        database()
        val past = stored("past", 1, 1, reminderAt = System.currentTimeMillis() - 60_000)
        val future = stored("future", 2, 2, reminderAt = System.currentTimeMillis() + 3_600_000)
        // Creating the model is enough: the past reminder must be switched off while the future
        // one stays active.
        NoteViewModel(RuntimeEnvironment.getApplication())
        waitFor("expired switched off") { !io { noteDao().getNoteById(past.id) }.isReminderActive }
        assertEquals(true, io { noteDao().getNoteById(future.id) }.isReminderActive)
    }
}
