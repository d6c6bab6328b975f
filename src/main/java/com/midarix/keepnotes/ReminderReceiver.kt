/*
 * Turns a reminder broadcast into a notification and then clears the note's reminder flag.
 * onReceive reads the note id, title and content from the intent extras and makes sure the
 * "note_reminders" channel exists. It then posts a notification whose tap opens MainActivity with
 * the same note id. A background thread finally loads the note from NoteDatabase and saves it with
 * isReminderActive set to false.
 */
package com.midarix.keepnotes

import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.os.Build
import androidx.core.app.NotificationCompat
import androidx.core.app.NotificationManagerCompat

class ReminderReceiver : BroadcastReceiver() {
    override fun onReceive(context: Context, intent: Intent) {
        // The value -1 marks a broadcast without a note id; a notification is still shown, but the
        // database update below is skipped.
        val noteId = intent.getIntExtra("noteId", -1)
        val noteTitle = intent.getStringExtra("title") ?: "Keep Notes Reminder"
        val noteContent = intent.getStringExtra("content") ?: "Your scheduled note is here!"

        createNotificationChannel(context)

        val mainIntent = Intent(context, MainActivity::class.java).apply {
            // Combining CLEAR_TASK with NEW_TASK starts MainActivity in a fresh task and drops any
            // screens already open.
            flags = Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK
            putExtra("noteId", noteId)
        }
        // Using the note id as the request code keeps one PendingIntent per note, and
        // FLAG_UPDATE_CURRENT refreshes its noteId extra if that PendingIntent already exists.
        val pendingIntent = PendingIntent.getActivity(
            context,
            noteId,
            mainIntent,
            PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE
        )

        val builder = NotificationCompat.Builder(context, "note_reminders")
            .setSmallIcon(R.mipmap.ic_launcher)
            .setContentTitle(noteTitle)
            .setContentText(noteContent)
            .setPriority(NotificationCompat.PRIORITY_MAX)
            .setCategory(NotificationCompat.CATEGORY_ALARM)
            .setContentIntent(pendingIntent)
            .setDefaults(NotificationCompat.DEFAULT_ALL)
            .setAutoCancel(true)

        with(NotificationManagerCompat.from(context)) {
            try {
                // The note id also serves as the notification id, so a later reminder for the same
                // note replaces the earlier notification.
                notify(noteId, builder.build())
            } catch (e: SecurityException) {
                // Ignore missing notification permission
            }
        }
        
        // Clear the reminder flag in the background once it has fired
        if (noteId != -1) {
            // The database calls run on a separate thread because onReceive runs on the main
            // thread.
            Thread {
                val db = NoteDatabase.getDatabase(context)
                val note = db.noteDao().getNoteById(noteId)
                if (note != null) {
                    note.isReminderActive = false
                    db.noteDao().update(note)
                }
            }.start()
        }
    }

    private fun createNotificationChannel(context: Context) {
        // Notification channels exist only from Android 8.0, so on older versions the builder's
        // priority alone sets how the notification appears.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            val name = "Note Reminders"
            val descriptionText = "Notifications for scheduled notes"
            val importance = NotificationManager.IMPORTANCE_HIGH
            val channel = NotificationChannel("note_reminders", name, importance).apply {
                description = descriptionText
            }
            val notificationManager: NotificationManager =
                context.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
            notificationManager.createNotificationChannel(channel)
        }
    }
}
