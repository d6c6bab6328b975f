/*
 * Shows notes in a RecyclerView as cards that switch between a list and a grid layout inside one
 * item view. ListAdapter diffs each submitted list with NoteDiffCallback, and onBindViewHolder
 * passes each note to NoteViewHolder.bind with the adapter's current isGridView flag and
 * folderMap. The bind fills only the visible half of the card, sets the folder tag, icons and
 * colour, then wires the constructor's callbacks, so the caller handles every action on a note.
 */
package com.midarix.keepnotes

import android.text.Html
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.ListAdapter
import androidx.recyclerview.widget.RecyclerView
import com.midarix.keepnotes.databinding.ItemNoteCardBinding

class NotesAdapter(
    private val onNoteClick: (Note) -> Unit,
    private val onNoteLongClick: (Note) -> Unit,
    private val onMenuClick: (View, Note) -> Unit
) : ListAdapter<Note, NotesAdapter.NoteViewHolder>(NoteDiffCallback()) {

    /**
     * Read only while binding, so changing it alters no row already on screen until those rows are
     * bound again.
     */
    var isGridView: Boolean = false
    /**
     * Maps a folder id to its display name; a note whose folderId has no entry here shows no
     * folder tag.
     */
    var folderMap: Map<Int, String> = emptyMap()

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): NoteViewHolder {
        val binding = ItemNoteCardBinding.inflate(LayoutInflater.from(parent.context), parent, false)
        return NoteViewHolder(binding)
    }

    override fun onBindViewHolder(holder: NoteViewHolder, position: Int) {
        val note = getItem(position)
        holder.bind(note, isGridView, folderMap, onNoteClick, onNoteLongClick, onMenuClick)
    }

    class NoteViewHolder(private val binding: ItemNoteCardBinding) : RecyclerView.ViewHolder(binding.root) {
        fun bind(note: Note, isGrid: Boolean, folders: Map<Int, String>, onNoteClick: (Note) -> Unit, onNoteLongClick: (Note) -> Unit, onMenuClick: (View, Note) -> Unit) {
            val context = binding.root.context
            
            // Strip HTML tags for preview
            val plainTextContent = Html.fromHtml(note.content, Html.FROM_HTML_MODE_LEGACY).toString().trim()

            // Toggle list vs grid layouts
            if (isGrid) {
                // Both layouts live in one item view, and a recycled holder may last have shown
                // the other mode, so each branch sets both visibilities.
                binding.layoutListView.visibility = View.GONE
                binding.layoutGridView.visibility = View.VISIBLE

                // Grid Title or Untitled
                binding.textNoteTitleGrid.text = note.title.ifEmpty { "Untitled" }
                binding.textNoteContentGrid.text = plainTextContent
                binding.textNoteTimestampGrid.text = note.timestamp
                binding.imagePinGrid.visibility = if (note.isPinned) View.VISIBLE else View.GONE
                binding.imageReminderGrid.visibility = if (note.isReminderActive) View.VISIBLE else View.GONE
                
                // The menu changes the note it gets in place before saving it, so it gets a copy:
                // the listed note stays as it was and the saved row shows as a change.
                binding.buttonNoteMenuGrid.setOnClickListener { onMenuClick(it, note.copy()) }
                // Show/hide folder tag
                val folderName = folders[note.folderId]
                // Folder id 0 counts as no folder; for example folderId 3 shows "Work" when
                // folders maps 3 to "Work", but the tag is hidden when 3 is missing from the map.
                if (note.folderId != 0 && folderName != null) {
                    binding.textFolderNameGrid.text = folderName
                    binding.textFolderNameGrid.visibility = View.VISIBLE
                } else {
                    binding.textFolderNameGrid.visibility = View.GONE
                }
            } else {
                binding.layoutListView.visibility = View.VISIBLE
                binding.layoutGridView.visibility = View.GONE

                // List Title or Untitled
                binding.textNoteTitleList.text = note.title.ifEmpty { "Untitled" }
                binding.textNoteContentList.text = plainTextContent
                binding.textNoteTimestampList.text = note.timestamp
                binding.imagePinList.visibility = if (note.isPinned) View.VISIBLE else View.GONE
                binding.imageReminderList.visibility = if (note.isReminderActive) View.VISIBLE else View.GONE
                
                binding.buttonNoteMenuList.setOnClickListener { onMenuClick(it, note.copy()) }
                val folderName = folders[note.folderId]
                if (note.folderId != 0 && folderName != null) {
                    binding.textFolderNameList.text = folderName
                    binding.textFolderNameList.visibility = View.VISIBLE
                } else {
                    binding.textFolderNameList.visibility = View.GONE
                }
            }

            // Apply card background color
            if (note.color != 0) {
                binding.root.setCardBackgroundColor(note.color)
            } else {
                binding.root.setCardBackgroundColor(context.getColor(R.color.white))
            }

            // Clickable listeners
            binding.root.setOnClickListener { onNoteClick(note) }
            binding.root.setOnLongClickListener {
                onNoteLongClick(note)
                true
            }
        }
    }

    class NoteDiffCallback : DiffUtil.ItemCallback<Note>() {
        /**
         * Identity is the id alone, so an edited note keeps its row and is animated as a change
         * rather than a removal plus an insertion.
         */
        override fun areItemsTheSame(oldItem: Note, newItem: Note): Boolean {
            return oldItem.id == newItem.id
        }

        override fun areContentsTheSame(oldItem: Note, newItem: Note): Boolean {
            // Any field difference, such as a new timestamp or colour, counts as changed content
            // and rebinds that row.
            return oldItem == newItem
        }
    }
}
