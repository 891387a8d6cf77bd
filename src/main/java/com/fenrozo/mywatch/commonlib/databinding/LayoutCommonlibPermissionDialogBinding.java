/*
 * Gives typed access to the permission dialog layout: inflate creates the view tree from its
 * layout resource and hands the root to bind, which finds the title text, message text, positive
 * button and negative button by id and keeps them in final fields. bind can also be called
 * directly on an already inflated root, but that tree must contain all four ids or bind throws.
 * getRoot returns the LinearLayout root that holds them.
 */
package com.fenrozo.mywatch.commonlib.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.fenrozo.mywatch.commonlib.R;

public final class LayoutCommonlibPermissionDialogBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final Button btnPermissionNegative;

  @NonNull
  public final Button btnPermissionPositive;

  @NonNull
  public final TextView tvPermissionMessage;

  @NonNull
  public final TextView tvPermissionTitle;

  @NonNull
  public static LayoutCommonlibPermissionDialogBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static LayoutCommonlibPermissionDialogBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Parent is used only for layout params during inflation; the view is added afterwards when
    // attachToParent is true, which then needs a non-null parent.
    View root = inflater.inflate(R.layout.layout_commonlib_permission_dialog, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  private LayoutCommonlibPermissionDialogBinding(@NonNull LinearLayout rootView,
      @NonNull Button btnPermissionNegative, @NonNull Button btnPermissionPositive,
      @NonNull TextView tvPermissionMessage, @NonNull TextView tvPermissionTitle) {
    this.rootView = rootView;
    this.btnPermissionNegative = btnPermissionNegative;
    this.btnPermissionPositive = btnPermissionPositive;
    this.tvPermissionMessage = tvPermissionMessage;
    this.tvPermissionTitle = tvPermissionTitle;
  }

  @NonNull
  public static LayoutCommonlibPermissionDialogBinding bind(@NonNull View rootView) {
    // Leaves the block with the id of the first missing child view.
    int id;
    // Lookups run in the order negative, positive, message, title; the first null leaves the
    // labelled block, so later ids are not searched and only one missing id is reported.
    missingId: {
      id = R.id.btn_permission_negative;
      Button btnPermissionNegative = ViewBindings.findChildViewById(rootView, id);
      if (btnPermissionNegative == null) {
        break missingId;
      }

      id = R.id.btn_permission_positive;
      Button btnPermissionPositive = ViewBindings.findChildViewById(rootView, id);
      if (btnPermissionPositive == null) {
        break missingId;
      }

      id = R.id.tv_permission_message;
      TextView tvPermissionMessage = ViewBindings.findChildViewById(rootView, id);
      if (tvPermissionMessage == null) {
        break missingId;
      }

      id = R.id.tv_permission_title;
      TextView tvPermissionTitle = ViewBindings.findChildViewById(rootView, id);
      if (tvPermissionTitle == null) {
        break missingId;
      }

      // The root is cast only after all four children are found, so a root that is not a
      // LinearLayout fails here with ClassCastException, while a missing child is reported first.
      return new LayoutCommonlibPermissionDialogBinding((LinearLayout) rootView,
          btnPermissionNegative, btnPermissionPositive, tvPermissionMessage, tvPermissionTitle);
    }
    // Turns the int id left by the failed lookup into its full resource name, so the message names
    // the view, such as tv_permission_title when only the title is absent.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
