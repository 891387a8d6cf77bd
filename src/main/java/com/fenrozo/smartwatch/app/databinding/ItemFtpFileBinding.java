/*
 * Wraps the FTP file row layout: a LinearLayout root with a selection CheckBox and two TextViews
 * for the file name and details. Inflating through either inflate overload always ends in bind.
 * bind finds the three children by id and throws naming the first one that is absent, so a
 * constructed binding never holds a null view.
 */
package com.fenrozo.smartwatch.app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.fenrozo.smartwatch.app.R;

/**
 * A view holder for the {@code R.layout.item_ftp_file} layout view binding.
 */
public final class ItemFtpFileBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final CheckBox cbFileSelect;

  @NonNull
  public final TextView tvFileDetails;

  @NonNull
  public final TextView tvFileName;

  /**
   * Private, so bind is the only caller, and it supplies views it has already checked.
   */
  private ItemFtpFileBinding(@NonNull LinearLayout rootView, @NonNull CheckBox cbFileSelect,
      @NonNull TextView tvFileDetails, @NonNull TextView tvFileName) {
    this.rootView = rootView;
    this.cbFileSelect = cbFileSelect;
    this.tvFileDetails = tvFileDetails;
    this.tvFileName = tvFileName;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ItemFtpFileBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  /**
   * Passes false to the inflater even when attaching, so that the inflater returns the inflated
   * LinearLayout rather than the parent. The view is then added by hand. A null parent with
   * attachToParent true throws in addView.
   */
  @NonNull
  public static ItemFtpFileBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.item_ftp_file, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ItemFtpFileBinding bind(@NonNull View rootView) {
    int id;
    // Each lookup sets id first. A break therefore leaves id pointing at the missing child, for
    // example cb_file_select when the checkbox is absent.
    missingId: {
      id = R.id.cb_file_select;
      CheckBox cbFileSelect = ViewBindings.findChildViewById(rootView, id);
      if (cbFileSelect == null) {
        break missingId;
      }

      id = R.id.tv_file_details;
      TextView tvFileDetails = ViewBindings.findChildViewById(rootView, id);
      if (tvFileDetails == null) {
        break missingId;
      }

      id = R.id.tv_file_name;
      TextView tvFileName = ViewBindings.findChildViewById(rootView, id);
      if (tvFileName == null) {
        break missingId;
      }

      // Runs only after all three children were found. A root that is not a LinearLayout fails in
      // this cast.
      return new ItemFtpFileBinding((LinearLayout) rootView, cbFileSelect, tvFileDetails,
          tvFileName);
    }
    // The message carries the full resource name from getResourceName, not the raw integer.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
