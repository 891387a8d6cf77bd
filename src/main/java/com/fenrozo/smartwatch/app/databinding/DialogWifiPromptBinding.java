/*
 * Binds the dialog_wifi_prompt layout, a LinearLayout with a title, a message TextView and cancel
 * and confirm buttons whose ids refer to a Wi-Fi mismatch. Both inflate overloads end in bind.
 * bind resolves the four children in a fixed order and builds the binding only when all are
 * present. Otherwise it throws a NullPointerException carrying the first missing resource name.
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
 * 表示 WiFi 提示对话框布局的视图绑定类。
 * 此类持有对 dialog_wifi_prompt.xml 布局中定义的视图的引用。
 */
public final class DialogWifiPromptBinding implements ViewBinding {
  @NonNull
  private final LinearLayout root;

  /**
   * Unlike the prompt2 and prompt3 bindings, this one also carries a message TextView, so bind
   * checks four ids rather than three.
   */
  @NonNull
  public final TextView dialogMessage;

  @NonNull
  public final TextView dialogTitle;

  @NonNull
  public final AppCompatButton wifiMismatchCancel;

  @NonNull
  public final AppCompatButton wifiMismatchConfirm;

  private DialogWifiPromptBinding(@NonNull LinearLayout root, @NonNull TextView dialogMessage,
      @NonNull TextView dialogTitle, @NonNull AppCompatButton wifiMismatchCancel,
      @NonNull AppCompatButton wifiMismatchConfirm) {
    this.root = root;
    this.dialogMessage = dialogMessage;
    this.dialogTitle = dialogTitle;
    this.wifiMismatchCancel = wifiMismatchCancel;
    this.wifiMismatchConfirm = wifiMismatchConfirm;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return root;
  }

  @NonNull
  public static DialogWifiPromptBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static DialogWifiPromptBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The inflater gets parent for layout params but never attaches; attaching is the addView
    // below, which requires parent to be non-null when attachToParent is true.
    View root = inflater.inflate(R.layout.dialog_wifi_prompt, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static DialogWifiPromptBinding bind(@NonNull View rootView) {
    // Any missing child view breaks out with its ID for the error message.
    int id;
    missingId: {
      // dialog_message is checked before dialog_title, so a layout missing both reports
      // dialog_message.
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

      id = R.id.wifi_mismatch_cancel;
      AppCompatButton wifiMismatchCancel = ViewBindings.findChildViewById(rootView, id);
      if (wifiMismatchCancel == null) {
        break missingId;
      }

      id = R.id.wifi_mismatch_confirm;
      AppCompatButton wifiMismatchConfirm = ViewBindings.findChildViewById(rootView, id);
      if (wifiMismatchConfirm == null) {
        break missingId;
      }

      // Each argument was null-checked above, matching the NonNull contract of the constructor;
      // the LinearLayout cast is the only remaining way to fail.
      return new DialogWifiPromptBinding((LinearLayout) rootView, dialogMessage, dialogTitle,
          wifiMismatchCancel, wifiMismatchConfirm);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
