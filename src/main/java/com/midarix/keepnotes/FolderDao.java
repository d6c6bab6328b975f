/*
 * Declares the Room queries and writes for folders: a live name-sorted folder list, a one-shot
 * copy of that list, a live per-folder note count, and insert, update and delete.
 */
package com.midarix.keepnotes;

import androidx.room.Dao;
import androidx.room.Delete;
import androidx.room.Insert;
import androidx.room.Query;
import androidx.room.Update;

import java.util.List;

import kotlinx.coroutines.flow.Flow;

@Dao
public interface FolderDao {
    @Query("SELECT * FROM folders ORDER BY folder_name ASC")
    Flow<List<Folder>> getAllFolders();

    @Query("SELECT * FROM folders ORDER BY folder_name ASC")
    List<Folder> getAllFoldersList(); // Synchronous variant

    /**
     * This reads the notes table, not folders, so the Flow emits a new count whenever notes
     * change.
     */
    @Query("SELECT COUNT(*) FROM notes WHERE folder_id = :folderId")
    Flow<Integer> getNoteCountForFolder(int folderId);

    @Insert
    void insert(Folder folder);

    @Insert
    long insertWithId(Folder folder); // Returns the generated row ID

    @Update
    void update(Folder folder);

    @Delete
    void delete(Folder folder);
}
