/*
 * Binds the dialog_image_detail_depth_optimize layout: a prompt EditText, a TextView that starts
 * the optimization, and two ImageViews that clear the prompt and close the dialog. Both inflate
 * overloads end in bind, which looks up each child once and throws a NullPointerException naming
 * the first one missing. The binding holds only final references, so clearing the prompt or
 * reading its text is done on etDepthPrompt by the caller.
 */
package com.fenrozo.smartwatch.app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.fenrozo.smartwatch.app.R;

public final class DialogImageDetailDepthOptimizeBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  /**
   * A TextView acting as the action button; the binding sets no click handling on it.
   */
  @NonNull
  public final TextView btnDepthOptimize;

  @NonNull
  public final EditText etDepthPrompt;

  @NonNull
  public final ImageView ivClearPrompt;

  @NonNull
  public final ImageView ivCloseDialog;

  /**
   * Private: bind creates instances only once all four views are found.
   */
  private DialogImageDetailDepthOptimizeBinding(@NonNull LinearLayout rootView,
      @NonNull TextView btnDepthOptimize, @NonNull EditText etDepthPrompt,
      @NonNull ImageView ivClearPrompt, @NonNull ImageView ivCloseDialog) {
    this.rootView = rootView;
    this.btnDepthOptimize = btnDepthOptimize;
    this.etDepthPrompt = etDepthPrompt;
    this.ivClearPrompt = ivClearPrompt;
    this.ivCloseDialog = ivCloseDialog;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static DialogImageDetailDepthOptimizeBinding inflate(@NonNull LayoutInflater inflater) {
    // Shorthand for inflating with no parent and without attaching.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static DialogImageDetailDepthOptimizeBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflated unattached so the binding controls attaching; with attachToParent true, a null
    // parent fails at addView.
    View root = inflater.inflate(R.layout.dialog_image_detail_depth_optimize, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static DialogImageDetailDepthOptimizeBinding bind(@NonNull View rootView) {
    // id holds the view being looked up so a missing one can be named in the exception.
    int id;
    // Lookups run in field order; if et_depth_prompt and iv_close_dialog are both missing, the
    // exception names et_depth_prompt.
    missingId: {
      id = R.id.btn_depth_optimize;
      TextView btnDepthOptimize = ViewBindings.findChildViewById(rootView, id);
      if (btnDepthOptimize == null) {
        break missingId;
      }

      id = R.id.et_depth_prompt;
      EditText etDepthPrompt = ViewBindings.findChildViewById(rootView, id);
      if (etDepthPrompt == null) {
        break missingId;
      }

      id = R.id.iv_clear_prompt;
      ImageView ivClearPrompt = ViewBindings.findChildViewById(rootView, id);
      if (ivClearPrompt == null) {
        break missingId;
      }

      id = R.id.iv_close_dialog;
      ImageView ivCloseDialog = ViewBindings.findChildViewById(rootView, id);
      if (ivCloseDialog == null) {
        break missingId;
      }

      // Throws ClassCastException if the layout's root element is not a LinearLayout.
      return new DialogImageDetailDepthOptimizeBinding((LinearLayout) rootView, btnDepthOptimize,
          etDepthPrompt, ivClearPrompt, ivCloseDialog);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
