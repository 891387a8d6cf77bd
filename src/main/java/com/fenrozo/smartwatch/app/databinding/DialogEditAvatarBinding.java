/*
 * Binds the dialog_edit_avatar layout, giving typed references to three TextViews for cancel,
 * choosing from the gallery and taking pictures. Both inflate overloads end in bind, which
 * resolves each child once and throws a NullPointerException naming the first id it cannot find.
 * The binding sets no listeners and holds only these final references.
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

public final class DialogEditAvatarBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final TextView tvCancel;

  @NonNull
  public final TextView tvChooseFromGallery;

  @NonNull
  public final TextView tvTakingPictures;

  /**
   * Private: bind creates instances only after all three lookups succeed.
   */
  private DialogEditAvatarBinding(@NonNull LinearLayout rootView, @NonNull TextView tvCancel,
      @NonNull TextView tvChooseFromGallery, @NonNull TextView tvTakingPictures) {
    this.rootView = rootView;
    this.tvCancel = tvCancel;
    this.tvChooseFromGallery = tvChooseFromGallery;
    this.tvTakingPictures = tvTakingPictures;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static DialogEditAvatarBinding inflate(@NonNull LayoutInflater inflater) {
    // Shorthand for inflating without a parent and without attaching.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static DialogEditAvatarBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Callers that pass attachToParent true must also pass a parent, because the null case fails
    // at addView below.
    View root = inflater.inflate(R.layout.dialog_edit_avatar, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static DialogEditAvatarBinding bind(@NonNull View rootView) {
    // id holds the view being looked up so a missing one can be named in the exception.
    int id;
    // Lookups run in field order; with tv_cancel present but tv_choose_from_gallery and
    // tv_taking_pictures both missing, the message reports tv_choose_from_gallery.
    missingId: {
      id = R.id.tv_cancel;
      TextView tvCancel = ViewBindings.findChildViewById(rootView, id);
      if (tvCancel == null) {
        break missingId;
      }

      id = R.id.tv_choose_from_gallery;
      TextView tvChooseFromGallery = ViewBindings.findChildViewById(rootView, id);
      if (tvChooseFromGallery == null) {
        break missingId;
      }

      id = R.id.tv_taking_pictures;
      TextView tvTakingPictures = ViewBindings.findChildViewById(rootView, id);
      if (tvTakingPictures == null) {
        break missingId;
      }

      // Throws ClassCastException if the layout's root element is not a LinearLayout.
      return new DialogEditAvatarBinding((LinearLayout) rootView, tvCancel, tvChooseFromGallery,
          tvTakingPictures);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
