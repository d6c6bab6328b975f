/*
 * Declares Room access to notes: a live list with the most recently modified first, a one-shot
 * unsorted list, lookup by _id, insert, update, delete, and text search that can also be limited
 * to one color.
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
public interface NoteDao {
    @Query("SELECT * FROM notes ORDER BY modified_date DESC")
    Flow<List<Note>> getAllNotes();

    @Query("SELECT * FROM notes") // Synchronous variant
    List<Note> getAllNotesList();
    
    @Query("SELECT * FROM notes WHERE _id = :noteId")
    Note getNoteById(int noteId);

    @Insert
    long insert(Note note); // Returns the new row ID

    @Update
    void update(Note note);

    @Delete
    void delete(Note note);

    /**
     * The query is bound as given, so callers add their own wildcards: "%milk%" matches a title
     * "Buy milk", while "milk" only matches a field equal to it.
     */
    @Query("SELECT * FROM notes WHERE title LIKE :query OR content LIKE :query OR word_char_count LIKE :query ORDER BY modified_date DESC")
    Flow<List<Note>> searchNotes(String query);

    @Query("SELECT * FROM notes WHERE (title LIKE :query OR content LIKE :query OR word_char_count LIKE :query) AND color = :color ORDER BY modified_date DESC")
    Flow<List<Note>> searchNotesWithColor(String query, int color);
}
