/*
 * Holds the include_setting_item_card layout's root CardView, its arrow ImageView and its title
 * TextView. The inflate overloads inflate detached, attach the root to parent only when asked, and
 * then pass it to bind. bind finds both children by ID and throws NullPointerException naming the
 * first missing one.
 */
package com.fenrozo.smartwatch.app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.cardview.widget.CardView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.fenrozo.smartwatch.app.R;

public final class IncludeSettingItemCardBinding implements ViewBinding {
  @NonNull
  private final CardView rootView;

  @NonNull
  public final ImageView ivSettingArrow;

  @NonNull
  public final TextView tvSettingTitle;

  private IncludeSettingItemCardBinding(@NonNull CardView rootView,
      @NonNull ImageView ivSettingArrow, @NonNull TextView tvSettingTitle) {
    this.rootView = rootView;
    this.ivSettingArrow = ivSettingArrow;
    this.tvSettingTitle = tvSettingTitle;
  }

  @Override
  @NonNull
  public CardView getRoot() {
    return rootView;
  }

  @NonNull
  public static IncludeSettingItemCardBinding inflate(@NonNull LayoutInflater inflater) {
    // Uses a null parent and false, so the result has no container layout params and is not
    // attached anywhere.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static IncludeSettingItemCardBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflating with attachToRoot false keeps the returned view as the card itself, even when
    // parent is given, and bind requires that.
    View root = inflater.inflate(R.layout.include_setting_item_card, parent, false);
    if (attachToParent) {
      // A null parent combined with attachToParent true throws NullPointerException here.
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static IncludeSettingItemCardBinding bind(@NonNull View rootView) {
    // Stops at the first missing child view and reports its ID.
    int id;
    // The arrow is looked up before the title, so when both are missing the message names
    // iv_setting_arrow.
    missingId: {
      id = R.id.iv_setting_arrow;
      ImageView ivSettingArrow = ViewBindings.findChildViewById(rootView, id);
      if (ivSettingArrow == null) {
        break missingId;
      }

      id = R.id.tv_setting_title;
      TextView tvSettingTitle = ViewBindings.findChildViewById(rootView, id);
      if (tvSettingTitle == null) {
        break missingId;
      }

      // The root must be a CardView, or this cast throws ClassCastException.
      return new IncludeSettingItemCardBinding((CardView) rootView, ivSettingArrow, tvSettingTitle);
    }
    // Converts the failed numeric ID into its resource name for the exception message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
