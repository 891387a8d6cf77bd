/*
 * Holds the include_setting_item_card_with_status layout's root CardView, its arrow ImageView, and
 * status and title TextViews. inflate always inflates detached, adds the root to parent only when
 * attachToParent is true, and finishes with bind. bind resolves the three children by ID in a
 * fixed order and throws for the first one that is absent, so a returned binding always has every
 * field set.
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

public final class IncludeSettingItemCardWithStatusBinding implements ViewBinding {
  @NonNull
  private final CardView rootView;

  @NonNull
  public final ImageView ivSettingArrow;

  @NonNull
  public final TextView tvSettingStatus;

  @NonNull
  public final TextView tvSettingTitle;

  /**
   * Parameters are ordered arrow, status, title, which is alphabetical by field name, and bind
   * passes its lookups in that same order.
   */
  private IncludeSettingItemCardWithStatusBinding(@NonNull CardView rootView,
      @NonNull ImageView ivSettingArrow, @NonNull TextView tvSettingStatus,
      @NonNull TextView tvSettingTitle) {
    this.rootView = rootView;
    this.ivSettingArrow = ivSettingArrow;
    this.tvSettingStatus = tvSettingStatus;
    this.tvSettingTitle = tvSettingTitle;
  }

  @Override
  @NonNull
  public CardView getRoot() {
    return rootView;
  }

  @NonNull
  public static IncludeSettingItemCardWithStatusBinding inflate(@NonNull LayoutInflater inflater) {
    // Delegates with a null parent and false, so the caller must place getRoot() into a container
    // itself.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static IncludeSettingItemCardWithStatusBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot stays false so that the inflater returns the card, not parent. When parent is
    // given, it only supplies layout params.
    View root = inflater.inflate(R.layout.include_setting_item_card_with_status, parent, false);
    if (attachToParent) {
      // Throws NullPointerException when attachToParent is true but parent is null.
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static IncludeSettingItemCardWithStatusBinding bind(@NonNull View rootView) {
    // Stops at the first missing child view and reports its ID.
    int id;
    // The order is iv_setting_arrow, tv_setting_status, tv_setting_title. A layout that lacks the
    // status text, such as one built for the plain setting card, fails at the second lookup and
    // reports tv_setting_status.
    missingId: {
      id = R.id.iv_setting_arrow;
      ImageView ivSettingArrow = ViewBindings.findChildViewById(rootView, id);
      if (ivSettingArrow == null) {
        break missingId;
      }

      id = R.id.tv_setting_status;
      TextView tvSettingStatus = ViewBindings.findChildViewById(rootView, id);
      if (tvSettingStatus == null) {
        break missingId;
      }

      id = R.id.tv_setting_title;
      TextView tvSettingTitle = ViewBindings.findChildViewById(rootView, id);
      if (tvSettingTitle == null) {
        break missingId;
      }

      // The cast requires a CardView root. Otherwise ClassCastException is thrown before any
      // binding exists.
      return new IncludeSettingItemCardWithStatusBinding((CardView) rootView, ivSettingArrow,
          tvSettingStatus, tvSettingTitle);
    }
    // The resource name of the last attempted ID becomes part of the exception message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
