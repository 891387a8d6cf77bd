/*
 * Binds the file entry row layout: a FrameLayout root holding a batch-select CheckBox and two
 * TextViews, one for the entry name and one for a hint. Both inflate overloads finish in bind, and
 * bind can also take a view that was inflated elsewhere. All three children are required, so a
 * successful bind always has non-null fields.
 */
package com.fenrozo.smartwatch.app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.fenrozo.smartwatch.app.R;

/**
 * A view holder for the {@code R.layout.item_file_entry} layout view binding.
 */
public final class ItemFileEntryBinding implements ViewBinding {
  @NonNull
  private final FrameLayout rootView;

  @NonNull
  public final CheckBox cbBatchSelect;

  @NonNull
  public final TextView tvFileEntryHint;

  @NonNull
  public final TextView tvFileEntryName;

  /**
   * Reachable only from bind, after each child has passed its null check.
   */
  private ItemFileEntryBinding(@NonNull FrameLayout rootView, @NonNull CheckBox cbBatchSelect,
      @NonNull TextView tvFileEntryHint, @NonNull TextView tvFileEntryName) {
    this.rootView = rootView;
    this.cbBatchSelect = cbBatchSelect;
    this.tvFileEntryHint = tvFileEntryHint;
    this.tvFileEntryName = tvFileEntryName;
  }

  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ItemFileEntryBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  /**
   * Inflates with the parent for layout params but with attach set to false, so the inflater
   * returns the FrameLayout root and not the parent. When attachToParent is true, a null parent
   * fails in addView.
   */
  @NonNull
  public static ItemFileEntryBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.item_file_entry, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ItemFileEntryBinding bind(@NonNull View rootView) {
    int id;
    // Setting id before each lookup lets the code after the block name exactly the first child
    // that was missing.
    missingId: {
      id = R.id.cb_batch_select;
      CheckBox cbBatchSelect = ViewBindings.findChildViewById(rootView, id);
      if (cbBatchSelect == null) {
        break missingId;
      }

      id = R.id.tv_file_entry_hint;
      TextView tvFileEntryHint = ViewBindings.findChildViewById(rootView, id);
      if (tvFileEntryHint == null) {
        break missingId;
      }

      id = R.id.tv_file_entry_name;
      TextView tvFileEntryName = ViewBindings.findChildViewById(rootView, id);
      if (tvFileEntryName == null) {
        break missingId;
      }

      // The root is cast to FrameLayout only here, so a different root type fails with
      // ClassCastException after all lookups have passed.
      return new ItemFileEntryBinding((FrameLayout) rootView, cbBatchSelect, tvFileEntryHint,
          tvFileEntryName);
    }
    // getResourceName turns the id into a package:type/entry string, which is what the
    // NullPointerException message shows.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
