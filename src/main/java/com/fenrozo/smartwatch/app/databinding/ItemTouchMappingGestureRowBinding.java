/*
 * Binds the gesture row card to its four child views: the chevron and gesture icon images and the
 * action and gesture title texts. inflate loads the layout detached, attaches it to the parent
 * only on request, and then calls bind. bind resolves each child by ID in a fixed order and throws
 * on the first one missing, so a returned binding holds all four views.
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

/**
 * Instances are built only through bind, since the constructor is private, and every public field
 * is final.
 */
public final class ItemTouchMappingGestureRowBinding implements ViewBinding {
  @NonNull
  private final CardView rootView;

  @NonNull
  public final ImageView ivChevron;

  @NonNull
  public final ImageView ivGestureIcon;

  @NonNull
  public final TextView tvActionTitle;

  @NonNull
  public final TextView tvGestureTitle;

  private ItemTouchMappingGestureRowBinding(@NonNull CardView rootView,
      @NonNull ImageView ivChevron, @NonNull ImageView ivGestureIcon,
      @NonNull TextView tvActionTitle, @NonNull TextView tvGestureTitle) {
    this.rootView = rootView;
    this.ivChevron = ivChevron;
    this.ivGestureIcon = ivGestureIcon;
    this.tvActionTitle = tvActionTitle;
    this.tvGestureTitle = tvGestureTitle;
  }

  @Override
  @NonNull
  public CardView getRoot() {
    return rootView;
  }

  @NonNull
  public static ItemTouchMappingGestureRowBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ItemTouchMappingGestureRowBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent is passed only so the inflater can compute layout params; false keeps the view
    // detached until the explicit addView below.
    View root = inflater.inflate(R.layout.item_touch_mapping_gesture_row, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ItemTouchMappingGestureRowBinding bind(@NonNull View rootView) {
    // The body of this method is generated in a way you would not otherwise write.
    int id;
    // The lookups run in declaration order, and each writes id first, so on a break id still names
    // the view that failed. If ivChevron and ivGestureIcon resolve but tvActionTitle does not,
    // tvGestureTitle is never searched and the message names tvActionTitle.
    missingId: {
      id = R.id.ivChevron;
      ImageView ivChevron = ViewBindings.findChildViewById(rootView, id);
      if (ivChevron == null) {
        break missingId;
      }

      id = R.id.ivGestureIcon;
      ImageView ivGestureIcon = ViewBindings.findChildViewById(rootView, id);
      if (ivGestureIcon == null) {
        break missingId;
      }

      id = R.id.tvActionTitle;
      TextView tvActionTitle = ViewBindings.findChildViewById(rootView, id);
      if (tvActionTitle == null) {
        break missingId;
      }

      id = R.id.tvGestureTitle;
      TextView tvGestureTitle = ViewBindings.findChildViewById(rootView, id);
      if (tvGestureTitle == null) {
        break missingId;
      }

      return new ItemTouchMappingGestureRowBinding((CardView) rootView, ivChevron, ivGestureIcon,
          tvActionTitle, tvGestureTitle);
    }
    // getResourceName turns the numeric ID into its package:type/entry name for the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
