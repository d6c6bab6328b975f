/*
 * Maps the fragment_second layout onto typed fields: a notes RecyclerView, a search field, filter
 * and view-type controls, a back button and two text labels. inflate produces the tree and hands
 * it to bind. bind finds eight required views in a set order and passes them, with the
 * LinearLayout root, to the private constructor. The result never changes after construction; if
 * any view is absent, bind throws with the name of the first missing id.
 */
package com.midarix.keepnotes.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.midarix.keepnotes.R;

public final class FragmentSecondBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final ImageButton buttonBackAllNotes;

  /**
   * buttonFilter is declared as ImageView, so the view with that id must be an ImageView or a
   * subclass such as ImageButton.
   */
  @NonNull
  public final ImageView buttonFilter;

  @NonNull
  public final ImageButton buttonViewType;

  @NonNull
  public final EditText editTextSearch;

  /**
   * Held as a plain View, so any widget type in the layout satisfies the lookup; only its presence
   * is checked.
   */
  @NonNull
  public final View filterDot;

  @NonNull
  public final RecyclerView recyclerViewAllNotes;

  @NonNull
  public final TextView textAllNotesTitle;

  @NonNull
  public final TextView textTotalNotesCount;

  /**
   * Several parameters share the ImageButton and TextView types, so a swapped argument in bind
   * would compile yet wire the wrong view.
   */
  private FragmentSecondBinding(@NonNull LinearLayout rootView,
      @NonNull ImageButton buttonBackAllNotes, @NonNull ImageView buttonFilter,
      @NonNull ImageButton buttonViewType, @NonNull EditText editTextSearch,
      @NonNull View filterDot, @NonNull RecyclerView recyclerViewAllNotes,
      @NonNull TextView textAllNotesTitle, @NonNull TextView textTotalNotesCount) {
    this.rootView = rootView;
    this.buttonBackAllNotes = buttonBackAllNotes;
    this.buttonFilter = buttonFilter;
    this.buttonViewType = buttonViewType;
    this.editTextSearch = editTextSearch;
    this.filterDot = filterDot;
    this.recyclerViewAllNotes = recyclerViewAllNotes;
    this.textAllNotesTitle = textAllNotesTitle;
    this.textTotalNotesCount = textTotalNotesCount;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentSecondBinding inflate(@NonNull LayoutInflater inflater) {
    // Delegates with no parent, so the root gets no parent-built layout params and is returned
    // unattached.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentSecondBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot is always false here; the optional attach happens through addView afterward and
    // fails with a NullPointerException if parent is null.
    View root = inflater.inflate(R.layout.fragment_second, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentSecondBinding bind(@NonNull View rootView) {
    // The body of this method is generated in a way you would not otherwise write.
    int id;
    // id is assigned before each lookup, so after any break it still holds the id that failed.
    missingId: {
      id = R.id.button_back_all_notes;
      ImageButton buttonBackAllNotes = ViewBindings.findChildViewById(rootView, id);
      if (buttonBackAllNotes == null) {
        break missingId;
      }

      id = R.id.button_filter;
      ImageView buttonFilter = ViewBindings.findChildViewById(rootView, id);
      if (buttonFilter == null) {
        break missingId;
      }

      id = R.id.button_view_type;
      ImageButton buttonViewType = ViewBindings.findChildViewById(rootView, id);
      if (buttonViewType == null) {
        break missingId;
      }

      id = R.id.editTextSearch;
      EditText editTextSearch = ViewBindings.findChildViewById(rootView, id);
      if (editTextSearch == null) {
        break missingId;
      }

      id = R.id.filter_dot;
      // Typed as View, this lookup cannot fail a cast; it fails only when no view carries the
      // filter_dot id.
      View filterDot = ViewBindings.findChildViewById(rootView, id);
      if (filterDot == null) {
        break missingId;
      }

      id = R.id.recycler_view_all_notes;
      RecyclerView recyclerViewAllNotes = ViewBindings.findChildViewById(rootView, id);
      if (recyclerViewAllNotes == null) {
        break missingId;
      }

      id = R.id.text_all_notes_title;
      TextView textAllNotesTitle = ViewBindings.findChildViewById(rootView, id);
      if (textAllNotesTitle == null) {
        break missingId;
      }

      id = R.id.text_total_notes_count;
      TextView textTotalNotesCount = ViewBindings.findChildViewById(rootView, id);
      if (textTotalNotesCount == null) {
        break missingId;
      }

      return new FragmentSecondBinding((LinearLayout) rootView, buttonBackAllNotes, buttonFilter,
          buttonViewType, editTextSearch, filterDot, recyclerViewAllNotes, textAllNotesTitle,
          textTotalNotesCount);
    }
    // Example: a layout lacking editTextSearch passes the first three lookups and leaves id at
    // R.id.editTextSearch, so the message names it; views after it are never looked up.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
