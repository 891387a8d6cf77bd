/*
 * Binds the home banner card: a CardView root with a banner ImageView, a title TextView, and four
 * Guideline views named for the top, bottom, start and end of a pill. inflate creates the layout
 * and always ends in bind, while bind alone can wrap an already inflated view. Every one of the
 * six children, the guidelines included, must be present, or bind throws naming the first missing
 * id. A returned binding therefore has all fields non-null.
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
import androidx.constraintlayout.widget.Guideline;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.fenrozo.smartwatch.app.R;

/**
 * A view holder for the {@code R.layout.item_home_banner} layout view binding.
 */
public final class ItemHomeBannerBinding implements ViewBinding {
  @NonNull
  private final CardView rootView;

  /**
   * The four guideline fields are required in the same way as the visible views. A layout without
   * them cannot be bound at all.
   */
  @NonNull
  public final Guideline guidePillBottom;

  @NonNull
  public final Guideline guidePillEnd;

  @NonNull
  public final Guideline guidePillStart;

  @NonNull
  public final Guideline guidePillTop;

  @NonNull
  public final ImageView ivBanner;

  @NonNull
  public final TextView tvBannerTitle;

  /**
   * The constructor is private, so bind is the only caller, and it passes children it has already
   * found.
   */
  private ItemHomeBannerBinding(@NonNull CardView rootView, @NonNull Guideline guidePillBottom,
      @NonNull Guideline guidePillEnd, @NonNull Guideline guidePillStart,
      @NonNull Guideline guidePillTop, @NonNull ImageView ivBanner,
      @NonNull TextView tvBannerTitle) {
    this.rootView = rootView;
    this.guidePillBottom = guidePillBottom;
    this.guidePillEnd = guidePillEnd;
    this.guidePillStart = guidePillStart;
    this.guidePillTop = guidePillTop;
    this.ivBanner = ivBanner;
    this.tvBannerTitle = tvBannerTitle;
  }

  @Override
  @NonNull
  public CardView getRoot() {
    return rootView;
  }

  @NonNull
  public static ItemHomeBannerBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  /**
   * Inflates against parent for layout params but passes false to the inflater, so it gets back
   * the CardView root and adds it to parent itself. When attachToParent is true, parent must be
   * non-null or addView throws.
   */
  @NonNull
  public static ItemHomeBannerBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.item_home_banner, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ItemHomeBannerBinding bind(@NonNull View rootView) {
    int id;
    // id is set before every lookup. The guidelines are checked first, so a layout missing
    // guide_pill_bottom reports that id even if ivBanner is also absent.
    missingId: {
      id = R.id.guide_pill_bottom;
      Guideline guidePillBottom = ViewBindings.findChildViewById(rootView, id);
      if (guidePillBottom == null) {
        break missingId;
      }

      id = R.id.guide_pill_end;
      Guideline guidePillEnd = ViewBindings.findChildViewById(rootView, id);
      if (guidePillEnd == null) {
        break missingId;
      }

      id = R.id.guide_pill_start;
      Guideline guidePillStart = ViewBindings.findChildViewById(rootView, id);
      if (guidePillStart == null) {
        break missingId;
      }

      id = R.id.guide_pill_top;
      Guideline guidePillTop = ViewBindings.findChildViewById(rootView, id);
      if (guidePillTop == null) {
        break missingId;
      }

      id = R.id.iv_banner;
      ImageView ivBanner = ViewBindings.findChildViewById(rootView, id);
      if (ivBanner == null) {
        break missingId;
      }

      id = R.id.tv_banner_title;
      TextView tvBannerTitle = ViewBindings.findChildViewById(rootView, id);
      if (tvBannerTitle == null) {
        break missingId;
      }

      // Reached only if all six lookups succeeded. A root that is not a CardView fails here with
      // ClassCastException.
      return new ItemHomeBannerBinding((CardView) rootView, guidePillBottom, guidePillEnd,
          guidePillStart, guidePillTop, ivBanner, tvBannerTitle);
    }
    // getResourceName gives a package:type/entry string, for example ending in id/guide_pill_top,
    // which is appended to the exception message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
