/*
 * Gives the pinned-notes screen typed access to its view-type button and its RecyclerView. The
 * inflate overloads build fragment_pinned and always finish in bind. bind checks both children by
 * id and wraps them, with the LinearLayout root, in an object that never changes; if either child
 * is absent, bind throws instead of returning.
 */
package com.midarix.keepnotes.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.midarix.keepnotes.R;

public final class FragmentPinnedBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final ImageButton buttonViewType;

  @NonNull
  public final RecyclerView recyclerViewPinnedNotes;

  private FragmentPinnedBinding(@NonNull LinearLayout rootView,
      @NonNull ImageButton buttonViewType,
      @NonNull RecyclerView recyclerViewPinnedNotes) {
    this.rootView = rootView;
    this.buttonViewType = buttonViewType;
    this.recyclerViewPinnedNotes = recyclerViewPinnedNotes;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentPinnedBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentPinnedBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflated detached, so parent only lends layout params; addView attaches afterward and needs
    // parent to be non-null whenever attachToParent is true.
    View root = inflater.inflate(R.layout.fragment_pinned, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentPinnedBinding bind(@NonNull View rootView) {
    // The body of this method is generated in a way you would not otherwise write.
    int id;
    missingId: {
      // If both views are missing, the exception names button_view_type, because the first failed
      // lookup stops the search.
      id = R.id.button_view_type;
      ImageButton buttonViewType = ViewBindings.findChildViewById(rootView, id);
      if (buttonViewType == null) {
        break missingId;
      }

      id = R.id.recycler_view_pinned_notes;
      RecyclerView recyclerViewPinnedNotes = ViewBindings.findChildViewById(rootView, id);
      if (recyclerViewPinnedNotes == null) {
        break missingId;
      }

      // Succeeds only when the inflated root is a LinearLayout; any other root type throws a
      // ClassCastException on this cast.
      return new FragmentPinnedBinding((LinearLayout) rootView, buttonViewType,
          recyclerViewPinnedNotes);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
