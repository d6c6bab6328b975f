/*
 * Robolectric tests drive the note popup menus, both the one on a Home, All or Pinned row and the
 * one behind the editor's more button, and check what each choice leaves behind: rows in the
 * database, the clipboard, started intents, scheduled alarms, posted notifications and written PDF
 * files. Notes are seeded on a worker thread through `db`, the app is started with `launchApp`,
 * and menu items are chosen by title through `pickFromLatestPopup`. Saves finish off the main
 * thread, so results are polled with `waitFor` instead of asserted at once. `closeApp` runs after
 * each test, so the next test starts with fresh activities and a fresh database.
 * `ExactAlarmsRefused` replaces the alarm service only for the test that names it in `@Config`.
 */
package com.midarix.keepnotes

import android.Manifest
import android.app.Activity
import android.app.AlarmManager
import android.app.AlertDialog
import android.app.DatePickerDialog
import android.app.NotificationManager
import android.app.PendingIntent
import android.app.TimePickerDialog
import android.content.ClipboardManager
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.view.View
import android.widget.EditText
import android.widget.TextView
import java.io.File
import java.util.Calendar
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements
import org.robolectric.shadows.ShadowAlarmManager
import org.robolectric.shadows.ShadowAlertDialog
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast

/** A device that refuses exact alarms: setAlarmClock throws, as it does without the permission. */
@Implements(AlarmManager::class)
class ExactAlarmsRefused : ShadowAlarmManager() {
    /**
     * Every call throws, so each reminder the app tries to schedule through `setAlarmClock` fails
     * in the test that installs this shadow.
     */
    @Implementation
    override fun setAlarmClock(info: AlarmManager.AlarmClockInfo, operation: PendingIntent): Unit = throw SecurityException()
}

@RunWith(RobolectricTestRunner::class)
class NoteMenuTest {

    private val app get() = RuntimeEnvironment.getApplication()
    /**
     * This is a getter, so each read fetches the current scheduled list, and a `waitFor` poll sees
     * alarms added or cancelled since the last read.
     */
    private val alarms get() = shadowOf(app.getSystemService(Context.ALARM_SERVICE) as AlarmManager).scheduledAlarms

    @After
    fun tearDown() = closeApp()

    /**
     * Runs `block` with the database as receiver on a worker thread, because Room refuses the main
     * thread, and hands back the block's result.
     */
    private fun <T> db(block: NoteDatabase.() -> T): T = io { database().block() }

    /**
     * The reminder's active flag follows `reminderAt`: 0 stores an inactive reminder, and any
     * other time stores an active one. The default content has HTML markup, which the copy and
     * share checks expect to see stripped.
     */
    private fun addNote(title: String, content: String = "<b>Milk</b> and eggs", folderId: Int = 0, reminderAt: Long = 0, pinned: Boolean = false): Int =
        db { noteDao().insert(Note(title, content, "Jan 01, 2025", "Jan 01, 2025", pinned, 0, folderId, 1L, 1L, false, reminderAt, reminderAt != 0L)).toInt() }

    /**
     * Reads the row again on each call, so polled conditions see the latest save; it returns null
     * once the note is deleted.
     */
    private fun note(id: Int) = db { noteDao().getNoteById(id) }

    /** Opens the popup menu that [button] shows and picks the item titled [title]. */
    private fun pick(button: View, title: String) {
        button.performClick()
        pickFromLatestPopup(title)
    }

    /**
     * `homeRow` first waits until Home lists a note, then this opens that row's menu.
     */
    private fun menu(activity: MainActivity, title: String) = pick(activity.homeRow().findViewById(R.id.button_note_menu_list), title)

    /** Answers the date and then the time picker with [at]. */
    private fun answerPickers(at: Calendar) {
        (ShadowDialog.getLatestDialog() as DatePickerDialog).apply { updateDate(at[Calendar.YEAR], at[Calendar.MONTH], at[Calendar.DAY_OF_MONTH]) }
            .getButton(DatePickerDialog.BUTTON_POSITIVE).performClick()
        // The main looper is run between the two answers, so whatever the date answer triggers has
        // happened before the latest dialog is fetched as the time picker.
        settle()
        (ShadowDialog.getLatestDialog() as TimePickerDialog).apply { updateTime(at[Calendar.HOUR_OF_DAY], at[Calendar.MINUTE]) }
            .getButton(TimePickerDialog.BUTTON_POSITIVE).performClick()
        settle()
    }

    /**
     * Keeps the current clock time and moves only the day, so -1 is this time yesterday and 2 is
     * this time in two days.
     */
    private fun daysFromNow(days: Int) = Calendar.getInstance().apply { add(Calendar.DAY_OF_YEAR, days) }

    @Test
    fun copyAndShareGiveThePlainText() {
        addNote("Groceries")
        val activity = launchApp()

        menu(activity, "Copy Note")
        val clip = (app.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager).primaryClip!!
        // The stored content `<b>Milk</b> and eggs` reaches the clipboard without its tags.
        assertEquals("Milk and eggs", clip.getItemAt(0).text.toString())

        menu(activity, "Share as Text")
        // The started activity is a chooser, and the send intent it offers is carried in its
        // `EXTRA_INTENT`.
        val chooser = shadowOf(activity).nextStartedActivity
        assertEquals(Intent.ACTION_CHOOSER, chooser.action)
        val send = chooser.getParcelableExtra(Intent.EXTRA_INTENT, Intent::class.java)!!
        assertEquals(Intent.ACTION_SEND, send.action)
        // The shared text is the title, a blank line, then the plain content.
        assertEquals("Groceries\n\nMilk and eggs", send.getStringExtra(Intent.EXTRA_TEXT))
    }

    @Test
    fun pinAndColourAreSaved() {
        val id = addNote("Groceries")
        val activity = launchApp()

        menu(activity, "Pin")
        // The pin is saved off the main thread, so the test waits for the stored flag and then for
        // the row's pin icon.
        waitFor("pinned") { note(id).isPinned }
        waitFor("pin icon") { activity.homeRow().findViewById<View>(R.id.image_pin_list).visibility == View.VISIBLE }
        // A pinned note's menu must now offer "Unpin"; if no item has that title, `first` in the
        // picker throws and the test fails.
        menu(activity, "Unpin")
        waitFor("unpinned") { !note(id).isPinned }

        menu(activity, "Choose Note Color")
        // The assertion expects the second entry of the colour dialog to store `note_purple_bg`.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1)
        waitFor("purple") { note(id).color == app.getColor(R.color.note_purple_bg) }
    }

    @Test
    fun folderTagShowsTheFolderAndFollowsMoveToFolder() {
        // "Ideas" is added first, so the dialog lists it before "Work", as the comment below
        // shows.
        db { folderDao().insertWithId(Folder(name = "Ideas")) }
        val work = db { folderDao().insertWithId(Folder(name = "Work")).toInt() }
        val id = addNote("Report", folderId = work)
        val activity = launchApp()
        val tag = { activity.homeRow().findViewById<TextView>(R.id.text_folder_name_list) }
        waitFor("Work tag") { tag().visibility == View.VISIBLE && tag().text.toString() == "Work" }

        menu(activity, "Move to Folder")
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1) // "No Folder", "Ideas", "Work"
        waitFor("moved to Ideas") { note(id).folderId != work }
        // The id of "Ideas" was never kept, so the note's new folder is identified by name.
        assertEquals("Ideas", db { folderDao().getAllFoldersList() }.first { it.id == note(id).folderId }.name)
        waitFor("Ideas tag") { tag().text.toString() == "Ideas" }

        menu(activity, "Move to Folder")
        // The first entry, "No Folder", stores folder id 0, and the row then hides its folder tag.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0)
        waitFor("no folder") { note(id).folderId == 0 }
        waitFor("tag hidden") { tag().visibility == View.GONE }
    }

    @Test
    fun deleteAsksFirstAndCancelsTheReminder() {
        // Marks the notification permission as granted for the app under test before a reminder is
        // set.
        shadowOf(app).grantPermissions(Manifest.permission.POST_NOTIFICATIONS)
        val id = addNote("Groceries")
        val activity = launchApp()
        menu(activity, "Add Reminder")
        answerPickers(daysFromNow(1))
        waitFor("alarm") { alarms.size == 1 }

        menu(activity, "Delete")
        val dialog = ShadowAlertDialog.getLatestAlertDialog()
        // The menu asks before deleting, so the note is still stored while the dialog is open.
        assertEquals("Confirm Delete?", shadowOf(dialog).message.toString())
        assertNotNull(note(id))
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick()
        waitFor("deleted") { note(id) == null }
        // Once the row is gone, no alarm may remain scheduled for it.
        assertTrue(alarms.isEmpty())
    }

    @Test
    fun reminderRefusesThePastThenFiresAndOpensTheNote() {
        shadowOf(app).grantPermissions(Manifest.permission.POST_NOTIFICATIONS)
        val id = addNote("Groceries")
        val activity = launchApp()

        menu(activity, "Add Reminder")
        // A time one day in the past must leave the note without an active reminder and schedule
        // no alarm.
        answerPickers(daysFromNow(-1))
        assertFalse(note(id).isReminderActive)
        assertTrue(alarms.isEmpty())

        val at = daysFromNow(1)
        menu(activity, "Add Reminder")
        answerPickers(at)
        waitFor("reminder saved") { note(id).isReminderActive }
        // The pickers set only the hour and minute, so the times are compared in whole minutes
        // since the epoch. For example, 10:15:42 and 10:15:00 both divide to the same minute.
        assertEquals(at.timeInMillis / 60_000, note(id).reminderTime / 60_000)
        val alarm = alarms.single()
        // `single` also checks that exactly one alarm exists, and it must fire at the exact stored
        // reminder time.
        assertEquals(note(id).reminderTime, alarm.triggerAtTime)
        val fired = shadowOf(alarm.operation).savedIntent
        assertEquals(ReminderReceiver::class.java.name, fired.component!!.className)

        // Firing sends the alarm's pending intent to `ReminderReceiver`, and the looper is then
        // run so its work completes.
        shadowOf(app.getSystemService(Context.ALARM_SERVICE) as AlarmManager).fireAlarm(alarm)
        settle()
        val posted = (app.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager).activeNotifications.single().notification
        assertEquals("note_reminders", posted.channelId)
        waitFor("reminder flag cleared") { !note(id).isReminderActive }

        // The notification's tap intent carries the note id; the default of -1 makes a missing
        // extra fail the comparison.
        val open = shadowOf(posted.contentIntent).savedIntent
        assertEquals(MainActivity::class.java.name, open.component!!.className)
        assertEquals(id, open.getIntExtra("noteId", -1))
        // A second activity is started from the tap intent, as the system would start it, and it
        // must open that note in the editor.
        val controller = Robolectric.buildActivity(MainActivity::class.java, open).setup()
        val opened = controller.get()
        waitFor("editor opened") { opened.nav().currentDestination!!.id == R.id.NoteEditorFragment }
        assertEquals("Groceries", opened.currentFragment().requireView().findViewById<EditText>(R.id.edit_text_title).text.toString())

        // A rotation restores the one editor; back then returns Home.
        val rotated = controller.recreate().get()
        settle()
        rotated.nav().popBackStack()
        assertEquals(R.id.FirstFragment, rotated.nav().currentDestination!!.id)
        // This activity was not started through `launchApp`, so `closeApp` does not track it, and
        // it is shut down here.
        controller.pause().stop().destroy()
    }

    @Test
    @Config(shadows = [ExactAlarmsRefused::class])
    fun aRefusedExactAlarmLeavesTheReminderOffOnEveryScreen() {
        shadowOf(app).grantPermissions(Manifest.permission.POST_NOTIFICATIONS)
        // The note is pinned so it also appears on the Pinned tab, and all three lists can reach
        // it.
        val id = addNote("Groceries", pinned = true)
        val activity = launchApp()
        // Each refused attempt must show the "Reminder not set" toast and leave the stored flag
        // off.
        val refused = {
            assertEquals("Reminder not set", ShadowToast.getTextOfLatestToast())
            assertFalse(note(id).isReminderActive)
        }
        for ((tab, list) in listOf(R.id.FirstFragment to R.id.recycler_view_notes, R.id.SecondFragment to R.id.recycler_view_all_notes,
                R.id.PinnedFragment to R.id.recycler_view_pinned_notes)) {
            activity.tab(tab)
            waitFor("note listed") { activity.rows(list).isNotEmpty() }
            pick(activity.rows(list)[0].findViewById(R.id.button_note_menu_list), "Add Reminder")
            answerPickers(daysFromNow(1))
            refused()
        }
        activity.tab(R.id.FirstFragment)
        activity.homeRow().click()
        // The editor's menu is tried last. Two days ahead differs from the time used on the tabs,
        // so the wait proves the new time was stored even though the flag stays off.
        pick(activity.findViewById(R.id.button_more), "Add Reminder")
        val at = daysFromNow(2)
        answerPickers(at)
        waitFor("reminder time saved") { note(id).reminderTime / 60_000 == at.timeInMillis / 60_000 }
        refused()
    }

    @Test
    fun editorRemoveClearsAnActiveReminder() {
        shadowOf(app).grantPermissions(Manifest.permission.POST_NOTIFICATIONS)
        // The note begins with an active reminder, so the editor's menu offers "Edit Reminder" in
        // place of "Add Reminder".
        val id = addNote("Groceries", reminderAt = daysFromNow(2).timeInMillis)
        val activity = launchApp()
        activity.homeRow().click()
        pick(activity.findViewById(R.id.button_more), "Edit Reminder")

        (ShadowDialog.getLatestDialog() as DatePickerDialog).getButton(DatePickerDialog.BUTTON_NEUTRAL).apply {
            assertEquals("Remove", text.toString())
        }.performClick()
        waitFor("reminder removed") { !note(id).isReminderActive }
    }

    @Test
    fun editorMenuKeepsTheNotesFolder() {
        val travel = db { folderDao().insertWithId(Folder(name = "Travel")).toInt() }
        val id = addNote("Trip", folderId = travel)
        val activity = launchApp()
        activity.homeRow().click()
        pick(activity.findViewById(R.id.button_more), "Pin")
        waitFor("pinned") { note(id).isPinned }
        // Pinning from the editor must leave the folder the note already had.
        assertEquals(travel, note(id).folderId)
    }

    @Test
    fun editorMoveToFolderIsKeptBySave() {
        db { folderDao().insertWithId(Folder(name = "Travel")) }
        val work = db { folderDao().insertWithId(Folder(name = "Work")).toInt() }
        val id = addNote("Trip")
        val activity = launchApp()
        activity.homeRow().click()
        pick(activity.findViewById(R.id.button_more), "Move to Folder")
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(2) // "No Folder", "Travel", "Work"
        waitFor("moved") { note(id).folderId == work }
        val title = activity.findViewById<TextView>(R.id.edit_text_title)
        // The title is edited after the move, so the save checks that the editor keeps the folder
        // the menu just stored.
        title.click(); title.text = "Trip B"
        activity.findViewById<View>(R.id.button_save).click()
        waitFor("saved") { note(id).title == "Trip B" }
        assertEquals(work, note(id).folderId)
    }

    @Test
    fun editorCopyAndShareKeepTheLineBreaks() {
        // A `<br>` in the content must become a newline in both the copied and the shared text.
        addNote("Packing", "Socks<br>Charger")
        val activity = launchApp()
        activity.homeRow().click()
        pick(activity.findViewById(R.id.button_more), "Copy Note")
        val clip = (app.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager).primaryClip!!
        assertEquals("Socks\nCharger", clip.getItemAt(0).text.toString())
        pick(activity.findViewById(R.id.button_more), "Share as Text")
        val send = shadowOf(activity).nextStartedActivity.getParcelableExtra(Intent.EXTRA_INTENT, Intent::class.java)!!
        assertEquals("Packing\n\nSocks\nCharger", send.getStringExtra(Intent.EXTRA_TEXT))
    }

    /** Answers the document picker that Save as PDF opened and returns the written file's page lines. */
    private fun savePdf(activity: MainActivity, toast: String): List<String> {
        // Save as PDF asks for a document location, and the file name it offers comes from the
        // note's title.
        val request = shadowOf(activity).nextStartedActivityForResult
        assertEquals(Intent.ACTION_CREATE_DOCUMENT, request.intent.action)
        assertEquals("application/pdf", request.intent.type)
        assertEquals("Trip.pdf", request.intent.getStringExtra(Intent.EXTRA_TITLE))
        val out = File.createTempFile("note", ".pdf").apply { deleteOnExit() }
        // The request is answered with a temporary file's URI, so the app writes the PDF to that
        // file.
        shadowOf(activity).receiveResult(request.intent, Activity.RESULT_OK, Intent().setData(Uri.fromFile(out)))
        settle()
        assertEquals(toast, ShadowToast.getTextOfLatestToast())
        val lines = out.readLines()
        assertTrue(lines.first().startsWith("%PDF") && lines.last() == "%%EOF")
        // Only the page marker lines are returned, for example "% page 1 595x842".
        return lines.filter { it.startsWith("% page ") }
    }

    @Test
    fun saveAsPdfWritesAsManyPagesAsTheNoteNeeds() {
        val id = addNote("Trip", "Pack <i>boots</i>")
        val activity = launchApp()
        menu(activity, "Save as PDF")
        // A short note from a row menu gives a single page and the "PDF Saved" toast.
        assertEquals(listOf("% page 1 595x842"), savePdf(activity, "PDF Saved"))

        // The content is replaced with 60 paragraphs, which the test then expects to need more
        // than one page.
        db { noteDao().update(note(id).copy(content = (1..60).joinToString("") { "<p>Day $it</p>" })) }
        waitFor("long note listed") { activity.homeRow().findViewById<TextView>(R.id.text_note_content_list).text.contains("Day 1") }
        activity.homeRow().click()
        pick(activity.findViewById(R.id.button_more), "Save as PDF")
        val pages = savePdf(activity, "PDF Saved with formatting")
        // The page list is the failure message, so a failed check shows the pages that were
        // written.
        assertTrue(pages.toString(), pages.size >= 2)
        assertEquals("% page 2 595x842", pages[1])
    }
}
