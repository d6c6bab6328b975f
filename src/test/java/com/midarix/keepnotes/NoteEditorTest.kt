/*
 * Robolectric tests of the note editor, reached through the FAB, the checklist quick action or a
 * Home row. The results are checked in the editor's views and through the note DAO. They cover
 * saving new and edited notes, the discard prompt, bold stored as HTML, list continuation with
 * undo and redo, checklist ticking, the text colour dialog and voice cards. Taps are sent as raw
 * MotionEvents at points worked out from the editor's text layout. The main looper is advanced by
 * hand wherever the editor posts delayed work.
 */
package com.midarix.keepnotes

import android.graphics.Color
import android.graphics.Typeface
import android.graphics.drawable.BitmapDrawable
import android.os.Looper
import android.text.Spanned
import android.text.style.ImageSpan
import android.text.style.StrikethroughSpan
import android.text.style.StyleSpan
import android.view.MotionEvent
import android.view.View
import android.widget.EditText
import android.widget.TextView
import java.time.Duration
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowAlertDialog
import org.robolectric.shadows.ShadowMediaPlayer
import org.robolectric.shadows.ShadowPopupMenu
import org.robolectric.shadows.util.DataSource

@RunWith(RobolectricTestRunner::class)
class NoteEditorTest {

    @After
    fun tearDown() = closeApp()

    /**
     * Both look inside the editor's view, so an id also used on another screen resolves to the
     * editor's copy.
     */
    private fun MainActivity.text(id: Int) = editorView().findViewById<TextView>(id)
    private fun MainActivity.content() = editorView().findViewById<EditText>(R.id.edit_text_content)

    @Test
    fun newNoteIsSavedAndListedWhileAnEmptyOneStaysInTheEditor() {
        val activity = launchApp()
        activity.findViewById<View>(R.id.fab).click()
        assertEquals("New Note", activity.text(R.id.text_editor_title).text.toString())
        // Saving with no title or text does nothing: the editor stays open and no row is written.
        activity.text(R.id.button_save).click()
        assertEquals(R.id.NoteEditorFragment, activity.nav().currentDestination!!.id)
        assertTrue(io { noteDao().allNotesList }.isEmpty())

        activity.text(R.id.edit_text_title).text = "Groceries"
        activity.content().setText("Milk and eggs")
        activity.text(R.id.button_save).click()
        waitFor("return to Home") { activity.nav().currentDestination!!.id == R.id.FirstFragment }
        val saved = io { noteDao().allNotesList }.single()
        assertEquals("Groceries", saved.title)
        assertTrue(saved.content.contains("Milk and eggs"))
        // A new note gets one display text for both timestamp and createdDate, and one time for
        // createdAt and modifiedAt.
        assertTrue(saved.timestamp.isNotEmpty() && saved.createdDate == saved.timestamp)
        assertTrue(saved.createdAt > 0 && saved.modifiedAt == saved.createdAt)
        waitFor("note on Home") { activity.listTitles(R.id.recycler_view_notes) == listOf("Groceries") }
        activity.findViewById<com.google.android.material.bottomnavigation.BottomNavigationView>(R.id.bottom_navigation).selectedItemId = R.id.SecondFragment
        waitFor("note on All Notes") { activity.listTitles(R.id.recycler_view_all_notes) == listOf("Groceries") }
    }

    @Test
    fun aTappedNoteOpensReadOnlyAndIsUpdatedAfterEditing() {
        // The returned note's id is used below to read the row again.
        val stored = storeNote("Plan", "Old text")
        val activity = launchApp()
        activity.homeRow().click()

        assertEquals("View Note", activity.text(R.id.text_editor_title).text.toString())
        assertEquals("Created: Dec 01, 2026", activity.text(R.id.text_created_date).text.toString())
        // A tapped note opens read-only; a tap on the title turns on editing and the heading
        // changes.
        assertFalse(activity.content().isFocusable)
        activity.text(R.id.edit_text_title).click()
        assertEquals("Edit Note", activity.text(R.id.text_editor_title).text.toString())
        activity.text(R.id.edit_text_title).text = "Plan B"
        activity.text(R.id.button_save).click()
        waitFor("row updated") { io { noteDao().getNoteById(stored.id) }.title == "Plan B" }
        // Saving an edit updates the row in place rather than inserting a copy.
        assertEquals(1, io { noteDao().allNotesList }.size)
    }

    @Test
    fun backWithChangesAsksAndDiscardLeavesTheRowAsItWas() {
        val stored = storeNote("Keep me", "Body")
        val activity = launchApp()
        activity.homeRow().click()
        activity.text(R.id.edit_text_title).click()
        activity.text(R.id.edit_text_title).text = "Changed"
        // Back with unsaved changes opens a three-button prompt instead of leaving.
        activity.onBackPressedDispatcher.onBackPressed()
        settle()
        val dialog = ShadowAlertDialog.getLatestAlertDialog() as android.app.AlertDialog
        assertEquals("Save", dialog.getButton(android.app.AlertDialog.BUTTON_POSITIVE).text.toString())
        assertEquals("Cancel", dialog.getButton(android.app.AlertDialog.BUTTON_NEUTRAL).text.toString())
        // The negative button discards: the editor closes and the row keeps its title.
        dialog.getButton(android.app.AlertDialog.BUTTON_NEGATIVE).click()
        assertEquals(R.id.FirstFragment, activity.nav().currentDestination!!.id)
        assertEquals("Keep me", io { noteDao().getNoteById(stored.id) }.title)
    }

    @Test
    fun boldIsSavedAsHtmlAndComesBackOnReopening() {
        val activity = launchApp()
        activity.findViewById<View>(R.id.fab).click()
        activity.content().setText("Hello world")
        // "Hello world" has two words and 11 characters, counting the space.
        assertEquals("2 words | 11 chars", activity.text(R.id.text_word_char_count).text.toString())
        activity.content().setSelection(0, 5)
        activity.text(R.id.button_bold).click()
        activity.text(R.id.button_save).click()
        waitFor("saved") { io { noteDao().allNotesList }.isNotEmpty() }
        // Bold is stored as a b tag in the HTML content.
        assertTrue(io { noteDao().allNotesList }.single().content.contains("<b>Hello</b>"))

        activity.homeRow().click()
        val text = activity.content().text as Spanned
        // Reopening parses the HTML back into a bold StyleSpan over the same five characters.
        val bold = text.getSpans(0, text.length, StyleSpan::class.java).single { it.style == Typeface.BOLD }
        assertEquals("Hello", text.subSequence(text.getSpanStart(bold), text.getSpanEnd(bold)).toString())
    }

    @Test
    fun listTogglesAndEnterContinueOrEndTheList() {
        val activity = launchApp()
        activity.findViewById<View>(R.id.fab).click()
        val content = activity.content()
        content.setText("milk")
        // The cursor is mid-line, yet the toggle acts on the whole line.
        content.setSelection(2)
        activity.text(R.id.button_bullet_list).click()
        assertEquals("• milk", content.text.toString())
        // Switching to numbered replaces the bullet rather than adding a second prefix.
        activity.text(R.id.button_number_list).click()
        assertEquals("1. milk", content.text.toString())
        // Enter after a numbered item starts number 2; Enter on that empty item removes its prefix
        // and ends the list.
        content.text.insert(content.length(), "\n")
        assertEquals("1. milk\n2. ", content.text.toString())
        content.text.insert(content.length(), "\n")
        assertEquals("1. milk\n", content.text.toString())

        // The automatic bullet is its own undo step: the first undo removes "• ", the second the
        // newline, and redo brings the newline back.
        content.setText("• a")
        content.text.insert(3, "\n")
        assertEquals("• a\n• ", content.text.toString())
        val undo = activity.editorView().findViewById<View>(R.id.button_undo)
        undo.click()
        assertEquals("• a\n", content.text.toString())
        undo.click()
        assertEquals("• a", content.text.toString())
        activity.editorView().findViewById<View>(R.id.button_redo).click()
        assertEquals("• a\n", content.text.toString())
    }

    @Test
    fun checklistQuickActionStartsABoxThatATapTicks() {
        val activity = launchApp()
        activity.findViewById<View>(R.id.button_checklist).click()
        assertEquals("New Checklist", activity.text(R.id.text_editor_title).text.toString())
        val content = activity.content()
        // The checklist action starts the content with one empty box and a space.
        assertEquals("☐ ", content.text.toString())

        content.setText("☐ bread\n☐ milk")
        // A tap on the first box, where it shows inside the text field.
        content.tap(content.totalPaddingLeft + 1f, content.totalPaddingTop + content.layout.getLineBaseline(0).toFloat())
        // Ticking swaps the box character and strikes the item from offset 2, just after the box
        // and space, in grey.
        assertEquals("☑ bread\n☐ milk", content.text.toString())
        val strike = content.text.getSpans(0, content.length(), StrikethroughSpan::class.java).single()
        assertEquals(2, content.text.getSpanStart(strike))
        assertEquals(android.graphics.Color.GRAY, content.text.getSpans(0, content.length(), android.text.style.ForegroundColorSpan::class.java).single().foregroundColor)
    }

    @Test
    fun customTextColourDialogAppliesAPresetOrSliderColour() {
        val activity = launchApp()
        activity.findViewById<View>(R.id.fab).click()
        activity.content().setText("red text")
        activity.content().setSelection(0, 3)
        activity.text(R.id.button_text_color).click()
        val dialog = org.robolectric.shadows.ShadowDialog.getLatestDialog()
        // Preset 3 fills the hex field and sets each channel slider, with red at 0xF4.
        dialog.findViewById<View>(R.id.color_3).performClick()
        assertEquals("#F44336", dialog.findViewById<TextView>(R.id.text_hex_code).text.toString())
        assertEquals(0xF4, dialog.findViewById<android.widget.SeekBar>(R.id.seek_r).progress)
        // Moving a slider rebuilds the hex from the three channels: F4, 43 and now 00.
        dialog.findViewById<android.widget.SeekBar>(R.id.seek_b).progress = 0
        assertEquals("#F44300", dialog.findViewById<TextView>(R.id.text_hex_code).text.toString())
        dialog.findViewById<View>(R.id.btn_select_color).performClick()
        val span = activity.content().text.getSpans(0, 8, android.text.style.ForegroundColorSpan::class.java).single()
        // The colour spans only the three selected characters.
        assertEquals(android.graphics.Color.rgb(0xF4, 0x43, 0), span.foregroundColor)
        assertEquals(3, activity.content().text.getSpanEnd(span))
    }

    /** A single tap at a point of the text field, as a finger gives it. */
    private fun EditText.tap(x: Float, y: Float) {
        // DOWN then UP at the same point, 50 ms apart, reads as a tap; idling a second lets
        // delayed tap handling run.
        dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, x, y, 0))
        dispatchTouchEvent(MotionEvent.obtain(0, 50, MotionEvent.ACTION_UP, x, y, 0))
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))
    }

    /** Taps the voice card on the first line and returns the titles of the menu it opens. */
    private fun EditText.tapCard(): List<String> {
        // 5 px in from the left padding and 2 px above the first baseline lands on the card image.
        tap(totalPaddingLeft + 5f, totalPaddingTop + layout.getLineBaseline(0) - 2f)
        val menu = ShadowPopupMenu.getLatestPopupMenu().menu
        return (0 until menu.size()).map { menu.getItem(it).title.toString() }
    }

    @Test
    fun aTapOnAVoiceCardOffersPlaybackAndDeletion() {
        // The voice source is a path, a bar and the duration shown on the card; the menu opens
        // even though the file is absent.
        storeNote("Memo", "<img src=\"voice:/missing.mp3|00:07\"><br>")
        val activity = launchApp()
        activity.homeRow().click()
        val content = activity.content()
        assertEquals(listOf("Play Recording", "Delete Recording"), content.tapCard())
        // After the confirm, the card's span is removed from the text.
        pickFromLatestPopup("Delete Recording")
        (ShadowAlertDialog.getLatestAlertDialog() as android.app.AlertDialog).getButton(android.app.AlertDialog.BUTTON_POSITIVE).click()
        assertTrue(content.text.getSpans(0, content.length(), ImageSpan::class.java).isEmpty())
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE) // real pixels
    fun aPlayingVoiceCardOffersStopAndShowsPlayAgainWhenItEnds() {
        // Gives the shadow player a 2000 ms length for this path so it can prepare, play and
        // finish.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource("/memo.mp3"), ShadowMediaPlayer.MediaInfo(2000, 0))
        storeNote("Memo", "<img src=\"voice:/memo.mp3|00:02\"><br>")
        val activity = launchApp()
        activity.homeRow().click()
        val content = activity.content()
        // The card's round button is white where the play triangle covers its middle, purple between the pause bars.
        fun showsPlay() = content.text.getSpans(0, content.length(), ImageSpan::class.java).single()
            .drawable.let { it as BitmapDrawable }.bitmap.getPixel(28, 28).let(Color::red) > 0xF0

        // The menu's first item follows playback state: Play while idle, Stop while playing.
        assertEquals("Play Recording", content.tapCard()[0])
        pickFromLatestPopup("Play Recording")
        assertFalse(showsPlay())
        assertEquals("Stop Playback", content.tapCard()[0])
        pickFromLatestPopup("Stop Playback")
        // Stopping returns the card to its play icon.
        assertTrue(showsPlay())

        content.tapCard(); pickFromLatestPopup("Play Recording")
        // Three seconds passes the 2000 ms length, so completion puts the play icon back.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3))
        assertTrue(showsPlay())
    }

    @Test
    fun leavingTheEditorAtOnceIsSafe() {
        val activity = launchApp()
        // Opening and leaving at once, then idling past the delayed keyboard call, checks that the
        // call runs without error after the editor's view is gone.
        activity.findViewById<View>(R.id.fab).performClick(); settle()
        activity.onBackPressedDispatcher.onBackPressed(); settle()
        assertEquals(R.id.FirstFragment, activity.nav().currentDestination!!.id)
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300)) // the editor's delayed keyboard call
    }
}
