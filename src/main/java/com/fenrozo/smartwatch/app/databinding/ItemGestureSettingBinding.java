/*
 * Binds the gesture setting row: a ConstraintLayout root holding an icon ImageView and two
 * TextViews, one for the gesture name and one for its action. inflate builds the layout and passes
 * it to bind, or callers can bind a view they already have. bind checks each of the three ids in
 * turn and throws on the first one missing, so every public field of an instance is set.
 */
package com.fenrozo.smartwatch.app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.fenrozo.smartwatch.app.R;

/**
 * A view holder for the {@code R.layout.item_gesture_setting} layout view binding.
 */
public final class ItemGestureSettingBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final TextView gestureAction;

  @NonNull
  public final ImageView gestureIcon;

  @NonNull
  public final TextView gestureName;

  /**
   * Called only from bind with views that passed the null checks.
   */
  private ItemGestureSettingBinding(@NonNull ConstraintLayout rootView,
      @NonNull TextView gestureAction, @NonNull ImageView gestureIcon,
      @NonNull TextView gestureName) {
    this.rootView = rootView;
    this.gestureAction = gestureAction;
    this.gestureIcon = gestureIcon;
    this.gestureName = gestureName;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ItemGestureSettingBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  /**
   * Uses parent only for layout params during inflation and attaches manually, so the returned
   * root is the ConstraintLayout and not the parent. When attachToParent is true, parent must be
   * non-null.
   */
  @NonNull
  public static ItemGestureSettingBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.item_gesture_setting, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ItemGestureSettingBinding bind(@NonNull View rootView) {
    int id;
    // id is updated before each lookup so that, after a break, it still holds the failing id. The
    // ids here are camelCase names such as gestureAction, so the reported name ends in
    // id/gestureAction.
    missingId: {
      id = R.id.gestureAction;
      TextView gestureAction = ViewBindings.findChildViewById(rootView, id);
      if (gestureAction == null) {
        break missingId;
      }

      id = R.id.gestureIcon;
      ImageView gestureIcon = ViewBindings.findChildViewById(rootView, id);
      if (gestureIcon == null) {
        break missingId;
      }

      id = R.id.gestureName;
      TextView gestureName = ViewBindings.findChildViewById(rootView, id);
      if (gestureName == null) {
        break missingId;
      }

      // Reached only when all three lookups succeeded. The cast fails with ClassCastException if
      // the root is not a ConstraintLayout.
      return new ItemGestureSettingBinding((ConstraintLayout) rootView, gestureAction, gestureIcon,
          gestureName);
    }
    // Builds the package:type/entry name for the missing id and throws it as a
    // NullPointerException.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
