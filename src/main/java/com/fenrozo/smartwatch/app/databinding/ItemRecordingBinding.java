/*
 * Holds references to an item_recording row's views under a LinearLayout root: a delete checkbox,
 * a play image, and duration and number labels. Instances come from inflating item_recording or
 * from calling bind on an existing view. bind requires all four views before it builds the holder.
 */
package com.fenrozo.smartwatch.app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.fenrozo.smartwatch.app.R;

/**
 * View binding for {@code R.layout.item_recording}.
 */
public final class ItemRecordingBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final CheckBox checkBoxDelete;

  @NonNull
  public final ImageView playButton;

  @NonNull
  public final TextView recordingDuration;

  @NonNull
  public final TextView recordingNumber;

  private ItemRecordingBinding(@NonNull LinearLayout rootView, @NonNull CheckBox checkBoxDelete, @NonNull ImageView playButton, @NonNull TextView recordingDuration, @NonNull TextView recordingNumber) {
    this.rootView = rootView;
    this.checkBoxDelete = checkBoxDelete;
    this.playButton = playButton;
    this.recordingDuration = recordingDuration;
    this.recordingNumber = recordingNumber;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ItemRecordingBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ItemRecordingBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent,
      boolean attachToParent) {
    // parent only supplies layout params here. When attachToParent is true the root is added to
    // parent, which must then be non-null.
    View root = inflater.inflate(R.layout.item_recording, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ItemRecordingBinding bind(@NonNull View rootView) {
    int id;
    // Ids are tried in the order checkBoxDelete, playButton, recordingDuration, recordingNumber.
    // id is set before each search, so after a break it holds the first view not found, for
    // example R.id.recordingDuration when only the first two exist.
    missingId: {
      id = R.id.checkBoxDelete;
      CheckBox checkBoxDelete = ViewBindings.findChildViewById(rootView, id);
      if (checkBoxDelete == null) {
        break missingId;
      }

      id = R.id.playButton;
      ImageView playButton = ViewBindings.findChildViewById(rootView, id);
      if (playButton == null) {
        break missingId;
      }

      id = R.id.recordingDuration;
      TextView recordingDuration = ViewBindings.findChildViewById(rootView, id);
      if (recordingDuration == null) {
        break missingId;
      }

      id = R.id.recordingNumber;
      TextView recordingNumber = ViewBindings.findChildViewById(rootView, id);
      if (recordingNumber == null) {
        break missingId;
      }

      // The cast requires the inflated root to be a LinearLayout.
      return new ItemRecordingBinding((LinearLayout) rootView, checkBoxDelete, playButton, recordingDuration, recordingNumber);
    }
    // Builds the message from the resource name of id. An id unknown to the view's resources would
    // make getResourceName throw Resources.NotFoundException instead.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
