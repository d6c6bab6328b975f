/*
 * Runs the home screen of a notes app: a searchable, filterable list of notes, quick actions that
 * open the note editor, and a profile sheet for settings, backup and restore. The notes and
 * folders come from NoteViewModel's LiveData and flow into NotesAdapter. Each item's menu then
 * edits a single note through updateNote, deleteNote or an exported PDF. Activity-result launchers
 * must be registered as fields, and their callbacks carry the work on once the system picker or
 * permission prompt returns. Fragment state such as audioFile and currentNoteForPdf links a launch
 * to its later callback, so it must be set before the launcher fires.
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
import android.media.MediaMetadataRetriever
import android.media.MediaRecorder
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
import android.widget.Button
import android.widget.EditText
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.PopupMenu
import android.widget.TextView
import android.widget.Toast
import androidx.activity.result.PickVisualMediaRequest
import androidx.activity.result.contract.ActivityResultContracts
import androidx.appcompat.app.AppCompatDelegate
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import androidx.fragment.app.viewModels
import androidx.lifecycle.lifecycleScope
import androidx.navigation.fragment.findNavController
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.StaggeredGridLayoutManager
import com.google.android.material.bottomnavigation.BottomNavigationView
import com.google.android.material.bottomsheet.BottomSheetDialog
import com.midarix.keepnotes.databinding.FragmentFirstBinding
import com.midarix.keepnotes.databinding.LayoutProfileBottomSheetBinding
import java.io.File
import java.io.OutputStreamWriter
import java.util.Calendar
import java.util.Scanner
import kotlinx.coroutines.launch
import org.json.JSONArray
import org.json.JSONObject

class FirstFragment : Fragment() {

    /**
     * Holds the view binding only between onCreateView and onDestroyView. The binding getter
     * throws if it is read outside that window, for example from a late callback.
     */
    private var _binding: FragmentFirstBinding? = null
    private val binding get() = _binding!!
    /**
     * Binding of the most recently opened profile sheet, kept so updateProfileUI can refresh the
     * sheet's avatar as well as the toolbar button. It stays null until the sheet has been shown
     * once.
     */
    private var _sheetBinding: LayoutProfileBottomSheetBinding? = null
    private lateinit var notesAdapter: NotesAdapter
    /**
     * Layout mode, loaded from the "is_grid_view" preference in onViewCreated and written back
     * every time the user toggles it.
     */
    private var isGridView = false
    /**
     * File of the current or last voice recording in the app's files directory. The stop branch
     * reads it again to get the duration and to build the note content.
     */
    private var audioFile: File? = null
    /**
     * Non-null only while a recording is running. onDestroyView releases it so the microphone is
     * not held after the view is gone.
     */
    private var mediaRecorder: MediaRecorder? = null
    /**
     * Note waiting to be written to PDF. It must be set before createPdfLauncher is launched,
     * because the callback only gets the chosen Uri.
     */
    private var currentNoteForPdf: Note? = null

    /**
     * Runs when the user has picked a save location. A cancelled picker gives a null uri, and then
     * nothing is generated.
     */
    private val createPdfLauncher = registerForActivityResult(ActivityResultContracts.CreateDocument("application/pdf")) { uri ->
        uri?.let { pdfUri -> currentNoteForPdf?.let { generatePdf(pdfUri, it) } }
    }

    /**
     * Backup is written inside lifecycleScope because exportDataToLocal is a suspend function that
     * reads every folder and note.
     */
    private val backupLauncher = registerForActivityResult(ActivityResultContracts.CreateDocument("application/json")) { uri ->
        uri?.let { lifecycleScope.launch { exportDataToLocal(it) } }
    }

    /**
     * Restore accepts any JSON document the user opens and hands it to importDataFromLocal in a
     * coroutine.
     */
    private val restoreLauncher = registerForActivityResult(ActivityResultContracts.OpenDocument()) { uri ->
        uri?.let { lifecycleScope.launch { importDataFromLocal(it) } }
    }

    /**
     * Used only for the notification permission needed by reminders. A grant does nothing by
     * itself, so the user has to pick the reminder action again.
     */
    private val requestPermissionLauncher = registerForActivityResult(
        ActivityResultContracts.RequestPermission()
    ) { isGranted ->
        if (!isGranted) {
            Toast.makeText(context, "Permission denied.", Toast.LENGTH_SHORT).show()
        }
    }

    /**
     * A picked gallery image becomes the profile photo. Its Uri string is stored without a "res:"
     * prefix, which is how updateProfileUI tells it apart from the built-in avatars.
     */
    private val pickImageLauncher = registerForActivityResult(ActivityResultContracts.PickVisualMedia()) { uri ->
        uri?.let {
            saveProfileData(imageUri = it.toString())
            updateProfileUI()
        }
    }

    /**
     * Starts a new note whose content already holds the picked image. The editor opens in edit
     * mode.
     */
    private val noteImagePickerLauncher = registerForActivityResult(ActivityResultContracts.PickVisualMedia()) { uri ->
        uri?.let {
            val bundle = Bundle().apply {
                // The image goes in as an HTML img tag followed by two line breaks, so the cursor
                // lands below the picture.
                putString("content", "<img src=\"$it\"><br/><br/>")
                putBoolean("startInEditMode", true)
            }
            findNavController().navigate(R.id.action_FirstFragment_to_NoteEditorFragment, bundle)
        }
    }

    /**
     * The recording dialog opens only after RECORD_AUDIO is granted. Once it is already granted,
     * the launcher returns at once with true.
     */
    private val voiceNotePermissionLauncher = registerForActivityResult(
        ActivityResultContracts.RequestPermission()
    ) { isGranted ->
        if (isGranted) {
            showVoiceRecordingDialog()
        } else {
            Toast.makeText(context, "Audio recording permission denied.", Toast.LENGTH_SHORT).show()
        }
    }

    /**
     * Scoped to this fragment, so its filters and sort order last as long as the fragment instance
     * does.
     */
    private val viewModel: NoteViewModel by viewModels()

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        _binding = FragmentFirstBinding.inflate(inflater, container, false)
        return binding.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // The same "app_settings" file also holds the theme and line spacing used by the dialogs
        // below.
        val sharedPrefs = requireContext().getSharedPreferences("app_settings", Context.MODE_PRIVATE)
        isGridView = sharedPrefs.getBoolean("is_grid_view", false)

        setupRecyclerView()
        updateProfileUI()
        updateViewTypeIcon()

        // Toggling saves the new mode, then rebuilds the layout manager, because a RecyclerView
        // cannot switch between linear and staggered grid in place.
        binding.buttonViewType.setOnClickListener {
            isGridView = !isGridView
            sharedPrefs.edit().putBoolean("is_grid_view", isGridView).apply()
            updateViewTypeIcon()
            notesAdapter.isGridView = isGridView
            setupRecyclerView()
            // Resubmits the current filtered list so the items are bound again under the new
            // layout. If nothing has been loaded yet, the list is left to the observer.
            viewModel.filteredNotes.value?.let { notesAdapter.submitList(it) }
        }

        binding.buttonFirst.setOnClickListener {
            findNavController().navigate(R.id.action_FirstFragment_to_NoteEditorFragment)
        }

        binding.buttonVoiceNote.setOnClickListener {
            voiceNotePermissionLauncher.launch(Manifest.permission.RECORD_AUDIO)
        }

        binding.buttonPhotoNote.setOnClickListener {
            noteImagePickerLauncher.launch(PickVisualMediaRequest(ActivityResultContracts.PickVisualMedia.ImageOnly))
        }

        binding.buttonChecklist.setOnClickListener {
            val bundle = Bundle().apply { putBoolean("isChecklist", true) }
            findNavController().navigate(R.id.action_FirstFragment_to_NoteEditorFragment, bundle)
        }

        // Every keystroke sends the full query to the view model, which re-filters filteredNotes.
        // The observer below then updates the list.
        binding.editTextSearch.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                val query = s?.toString() ?: ""
                viewModel.setSearchQuery(query)
                // The header and quick actions are hidden while the field has focus or holds text.
                // They come back only when the field is both empty and unfocused.
                updateHeaderVisibility(query.isNotEmpty() || binding.editTextSearch.hasFocus())
            }
            override fun afterTextChanged(s: Editable?) {}
        })

        // Uses the same rule as the text watcher, so clearing the text while the field is still
        // focused keeps the header hidden.
        binding.editTextSearch.setOnFocusChangeListener { _, hasFocus ->
            updateHeaderVisibility(hasFocus || binding.editTextSearch.text.isNotEmpty())
        }

        // Selects the SecondFragment item in the activity's bottom navigation instead of
        // navigating from here.
        binding.textSeeAllNotes.setOnClickListener {
            val bottomNav = requireActivity().findViewById<BottomNavigationView>(R.id.bottom_navigation)
            bottomNav.selectedItemId = R.id.SecondFragment
        }

        binding.buttonFilter.setOnClickListener {
            showColorFilterMenu(it)
        }

        binding.buttonUserProfile.setOnClickListener {
            showProfileBottomSheet()
        }

        // Menu entries are matched by title text, so the labels added here must stay identical to
        // the cases in the listener below.
        binding.buttonSeeAllActions.setOnClickListener {
            val popup = PopupMenu(requireContext(), it)
            popup.menu.add("New Note")
            popup.menu.add("Voice Note")
            popup.menu.add("Photo Note")
            popup.menu.add("Checklist")
            popup.menu.add("Drawing Note")
            popup.menu.add("Scan Document")
            // The first four entries reuse the quick-action buttons through performClick, so each
            // keeps exactly one handler.
            popup.setOnMenuItemClickListener { item ->
                when (item.title) {
                    "New Note" -> binding.buttonFirst.performClick()
                    "Voice Note" -> binding.buttonVoiceNote.performClick()
                    "Photo Note" -> binding.buttonPhotoNote.performClick()
                    "Checklist" -> binding.buttonChecklist.performClick()
                    "Drawing Note", "Scan Document" -> Toast.makeText(context, "${item.title} coming soon!", Toast.LENGTH_SHORT).show()
                }
                true
            }
            popup.show()
        }

        // Folder names appear inside note items, so a folder change redraws every row even when
        // the note list itself is unchanged.
        viewModel.allFolders.observe(viewLifecycleOwner) { folders ->
            notesAdapter.folderMap = folders.associate { it.id to it.name }
            notesAdapter.notifyDataSetChanged()
        }

        // The filter icon is refreshed on every list emission because a new list can come from a
        // changed color or sort filter.
        viewModel.filteredNotes.observe(viewLifecycleOwner) { notes ->
            notesAdapter.submitList(notes)
            updateFilterIconState()
        }
    }

    /**
     * Builds a one-button dialog in code. The first tap starts recording; the second stops it,
     * reads the duration and opens the editor with a voice entry. isRecording lives in this
     * dialog's closure, so each dialog starts in the not-recording state.
     */
    private fun showVoiceRecordingDialog() {
        val dialog = AlertDialog.Builder(requireContext()).create()
        val layout = LinearLayout(requireContext()).apply {
            orientation = LinearLayout.VERTICAL
            setPadding(60, 40, 60, 40)
            gravity = android.view.Gravity.CENTER
        }
        val statusText = TextView(requireContext()).apply {
            text = "Ready to record"; textSize = 18f; setPadding(0, 0, 0, 40); gravity = android.view.Gravity.CENTER
        }
        val btnRecord = Button(requireContext()).apply { text = "Start Recording" }
        // Flipped only after start() succeeds. A failed start leaves the button in its start state
        // so the user can try again.
        var isRecording = false
        btnRecord.setOnClickListener {
            if (!isRecording) {
                try {
                    // A timestamped file name keeps each recording separate in the app's files
                    // directory, which the system does not clear as it does the cache.
                    audioFile = File(requireContext().filesDir, "voice_note_${System.currentTimeMillis()}.mp3")
                    // API 31 and above take the Context constructor; older versions use the
                    // no-argument one.
                    val recorder = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) MediaRecorder(requireContext()) else MediaRecorder()
                    // MediaRecorder needs this order: source, then output format, then encoder and
                    // output file, then prepare and start. Any exception lands in the catch below
                    // and shows the message.
                    recorder.apply {
                        setAudioSource(MediaRecorder.AudioSource.MIC)
                        setOutputFormat(MediaRecorder.OutputFormat.MPEG_4)
                        setAudioEncoder(MediaRecorder.AudioEncoder.AAC)
                        setOutputFile(audioFile?.absolutePath)
                        prepare()
                        start()
                    }
                    mediaRecorder = recorder
                    isRecording = true
                    btnRecord.text = "Stop Recording"
                    statusText.text = "Recording..."
                    statusText.setTextColor(Color.RED)
                } catch (e: Exception) {
                    Toast.makeText(context, "Failed to start recorder: ${e.message}", Toast.LENGTH_SHORT).show()
                }
            } else {
                try {
                    // stop() comes before release(). The recorder is cleared afterwards so
                    // onDestroyView does not release it a second time.
                    mediaRecorder?.apply { stop(); release() }
                    mediaRecorder = null
                    isRecording = false
                    // The dialog is closed before navigating, so it does not stay attached to the
                    // fragment being left.
                    dialog.dismiss()

                    // Reads the duration from the finished file. Any error while reading or
                    // parsing falls back to "00:00", so the note is still created.
                    val durationFormatted = try {
                        val retriever = MediaMetadataRetriever()
                        val durationMs = try {
                            retriever.setDataSource(audioFile?.absolutePath)
                            retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION)?.toLong() ?: 0L
                        } finally { retriever.release() }
                        // Example: 125000 ms gives s = 125 % 60 = 5 and m = 2, formatted as
                        // "02:05". The minutes wrap at 60.
                        val s = (durationMs / 1000) % 60
                        val m = (durationMs / (1000 * 60)) % 60
                        String.format("%02d:%02d", m, s)
                    } catch (e: Exception) { "00:00" }

                    val bundle = Bundle().apply {
                        // The recording is placed in an img src as "voice:" + absolute path + "|"
                        // + duration, and the editor receives it in that form.
                        putString("content", "<img src=\"voice:${audioFile?.absolutePath}|$durationFormatted\"><br/><br/>")
                        putBoolean("startInEditMode", true)
                    }
                    findNavController().navigate(R.id.action_FirstFragment_to_NoteEditorFragment, bundle)
                } catch (e: Exception) { Toast.makeText(context, "Recording failed", Toast.LENGTH_SHORT).show() }
            }
        }
        layout.addView(statusText); layout.addView(btnRecord)
        // Back or an outside tap while recording releases the recorder and the microphone.
        dialog.setOnCancelListener { mediaRecorder?.release(); mediaRecorder = null }
        dialog.setView(layout); dialog.show()
    }

    /**
     * The icon shows the mode the button switches to: a list icon while in grid mode, and a grid
     * icon while in list mode.
     */
    private fun updateViewTypeIcon() { binding.buttonViewType.setImageResource(if (isGridView) R.drawable.ic_view_list else R.drawable.ic_grid) }
    
    /**
     * Safe to call again on every layout toggle. Each call reapplies the grid flag and folder
     * names, then installs a new layout manager of the matching kind.
     */
    private fun setupRecyclerView() {
        // The adapter is created once and reused on later calls.
        if (!::notesAdapter.isInitialized) {
             notesAdapter = NotesAdapter(
                onNoteClick = { note -> openNoteEditor(note) },
                onNoteLongClick = { note -> showDeleteDialog(note) },
                onMenuClick = { view, note -> showPopupMenu(view, note) }
            )
        }
        
        notesAdapter.isGridView = isGridView
        // Uses folders that are already loaded, so names show at once after a rebuild instead of
        // waiting for the next folder emission.
        viewModel.allFolders.value?.let { notesAdapter.folderMap = it.associate { f -> f.id to f.name } }
        
        binding.recyclerViewNotes.apply {
            this.adapter = notesAdapter
            // Grid mode uses two vertical staggered columns, so notes of different heights pack
            // without gaps.
            layoutManager = if (isGridView) StaggeredGridLayoutManager(2, StaggeredGridLayoutManager.VERTICAL)
            else LinearLayoutManager(context)
        }
    }

    /**
     * Shows or hides the three header sections together. Passing true hides them all.
     */
    private fun updateHeaderVisibility(shouldHide: Boolean) {
        binding.layoutHeader.visibility = if (shouldHide) View.GONE else View.VISIBLE
        binding.quickActionsContainer.visibility = if (shouldHide) View.GONE else View.VISIBLE
        binding.layoutRecentNotesHeader.visibility = if (shouldHide) View.GONE else View.VISIBLE
    }

    /**
     * Applies the stored profile image to the toolbar button and, if a sheet has been shown, to
     * the sheet avatar. Without a stored value, or if loading throws, the launcher icon is shown.
     */
    private fun updateProfileUI() {
        val profilePrefs = requireContext().getSharedPreferences("user_profile", Context.MODE_PRIVATE)
        val imageUri = profilePrefs.getString("user_image_uri", null)

        val updateImage = { imageView: ImageView ->
            if (imageUri != null) {
                try {
                    // A "res:" prefix marks a built-in avatar. The rest of the string is looked up
                    // as a drawable name, for example "res:avatar_3" becomes the drawable
                    // "avatar_3".
                    if (imageUri.startsWith("res:")) {
                        val resName = imageUri.substring(4)
                        val resId = resources.getIdentifier(resName, "drawable", requireContext().packageName)
                        imageView.setImageResource(resId)
                    } else {
                        imageView.setImageURI(Uri.parse(imageUri))
                    }
                } catch (e: Exception) { imageView.setImageResource(R.mipmap.ic_launcher) }
            } else { imageView.setImageResource(R.mipmap.ic_launcher) }
        }

        updateImage(binding.buttonUserProfile)
        // Only reached after showProfileBottomSheet has run at least once.
        _sheetBinding?.let { updateImage(it.imageProfile) }
    }

    /**
     * Each call inflates a new sheet and stores its binding in _sheetBinding, replacing any
     * earlier one. Name and bio fall back to "Sample User" and "Note Enthusiast" when they have
     * not been saved.
     */
    private fun showProfileBottomSheet() {
        val bottomSheet = BottomSheetDialog(requireContext())
        val inflatedBinding = LayoutProfileBottomSheetBinding.inflate(layoutInflater)
        // Stored before updateProfileUI runs below, so the sheet avatar is filled in on first
        // show.
        _sheetBinding = inflatedBinding
        bottomSheet.setContentView(inflatedBinding.root)
        
        val profilePrefs = requireContext().getSharedPreferences("user_profile", Context.MODE_PRIVATE)
        inflatedBinding.textUserName.text = profilePrefs.getString("user_name", "Sample User")
        inflatedBinding.textUserBio.text = profilePrefs.getString("user_bio", "Note Enthusiast")
        updateProfileUI()
        
        // Passes the current sheet binding so that saving the profile updates the visible name and
        // bio text directly.
        inflatedBinding.layoutProfileSection.setOnClickListener { showEditProfileDialog(_sheetBinding!!) }
        inflatedBinding.buttonBackupRestore.setOnClickListener { v ->
            val popup = PopupMenu(requireContext(), v)
            popup.menu.add("Backup All Data")
            popup.menu.add("Restore All Data")
            popup.setOnMenuItemClickListener { item ->
                when (item.title) {
                    "Backup All Data" -> backupLauncher.launch("KeepNotes_FullBackup.json")
                    "Restore All Data" -> restoreLauncher.launch(arrayOf("application/json"))
                }
                true
            }
            popup.show()
        }
        inflatedBinding.buttonTheme.setOnClickListener { showThemeSelectionDialog() }
        inflatedBinding.buttonNotesSettings.setOnClickListener { showNotesSettingsDialog() }
        // Clears every key in both preference files: profile, grid mode, theme and line spacing.
        // The currently applied night mode is left as it is.
        inflatedBinding.buttonResetSettings.setOnClickListener {
            AlertDialog.Builder(requireContext()).setTitle("Reset Settings").setMessage("Confirm Reset?")
                .setPositiveButton("Reset") { _, _ ->
                    profilePrefs.edit().clear().apply()
                    requireContext().getSharedPreferences("app_settings", Context.MODE_PRIVATE).edit().clear().apply()
                    updateProfileUI(); bottomSheet.dismiss()
                }.setNegativeButton("Cancel", null).show()
        }
        // Tries the store's market URI first. If no app handles it and startActivity throws, it
        // opens the web listing instead.
        inflatedBinding.buttonRateApp.setOnClickListener {
            val packageName = requireContext().packageName
            try {
                startActivity(Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=$packageName")))
            } catch (e: Exception) {
                startActivity(Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=$packageName")))
            }
        }
        // Shows a fixed text dialog with no state or side effects.
        inflatedBinding.buttonAboutApp.setOnClickListener {
            val message = "Keep Notes\nVersion: 1.0\n\nDeveloped by: Example Studio\nDate: 24/05/2026\nContact: contact@studio.example\n\nA high-performance note-taking app with rich text formatting, reminders, and secure local backup.\n\n© 2026 Example Studio. All rights reserved."
            AlertDialog.Builder(requireContext())
                .setTitle("About App")
                .setMessage(message)
                .setPositiveButton("OK", null)
                .show()
        }
        bottomSheet.show()
    }

    /**
     * Keeps the "app_theme" preference and AppCompatDelegate in step. A choice is saved and
     * applied at once, and the dialog closes on a single tap.
     */
    private fun showThemeSelectionDialog() {
        val prefs = requireContext().getSharedPreferences("app_settings", Context.MODE_PRIVATE)
        val currentTheme = prefs.getInt("app_theme", AppCompatDelegate.MODE_NIGHT_FOLLOW_SYSTEM)
        
        val themes = arrayOf("Light", "Dark", "System Default")
        // Any stored mode other than light or dark, including the follow-system default, maps to
        // the third entry.
        val selectedIndex = when(currentTheme) {
            AppCompatDelegate.MODE_NIGHT_NO -> 0
            AppCompatDelegate.MODE_NIGHT_YES -> 1
            else -> 2
        }

        AlertDialog.Builder(requireContext())
            .setTitle("Choose Theme")
            .setSingleChoiceItems(themes, selectedIndex) { dialog, which ->
                val newTheme = when(which) {
                    0 -> AppCompatDelegate.MODE_NIGHT_NO
                    1 -> AppCompatDelegate.MODE_NIGHT_YES
                    else -> AppCompatDelegate.MODE_NIGHT_FOLLOW_SYSTEM
                }
                prefs.edit().putInt("app_theme", newTheme).apply()
                // Setting the default night mode can recreate running activities, and this
                // fragment with them.
                AppCompatDelegate.setDefaultNightMode(newTheme)
                dialog.dismiss()
            }
            .setNegativeButton("Cancel", null)
            .show()
    }

    /**
     * Stores only the "note_line_spacing" preference as a float. Nothing on this screen reads it,
     * so it takes effect wherever notes are displayed.
     */
    private fun showNotesSettingsDialog() {
        val appPrefs = requireContext().getSharedPreferences("app_settings", Context.MODE_PRIVATE)
        val currentSpacing = appPrefs.getFloat("note_line_spacing", 6f)

        val options = arrayOf("Small", "Normal", "Large")
        val values = floatArrayOf(2f, 6f, 10f) 
        // Compares floats exactly. A stored 6f selects index 1, and any value not in the array
        // also falls back to "Normal".
        val selectedIndex = values.indexOfFirst { it == currentSpacing }.takeIf { it != -1 } ?: 1

        AlertDialog.Builder(requireContext())
            .setTitle("Line Spacing")
            .setSingleChoiceItems(options, selectedIndex) { dialog, which ->
                appPrefs.edit().putFloat("note_line_spacing", values[which]).apply()
                dialog.dismiss()
            }
            .setNegativeButton("Cancel", null)
            .show()
    }

    /**
     * Name and bio are edited in two fields of a dialog built in code. The neutral button instead
     * opens a second chooser for the photo.
     */
    private fun showEditProfileDialog(sheetBinding: LayoutProfileBottomSheetBinding) {
        val profilePrefs = requireContext().getSharedPreferences("user_profile", Context.MODE_PRIVATE)
        val builder = AlertDialog.Builder(requireContext()).setTitle("Edit Profile")
        val layout = LinearLayout(requireContext()).apply { orientation = LinearLayout.VERTICAL; setPadding(50, 40, 50, 10) }
        val nameInput = EditText(requireContext()).apply { hint = "Name"; setText(profilePrefs.getString("user_name", "Sample User")) }
        val bioInput = EditText(requireContext()).apply { hint = "Bio"; setText(profilePrefs.getString("user_bio", "Note Enthusiast")) }
        layout.addView(nameInput); layout.addView(bioInput); builder.setView(layout)
        // Saves both fields even when they are unchanged, then copies them onto the sheet so it
        // matches without being reopened.
        builder.setPositiveButton("Save") { _, _ ->
            saveProfileData(nameInput.text.toString(), bioInput.text.toString())
            sheetBinding.textUserName.text = nameInput.text.toString()
            sheetBinding.textUserBio.text = bioInput.text.toString()
            updateProfileUI()
        }
        // The stored value defaults to an empty string, so with nothing saved the Gallery entry is
        // the one marked.
        builder.setNeutralButton("Change Photo") { _, _ ->
            val currentUri = profilePrefs.getString("user_image_uri", "")
            val options = arrayOf("Gallery", "Avatar 1", "Avatar 2", "Avatar 3", "Avatar 4", "Avatar 5")
            
            // Marks the current source with a bullet. Avatars match "res:avatar_N" exactly, while
            // any non-"res:" value marks Gallery. Example: a stored "res:avatar_2" gives "• Avatar
            // 2".
            val displayOptions = options.mapIndexed { index, text ->
                val uriValue = if (index == 0) "" else "res:avatar_$index"
                if (currentUri == uriValue || (index == 0 && currentUri != null && !currentUri.startsWith("res:"))) "• $text" else text
            }.toTypedArray()

            AlertDialog.Builder(requireContext()).setTitle("Choose Photo Source")
                .setItems(displayOptions) { _, choice ->
                    if (choice == 0) {
                        pickImageLauncher.launch(PickVisualMediaRequest(ActivityResultContracts.PickVisualMedia.ImageOnly))
                    } else {
                        // The avatar number is the list position, so choice 3 saves
                        // "res:avatar_3", the value updateProfileUI resolves back to a drawable.
                        saveProfileData(imageUri = "res:avatar_$choice")
                        updateProfileUI()
                    }
                }.show()
        }
        builder.setNegativeButton("Cancel", null).show()
    }

    /**
     * Writes only the arguments that are not null, so saving an image keeps the stored name and
     * bio, and the other way round. All changes go in one asynchronous apply.
     */
    private fun saveProfileData(name: String? = null, bio: String? = null, imageUri: String? = null) {
        val profilePrefs = requireContext().getSharedPreferences("user_profile", Context.MODE_PRIVATE)
        profilePrefs.edit().apply {
            name?.let { putString("user_name", it) }
            bio?.let { putString("user_bio", it) }
            imageUri?.let { putString("user_image_uri", it) }
        }.apply()
    }

    /**
     * Reads all folders and notes through the view model, then writes one JSON object
     * {"folders":[{id,name}],"notes":[...]} to the chosen document. Any failure while building or
     * writing shows "Backup failed!" and leaves whatever was already written.
     */
    suspend fun exportDataToLocal(uri: Uri) {
        // These reads run before the try block, so an exception from them is not turned into the
        // failure toast.
        val folders = viewModel.getAllFoldersSync()
        val notes = viewModel.getAllNotesSync()
        try {
            val rootJson = JSONObject()
            val foldersJson = JSONArray()
            folders.forEach { folder ->
                val folderJson = JSONObject()
                folderJson.put("id", folder.id)
                folderJson.put("name", folder.name)
                foldersJson.put(folderJson)
            }
            val notesJson = JSONArray()
            notes.forEach { note ->
                val noteJson = JSONObject()
                noteJson.put("title", note.title)
                noteJson.put("content", note.content)
                noteJson.put("timestamp", note.timestamp)
                noteJson.put("createdDate", note.createdDate)
                noteJson.put("isPinned", note.isPinned)
                noteJson.put("color", note.color)
                noteJson.put("folderId", note.folderId)
                noteJson.put("createdAt", note.createdAt)
                noteJson.put("modifiedAt", note.modifiedAt)
                noteJson.put("isChecklist", note.isChecklist)
                notesJson.put(noteJson)
            }
            // Note ids are not written. Restore always inserts fresh rows, and only folder ids are
            // kept so that note-to-folder links can be rebuilt.
            rootJson.put("folders", foldersJson); rootJson.put("notes", notesJson)
            // The writer is closed before the stream so its buffer is flushed into the document.
            requireContext().contentResolver.openOutputStream(uri)?.use { outputStream ->
                OutputStreamWriter(outputStream).use { writer -> writer.write(rootJson.toString()) }
            }
            Toast.makeText(context, "Backup successful!", Toast.LENGTH_SHORT).show()
        } catch (e: Exception) { Toast.makeText(context, "Backup failed!", Toast.LENGTH_SHORT).show() }
    }

    /**
     * Appends the backup's folders and notes to the existing data; nothing is deleted first.
     * Folders are inserted first so their new ids are known when the notes that point to them are
     * added.
     */
    suspend fun importDataFromLocal(uri: Uri) {
        try {
            requireContext().contentResolver.openInputStream(uri)?.use { inputStream ->
                val jsonString = Scanner(inputStream).useDelimiter("\\A").next()
                val rootJson = JSONObject(jsonString)
                // A missing "folders" or "notes" array counts as empty, so a file with only one of
                // them still restores.
                val foldersJson = rootJson.optJSONArray("folders") ?: JSONArray()
                val notesJson = rootJson.optJSONArray("notes") ?: JSONArray()
                
                // Maps folder ids from the backup to the ids of the newly inserted folders
                val folderIdMap = mutableMapOf<Int, Int>()
                for (i in 0 until foldersJson.length()) {
                    val folderJson = foldersJson.getJSONObject(i)
                    // The insert returns the new row id as a Long. It is narrowed to Int to match
                    // the folder ids stored on notes.
                    val newId = viewModel.addFolderSync(Folder(name = folderJson.getString("name")))
                    val oldId = folderJson.getInt("id")
                    folderIdMap[oldId] = newId.toInt()
                }
                for (i in 0 until notesJson.length()) {
                    val noteJson = notesJson.getJSONObject(i)
                    // Notes without a folder, or whose folder id is not in the backup, get 0,
                    // which this file uses to mean "No Folder".
                    val oldFolderId = noteJson.optInt("folderId", 0)
                    val newFolderId = folderIdMap[oldFolderId] ?: 0
                    viewModel.addNote(Note(
                        title = noteJson.getString("title"),
                        content = noteJson.getString("content"),
                        timestamp = noteJson.getString("timestamp"),
                        createdDate = noteJson.getString("createdDate"),
                        isPinned = noteJson.getBoolean("isPinned"),
                        color = noteJson.getInt("color"),
                        folderId = newFolderId,
                        createdAt = noteJson.optLong("createdAt", System.currentTimeMillis()),
                        modifiedAt = noteJson.optLong("modifiedAt", System.currentTimeMillis()),
                        isChecklist = noteJson.optBoolean("isChecklist", false),
                        reminderTime = noteJson.optLong("reminderTime", 0L),
                        isReminderActive = noteJson.optBoolean("isReminderActive", false)
                    ))
                }
                // Shown only when the input stream opened. A null stream skips the block without
                // any toast.
                Toast.makeText(context, "Restore successful!", Toast.LENGTH_SHORT).show()
            }
        } catch (e: Exception) { Toast.makeText(context, "Restore failed!", Toast.LENGTH_SHORT).show() }
    }

    /**
     * The tint and dot both follow isFilteredActive, so they show whenever a color or sort differs
     * from what the view model treats as unfiltered.
     */
    private fun updateFilterIconState() {
        val active = viewModel.isFilteredActive()
        binding.buttonFilter.imageTintList = ColorStateList.valueOf(
            requireContext().getColor(if (active) R.color.primary_purple else R.color.text_secondary)
        )
        binding.filterDot.visibility = if (active) View.VISIBLE else View.GONE
    }

    /**
     * Builds the sort entries, a color submenu and a clear entry, marking current choices with a
     * bullet. Menu item ids map to the view model's sort codes in a different order: item 1 gives
     * sort 3, 2 gives 4, 3 gives 1 and 4 gives 2.
     */
    private fun showColorFilterMenu(view: View) {
        // Marks the selected option with a leading bullet
        fun String.withDot(isSelected: Boolean): String = if (isSelected) "• $this" else this

        val popup = PopupMenu(requireContext(), view)
        // When nothing has been set, the current sort is taken as 1, "Modified: Newest First", and
        // the color as 0, no color filter.
        val currentSort = viewModel.sortType.value ?: 1
        val currentColor = viewModel.selectedColor.value ?: 0

        // Group 0: Sorting Choice
        popup.menu.add(0, 1, 0, "Created: Newest First".withDot(currentSort == 3))
        popup.menu.add(0, 2, 1, "Created: Oldest First".withDot(currentSort == 4))
        popup.menu.add(0, 3, 2, "Modified: Newest First".withDot(currentSort == 1))
        popup.menu.add(0, 4, 3, "Modified: Oldest First".withDot(currentSort == 2))
        
        // Group 1: Color Filtering Choice (SubMenu)
        val colorMenu = popup.menu.addSubMenu(0, 5, 4, "Filter by Color".withDot(currentColor != 0))
        // mapOf keeps insertion order, so entry positions are stable and match the keys list used
        // in the click handler. Color values that resolve to the same int collapse into one entry.
        val colors = mapOf(0 to "All Colors", Color.WHITE to "White", requireContext().getColor(R.color.note_purple_bg) to "Purple",
            requireContext().getColor(R.color.note_teal_bg) to "Teal", requireContext().getColor(R.color.note_orange_bg) to "Orange",
            requireContext().getColor(R.color.note_blue_bg) to "Blue", requireContext().getColor(R.color.note_yellow_bg) to "Yellow",
            requireContext().getColor(R.color.note_pink_bg) to "Pink", requireContext().getColor(R.color.note_red_bg) to "Red",
            requireContext().getColor(R.color.note_green_bg) to "Green")

        // Each color item's id and order are its position in the map. Position 0 is "All Colors"
        // with key 0, meaning no filter.
        colors.entries.forEachIndexed { index, entry ->
            colorMenu.add(1, index, index, entry.value.withDot(currentColor == entry.key))
        }

        // Id 10 is separate from the sort ids 1 to 4.
        popup.menu.add(0, 10, 5, "Clear Filter")
        
        // Returning true for every item marks each click, including the submenu opener, as
        // handled.
        popup.setOnMenuItemClickListener { item ->
            // Color items reuse ids 0 to 9, so only items outside group 1 are matched by id here.
            when (item.itemId.takeIf { item.groupId != 1 }) {
                1 -> { viewModel.setSortType(3) }
                2 -> { viewModel.setSortType(4) }
                3 -> { viewModel.setSortType(1) }
                4 -> { viewModel.setSortType(2) }
                // Resets color, sort and search together. Clearing the text also fires the search
                // watcher, which clears the query in the view model.
                10 -> {
                    viewModel.setSelectedColor(0)
                    viewModel.setSortType(1)
                    binding.editTextSearch.text?.clear()
                }
                else -> {
                    // Handle color group
                    if (item.groupId == 1) {
                        // The item id is the entry's position, so indexing the key list by it
                        // gives that entry's color. An out-of-range id falls back to 0, no filter.
                        val colorList = colors.keys.toList()
                        viewModel.setSelectedColor(colorList.getOrElse(item.itemId) { 0 })
                    }
                }
            }
            true
        }
        popup.show()
    }

    /**
     * Copies every note field into the bundle, so the editor can show the note without loading it
     * again. startInEditMode is false when a note is tapped and true for the "Edit" menu item.
     */
    private fun openNoteEditor(note: Note, startInEditMode: Boolean = false) {
        val bundle = Bundle().apply {
            putInt("noteId", note.id); putString("title", note.title); putString("content", note.content)
            putString("createdDate", note.createdDate); putBoolean("isPinned", note.isPinned)
            putInt("color", note.color); putInt("folderId", note.folderId); putLong("createdAt", note.createdAt)
            putLong("modifiedAt", note.modifiedAt); putBoolean("isChecklist", note.isChecklist)
            putLong("reminderTime", note.reminderTime); putBoolean("isReminderActive", note.isReminderActive)
            putBoolean("startInEditMode", startInEditMode)
        }
        findNavController().navigate(R.id.action_FirstFragment_to_NoteEditorFragment, bundle)
    }

    /**
     * Menu labels depend on the note's pin and reminder state, and the listener matches those same
     * strings. An unknown title returns false so the click is not consumed.
     */
    private fun showPopupMenu(view: View, note: Note) {
        val popup = PopupMenu(requireContext(), view)
        popup.menu.add("Edit"); popup.menu.add("Copy Note"); popup.menu.add(if (note.isPinned) "Unpin" else "Pin")
        popup.menu.add(if (note.isReminderActive) "Edit Reminder" else "Add Reminder")
        popup.menu.add("Save as PDF"); popup.menu.add("Choose Note Color"); popup.menu.add("Move to Folder"); popup.menu.add("Share as Text"); popup.menu.add("Delete")
        popup.setOnMenuItemClickListener { item ->
            when (item.title) {
                "Edit" -> openNoteEditor(note, true); "Copy Note" -> copyToClipboard(note.content)
                "Pin", "Unpin" -> { note.isPinned = !note.isPinned; viewModel.updateNote(note) }
                "Add Reminder", "Edit Reminder" -> showReminderDialog(note)
                "Save as PDF" -> { currentNoteForPdf = note; createPdfLauncher.launch((if (note.title.isEmpty()) "Note" else note.title) + ".pdf") }
                "Choose Note Color" -> showColorPickerDialog(note); "Move to Folder" -> showMoveToFolderDialog(note)
                "Share as Text" -> shareNoteAsText(note); "Delete" -> showDeleteDialog(note)
                else -> return@setOnMenuItemClickListener false
            }
            true
        }
        popup.show()
    }

    /**
     * Opens a date picker and then a time picker. Both start at the existing reminder if there is
     * one, otherwise at now. On API 33 and above, without notification permission, it only asks
     * for it and returns, so the user must open the dialog again.
     */
    private fun showReminderDialog(note: Note) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            if (ContextCompat.checkSelfPermission(requireContext(), Manifest.permission.POST_NOTIFICATIONS) != PackageManager.PERMISSION_GRANTED) {
                requestPermissionLauncher.launch(Manifest.permission.POST_NOTIFICATIONS)
                return
            }
        }

        val c = Calendar.getInstance()
        // An inactive note's stale reminderTime is ignored, so the pickers start at the current
        // time.
        if (note.isReminderActive) c.timeInMillis = note.reminderTime
        
        DatePickerDialog(requireContext(), { _, year, month, day ->
            c.set(year, month, day)
            TimePickerDialog(requireContext(), { _, hh, mm ->
                c.set(Calendar.HOUR_OF_DAY, hh)
                c.set(Calendar.MINUTE, mm)
                c.set(Calendar.SECOND, 0)
                
                // Rejects times not strictly in the future. Example: picking the current minute
                // gives a time already passed, because seconds are set to 0.
                if (c.timeInMillis <= System.currentTimeMillis()) {
                    Toast.makeText(context, "Invalid time", Toast.LENGTH_SHORT).show()
                } else {
                    note.reminderTime = c.timeInMillis
                    // The reminder stays active only when its alarm could be set.
                    note.isReminderActive = scheduleNotification(note)
                    viewModel.updateNote(note)
                    Toast.makeText(context, if (note.isReminderActive) "Reminder set" else "Reminder not set", Toast.LENGTH_SHORT).show()
                }
            }, c[Calendar.HOUR_OF_DAY], c[Calendar.MINUTE], false).show()
        }, c[Calendar.YEAR], c[Calendar.MONTH], c[Calendar.DAY_OF_MONTH]).show()
    }

    /**
     * Schedules one alarm per note. The request code is the note id, so rescheduling the same note
     * replaces its earlier PendingIntent (FLAG_UPDATE_CURRENT) rather than adding a second one.
     * Title and plain-text content travel as extras for ReminderReceiver. Returns false when exact
     * alarms are not permitted and no alarm was set.
     */
    private fun scheduleNotification(note: Note): Boolean {
        val intent = Intent(requireContext(), ReminderReceiver::class.java).apply {
            putExtra("noteId", note.id)
            putExtra("title", note.title.ifEmpty { "Keep Notes Reminder" })
            putExtra("content", Html.fromHtml(note.content, Html.FROM_HTML_MODE_LEGACY).toString().trim())
        }
        // FLAG_IMMUTABLE is required for PendingIntents on API 31 and above. FLAG_UPDATE_CURRENT
        // refreshes the extras when the same note is rescheduled.
        val pendingIntent = PendingIntent.getBroadcast(
            requireContext(), 
            note.id, 
            intent, 
            PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE
        )
        val alarmManager = requireContext().getSystemService(Context.ALARM_SERVICE) as AlarmManager
        return try {
            val alarmClockInfo = AlarmManager.AlarmClockInfo(note.reminderTime, pendingIntent)
            // setAlarmClock fires at the exact time even in idle mode. The same PendingIntent is
            // passed as the alarm-clock show intent too.
            alarmManager.setAlarmClock(alarmClockInfo, pendingIntent)
            true
        } catch (e: SecurityException) {
            // Exact alarms are not permitted
            false
        }
    }

    /**
     * Builds a PendingIntent with the same component and request code as scheduleNotification.
     * PendingIntent matching ignores extras, so this finds and cancels the alarm set for this
     * note.
     */
    private fun cancelNotification(note: Note) {
        val intent = Intent(requireContext(), ReminderReceiver::class.java)
        val pendingIntent = PendingIntent.getBroadcast(
            requireContext(), 
            note.id, 
            intent, 
            PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE
        )
        val alarmManager = requireContext().getSystemService(Context.ALARM_SERVICE) as AlarmManager
        alarmManager.cancel(pendingIntent)
    }

    /**
     * Works from the folders already loaded in LiveData. Before they arrive, only "No Folder" is
     * offered.
     */
    private fun showMoveToFolderDialog(note: Note) {
        val folders = viewModel.allFolders.value ?: emptyList()
        val folderNames = mutableListOf("No Folder")
        folderNames.addAll(folders.map { it.name })
        
        AlertDialog.Builder(requireContext())
            .setTitle("Move to Folder")
            .setItems(folderNames.toTypedArray()) { _, which ->
                val targetFolderId = if (which == 0) 0 else folders[which - 1].id
                note.folderId = targetFolderId
                viewModel.updateNote(note)
                Toast.makeText(context, "Note moved to ${folderNames[which]}", Toast.LENGTH_SHORT).show()
            }
            .show()
    }

    /**
     * Turns the HTML content into plain text and sends it under the title, separated by a blank
     * line, through the system chooser.
     */
    private fun shareNoteAsText(note: Note) {
        val plainText = Html.fromHtml(note.content, Html.FROM_HTML_MODE_LEGACY).toString().trim()
        val fullText = "${note.title}\n\n$plainText"
        val shareIntent = Intent(Intent.ACTION_SEND).apply { putExtra(Intent.EXTRA_TEXT, fullText); type = "text/plain" }
        startActivity(Intent.createChooser(shareIntent, null))
    }

    /**
     * The clipboard gets the note content stripped of HTML and trimmed. Embedded images and voice
     * entries do not appear as their tag text.
     */
    private fun copyToClipboard(text: String) {
        val plainText = Html.fromHtml(text, Html.FROM_HTML_MODE_LEGACY).toString().trim()
        (requireContext().getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager).setPrimaryClip(ClipData.newPlainText("Note Content", plainText))
        Toast.makeText(context, "Copied", Toast.LENGTH_SHORT).show()
    }

    /**
     * colorNames and colors are parallel arrays, so each position gives both the label and the
     * value saved to the note.
     */
    private fun showColorPickerDialog(note: Note) {
        val colorNames = arrayOf("White", "Purple", "Teal", "Orange", "Blue", "Yellow", "Pink", "Red", "Green")
        val colors = intArrayOf(Color.WHITE, requireContext().getColor(R.color.note_purple_bg), requireContext().getColor(R.color.note_teal_bg), requireContext().getColor(R.color.note_orange_bg), requireContext().getColor(R.color.note_blue_bg), requireContext().getColor(R.color.note_yellow_bg), requireContext().getColor(R.color.note_pink_bg), requireContext().getColor(R.color.note_red_bg), requireContext().getColor(R.color.note_green_bg))
        val adapter = object : ArrayAdapter<String>(requireContext(), R.layout.item_color_picker, R.id.text_color_name, colorNames) {
            override fun getView(position: Int, convertView: View?, parent: ViewGroup): View {
                val itemView = super.getView(position, convertView, parent)
                // Shows each row in the color it stands for
                itemView.setBackgroundColor(colors[position])
                return itemView
            }
        }
        // Sets the color on the Note object and saves it through the view model. The list update
        // then repaints the note.
        AlertDialog.Builder(requireContext()).setTitle("Choose Color").setAdapter(adapter) { _, which -> note.color = colors[which]; viewModel.updateNote(note) }.show()
    }

    /**
     * Lays out the title, optional date and HTML content on 595 by 842 point pages with fixed
     * margins. Content lines are placed onto pages until none remain, and the document is written
     * to the chosen Uri. Any exception shows "PDF failed".
     */
    private fun generatePdf(uri: Uri, note: Note) {
        val document = PdfDocument()
        try {
            val pageWidth = 595
            val pageHeight = 842
            val leftMargin = 50f; val rightMargin = 50f; val topMargin = 70f; val bottomMargin = 50f

            val titlePaint = TextPaint().apply { textSize = 28f; typeface = Typeface.create(Typeface.DEFAULT, Typeface.BOLD); color = Color.BLACK; isAntiAlias = true }
            val datePaint = TextPaint().apply { textSize = 12f; color = Color.GRAY; isAntiAlias = true }
            val contentPaint = TextPaint().apply { textSize = 16f; color = Color.BLACK; isAntiAlias = true }

            // An empty title is replaced so the first page always has a heading and the
            // StaticLayout gets a non-empty string.
            val safeTitle = if (note.title.isEmpty()) "Untitled Note" else note.title
            val titleLayout = StaticLayout.Builder.obtain(safeTitle, 0, safeTitle.length, titlePaint, (pageWidth - leftMargin - rightMargin).toInt()).build()
            
            val dateStr = if (note.createdDate.isNotEmpty()) "Created: ${note.createdDate}" else ""

            // Content is parsed from HTML so styled spans keep their formatting in the PDF. The
            // width is the page width minus both margins, 495 points.
            val spanned = Html.fromHtml(note.content, Html.FROM_HTML_MODE_LEGACY)
            val contentLayout = StaticLayout.Builder.obtain(spanned, 0, spanned.length, contentPaint, (pageWidth - leftMargin - rightMargin).toInt())
                .setLineSpacing(6f, 1f).build()

            var lineIndex = 0
            val totalLines = contentLayout.lineCount
            var pageNumber = 1

            // The pageNumber == 1 condition forces at least one page, so a note with no content
            // still gets a page with its title.
            while (lineIndex < totalLines || pageNumber == 1) {
                val pageInfo = PdfDocument.PageInfo.Builder(pageWidth, pageHeight, pageNumber).create()
                val page = document.startPage(pageInfo)
                val canvas = page.canvas
                var currentYOnCanvas = topMargin

                if (pageNumber == 1) {
                    canvas.save(); canvas.translate(leftMargin, currentYOnCanvas)
                    titleLayout.draw(canvas); canvas.restore()
                    // The content starts 15 points below the title, plus 45 more when a date line
                    // is drawn. Example: a 34-point title with a date puts content at 70 + 34 + 15
                    // + 45 = 164, leaving 842 - 50 - 164 = 628 points.
                    currentYOnCanvas += titleLayout.height + 15f
                    if (dateStr.isNotEmpty()) {
                        canvas.drawText(dateStr, leftMargin, currentYOnCanvas + 10f, datePaint)
                        currentYOnCanvas += 45f
                    }
                } else { currentYOnCanvas = bottomMargin }

                // Later pages start at y = 50 with no title, which leaves 842 - 50 - 50 = 742
                // points for content.
                val availableHeightOnPage = pageHeight - bottomMargin - currentYOnCanvas
                val startLineIndex = lineIndex
                var h = 0f
                // Adds whole lines while the next one still fits, so a line is never split across
                // two pages. lineIndex ends at the first line of the next page.
                while (lineIndex < totalLines && h + (contentLayout.getLineBottom(lineIndex) - contentLayout.getLineTop(lineIndex)) <= availableHeightOnPage) {
                    h += (contentLayout.getLineBottom(lineIndex) - contentLayout.getLineTop(lineIndex)).toFloat(); lineIndex++
                }

                // Draws the entire layout shifted up by the top of the first line on this page,
                // clipped to the height of the lines that fit. Only this page's slice of lines
                // becomes visible.
                if (lineIndex > startLineIndex) {
                    canvas.save(); canvas.translate(leftMargin, currentYOnCanvas)
                    val clipTop = contentLayout.getLineTop(startLineIndex).toFloat()
                    val clipBottom = contentLayout.getLineTop(lineIndex).toFloat()
                    canvas.clipRect(0f, 0f, (pageWidth - leftMargin - rightMargin), (clipBottom - clipTop))
                    canvas.translate(0f, -clipTop); contentLayout.draw(canvas); canvas.restore()
                }

                document.finishPage(page)
                // Stops once all lines are placed. Otherwise it opens the next page numbered one
                // higher.
                if (lineIndex >= totalLines) break
                pageNumber++
            }
            // The document is written only if the content resolver opens a stream. A null stream
            // writes nothing but still shows "PDF Saved".
            requireContext().contentResolver.openOutputStream(uri)?.use { document.writeTo(it) }
            document.close(); Toast.makeText(context, "PDF Saved", Toast.LENGTH_SHORT).show()
        } catch (e: Exception) { Toast.makeText(context, "PDF failed", Toast.LENGTH_SHORT).show() }
    }

    /**
     * Asks before deleting. An active reminder is cancelled first so its alarm cannot fire for a
     * note that is gone.
     */
    private fun showDeleteDialog(note: Note) {
        AlertDialog.Builder(requireContext()).setTitle("Delete Note").setMessage("Confirm Delete?")
            .setPositiveButton("Delete") { _, _ -> 
                if (note.isReminderActive) cancelNotification(note)
                viewModel.deleteNote(note) 
            }.setNegativeButton("Cancel", null).show()
    }

    /**
     * Releases a recorder left running if the view goes away mid-recording. Clearing _binding
     * drops view references; the fragment itself can live on in the back stack.
     */
    override fun onDestroyView() { 
        super.onDestroyView()
        mediaRecorder?.release()
        mediaRecorder = null
        _binding = null 
    }
}
