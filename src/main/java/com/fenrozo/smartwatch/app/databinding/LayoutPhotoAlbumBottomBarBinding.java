/*
 * Binds the photo album bottom bar layout. The inflate overloads inflate the layout resource and
 * pass its root to bind. bind looks up the five TextView buttons by id and returns one object
 * holding them together with the LinearLayout root. bind throws on the first id it cannot find, so
 * a layout edit that drops or renames a button fails when the binding is made, not on a later
 * click.
 */
package com.fenrozo.smartwatch.app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.fenrozo.smartwatch.app.R;

/**
 * View binding for {@code R.layout.layout_photo_album_bottom_bar}.
 */
public final class LayoutPhotoAlbumBottomBarBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final TextView btnDelete;

  @NonNull
  public final TextView btnFavorite;

  @NonNull
  public final TextView btnSave;

  @NonNull
  public final TextView btnSelectDone;

  @NonNull
  public final TextView btnShare;

  private LayoutPhotoAlbumBottomBarBinding(@NonNull LinearLayout rootView, @NonNull TextView btnDelete, @NonNull TextView btnFavorite, @NonNull TextView btnSave, @NonNull TextView btnSelectDone, @NonNull TextView btnShare) {
    this.rootView = rootView;
    this.btnDelete = btnDelete;
    this.btnFavorite = btnFavorite;
    this.btnSave = btnSave;
    this.btnSelectDone = btnSelectDone;
    this.btnShare = btnShare;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static LayoutPhotoAlbumBottomBarBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static LayoutPhotoAlbumBottomBarBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent,
      boolean attachToParent) {
    // The parent is passed even when not attaching, so the inflater can build matching layout
    // params for the root; attaching is done by addView below instead.
    View root = inflater.inflate(R.layout.layout_photo_album_bottom_bar, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static LayoutPhotoAlbumBottomBarBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      // id is set before each lookup so that, after a break, it still holds the id that was not
      // found; e.g. if btnSave is absent, btnDelete and btnFavorite resolve, id is left at
      // R.id.btnSave, and the message names that resource.
      id = R.id.btnDelete;
      TextView btnDelete = ViewBindings.findChildViewById(rootView, id);
      if (btnDelete == null) {
        break missingId;
      }

      id = R.id.btnFavorite;
      TextView btnFavorite = ViewBindings.findChildViewById(rootView, id);
      if (btnFavorite == null) {
        break missingId;
      }

      id = R.id.btnSave;
      TextView btnSave = ViewBindings.findChildViewById(rootView, id);
      if (btnSave == null) {
        break missingId;
      }

      id = R.id.btnSelectDone;
      TextView btnSelectDone = ViewBindings.findChildViewById(rootView, id);
      if (btnSelectDone == null) {
        break missingId;
      }

      id = R.id.btnShare;
      TextView btnShare = ViewBindings.findChildViewById(rootView, id);
      if (btnShare == null) {
        break missingId;
      }

      // The root is cast to LinearLayout, so a root view of any other type fails here with a
      // ClassCastException.
      return new LayoutPhotoAlbumBottomBarBinding((LinearLayout) rootView, btnDelete, btnFavorite, btnSave, btnSelectDone, btnShare);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
