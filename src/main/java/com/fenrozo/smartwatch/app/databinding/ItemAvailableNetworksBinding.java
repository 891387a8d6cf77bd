/*
 * Holds typed references to six child views of the item_available_networks layout, whose root is a
 * LinearLayout. The two inflate methods share one path: inflate the layout without attaching,
 * optionally add it to the given parent, then call bind. bind looks up each child by ID in order
 * and constructs the holder only when every lookup succeeds. Otherwise it throws a
 * NullPointerException carrying the resource name of the first missing ID.
 */
package com.fenrozo.smartwatch.app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.fenrozo.smartwatch.app.R;

public final class ItemAvailableNetworksBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  /**
   * Typed as plain View, so a view of any class with this ID satisfies the lookup.
   */
  @NonNull
  public final View network1Divider;

  @NonNull
  public final ImageButton network1InfoButton;

  /**
   * Found as a descendant of the root by ID, like the other fields, not taken from the root
   * itself.
   */
  @NonNull
  public final ConstraintLayout network1Layout;

  @NonNull
  public final TextView network1Name;

  @NonNull
  public final ImageView network1SignalIcon;

  @NonNull
  public final TextView networkNoData;

  private ItemAvailableNetworksBinding(@NonNull LinearLayout rootView,
      @NonNull View network1Divider, @NonNull ImageButton network1InfoButton,
      @NonNull ConstraintLayout network1Layout, @NonNull TextView network1Name,
      @NonNull ImageView network1SignalIcon, @NonNull TextView networkNoData) {
    this.rootView = rootView;
    this.network1Divider = network1Divider;
    this.network1InfoButton = network1InfoButton;
    this.network1Layout = network1Layout;
    this.network1Name = network1Name;
    this.network1SignalIcon = network1SignalIcon;
    this.networkNoData = networkNoData;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ItemAvailableNetworksBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ItemAvailableNetworksBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot false means the inflater returns the LinearLayout root, which is what bind
    // casts. The addView below then attaches it and needs a non-null parent whenever
    // attachToParent is true.
    View root = inflater.inflate(R.layout.item_available_networks, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ItemAvailableNetworksBinding bind(@NonNull View rootView) {
    // Breaks out of the block with the ID of the first missing view.
    int id;
    // id is reassigned before each lookup, so a break leaves the ID of the missing view; with
    // network1Divider present and both network1InfoButton and network_no_data absent, the message
    // names network1InfoButton.
    missingId: {
      id = R.id.network1Divider;
      View network1Divider = ViewBindings.findChildViewById(rootView, id);
      if (network1Divider == null) {
        break missingId;
      }

      id = R.id.network1InfoButton;
      ImageButton network1InfoButton = ViewBindings.findChildViewById(rootView, id);
      if (network1InfoButton == null) {
        break missingId;
      }

      id = R.id.network1Layout;
      ConstraintLayout network1Layout = ViewBindings.findChildViewById(rootView, id);
      if (network1Layout == null) {
        break missingId;
      }

      id = R.id.network1Name;
      TextView network1Name = ViewBindings.findChildViewById(rootView, id);
      if (network1Name == null) {
        break missingId;
      }

      id = R.id.network1SignalIcon;
      ImageView network1SignalIcon = ViewBindings.findChildViewById(rootView, id);
      if (network1SignalIcon == null) {
        break missingId;
      }

      // Checked last, so its absence is reported only when all five earlier views were found.
      id = R.id.network_no_data;
      TextView networkNoData = ViewBindings.findChildViewById(rootView, id);
      if (networkNoData == null) {
        break missingId;
      }

      // Reached only after all six lookups return non-null; a root that is not a LinearLayout
      // throws ClassCastException here.
      return new ItemAvailableNetworksBinding((LinearLayout) rootView, network1Divider,
          network1InfoButton, network1Layout, network1Name, network1SignalIcon, networkNoData);
    }
    // getResourceName runs only on the failure path and produces the full package:type/entry name
    // used in the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
