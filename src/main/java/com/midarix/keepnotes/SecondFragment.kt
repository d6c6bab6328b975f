/*
 * Shows the list of notes, either all of them or one folder's, and lets the user search, sort,
 * filter by colour and switch between a list and a two-column grid. The search text, sort choice
 * and colour choice are sent to NoteViewModel, and its filteredNotes and allFolders LiveData send
 * back what NotesAdapter displays. Each note's popup menu leads to actions that change the Note
 * object in place and then call viewModel.updateNote: pin, folder move, colour change and
 * reminder. It can also copy, share, delete or save the note as a PDF. Reminders go through
 * AlarmManager to ReminderReceiver, keyed by note id.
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
import android.text.Editable
import android.text.Html
import android.text.StaticLayout
import android.text.TextPaint
import android.text.TextWatcher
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
import com.google.android.material.bottomnavigation.BottomNavigationView
import com.midarix.keepnotes.databinding.FragmentSecondBinding
import java.util.Calendar

class SecondFragment : Fragment() {

    /**
     * Set in onCreateView and cleared in onDestroyView, so binding throws if it is read outside
     * the view's lifetime.
     */
    private var _binding: FragmentSecondBinding? = null
    private val binding get() = _binding!!
    private val viewModel: NoteViewModel by viewModels()

    /**
     * Built once by setupRecyclerView and reused when the layout is toggled, so its callbacks and
     * data carry over.
     */
    private lateinit var notesAdapter: NotesAdapter
    private var isGridView = false

    /**
     * Holds the note chosen for "Save as PDF" while the document picker is open, because the
     * launcher callback only receives the target Uri.
     */
    private var currentNoteForPdf: Note? = null
    /**
     * Registered in a field initializer, which places the registration before the fragment starts,
     * as the activity-result API requires. A null uri means the picker was cancelled, and then no
     * PDF is written.
     */
    private val createPdfLauncher: ActivityResultLauncher<String> = registerForActivityResult(
        ActivityResultContracts.CreateDocument("application/pdf")
    ) { uri ->
        uri?.let { targetUri -> currentNoteForPdf?.let { note -> generatePdf(targetUri, note) } }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        _binding = FragmentSecondBinding.inflate(inflater, container, false)
        return binding.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        val prefs = requireContext().getSharedPreferences("app_settings", Context.MODE_PRIVATE)
        // The list/grid choice is read from the "app_settings" preferences, so it carries over
        // between visits to this screen.
        isGridView = prefs.getBoolean("is_grid_view", false)

        // A folderId of 0, or a missing argument, means the unfiltered all-notes view. The folder
        // title and filter are applied only when a name is present as well.
        val folderId = arguments?.getInt("folderId") ?: 0
        val folderName = arguments?.getString("folderName")
        
        if (folderId != 0 && folderName != null) {
            binding.textAllNotesTitle.text = folderName
            viewModel.setSelectedFolder(folderId)
        }

        setupRecyclerView()
        updateViewTypeIcon()

        binding.buttonViewType.setOnClickListener {
            isGridView = !isGridView
            // Stored right away so the next onViewCreated reads the new layout choice.
            prefs.edit().putBoolean("is_grid_view", isGridView).apply()
            updateViewTypeIcon()
            setupRecyclerView()
            // The latest filtered list is pushed to the adapter again after the layout manager is
            // swapped, rather than waiting for the next LiveData change.
            viewModel.filteredNotes.value?.let { notesAdapter.submitList(it) }
        }

        binding.buttonBackAllNotes.setOnClickListener {
            // A folder view was reached by navigation, so it goes back up. The all-notes view is a
            // bottom-navigation tab, so it switches to the FirstFragment tab instead.
            if (folderId != 0) {
                findNavController().navigateUp()
            } else {
                val navView = requireActivity().findViewById<BottomNavigationView>(R.id.bottom_navigation)
                navView.selectedItemId = R.id.FirstFragment
            }
        }

        binding.editTextSearch.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                // Each keystroke updates the query, and a null sequence is treated as an empty
                // query.
                viewModel.setSearchQuery(s?.toString() ?: "")
            }
            override fun afterTextChanged(s: Editable?) {}
        })

        binding.buttonFilter.setOnClickListener { showColorFilterMenu(it) }

        viewModel.allFolders.observe(viewLifecycleOwner) { folders ->
            notesAdapter.folderMap = folders.associate { it.id to it.name }
            // A full refresh, because folder names shown on rows can change while the notes list
            // stays the same.
            notesAdapter.notifyDataSetChanged()
        }

        viewModel.filteredNotes.observe(viewLifecycleOwner) { notes ->
            notesAdapter.submitList(notes)
            // The count shows the filtered list, so it drops while a search or colour filter is
            // active.
            binding.textTotalNotesCount.text = "Total Notes: ${notes.size}"
            // Refreshed on every list change, so the icon follows any change to search, sort or
            // colour.
            updateFilterIconState()
        }
    }

    private fun updateFilterIconState() {
        // The filter icon is tinted purple and the dot is shown only while the view model reports
        // an active filter.
        val active = viewModel.isFilteredActive()
        binding.buttonFilter.imageTintList = ColorStateList.valueOf(
            if (active) requireContext().getColor(R.color.primary_purple) 
            else requireContext().getColor(R.color.text_secondary)
        )
        binding.filterDot.visibility = if (active) View.VISIBLE else View.GONE
    }

    private fun showColorFilterMenu(view: View) {
        val popup = PopupMenu(requireContext(), view)
        // Sort codes used by the view model: 1 modified newest (the default when unset), 2
        // modified oldest, 3 created newest, 4 created oldest. Colour 0 means no colour filter.
        val currentSort = viewModel.sortType.value ?: 1
        val currentColor = viewModel.selectedColor.value ?: 0
        
        // Puts a bullet in front of the entry that matches the current choice.
        fun getLabel(label: String, isSelected: Boolean) = if (isSelected) "• $label" else label
        
        // Menu item ids 1 to 4 are not the sort codes. The click handler maps id 1 to code 3, 2 to
        // 4, 3 to 1 and 4 to 2.
        popup.menu.add(0, 1, 0, getLabel("Created: Newest First", currentSort == 3))
        popup.menu.add(0, 2, 1, getLabel("Created: Oldest First", currentSort == 4))
        popup.menu.add(0, 3, 2, getLabel("Modified: Newest First", currentSort == 1))
        popup.menu.add(0, 4, 3, getLabel("Modified: Oldest First", currentSort == 2))
        
        // The submenu header is also bulleted whenever any colour filter is set.
        val subMenu = popup.menu.addSubMenu(0, 5, 4, getLabel("Filter by Color", currentColor != 0))
        
        // Insertion order matters: each entry's position becomes its submenu item id, and the
        // click handler turns the id back into a colour with elementAtOrNull. For example, item id
        // 2 selects the purple background colour. Key 0 comes first so that id 0 clears the colour
        // filter.
        val colors = mapOf(
            0 to "All Colors",
            Color.WHITE to "White",
            requireContext().getColor(R.color.note_purple_bg) to "Purple",
            requireContext().getColor(R.color.note_teal_bg) to "Teal",
            requireContext().getColor(R.color.note_orange_bg) to "Orange",
            requireContext().getColor(R.color.note_blue_bg) to "Blue",
            requireContext().getColor(R.color.note_yellow_bg) to "Yellow",
            requireContext().getColor(R.color.note_pink_bg) to "Pink",
            requireContext().getColor(R.color.note_red_bg) to "Red",
            requireContext().getColor(R.color.note_green_bg) to "Green"
        )
        colors.entries.forEachIndexed { index, entry ->
            subMenu.add(1, index, index, getLabel(entry.value, currentColor == entry.key))
        }
        
        // Id 10 is outside both the sort ids and the colour ids.
        popup.menu.add(0, 10, 5, "Clear Filter")

        popup.setOnMenuItemClickListener { item ->
            when (item.itemId.takeIf { item.groupId != 1 }) {
                1 -> viewModel.setSortType(3)
                2 -> viewModel.setSortType(4)
                3 -> viewModel.setSortType(1)
                4 -> viewModel.setSortType(2)
                10 -> {
                    // Resets the colour to none and the sort to modified-newest. Clearing the
                    // search box then fires the TextWatcher, which sets the query to empty.
                    viewModel.setSelectedColor(0)
                    viewModel.setSortType(1)
                    binding.editTextSearch.text?.clear()
                }
                else -> {
                    // Submenu items use group 1 with IDs 0 to 9, which overlap the top-level IDs 1
                    // to 4, so the match above skips group 1 and every colour item lands here.
                    if (item.groupId == 1) {
                        // An id past the end of the map falls back to 0, which means no colour
                        // filter.
                        viewModel.setSelectedColor(colors.keys.elementAtOrNull(item.itemId) ?: 0)
                    }
                }
            }
            true
        }
        popup.show()
    }

    private fun updateViewTypeIcon() {
        binding.buttonViewType.setImageResource(if (isGridView) R.drawable.ic_view_list else R.drawable.ic_grid)
    }

    private fun setupRecyclerView() {
        // The lateinit check keeps the same adapter across the repeated calls made by the
        // view-type toggle.
        if (!::notesAdapter.isInitialized) {
            notesAdapter = NotesAdapter(
                onNoteClick = { openNoteEditor(it) },
                onNoteLongClick = { showDeleteDialog(it) },
                onMenuClick = { view, note -> showPopupMenu(view, note) }
            )
        }
        notesAdapter.isGridView = isGridView
        // Loads folder names at once if the folders are already known, instead of waiting for the
        // allFolders observer.
        viewModel.allFolders.value?.let { notesAdapter.folderMap = it.associate { f -> f.id to f.name } }

        binding.recyclerViewAllNotes.apply {
            adapter = notesAdapter
            // Grid mode uses two vertical staggered columns, so cards of different heights pack
            // together.
            layoutManager = if (isGridView) StaggeredGridLayoutManager(2, StaggeredGridLayoutManager.VERTICAL)
                            else LinearLayoutManager(context)
        }
    }

    /**
     * Passes every Note field as a separate bundle extra for NoteEditorFragment. A plain tap opens
     * in view mode, and the menu's "Edit" item passes true.
     */
    private fun openNoteEditor(note: Note, startInEditMode: Boolean = false) {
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
        // The click handler below matches on these exact title strings, so a changed label must be
        // changed in both places.
        popup.menu.add("Edit")
        popup.menu.add("Copy Note")
        popup.menu.add(if (note.isPinned) "Unpin" else "Pin")
        popup.menu.add(if (note.isReminderActive) "Edit Reminder" else "Add Reminder")
        popup.menu.add("Save as PDF")
        popup.menu.add("Choose Note Color")
        popup.menu.add("Move to Folder")
        popup.menu.add("Share as Text")
        popup.menu.add("Delete")

        popup.setOnMenuItemClickListener { item ->
            when (item.title) {
                "Edit" -> openNoteEditor(note, true)
                "Copy Note" -> copyToClipboard(note.content)
                "Pin", "Unpin" -> { note.isPinned = !note.isPinned; viewModel.updateNote(note) }
                "Add Reminder", "Edit Reminder" -> showReminderDialog(note)
                "Save as PDF" -> {
                    // Stored before launching the picker, because the picker result only brings
                    // back a Uri. The suggested file name falls back to "Note" when the title is
                    // empty.
                    currentNoteForPdf = note
                    createPdfLauncher.launch("${note.title.ifEmpty { "Note" }}.pdf")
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
        // On Android 13 and later, a missing POST_NOTIFICATIONS grant stops the flow with a toast.
        // No permission request is made from here.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU &&
            ContextCompat.checkSelfPermission(requireContext(), Manifest.permission.POST_NOTIFICATIONS) != PackageManager.PERMISSION_GRANTED) {
            Toast.makeText(context, "Notification permission denied", Toast.LENGTH_SHORT).show()
            return
        }

        val calendar = Calendar.getInstance()
        // An active reminder opens the pickers at its stored time. Otherwise they open at the
        // current time.
        if (note.isReminderActive) calendar.timeInMillis = note.reminderTime

        val datePicker = DatePickerDialog(requireContext(), { _, year, month, day ->
            calendar.set(year, month, day)
            // The time picker opens only after a date is chosen. The date is set first, with hour
            // and minute kept, and then the chosen time overwrites them. The false argument
            // selects a 12-hour clock.
            val timePicker = TimePickerDialog(requireContext(), { _, hour, minute ->
                calendar.set(Calendar.HOUR_OF_DAY, hour)
                calendar.set(Calendar.MINUTE, minute)
                calendar.set(Calendar.SECOND, 0)

                // A time equal to or before now is rejected, and the note is left unchanged. For
                // example, choosing today at 09:00 when it is 09:30 shows the toast.
                if (calendar.timeInMillis <= System.currentTimeMillis()) {
                    Toast.makeText(context, "Cannot set reminder in past", Toast.LENGTH_SHORT).show()
                    return@TimePickerDialog
                }

                // The new time is saved even when scheduling fails, but isReminderActive then
                // becomes false.
                note.reminderTime = calendar.timeInMillis
                // The reminder stays active only when its alarm could be set.
                note.isReminderActive = scheduleNotification(note)
                viewModel.updateNote(note)
                Toast.makeText(context, if (note.isReminderActive) "Reminder set" else "Reminder not set", Toast.LENGTH_SHORT).show()
            }, calendar.get(Calendar.HOUR_OF_DAY), calendar.get(Calendar.MINUTE), false)
            timePicker.show()
        }, calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH))
        datePicker.show()
    }

    private fun scheduleNotification(note: Note): Boolean {
        val intent = Intent(requireContext(), ReminderReceiver::class.java).apply {
            putExtra("noteId", note.id)
            // The extras are what ReminderReceiver gets: an empty title becomes "Keep Notes
            // Reminder", and the content is HTML converted to trimmed plain text.
            putExtra("title", note.title.ifEmpty { "Keep Notes Reminder" })
            putExtra("content", Html.fromHtml(note.content, Html.FROM_HTML_MODE_LEGACY).toString().trim())
        }
        // Using the note id as the request code gives each note its own PendingIntent.
        // FLAG_UPDATE_CURRENT refreshes the extras when the same note is rescheduled.
        val pendingIntent = PendingIntent.getBroadcast(requireContext(), note.id, intent, PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE)
        val alarmManager = requireContext().getSystemService(Context.ALARM_SERVICE) as AlarmManager

        // A SecurityException from setAlarmClock means no alarm was set, and false is returned.
        return try {
            // The same PendingIntent is used both as the alarm and as the alarm-clock show intent.
            alarmManager.setAlarmClock(AlarmManager.AlarmClockInfo(note.reminderTime, pendingIntent), pendingIntent)
            true
        } catch (e: SecurityException) {
            false
        }
    }

    private fun cancelNotification(note: Note) {
        // No extras are needed here: PendingIntent matching ignores extras, so the same receiver
        // class and request code find the alarm made by scheduleNotification.
        val intent = Intent(requireContext(), ReminderReceiver::class.java)
        val pendingIntent = PendingIntent.getBroadcast(requireContext(), note.id, intent, PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE)
        val alarmManager = requireContext().getSystemService(Context.ALARM_SERVICE) as AlarmManager
        alarmManager.cancel(pendingIntent)
    }

    private fun showMoveToFolderDialog(note: Note) {
        val folders = viewModel.allFolders.value ?: emptyList()
        // Position 0 is "No Folder" and the rest follow the folder list shifted by one. If
        // allFolders has not loaded yet, only "No Folder" is offered.
        val folderNames = mutableListOf("No Folder").apply { addAll(folders.map { it.name }) }
        
        AlertDialog.Builder(requireContext()).setTitle("Move to Folder").setItems(folderNames.toTypedArray()) { _, which ->
            note.folderId = if (which == 0) 0 else folders[which - 1].id
            viewModel.updateNote(note)
            Toast.makeText(context, "Note moved to ${folderNames[which]}", Toast.LENGTH_SHORT).show()
        }.show()
    }

    private fun shareNoteAsText(note: Note) {
        val contentText = Html.fromHtml(note.content, Html.FROM_HTML_MODE_LEGACY).toString().trim()
        // The title is followed by a blank line and then the note body with its HTML converted to
        // plain text.
        val shareBody = "${note.title}\n\n$contentText"
        val shareIntent = Intent().apply { 
            action = Intent.ACTION_SEND
            putExtra(Intent.EXTRA_TEXT, shareBody)
            type = "text/plain" 
        }
        // The chooser is passed no title, so the system's default heading is used.
        startActivity(Intent.createChooser(shareIntent, null))
    }

    private fun copyToClipboard(text: String) {
        // The copied text is HTML converted to trimmed plain text, not the stored markup.
        val plainText = Html.fromHtml(text, Html.FROM_HTML_MODE_LEGACY).toString().trim()
        val clipboard = requireContext().getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
        clipboard.setPrimaryClip(ClipData.newPlainText("Note Content", plainText))
        Toast.makeText(context, "Copied", Toast.LENGTH_SHORT).show()
    }

    private fun showColorPickerDialog(note: Note) {
        // colorNames and colors are parallel arrays indexed alike, in the same order as the filter
        // menu's colours without its "All Colors" entry.
        val colorNames = arrayOf("White", "Purple", "Teal", "Orange", "Blue", "Yellow", "Pink", "Red", "Green")
        val colors = intArrayOf(
            Color.WHITE, requireContext().getColor(R.color.note_purple_bg), requireContext().getColor(R.color.note_teal_bg),
            requireContext().getColor(R.color.note_orange_bg), requireContext().getColor(R.color.note_blue_bg),
            requireContext().getColor(R.color.note_yellow_bg), requireContext().getColor(R.color.note_pink_bg),
            requireContext().getColor(R.color.note_red_bg), requireContext().getColor(R.color.note_green_bg)
        )
        val adapter = object : ArrayAdapter<String>(requireContext(), R.layout.item_color_picker, R.id.text_color_name, colorNames) {
            override fun getView(position: Int, convertView: View?, parent: ViewGroup): View {
                val view = super.getView(position, convertView, parent)
                val dot = view.findViewById<View>(R.id.view_color_preview)
                // The name is set again from colorNames even though the ArrayAdapter already binds
                // it to text_color_name.
                view.findViewById<TextView>(R.id.text_color_name).text = colorNames[position]
                dot.backgroundTintList = ColorStateList.valueOf(colors[position])
                // White gets the search_bg drawable and every other colour gets blue_dot. In both
                // cases the tint set above supplies the colour.
                if (colors[position] == Color.WHITE) dot.setBackgroundResource(R.drawable.search_bg)
                else dot.setBackgroundResource(R.drawable.blue_dot)
                return view
            }
        }
        AlertDialog.Builder(requireContext()).setTitle("Choose Color").setAdapter(adapter) { _, which ->
            note.color = colors[which]
            viewModel.updateNote(note)
        }.show()
    }

    private fun generatePdf(uri: Uri, note: Note) {
        try {
            val pdfDocument = PdfDocument()
            val pageWidth = 595 // A4 width in points
            val pageHeight = 842 // A4 height in points
            val margin = 50f
            // On an A4 page with 50-point margins, text wraps at 595 - 2 × 50 = 495 points.
            val contentWidth = (pageWidth - 2 * margin).toInt()
            
            // Setup Paints
            val titlePaint = TextPaint().apply {
                textSize = 28f
                typeface = Typeface.create(Typeface.DEFAULT, Typeface.BOLD)
                color = Color.BLACK
                isAntiAlias = true
            }
            val dateTimePaint = TextPaint().apply {
                textSize = 12f
                color = Color.GRAY
                isAntiAlias = true
            }
            val contentPaint = TextPaint().apply {
                textSize = 16f
                color = Color.BLACK
                isAntiAlias = true
            }

            val title = note.title.ifEmpty { "Untitled Note" }
            val titleLayout = StaticLayout.Builder.obtain(title, 0, title.length, titlePaint, contentWidth).build()
            
            val dateTime = if (note.createdDate.isNotEmpty()) "Created: ${note.createdDate}" else ""
            
            // The HTML is turned into a styled Spanned and laid out once. The page loop then draws
            // slices of this one layout.
            val cleanContent = Html.fromHtml(note.content, Html.FROM_HTML_MODE_LEGACY)
            val contentLayout = StaticLayout.Builder.obtain(cleanContent, 0, cleanContent.length, contentPaint, contentWidth)
                .setLineSpacing(6f, 1.0f)
                .build()

            var currentLine = 0
            var pageNumber = 1

            // The pageNumber == 1 condition guarantees at least one page, holding the title and
            // date, even when the content has no lines.
            while (currentLine < contentLayout.lineCount || pageNumber == 1) {
                val pageInfo = PdfDocument.PageInfo.Builder(pageWidth, pageHeight, pageNumber).create()
                val page = pdfDocument.startPage(pageInfo)
                val canvas = page.canvas

                var currentY = 70f

                if (pageNumber == 1) {
                    // Draw Title
                    canvas.save()
                    canvas.translate(margin, currentY)
                    titleLayout.draw(canvas)
                    canvas.restore()
                    // Content starts below the title plus 15 points, and the date line adds 45
                    // points more.
                    currentY += titleLayout.height + 15f

                    // Draw Date & Time
                    if (dateTime.isNotEmpty()) {
                        // drawText takes a baseline, so the date is drawn 10 points below
                        // currentY.
                        canvas.drawText(dateTime, margin, currentY + 10f, dateTimePaint)
                        currentY += 45f
                    }
                } else {
                    // Later pages hold only content, starting at the top margin. That leaves 842 -
                    // 50 - 50 = 742 points for text.
                    currentY = margin
                }

                // Page 1 has less room. With a 40-point title and a date, content starts at 70 +
                // 40 + 15 + 45 = 170, leaving 842 - 50 - 170 = 622 points.
                val availableHeight = pageHeight - margin - currentY
                val startLine = currentLine
                
                // Find how many lines fit in availableHeight
                var usedHeight = 0f
                while (currentLine < contentLayout.lineCount) {
                    // Each line's height includes the 6-point extra spacing set on the layout.
                    // Lines are added while the running total still fits.
                    val h = (contentLayout.getLineBottom(currentLine) - contentLayout.getLineTop(currentLine))
                    if (usedHeight + h <= availableHeight) {
                        usedHeight += h
                        currentLine++
                    } else {
                        break
                    }
                }

                if (currentLine > startLine) {
                    canvas.save()
                    canvas.translate(margin, currentY)
                    
                    // We need to clip the layout to the lines that fit
                    val topOfStart = contentLayout.getLineTop(startLine).toFloat()
                    // The top of the first line that did not fit marks the end of the slice. At
                    // the end of the text, getLineTop(lineCount) gives the layout's bottom.
                    val bottomOfEnd = contentLayout.getLineTop(currentLine).toFloat()
                    
                    // Clipping to the slice height and then shifting up by the slice's top draws
                    // only this page's lines from the shared layout.
                    canvas.clipRect(0f, 0f, contentWidth.toFloat(), bottomOfEnd - topOfStart)
                    canvas.translate(0f, -topOfStart)
                    contentLayout.draw(canvas)
                    canvas.restore()
                }

                pdfDocument.finishPage(page)
                pageNumber++
                if (currentLine >= contentLayout.lineCount) break
            }

            // The use block closes the stream. If openOutputStream returns null, nothing is
            // written, but the "PDF Saved" toast still shows.
            requireContext().contentResolver.openOutputStream(uri)?.use { outputStream ->
                pdfDocument.writeTo(outputStream)
            }
            pdfDocument.close()
            Toast.makeText(context, "PDF Saved", Toast.LENGTH_SHORT).show()
        } catch (e: Exception) {
            // Any exception, from layout, drawing or writing, ends in the same failure toast.
            Toast.makeText(context, "PDF failed", Toast.LENGTH_SHORT).show()
        }
    }

    private fun showDeleteDialog(note: Note) {
        AlertDialog.Builder(requireContext()).setTitle("Delete Note").setMessage("Confirm Delete?").setPositiveButton("Delete") { _, _ ->
            if (note.isReminderActive) cancelNotification(note)
            viewModel.deleteNote(note)
        }.setNegativeButton("Cancel", null).show()
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Releases the view references once the view is destroyed, while the fragment instance may
        // stay alive.
        _binding = null
    }
}
