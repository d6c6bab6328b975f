/*
 * Shows folders in a RecyclerView, each row with its name and a note count looked up in a separate
 * map keyed by folder id. DiffUtil matches rows by id and redraws a row when its name changes.
 * Count changes bypass DiffUtil: updateNoteCounts swaps the map and redraws every row. Taps and
 * long presses hand the bound Folder to the two callbacks given at construction.
 */
package com.midarix.keepnotes

import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.ListAdapter
import androidx.recyclerview.widget.RecyclerView
import com.midarix.keepnotes.databinding.ItemFolderBinding

class FoldersAdapter(
    private val onFolderClick: (Folder) -> Unit,
    private val onFolderLongClick: (Folder) -> Unit
) : ListAdapter<Folder, FoldersAdapter.FolderViewHolder>(FolderDiffCallback()) {

    /**
     * Maps folder id to note count. Ids absent from the map show 0.
     */
    private var noteCounts: Map<Int, Int> = emptyMap()

    fun updateNoteCounts(counts: Map<Int, Int>) {
        noteCounts = counts
        notifyDataSetChanged() // Update all items when counts change
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): FolderViewHolder {
        val binding = ItemFolderBinding.inflate(
            LayoutInflater.from(parent.context),
            parent,
            false
        )
        return FolderViewHolder(binding)
    }

    override fun onBindViewHolder(holder: FolderViewHolder, position: Int) {
        val folder = getItem(position)
        // For example, counts {3 to 5} gives folder 3 "5 Notes" and any other folder "0 Notes".
        val noteCount = noteCounts[folder.id] ?: 0
        holder.bind(folder, noteCount, onFolderClick, onFolderLongClick)
    }

    class FolderViewHolder(private val binding: ItemFolderBinding) :
        RecyclerView.ViewHolder(binding.root) {

        fun bind(
            folder: Folder,
            noteCount: Int,
            onFolderClick: (Folder) -> Unit,
            onFolderLongClick: (Folder) -> Unit
        ) {
            binding.textFolderName.text = folder.name
            binding.textNoteCount.text = "$noteCount Notes"

            // Click listeners
            binding.root.setOnClickListener {
                onFolderClick(folder)
            }

            binding.root.setOnLongClickListener {
                onFolderLongClick(folder)
                // Returning true marks the long press as consumed, so no plain click fires after
                // it.
                true
            }
        }
    }

    class FolderDiffCallback : DiffUtil.ItemCallback<Folder>() {
        override fun areItemsTheSame(oldItem: Folder, newItem: Folder): Boolean {
            return oldItem.id == newItem.id
        }

        override fun areContentsTheSame(oldItem: Folder, newItem: Folder): Boolean {
            // Only name is compared, so a change to any other field does not by itself cause a
            // rebind.
            return oldItem.name == newItem.name
        }
    }
}
