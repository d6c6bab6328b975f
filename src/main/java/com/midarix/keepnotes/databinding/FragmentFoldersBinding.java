/*
 * Holds typed references to the views of the fragment_folders layout, so callers can reach them
 * without repeated lookups. Either inflate overload builds the view tree and hands it to bind,
 * which finds the five required children by id. bind then passes them, together with the root,
 * into the private constructor; bind can also be called directly on a tree inflated elsewhere.
 * Every reference is fixed once construction finishes, and a missing view ends the whole bind with
 * an exception instead of leaving a partly filled object.
 */
package com.midarix.keepnotes.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.midarix.keepnotes.R;

public final class FragmentFoldersBinding implements ViewBinding {
  /**
   * Kept private and exposed through getRoot, which narrows the return type from View to
   * ConstraintLayout so callers need no cast.
   */
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final ImageButton buttonAddFolder;

  @NonNull
  public final EditText editTextFolderName;

  /**
   * bind finds each of the five views below by its own id anywhere under the root, so nesting one
   * inside another in the layout does not change how they are bound.
   */
  @NonNull
  public final LinearLayout layoutNewFolder;

  @NonNull
  public final RecyclerView recyclerViewFolders;

  @NonNull
  public final TextView textFoldersTitle;

  private FragmentFoldersBinding(@NonNull ConstraintLayout rootView,
      @NonNull ImageButton buttonAddFolder, @NonNull EditText editTextFolderName,
      @NonNull LinearLayout layoutNewFolder, @NonNull RecyclerView recyclerViewFolders,
      @NonNull TextView textFoldersTitle) {
    this.rootView = rootView;
    this.buttonAddFolder = buttonAddFolder;
    this.editTextFolderName = editTextFolderName;
    this.layoutNewFolder = layoutNewFolder;
    this.recyclerViewFolders = recyclerViewFolders;
    this.textFoldersTitle = textFoldersTitle;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentFoldersBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentFoldersBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflates with attachToRoot false even when attaching, so parent only supplies layout params
    // here; the addView below then does the attaching, which needs a non-null parent whenever
    // attachToParent is true.
    View root = inflater.inflate(R.layout.fragment_folders, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentFoldersBinding bind(@NonNull View rootView) {
    // The body of this method is generated in a way you would not otherwise write.
    int id;
    // Each step stores the id before its lookup, so a break leaves id naming the first view that
    // was not found; ids after it are never checked.
    missingId: {
      id = R.id.button_add_folder;
      ImageButton buttonAddFolder = ViewBindings.findChildViewById(rootView, id);
      if (buttonAddFolder == null) {
        break missingId;
      }

      id = R.id.edit_text_folder_name;
      EditText editTextFolderName = ViewBindings.findChildViewById(rootView, id);
      if (editTextFolderName == null) {
        break missingId;
      }

      id = R.id.layout_new_folder;
      LinearLayout layoutNewFolder = ViewBindings.findChildViewById(rootView, id);
      if (layoutNewFolder == null) {
        break missingId;
      }

      id = R.id.recycler_view_folders;
      RecyclerView recyclerViewFolders = ViewBindings.findChildViewById(rootView, id);
      if (recyclerViewFolders == null) {
        break missingId;
      }

      id = R.id.text_folders_title;
      TextView textFoldersTitle = ViewBindings.findChildViewById(rootView, id);
      if (textFoldersTitle == null) {
        break missingId;
      }

      // The cast needs the layout's root to be a ConstraintLayout; any other root type fails here
      // with a ClassCastException.
      return new FragmentFoldersBinding((ConstraintLayout) rootView, buttonAddFolder,
          editTextFolderName, layoutNewFolder, recyclerViewFolders, textFoldersTitle);
    }
    // For example, if text_folders_title is absent, the first four lookups pass, id ends on
    // R.id.text_folders_title, and the message carries its full resource name in
    // package:type/entry form.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
