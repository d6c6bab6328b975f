/*
 * Edits and views one note as rich text, with formatting, lists, checklists, inline voice players,
 * undo and redo, reminders and PDF export. onViewCreated reads the note's fields from the fragment
 * arguments and parses the HTML body into spans, drawing images and voice entries as ImageSpans.
 * Each save path turns the EditText back into HTML before it hands a Note to the activity-scoped
 * NoteViewModel. One TextWatcher links the editing features: it snapshots text for undo before
 * each change, continues lists on a typed newline, and afterwards refreshes the word count and
 * clears redo. The binding exists only between onCreateView and onDestroyView, and playback, span
 * swaps and teardown all update the shared player and playing-span fields.
 */
package com.midarix.keepnotes

import android.Manifest
import android.app.AlarmManager
import android.app.AlertDialog
import android.app.DatePickerDialog
import android.app.Dialog
import android.app.PendingIntent
import android.app.TimePickerDialog
import android.content.ClipData
import android.content.ClipboardManager
import android.content.Intent
import android.content.pm.PackageManager
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.Typeface
import android.graphics.drawable.BitmapDrawable
import android.graphics.drawable.Drawable
import android.graphics.pdf.PdfDocument
import android.media.MediaPlayer
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.text.Editable
import android.text.Html
import android.text.Spannable
import android.text.StaticLayout
import android.text.TextPaint
import android.text.TextWatcher
import android.text.style.AbsoluteSizeSpan
import android.text.style.BackgroundColorSpan
import android.text.style.ForegroundColorSpan
import android.text.style.ImageSpan
import android.text.style.RelativeSizeSpan
import android.text.style.StrikethroughSpan
import android.text.style.StyleSpan
import android.text.style.UnderlineSpan
import android.view.GestureDetector
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.InputMethodManager
import android.widget.ArrayAdapter
import android.widget.Button
import android.widget.PopupMenu
import android.widget.SeekBar
import android.widget.TextView
import android.widget.Toast
import androidx.activity.OnBackPressedCallback
import androidx.activity.result.contract.ActivityResultContracts
import androidx.core.view.ViewCompat
import androidx.core.view.WindowInsetsCompat
import androidx.fragment.app.Fragment
import androidx.fragment.app.activityViewModels
import androidx.lifecycle.lifecycleScope
import androidx.navigation.fragment.findNavController
import com.midarix.keepnotes.databinding.FragmentNoteEditorBinding
import java.text.SimpleDateFormat
import java.util.ArrayDeque
import java.util.Calendar
import java.util.Date
import java.util.Locale
import kotlinx.coroutines.launch

class NoteEditorFragment : Fragment() {

    /**
     * Backing field for the view binding; it is null before onCreateView and after onDestroyView,
     * and the callbacks that can outlive the view read it directly instead of through binding.
     */
    private var _binding: FragmentNoteEditorBinding? = null
    /**
     * Throws if it is used while no view exists, so only code that runs while the view is alive
     * goes through this getter.
     */
    private val binding get() = _binding!!
    private val viewModel: NoteViewModel by activityViewModels()

    /**
     * Folders in the order the spinner shows them after its leading "No Folder" entry, so spinner
     * position p maps to index p - 1 here.
     */
    private var allFoldersList = listOf<Folder>()
    private var originalFolderPosition = 0
    private var isPinned = false
    private var noteColor = 0
    /**
     * Display string for the creation date; it is shown in the header, printed in the PDF and
     * stored back unchanged on save.
     */
    private var createdDateStr: String? = null
    private var selectedFolderId: Int = 0
    /**
     * Creation time in milliseconds, passed through to the saved Note; for new notes saveNote uses
     * the current time instead.
     */
    private var createdAtTime: Long = 0
    /**
     * Zero means the note has not been stored yet; saveNote picks insert or update from it, and it
     * is the request code for the reminder PendingIntent.
     */
    private var currentNoteId: Int = 0
    /**
     * Baseline values captured at load; checkChangesAndExit compares the trimmed title and the
     * HTML content against them to decide whether to ask about saving.
     */
    private var originalTitle = ""
    private var originalContent = ""
    /**
     * Starts true; setEditMode keeps it in step with focusability, the Save button and the
     * formatting toolbar.
     */
    private var isEditMode = true
    private var isChecklistMode = false

    /**
     * Reminder time in epoch milliseconds; it is read only when isReminderActive is true, and it
     * is kept in the Note even after the reminder is removed.
     */
    private var reminderTime: Long = 0
    private var isReminderActive: Boolean = false

    
    /**
     * Front holds the newest entry; each entry is a text snapshot with spans plus the cursor
     * position. The constructor argument is only an initial capacity, and saveStateToUndo enforces
     * the limit of 50.
     */
    private val undoStack = ArrayDeque<Pair<CharSequence, Int>>(51)
    private val redoStack = ArrayDeque<Pair<CharSequence, Int>>(51)
    /**
     * Set during undo and redo so the setText they perform does not push a snapshot or clear redo
     * from inside the TextWatcher.
     */
    private var isUndoingOrRedoing = false

    /**
     * At most one player exists at a time; it is released on stop, on completion and in
     * onDestroyView.
     */
    private var mediaPlayer: MediaPlayer? = null
    /**
     * The ImageSpan showing the pause icon; because updateSpan replaces spans, this field tracks
     * the replacement and not the span that was first tapped.
     */
    private var currentlyPlayingSpan: ImageSpan? = null

    /**
     * Draws a voice entry as a bitmap sized to the screen: a faint rounded background, a filled
     * circle with a play or pause icon, the duration text, a row of decorative bars and a delete
     * icon on the right. Any exception yields null, which the HTML image getter and updateSpan
     * both treat as "no drawable".
     */
    private fun getAudioPlayerDrawable(source: String, isPlaying: Boolean = false): Drawable? {
        try {
            // The six characters of the "voice:" prefix are skipped; the rest is split on "|" into
            // a path and an optional duration, so "voice:/a.m4a|01:23" gives ["/a.m4a", "01:23"],
            // and a source with no "|" shows 00:00.
            val data = source.substring(6).split("|")
            val duration = if (data.size > 1) data[1] else "00:00"

            val density = resources.displayMetrics.density
            val screenWidth = resources.displayMetrics.widthPixels
            // The card is the screen width less 80 dp and 56 dp tall; on a 1080 px wide screen at
            // density 3 that gives 840 x 168 px.
            val width = screenWidth - (80 * density).toInt()
            val height = (56 * density).toInt()

            val bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888)
            val canvas = Canvas(bitmap)
            val paint = Paint(Paint.ANTI_ALIAS_FLAG)

            // Alpha 30 out of 255 makes the background a light tint of the same purple used at
            // full alpha below.
            paint.color = requireContext().getColor(R.color.primary_purple)
            paint.alpha = 30
            canvas.drawRoundRect(0f, 0f, width.toFloat(), height.toFloat(), 40f, 40f, paint)

            paint.style = Paint.Style.FILL
            paint.color = requireContext().getColor(R.color.primary_purple)
            paint.alpha = 255
            // The circle is centred 28 dp from the left and top, half the 56 dp height, so it sits
            // vertically centred; the icon bounds below are a 20 dp square around the same centre.
            val centerX = 28f * density
            val centerY = 28f * density
            val radius = 18f * density
            canvas.drawCircle(centerX, centerY, radius, paint)

            // Only the icon changes between playing and idle; updateSpan redraws the whole bitmap
            // to switch it.
            val playIconRes = if (isPlaying) android.R.drawable.ic_media_pause else android.R.drawable.ic_media_play
            val playIcon = requireContext().getDrawable(playIconRes)
            playIcon?.let {
                it.setTint(Color.WHITE)
                it.setBounds((centerX - 10*density).toInt(), (centerY - 10*density).toInt(),
                    (centerX + 10*density).toInt(), (centerY + 10*density).toInt())
                it.draw(canvas)
            }

            paint.color = requireContext().getColor(R.color.primary_purple)
            paint.textSize = 14f * density
            paint.typeface = Typeface.create(Typeface.DEFAULT, Typeface.BOLD)
            canvas.drawText(duration, 55f * density, 35f * density, paint)

            paint.strokeWidth = 2f * density
            paint.strokeCap = Paint.Cap.ROUND
            // Bars start at 105 dp, are 6 dp apart and stop before 60 dp from the right edge,
            // which leaves room for the delete icon.
            var barX = 105f * density
            val barRightStart = width - 60f * density
            var i = 0
            while (barX < barRightStart) {
                // The heights repeat every six bars: i = 0..5 gives 12, 8, 20, 12, 20, 8 dp,
                // because i % 3 is checked before i % 2.
                val barHeightRaw = when {
                    i % 3 == 0 -> 12f
                    i % 2 == 0 -> 20f
                    else -> 8f
                }
                val barHeight = barHeightRaw * density
                // Each bar is centred on the card's vertical midline; height / 2 is integer
                // division before it is mixed with the float bar height.
                canvas.drawLine(barX, (height / 2 - barHeight / 2), barX, (height / 2 + barHeight / 2), paint)
                barX += 6f * density
                i++
            }

            // The delete icon covers the area from 45 dp to 15 dp before the right edge and from
            // 15 dp to 41 dp down; tap handling opens a menu and does not test this area.
            val deleteIcon = requireContext().getDrawable(android.R.drawable.ic_menu_delete)
            deleteIcon?.let { dIcon ->
                dIcon.setTint(requireContext().getColor(R.color.primary_purple))
                dIcon.setBounds(width - (45 * density).toInt(), (15 * density).toInt(),
                    width - (15 * density).toInt(), (41 * density).toInt())
                dIcon.draw(canvas)
            }

            // Bounds are set here because ImageSpan sizes itself from the drawable's bounds.
            return BitmapDrawable(resources, bitmap).apply {
                setBounds(0, 0, width, height)
            }
        } catch (e: Exception) { return null }
    }

    /**
     * A second tap on the span that is playing stops it; any other tap stops whatever is playing
     * and starts this recording from its file path.
     */
    private fun handleVoiceClick(source: String, span: ImageSpan) {
        // The path is the part of the source before "|", with the same six-character prefix
        // skipped as in getAudioPlayerDrawable.
        val path = source.substring(6).split("|")[0]
        if (currentlyPlayingSpan == span && mediaPlayer?.isPlaying == true) {
            stopCurrentPlayback()
            return
        }

        // Stopping first keeps one player and resets the previous span's icon to play before the
        // new one starts.
        stopCurrentPlayback()

        try {
            // prepare() is the blocking variant, so a missing or unreadable file throws here and
            // reaches the catch, which only shows a toast.
            mediaPlayer = MediaPlayer().apply {
                setDataSource(path)
                prepare()
                start()
                // On natural completion the player releases itself and the span returns to its
                // play icon; stopCurrentPlayback is not involved in this path.
                setOnCompletionListener {
                    it.release()
                    mediaPlayer = null
                    currentlyPlayingSpan?.let { playing -> updateSpan(playing, false) }
                    currentlyPlayingSpan = null
                }
            }
            // updateSpan swaps this span for a new one and stores that new span in
            // currentlyPlayingSpan, so the value assigned here is replaced immediately.
            currentlyPlayingSpan = span
            updateSpan(span, true)
        } catch (e: Exception) {
            Toast.makeText(context, "Playback failed", Toast.LENGTH_SHORT).show()
        }
    }

    /**
     * Resets all playback state: stop only if playing, release, drop the player, then redraw the
     * playing span as idle.
     */
    private fun stopCurrentPlayback() {
        if (mediaPlayer?.isPlaying == true) {
            mediaPlayer?.stop()
        }
        mediaPlayer?.release()
        mediaPlayer = null
        // updateSpan is called with false here, so it does not reassign currentlyPlayingSpan, and
        // the null on the next line clears it.
        currentlyPlayingSpan?.let { updateSpan(it, false) }
        currentlyPlayingSpan = null
    }

    /**
     * ImageSpan drawables cannot be swapped in place. The span is replaced by a new one with the
     * same source over the same range, which becomes the playing span when it shows playback.
     */
    private fun updateSpan(oldSpan: ImageSpan, isPlaying: Boolean) {
        // An EditText's text is never null in practice; the elvis return only guards the platform
        // type.
        val editable = binding.editTextContent.text ?: return
        val start = editable.getSpanStart(oldSpan)
        val end = editable.getSpanEnd(oldSpan)
        val source = oldSpan.source ?: return

        // A position of -1 means the span is no longer attached, for example after the recording
        // was deleted or undo restored other text; nothing is redrawn then.
        if (start != -1 && end != -1) {
            getAudioPlayerDrawable(source, isPlaying)?.let {
                val newSpan = ImageSpan(it, source)
                editable.removeSpan(oldSpan)
                editable.setSpan(newSpan, start, end, Editable.SPAN_EXCLUSIVE_EXCLUSIVE)
                if (isPlaying) currentlyPlayingSpan = newSpan
                binding.editTextContent.invalidate()
            }
        }
    }

    /**
     * Asks before removing the recording's characters from the text; the audio file at the path is
     * not touched here.
     */
    private fun deleteVoiceNote(span: ImageSpan) {
        AlertDialog.Builder(requireContext())
            .setTitle("Delete Recording")
            .setMessage("Remove this voice note?")
            .setPositiveButton("Delete") { _, _ ->
                val editable = binding.editTextContent.text
                // The span's range is read when the button is pressed, so edits made while the
                // dialog was open are taken into account.
                val start = editable.getSpanStart(span)
                val end = editable.getSpanEnd(span)
                if (start != -1 && end != -1) {
                    // The snapshot is pushed before the delete so undo can bring the recording
                    // back.
                    saveStateToUndo()
                    editable.delete(start, end)
                }
            }
            .setNegativeButton("Cancel", null)
            .show()
    }
    /**
     * Registered as a property initializer so it exists before the fragment starts, which the
     * Activity Result API requires; the uri is null when the user cancels the file picker.
     */
    private val createPdfLauncher = registerForActivityResult(ActivityResultContracts.CreateDocument("application/pdf")) { uri ->
        uri?.let { generatePdf(it) }
    }

    /**
     * The back callback is tied to this fragment's lifecycle and enabled from the start, so system
     * back goes through the unsaved-changes check instead of popping the screen directly.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        requireActivity().onBackPressedDispatcher.addCallback(this, object : OnBackPressedCallback(true) {
            override fun handleOnBackPressed() { checkChangesAndExit() }
        })
    }

    /**
     * Inflates the layout and stores the binding; onDestroyView clears it again.
     */
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        _binding = FragmentNoteEditorBinding.inflate(inflater, container, false); return binding.root
    }

    /**
     * Reads the note from the arguments, loads title and HTML content, sets the starting mode, and
     * wires every button, the tap detector, the TextWatcher and the keyboard insets.
     */
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Bundle getters return 0 or false for missing keys, so the elvis defaults matter only
        // when there are no arguments at all; noteId 0 marks a new note.
        val noteId = arguments?.getInt("noteId") ?: 0
        val startInEditMode = arguments?.getBoolean("startInEditMode") ?: false
        createdDateStr = arguments?.getString("createdDate")
        createdAtTime = arguments?.getLong("createdAt") ?: 0
        isPinned = arguments?.getBoolean("isPinned") ?: false
        noteColor = arguments?.getInt("color") ?: 0
        val initialFolderId = arguments?.getInt("folderId") ?: 0
        selectedFolderId = initialFolderId
        isChecklistMode = arguments?.getBoolean("isChecklist") ?: false
        
        reminderTime = arguments?.getLong("reminderTime") ?: 0
        isReminderActive = arguments?.getBoolean("isReminderActive") ?: false

        // Called before the content is loaded; the observer fills the spinner whenever the folder
        // list arrives.
        setupFolderSpinner(initialFolderId)

        // Existing note: load title and content, show the More menu and creation date, and open in
        // view or edit mode as requested.
        if (noteId != 0) {
            currentNoteId = noteId
            originalTitle = arguments?.getString("title") ?: ""
            binding.editTextTitle.setText(originalTitle)
            val htmlContent = arguments?.getString("content")
            // The image getter turns "voice:" sources into player drawables and treats every other
            // source as a URI whose bitmap is decoded and scaled; any failure returns null for
            // that image.
            val spanned = if (htmlContent != null) Html.fromHtml(htmlContent, Html.FROM_HTML_MODE_LEGACY, { source ->
                try {
                    if (source.startsWith("voice:")) {
                        getAudioPlayerDrawable(source)
                    } else {
                        val uri = Uri.parse(source)
                        val inputStream = requireContext().contentResolver.openInputStream(uri)
                        val bitmap = inputStream.use { BitmapFactory.decodeStream(it) }
                        val drawable = BitmapDrawable(resources, bitmap)
                        // Before layout the EditText width is 0, so 800 px is used in its place.
                        val width = binding.editTextContent.width.takeIf { it > 0 } ?: 800
                        // Scaling keeps the aspect ratio and fills 90% of the width: with width
                        // 1000 and a 2000x1500 bitmap, the scale is 0.5, giving 900x675.
                        val scaleFactor = width.toFloat() / bitmap.width
                        val displayScale = 0.9
                        val dWidth = (bitmap.width * scaleFactor * displayScale).toInt()
                        val dHeight = (bitmap.height * scaleFactor * displayScale).toInt()
                        drawable.setBounds(0, 0, dWidth, dHeight)
                        drawable
                    }
                } catch (e: Exception) { null }
            }, null) else ""
            binding.editTextContent.setText(spanned)
            // The baseline is the HTML re-generated from the loaded spans, not the argument
            // string, so an untouched note compares equal on exit even if the stored HTML was
            // formatted differently.
            originalContent = Html.toHtml(binding.editTextContent.text, Html.TO_HTML_PARAGRAPH_LINES_CONSECUTIVE)

            // These settings are applied before setEditMode, which hides More again in edit mode
            // and renames the header from "View Note" to "Edit Note".
            binding.buttonMore.visibility = View.VISIBLE
            binding.textEditorTitle.text = "View Note"
            if (!createdDateStr.isNullOrEmpty()) {
                binding.textCreatedDate.text = "Created: $createdDateStr"; binding.textCreatedDate.visibility = View.VISIBLE
            }
            setEditMode(startInEditMode)
            if (startInEditMode) { focusAndShowKeyboard() }
        } else {
            binding.buttonMore.visibility = View.GONE
            binding.textEditorTitle.text = if (isChecklistMode) "New Checklist" else "New Note"
            binding.textCreatedDate.visibility = View.GONE
            val prefilledContent = arguments?.getString("content")
            if (!prefilledContent.isNullOrEmpty()) {
                // Prefilled content for a new note is parsed with the same image getter as an
                // existing note.
                val spanned = Html.fromHtml(prefilledContent, Html.FROM_HTML_MODE_LEGACY, { source ->
                    try {
                        if (source.startsWith("voice:")) {
                            getAudioPlayerDrawable(source)
                        } else {
                            val uri = Uri.parse(source)
                            val inputStream = requireContext().contentResolver.openInputStream(uri)
                            val bitmap = inputStream.use { BitmapFactory.decodeStream(it) }
                            val drawable = BitmapDrawable(resources, bitmap)
                            val width = binding.editTextContent.width.takeIf { it > 0 } ?: 800
                            val scaleFactor = width.toFloat() / bitmap.width
                            val displayScale = 0.9
                            val dWidth = (bitmap.width * scaleFactor * displayScale).toInt()
                            val dHeight = (bitmap.height * scaleFactor * displayScale).toInt()
                            drawable.setBounds(0, 0, dWidth, dHeight)
                            drawable
                        }
                    } catch (e: Exception) { null }
                }, null)
                binding.editTextContent.setText(spanned)
                originalContent = Html.toHtml(binding.editTextContent.text, Html.TO_HTML_PARAGRAPH_LINES_CONSECUTIVE)
            } else if (isChecklistMode) {
                // A new checklist starts with one unchecked box so the tap and newline handling
                // have a prefix to work with.
                binding.editTextContent.setText("☐ ")
                originalContent = Html.toHtml(binding.editTextContent.text, Html.TO_HTML_PARAGRAPH_LINES_CONSECUTIVE)
            } else {
                originalContent = ""
            }
            // Both baselines are cleared after the branches above, so for a new note any non-blank
            // title or content, prefilled text included, counts as a change in
            // checkChangesAndExit.
            originalTitle = ""; originalContent = ""
            setEditMode(true)
        }
        
        // In view mode the fields are not focusable, so a click on the title is what switches to
        // editing and brings up the keyboard.
        binding.editTextTitle.setOnClickListener {
            if (!isEditMode) {
                setEditMode(true)
                binding.editTextTitle.requestFocus()
                (requireContext().getSystemService(android.content.Context.INPUT_METHOD_SERVICE) as InputMethodManager).showSoftInput(binding.editTextTitle, InputMethodManager.SHOW_IMPLICIT)
            }
        }
        binding.buttonBack.setOnClickListener { checkChangesAndExit() }
        binding.buttonSave.setOnClickListener { saveNote() }
        binding.buttonMore.setOnClickListener { showEditorMenu(it) }

        
        // The buttons start disabled at 0.3 alpha, because both stacks are empty until the first
        // edit.
        binding.buttonUndo.setOnClickListener { undo() }
        binding.buttonRedo.setOnClickListener { redo() }
        updateUndoRedoButtons()

        binding.buttonMoveLeft.setOnClickListener { moveCursorLeft() }
        binding.buttonMoveRight.setOnClickListener { moveCursorRight() }
        binding.buttonHeadings.setOnClickListener { v -> showHeadingsMenu(v) }
        binding.buttonBold.setOnClickListener { toggleBold() }
        binding.buttonItalic.setOnClickListener { toggleItalic() }
        binding.buttonUnderline.setOnClickListener { toggleUnderline() }
        binding.buttonStrike.setOnClickListener { toggleStrikeThrough() }
        binding.buttonHorizontalLine.setOnClickListener { insertHorizontalLine() }
        binding.buttonBulletList.setOnClickListener { insertBullets() }
        binding.buttonNumberList.setOnClickListener { insertNumbers() }
        binding.buttonChecklist.setOnClickListener { toggleChecklist() }
        binding.buttonHighlight.setOnClickListener { showHighlightColorPicker() }
        binding.buttonTextColor.setOnClickListener { showCustomColorPicker() }
        binding.buttonTextCase.setOnClickListener { showTextCasePicker() }
        binding.buttonClearFormat.setOnClickListener { clearFormatting() }

        // Nested scrolling is turned off so the outer scroll view alone scrolls the content.
        binding.editTextContent.isNestedScrollingEnabled = false
        // Single taps are checked for a voice span first, then for a checkbox at the start of the
        // line; any other tap in view mode switches to editing.
        val gestureDetector = GestureDetector(requireContext(), object : GestureDetector.SimpleOnGestureListener() {
            override fun onSingleTapConfirmed(e: MotionEvent): Boolean {
                val x = e.x
                val y = e.y
                // The tap position is mapped to a character offset through the text layout; with
                // no layout yet the tap is ignored.
                val layout = binding.editTextContent.layout ?: return false
                val line = layout.getLineForVertical(y.toInt())
                val off = layout.getOffsetForHorizontal(line, x)
                
                val editable = binding.editTextContent.text ?: return false
                // A tap past the last character skips both span and checkbox checks and only
                // triggers the switch out of view mode.
                if (off < editable.length) {
                    // Only the first ImageSpan at the offset is checked; image spans without a
                    // voice source fall through to the checkbox test.
                    val spans = editable.getSpans(off, off, ImageSpan::class.java)
                    if (spans.isNotEmpty()) {
                        val span = spans[0]
                        val source = span.source
                        if (source != null && source.startsWith("voice:")) {
                            showVoiceNoteActionMenu(source, span)
                            return true
                        }
                    }
                    
                    // Walks back to the character after the previous newline, or to 0, to find
                    // where the tapped line begins.
                    var lineStart = off
                    while (lineStart > 0 && editable[lineStart - 1] != '\n') {
                        lineStart--
                    }
                    // The line must have at least two characters for its first two to be compared
                    // with the box glyph plus space.
                    if (editable.length >= lineStart + 2) {
                        val start = editable.subSequence(lineStart, lineStart + 2).toString()
                        // Only taps on the first four offsets of the line toggle the box: for a
                        // line starting at 10, offsets 10 to 13 count.
                        if ((start == "☐ " || start == "☑ ") && off <= lineStart + 3) {
                            toggleCheckboxAt(lineStart)
                            return true
                        }
                    }
                }
                
                // Reached when no voice span or checkbox handled the tap; in edit mode nothing
                // more happens here.
                if (!isEditMode) {
                    setEditMode(true)
                    focusAndShowKeyboard()
                }
                // Returning false leaves the tap to the EditText's normal handling so the cursor
                // still moves.
                return false
            }
        })

        // The listener returns false so the EditText keeps receiving every touch event; the
        // detector only watches them.
        binding.editTextContent.setOnTouchListener { _, event -> gestureDetector.onTouchEvent(event); false }

        // This watcher drives undo, list continuation and the word count; undo and redo set
        // isUndoingOrRedoing so their own setText does not record history.
        binding.editTextContent.addTextChangedListener(object : TextWatcher {
            // A snapshot is taken before every text change, and saveStateToUndo skips it when the
            // text equals the newest entry.
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
                if (!isUndoingOrRedoing) {
                    saveStateToUndo()
                }
            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                // Only a single inserted newline triggers list continuation; pasted text or the
                // multi-character prefixes handleAutoList inserts do not, so it does not re-enter
                // itself.
                if (count == 1 && s != null && s[start] == '\n') {
                    handleAutoList(start)
                }
            }

            // Any edit outside undo or redo makes the redo history invalid, so it is cleared.
            override fun afterTextChanged(s: Editable?) {
                updateWordCharCount(s)
                if (!isUndoingOrRedoing) {
                    redoStack.clear()
                    updateUndoRedoButtons()
                }
            }
        })
        // Lifts the formatting toolbar above the keyboard and adds bottom padding so the cursor
        // line can be scrolled clear of it.
        ViewCompat.setOnApplyWindowInsetsListener(binding.root) { v, insets ->
            val imeHeight = insets.getInsets(WindowInsetsCompat.Type.ime()).bottom
            _binding?.let { b ->
                b.formattingToolbar.translationY = -imeHeight.toFloat()
                // The 800 px padding matches the 800 px offset triggerAutoScroll subtracts, so the
                // scroll target can be reached near the end of the text.
                b.nestedScrollView.setPadding(0, 0, 0, if (imeHeight > 0) 800 else 0)
                // With a selection active the view is not scrolled, so the selection stays where
                // the user made it.
                if (imeHeight > 0 && !b.editTextContent.hasSelection()) {
                    triggerAutoScroll()
                }
                // Re-ensure toolbar is visible when keyboard opens if in edit mode
                if (isEditMode) b.formattingToolbar.visibility = View.VISIBLE
            }
            insets
        }
        
        // The U and S buttons draw their labels underlined and struck through, like the effects
        // they apply.
        binding.buttonUnderline.paintFlags = binding.buttonUnderline.paintFlags or Paint.UNDERLINE_TEXT_FLAG
        binding.buttonStrike.paintFlags = binding.buttonStrike.paintFlags or Paint.STRIKE_THRU_TEXT_FLAG
        // The stored line spacing is applied before the word count is shown.
        applySettings()
        updateWordCharCount(binding.editTextContent.text)
        // A new note opens with focus and keyboard; an existing one gets this in its own branch
        // only when it starts in edit mode.
        if (noteId == 0) { focusAndShowKeyboard() }
    }

    /**
     * Offers play or stop and delete for a tapped recording, with the menu anchored to the content
     * view.
     */
    private fun showVoiceNoteActionMenu(source: String, span: ImageSpan) {
        val popup = PopupMenu(requireContext(), binding.editTextContent)
        // The label depends on whether this exact span is the one playing now.
        val isPlayingThis = (currentlyPlayingSpan == span && mediaPlayer?.isPlaying == true)
        popup.menu.add(if (isPlayingThis) "Stop Playback" else "Play Recording")
        popup.menu.add("Delete Recording")
        
        // Items are matched by title, so these strings must stay identical to the ones added
        // above.
        popup.setOnMenuItemClickListener { item ->
            when (item.title) {
                "Play Recording", "Stop Playback" -> handleVoiceClick(source, span)
                "Delete Recording" -> deleteVoiceNote(span)
            }
            true
        }
        popup.show()
    }

    /**
     * Switches the box glyph at the start of the line and sets or clears the done styling on the
     * rest of the line.
     */
    private fun toggleCheckboxAt(lineStart: Int) {
        val editable = binding.editTextContent.text ?: return
        val checkText = editable.subSequence(lineStart, lineStart + 2).toString()
        // The caller has already checked that these two characters are one of the two box glyphs
        // followed by a space.
        val isChecking = checkText == "☐ "
        val newChar = if (isChecking) "☑ " else "☐ "

        // The snapshot is taken before the replace; the replace itself also fires the watcher, and
        // that second snapshot is skipped only if its text equals the first.
        saveStateToUndo()
        editable.replace(lineStart, lineStart + 2, newChar)

        // The line ends at the next newline or at the end of the text; the styling runs from after
        // the box and space to there.
        var lineEnd = lineStart
        while (lineEnd < editable.length && editable[lineEnd] != '\n') { lineEnd++ }
        
        // Checking strikes through and greys the item text; for "☐ milk" at offset 0 the spans
        // cover offsets 2 to 6.
        if (isChecking) {
            editable.setSpan(StrikethroughSpan(), lineStart + 2, lineEnd, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
            editable.setSpan(ForegroundColorSpan(Color.GRAY), lineStart + 2, lineEnd, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
        } else {
            // Unchecking removes every strikethrough and foreground colour span that overlaps the
            // item text, whatever set it, including colours chosen with the text colour picker.
            val spans = editable.getSpans(lineStart + 2, lineEnd, Any::class.java)
            for (s in spans) {
                if (s is StrikethroughSpan || s is ForegroundColorSpan) {
                    editable.removeSpan(s)
                }
            }
        }
    }

    /**
     * Scrolls after 100 ms so the keyboard and layout have settled before the cursor position is
     * measured.
     */
    private fun triggerAutoScroll() {
        _binding?.let { b ->
            b.editTextContent.postDelayed({
                // The cursor line's bottom is converted to scroll-view coordinates by adding the
                // EditText's top offset.
                val selection = b.editTextContent.selectionStart
                val layout = b.editTextContent.layout
                if (layout != null && selection != -1) {
                    val line = layout.getLineForOffset(selection)
                    val cursorYInContent = layout.getLineBottom(line)
                    val cursorYInNestedScroll = b.editTextContent.top + cursorYInContent
                    // Puts the cursor line about 800 px below the top of the visible area: with
                    // top 200 and line bottom 1500, the target is 900.
                    val targetScrollY = cursorYInNestedScroll - 800
                    b.nestedScrollView.smoothScrollTo(0, targetScrollY)
                }
            }, 100)
        }
    }

    /**
     * Writes the note to the chosen document as a paginated PDF: title and date on page 1, then
     * the styled content laid out once and sliced into page-sized groups of whole lines.
     */
    private fun generatePdf(uri: Uri) {
        try {
            val pdfDocument = PdfDocument()
            // PDF page units are points, 1/72 inch, so 595 x 842 is the A4 size.
            val pageWidth = 595 // A4 width
            val pageHeight = 842 // A4 height
            val margin = 50f
            // 595 minus two 50-point margins leaves 495 points for text.
            val contentWidth = (pageWidth - 2 * margin).toInt()
            
            val titlePaint = TextPaint().apply {
                textSize = 28f
                typeface = Typeface.create(Typeface.DEFAULT, Typeface.BOLD)
                color = Color.BLACK
                isAntiAlias = true
            }
            
            val datePaint = TextPaint().apply { 
                textSize = 12f
                color = Color.GRAY
                isAntiAlias = true
            }
            
            val contentPaint = TextPaint().apply { 
                textSize = 16f
                color = Color.BLACK
                isAntiAlias = true
            }

            // An empty title prints as "Untitled Note"; the export file name uses "Note" in that
            // case.
            val titleText = binding.editTextTitle.text.toString().ifEmpty { "Untitled Note" }
            val titleLayout = StaticLayout.Builder.obtain(titleText, 0, titleText.length, titlePaint, contentWidth).build()
            
            // With no creation date the date line and its spacing are left out.
            val dateText = if (!createdDateStr.isNullOrEmpty()) "Created: $createdDateStr" else ""
            val contentText = binding.editTextContent.text
            // The layout is built from the Editable itself, so spans such as bold, colours and
            // sizes keep their effect in the PDF.
            val contentLayout = StaticLayout.Builder.obtain(contentText, 0, contentText.length, contentPaint, contentWidth)
                .setLineSpacing(6f, 1.0f)
                .build()

            var currentLine = 0
            val totalLines = contentLayout.lineCount
            var pageNumber = 1

            // The pageNumber == 1 test gives at least one page, with the title, even when the
            // content has no lines.
            while (currentLine < totalLines || pageNumber == 1) {
                val pageInfo = PdfDocument.PageInfo.Builder(pageWidth, pageHeight, pageNumber).create()
                val page = pdfDocument.startPage(pageInfo)
                val canvas = page.canvas
                // The title starts 70 points down; later pages use the 50-point margin instead.
                var yPos = 70f

                // Page 1 draws the title layout translated into place, then advances by its height
                // plus 15 points.
                if (pageNumber == 1) {
                    canvas.save()
                    canvas.translate(margin, yPos)
                    titleLayout.draw(canvas)
                    canvas.restore()
                    // The date baseline is drawn 10 points below the current position, then 45
                    // points are added in total.
                    yPos += titleLayout.height + 15
                    
                    // The date line is drawn only when dateText is not empty.
                    if (dateText.isNotEmpty()) {
                        canvas.drawText(dateText, margin, yPos + 10, datePaint)
                        yPos += 45
                    }
                } else {
                    // Pages after the first start at the top margin, with no title or date.
                    yPos = margin
                }

                // Content may extend down to 50 points from the bottom: on a later page 792 - 50
                // leaves 742 points.
                val maxContentY = pageHeight - margin
                val availableHeight = maxContentY - yPos
                
                var currentPageHeight = 0f
                var startLine = currentLine
                // Adds whole lines while they fit: with 25-point lines, 29 lines (725) fit into
                // 742 and the 30th would need 750.
                while (currentLine < totalLines) {
                    val lineHeight = contentLayout.getLineBottom(currentLine) - contentLayout.getLineTop(currentLine)
                    if (currentPageHeight + lineHeight <= availableHeight) {
                        currentPageHeight += lineHeight
                        currentLine++
                    } else {
                        break
                    }
                }

                // A page whose loop added no lines gets no content drawing.
                if (currentLine > startLine) {
                    canvas.save()
                    canvas.translate(margin, yPos)
                    val startLineTop = contentLayout.getLineTop(startLine)
                    val endLineTop = contentLayout.getLineTop(currentLine)
                    // The clip is the exact height of the lines chosen for this page, so the next
                    // page's lines are not drawn below them.
                    canvas.clipRect(0f, 0f, contentWidth.toFloat(), (endLineTop - startLineTop).toFloat())
                    // Moving the canvas up by the first chosen line's top makes that line appear
                    // at the current position while the whole layout is drawn.
                    canvas.translate(0f, -startLineTop.toFloat())
                    contentLayout.draw(canvas)
                    canvas.restore()
                }

                pdfDocument.finishPage(page)
                // The page is finished before the check so the last page is still written.
                if (currentLine >= totalLines) break 
                pageNumber++
            }

            // The document is written into the stream for the chosen uri; if no stream is returned
            // nothing is written, but the success toast still shows.
            requireContext().contentResolver.openOutputStream(uri)?.use { pdfDocument.writeTo(it) }
            pdfDocument.close()
            Toast.makeText(context, "PDF Saved with formatting", Toast.LENGTH_SHORT).show()
        } catch (e: Exception) {
            Toast.makeText(context, "PDF failed: ${e.message}", Toast.LENGTH_SHORT).show()
        }
    }

    /**
     * Builds the View-mode menu, which includes the reminder, PDF, colour, folder, share and
     * delete actions.
     */
    private fun showEditorMenu(view: View) {
        val popup = PopupMenu(requireContext(), view)
        val menu = popup.menu
        if (!isEditMode) menu.add("Edit Note")
        menu.add("Copy Note"); menu.add(if (isPinned) "Unpin" else "Pin"); 
        
        menu.add(if (isReminderActive) "Edit Reminder" else "Add Reminder")
        
        menu.add("Save as PDF"); menu.add("Choose Note Color"); menu.add("Move to Folder"); menu.add("Share as Text"); menu.add("Delete")
        // Clicks are dispatched by item title; any title not listed returns false to the popup.
        popup.setOnMenuItemClickListener { item ->
            when (item.title) {
                "Edit Note" -> { setEditMode(true); focusAndShowKeyboard() }
                "Copy Note" -> copyToClipboard()
                "Pin", "Unpin" -> togglePin()
                "Add Reminder", "Edit Reminder" -> showReminderDialog()
                "Save as PDF" -> {
                    // The title becomes the suggested file name; the launcher's callback then
                    // calls generatePdf with the chosen uri.
                    val fileName = binding.editTextTitle.text.toString().ifEmpty { "Note" }
                    createPdfLauncher.launch("$fileName.pdf")
                }
                "Choose Note Color" -> showColorPickerDialog()
                "Move to Folder" -> showMoveToFolderDialog()
                "Share as Text" -> shareNoteAsText()
                "Delete" -> showDeleteConfirmation()
                else -> return@setOnMenuItemClickListener false
            }
            true
        }
        popup.show()
    }
    /**
     * Flips the pin flag and stores the note at once, without leaving the screen.
     */
    private fun togglePin() { isPinned = !isPinned; saveNoteDirectly(); Toast.makeText(context, if (isPinned) "Pinned" else "Unpinned", Toast.LENGTH_SHORT).show() }
    /**
     * Stores the current state of the note without navigating; pin, colour, folder and reminder
     * changes go through here, and it uses selectedFolderId and not the spinner position.
     */
    private fun saveNoteDirectly() {
        val title = binding.editTextTitle.text.toString().trim()
        val content = Html.toHtml(binding.editTextContent.text, Html.TO_HTML_PARAGRAPH_LINES_CONSECUTIVE)
        val now = System.currentTimeMillis()
        // A fresh display timestamp is made on each save; createdDate keeps the loaded string and
        // falls back to this timestamp when none was passed.
        val timestamp = SimpleDateFormat("MMM dd, yyyy, hh:mm a", Locale.getDefault()).format(Date(now))
        val updatedNote = Note(
            title = title, 
            content = content, 
            timestamp = timestamp, 
            createdDate = createdDateStr ?: timestamp, 
            isPinned = isPinned, 
            color = noteColor, 
            folderId = selectedFolderId, 
            createdAt = createdAtTime, 
            modifiedAt = now,
            isChecklist = isChecklistMode,
            reminderTime = reminderTime,
            isReminderActive = isReminderActive
        )
        // The id is set after construction so the update targets the note that was loaded.
        updatedNote.id = currentNoteId
        viewModel.updateNote(updatedNote)
    }
    private fun copyToClipboard() { 
        // toString() drops the spans, so the plain text keeps its line breaks.
        val plainText = binding.editTextContent.text.toString().trim()
        val cb = requireContext().getSystemService(android.content.Context.CLIPBOARD_SERVICE) as ClipboardManager
        cb.setPrimaryClip(ClipData.newPlainText("Note Content", plainText))
        Toast.makeText(context, "Copied", Toast.LENGTH_SHORT).show()
    }

    /**
     * Lets the user pick a date and then a time for the reminder, and offers Remove when a
     * reminder is already active.
     */
    private fun showReminderDialog() {
        // On Android 13 and later, without notification permission this call only requests it and
        // returns without opening the pickers.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            if (requireContext().checkSelfPermission(Manifest.permission.POST_NOTIFICATIONS) != PackageManager.PERMISSION_GRANTED) {
                requestPermissions(arrayOf(Manifest.permission.POST_NOTIFICATIONS), 101)
                return
            }
        }

        // The pickers start at the current reminder when one is active, otherwise at the current
        // time.
        val calendar = Calendar.getInstance()
        if (isReminderActive) {
            calendar.timeInMillis = reminderTime
        }

        // The time picker opens from inside the date callback, so both choices go into the same
        // Calendar.
        val dateDialog = DatePickerDialog(requireContext(), { _, year, month, day ->
            calendar.set(year, month, day)
            // The false argument makes the time picker use the 12-hour format.
            val timeDialog = TimePickerDialog(requireContext(), { _, hour, minute ->
                calendar.set(Calendar.HOUR_OF_DAY, hour)
                calendar.set(Calendar.MINUTE, minute)
                // Seconds are zeroed so the reminder fires at the start of the chosen minute.
                calendar.set(Calendar.SECOND, 0)
                // Only a future time is accepted; a time in the past leaves the reminder unchanged
                // and shows "Invalid time".
                if (calendar.timeInMillis > System.currentTimeMillis()) {
                    reminderTime = calendar.timeInMillis
                    // The reminder stays active only when its alarm could be set.
                    isReminderActive = scheduleNotification()
                    saveNoteDirectly()
                    Toast.makeText(context, if (isReminderActive) "Reminder set" else "Reminder not set", Toast.LENGTH_SHORT).show()
                } else {
                    Toast.makeText(context, "Invalid time", Toast.LENGTH_SHORT).show()
                }
            }, calendar.get(Calendar.HOUR_OF_DAY), calendar.get(Calendar.MINUTE), false)
            timeDialog.show()
        }, calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH))
        
        // The Remove button is added only for an active reminder; it cancels the alarm, clears the
        // flag and saves.
        if (isReminderActive) {
            dateDialog.setButton(DatePickerDialog.BUTTON_NEUTRAL, "Remove") { _, _ ->
                cancelNotification(); isReminderActive = false; saveNoteDirectly()
                Toast.makeText(dateDialog.context, "Removed", Toast.LENGTH_SHORT).show()
            }
        }
        dateDialog.show()
    }

    /**
     * Schedules the reminder broadcast for reminderTime and reports whether an alarm was set.
     */
    private fun scheduleNotification(): Boolean {
        // With no stored id there is no request code for the alarm, so nothing is scheduled and
        // true is returned.
        if (currentNoteId == 0) return true
        val intent = Intent(requireContext(), ReminderReceiver::class.java).apply {
            putExtra("noteId", currentNoteId)
            putExtra("title", binding.editTextTitle.text.toString().ifEmpty { "Keep Notes Reminder" })
            // The notification body is the plain text of the content, passed through Html.fromHtml
            // and trimmed.
            putExtra("content", Html.fromHtml(binding.editTextContent.text.toString(), Html.FROM_HTML_MODE_LEGACY).toString().trim())
        }
        // The note id is the request code, so each note has its own PendingIntent, and
        // FLAG_UPDATE_CURRENT replaces the extras of an existing one.
        val pendingIntent = PendingIntent.getBroadcast(requireContext(), currentNoteId, intent, PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE)
        val alarmManager = requireContext().getSystemService(android.content.Context.ALARM_SERVICE) as AlarmManager
        
        return try {
            val alarmClockInfo = AlarmManager.AlarmClockInfo(reminderTime, pendingIntent)
            // setAlarmClock fires exactly, even in Doze. A SecurityException, for example when
            // exact alarms are not allowed, means no alarm is set, and false is returned.
            alarmManager.setAlarmClock(alarmClockInfo, pendingIntent)
            true
        } catch (e: SecurityException) { false }
    }

    /**
     * Builds an intent matching the one used when scheduling; PendingIntent matching ignores
     * extras, so the same component and request code find the alarm to cancel.
     */
    private fun cancelNotification() {
        val intent = Intent(requireContext(), ReminderReceiver::class.java)
        // The match depends on currentNoteId being the same id that scheduleNotification used.
        val pendingIntent = PendingIntent.getBroadcast(requireContext(), currentNoteId, intent, PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE)
        val alarmManager = requireContext().getSystemService(android.content.Context.ALARM_SERVICE) as AlarmManager
        alarmManager.cancel(pendingIntent)
    }

    /**
     * Shows named colour rows painted in their own colour; the chosen value becomes noteColor and
     * is saved at once.
     */
    private fun showColorPickerDialog() {
        val colors = arrayOf("White", "Purple", "Teal", "Orange", "Blue", "Yellow", "Pink", "Red", "Green")
        // Names and values are parallel arrays, so position i in the list picks colorValues[i].
        val colorValues = intArrayOf(Color.WHITE, requireContext().getColor(R.color.note_purple_bg), requireContext().getColor(R.color.note_teal_bg), requireContext().getColor(R.color.note_orange_bg), requireContext().getColor(R.color.note_blue_bg), requireContext().getColor(R.color.note_yellow_bg), requireContext().getColor(R.color.note_pink_bg), requireContext().getColor(R.color.note_red_bg), requireContext().getColor(R.color.note_green_bg))
        val colorAdapter = object : ArrayAdapter<String>(requireContext(), R.layout.item_color_picker, R.id.text_color_name, colors) {
            override fun getView(position: Int, convertView: View?, parent: ViewGroup): View {
                val row = super.getView(position, convertView, parent)
                // The row's background is set to its colour each time the row is drawn, whether it
                // is a new view or a reused one.
                row.setBackgroundColor(colorValues[position])
                return row
            }
        }
        AlertDialog.Builder(requireContext()).setTitle("Choose Color").setAdapter(colorAdapter) { _, which -> noteColor = colorValues[which]; saveNoteDirectly() }.show()
    }

    /**
     * Moves the note at once; list position 0 is "No Folder" and position i is folders[i - 1].
     */
    private fun showMoveToFolderDialog() { 
        val folders = viewModel.allFolders.value ?: emptyList()
        val folderNames = mutableListOf("No Folder")
        folderNames.addAll(folders.map { it.name })
        // If the folder list has not loaded, only "No Folder" is offered.
        AlertDialog.Builder(requireContext()).setTitle("Move to Folder").setItems(folderNames.toTypedArray()) { _, which -> 
            selectedFolderId = if(which == 0) 0 else folders[which-1].id
            // The spinner uses the same "No Folder"-first order, so this keeps it in step;
            // saveNote reads the folder from the spinner later.
            binding.spinnerFolder.setSelection(which)
            saveNoteDirectly()
            Toast.makeText(context, "Note moved to ${folderNames[which]}", Toast.LENGTH_SHORT).show()
        }.show() 
    }
    /**
     * Shares the title, a blank line and the trimmed plain content through the system chooser.
     */
    private fun shareNoteAsText() { 
        val title = binding.editTextTitle.text
        val content = binding.editTextContent.text.toString().trim()
        val fullText = "$title\n\n$content"
        val intent = Intent().apply { action = Intent.ACTION_SEND; putExtra(Intent.EXTRA_TEXT, fullText); type = "text/plain" }
        startActivity(Intent.createChooser(intent, null))
    }
    /**
     * Words are runs split on whitespace after trimming, and chars is the untrimmed length: "  hi
     * there \n" shows 2 words and 12 chars. The safe-call on _binding allows a call after the view
     * is gone.
     */
    private fun updateWordCharCount(s: CharSequence?) { val t = s?.toString() ?: ""; _binding?.textWordCharCount?.text = "${if (t.trim().isEmpty()) 0 else t.trim().split("\\s+".toRegex()).size} words | ${t.length} chars" }
    /**
     * View mode makes both fields non-focusable and swaps Save and the toolbar for the More
     * button; edit mode does the reverse.
     */
    private fun setEditMode(enabled: Boolean) { 
        isEditMode = enabled; binding.editTextTitle.isFocusable = enabled; binding.editTextTitle.isFocusableInTouchMode = enabled; binding.editTextContent.isFocusable = enabled; binding.editTextContent.isFocusableInTouchMode = enabled
        if (enabled) { 
            // The header changes only from "View Note" to "Edit Note"; "New Note" and "New
            // Checklist" keep their text.
            if (binding.textEditorTitle.text == "View Note") binding.textEditorTitle.text = "Edit Note"
            binding.buttonMore.visibility = View.GONE; binding.buttonSave.visibility = View.VISIBLE; binding.formattingToolbar.visibility = View.VISIBLE
        } else { 
            binding.buttonMore.visibility = View.VISIBLE; binding.buttonSave.visibility = View.GONE; binding.formattingToolbar.visibility = View.GONE 
        } 
    }
    /**
     * Back handling: in view mode it leaves at once; in edit mode it asks about saving only when
     * the title or content differs from the values captured at load.
     */
    private fun checkChangesAndExit() {
        // Edits are only possible in edit mode, so view mode has nothing unsaved.
        if (!isEditMode) { findNavController().navigateUp(); return }
        val t = binding.editTextTitle.text.toString().trim(); val c = Html.toHtml(binding.editTextContent.text, Html.TO_HTML_PARAGRAPH_LINES_CONSECUTIVE)
        // Both sides are trimmed before comparing. Choosing Save calls saveNote, which navigates
        // up itself but returns without leaving when both title and content are empty.
        if (t != originalTitle.trim() || c.trim() != originalContent.trim()) {
            AlertDialog.Builder(requireContext()).setTitle("Unsaved Changes").setMessage("Save changes?").setPositiveButton("Save") { _, _ -> saveNote() }.setNegativeButton("Discard") { _, _ -> findNavController().navigateUp() }.setNeutralButton("Cancel", null).show()
        } else { findNavController().navigateUp() }
    }

    
    /**
     * Pushes the current text and cursor onto the undo stack unless an undo or redo is running or
     * the text equals the newest entry.
     */
    private fun saveStateToUndo() {
        if (isUndoingOrRedoing) return
        // A SpannableStringBuilder copy is stored so later edits to the EditText do not change the
        // saved state.
        val current = android.text.SpannableStringBuilder(binding.editTextContent.text)
        // Only the plain text is compared, so a state that differs from the newest entry only in
        // formatting is not pushed again.
        if (undoStack.isNotEmpty()) {
            val lastPair = undoStack.peekFirst()
            val lastState = lastPair?.first?.toString()
            if (lastState == current.toString()) return
        }
        // Before adding the 51st entry the oldest one at the back is dropped, keeping at most 50.
        if (undoStack.size >= 50) undoStack.removeLast()
        undoStack.addFirst(Pair(current, binding.editTextContent.selectionStart))
        updateUndoRedoButtons()
    }

    /**
     * Restores the newest snapshot and pushes the current state onto redo so redo can return to
     * it.
     */
    private fun undo() {
        if (undoStack.isNotEmpty()) {
            isUndoingOrRedoing = true
            // The current state is saved before setText replaces it.
            redoStack.addFirst(Pair(android.text.SpannableStringBuilder(binding.editTextContent.text), binding.editTextContent.selectionStart))
            val prev = undoStack.removeFirst()
            // setText fires the watcher, but isUndoingOrRedoing keeps it from pushing a snapshot
            // or clearing redo.
            binding.editTextContent.setText(prev.first)
            binding.editTextContent.requestFocus()
            // The saved cursor can lie past the end of the restored text, so it is clamped: a
            // cursor of 40 in a 30-character text becomes 30.
            binding.editTextContent.setSelection(prev.second.coerceIn(0, binding.editTextContent.text.length))
            isUndoingOrRedoing = false
            updateUndoRedoButtons()
        }
    }

    /**
     * Mirrors undo: the current state goes back onto the undo stack and the newest redo entry is
     * restored.
     */
    private fun redo() {
        if (redoStack.isNotEmpty()) {
            isUndoingOrRedoing = true
            val next = redoStack.removeFirst()
            // This push does not go through saveStateToUndo, so its duplicate check and 50-entry
            // limit are not applied here.
            undoStack.addFirst(Pair(android.text.SpannableStringBuilder(binding.editTextContent.text), binding.editTextContent.selectionStart))
            binding.editTextContent.setText(next.first)
            binding.editTextContent.setSelection(next.second.coerceIn(0, binding.editTextContent.text.length))
            isUndoingOrRedoing = false
            updateUndoRedoButtons()
        }
    }

    /**
     * The buttons are disabled and dimmed to 0.3 alpha whenever their stack is empty.
     */
    private fun updateUndoRedoButtons() {
        val hasUndo = undoStack.isNotEmpty()
        val hasRedo = redoStack.isNotEmpty()
        binding.buttonUndo.isEnabled = hasUndo
        binding.buttonRedo.isEnabled = hasRedo
        binding.buttonUndo.alpha = if (hasUndo) 1.0f else 0.3f
        binding.buttonRedo.alpha = if (hasRedo) 1.0f else 0.3f
    }

    

    /**
     * Extra line spacing comes from the stored setting, 6 by default, and is multiplied by the
     * display density: 6 at density 2.75 gives 16.5 px.
     */
    private fun applySettings() {
        val lineSpacingSp = requireContext().getSharedPreferences("app_settings", android.content.Context.MODE_PRIVATE).getFloat("note_line_spacing", 6f)
        val lineSpacingPx = lineSpacingSp * resources.displayMetrics.density
        binding.editTextContent.setLineSpacing(lineSpacingPx, 1f)
    }

    /**
     * The observer rebuilds the spinner on each folder list update and then re-selects the folder
     * passed in here, not one chosen later.
     */
    private fun setupFolderSpinner(folderId: Int) {
        // It observes with viewLifecycleOwner so updates stop when the view is destroyed and the
        // binding is cleared.
        viewModel.allFolders.observe(viewLifecycleOwner) { folders ->
            allFoldersList = folders; val names = mutableListOf("No Folder") + folders.map { it.name }
            binding.spinnerFolder.adapter = ArrayAdapter(requireContext(), android.R.layout.simple_spinner_item, names).apply { setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item) }
            // Position 0 is "No Folder", so folder index k appears at position k + 1; if the id is
            // not found the adapter's default first position stays.
            if (folderId != 0) { val index = folders.indexOfFirst { it.id == folderId }; if (index != -1) binding.spinnerFolder.setSelection(index + 1) }
        }
    }

    /**
     * Deletes only after confirmation.
     */
    private fun showDeleteConfirmation() { AlertDialog.Builder(requireContext()).setTitle("Delete Note").setMessage("Delete this note?").setPositiveButton("Delete") { _, _ -> deleteNote() }.setNegativeButton("Cancel", null).show() }
    /**
     * Cancels the note's alarm first so a deleted note does not fire a reminder, then deletes it
     * by id and leaves the screen.
     */
    private fun deleteNote() {
        if (isReminderActive) cancelNotification()
        val note = Note(binding.editTextTitle.text.toString(), Html.toHtml(binding.editTextContent.text, Html.TO_HTML_PARAGRAPH_LINES_CONSECUTIVE), "", createdDateStr ?: "", isPinned, noteColor, selectedFolderId, createdAtTime, System.currentTimeMillis(), isChecklistMode, reminderTime, isReminderActive)
        note.id = currentNoteId; viewModel.deleteNote(note); findNavController().navigateUp()
    }

    /**
     * Saves and leaves the screen: it updates an existing note or inserts a new one and navigates
     * up.
     */
    private fun saveNote() {
        val title = binding.editTextTitle.text.toString().trim(); val content = Html.toHtml(binding.editTextContent.text, Html.TO_HTML_PARAGRAPH_LINES_CONSECUTIVE)
        // A note with an empty title and empty content is not saved, and the screen stays open.
        if (title.isEmpty() && binding.editTextContent.text.isEmpty()) return
        
        // The folder is taken from the spinner here, so a spinner choice made while editing is
        // what gets stored.
        val selectedFolderPos = binding.spinnerFolder.selectedItemPosition
        selectedFolderId = if (selectedFolderPos > 0) allFoldersList[selectedFolderPos - 1].id else 0
        val now = System.currentTimeMillis(); val timestamp = SimpleDateFormat("MMM dd, yyyy, hh:mm a", Locale.getDefault()).format(Date(now))

        // Runs in lifecycleScope so the insert can finish and give back its id before the reminder
        // is scheduled and the screen closes.
        lifecycleScope.launch {
            if (currentNoteId != 0) { 
                val updatedNote = Note(title, content, timestamp, createdDateStr ?: timestamp, isPinned, noteColor, selectedFolderId, createdAtTime, now, isChecklistMode, reminderTime, isReminderActive)
                updatedNote.id = currentNoteId
                viewModel.updateNote(updatedNote) 
                if (isReminderActive) scheduleNotification()
                findNavController().navigateUp() 
            } else { 
                // A new note is stored unpinned, with colour 0 and the current time as both
                // creation and modification time.
                val tempNote = Note(title, content, timestamp, timestamp, false, 0, selectedFolderId, now, now, isChecklistMode, reminderTime, isReminderActive)
                val newId = viewModel.addNoteSync(tempNote)
                // The new id is stored before scheduling, so the reminder uses the id the note was
                // saved under.
                currentNoteId = newId.toInt() 
                if (isReminderActive) scheduleNotification()
                findNavController().navigateUp() 
            }
        }
    }
    /**
     * Maps the heading names to size multipliers 1.5, 1.25 and 1.15, or 1 for normal text.
     */
    private fun showHeadingsMenu(v: View) { val p = PopupMenu(requireContext(), v); p.menu.add("Heading 1 (Large)"); p.menu.add("Heading 2 (Medium)"); p.menu.add("Heading 3 (Small)"); p.menu.add("Normal Text"); p.setOnMenuItemClickListener { item -> when(item.title) { "Heading 1 (Large)" -> applyHeading(1.5f); "Heading 2 (Medium)" -> applyHeading(1.25f); "Heading 3 (Small)" -> applyHeading(1.15f); "Normal Text" -> applyHeading(1f) }; true }; p.show() }
    /**
     * Replaces any size spans in the selection with a fixed dp size and makes it bold; normal text
     * only removes the sizes and leaves bold in place.
     */
    private fun applyHeading(m: Float) {
        saveStateToUndo()
        val s = binding.editTextContent.text; val start = binding.editTextContent.selectionStart; val end = binding.editTextContent.selectionEnd
        // Without a selection nothing changes; the undo snapshot has already been taken, but it is
        // skipped if its text matches the newest entry.
        if (start < 0 || end < 0 || start == end) return
        // Every size span that overlaps the selection is removed entirely, including the parts
        // outside it.
        s.getSpans(start, end, RelativeSizeSpan::class.java).forEach { s.removeSpan(it) }
        s.getSpans(start, end, AbsoluteSizeSpan::class.java).forEach { s.removeSpan(it) }
        if (m != 1f) {
            // The three menu multipliers map to 24, 20 and 18 dp; any other value is 16 dp times
            // the multiplier.
            val sizeDp = when (m) { 1.5f -> 24; 1.25f -> 20; 1.15f -> 18; else -> (16 * m).toInt() }
            s.setSpan(AbsoluteSizeSpan(sizeDp, true), start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
            // Bold is added only if no bold span overlaps the selection, to avoid stacking a
            // second bold span.
            val isBold = s.getSpans(start, end, StyleSpan::class.java).any { it.style == Typeface.BOLD }
            if (!isBold) s.setSpan(StyleSpan(Typeface.BOLD), start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
        }
    }
    /**
     * If any bold span overlaps the selection, all of them are removed whole; otherwise bold is
     * added over the selection.
     */
    private fun toggleBold() { 
        saveStateToUndo()
        val s = binding.editTextContent.text; val start = binding.editTextContent.selectionStart; val end = binding.editTextContent.selectionEnd
        if (start < 0 || end < 0 || start == end) return
        // Bold on 0..10 with a selection of 5..8 counts as bold, so all of 0..10 loses its bold.
        val boldSpans = s.getSpans(start, end, StyleSpan::class.java).filter { it.style == Typeface.BOLD }
        if (boldSpans.isNotEmpty()) boldSpans.forEach { s.removeSpan(it) } else s.setSpan(StyleSpan(Typeface.BOLD), start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
    }
    private fun toggleItalic() { 
        saveStateToUndo()
        val s = binding.editTextContent.text; val start = binding.editTextContent.selectionStart; val end = binding.editTextContent.selectionEnd
        if (start < 0 || end < 0 || start == end) return
        val italicSpans = s.getSpans(start, end, StyleSpan::class.java).filter { it.style == Typeface.ITALIC }
        if (italicSpans.isNotEmpty()) italicSpans.forEach { s.removeSpan(it) } else s.setSpan(StyleSpan(Typeface.ITALIC), start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
    }
    private fun toggleUnderline() { 
        saveStateToUndo()
        val s = binding.editTextContent.text; val start = binding.editTextContent.selectionStart; val end = binding.editTextContent.selectionEnd
        if (start < 0 || end < 0 || start == end) return
        val spans = s.getSpans(start, end, UnderlineSpan::class.java)
        if (spans.isNotEmpty()) spans.forEach { s.removeSpan(it) } else s.setSpan(UnderlineSpan(), start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE) 
    }
    private fun toggleStrikeThrough() { 
        saveStateToUndo()
        val s = binding.editTextContent.text; val start = binding.editTextContent.selectionStart; val end = binding.editTextContent.selectionEnd
        if (start < 0 || end < 0 || start == end) return
        val spans = s.getSpans(start, end, StrikethroughSpan::class.java)
        if (spans.isNotEmpty()) spans.forEach { s.removeSpan(it) } else s.setSpan(StrikethroughSpan(), start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE) 
    }
    /**
     * Colours and names are parallel; "None" maps to transparent, which only removes highlights.
     */
    private fun showHighlightColorPicker() { val colors = intArrayOf(Color.TRANSPARENT, Color.parseColor("#FFCDD2"), Color.parseColor("#C8E6C9"), Color.parseColor("#FFF9C4"), Color.parseColor("#EBF6FF")); AlertDialog.Builder(requireContext()).setTitle("Highlight").setItems(arrayOf("None", "Red", "Green", "Yellow", "Blue")) { _, i -> applyHighlight(colors[i]) }.show() }
    /**
     * Removes every highlight that overlaps the selection, then applies the new colour unless it
     * is transparent.
     */
    private fun applyHighlight(color: Int) { 
        saveStateToUndo()
        val s = binding.editTextContent.text; val start = binding.editTextContent.selectionStart; val end = binding.editTextContent.selectionEnd
        if (start < 0 || end < 0 || start == end) return
        s.getSpans(start, end, BackgroundColorSpan::class.java).forEach { s.removeSpan(it) }; if (color != Color.TRANSPARENT) s.setSpan(BackgroundColorSpan(color), start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE) 
    }
    /**
     * Called right after a newline was typed at newlinePos; it continues the list of the line just
     * ended, or ends the list when that line held only its prefix.
     */
    private fun handleAutoList(newlinePos: Int) {
        // A newline at offset 0 has no line before it.
        val s = binding.editTextContent.text; if (newlinePos <= 0) return
        var lineStart = newlinePos - 1
        // Walks back from the character before the newline to the start of that line.
        while (lineStart > 0 && s[lineStart - 1] != '\n') { lineStart-- }
        val lineText = s.subSequence(lineStart, newlinePos).toString()
        // "• milk" followed by a newline gets "• " inserted after it; a line holding only "•" is
        // deleted together with the new newline, which ends the list.
        if (lineText.startsWith("• ")) {
            if (lineText.trim() == "•") { s.delete(lineStart, newlinePos + 1) } else { s.insert(newlinePos + 1, "• ") }
        } else if (lineText.startsWith("☐ ") || lineText.startsWith("☑ ")) {
            // Checked and unchecked items both continue with an unchecked box.
            if (lineText.trim() == "☐" || lineText.trim() == "☑") { s.delete(lineStart, newlinePos + 1) } else { s.insert(newlinePos + 1, "☐ ") }
        } else {
            // A line starting with digits, a dot and a space is numbered.
            val match = "^(\\d+)\\. ".toRegex().find(lineText)
            // "3. eggs" continues with "4. "; a line that is only "3." is removed with its
            // newline.
            if (match != null) { if (lineText.trim() == "${match.groupValues[1]}.") { s.delete(lineStart, newlinePos + 1) } else { val nextNum = match.groupValues[1].toInt() + 1; s.insert(newlinePos + 1, "$nextNum. ") } }
        }
    }
    /**
     * Shows a dialog with eight preset swatches and RGB bars; Select applies the colour to the
     * selection as text colour.
     */
    private fun showCustomColorPicker() {
        val dialog = Dialog(requireContext()); dialog.setContentView(R.layout.layout_custom_color_picker); dialog.window?.setBackgroundDrawableResource(android.R.color.transparent)
        val preview = dialog.findViewById<View>(R.id.view_color_preview); val seekR = dialog.findViewById<SeekBar>(R.id.seek_r); val seekG = dialog.findViewById<SeekBar>(R.id.seek_g); val seekB = dialog.findViewById<SeekBar>(R.id.seek_b); val textHex = dialog.findViewById<TextView>(R.id.text_hex_code); val btnSelect = dialog.findViewById<Button>(R.id.btn_select_color)
        var currentColor = Color.BLACK
        // Setting the bars fires their listener, which rebuilds the colour from the bars; once all
        // three are set the result equals the chosen colour. The hex masks off alpha, so opaque
        // red shows "#FF0000".
        val update = { color: Int -> currentColor = color; preview.backgroundTintList = android.content.res.ColorStateList.valueOf(currentColor); textHex.text = String.format("#%06X", (0xFFFFFF and currentColor)); val r = Color.red(color); val g = Color.green(color); val b = Color.blue(color); if (seekR.progress != r) seekR.progress = r; if (seekG.progress != g) seekG.progress = g; if (seekB.progress != b) seekB.progress = b }
        // Swatch ids and colours are parallel arrays; swatch i picks colors[i].
        val colorIds = intArrayOf(R.id.color_1, R.id.color_2, R.id.color_3, R.id.color_4, R.id.color_5, R.id.color_6, R.id.color_7, R.id.color_8); val colors = intArrayOf(Color.BLACK, Color.parseColor("#673AB7"), Color.parseColor("#F44336"), Color.parseColor("#4CAF50"), Color.parseColor("#2196F3"), Color.parseColor("#FF9800"), Color.parseColor("#009688"), Color.parseColor("#E91E63"))
        for (i in colorIds.indices) { dialog.findViewById<View>(colorIds[i])?.setOnClickListener { update(colors[i]) } }
        // Rebuilds the colour from the three bar positions and refreshes the preview and hex text.
        val updateFromSeek = { currentColor = Color.rgb(seekR.progress, seekG.progress, seekB.progress); preview.backgroundTintList = android.content.res.ColorStateList.valueOf(currentColor); textHex.text = String.format("#%06X", (0xFFFFFF and currentColor)) }
        val seekListener = object : SeekBar.OnSeekBarChangeListener { override fun onProgressChanged(seekBar: SeekBar?, progress: Int, fromUser: Boolean) { updateFromSeek() }; override fun onStartTrackingTouch(s: SeekBar?) {}; override fun onStopTrackingTouch(s: SeekBar?) {} }
        seekR.setOnSeekBarChangeListener(seekListener); seekG.setOnSeekBarChangeListener(seekListener); seekB.setOnSeekBarChangeListener(seekListener)
        // The colour applied is the last one set by a swatch or the bars; with neither touched it
        // stays black.
        btnSelect.setOnClickListener { applyTextColor(currentColor); dialog.dismiss() }
        dialog.show()
    }
    /**
     * Replaces any text colour overlapping the selection with the given colour; overlapping colour
     * spans are removed whole, not trimmed to the selection.
     */
    private fun applyTextColor(color: Int) {
        saveStateToUndo()
        val s = binding.editTextContent.text; val start = binding.editTextContent.selectionStart; val end = binding.editTextContent.selectionEnd
        if (start < 0 || end < 0 || start == end) return
        s.getSpans(start, end, ForegroundColorSpan::class.java).forEach { s.removeSpan(it) }; s.setSpan(ForegroundColorSpan(color), start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
    }
    private fun showTextCasePicker() { val options = arrayOf("UPPERCASE", "lowercase", "Title Case", "Sentence Case"); AlertDialog.Builder(requireContext()).setTitle("Text Case").setItems(options) { _, i -> convertCase(i) }.show() }
    /**
     * Changes the case of the selected text; types 0 to 3 follow the order of the picker's
     * options.
     */
    private fun convertCase(type: Int) {
        val s = binding.editTextContent.text; val start = binding.editTextContent.selectionStart; val end = binding.editTextContent.selectionEnd
        if (start < 0 || end < 0 || start == end) return
        val sel = s.subSequence(start, end).toString(); 
        val res = when (type) { 
            0 -> sel.uppercase(); 
            1 -> sel.lowercase(); 
            // Title case splits on spaces only and raises only the first letter of each word, so
            // "hELLO wORLD" becomes "HELLO WORLD".
            2 -> sel.split(" ").joinToString(" ") { it.replaceFirstChar { ch -> if (ch.isLowerCase()) ch.titlecase(Locale.getDefault()) else ch.toString() } }; 
            // Sentence case lowercases all of it first, then raises the first character: "hELLO
            // wORLD" becomes "Hello world".
            3 -> sel.lowercase().replaceFirstChar { ch -> if (ch.isLowerCase()) ch.titlecase(Locale.getDefault()) else ch.toString() }; 
            else -> sel 
        }
        // Here the snapshot is taken after the selection checks, so an empty selection does not
        // push one.
        saveStateToUndo()
        // The result can have a different length, for example "ß".uppercase() is "SS", so the new
        // selection uses res.length.
        s.replace(start, end, res); binding.editTextContent.setSelection(start, start + res.length)
    }
    /**
     * Both moves collapse any selection and step one character from its start, stopping at either
     * end of the text.
     */
    private fun moveCursorLeft() { val p = binding.editTextContent.selectionStart; if (p > 0) binding.editTextContent.setSelection(p - 1) }
    private fun moveCursorRight() { val p = binding.editTextContent.selectionStart; if (p < binding.editTextContent.text.length) binding.editTextContent.setSelection(p + 1) }
    /**
     * Replaces the selection, or inserts at the cursor, a rule of dashes on its own line, and puts
     * the cursor after it.
     */
    private fun insertHorizontalLine() {
        saveStateToUndo()
        val s = binding.editTextContent.text; val start = binding.editTextContent.selectionStart; val end = binding.editTextContent.selectionEnd
        if (start < 0) return
        // The leading and trailing newlines keep the rule on a separate line from the text around
        // it.
        val l = "\n————————————————————————————\n"
        s.replace(start, end, l); binding.editTextContent.setSelection(start + l.length)
    }
    /**
     * With no selection the whole current line is toggled; with a selection each line of the
     * selected text is toggled, and the selection is not widened to full lines, so a selection
     * starting mid-line gets its prefix at that point.
     */
    private fun insertBullets() {
        saveStateToUndo()
        val s = binding.editTextContent.text; val start = binding.editTextContent.selectionStart; val end = binding.editTextContent.selectionEnd
        if (start < 0) return
        // The current line runs from after the previous newline to before the next one.
        if (start == end) {
            var lineStart = start
            while (lineStart > 0 && s[lineStart - 1] != '\n') { lineStart-- }
            var lineEnd = end
            while (lineEnd < s.length && s[lineEnd] != '\n') { lineEnd++ }
            val line = s.subSequence(lineStart, lineEnd).toString()
            val newLine = toggleListFormat(line, "• ")
            s.replace(lineStart, lineEnd, newLine)
        } else {
            // The lines come from splitting the selection on newlines, and they are joined back
            // with the same separator.
            val selectedText = s.subSequence(start, end).toString()
            val lines = selectedText.split("\n")
            val modifiedLines = lines.map { toggleListFormat(it, "• ") }
            val newText = modifiedLines.joinToString("\n")
            s.replace(start, end, newText)
        }
    }
    /**
     * Same line handling as insertBullets, but selected lines are numbered from 1.
     */
    private fun insertNumbers() {
        saveStateToUndo()
        val s = binding.editTextContent.text; val start = binding.editTextContent.selectionStart; val end = binding.editTextContent.selectionEnd
        if (start < 0) return
        if (start == end) {
            var lineStart = start
            while (lineStart > 0 && s[lineStart - 1] != '\n') { lineStart-- }
            var lineEnd = end
            while (lineEnd < s.length && s[lineEnd] != '\n') { lineEnd++ }
            val line = s.subSequence(lineStart, lineEnd).toString()
            val newLine = toggleListFormat(line, "1. ")
            s.replace(lineStart, lineEnd, newLine)
        } else {
            val selectedText = s.subSequence(start, end).toString()
            val lines = selectedText.split("\n")
            // The counter advances only on lines that come out numbered, so ["1. a", "b"] becomes
            // ["a", "1. b"] and ["a", "b"] becomes ["1. a", "2. b"].
            var counter = 1
            val modifiedLines = lines.map { 
                val result = toggleListFormat(it, "$counter. ")
                // A line whose number was removed is left unnumbered and does not use up a number.
                if (result.matches("^\\d+\\. .*".toRegex())) {
                    counter++
                }
                result
            }
            val newText = modifiedLines.joinToString("\n")
            s.replace(start, end, newText)
        }
    }
    /**
     * Same line handling as insertBullets with an unchecked box as the prefix.
     */
    private fun toggleChecklist() {
        saveStateToUndo()
        val s = binding.editTextContent.text; val start = binding.editTextContent.selectionStart; val end = binding.editTextContent.selectionEnd
        if (start < 0) return
        if (start == end) {
            var lineStart = start
            while (lineStart > 0 && s[lineStart - 1] != '\n') { lineStart-- }
            var lineEnd = end
            while (lineEnd < s.length && s[lineEnd] != '\n') { lineEnd++ }
            val line = s.subSequence(lineStart, lineEnd).toString()
            val newLine = toggleListFormat(line, "☐ ")
            s.replace(lineStart, lineEnd, newLine)
        } else {
            val selectedText = s.subSequence(start, end).toString()
            val lines = selectedText.split("\n")
            val modifiedLines = lines.map { toggleListFormat(it, "☐ ") }
            val newText = modifiedLines.joinToString("\n")
            s.replace(start, end, newText)
        }
    }

    /**
     * Applies one list prefix to a line: a line already in that list type loses its prefix, a line
     * in another list type is converted, and a plain line gets the prefix.
     */
    private fun toggleListFormat(line: String, targetPrefix: String): String {
        val bulletRegex = "^• (.*)".toRegex()
        val numberRegex = "^\\d+\\. (.*)".toRegex()
        val checklistRegex = "^[☐☑] (.*)".toRegex()
        
        // The three list patterns must match the whole line; the lines here never contain newlines
        // because callers split on them.
        return when (targetPrefix) {
            "• " -> {
                // "• milk" becomes "milk", "2. milk" becomes "• milk", and "☑ milk" becomes "•
                // milk".
                if (line.matches(bulletRegex)) {
                    val match = bulletRegex.find(line)
                    match!!.groupValues[1] // Remove bullet
                } else if (line.matches(numberRegex)) {
                    val match = numberRegex.find(line)
                    "• " + match!!.groupValues[1] // Change number to bullet
                } else if (line.matches(checklistRegex)) {
                    val match = checklistRegex.find(line)
                    "• " + match!!.groupValues[1] // Change checklist to bullet
                } else {
                    if (line.isEmpty()) "• " else "• $line" // Add bullet or prefix empty line
                }
            }
            "☐ " -> {
                if (line.matches(checklistRegex)) {
                    val match = checklistRegex.find(line)
                    match!!.groupValues[1] // Remove checklist
                } else if (line.matches(bulletRegex)) {
                    val match = bulletRegex.find(line)
                    "☐ " + match!!.groupValues[1] // Change bullet to checklist
                } else if (line.matches(numberRegex)) {
                    val match = numberRegex.find(line)
                    "☐ " + match!!.groupValues[1] // Change number to checklist
                } else {
                    if (line.isEmpty()) "☐ " else "☐ $line" // Add checklist or prefix empty line
                }
            }
            else -> {
                // Number list prefix
                if (targetPrefix.contains(".")) {
                    if (line.matches(numberRegex)) {
                        val match = numberRegex.find(line)
                        match!!.groupValues[1] // Remove number
                    } else if (line.matches(bulletRegex)) {
                        val match = bulletRegex.find(line)
                        targetPrefix + match!!.groupValues[1] // Change bullet to specific number
                    } else if (line.matches(checklistRegex)) {
                        val match = checklistRegex.find(line)
                        targetPrefix + match!!.groupValues[1] // Change checklist to number
                    } else {
                        if (line.isEmpty()) targetPrefix else targetPrefix + line
                    }
                } else {
                    // A target that is not a bullet, a box or a numbered prefix leaves the line
                    // unchanged.
                    line // Fallback
                }
            }
        }
    }
    /**
     * Removes style, underline, strike, colour and size spans from the selection only, leaving
     * other span types such as images in place.
     */
    private fun clearFormatting() {
        saveStateToUndo()
        val s = binding.editTextContent.text; val start = binding.editTextContent.selectionStart; val end = binding.editTextContent.selectionEnd
        if (start < 0 || end < 0 || start == end) return
        // Overlapping spans are split so formatting outside the selection survives: bold on 0..20
        // with a selection of 5..10 leaves bold on 0..5 and on 10..20.
        s.getSpans(start, end, Any::class.java).forEach {
            if (it is StyleSpan || it is UnderlineSpan || it is StrikethroughSpan || it is BackgroundColorSpan || it is ForegroundColorSpan || it is RelativeSizeSpan || it is AbsoluteSizeSpan) {
                val spanStart = s.getSpanStart(it); val spanEnd = s.getSpanEnd(it); val spanFlags = s.getSpanFlags(it)
                s.removeSpan(it)
                // Keep the formatting on the parts of the span outside the selection
                if (spanStart < start) s.setSpan(it, spanStart, start, spanFlags)
                if (spanEnd > end) {
                    // A span object can cover only one range, so the part after the selection gets
                    // a new span with the same settings while the original is reused for the part
                    // before.
                    val newSpan: Any? = when (it) {
                        is StyleSpan -> StyleSpan(it.style)
                        is UnderlineSpan -> UnderlineSpan()
                        is StrikethroughSpan -> StrikethroughSpan()
                        is BackgroundColorSpan -> BackgroundColorSpan(it.backgroundColor)
                        is ForegroundColorSpan -> ForegroundColorSpan(it.foregroundColor)
                        is RelativeSizeSpan -> RelativeSizeSpan(it.sizeChange)
                        is AbsoluteSizeSpan -> AbsoluteSizeSpan(it.size, it.dip)
                        else -> null
                    }
                    if (newSpan != null) s.setSpan(newSpan, end, spanEnd, spanFlags)
                }
            }
        }
    }
    /**
     * Focuses the content and shows the keyboard 200 ms later, after the view has had time to take
     * focus.
     */
    private fun focusAndShowKeyboard() { 
        binding.editTextContent.requestFocus()
        val imm = requireContext().getSystemService(android.content.Context.INPUT_METHOD_SERVICE) as InputMethodManager
        val content = binding.editTextContent
        // If the input method is not yet active for the view, it falls back to forcing the
        // keyboard open.
        content.postDelayed({
            imm.showSoftInput(content, InputMethodManager.SHOW_IMPLICIT)
            // The fallback runs only when showSoftInput has not made the keyboard active for the
            // content view.
            if (!imm.isActive(content)) {
                imm.toggleSoftInput(InputMethodManager.SHOW_FORCED, 0)
            }
        }, 200)
    }
    /**
     * Playback stops with the view, and the binding is cleared; later callbacks then find _binding
     * null.
     */
    override fun onDestroyView() { super.onDestroyView(); mediaPlayer?.release(); mediaPlayer = null; _binding = null }
}
