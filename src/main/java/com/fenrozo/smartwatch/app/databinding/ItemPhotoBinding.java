/*
 * Binds one photo item's five required child views (three ImageViews, a CheckBox and a TextView)
 * inside a FrameLayout root. inflate builds item_photo and passes the result to bind. bind can
 * also be called on an item view made elsewhere. Either way, all five views must be found, or a
 * NullPointerException names the first one missing.
 */
package com.fenrozo.smartwatch.app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.fenrozo.smartwatch.app.R;

/**
 * View binding for {@code R.layout.item_photo}.
 */
public final class ItemPhotoBinding implements ViewBinding {
  @NonNull
  private final FrameLayout rootView;

  @NonNull
  public final ImageView ivAiOptimized;

  @NonNull
  public final ImageView ivPhoto;

  /**
   * A CheckBox, so its state is read with isChecked and changed with setChecked.
   */
  @NonNull
  public final CheckBox ivSelectCircle;

  @NonNull
  public final TextView tvDuration;

  @NonNull
  public final ImageView videoPlayIcon;

  private ItemPhotoBinding(@NonNull FrameLayout rootView, @NonNull ImageView ivAiOptimized, @NonNull ImageView ivPhoto, @NonNull CheckBox ivSelectCircle, @NonNull TextView tvDuration, @NonNull ImageView videoPlayIcon) {
    this.rootView = rootView;
    this.ivAiOptimized = ivAiOptimized;
    this.ivPhoto = ivPhoto;
    this.ivSelectCircle = ivSelectCircle;
    this.tvDuration = tvDuration;
    this.videoPlayIcon = videoPlayIcon;
  }

  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ItemPhotoBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ItemPhotoBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent,
      boolean attachToParent) {
    // Inflates without attaching so parent only provides layout params. A true attachToParent then
    // adds the root, which needs a non-null parent.
    View root = inflater.inflate(R.layout.item_photo, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ItemPhotoBinding bind(@NonNull View rootView) {
    int id;
    // Lookups run in a fixed order, and each records its id first, so the exception reports the
    // first absent view. For example, with ivAiOptimized and ivPhoto present but ivSelectCircle
    // absent, id ends as R.id.ivSelectCircle.
    missingId: {
      id = R.id.ivAiOptimized;
      ImageView ivAiOptimized = ViewBindings.findChildViewById(rootView, id);
      if (ivAiOptimized == null) {
        break missingId;
      }

      id = R.id.ivPhoto;
      ImageView ivPhoto = ViewBindings.findChildViewById(rootView, id);
      if (ivPhoto == null) {
        break missingId;
      }

      id = R.id.ivSelectCircle;
      // The generic result is cast to CheckBox on assignment, so a view with this id but of
      // another type throws ClassCastException.
      CheckBox ivSelectCircle = ViewBindings.findChildViewById(rootView, id);
      if (ivSelectCircle == null) {
        break missingId;
      }

      id = R.id.tvDuration;
      TextView tvDuration = ViewBindings.findChildViewById(rootView, id);
      if (tvDuration == null) {
        break missingId;
      }

      id = R.id.videoPlayIcon;
      ImageView videoPlayIcon = ViewBindings.findChildViewById(rootView, id);
      if (videoPlayIcon == null) {
        break missingId;
      }

      // Only reached when all five views were found. The root must be a FrameLayout.
      return new ItemPhotoBinding((FrameLayout) rootView, ivAiOptimized, ivPhoto, ivSelectCircle, tvDuration, videoPlayIcon);
    }
    // Converts the failing id into its resource name for the exception text.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
