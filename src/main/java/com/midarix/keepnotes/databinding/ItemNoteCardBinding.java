/*
 * Holds typed references to a note card item whose MaterialCardView root carries two parallel sets
 * of views, one suffixed Grid and one List. Each set has a title, content, timestamp, folder name,
 * pin image, reminder image and menu button, and the card also holds the grid and list layouts and
 * a grid icon row. The inflate methods read the item_note_card layout and hand its root to bind,
 * and bind can also wrap a view inflated elsewhere. All seventeen children are required, so a
 * layout missing any view of either set fails in bind before any field can be read.
 */
package com.midarix.keepnotes.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.card.MaterialCardView;
import com.midarix.keepnotes.R;

public final class ItemNoteCardBinding implements ViewBinding {
  @NonNull
  private final MaterialCardView rootView;

  @NonNull
  public final ImageView buttonNoteMenuGrid;

  @NonNull
  public final ImageView buttonNoteMenuList;

  @NonNull
  public final ImageView imagePinGrid;

  @NonNull
  public final ImageView imagePinList;

  @NonNull
  public final ImageView imageReminderGrid;

  @NonNull
  public final ImageView imageReminderList;

  @NonNull
  public final LinearLayout layoutGridIcons;

  /**
   * Both mode containers are held at once; this class does not choose which one is visible.
   */
  @NonNull
  public final LinearLayout layoutGridView;

  @NonNull
  public final LinearLayout layoutListView;

  @NonNull
  public final TextView textFolderNameGrid;

  @NonNull
  public final TextView textFolderNameList;

  @NonNull
  public final TextView textNoteContentGrid;

  @NonNull
  public final TextView textNoteContentList;

  @NonNull
  public final TextView textNoteTimestampGrid;

  @NonNull
  public final TextView textNoteTimestampList;

  @NonNull
  public final TextView textNoteTitleGrid;

  @NonNull
  public final TextView textNoteTitleList;

  /**
   * Private, so instances come only from bind, after every view has been found non-null.
   */
  private ItemNoteCardBinding(@NonNull MaterialCardView rootView,
      @NonNull ImageView buttonNoteMenuGrid, @NonNull ImageView buttonNoteMenuList,
      @NonNull ImageView imagePinGrid, @NonNull ImageView imagePinList,
      @NonNull ImageView imageReminderGrid, @NonNull ImageView imageReminderList,
      @NonNull LinearLayout layoutGridIcons, @NonNull LinearLayout layoutGridView,
      @NonNull LinearLayout layoutListView, @NonNull TextView textFolderNameGrid,
      @NonNull TextView textFolderNameList, @NonNull TextView textNoteContentGrid,
      @NonNull TextView textNoteContentList, @NonNull TextView textNoteTimestampGrid,
      @NonNull TextView textNoteTimestampList, @NonNull TextView textNoteTitleGrid,
      @NonNull TextView textNoteTitleList) {
    // Assignment only; the constructor checks nothing and relies on bind for non-null views.
    this.rootView = rootView;
    this.buttonNoteMenuGrid = buttonNoteMenuGrid;
    this.buttonNoteMenuList = buttonNoteMenuList;
    this.imagePinGrid = imagePinGrid;
    this.imagePinList = imagePinList;
    this.imageReminderGrid = imageReminderGrid;
    this.imageReminderList = imageReminderList;
    this.layoutGridIcons = layoutGridIcons;
    this.layoutGridView = layoutGridView;
    this.layoutListView = layoutListView;
    this.textFolderNameGrid = textFolderNameGrid;
    this.textFolderNameList = textFolderNameList;
    this.textNoteContentGrid = textNoteContentGrid;
    this.textNoteContentList = textNoteContentList;
    this.textNoteTimestampGrid = textNoteTimestampGrid;
    this.textNoteTimestampList = textNoteTimestampList;
    this.textNoteTitleGrid = textNoteTitleGrid;
    this.textNoteTitleList = textNoteTitleList;
  }

  /**
   * Returns the root typed as MaterialCardView, narrowing the View return type of ViewBinding, so
   * callers can use card methods without a cast.
   */
  @Override
  @NonNull
  public MaterialCardView getRoot() {
    return rootView;
  }

  @NonNull
  public static ItemNoteCardBinding inflate(@NonNull LayoutInflater inflater) {
    // With no parent, the inflater ignores the root's layout_ attributes, so the card gets default
    // layout params; use the three-argument form when a container is known.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ItemNoteCardBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot is fixed to false so the call returns the card rather than parent, while a
    // non-null parent still supplies the card's layout params.
    View root = inflater.inflate(R.layout.item_note_card, parent, false);
    if (attachToParent) {
      // Reached only when attaching was requested; parent must then be non-null or this call
      // throws NullPointerException.
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ItemNoteCardBinding bind(@NonNull View rootView) {
    // Each lookup breaks out on the first missing view so its ID can be reported.
    int id;
    // Lookups follow the field order, so when several views are missing only the first is
    // reported: with both image_pin_grid and image_reminder_list absent, the message names
    // image_pin_grid.
    missingId: {
      id = R.id.button_note_menu_grid;
      // findChildViewById searches the descendants of rootView, so depth does not matter, but the
      // result is cast to ImageView on assignment; a view of another type with this ID throws
      // ClassCastException instead of breaking out.
      ImageView buttonNoteMenuGrid = ViewBindings.findChildViewById(rootView, id);
      if (buttonNoteMenuGrid == null) {
        break missingId;
      }

      id = R.id.button_note_menu_list;
      ImageView buttonNoteMenuList = ViewBindings.findChildViewById(rootView, id);
      if (buttonNoteMenuList == null) {
        break missingId;
      }

      id = R.id.image_pin_grid;
      ImageView imagePinGrid = ViewBindings.findChildViewById(rootView, id);
      if (imagePinGrid == null) {
        break missingId;
      }

      id = R.id.image_pin_list;
      ImageView imagePinList = ViewBindings.findChildViewById(rootView, id);
      if (imagePinList == null) {
        break missingId;
      }

      id = R.id.image_reminder_grid;
      ImageView imageReminderGrid = ViewBindings.findChildViewById(rootView, id);
      if (imageReminderGrid == null) {
        break missingId;
      }

      id = R.id.image_reminder_list;
      ImageView imageReminderList = ViewBindings.findChildViewById(rootView, id);
      if (imageReminderList == null) {
        break missingId;
      }

      id = R.id.layout_grid_icons;
      LinearLayout layoutGridIcons = ViewBindings.findChildViewById(rootView, id);
      if (layoutGridIcons == null) {
        break missingId;
      }

      id = R.id.layout_grid_view;
      LinearLayout layoutGridView = ViewBindings.findChildViewById(rootView, id);
      if (layoutGridView == null) {
        break missingId;
      }

      id = R.id.layout_list_view;
      LinearLayout layoutListView = ViewBindings.findChildViewById(rootView, id);
      if (layoutListView == null) {
        break missingId;
      }

      id = R.id.text_folder_name_grid;
      TextView textFolderNameGrid = ViewBindings.findChildViewById(rootView, id);
      if (textFolderNameGrid == null) {
        break missingId;
      }

      id = R.id.text_folder_name_list;
      TextView textFolderNameList = ViewBindings.findChildViewById(rootView, id);
      if (textFolderNameList == null) {
        break missingId;
      }

      id = R.id.text_note_content_grid;
      TextView textNoteContentGrid = ViewBindings.findChildViewById(rootView, id);
      if (textNoteContentGrid == null) {
        break missingId;
      }

      id = R.id.text_note_content_list;
      TextView textNoteContentList = ViewBindings.findChildViewById(rootView, id);
      if (textNoteContentList == null) {
        break missingId;
      }

      id = R.id.text_note_timestamp_grid;
      TextView textNoteTimestampGrid = ViewBindings.findChildViewById(rootView, id);
      if (textNoteTimestampGrid == null) {
        break missingId;
      }

      id = R.id.text_note_timestamp_list;
      TextView textNoteTimestampList = ViewBindings.findChildViewById(rootView, id);
      if (textNoteTimestampList == null) {
        break missingId;
      }

      id = R.id.text_note_title_grid;
      TextView textNoteTitleGrid = ViewBindings.findChildViewById(rootView, id);
      if (textNoteTitleGrid == null) {
        break missingId;
      }

      id = R.id.text_note_title_list;
      TextView textNoteTitleList = ViewBindings.findChildViewById(rootView, id);
      if (textNoteTitleList == null) {
        break missingId;
      }

      // The cast requires the layout root to be a MaterialCardView; a different root type throws
      // ClassCastException here even when every child was found.
      return new ItemNoteCardBinding((MaterialCardView) rootView, buttonNoteMenuGrid,
          buttonNoteMenuList, imagePinGrid, imagePinList, imageReminderGrid, imageReminderList,
          layoutGridIcons, layoutGridView, layoutListView, textFolderNameGrid, textFolderNameList,
          textNoteContentGrid, textNoteContentList, textNoteTimestampGrid, textNoteTimestampList,
          textNoteTitleGrid, textNoteTitleList);
    }
    // id still holds the lookup that failed, and getResourceName turns it into package:id/name
    // form for the message.
    String missingId = rootView.getResources().getResourceName(id);
    // Throwing rather than returning null means no caller ever holds a binding with an absent
    // field.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
