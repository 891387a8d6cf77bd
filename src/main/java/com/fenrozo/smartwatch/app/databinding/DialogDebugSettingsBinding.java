/*
 * Binds the dialog_debug_settings layout, exposing its LinearLayout root and the
 * debug_settings_container child. Both inflate overloads end in bind, which looks the container up
 * once and throws a NullPointerException naming its id if it is absent.
 */
package com.fenrozo.smartwatch.app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.fenrozo.smartwatch.app.R;

public final class DialogDebugSettingsBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final LinearLayout debugSettingsContainer;

  /**
   * Private, so only bind creates instances, after confirming that the container exists.
   */
  private DialogDebugSettingsBinding(@NonNull LinearLayout rootView,
      @NonNull LinearLayout debugSettingsContainer) {
    this.rootView = rootView;
    this.debugSettingsContainer = debugSettingsContainer;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static DialogDebugSettingsBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static DialogDebugSettingsBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent only supplies layout params here; adding the view happens in the check below,
    // which needs a non-null parent when attachToParent is true.
    View root = inflater.inflate(R.layout.dialog_debug_settings, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static DialogDebugSettingsBinding bind(@NonNull View rootView) {
    // id holds the view being looked up so a missing one can be named in the exception.
    int id;
    missingId: {
      id = R.id.debug_settings_container;
      LinearLayout debugSettingsContainer = ViewBindings.findChildViewById(rootView, id);
      if (debugSettingsContainer == null) {
        break missingId;
      }

      // Root and container are both LinearLayouts, and a root of any other type raises
      // ClassCastException at this cast.
      return new DialogDebugSettingsBinding((LinearLayout) rootView, debugSettingsContainer);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
