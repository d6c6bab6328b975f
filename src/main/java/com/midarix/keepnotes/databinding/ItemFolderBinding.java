/*
 * Keeps typed references to a folder list item: a MaterialCardView root with a folder-name text
 * view and a note-count text view. Both inflate methods read the item_folder layout and pass its
 * root to bind, which can also wrap a view inflated elsewhere. bind resolves each child by ID and
 * builds the holder only when both are found; otherwise it throws, naming the ID that was absent.
 */
package com.midarix.keepnotes.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.card.MaterialCardView;
import com.midarix.keepnotes.R;

public final class ItemFolderBinding implements ViewBinding {
  @NonNull
  private final MaterialCardView rootView;

  @NonNull
  public final TextView textFolderName;

  @NonNull
  public final TextView textNoteCount;

  private ItemFolderBinding(@NonNull MaterialCardView rootView,
      @NonNull TextView textFolderName, @NonNull TextView textNoteCount) {
    this.rootView = rootView;
    this.textFolderName = textFolderName;
    this.textNoteCount = textNoteCount;
  }

  @Override
  @NonNull
  public MaterialCardView getRoot() {
    return rootView;
  }

  @NonNull
  public static ItemFolderBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ItemFolderBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot is always false so the inflater returns the item root, not parent; attaching
    // happens by hand below, which then needs a non-null parent.
    View root = inflater.inflate(R.layout.item_folder, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ItemFolderBinding bind(@NonNull View rootView) {
    // Each lookup breaks out on the first missing view so its ID can be reported.
    int id;
    missingId: {
      id = R.id.text_folder_name;
      TextView textFolderName = ViewBindings.findChildViewById(rootView, id);
      if (textFolderName == null) {
        break missingId;
      }

      id = R.id.text_note_count;
      TextView textNoteCount = ViewBindings.findChildViewById(rootView, id);
      if (textNoteCount == null) {
        break missingId;
      }

      return new ItemFolderBinding((MaterialCardView) rootView, textFolderName, textNoteCount);
    }
    // id still holds the failed lookup, so the message names that view in package:id/name form.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
