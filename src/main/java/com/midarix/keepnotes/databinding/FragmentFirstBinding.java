/*
 * Gives typed, non-null access to the seventeen views that fragment_first must contain, among them
 * the search box, filter button and dot, header, quick-action entries, profile image, view-type
 * toggle and notes RecyclerView, all under a LinearLayout root. inflate builds the view tree and
 * hands its root to bind. bind finds each child by ID in a fixed order and constructs the binding
 * only once every one is found; the first absent ID stops the chain and raises an exception.
 */
package com.midarix.keepnotes.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.imageview.ShapeableImageView;
import com.midarix.keepnotes.R;

@SuppressWarnings("unused")
public final class FragmentFirstBinding implements ViewBinding {
    /**
     * The layout's outer LinearLayout; it has no public field and is reached through getRoot.
     */
    @NonNull
    private final LinearLayout rootView;

    /**
     * Several quick actions, this one included, are typed as LinearLayout containers rather than
     * button widgets, so only View-level methods are available on them without a cast.
     */
    @NonNull
    public final LinearLayout buttonChecklist;

    /**
     * An ImageView, not an ImageButton like buttonViewType, despite the shared button_ prefix in
     * its ID.
     */
    @NonNull
    public final ImageView buttonFilter;

    @NonNull
    public final LinearLayout buttonFirst;

    @NonNull
    public final LinearLayout buttonPhotoNote;

    /**
     * Typed as a TextView, so this entry is a text label rather than an icon or a container.
     */
    @NonNull
    public final TextView buttonSeeAllActions;

    /**
     * ShapeableImageView is a Material ImageView subclass that can clip its image to a shape
     * appearance.
     */
    @NonNull
    public final ShapeableImageView buttonUserProfile;

    @NonNull
    public final ImageButton buttonViewType;

    @NonNull
    public final LinearLayout buttonVoiceNote;

    /**
     * Its layout ID is already camelCase (editTextSearch), unlike snake_case IDs such as
     * button_filter; both styles become camelCase field names.
     */
    @NonNull
    public final EditText editTextSearch;

    /**
     * Typed only as View, so only generic View methods such as setVisibility are available without
     * a cast.
     */
    @NonNull
    public final View filterDot;

    @NonNull
    public final TextView headerTitle;

    @NonNull
    public final ImageView imageCameraIcon;

    /**
     * This field and layoutRecentNotesHeader are RelativeLayout containers, bound in addition to
     * whichever of their children have fields here.
     */
    @NonNull
    public final RelativeLayout layoutHeader;

    @NonNull
    public final RelativeLayout layoutRecentNotesHeader;

    @NonNull
    public final LinearLayout quickActionsContainer;

    /**
     * bind only finds this list and sets neither an adapter nor a layout manager, so both must
     * come from elsewhere before it can show items.
     */
    @NonNull
    public final RecyclerView recyclerViewNotes;

    @NonNull
    public final TextView textSeeAllNotes;

    /**
     * Private, so instances come only from bind after every view has been checked; the arguments
     * are stored with no further checks.
     */
    private FragmentFirstBinding(
            @NonNull LinearLayout rootView,
            @NonNull LinearLayout buttonChecklist,
            @NonNull ImageView buttonFilter,
            @NonNull LinearLayout buttonFirst,
            @NonNull LinearLayout buttonPhotoNote,
            @NonNull TextView buttonSeeAllActions,
            @NonNull ShapeableImageView buttonUserProfile,
            @NonNull ImageButton buttonViewType,
            @NonNull LinearLayout buttonVoiceNote,
            @NonNull EditText editTextSearch,
            @NonNull View filterDot,
            @NonNull TextView headerTitle,
            @NonNull ImageView imageCameraIcon,
            @NonNull RelativeLayout layoutHeader,
            @NonNull RelativeLayout layoutRecentNotesHeader,
            @NonNull LinearLayout quickActionsContainer,
            @NonNull RecyclerView recyclerViewNotes,
            @NonNull TextView textSeeAllNotes
    ) {
        this.rootView = rootView;
        this.buttonChecklist = buttonChecklist;
        this.buttonFilter = buttonFilter;
        this.buttonFirst = buttonFirst;
        this.buttonPhotoNote = buttonPhotoNote;
        this.buttonSeeAllActions = buttonSeeAllActions;
        this.buttonUserProfile = buttonUserProfile;
        this.buttonViewType = buttonViewType;
        this.buttonVoiceNote = buttonVoiceNote;
        this.editTextSearch = editTextSearch;
        this.filterDot = filterDot;
        this.headerTitle = headerTitle;
        this.imageCameraIcon = imageCameraIcon;
        this.layoutHeader = layoutHeader;
        this.layoutRecentNotesHeader = layoutRecentNotesHeader;
        this.quickActionsContainer = quickActionsContainer;
        this.recyclerViewNotes = recyclerViewNotes;
        this.textSeeAllNotes = textSeeAllNotes;
    }

    @Override
    @NonNull
    public LinearLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static FragmentFirstBinding inflate(@NonNull LayoutInflater inflater) {
        // Inflates with no parent, so the root gets no LayoutParams from a parent and nothing is
        // attached.
        return inflate(inflater, null, false);
    }

    @NonNull
    public static FragmentFirstBinding inflate(
            @NonNull LayoutInflater inflater,
            @Nullable ViewGroup parent,
            boolean attachToParent
    ) {
        // Passing parent while giving false lets the inflater build the root's LayoutParams from
        // parent without attaching it; attaching, when asked for, happens next through addView.
        View root = inflater.inflate(R.layout.fragment_first, parent, false);
        if (attachToParent) {
            // parent is marked @Nullable, but this call needs it: true for attachToParent with a
            // null parent throws NullPointerException.
            parent.addView(root);
        }
        // bind works on the inflated root whether or not it was attached, and getRoot later
        // returns that same view.
        return bind(root);
    }

    @NonNull
    public static FragmentFirstBinding bind(@NonNull View rootView) {
        // Lookups run in alphabetical order of field name, and a failed check leaves the absent
        // view's ID in id. With both filter_dot and header_title absent, for example, the check
        // for filter_dot fails first and the message names filter_dot.
        int id = R.id.button_checklist;
        // findChildViewById searches below the root and returns null when nothing matches. The
        // result is assigned to the declared type, so a view of another class under this ID throws
        // ClassCastException rather than the missing-view error.
        LinearLayout buttonChecklist = ViewBindings.findChildViewById(rootView, id);
        if (buttonChecklist != null) {

            id = R.id.button_filter;
            ImageView buttonFilter = ViewBindings.findChildViewById(rootView, id);
            if (buttonFilter != null) {

                id = R.id.button_first;
                LinearLayout buttonFirst = ViewBindings.findChildViewById(rootView, id);
                if (buttonFirst != null) {

                    id = R.id.button_photo_note;
                    LinearLayout buttonPhotoNote = ViewBindings.findChildViewById(rootView, id);
                    if (buttonPhotoNote != null) {

                        id = R.id.button_see_all_actions;
                        TextView buttonSeeAllActions = ViewBindings.findChildViewById(rootView, id);
                        if (buttonSeeAllActions != null) {

                            id = R.id.button_user_profile;
                            ShapeableImageView buttonUserProfile = ViewBindings.findChildViewById(rootView, id);
                            if (buttonUserProfile != null) {

                                id = R.id.button_view_type;
                                ImageButton buttonViewType = ViewBindings.findChildViewById(rootView, id);
                                if (buttonViewType != null) {

                                    id = R.id.button_voice_note;
                                    LinearLayout buttonVoiceNote = ViewBindings.findChildViewById(rootView, id);
                                    if (buttonVoiceNote != null) {

                                        id = R.id.editTextSearch;
                                        EditText editTextSearch = ViewBindings.findChildViewById(rootView, id);
                                        if (editTextSearch != null) {

                                            id = R.id.filter_dot;
                                            View filterDot = ViewBindings.findChildViewById(rootView, id);
                                            if (filterDot != null) {

                                                id = R.id.header_title;
                                                TextView headerTitle = ViewBindings.findChildViewById(rootView, id);
                                                if (headerTitle != null) {

                                                    id = R.id.image_camera_icon;
                                                    ImageView imageCameraIcon = ViewBindings.findChildViewById(rootView, id);
                                                    if (imageCameraIcon != null) {

                                                        id = R.id.layoutHeader;
                                                        RelativeLayout layoutHeader = ViewBindings.findChildViewById(rootView, id);
                                                        if (layoutHeader != null) {

                                                            id = R.id.layoutRecentNotesHeader;
                                                            RelativeLayout layoutRecentNotesHeader = ViewBindings.findChildViewById(rootView, id);
                                                            if (layoutRecentNotesHeader != null) {

                                                                id = R.id.quickActionsContainer;
                                                                LinearLayout quickActionsContainer = ViewBindings.findChildViewById(rootView, id);
                                                                if (quickActionsContainer != null) {

                                                                    id = R.id.recycler_view_notes;
                                                                    RecyclerView recyclerViewNotes = ViewBindings.findChildViewById(rootView, id);
                                                                    if (recyclerViewNotes != null) {

                                                                        id = R.id.text_see_all_notes;
                                                                        TextView textSeeAllNotes = ViewBindings.findChildViewById(rootView, id);
                                                                        if (textSeeAllNotes != null) {

                                                                            // Reached only when all seventeen lookups succeed;
                                                                            // the root is cast to LinearLayout, so any other
                                                                            // root type in fragment_first throws
                                                                            // ClassCastException here.
                                                                            return new FragmentFirstBinding(
                                                                                    (LinearLayout) rootView,
                                                                                    buttonChecklist,
                                                                                    buttonFilter,
                                                                                    buttonFirst,
                                                                                    buttonPhotoNote,
                                                                                    buttonSeeAllActions,
                                                                                    buttonUserProfile,
                                                                                    buttonViewType,
                                                                                    buttonVoiceNote,
                                                                                    editTextSearch,
                                                                                    filterDot,
                                                                                    headerTitle,
                                                                                    imageCameraIcon,
                                                                                    layoutHeader,
                                                                                    layoutRecentNotesHeader,
                                                                                    quickActionsContainer,
                                                                                    recyclerViewNotes,
                                                                                    textSeeAllNotes
                                                                            );
                                                                        }
                                                                    }
                                                                }
                                                            }
                                                        }
                                                    }
                                                }
                                            }
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
            }
        }
        // getResourceName gives a readable name for the failed ID in package:type/entry form, for
        // example one ending in id/filter_dot.
        String missingId = rootView.getResources().getResourceName(id);
        // A layout without any required view therefore fails as soon as bind runs, not later when
        // a field is first used.
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
