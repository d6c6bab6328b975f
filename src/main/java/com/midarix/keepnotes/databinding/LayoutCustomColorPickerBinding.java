/*
 * Holds typed references to a color picker card under a MaterialCardView root: eight preset color
 * views, the SeekBars seekR, seekG and seekB, a hex-code text view, a preview view and a select
 * button. The inflate methods read layout_custom_color_picker and pass its root to bind, which can
 * also wrap an already inflated view. bind looks up all fourteen children by ID and returns a
 * holder only if each is present. Callers get fixed views but no behavior: no colors, ranges or
 * listeners are set here.
 */
package com.midarix.keepnotes.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.card.MaterialCardView;
import com.midarix.keepnotes.R;

public final class LayoutCustomColorPickerBinding implements ViewBinding {
  @NonNull
  private final MaterialCardView rootView;

  @NonNull
  public final Button btnSelectColor;

  /**
   * The preset entries are typed only as View, so any widget with the IDs color_1 to color_8
   * satisfies the lookup.
   */
  @NonNull
  public final View color1;

  @NonNull
  public final View color2;

  @NonNull
  public final View color3;

  @NonNull
  public final View color4;

  @NonNull
  public final View color5;

  @NonNull
  public final View color6;

  @NonNull
  public final View color7;

  @NonNull
  public final View color8;

  /**
   * The three SeekBars are bound with no range or listener; this class does not link them to the
   * preview or the hex text.
   */
  @NonNull
  public final SeekBar seekB;

  @NonNull
  public final SeekBar seekG;

  @NonNull
  public final SeekBar seekR;

  @NonNull
  public final TextView textHexCode;

  /**
   * A plain View, so showing a color depends only on View methods such as setBackgroundColor.
   */
  @NonNull
  public final View viewColorPreview;

  private LayoutCustomColorPickerBinding(@NonNull MaterialCardView rootView,
      @NonNull Button btnSelectColor, @NonNull View color1, @NonNull View color2,
      @NonNull View color3, @NonNull View color4, @NonNull View color5, @NonNull View color6,
      @NonNull View color7, @NonNull View color8, @NonNull SeekBar seekB, @NonNull SeekBar seekG,
      @NonNull SeekBar seekR, @NonNull TextView textHexCode, @NonNull View viewColorPreview) {
    this.rootView = rootView;
    this.btnSelectColor = btnSelectColor;
    this.color1 = color1;
    this.color2 = color2;
    this.color3 = color3;
    this.color4 = color4;
    this.color5 = color5;
    this.color6 = color6;
    this.color7 = color7;
    this.color8 = color8;
    this.seekB = seekB;
    this.seekG = seekG;
    this.seekR = seekR;
    this.textHexCode = textHexCode;
    this.viewColorPreview = viewColorPreview;
  }

  @Override
  @NonNull
  public MaterialCardView getRoot() {
    return rootView;
  }

  @NonNull
  public static LayoutCustomColorPickerBinding inflate(@NonNull LayoutInflater inflater) {
    // Inflates with no parent, so the card's layout_ attributes are dropped and it gets default
    // params when added to a container later.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static LayoutCustomColorPickerBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot stays false here so the card, not parent, is returned and bound.
    View root = inflater.inflate(R.layout.layout_custom_color_picker, parent, false);
    if (attachToParent) {
      // Only reached when attaching was asked for; parent must then be non-null.
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static LayoutCustomColorPickerBinding bind(@NonNull View rootView) {
    // Each lookup breaks out on the first missing view so its ID can be reported.
    int id;
    missingId: {
      id = R.id.btn_select_color;
      Button btnSelectColor = ViewBindings.findChildViewById(rootView, id);
      if (btnSelectColor == null) {
        break missingId;
      }

      id = R.id.color_1;
      View color1 = ViewBindings.findChildViewById(rootView, id);
      if (color1 == null) {
        break missingId;
      }

      id = R.id.color_2;
      View color2 = ViewBindings.findChildViewById(rootView, id);
      if (color2 == null) {
        break missingId;
      }

      id = R.id.color_3;
      View color3 = ViewBindings.findChildViewById(rootView, id);
      if (color3 == null) {
        break missingId;
      }

      id = R.id.color_4;
      View color4 = ViewBindings.findChildViewById(rootView, id);
      if (color4 == null) {
        break missingId;
      }

      id = R.id.color_5;
      View color5 = ViewBindings.findChildViewById(rootView, id);
      if (color5 == null) {
        break missingId;
      }

      id = R.id.color_6;
      View color6 = ViewBindings.findChildViewById(rootView, id);
      if (color6 == null) {
        break missingId;
      }

      id = R.id.color_7;
      View color7 = ViewBindings.findChildViewById(rootView, id);
      if (color7 == null) {
        break missingId;
      }

      id = R.id.color_8;
      View color8 = ViewBindings.findChildViewById(rootView, id);
      if (color8 == null) {
        break missingId;
      }

      // Lookup order is alphabetical by ID, so seek_b is checked before seek_g and seek_r; if
      // seek_g and seek_r are both missing, the error names seek_g.
      id = R.id.seek_b;
      SeekBar seekB = ViewBindings.findChildViewById(rootView, id);
      if (seekB == null) {
        break missingId;
      }

      id = R.id.seek_g;
      SeekBar seekG = ViewBindings.findChildViewById(rootView, id);
      if (seekG == null) {
        break missingId;
      }

      id = R.id.seek_r;
      SeekBar seekR = ViewBindings.findChildViewById(rootView, id);
      if (seekR == null) {
        break missingId;
      }

      id = R.id.text_hex_code;
      TextView textHexCode = ViewBindings.findChildViewById(rootView, id);
      if (textHexCode == null) {
        break missingId;
      }

      id = R.id.view_color_preview;
      View viewColorPreview = ViewBindings.findChildViewById(rootView, id);
      if (viewColorPreview == null) {
        break missingId;
      }

      // The root cast assumes the layout root is a MaterialCardView; another root type throws
      // ClassCastException here after all lookups succeed.
      return new LayoutCustomColorPickerBinding((MaterialCardView) rootView, btnSelectColor, color1,
          color2, color3, color4, color5, color6, color7, color8, seekB, seekG, seekR, textHexCode,
          viewColorPreview);
    }
    // Builds the message from the ID that ended the block, in package:id/name form.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
