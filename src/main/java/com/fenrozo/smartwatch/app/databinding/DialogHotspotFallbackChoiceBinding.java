/*
 * Binds the dialog_hotspot_fallback_choice layout, exposing a title, a message and three text
 * actions for cancel, retrying the hotspot and switching to Wi-Fi. Each inflate overload ends in
 * bind, which resolves the five children once and throws a NullPointerException naming the first
 * id it cannot find. The binding sets no listeners or text; it holds only final references under a
 * LinearLayout root.
 */
package com.fenrozo.smartwatch.app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.fenrozo.smartwatch.app.R;

public final class DialogHotspotFallbackChoiceBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  /**
   * The actions are AppCompatTextViews rather than buttons; clicks are wired on these fields by
   * whoever uses the binding.
   */
  @NonNull
  public final AppCompatTextView btnCancel;

  @NonNull
  public final AppCompatTextView btnRetryHotspot;

  @NonNull
  public final AppCompatTextView btnSwitchWifi;

  /**
   * dialog_message and dialog_title are also used by DialogConfirmCancelBinding; each lookup
   * searches only under its own root, so the two layouts do not clash.
   */
  @NonNull
  public final TextView dialogMessage;

  @NonNull
  public final TextView dialogTitle;

  /**
   * Private, so instances exist only after bind has found all five views.
   */
  private DialogHotspotFallbackChoiceBinding(@NonNull LinearLayout rootView,
      @NonNull AppCompatTextView btnCancel, @NonNull AppCompatTextView btnRetryHotspot,
      @NonNull AppCompatTextView btnSwitchWifi, @NonNull TextView dialogMessage,
      @NonNull TextView dialogTitle) {
    this.rootView = rootView;
    this.btnCancel = btnCancel;
    this.btnRetryHotspot = btnRetryHotspot;
    this.btnSwitchWifi = btnSwitchWifi;
    this.dialogMessage = dialogMessage;
    this.dialogTitle = dialogTitle;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static DialogHotspotFallbackChoiceBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static DialogHotspotFallbackChoiceBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent only supplies layout params; attaching is done below and requires a non-null
    // parent when attachToParent is true.
    View root = inflater.inflate(R.layout.dialog_hotspot_fallback_choice, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static DialogHotspotFallbackChoiceBinding bind(@NonNull View rootView) {
    // id holds the view being looked up so a missing one can be named in the exception.
    int id;
    // Checked in this order, so if btn_switch_wifi and dialog_title are both absent, the message
    // names btn_switch_wifi.
    missingId: {
      id = R.id.btn_cancel;
      AppCompatTextView btnCancel = ViewBindings.findChildViewById(rootView, id);
      if (btnCancel == null) {
        break missingId;
      }

      id = R.id.btn_retry_hotspot;
      AppCompatTextView btnRetryHotspot = ViewBindings.findChildViewById(rootView, id);
      if (btnRetryHotspot == null) {
        break missingId;
      }

      id = R.id.btn_switch_wifi;
      AppCompatTextView btnSwitchWifi = ViewBindings.findChildViewById(rootView, id);
      if (btnSwitchWifi == null) {
        break missingId;
      }

      id = R.id.dialog_message;
      TextView dialogMessage = ViewBindings.findChildViewById(rootView, id);
      if (dialogMessage == null) {
        break missingId;
      }

      id = R.id.dialog_title;
      TextView dialogTitle = ViewBindings.findChildViewById(rootView, id);
      if (dialogTitle == null) {
        break missingId;
      }

      // Throws ClassCastException if the layout's root element is not a LinearLayout.
      return new DialogHotspotFallbackChoiceBinding((LinearLayout) rootView, btnCancel,
          btnRetryHotspot, btnSwitchWifi, dialogMessage, dialogTitle);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
