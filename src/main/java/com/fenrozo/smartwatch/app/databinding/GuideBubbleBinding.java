/*
 * Holds the guide_bubble layout's root ConstraintLayout, its OK button and its text view. Both
 * child views are looked up by ID and checked. The inflate overloads always inflate without
 * attaching, add the root to parent themselves when asked, and then call bind. bind looks up each
 * required child and fails with the resource name of the first ID it cannot find.
 */
package com.fenrozo.smartwatch.app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatButton;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.fenrozo.smartwatch.app.R;

public final class GuideBubbleBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final AppCompatButton btnGuideOk;

  @NonNull
  public final TextView tvGuideText;

  private GuideBubbleBinding(@NonNull ConstraintLayout rootView,
      @NonNull AppCompatButton btnGuideOk, @NonNull TextView tvGuideText) {
    this.rootView = rootView;
    this.btnGuideOk = btnGuideOk;
    this.tvGuideText = tvGuideText;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static GuideBubbleBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static GuideBubbleBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot is always false here because with true the inflater would return parent, and
    // bind needs the layout's own root. When parent is given, it still supplies layout params.
    View root = inflater.inflate(R.layout.guide_bubble, parent, false);
    if (attachToParent) {
      // parent must be non-null when attachToParent is true, or this call throws
      // NullPointerException.
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static GuideBubbleBinding bind(@NonNull View rootView) {
    // Stops at the first missing child view and reports its ID.
    int id;
    // Breaking out of this labeled block skips the return, and id still holds the ID whose lookup
    // failed. For example, if btn_guide_ok is missing, tv_guide_text is never searched for.
    missingId: {
      id = R.id.btn_guide_ok;
      AppCompatButton btnGuideOk = ViewBindings.findChildViewById(rootView, id);
      if (btnGuideOk == null) {
        break missingId;
      }

      id = R.id.tv_guide_text;
      TextView tvGuideText = ViewBindings.findChildViewById(rootView, id);
      if (tvGuideText == null) {
        break missingId;
      }

      // The cast requires the root of the passed view to be a ConstraintLayout. Otherwise it
      // throws ClassCastException.
      return new GuideBubbleBinding((ConstraintLayout) rootView, btnGuideOk, tvGuideText);
    }
    // Turns the numeric ID into its resource name, in package:type/entry form, so the message
    // names the missing view.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
