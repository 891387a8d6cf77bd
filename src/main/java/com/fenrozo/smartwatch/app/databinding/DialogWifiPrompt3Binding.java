/*
 * Binds the dialog_wifi_prompt3 layout, a LinearLayout with a title TextView and cancel and
 * confirm buttons whose ids refer to the phone's Wi-Fi being off. Its shape matches the prompt2
 * binding except for the button ids. Every construction path runs bind, which fills all three
 * fields or throws.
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
 * dialog_wifi_prompt3.xml 布局的对话框视图绑定类。
 */
public final class DialogWifiPrompt3Binding implements ViewBinding {
  @NonNull
  private final LinearLayout root;

  @NonNull
  public final TextView dialogTitle;

  @NonNull
  public final AppCompatButton phoneWifiOffCancel;

  @NonNull
  public final AppCompatButton phoneWifiOffConfirm;

  private DialogWifiPrompt3Binding(@NonNull LinearLayout root, @NonNull TextView dialogTitle,
      @NonNull AppCompatButton phoneWifiOffCancel,
      @NonNull AppCompatButton phoneWifiOffConfirm) {
    this.root = root;
    this.dialogTitle = dialogTitle;
    this.phoneWifiOffCancel = phoneWifiOffCancel;
    this.phoneWifiOffConfirm = phoneWifiOffConfirm;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return root;
  }

  @NonNull
  public static DialogWifiPrompt3Binding inflate(@NonNull LayoutInflater inflater) {
    // Delegates with a null parent and no attach, so the caller must add the returned root to a
    // container itself.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static DialogWifiPrompt3Binding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Layout params come from parent if one is given; the attach step is the addView below, which
    // needs a non-null parent when requested.
    View root = inflater.inflate(R.layout.dialog_wifi_prompt3, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static DialogWifiPrompt3Binding bind(@NonNull View rootView) {
    // Any missing child view breaks out with its ID for the error message.
    int id;
    missingId: {
      id = R.id.dialog_title;
      // A null here skips both button lookups, and the error reports dialog_title.
      TextView dialogTitle = ViewBindings.findChildViewById(rootView, id);
      if (dialogTitle == null) {
        break missingId;
      }

      id = R.id.phone_wifi_off_cancel;
      AppCompatButton phoneWifiOffCancel = ViewBindings.findChildViewById(rootView, id);
      if (phoneWifiOffCancel == null) {
        break missingId;
      }

      id = R.id.phone_wifi_off_confirm;
      AppCompatButton phoneWifiOffConfirm = ViewBindings.findChildViewById(rootView, id);
      if (phoneWifiOffConfirm == null) {
        break missingId;
      }

      // All three lookups succeeded by this point; the cast requires the layout root to be a
      // LinearLayout.
      return new DialogWifiPrompt3Binding((LinearLayout) rootView, dialogTitle,
          phoneWifiOffCancel, phoneWifiOffConfirm);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
