/*
 * Binds the item_color_picker layout, a name label and a preview view, to typed fields. inflate
 * builds the tree, and bind finds both views and stores them with the LinearLayout root. A missing
 * view makes bind throw instead of returning.
 */
package com.midarix.keepnotes.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.midarix.keepnotes.R;

public final class ItemColorPickerBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final TextView textColorName;

  @NonNull
  public final View viewColorPreview;

  private ItemColorPickerBinding(@NonNull LinearLayout rootView,
      @NonNull TextView textColorName, @NonNull View viewColorPreview) {
    this.rootView = rootView;
    this.textColorName = textColorName;
    this.viewColorPreview = viewColorPreview;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ItemColorPickerBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ItemColorPickerBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflated without attaching, so parent only provides layout params; the attach, if asked for,
    // happens through addView and needs a non-null parent.
    View root = inflater.inflate(R.layout.item_color_picker, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ItemColorPickerBinding bind(@NonNull View rootView) {
    // The body of this method is generated in a way you would not otherwise write.
    int id;
    missingId: {
      id = R.id.text_color_name;
      TextView textColorName = ViewBindings.findChildViewById(rootView, id);
      if (textColorName == null) {
        break missingId;
      }

      id = R.id.view_color_preview;
      // Declared as View, so a widget of any type with this id passes; the lookup fails only when
      // the id is absent.
      View viewColorPreview = ViewBindings.findChildViewById(rootView, id);
      if (viewColorPreview == null) {
        break missingId;
      }

      return new ItemColorPickerBinding((LinearLayout) rootView, textColorName, viewColorPreview);
    }
    // If text_color_name is missing, the search stops there, and the message names it even when
    // view_color_preview is also absent.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
