/*
 * Shows the folder list and turns taps on it into NoteViewModel calls. A tap navigates to
 * SecondFragment with the folder's id and name as arguments, and a long press asks before
 * deleting. The add button saves the trimmed name. Two LiveData streams from the ViewModel feed
 * the adapter separately: the folder list through submitList and the per-folder note counts
 * through updateNoteCounts. The binding exists only between onCreateView and onDestroyView, and
 * all view work happens inside that window.
 */
package com.midarix.keepnotes

import android.app.AlertDialog
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import androidx.fragment.app.viewModels
import androidx.navigation.fragment.findNavController
import androidx.recyclerview.widget.LinearLayoutManager
import com.midarix.keepnotes.databinding.FragmentFoldersBinding

/**
 * Lists the folders with their note counts, adds a folder from the name field, opens a folder's
 * notes in SecondFragment and deletes a folder after a long press and a confirm.
 */
class FoldersFragment : Fragment() {

    /**
     * Set in onCreateView and nulled in onDestroyView; the non-null binding getter below throws if
     * a callback reads it outside that span.
     */
    private var _binding: FragmentFoldersBinding? = null
    private val binding get() = _binding!!
    private val viewModel: NoteViewModel by viewModels()
    private lateinit var foldersAdapter: FoldersAdapter

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        _binding = FragmentFoldersBinding.inflate(inflater, container, false)
        return binding.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        foldersAdapter = FoldersAdapter(
            onFolderClick = { folder ->
                val bundle = Bundle().apply {
                    // The destination gets the folder only through these two argument keys; the
                    // folder view in ListsTest shows it titled with the name and listing only that
                    // folder's notes.
                    putInt("folderId", folder.id)
                    putString("folderName", folder.name)
                }
                findNavController().navigate(R.id.action_FoldersFragment_to_SecondFragment, bundle)
            },
            onFolderLongClick = { folder -> showDeleteFolderDialog(folder) }
        )
        binding.recyclerViewFolders.layoutManager = LinearLayoutManager(requireContext())
        binding.recyclerViewFolders.adapter = foldersAdapter

        // An empty or blank name adds nothing and leaves the field as it is.
        binding.buttonAddFolder.setOnClickListener {
            val name = binding.editTextFolderName.text.toString().trim()
            if (name.isNotEmpty()) {
                viewModel.addFolder(Folder(name = name))
                binding.editTextFolderName.text.clear()
            }
        }

        // The observers are tied to viewLifecycleOwner rather than the fragment, so they are
        // removed with the view and added again on the next onViewCreated, never feeding a
        // destroyed adapter.
        viewModel.allFolders.observe(viewLifecycleOwner) { folders -> foldersAdapter.submitList(folders) }
        viewModel.noteCountsByFolder.observe(viewLifecycleOwner) { counts -> foldersAdapter.updateNoteCounts(counts) }
    }

    private fun showDeleteFolderDialog(folder: Folder) {
        AlertDialog.Builder(requireContext()).setTitle("Delete Folder").setMessage("Delete \"${folder.name}\"?")
            .setPositiveButton("Delete") { _, _ -> viewModel.deleteFolder(folder) }
            .setNegativeButton("Cancel", null).show()
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Drops the binding because the fragment can outlive its view on the back stack.
        _binding = null
    }
}
