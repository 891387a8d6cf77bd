/*
 * Wraps the item_add_bound_device layout, whose root is a CardView and which has no child views
 * looked up by ID. Both inflate methods end in bind, and bind only null-checks and casts the root,
 * so rootView and cardAddDevice always refer to the same card.
 */
package com.fenrozo.smartwatch.app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.cardview.widget.CardView;
import androidx.viewbinding.ViewBinding;

import com.fenrozo.smartwatch.app.R;

public final class ItemAddBoundDeviceBinding implements ViewBinding {
  @NonNull
  private final CardView rootView;

  @NonNull
  public final CardView cardAddDevice;

  private ItemAddBoundDeviceBinding(@NonNull CardView rootView,
      @NonNull CardView cardAddDevice) {
    this.rootView = rootView;
    this.cardAddDevice = cardAddDevice;
  }

  @Override
  @NonNull
  public CardView getRoot() {
    return rootView;
  }

  @NonNull
  public static ItemAddBoundDeviceBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ItemAddBoundDeviceBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflates with attachToRoot false so the card itself comes back; when attachToParent is true
    // the parent must be non-null for the addView on the next line.
    View root = inflater.inflate(R.layout.item_add_bound_device, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ItemAddBoundDeviceBinding bind(@NonNull View rootView) {
    // Null input fails here with the message "rootView" rather than later at the cast.
    if (rootView == null) {
      throw new NullPointerException("rootView");
    }

    // A root that is not a CardView throws ClassCastException here.
    CardView cardAddDevice = (CardView) rootView;

    return new ItemAddBoundDeviceBinding((CardView) rootView, cardAddDevice);
  }
}
