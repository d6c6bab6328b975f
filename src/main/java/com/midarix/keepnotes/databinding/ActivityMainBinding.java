/*
 * Holds typed references to the activity_main views: a bottom navigation bar, a content frame and
 * a floating action button under a ConstraintLayout root. Both inflate methods build the layout
 * and pass its root to bind, which looks up each required child by ID and throws if one is absent,
 * so any binding that is returned has every field set.
 */
package com.midarix.keepnotes.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.midarix.keepnotes.R;

@SuppressWarnings("unused")
public final class ActivityMainBinding implements ViewBinding {
    @NonNull
    private final ConstraintLayout rootView;

    @NonNull
    public final BottomNavigationView bottomNavigation;

    @NonNull
    public final FrameLayout contentFrame;

    @NonNull
    public final FloatingActionButton fab;

    /**
     * Refers to the same object as rootView: the root ConstraintLayout itself, exposed under this
     * name.
     */
    @NonNull
    public final ConstraintLayout main;

    private ActivityMainBinding(
            @NonNull ConstraintLayout rootView,
            @NonNull BottomNavigationView bottomNavigation,
            @NonNull FrameLayout contentFrame,
            @NonNull FloatingActionButton fab,
            @NonNull ConstraintLayout main
    ) {
        this.rootView = rootView;
        this.bottomNavigation = bottomNavigation;
        this.contentFrame = contentFrame;
        this.fab = fab;
        this.main = main;
    }

    @Override
    @NonNull
    public ConstraintLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static ActivityMainBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    @NonNull
    public static ActivityMainBinding inflate(
            @NonNull LayoutInflater inflater,
            @Nullable ViewGroup parent,
            boolean attachToParent
    ) {
        // Inflates with attachToParent false and adds the view afterwards, so the root is attached
        // only when asked; parent must be non-null when attachToParent is true.
        View root = inflater.inflate(R.layout.activity_main, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static ActivityMainBinding bind(@NonNull View rootView) {
        // id is reassigned before each lookup, so when a check fails it still holds the ID that
        // was not found, which the error below names.
        int id = R.id.bottom_navigation;
        BottomNavigationView bottomNavigation = ViewBindings.findChildViewById(rootView, id);
        if (bottomNavigation != null) {

            id = R.id.content_frame;
            FrameLayout contentFrame = ViewBindings.findChildViewById(rootView, id);
            if (contentFrame != null) {

                id = R.id.fab;
                FloatingActionButton fab = ViewBindings.findChildViewById(rootView, id);
                if (fab != null) {

                    // The cast assumes the layout root is a ConstraintLayout; any other root type
                    // raises ClassCastException here.
                    ConstraintLayout main = (ConstraintLayout) rootView;

                    return new ActivityMainBinding(
                            (ConstraintLayout) rootView,
                            bottomNavigation,
                            contentFrame,
                            fab,
                            main
                    );
                }
            }
        }
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
