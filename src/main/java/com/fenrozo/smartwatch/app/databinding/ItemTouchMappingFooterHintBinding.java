/*
 * Wraps a layout whose root is a single TextView that is itself the footer hint. bind needs no ID
 * lookup and stores the same view as both getRoot and tvFooterHint.
 */
package com.fenrozo.smartwatch.app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import com.fenrozo.smartwatch.app.R;

public final class ItemTouchMappingFooterHintBinding implements ViewBinding {
  @NonNull
  private final TextView rootView;

  @NonNull
  public final TextView tvFooterHint;

  private ItemTouchMappingFooterHintBinding(@NonNull TextView rootView,
      @NonNull TextView tvFooterHint) {
    this.rootView = rootView;
    this.tvFooterHint = tvFooterHint;
  }

  @Override
  @NonNull
  public TextView getRoot() {
    return rootView;
  }

  @NonNull
  public static ItemTouchMappingFooterHintBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ItemTouchMappingFooterHintBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflates detached, using parent only for layout params, then adds the view to the parent
    // when asked; attaching with a null parent throws NullPointerException.
    View root = inflater.inflate(R.layout.item_touch_mapping_footer_hint, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ItemTouchMappingFooterHintBinding bind(@NonNull View rootView) {
    // A null root fails at once with the message "rootView" rather than deeper in the binding.
    if (rootView == null) {
      throw new NullPointerException("rootView");
    }

    // A root that is not a TextView, such as a view from another layout, makes this cast throw
    // ClassCastException.
    TextView tvFooterHint = (TextView) rootView;

    return new ItemTouchMappingFooterHintBinding((TextView) rootView, tvFooterHint);
  }
}
