/*
 * Shows only the pinned notes as a list or a two-column staggered grid, and offers per-note
 * actions through a popup menu. onViewCreated restores the saved layout choice, builds the adapter
 * once, and observes the view model's folders and notes, filtering notes down to those with
 * isPinned set. Most menu actions change the Note object in place and hand it to
 * viewModel.updateNote, and the list refreshes from the next allNotes emission. Reminders go
 * through AlarmManager using a broadcast PendingIntent whose request code is the note id, and PDF
 * export stores the note first, then writes it once the user picks a file.
 */
package com.midarix.keepnotes

import android.Manifest
import android.app.AlarmManager
import android.app.AlertDialog
import android.app.DatePickerDialog
import android.app.PendingIntent
import android.app.TimePickerDialog
import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.content.res.ColorStateList
import android.graphics.Color
import android.graphics.Typeface
import android.graphics.pdf.PdfDocument
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.text.Html
import android.text.StaticLayout
import android.text.TextPaint
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ArrayAdapter
import android.widget.PopupMenu
import android.widget.TextView
import android.widget.Toast

import androidx.activity.result.ActivityResultLauncher
import androidx.activity.result.contract.ActivityResultContracts
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import androidx.fragment.app.viewModels
import androidx.navigation.fragment.findNavController
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.StaggeredGridLayoutManager

import com.midarix.keepnotes.databinding.FragmentPinnedBinding

import java.util.Calendar

class PinnedFragment : Fragment() {

    private var _binding: FragmentPinnedBinding? = null
    /**
     * Valid only between onCreateView and onDestroyView; onDestroyView sets the backing field to
     * null, so reading this after that throws.
     */
    private val binding get() = _binding!!
    private val viewModel: NoteViewModel by viewModels()
    private lateinit var notesAdapter: NotesAdapter
    private var isGridView = false
    /**
     * The document-creation callback receives only a Uri, so the note chosen from the menu is kept
     * here until that callback runs.
     */
    private var currentNoteForPdf: Note? = null

    private val createPdfLauncher =
        registerForActivityResult(ActivityResultContracts.CreateDocument("application/pdf")) { uri ->
            uri?.let { currentNoteForPdf?.let { note -> generatePdf(it, note) } }
        }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        _binding = FragmentPinnedBinding.inflate(inflater, container, false)
        return binding.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        val sharedPref = requireContext().getSharedPreferences("app_settings", Context.MODE_PRIVATE)
        // The layout choice is stored under "is_grid_view" in "app_settings" and defaults to a
        // vertical list on first launch.
        isGridView = sharedPref.getBoolean("is_grid_view", false)

        setupRecyclerView()
        updateViewTypeIcon()

        binding.buttonViewType.setOnClickListener {
            // Toggling flips the flag, saves it, swaps the icon and rebuilds the layout manager,
            // then resubmits the current pinned notes so the new layout fills right away instead
            // of waiting for the next emission.
            isGridView = !isGridView
            sharedPref.edit().putBoolean("is_grid_view", isGridView).apply()
            updateViewTypeIcon()
            setupRecyclerView()
            viewModel.allNotes.value?.let { notesAdapter.submitList(it.filter { note -> note.isPinned }) }
        }

        viewModel.allFolders.observe(viewLifecycleOwner) { folders ->
            val folderMap = folders.associate { it.id to it.name }
            notesAdapter.folderMap = folderMap
            notesAdapter.notifyDataSetChanged() // Refresh all visible items to show folder tag
        }

        viewModel.allNotes.observe(viewLifecycleOwner) { notes ->
            notesAdapter.submitList(notes.filter { it.isPinned })
        }
    }

    private fun updateViewTypeIcon() {
        // The icon shows the layout a tap would switch to: the list icon while in grid mode and
        // the grid icon while in list mode.
        binding.buttonViewType.setImageResource(if (isGridView) R.drawable.ic_view_list else R.drawable.ic_grid)
    }

    private fun setupRecyclerView() {
        // The adapter is created only on the first call and reused on each view-type toggle, so
        // its click callbacks and current list survive switching layouts.
        if (!::notesAdapter.isInitialized) {
            notesAdapter = NotesAdapter(
                onNoteClick = { note -> openNoteEditor(note) },
                onNoteLongClick = { note -> showDeleteDialog(note) },
                onMenuClick = { view, note -> showPopupMenu(view, note) }
            )
        }
        notesAdapter.isGridView = isGridView
        
        // Ensure folder map is set if already available
        viewModel.allFolders.value?.let { folders ->
            notesAdapter.folderMap = folders.associate { it.id to it.name }
        }
        
        binding.recyclerViewPinnedNotes.adapter = notesAdapter
        // The layout manager is swapped on every call, and this is what makes the grid toggle take
        // effect visually.
        binding.recyclerViewPinnedNotes.layoutManager = if (isGridView) {
            StaggeredGridLayoutManager(2, StaggeredGridLayoutManager.VERTICAL)
        } else {
            LinearLayoutManager(binding.recyclerViewPinnedNotes.context)
        }
    }

    /**
     * A plain tap opens the editor in view mode, while the menu's Edit entry passes true so it
     * opens ready for editing.
     */
    private fun openNoteEditor(note: Note, startInEditMode: Boolean = false) {
        // Every field of the note is sent as a navigation argument under a fixed key, so renaming
        // a key here means the editor destination must read the same name.
        val bundle = Bundle().apply {
            putInt("noteId", note.id)
            putString("title", note.title)
            putString("content", note.content)
            putString("createdDate", note.createdDate)
            putBoolean("isPinned", note.isPinned)
            putInt("color", note.color)
            putInt("folderId", note.folderId)
            putLong("createdAt", note.createdAt)
            putLong("modifiedAt", note.modifiedAt)
            putBoolean("isChecklist", note.isChecklist)
            putLong("reminderTime", note.reminderTime)
            putBoolean("isReminderActive", note.isReminderActive)
            putBoolean("startInEditMode", startInEditMode)
        }
        findNavController().navigate(R.id.NoteEditorFragment, bundle)
    }

    private fun showPopupMenu(view: View, note: Note) {
        val popup = PopupMenu(requireContext(), view)
        popup.menu.apply {
            add("Edit")
            add("Copy Note")
            // The Pin/Unpin and reminder labels are chosen from the note's current state, and the
            // click handler below matches on these exact strings.
            add(if (note.isPinned) "Unpin" else "Pin")
            add(if (note.isReminderActive) "Edit Reminder" else "Add Reminder")
            add("Save as PDF")
            add("Choose Note Color")
            add("Move to Folder")
            add("Share as Text")
            add("Delete")
        }

        popup.setOnMenuItemClickListener { menuItem ->
            when (menuItem.title) {
                "Edit" -> openNoteEditor(note, true)
                "Copy Note" -> copyToClipboard(note.content)
                "Pin", "Unpin" -> {
                    // Changes the note in place and saves it; when the note becomes unpinned it
                    // leaves this screen once the view model emits the updated list.
                    note.isPinned = !note.isPinned
                    viewModel.updateNote(note)
                }
                "Add Reminder", "Edit Reminder" -> showReminderDialog(note)
                "Save as PDF" -> {
                    currentNoteForPdf = note
                    // Suggests a file name from the title, or "Note.pdf" when the title is empty;
                    // a duplicate title is left to the document picker to resolve.
                    createPdfLauncher.launch("${if (note.title.isEmpty()) "Note" else note.title}.pdf")
                }
                "Choose Note Color" -> showColorPickerDialog(note)
                "Move to Folder" -> showMoveToFolderDialog(note)
                "Share as Text" -> shareNoteAsText(note)
                "Delete" -> showDeleteDialog(note)
                else -> return@setOnMenuItemClickListener false
            }
            true
        }
        popup.show()
    }

    private fun showReminderDialog(note: Note) {
        // From API 33 on, reminders need notification permission already granted; this only checks
        // for it and stops with a toast, without asking the user.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            if (ContextCompat.checkSelfPermission(requireContext(), Manifest.permission.POST_NOTIFICATIONS) != PackageManager.PERMISSION_GRANTED) {
                Toast.makeText(context, "Notification permission denied", Toast.LENGTH_SHORT).show()
                return
            }
        }

        val calendar = Calendar.getInstance()
        // Editing an existing reminder opens both pickers at its saved date and time, while a new
        // reminder starts from the current moment.
        if (note.isReminderActive) {
            calendar.timeInMillis = note.reminderTime
        }

        DatePickerDialog(requireContext(), { _, year, month, dayOfMonth ->
            calendar.set(year, month, dayOfMonth)
            TimePickerDialog(requireContext(), { _, hourOfDay, minute ->
                calendar.set(Calendar.HOUR_OF_DAY, hourOfDay)
                calendar.set(Calendar.MINUTE, minute)
                // Seconds are zeroed so the reminder fires at the start of the chosen minute.
                calendar.set(Calendar.SECOND, 0)
                
                // A reminder must be in the future. For example, at 10:30:40, picking 10:30 gives
                // 10:30:00, which is not after now, so it is rejected.
                if (calendar.timeInMillis <= System.currentTimeMillis()) {
                    Toast.makeText(context, "Cannot set reminder in past", Toast.LENGTH_SHORT).show()
                    return@TimePickerDialog
                }

                note.reminderTime = calendar.timeInMillis
                // The reminder stays active only when its alarm could be set.
                note.isReminderActive = scheduleNotification(note)
                viewModel.updateNote(note)
                Toast.makeText(context, if (note.isReminderActive) "Reminder set" else "Reminder not set", Toast.LENGTH_SHORT).show()
            }, calendar.get(Calendar.HOUR_OF_DAY), calendar.get(Calendar.MINUTE), false).show()
        }, calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH)).show()
    }

    /**
     * Returns whether the alarm was registered; the caller stores this as the note's active state.
     */
    private fun scheduleNotification(note: Note): Boolean {
        val intent = Intent(requireContext(), ReminderReceiver::class.java).apply {
            putExtra("noteId", note.id)
            // The notification needs a title even for untitled notes, and its body gets the note
            // content with HTML markup stripped to plain text.
            val contentTitle = note.title.ifEmpty { "Keep Notes Reminder" }
            putExtra("title", contentTitle)
            val plainContent = Html.fromHtml(note.content, Html.FROM_HTML_MODE_LEGACY).toString().trim()
            putExtra("content", plainContent)
        }
        // Using the note id as the request code gives each note its own PendingIntent.
        // FLAG_UPDATE_CURRENT replaces the extras when an alarm is set again for the same note, so
        // the newer time and text win.
        val pendingIntent = PendingIntent.getBroadcast(requireContext(), note.id, intent, PendingIntent.FLAG_IMMUTABLE or PendingIntent.FLAG_UPDATE_CURRENT)
        val alarmManager = requireContext().getSystemService(Context.ALARM_SERVICE) as AlarmManager
        return try {
            // setAlarmClock schedules an exact alarm the system shows as an upcoming alarm clock;
            // here the same PendingIntent is passed as both the show-intent and the fired
            // operation.
            val alarmClockInfo = AlarmManager.AlarmClockInfo(note.reminderTime, pendingIntent)
            alarmManager.setAlarmClock(alarmClockInfo, pendingIntent)
            true
        } catch (e: SecurityException) {
            // Permission error: no alarm was set
            false
        }
    }

    /**
     * Rebuilds a PendingIntent that matches the one from scheduleNotification by component and
     * note-id request code; PendingIntent matching ignores extras, so leaving them out still finds
     * the scheduled alarm.
     */
    private fun cancelNotification(note: Note) {
        val intent = Intent(requireContext(), ReminderReceiver::class.java)
        val pendingIntent = PendingIntent.getBroadcast(requireContext(), note.id, intent, PendingIntent.FLAG_IMMUTABLE or PendingIntent.FLAG_UPDATE_CURRENT)
        val alarmManager = requireContext().getSystemService(Context.ALARM_SERVICE) as AlarmManager
        alarmManager.cancel(pendingIntent)
    }

    private fun showMoveToFolderDialog(note: Note) {
        // Uses the folders loaded so far; if none have loaded yet, only "No Folder" is offered.
        val folders = viewModel.allFolders.value ?: emptyList()
        val folderNames = mutableListOf("No Folder").apply {
            addAll(folders.map { it.name })
        }

        AlertDialog.Builder(requireContext())
            .setTitle("Move to Folder")
            .setItems(folderNames.toTypedArray()) { _, which ->
                val targetFolderId = if (which == 0) 0 else folders[which - 1].id
                note.folderId = targetFolderId
                viewModel.updateNote(note)
                // The toast reads the name from folderNames using the same index, so it matches
                // the entry the user tapped.
                Toast.makeText(context, "Note moved to ${folderNames[which]}", Toast.LENGTH_SHORT).show()
            }
            .show()
    }

    private fun shareNoteAsText(note: Note) {
        val plainContent = Html.fromHtml(note.content, Html.FROM_HTML_MODE_LEGACY).toString().trim()
        // The shared text is the title, a blank line, then the plain-text body; an empty title
        // leaves the message starting with two newlines.
        val message = "${note.title}\n\n$plainContent"
        val shareIntent = Intent().apply {
            action = Intent.ACTION_SEND
            putExtra(Intent.EXTRA_TEXT, message)
            type = "text/plain"
        }
        // Passing null as the chooser title lets the system use its default chooser heading.
        startActivity(Intent.createChooser(shareIntent, null))
    }

    private fun copyToClipboard(text: String) {
        // Notes are stored as HTML, so markup is stripped and surrounding whitespace trimmed
        // before copying.
        val plainText = Html.fromHtml(text, Html.FROM_HTML_MODE_LEGACY).toString().trim()
        val clipboard = requireContext().getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
        clipboard.setPrimaryClip(ClipData.newPlainText("Note Content", plainText))
        Toast.makeText(context, "Copied", Toast.LENGTH_SHORT).show()
    }

    private fun showColorPickerDialog(note: Note) {
        // colorNames and colors are parallel arrays; entry i of one must match entry i of the
        // other, since the row position indexes both.
        val colorNames = arrayOf("White", "Purple", "Teal", "Orange", "Blue", "Yellow", "Pink", "Red", "Green")
        val colors = intArrayOf(
            Color.WHITE,
            requireContext().getColor(R.color.note_purple_bg),
            requireContext().getColor(R.color.note_teal_bg),
            requireContext().getColor(R.color.note_orange_bg),
            requireContext().getColor(R.color.note_blue_bg),
            requireContext().getColor(R.color.note_yellow_bg),
            requireContext().getColor(R.color.note_pink_bg),
            requireContext().getColor(R.color.note_red_bg),
            requireContext().getColor(R.color.note_green_bg)
        )

        val adapter = object : ArrayAdapter<String>(requireContext(), R.layout.item_color_picker, R.id.text_color_name, colorNames) {
            override fun getView(position: Int, convertView: View?, parent: ViewGroup): View {
                val view = super.getView(position, convertView, parent)
                val preview = view.findViewById<View>(R.id.view_color_preview)
                val nameText = view.findViewById<TextView>(R.id.text_color_name)
                
                nameText.text = colorNames[position]
                // Each row's dot is tinted with its own color.
                preview.backgroundTintList = ColorStateList.valueOf(colors[position])
                
                // White uses a different background shape so the white swatch stays visible
                // against the dialog; every other color uses the dot drawable.
                if (colors[position] == Color.WHITE) {
                    preview.setBackgroundResource(R.drawable.search_bg)
                } else {
                    preview.setBackgroundResource(R.drawable.blue_dot)
                }
                return view
            }
        }

        AlertDialog.Builder(requireContext())
            .setTitle("Choose Color")
            .setAdapter(adapter) { _, which ->
                note.color = colors[which]
                viewModel.updateNote(note)
            }
            .show()
    }

    private fun generatePdf(uri: Uri, note: Note) {
        try {
            val pdfDocument = PdfDocument()
            val pageWidth = 595
            val pageHeight = 842
            val margin = 50f
            // Text is wrapped to the page width minus both side margins: 595 − 2 × 50 = 495
            // points.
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

            val pageTitleText = if (note.title.isEmpty()) "Untitled Note" else note.title
            // The title is laid out once for the full width; its measured height decides where the
            // date and body start on page one.
            val titleLayout = StaticLayout.Builder.obtain(pageTitleText, 0, pageTitleText.length, titlePaint, contentWidth)
                .build()
            
            val dateText = if (note.createdDate.isNotEmpty()) "Created: ${note.createdDate}" else ""
            val contentText = Html.fromHtml(note.content, Html.FROM_HTML_MODE_LEGACY)
            // The whole body is laid out once as styled text so bold, lists and other formatting
            // carry over, then split into pages by line below.
            val contentLayout = StaticLayout.Builder.obtain(contentText, 0, contentText.length, contentPaint, contentWidth)
                .setLineSpacing(6f, 1.0f)
                .build()

            var currentLineIdx = 0
            val totalLines = contentLayout.lineCount
            var pageNum = 1

            // The pageNum == 1 clause guarantees a first page with the title is produced even when
            // the body has no lines to place.
            while (currentLineIdx < totalLines || pageNum == 1) {
                val pageInfo = PdfDocument.PageInfo.Builder(pageWidth, pageHeight, pageNum).create()
                val page = pdfDocument.startPage(pageInfo)
                val canvas = page.canvas

                var currentY = 70f 

                // Draw header on first page
                if (pageNum == 1) {
                    canvas.save()
                    canvas.translate(margin, currentY)
                    titleLayout.draw(canvas)
                    canvas.restore()
                    // Use the actual height of the layout
                    currentY += titleLayout.height + 15f 
                    
                    if (dateText.isNotEmpty()) {
                        canvas.drawText(dateText, margin, currentY + 10f, datePaint)
                        currentY += 45f 
                    }
                } else {
                    // Pages after the first have no header, so their body starts at the top
                    // margin.
                    currentY = margin
                }

                // Space left for body lines on this page. On later pages this is 842 − 50 − 50 =
                // 742 points; on page one it shrinks by the title and date heights.
                val availableHeight = pageHeight - margin - currentY
                var pageUsedHeight = 0f
                val startLine = currentLineIdx
                
                while (currentLineIdx < totalLines) {
                    val lineHeight = contentLayout.getLineBottom(currentLineIdx) - contentLayout.getLineTop(currentLineIdx)
                    // A line that does not fully fit is left for the next page, so lines are never
                    // split across pages.
                    if (pageUsedHeight + lineHeight > availableHeight) break
                    pageUsedHeight += lineHeight
                    currentLineIdx++
                }

                if (currentLineIdx > startLine) {
                    canvas.save()
                    canvas.translate(margin, currentY)
                    
                    val firstLineTop = contentLayout.getLineTop(startLine)
                    val lastLineBottom = contentLayout.getLineBottom(currentLineIdx - 1)
                    // Clipping to the height of just the placed lines hides the lines above and
                    // below this page's slice of the shared layout.
                    canvas.clipRect(0f, 0f, contentWidth.toFloat(), (lastLineBottom - firstLineTop).toFloat())
                    // Shifting up by the first line's top makes line startLine draw at currentY,
                    // not at the top of the full layout.
                    canvas.translate(0f, -firstLineTop.toFloat())
                    contentLayout.draw(canvas)
                    canvas.restore()
                }

                pdfDocument.finishPage(page)
                
                // Stops once every line is placed, so no empty trailing page is added.
                if (currentLineIdx >= totalLines) break
                
                pageNum++
            }

            // The document is written to the chosen Uri through the content resolver; any
            // exception in building or writing is reported by the toast in the catch.
            requireContext().contentResolver.openOutputStream(uri)?.use { pdfDocument.writeTo(it) }
            pdfDocument.close()
            Toast.makeText(context, "PDF Saved with formatting", Toast.LENGTH_SHORT).show()
        } catch (e: Exception) {
            Toast.makeText(context, "PDF failed: ${e.message}", Toast.LENGTH_SHORT).show()
        }
    }

    private fun showDeleteDialog(note: Note) {
        AlertDialog.Builder(requireContext())
            .setTitle("Delete Note")
            .setMessage("Confirm Delete?")
            .setPositiveButton("Delete") { _, _ -> 
                if (note.isReminderActive) {
                    cancelNotification(note)
                }
                viewModel.deleteNote(note) 
            }
            .setNegativeButton("Cancel", null)
            .show()
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Dropping the binding releases the view hierarchy once the view is destroyed, even though
        // the fragment itself can stay alive.
        _binding = null
    }
}
