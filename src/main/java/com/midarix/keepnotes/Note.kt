package com.midarix.keepnotes

import androidx.room.ColumnInfo
import androidx.room.Entity
import androidx.room.PrimaryKey

/**
 * One row of the notes table. content holds the editor's HTML, timestamp the display text of the
 * last save (stored in word_char_count, which the search matches), createdAt and modifiedAt the
 * times in milliseconds. folderId 0 means no folder, color 0 no chosen colour.
 */
@Entity(tableName = "notes")
data class Note(
    val title: String,
    val content: String,
    @ColumnInfo(name = "word_char_count") val timestamp: String,
    val createdDate: String,
    var isPinned: Boolean,
    var color: Int,
    @ColumnInfo(name = "folder_id") var folderId: Int,
    val createdAt: Long,
    @ColumnInfo(name = "modified_date") val modifiedAt: Long,
    val isChecklist: Boolean,
    var reminderTime: Long,
    var isReminderActive: Boolean,
    @PrimaryKey(autoGenerate = true) @ColumnInfo(name = "_id") var id: Int = 0
)
