/*
 * View binding for the manual Wi-Fi dialog. inflate builds the view tree and hands it to bind,
 * which looks up the two buttons, the title and the SSID and password fields by id under the root
 * and wraps them with the root LinearLayout. Lookups run in a fixed order, and the first absent
 * view stops them with an exception naming its id, so a returned instance holds all five views.
 */
package com.fenrozo.smartwatch.app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatButton;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.fenrozo.smartwatch.app.R;

/**
 * View binding for {@code R.layout.dialog_manual_add_wifi}.
 */
public final class DialogManualAddWifiBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final AppCompatButton cancelButton;

  @NonNull
  public final AppCompatButton confirmButton;

  @NonNull
  public final TextView dialogTitle;

  @NonNull
  public final EditText passwordEditText;

  @NonNull
  public final EditText ssidEditText;

  private DialogManualAddWifiBinding(@NonNull LinearLayout rootView, @NonNull AppCompatButton cancelButton, @NonNull AppCompatButton confirmButton, @NonNull TextView dialogTitle, @NonNull EditText passwordEditText, @NonNull EditText ssidEditText) {
    this.rootView = rootView;
    this.cancelButton = cancelButton;
    this.confirmButton = confirmButton;
    this.dialogTitle = dialogTitle;
    this.passwordEditText = passwordEditText;
    this.ssidEditText = ssidEditText;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static DialogManualAddWifiBinding inflate(@NonNull LayoutInflater inflater) {
    // Inflates with no parent and without attaching.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static DialogManualAddWifiBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent,
      boolean attachToParent) {
    // The layout is always inflated with attachToRoot false and added afterwards, so a parent
    // given only for layout parameters is left untouched. When attachToParent is true, the parent
    // must be non-null or addView throws NullPointerException.
    View root = inflater.inflate(R.layout.dialog_manual_add_wifi, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static DialogManualAddWifiBinding bind(@NonNull View rootView) {
    // Holds the id being looked up so the error path after the block can report which view was
    // absent.
    int id;
    // Every break leaves the block before the return and falls through to the exception below.
    missingId: {
      id = R.id.cancelButton;
      AppCompatButton cancelButton = ViewBindings.findChildViewById(rootView, id);
      if (cancelButton == null) {
        break missingId;
      }

      id = R.id.confirmButton;
      AppCompatButton confirmButton = ViewBindings.findChildViewById(rootView, id);
      if (confirmButton == null) {
        break missingId;
      }

      id = R.id.dialogTitle;
      TextView dialogTitle = ViewBindings.findChildViewById(rootView, id);
      if (dialogTitle == null) {
        break missingId;
      }

      id = R.id.passwordEditText;
      EditText passwordEditText = ViewBindings.findChildViewById(rootView, id);
      if (passwordEditText == null) {
        break missingId;
      }

      id = R.id.ssidEditText;
      EditText ssidEditText = ViewBindings.findChildViewById(rootView, id);
      if (ssidEditText == null) {
        break missingId;
      }

      // The root is cast to LinearLayout, so a root view of another type throws
      // ClassCastException.
      return new DialogManualAddWifiBinding((LinearLayout) rootView, cancelButton, confirmButton, dialogTitle, passwordEditText, ssidEditText);
    }
    // For an absent password field, for example, the message ends with the resource name that
    // getResourceName returns for R.id.passwordEditText.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
