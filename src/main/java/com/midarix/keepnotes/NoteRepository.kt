package com.midarix.keepnotes

import android.graphics.Color
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.withContext

/**
 * Hands NoteViewModel the DAOs' streams and runs their blocking calls on the IO dispatcher.
 */
class NoteRepository(private val noteDao: NoteDao, private val folderDao: FolderDao) {

    val allNotes: Flow<List<Note>> = noteDao.getAllNotes()
    val allFolders: Flow<List<Folder>> = folderDao.getAllFolders()

    /**
     * Colour 0 means all colours. White also stands for notes with no chosen colour (0), so both
     * get every match and NoteViewModel narrows them.
     */
    fun searchNotesWithColor(query: String, color: Int): Flow<List<Note>> =
        if (color == 0 || color == Color.WHITE) noteDao.searchNotes(query) else noteDao.searchNotesWithColor(query, color)

    suspend fun insert(note: Note): Long = withContext(Dispatchers.IO) { noteDao.insert(note) }

    suspend fun update(note: Note) = withContext(Dispatchers.IO) { noteDao.update(note) }

    suspend fun delete(note: Note) = withContext(Dispatchers.IO) { noteDao.delete(note) }

    suspend fun insertFolder(folder: Folder) = withContext(Dispatchers.IO) { folderDao.insert(folder) }

    suspend fun insertFolderWithId(folder: Folder): Long = withContext(Dispatchers.IO) { folderDao.insertWithId(folder) }

    suspend fun deleteFolder(folder: Folder) = withContext(Dispatchers.IO) { folderDao.delete(folder) }

    suspend fun getAllNotesSync(): List<Note> = withContext(Dispatchers.IO) { noteDao.getAllNotesList() }

    suspend fun getAllFoldersSync(): List<Folder> = withContext(Dispatchers.IO) { folderDao.getAllFoldersList() }
}
