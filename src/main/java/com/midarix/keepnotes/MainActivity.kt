/*
 * Hosts the app's navigation graph and connects its bottom bar, floating button and note-opening
 * intents to the one NavController in nav_host_fragment_content_main. onCreate applies the saved
 * night mode, builds the layout and then opens any note named by the launch intent. onNewIntent
 * does the same for intents sent to a running instance. A requested note is read from the database
 * off the main thread, and its fields are passed as arguments to NoteEditorFragment. That editor
 * hides the button and bottom bar, and every other destination shows them.
 */
package com.midarix.keepnotes

import android.content.Intent
import android.os.Bundle
import androidx.activity.enableEdgeToEdge
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.app.AppCompatDelegate
import androidx.core.view.ViewCompat
import androidx.core.view.WindowInsetsCompat
import androidx.lifecycle.lifecycleScope
import androidx.navigation.NavOptions
import androidx.navigation.fragment.NavHostFragment
import com.midarix.keepnotes.databinding.ActivityMainBinding
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class MainActivity : AppCompatActivity() {

    private lateinit var binding: ActivityMainBinding

    override fun onNewIntent(intent: Intent) {
        super.onNewIntent(intent)
        handleIntent(intent)
    }

    private fun handleIntent(intent: Intent?) {
        // A null intent and a missing extra both give -1, which means no note, so nothing is
        // opened.
        val noteId = intent?.getIntExtra("noteId", -1) ?: -1
        if (noteId != -1) {
            // This is a safe cast, so if the host fragment is absent the request is dropped
            // without an error.
            val navHost =
                supportFragmentManager.findFragmentById(R.id.nav_host_fragment_content_main) as? NavHostFragment
            val navController = navHost?.navController
            if (navController != null) {
                // Fetch actual note data and navigate with it
                lifecycleScope.launch {
                    val db = NoteDatabase.getDatabase(this@MainActivity)
                    // The query runs on the IO dispatcher, and building the bundle and navigating
                    // happen back on the main thread. A note that no longer exists returns null,
                    // and then the editor does not open.
                    val note = withContext(Dispatchers.IO) { db.noteDao().getNoteById(noteId) }
                    if (note != null) {
                        // Every stored field of the note is copied under its own key, so the
                        // editor opens with the note's current values.
                        val bundle = Bundle().apply {
                            putInt("noteId", note.id)
                            putString("title", note.title)
                            putString("content", note.content)
                            putString("createdDate", note.createdDate)
                            putLong("createdAt", note.createdAt)
                            putBoolean("isPinned", note.isPinned)
                            putInt("color", note.color)
                            putInt("folderId", note.folderId)
                            putBoolean("isChecklist", note.isChecklist)
                            putLong("reminderTime", note.reminderTime)
                            putBoolean("isReminderActive", note.isReminderActive)
                        }
                        navController.navigate(R.id.NoteEditorFragment, bundle)
                    }
                }
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        // Apply saved theme before super.onCreate
        val sharedPref = getSharedPreferences("app_settings", MODE_PRIVATE)
        // The night mode is set before super.onCreate so the activity is created with that theme
        // from the start. "app_theme" holds an AppCompatDelegate mode constant, and the system
        // setting is used when no value is saved.
        val defaultTheme = AppCompatDelegate.MODE_NIGHT_FOLLOW_SYSTEM
        val savedTheme = sharedPref.getInt("app_theme", defaultTheme)
        AppCompatDelegate.setDefaultNightMode(savedTheme)

        super.onCreate(savedInstanceState)

        // Enable Edge-to-Edge display
        enableEdgeToEdge()

        binding = ActivityMainBinding.inflate(layoutInflater)
        setContentView(binding.root)

        // Apply padding to handle system bars
        ViewCompat.setOnApplyWindowInsetsListener(binding.main) { v, insets ->
            val systemBars = insets.getInsets(WindowInsetsCompat.Type.systemBars())
            // Pad left, top and right; no bottom padding
            v.setPadding(systemBars.left, systemBars.top, systemBars.right, 0)
            // The insets are returned unconsumed so child views still receive them.
            insets
        }

        // This cast is unchecked, so onCreate requires the layout to hold a NavHostFragment with
        // this id.
        val navHostFragment =
            supportFragmentManager.findFragmentById(R.id.nav_host_fragment_content_main) as NavHostFragment
        val navController = navHostFragment.navController

        // Open the note passed in the launch intent, if any. A recreated activity restores its
        // back stack, which already holds that note's editor.
        if (savedInstanceState == null) handleIntent(intent)

        // Each tab switch pops back to the start destination, keeps that destination and saves the
        // popped state. It also launches single top and does not restore saved state, so a tab
        // always opens fresh.
        binding.bottomNavigation.setOnItemSelectedListener { item ->
            val navOptions = NavOptions.Builder()
                .setPopUpTo(navController.graph.startDestinationId, false, true)
                .setLaunchSingleTop(true)
                .setRestoreState(false)
                .build()
            // navigate throws for an id that is not a reachable destination. Returning false then
            // leaves the previous item selected.
            try {
                navController.navigate(item.itemId, null, navOptions)
                true
            } catch (e: Exception) {
                false
            }
        }

        binding.bottomNavigation.setOnItemReselectedListener { item ->
            val current = navController.currentDestination
            // Reselecting a tab while deeper in its stack pops back to that tab's destination,
            // which stays on the stack. If that destination is already current, nothing happens.
            if (current == null || current.id != item.itemId) {
                navController.popBackStack(item.itemId, false)
            }
        }

        // The button and bottom bar are hidden only while NoteEditorFragment is showing.
        navController.addOnDestinationChangedListener { _, destination, _ ->
            if (destination.id == R.id.NoteEditorFragment) {
                binding.fab.visibility = android.view.View.GONE
                binding.bottomNavigation.visibility = android.view.View.GONE
            } else {
                binding.fab.visibility = android.view.View.VISIBLE
                binding.bottomNavigation.visibility = android.view.View.VISIBLE
            }
        }

        // This opens the editor with no arguments, unlike the intent path, which passes a note's
        // fields.
        binding.fab.setOnClickListener {
            navController.navigate(R.id.NoteEditorFragment)
        }
    }

    /**
     * The NavController handles Up first, and the default activity behaviour runs only when there
     * is nothing to pop.
     */
    override fun onSupportNavigateUp(): Boolean {
        val navHostFragment =
            supportFragmentManager.findFragmentById(R.id.nav_host_fragment_content_main) as NavHostFragment
        return navHostFragment.navController.navigateUp() || super.onSupportNavigateUp()
    }
}
