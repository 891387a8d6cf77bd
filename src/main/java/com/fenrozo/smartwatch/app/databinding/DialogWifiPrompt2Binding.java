/*
 * Binds the dialog_wifi_prompt2 layout, giving typed access to its title TextView and the cancel
 * and confirm buttons whose ids refer to a Wi-Fi not connected prompt. Inflation always routes
 * through bind. bind checks the three children in order, then either builds the binding or throws
 * naming the missing id.
 */
package com.fenrozo.smartwatch.app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatButton;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.fenrozo.smartwatch.app.R;

/**
 * 对话框视图绑定类，用于绑定 dialog_wifi_prompt2.xml 布局中的视图组件。
 */
public final class DialogWifiPrompt2Binding implements ViewBinding {
  @NonNull
  private final LinearLayout root;

  /**
   * Uses the dialog_title id that the other Wi-Fi prompt layouts also use; lookups are limited to
   * this root's descendants, so the shared id does not pick up a view from another dialog.
   */
  @NonNull
  public final TextView dialogTitle;

  @NonNull
  public final AppCompatButton wifiNotConnectedCancel;

  @NonNull
  public final AppCompatButton wifiNotConnectedConfirm;

  private DialogWifiPrompt2Binding(@NonNull LinearLayout root, @NonNull TextView dialogTitle,
      @NonNull AppCompatButton wifiNotConnectedCancel,
      @NonNull AppCompatButton wifiNotConnectedConfirm) {
    this.root = root;
    this.dialogTitle = dialogTitle;
    this.wifiNotConnectedCancel = wifiNotConnectedCancel;
    this.wifiNotConnectedConfirm = wifiNotConnectedConfirm;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return root;
  }

  @NonNull
  public static DialogWifiPrompt2Binding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static DialogWifiPrompt2Binding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflating with attach false and then calling addView gives the same result as letting the
    // inflater attach, but a null parent with attachToParent true fails at addView.
    View root = inflater.inflate(R.layout.dialog_wifi_prompt2, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static DialogWifiPrompt2Binding bind(@NonNull View rootView) {
    // Any missing child view breaks out with its ID for the error message.
    int id;
    missingId: {
      id = R.id.dialog_title;
      TextView dialogTitle = ViewBindings.findChildViewById(rootView, id);
      if (dialogTitle == null) {
        break missingId;
      }

      id = R.id.wifi_not_connected_cancel;
      AppCompatButton wifiNotConnectedCancel = ViewBindings.findChildViewById(rootView, id);
      if (wifiNotConnectedCancel == null) {
        break missingId;
      }

      id = R.id.wifi_not_connected_confirm;
      AppCompatButton wifiNotConnectedConfirm = ViewBindings.findChildViewById(rootView, id);
      if (wifiNotConnectedConfirm == null) {
        break missingId;
      }

      return new DialogWifiPrompt2Binding((LinearLayout) rootView, dialogTitle,
          wifiNotConnectedCancel, wifiNotConnectedConfirm);
    }
    // Reached only through a break, so id is the first of the three that was not found. For
    // example, with dialog_title present and wifi_not_connected_cancel missing, the cancel id is
    // named and confirm is never looked up.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
