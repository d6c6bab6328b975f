/*
 * Robolectric tests that drive the home screen and its profile sheet through the real
 * MainActivity. They check the results in the Room database, shared preferences, started intents,
 * toasts and shown dialogs. Each test seeds rows first with note and insert, then launches the
 * app, acts on views by id and waits for list contents, because the lists fill from database
 * streams. Pickers are answered through the activity shadow with a chosen Uri, and dialogs are
 * reached as the latest alert or bottom sheet. tearDown closes the app and resets the night mode,
 * which is process-wide state that the theme tests change.
 */
package com.midarix.keepnotes

import android.Manifest
import android.app.Activity
import android.app.AlertDialog
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.content.pm.ActivityInfo
import android.content.pm.ResolveInfo
import android.graphics.Bitmap
import android.graphics.Color
import android.graphics.drawable.BitmapDrawable
import android.media.MediaRecorder
import android.net.Uri
import android.os.Looper
import android.text.style.ImageSpan
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView
import androidx.appcompat.app.AppCompatDelegate
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.recyclerview.widget.StaggeredGridLayoutManager
import com.google.android.material.bottomnavigation.BottomNavigationView
import com.google.android.material.bottomsheet.BottomSheetDialog
import java.io.File
import java.time.Duration
import org.json.JSONObject
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowAlertDialog
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowMediaRecorder
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
class HomeScreenTest {
    private val app = RuntimeEnvironment.getApplication()
    /**
     * A getter, so each use calls database() again instead of keeping one instance for the test.
     */
    private val db get() = database()
    private fun prefs(name: String) = app.getSharedPreferences(name, Context.MODE_PRIVATE)

    @After
    fun tearDown() {
        closeApp()
        AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_FOLLOW_SYSTEM)
    }

    /**
     * Every field but the title has a default. folder 0 means no folder and color 0 no chosen
     * colour, as in Note. created and modified default to 0, so tests that check sort order set
     * them explicitly.
     */
    private fun note(title: String, content: String = "", ts: String = "", pinned: Boolean = false, color: Int = 0,
                     folder: Int = 0, created: Long = 0, modified: Long = 0) =
        Note(title, content, ts, "1 Jan", pinned, color, folder, created, modified, false, 0L, false)

    /**
     * Inserts the notes one at a time, in argument order.
     */
    private fun insert(vararg notes: Note) = io { notes.forEach { db.noteDao().insert(it) } }

    /**
     * Titles as the adapter's current list holds them after submitList, not as drawn; defaults to
     * the Home list.
     */
    private fun MainActivity.titles(id: Int = R.id.recycler_view_notes) =
        (findViewById<RecyclerView>(id).adapter as NotesAdapter).currentList.map { it.title }

    /**
     * Depth-first list of root and every descendant, root first; a view that is not a ViewGroup
     * yields only itself.
     */
    private fun tree(root: View): List<View> =
        listOf(root) + ((root as? ViewGroup)?.let { g -> (0 until g.childCount).flatMap { tree(g.getChildAt(it)) } } ?: emptyList())
    private inline fun <reified T : View> views(root: View): List<T> = tree(root).filterIsInstance<T>()

    /**
     * Opens the profile bottom sheet from the avatar button; the cast fails if the latest dialog
     * is of another kind.
     */
    private fun MainActivity.sheet(): BottomSheetDialog {
        findViewById<View>(R.id.button_user_profile).click()
        return ShadowDialog.getLatestDialog() as BottomSheetDialog
    }

    private fun BottomSheetDialog.tap(id: Int) = findViewById<View>(id)!!.click()
    private fun latestAlert(): AlertDialog = ShadowAlertDialog.getLatestAlertDialog()

    /**
     * Answers the most recent startActivityForResult with RESULT_OK and the Uri as data, as a
     * picker would, then settles so the result handler's work runs.
     */
    private fun MainActivity.answer(uri: Uri) {
        val started = shadowOf(this).nextStartedActivityForResult
        shadowOf(this).receiveResult(started.intent, Activity.RESULT_OK, Intent().setData(uri))
        settle()
    }

    /**
     * Pictures and voice cards both live in the editor text as ImageSpans, told apart by their
     * source string.
     */
    private fun MainActivity.editorSpans() = findViewById<EditText>(R.id.edit_text_content).text.let { it.getSpans(0, it.length, ImageSpan::class.java) }

    @Test
    fun voiceNoteRecordsAndOpensTheEditorWithAVoiceCard() {
        shadowOf(app).grantPermissions(Manifest.permission.RECORD_AUDIO)
        val a = launchApp()
        val startRecording = {
            a.findViewById<View>(R.id.button_voice_note).click()
            views<Button>(latestAlert().window!!.decorView).single { it.text == "Start Recording" }.apply { click() }
        }
        // Back while recording frees the microphone.
        startRecording()
        // Reads the fragment's private mediaRecorder field by reflection while recording is under
        // way.
        val recorder = FirstFragment::class.java.getDeclaredField("mediaRecorder").apply { isAccessible = true }.get(a.currentFragment()) as MediaRecorder
        // Back goes to the recording dialog itself, not to the activity.
        latestAlert().onBackPressed()
        settle()
        assertEquals(ShadowMediaRecorder.STATE_RELEASED, shadowOf(recorder).state)

        val record = startRecording()
        assertEquals("Stop Recording", record.text.toString())
        record.click()
        assertEquals(R.id.NoteEditorFragment, a.nav().currentDestination!!.id)
        // The voice source has the form voice:path|mm:ss, checked below by its files-directory
        // prefix and a two-digit minutes and seconds suffix.
        val source = a.editorSpans().single().source!!
        // The recording is kept with the app's files, not in its cache.
        assertTrue(source, source.startsWith("voice:${app.filesDir.absolutePath}/") && Regex("\\|\\d\\d:\\d\\d$").containsMatchIn(source))
    }

    @Test
    fun photoNotePutsThePickedImageInANewNote() {
        val a = launchApp()
        a.findViewById<View>(R.id.button_photo_note).click()
        // Any content Uri will do; the test checks only that it reaches the new note's image span
        // unchanged.
        val uri = Uri.parse("content://media/picker/0/7")
        a.answer(uri)
        assertEquals(R.id.NoteEditorFragment, a.nav().currentDestination!!.id)
        assertEquals(uri.toString(), a.editorSpans().single().source)
    }

    @Test
    fun seeAllActionsRunTheQuickActionHandlers() {
        val a = launchApp()
        // Each call opens a fresh popup from the see-all button and picks one item by its title.
        val seeAll = { title: String -> a.findViewById<View>(R.id.button_see_all_actions).click(); pickFromLatestPopup(title) }
        seeAll("Drawing Note")
        assertEquals("Drawing Note coming soon!", ShadowToast.getTextOfLatestToast())
        seeAll("Checklist")
        assertEquals("New Checklist", a.findViewById<TextView>(R.id.text_editor_title).text.toString())
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300)) // the editor's delayed keyboard call
        // Returns to Home so the next quick action starts from there.
        a.nav().popBackStack(); settle()
        seeAll("New Note")
        assertEquals("New Note", a.findViewById<TextView>(R.id.text_editor_title).text.toString())
    }

    @Test
    fun searchNarrowsByTitleContentOrTimestampAndHidesTheHeader() {
        // Each of the first three notes matches "may" through a different field: title, HTML
        // content and timestamp text. The fourth matches nothing, and "May plans" shows the match
        // ignores case.
        insert(note("May plans"), note("Groceries", content = "<p>it may rain</p>"), note("Log", ts = "10 May 2024"), note("Other", content = "<p>nothing</p>"))
        val a = launchApp()
        waitFor("all notes") { a.titles().size == 4 }
        a.findViewById<EditText>(R.id.editTextSearch).setText("may")
        waitFor("search") { a.titles().toSet() == setOf("May plans", "Groceries", "Log") }
        assertEquals(View.GONE, a.findViewById<View>(R.id.layoutHeader).visibility)
        assertEquals(View.GONE, a.findViewById<View>(R.id.quickActionsContainer).visibility)
    }

    @Test
    fun sortKeepsPinnedFirstWhiteFilterKeepsUncolouredAndClearResets() {
        // Taken from resources so it equals the colour that the Purple filter item uses.
        val purple = app.getColor(R.color.note_purple_bg)
        // Default order puts pinned P first, then the rest by modified time, newest first: A 40, B
        // 30, C 20. Created newest first gives C 4, B 3, A 2 after P.
        insert(note("P", pinned = true, created = 1, modified = 1), note("A", color = Color.WHITE, created = 2, modified = 40),
            note("B", color = purple, created = 3, modified = 30), note("C", created = 4, modified = 20))
        val a = launchApp()
        val filter = { title: String -> a.findViewById<View>(R.id.button_filter).click(); pickFromLatestPopup(title) }
        val dot = a.findViewById<View>(R.id.filter_dot)
        waitFor("default order") { a.titles() == listOf("P", "A", "B", "C") }
        assertEquals(View.GONE, dot.visibility)
        filter("Created: Newest First")
        waitFor("created order") { a.titles() == listOf("P", "C", "B", "A") }
        assertEquals(View.VISIBLE, dot.visibility)
        // White keeps A (white) and C (colour 0) and drops purple B; P, also colour 0, stays on
        // top. The created order from the previous pick is kept.
        filter("White")
        waitFor("white filter") { a.titles() == listOf("P", "C", "A") }
        // Clearing resets the colour and the sort together, so the default order returns and the
        // dot hides.
        filter("Clear Filter")
        waitFor("cleared") { a.titles() == listOf("P", "A", "B", "C") }
        assertEquals(View.GONE, dot.visibility)
    }

    @Test
    fun viewTypeToggleSwitchesLayoutAndIsKeptForAllNotesAndPinned() {
        insert(note("One", pinned = true), note("Two"))
        val a = launchApp()
        val layout = { id: Int -> a.findViewById<RecyclerView>(id).layoutManager }
        assertTrue(layout(R.id.recycler_view_notes) is LinearLayoutManager)
        a.findViewById<View>(R.id.button_view_type).click()
        assertTrue(layout(R.id.recycler_view_notes) is StaggeredGridLayoutManager)
        // Stored in app_settings, which is why the All Notes and Pinned lists below open in the
        // grid as well.
        assertTrue(prefs("app_settings").getBoolean("is_grid_view", false))
        val bar = a.findViewById<BottomNavigationView>(R.id.bottom_navigation)
        bar.selectedItemId = R.id.SecondFragment; settle()
        assertTrue(layout(R.id.recycler_view_all_notes) is StaggeredGridLayoutManager)
        bar.selectedItemId = R.id.PinnedFragment; settle()
        assertTrue(layout(R.id.recycler_view_pinned_notes) is StaggeredGridLayoutManager)
    }

    @Test
    fun backupWritesJsonAndRestoreAppendsWithRemappedFolders() {
        // insertWithId returns the new row id as Long, while Note holds folder ids as Int.
        val work = io { db.folderDao().insertWithId(Folder(name = "Work")) }.toInt()
        insert(note("Filed", folder = work), note("Loose"))
        val a = launchApp()
        val sheet = a.sheet()
        val file = File(app.cacheDir, "backup.json")
        // Backup asks for a target document, answered with a file Uri in the cache directory.
        sheet.tap(R.id.button_backup_restore); pickFromLatestPopup("Backup All Data")
        a.answer(Uri.fromFile(file))
        waitFor("backup toast") { ShadowToast.getTextOfLatestToast() == "Backup successful!" }
        val json = JSONObject(file.readText())
        assertEquals("Work", json.getJSONArray("folders").getJSONObject(0).getString("name"))
        assertEquals(2, json.getJSONArray("notes").length())

        sheet.tap(R.id.button_backup_restore); pickFromLatestPopup("Restore All Data")
        a.answer(Uri.fromFile(file))
        // Restore appends rather than replaces: two stored notes become four.
        waitFor("restored notes") { io { db.noteDao().getAllNotesList() }.size == 4 }
        val folders = io { db.folderDao().getAllFoldersList() }
        // The restored folder becomes a new row with a new id, so the name appears twice.
        assertEquals(listOf("Work", "Work"), folders.map { it.name })
        val restored = folders.map { it.id }.single { it != work }
        val notes = io { db.noteDao().getAllNotesList() }
        // One Filed note points to the old Work id and the restored one to the new id, so folder
        // ids are remapped on restore.
        assertEquals(setOf(work, restored), notes.filter { it.title == "Filed" }.map { it.folderId }.toSet())
        // Notes with folder 0 keep 0 after restore.
        assertEquals(listOf(0, 0), notes.filter { it.title == "Loose" }.map { it.folderId })

        sheet.tap(R.id.button_backup_restore); pickFromLatestPopup("Restore All Data")
        // A file that does not exist cannot be read, and the result is the failure toast.
        a.answer(Uri.fromFile(File(app.cacheDir, "missing.json")))
        waitFor("failure toast") { ShadowToast.getTextOfLatestToast() == "Restore failed!" }
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE) // decodes the picked image
    fun profileSheetEditsNameBioAndAvatar() {
        val a = launchApp()
        val sheet = a.sheet()
        val name = sheet.findViewById<TextView>(R.id.text_user_name)!!
        val bio = sheet.findViewById<TextView>(R.id.text_user_bio)!!
        // Defaults shown while nothing is stored under user_profile.
        assertEquals("Sample User" to "Note Enthusiast", name.text.toString() to bio.text.toString())
        sheet.tap(R.id.layout_profile_section)
        val edit = latestAlert()
        // In view-tree order the first EditText is the name and the second the bio.
        val (nameInput, bioInput) = views<EditText>(shadowOf(edit).view)
        nameInput.setText("Ann"); bioInput.setText("Writer")
        edit.getButton(DialogInterface.BUTTON_POSITIVE).click()
        val profile = prefs("user_profile")
        assertEquals("Ann" to "Writer", profile.getString("user_name", null) to profile.getString("user_bio", null))
        assertEquals("Ann" to "Writer", name.text.toString() to bio.text.toString())

        sheet.tap(R.id.layout_profile_section)
        latestAlert().getButton(DialogInterface.BUTTON_NEUTRAL).click()
        // Item 3 of the avatar chooser stores a resource reference, not a Uri.
        shadowOf(latestAlert()).clickOnItem(3); settle()
        assertEquals("res:avatar_3", profile.getString("user_image_uri", null))
        val images = listOf(a.findViewById<ImageView>(R.id.button_user_profile), sheet.findViewById<ImageView>(R.id.image_profile)!!)
        // The avatar button and the sheet's image both switch to the chosen avatar.
        for (image in images) assertEquals(R.drawable.avatar_3, shadowOf(image.drawable).createdFromResId)

        val photo = File(app.cacheDir, "photo.png")
        // A 7 by 5 PNG gives a width that shows the decoded picked file, not a resource, is
        // displayed.
        photo.outputStream().use { Bitmap.createBitmap(7, 5, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, it) }
        sheet.tap(R.id.layout_profile_section)
        latestAlert().getButton(DialogInterface.BUTTON_NEUTRAL).click()
        shadowOf(latestAlert()).clickOnItem(0) // Gallery
        a.answer(Uri.fromFile(photo))
        assertEquals(Uri.fromFile(photo).toString(), profile.getString("user_image_uri", null))
        for (image in images) assertEquals(7, (image.drawable as BitmapDrawable).bitmap.width)
    }

    @Test
    fun themeChoiceIsSavedAndApplied() {
        val a = launchApp()
        a.sheet().tap(R.id.button_theme)
        // Item 1 of the theme list is stored as MODE_NIGHT_YES under app_theme and applied at
        // once.
        shadowOf(latestAlert()).clickOnItem(1); settle()
        assertEquals(AppCompatDelegate.MODE_NIGHT_YES, prefs("app_settings").getInt("app_theme", -100))
        assertEquals(AppCompatDelegate.MODE_NIGHT_YES, AppCompatDelegate.getDefaultNightMode())
    }

    @Test
    fun lineSpacingIsSavedAndAppliedByTheEditor() {
        val a = launchApp()
        a.sheet().tap(R.id.button_notes_settings)
        shadowOf(latestAlert()).clickOnItem(2); settle()
        // Item 2 stores 10; the editor multiplies it by the screen density, so 10 at density 2
        // gives 20 px of lineSpacingExtra.
        assertEquals(10f, prefs("app_settings").getFloat("note_line_spacing", 0f))
        // The setting is read when the editor opens, so it opens after the choice.
        a.findViewById<View>(R.id.button_first).click()
        val density = app.resources.displayMetrics.density
        assertEquals(10f * density, a.findViewById<EditText>(R.id.edit_text_content).lineSpacingExtra, 0.01f)
    }

    @Test
    fun resetClearsProfileAndAppSettingsAfterConfirm() {
        // commit, not apply, so the values are written before the app starts.
        prefs("user_profile").edit().putString("user_name", "Ann").commit()
        prefs("app_settings").edit().putFloat("note_line_spacing", 2f).commit()
        val a = launchApp()
        a.sheet().tap(R.id.button_reset_settings)
        latestAlert().getButton(DialogInterface.BUTTON_POSITIVE).click()
        assertTrue(prefs("user_profile").all.isEmpty())
        assertTrue(prefs("app_settings").all.isEmpty())
    }

    @Test
    fun rateAppOpensTheMarketOrTheWebListingAndAboutShowsADialog() {
        val a = launchApp()
        val sheet = a.sheet()
        sheet.tap(R.id.button_rate_app)
        val market = shadowOf(a).nextStartedActivity
        assertEquals(Intent.ACTION_VIEW to "market://details?id=com.midarix.keepnotes", market.action to market.dataString)

        // With activity checks on, the market intent finds no app and the web listing is opened.
        val web = Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=com.midarix.keepnotes"))
        // With activity checks on, starting an intent that no activity resolves throws, which
        // leads the app to the web listing.
        shadowOf(app).checkActivities(true)
        // Only the web intent is made resolvable.
        shadowOf(app.packageManager).addResolveInfoForIntent(web, ResolveInfo().apply {
            activityInfo = ActivityInfo().apply { packageName = "com.example.browser"; name = "Browser" }
        })
        sheet.tap(R.id.button_rate_app)
        assertEquals(web.data, shadowOf(a).nextStartedActivity.data)

        sheet.tap(R.id.button_about_app)
        assertEquals("About App", shadowOf(latestAlert()).title.toString())
    }
}
