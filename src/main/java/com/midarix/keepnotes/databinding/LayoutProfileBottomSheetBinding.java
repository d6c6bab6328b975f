/*
 * Holds typed references to a profile bottom sheet whose root is a LinearLayout. The sheet has a
 * profile section with a ShapeableImageView and name and bio text views, plus six LinearLayout
 * entries named as buttons. The inflate methods read layout_profile_bottom_sheet and pass its root
 * to bind, which can also wrap a view inflated elsewhere. bind requires all ten children and
 * throws on the first one missing, naming its ID.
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

import com.google.android.material.imageview.ShapeableImageView;
import com.midarix.keepnotes.R;

public final class LayoutProfileBottomSheetBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  /**
   * Each button entry is typed as LinearLayout rather than Button, so only View and ViewGroup
   * methods such as setOnClickListener are available on it.
   */
  @NonNull
  public final LinearLayout buttonAboutApp;

  @NonNull
  public final LinearLayout buttonBackupRestore;

  @NonNull
  public final LinearLayout buttonNotesSettings;

  @NonNull
  public final LinearLayout buttonRateApp;

  @NonNull
  public final LinearLayout buttonResetSettings;

  @NonNull
  public final LinearLayout buttonTheme;

  /**
   * Typed as ShapeableImageView so callers can set the shape appearance and the image without
   * casting.
   */
  @NonNull
  public final ShapeableImageView imageProfile;

  @NonNull
  public final LinearLayout layoutProfileSection;

  @NonNull
  public final TextView textUserBio;

  @NonNull
  public final TextView textUserName;

  /**
   * Private: only bind constructs this, after all ten lookups succeed.
   */
  private LayoutProfileBottomSheetBinding(@NonNull LinearLayout rootView,
      @NonNull LinearLayout buttonAboutApp, @NonNull LinearLayout buttonBackupRestore,
      @NonNull LinearLayout buttonNotesSettings, @NonNull LinearLayout buttonRateApp,
      @NonNull LinearLayout buttonResetSettings, @NonNull LinearLayout buttonTheme,
      @NonNull ShapeableImageView imageProfile, @NonNull LinearLayout layoutProfileSection,
      @NonNull TextView textUserBio, @NonNull TextView textUserName) {
    this.rootView = rootView;
    this.buttonAboutApp = buttonAboutApp;
    this.buttonBackupRestore = buttonBackupRestore;
    this.buttonNotesSettings = buttonNotesSettings;
    this.buttonRateApp = buttonRateApp;
    this.buttonResetSettings = buttonResetSettings;
    this.buttonTheme = buttonTheme;
    this.imageProfile = imageProfile;
    this.layoutProfileSection = layoutProfileSection;
    this.textUserBio = textUserBio;
    this.textUserName = textUserName;
  }

  /**
   * Narrows the ViewBinding return type to LinearLayout, matching the layout root.
   */
  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static LayoutProfileBottomSheetBinding inflate(@NonNull LayoutInflater inflater) {
    // Passing a null parent means the sheet's layout_ attributes are ignored, and default params
    // apply when it is later placed in a container.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static LayoutProfileBottomSheetBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot is fixed to false so the sheet root, not parent, is returned; attaching is done
    // below only on request.
    View root = inflater.inflate(R.layout.layout_profile_bottom_sheet, parent, false);
    if (attachToParent) {
      // parent must be non-null whenever attachToParent is true.
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static LayoutProfileBottomSheetBinding bind(@NonNull View rootView) {
    // Each lookup breaks out on the first missing view so its ID can be reported.
    int id;
    // Lookups run alphabetically by ID, so with both button_rate_app and text_user_name missing,
    // only button_rate_app is reported.
    missingId: {
      id = R.id.button_about_app;
      LinearLayout buttonAboutApp = ViewBindings.findChildViewById(rootView, id);
      if (buttonAboutApp == null) {
        break missingId;
      }

      id = R.id.button_backup_restore;
      LinearLayout buttonBackupRestore = ViewBindings.findChildViewById(rootView, id);
      if (buttonBackupRestore == null) {
        break missingId;
      }

      id = R.id.button_notes_settings;
      LinearLayout buttonNotesSettings = ViewBindings.findChildViewById(rootView, id);
      if (buttonNotesSettings == null) {
        break missingId;
      }

      id = R.id.button_rate_app;
      LinearLayout buttonRateApp = ViewBindings.findChildViewById(rootView, id);
      if (buttonRateApp == null) {
        break missingId;
      }

      id = R.id.button_reset_settings;
      LinearLayout buttonResetSettings = ViewBindings.findChildViewById(rootView, id);
      if (buttonResetSettings == null) {
        break missingId;
      }

      id = R.id.button_theme;
      LinearLayout buttonTheme = ViewBindings.findChildViewById(rootView, id);
      if (buttonTheme == null) {
        break missingId;
      }

      id = R.id.image_profile;
      // The found view is cast to ShapeableImageView on assignment; a plain ImageView with this ID
      // throws ClassCastException instead of reaching the error below.
      ShapeableImageView imageProfile = ViewBindings.findChildViewById(rootView, id);
      if (imageProfile == null) {
        break missingId;
      }

      id = R.id.layout_profile_section;
      LinearLayout layoutProfileSection = ViewBindings.findChildViewById(rootView, id);
      if (layoutProfileSection == null) {
        break missingId;
      }

      id = R.id.text_user_bio;
      TextView textUserBio = ViewBindings.findChildViewById(rootView, id);
      if (textUserBio == null) {
        break missingId;
      }

      id = R.id.text_user_name;
      TextView textUserName = ViewBindings.findChildViewById(rootView, id);
      if (textUserName == null) {
        break missingId;
      }

      // The cast requires the layout root to be a LinearLayout, matching the return type of
      // getRoot.
      return new LayoutProfileBottomSheetBinding((LinearLayout) rootView, buttonAboutApp,
          buttonBackupRestore, buttonNotesSettings, buttonRateApp, buttonResetSettings, buttonTheme,
          imageProfile, layoutProfileSection, textUserBio, textUserName);
    }
    // id still names the failed lookup; getResourceName gives its package:id/name form for the
    // message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
