/*
 * Binds the dialog_image_detail_style_picker layout: a RecyclerView listing styles, a TextView
 * that triggers generation, a FrameLayout loading container and a close ImageView. Both inflate
 * overloads end in bind, which resolves each child once and throws a NullPointerException naming
 * the first absent id. The binding only stores these references, so the caller must still give
 * rvStyleList its adapter and layout manager and toggle flLoadingContainer itself.
 */
package com.fenrozo.smartwatch.app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.fenrozo.smartwatch.app.R;

public final class DialogImageDetailStylePickerBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final TextView btnStyleGenerate;

  @NonNull
  public final FrameLayout flLoadingContainer;

  /**
   * iv_close_dialog is also bound by DialogImageDetailDepthOptimizeBinding; lookups stay under
   * each binding's own root, so the two do not interfere.
   */
  @NonNull
  public final ImageView ivCloseDialog;

  @NonNull
  public final RecyclerView rvStyleList;

  /**
   * Private, so a binding exists only after bind has found all four views.
   */
  private DialogImageDetailStylePickerBinding(@NonNull LinearLayout rootView,
      @NonNull TextView btnStyleGenerate, @NonNull FrameLayout flLoadingContainer,
      @NonNull ImageView ivCloseDialog, @NonNull RecyclerView rvStyleList) {
    this.rootView = rootView;
    this.btnStyleGenerate = btnStyleGenerate;
    this.flLoadingContainer = flLoadingContainer;
    this.ivCloseDialog = ivCloseDialog;
    this.rvStyleList = rvStyleList;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static DialogImageDetailStylePickerBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static DialogImageDetailStylePickerBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent only supplies layout params; attaching is done below and needs a non-null parent
    // when attachToParent is true.
    View root = inflater.inflate(R.layout.dialog_image_detail_style_picker, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static DialogImageDetailStylePickerBinding bind(@NonNull View rootView) {
    // id holds the view being looked up so a missing one can be named in the exception.
    int id;
    // Checked in field order; if fl_loading_container and rv_style_list are both missing, the
    // message names fl_loading_container.
    missingId: {
      id = R.id.btn_style_generate;
      TextView btnStyleGenerate = ViewBindings.findChildViewById(rootView, id);
      if (btnStyleGenerate == null) {
        break missingId;
      }

      id = R.id.fl_loading_container;
      FrameLayout flLoadingContainer = ViewBindings.findChildViewById(rootView, id);
      if (flLoadingContainer == null) {
        break missingId;
      }

      id = R.id.iv_close_dialog;
      ImageView ivCloseDialog = ViewBindings.findChildViewById(rootView, id);
      if (ivCloseDialog == null) {
        break missingId;
      }

      id = R.id.rv_style_list;
      RecyclerView rvStyleList = ViewBindings.findChildViewById(rootView, id);
      if (rvStyleList == null) {
        break missingId;
      }

      // Throws ClassCastException if the layout's root element is not a LinearLayout.
      return new DialogImageDetailStylePickerBinding((LinearLayout) rootView, btnStyleGenerate,
          flLoadingContainer, ivCloseDialog, rvStyleList);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
