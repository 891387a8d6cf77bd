/*
 * Binds the branch-detail row layout to typed references. inflate loads the layout without
 * attaching it, adds it to a parent when asked, and then hands the root to bind. bind looks up the
 * two required text views by ID and throws as soon as one is absent.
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

public final class ItemTouchMappingBranchDetailBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final TextView tvBranchBehaviors;

  @NonNull
  public final TextView tvBranchTitle;

  private ItemTouchMappingBranchDetailBinding(@NonNull LinearLayout rootView,
      @NonNull TextView tvBranchBehaviors, @NonNull TextView tvBranchTitle) {
    this.rootView = rootView;
    this.tvBranchBehaviors = tvBranchBehaviors;
    this.tvBranchTitle = tvBranchTitle;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ItemTouchMappingBranchDetailBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ItemTouchMappingBranchDetailBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passing parent lets the inflater build layout params for it, while false defers attaching so
    // it happens exactly once below.
    View root = inflater.inflate(R.layout.item_touch_mapping_branch_detail, parent, false);
    // A true flag with a null parent throws NullPointerException here, so callers that attach must
    // supply a parent.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ItemTouchMappingBranchDetailBinding bind(@NonNull View rootView) {
    // The body of this method is generated in a way you would not otherwise write.
    int id;
    // Each lookup stores its ID in id before searching, so a break leaves id naming the first
    // missing view. For example, if tvBranchBehaviors is found but tvBranchTitle is not, the
    // message names tvBranchTitle.
    missingId: {
      id = R.id.tvBranchBehaviors;
      TextView tvBranchBehaviors = ViewBindings.findChildViewById(rootView, id);
      if (tvBranchBehaviors == null) {
        break missingId;
      }

      id = R.id.tvBranchTitle;
      TextView tvBranchTitle = ViewBindings.findChildViewById(rootView, id);
      if (tvBranchTitle == null) {
        break missingId;
      }

      // The cast throws ClassCastException if the root is not a LinearLayout.
      return new ItemTouchMappingBranchDetailBinding((LinearLayout) rootView, tvBranchBehaviors,
          tvBranchTitle);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
