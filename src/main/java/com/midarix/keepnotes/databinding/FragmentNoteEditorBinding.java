/*
 * Binds the note editor layout to 29 typed view references, so the editor screen can reach its
 * title and content fields, the formatting toolbar, undo and redo controls, the folder spinner and
 * the date and count texts directly. Inflation runs through the three-argument inflate, which
 * always ends in bind. bind looks up each required view in a fixed order and feeds all of them,
 * plus the LinearLayout root, into the private constructor. The object cannot change once built,
 * and bind either returns a complete instance or throws, naming the first missing id.
 */
package com.midarix.keepnotes.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.HorizontalScrollView;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.widget.NestedScrollView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.midarix.keepnotes.R;

public final class FragmentNoteEditorBinding implements ViewBinding {
  /**
   * getRoot returns this root typed as LinearLayout rather than View, so callers need no cast.
   */
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final ImageButton buttonBack;

  /**
   * Most formatting controls are declared as TextView, not Button or ImageButton. The lookup in
   * bind assigns to these declared types, so any TextView subclass in the layout passes, Button
   * included, while an unrelated widget fails with a ClassCastException.
   */
  @NonNull
  public final TextView buttonBold;

  @NonNull
  public final TextView buttonBulletList;

  @NonNull
  public final TextView buttonChecklist;

  @NonNull
  public final ImageButton buttonClearFormat;

  @NonNull
  public final TextView buttonHeadings;

  @NonNull
  public final TextView buttonHighlight;

  @NonNull
  public final TextView buttonHorizontalLine;

  @NonNull
  public final TextView buttonItalic;

  @NonNull
  public final ImageButton buttonMore;

  @NonNull
  public final TextView buttonMoveLeft;

  @NonNull
  public final TextView buttonMoveRight;

  @NonNull
  public final TextView buttonNumberList;

  @NonNull
  public final ImageButton buttonRedo;

  /**
   * buttonSave is a Button, while buttonBack, buttonClearFormat, buttonMore, buttonRedo and
   * buttonUndo are ImageButtons; changing a widget class in the layout means changing its type
   * here, in the constructor and in bind together.
   */
  @NonNull
  public final Button buttonSave;

  @NonNull
  public final TextView buttonStrike;

  @NonNull
  public final TextView buttonTextCase;

  @NonNull
  public final TextView buttonTextColor;

  @NonNull
  public final TextView buttonUnderline;

  @NonNull
  public final ImageButton buttonUndo;

  @NonNull
  public final EditText editTextContent;

  @NonNull
  public final EditText editTextTitle;

  /**
   * This is the HorizontalScrollView itself; the formatting views are found by their own ids
   * wherever they sit beneath the root, not through this field.
   */
  @NonNull
  public final HorizontalScrollView formattingToolbar;

  @NonNull
  public final LinearLayout layoutUndoRedo;

  /**
   * Its id constant is R.id.nestedScrollView, so renaming that id in the layout means editing the
   * matching lookup in bind as well.
   */
  @NonNull
  public final NestedScrollView nestedScrollView;

  /**
   * The class attaches no adapter to the spinner and no listener to any view; it only stores
   * references, leaving setup to whoever holds the binding.
   */
  @NonNull
  public final Spinner spinnerFolder;

  @NonNull
  public final TextView textCreatedDate;

  @NonNull
  public final TextView textEditorTitle;

  @NonNull
  public final TextView textWordCharCount;

  /**
   * Private, so instances come only from bind. Many parameters share the TextView type, so a
   * swapped argument in bind would still compile but wire the wrong view.
   */
  private FragmentNoteEditorBinding(@NonNull LinearLayout rootView,
      @NonNull ImageButton buttonBack, @NonNull TextView buttonBold,
      @NonNull TextView buttonBulletList, @NonNull TextView buttonChecklist,
      @NonNull ImageButton buttonClearFormat, @NonNull TextView buttonHeadings,
      @NonNull TextView buttonHighlight, @NonNull TextView buttonHorizontalLine,
      @NonNull TextView buttonItalic, @NonNull ImageButton buttonMore,
      @NonNull TextView buttonMoveLeft, @NonNull TextView buttonMoveRight,
      @NonNull TextView buttonNumberList, @NonNull ImageButton buttonRedo, @NonNull Button buttonSave,
      @NonNull TextView buttonStrike, @NonNull TextView buttonTextCase,
      @NonNull TextView buttonTextColor, @NonNull TextView buttonUnderline,
      @NonNull ImageButton buttonUndo, @NonNull EditText editTextContent,
      @NonNull EditText editTextTitle, @NonNull HorizontalScrollView formattingToolbar,
      @NonNull LinearLayout layoutUndoRedo, @NonNull NestedScrollView nestedScrollView,
      @NonNull Spinner spinnerFolder, @NonNull TextView textCreatedDate,
      @NonNull TextView textEditorTitle, @NonNull TextView textWordCharCount) {
    this.rootView = rootView;
    this.buttonBack = buttonBack;
    this.buttonBold = buttonBold;
    this.buttonBulletList = buttonBulletList;
    this.buttonChecklist = buttonChecklist;
    this.buttonClearFormat = buttonClearFormat;
    this.buttonHeadings = buttonHeadings;
    this.buttonHighlight = buttonHighlight;
    this.buttonHorizontalLine = buttonHorizontalLine;
    this.buttonItalic = buttonItalic;
    this.buttonMore = buttonMore;
    this.buttonMoveLeft = buttonMoveLeft;
    this.buttonMoveRight = buttonMoveRight;
    this.buttonNumberList = buttonNumberList;
    this.buttonRedo = buttonRedo;
    this.buttonSave = buttonSave;
    this.buttonStrike = buttonStrike;
    this.buttonTextCase = buttonTextCase;
    this.buttonTextColor = buttonTextColor;
    this.buttonUnderline = buttonUnderline;
    this.buttonUndo = buttonUndo;
    this.editTextContent = editTextContent;
    this.editTextTitle = editTextTitle;
    this.formattingToolbar = formattingToolbar;
    this.layoutUndoRedo = layoutUndoRedo;
    this.nestedScrollView = nestedScrollView;
    this.spinnerFolder = spinnerFolder;
    this.textCreatedDate = textCreatedDate;
    this.textEditorTitle = textEditorTitle;
    this.textWordCharCount = textWordCharCount;
  }

  /**
   * A covariant override of ViewBinding.getRoot that returns the same object every call.
   */
  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentNoteEditorBinding inflate(@NonNull LayoutInflater inflater) {
    // Passes a null parent with attachToParent false, so the root's layout_ attributes get no
    // parent to build layout params from, and the root is returned unattached.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentNoteEditorBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot is always false here, so parent only lends layout params during inflation;
    // attaching is left to the explicit addView below.
    View root = inflater.inflate(R.layout.fragment_note_editor, parent, false);
    if (attachToParent) {
      // Throws a NullPointerException when attachToParent is true but parent is null.
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentNoteEditorBinding bind(@NonNull View rootView) {
    // The body of this method is generated in a way you would not otherwise write.
    int id;
    // The labeled block lets any failed lookup jump straight to the error path; because id is set
    // before each lookup, it names the missing view when the jump happens.
    missingId: {
      // Lookups run in the order written, so if several views are missing, only the earliest one
      // here is reported.
      id = R.id.button_back;
      ImageButton buttonBack = ViewBindings.findChildViewById(rootView, id);
      if (buttonBack == null) {
        break missingId;
      }

      id = R.id.button_bold;
      TextView buttonBold = ViewBindings.findChildViewById(rootView, id);
      if (buttonBold == null) {
        break missingId;
      }

      id = R.id.button_bullet_list;
      TextView buttonBulletList = ViewBindings.findChildViewById(rootView, id);
      if (buttonBulletList == null) {
        break missingId;
      }

      id = R.id.button_checklist;
      TextView buttonChecklist = ViewBindings.findChildViewById(rootView, id);
      if (buttonChecklist == null) {
        break missingId;
      }

      id = R.id.button_clear_format;
      ImageButton buttonClearFormat = ViewBindings.findChildViewById(rootView, id);
      if (buttonClearFormat == null) {
        break missingId;
      }

      id = R.id.button_headings;
      TextView buttonHeadings = ViewBindings.findChildViewById(rootView, id);
      if (buttonHeadings == null) {
        break missingId;
      }

      id = R.id.button_highlight;
      TextView buttonHighlight = ViewBindings.findChildViewById(rootView, id);
      if (buttonHighlight == null) {
        break missingId;
      }

      id = R.id.button_horizontal_line;
      TextView buttonHorizontalLine = ViewBindings.findChildViewById(rootView, id);
      if (buttonHorizontalLine == null) {
        break missingId;
      }

      id = R.id.button_italic;
      TextView buttonItalic = ViewBindings.findChildViewById(rootView, id);
      if (buttonItalic == null) {
        break missingId;
      }

      id = R.id.button_more;
      ImageButton buttonMore = ViewBindings.findChildViewById(rootView, id);
      if (buttonMore == null) {
        break missingId;
      }

      id = R.id.button_move_left;
      TextView buttonMoveLeft = ViewBindings.findChildViewById(rootView, id);
      if (buttonMoveLeft == null) {
        break missingId;
      }

      id = R.id.button_move_right;
      TextView buttonMoveRight = ViewBindings.findChildViewById(rootView, id);
      if (buttonMoveRight == null) {
        break missingId;
      }

      id = R.id.button_number_list;
      TextView buttonNumberList = ViewBindings.findChildViewById(rootView, id);
      if (buttonNumberList == null) {
        break missingId;
      }

      id = R.id.button_redo;
      ImageButton buttonRedo = ViewBindings.findChildViewById(rootView, id);
      if (buttonRedo == null) {
        break missingId;
      }

      id = R.id.button_save;
      // This lookup requires a Button, so a plain TextView with this id would fail the cast even
      // though Button itself extends TextView.
      Button buttonSave = ViewBindings.findChildViewById(rootView, id);
      if (buttonSave == null) {
        break missingId;
      }

      id = R.id.button_strike;
      TextView buttonStrike = ViewBindings.findChildViewById(rootView, id);
      if (buttonStrike == null) {
        break missingId;
      }

      id = R.id.button_text_case;
      TextView buttonTextCase = ViewBindings.findChildViewById(rootView, id);
      if (buttonTextCase == null) {
        break missingId;
      }

      id = R.id.button_text_color;
      TextView buttonTextColor = ViewBindings.findChildViewById(rootView, id);
      if (buttonTextColor == null) {
        break missingId;
      }

      id = R.id.button_underline;
      TextView buttonUnderline = ViewBindings.findChildViewById(rootView, id);
      if (buttonUnderline == null) {
        break missingId;
      }

      id = R.id.button_undo;
      ImageButton buttonUndo = ViewBindings.findChildViewById(rootView, id);
      if (buttonUndo == null) {
        break missingId;
      }

      id = R.id.edit_text_content;
      EditText editTextContent = ViewBindings.findChildViewById(rootView, id);
      if (editTextContent == null) {
        break missingId;
      }

      id = R.id.edit_text_title;
      EditText editTextTitle = ViewBindings.findChildViewById(rootView, id);
      if (editTextTitle == null) {
        break missingId;
      }

      id = R.id.formatting_toolbar;
      HorizontalScrollView formattingToolbar = ViewBindings.findChildViewById(rootView, id);
      if (formattingToolbar == null) {
        break missingId;
      }

      id = R.id.layout_undo_redo;
      LinearLayout layoutUndoRedo = ViewBindings.findChildViewById(rootView, id);
      if (layoutUndoRedo == null) {
        break missingId;
      }

      id = R.id.nestedScrollView;
      NestedScrollView nestedScrollView = ViewBindings.findChildViewById(rootView, id);
      if (nestedScrollView == null) {
        break missingId;
      }

      id = R.id.spinner_folder;
      Spinner spinnerFolder = ViewBindings.findChildViewById(rootView, id);
      if (spinnerFolder == null) {
        break missingId;
      }

      id = R.id.text_created_date;
      TextView textCreatedDate = ViewBindings.findChildViewById(rootView, id);
      if (textCreatedDate == null) {
        break missingId;
      }

      id = R.id.text_editor_title;
      TextView textEditorTitle = ViewBindings.findChildViewById(rootView, id);
      if (textEditorTitle == null) {
        break missingId;
      }

      id = R.id.text_word_char_count;
      TextView textWordCharCount = ViewBindings.findChildViewById(rootView, id);
      if (textWordCharCount == null) {
        break missingId;
      }

      // The cast requires a LinearLayout root, and the 29 references are passed by position, so
      // this list must follow the constructor's parameter order exactly.
      return new FragmentNoteEditorBinding((LinearLayout) rootView, buttonBack, buttonBold,
          buttonBulletList, buttonChecklist, buttonClearFormat, buttonHeadings, buttonHighlight,
          buttonHorizontalLine, buttonItalic, buttonMore, buttonMoveLeft, buttonMoveRight,
          buttonNumberList, buttonRedo, buttonSave, buttonStrike, buttonTextCase, buttonTextColor,
          buttonUnderline, buttonUndo, editTextContent, editTextTitle, formattingToolbar,
          layoutUndoRedo, nestedScrollView, spinnerFolder, textCreatedDate, textEditorTitle,
          textWordCharCount);
    }
    // Example: if only text_word_char_count were missing, all 28 earlier lookups pass, id stays at
    // R.id.text_word_char_count, and the message ends with that id's full resource name.
    String missingId = rootView.getResources().getResourceName(id);
    // Throwing here instead of returning null keeps bind's @NonNull return true for every caller.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
