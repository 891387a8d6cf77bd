/*
 * Wraps the include_sign_week layout, whose only exposed view is its root LinearLayout, because no
 * child views are bound. inflate inflates detached, attaches the root to parent on request, and
 * passes it to bind, which only checks for null and casts.
 */
package com.fenrozo.smartwatch.app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import com.fenrozo.smartwatch.app.R;

public final class IncludeSignWeekBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  private IncludeSignWeekBinding(@NonNull LinearLayout rootView) {
    this.rootView = rootView;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static IncludeSignWeekBinding inflate(@NonNull LayoutInflater inflater) {
    // Uses a null parent and false, so the returned root is detached.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static IncludeSignWeekBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // false keeps the inflater returning the LinearLayout itself rather than parent.
    View root = inflater.inflate(R.layout.include_sign_week, parent, false);
    if (attachToParent) {
      // A null parent with attachToParent true throws NullPointerException here.
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static IncludeSignWeekBinding bind(@NonNull View rootView) {
    // With no children to look up, this null check is the only validation. A null view fails here
    // with the message "rootView".
    if (rootView == null) {
      throw new NullPointerException("rootView");
    }

    // Throws ClassCastException if the root is not a LinearLayout.
    return new IncludeSignWeekBinding((LinearLayout) rootView);
  }
}
