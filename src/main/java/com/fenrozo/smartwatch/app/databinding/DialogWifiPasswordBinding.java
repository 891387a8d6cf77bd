/*
 * Binds the dialog_wifi_password layout, whose root is a CardView, and exposes the cancel and
 * connect buttons, the password EditText and the wifiName TextView. Unlike the LinearLayout-rooted
 * dialogs here, getRoot returns a CardView and bind casts to it. bind returns only when all four
 * children are present, and otherwise throws naming the first one it could not find.
 */
package com.fenrozo.smartwatch.app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatButton;
import androidx.cardview.widget.CardView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.fenrozo.smartwatch.app.R;

/**
 * dialog_wifi_password.xml 布局的 ViewBinding类
 */
public final class DialogWifiPasswordBinding implements ViewBinding {
  /**
   * Typed as CardView so getRoot can return it without a cast by the caller.
   */
  @NonNull
  private final CardView root;

  @NonNull
  public final AppCompatButton btnCancel;

  @NonNull
  public final AppCompatButton btnConnect;

  @NonNull
  public final EditText etPassword;

  @NonNull
  public final TextView wifiName;

  private DialogWifiPasswordBinding(@NonNull CardView root, @NonNull AppCompatButton btnCancel,
      @NonNull AppCompatButton btnConnect, @NonNull EditText etPassword,
      @NonNull TextView wifiName) {
    this.root = root;
    this.btnCancel = btnCancel;
    this.btnConnect = btnConnect;
    this.etPassword = etPassword;
    this.wifiName = wifiName;
  }

  @Override
  @NonNull
  public CardView getRoot() {
    return root;
  }

  @NonNull
  public static DialogWifiPasswordBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static DialogWifiPasswordBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Only layout params come from parent here; the attach happens below, and attachToParent true
    // needs a non-null parent.
    View root = inflater.inflate(R.layout.dialog_wifi_password, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static DialogWifiPasswordBinding bind(@NonNull View rootView) {
    // Any missing child view breaks out with its ID for the error message.
    int id;
    missingId: {
      id = R.id.btnCancel;
      // The ids in this layout are camelCase like the fields, so the view must carry
      // R.id.btnCancel. A layout using btn_cancel instead, as the connect dialog does, would make
      // this lookup return null.
      AppCompatButton btnCancel = ViewBindings.findChildViewById(rootView, id);
      if (btnCancel == null) {
        break missingId;
      }

      id = R.id.btnConnect;
      AppCompatButton btnConnect = ViewBindings.findChildViewById(rootView, id);
      if (btnConnect == null) {
        break missingId;
      }

      id = R.id.etPassword;
      EditText etPassword = ViewBindings.findChildViewById(rootView, id);
      if (etPassword == null) {
        break missingId;
      }

      id = R.id.wifiName;
      TextView wifiName = ViewBindings.findChildViewById(rootView, id);
      if (wifiName == null) {
        break missingId;
      }

      // A root that is not a CardView makes this cast throw ClassCastException instead of the
      // NullPointerException used for missing children.
      return new DialogWifiPasswordBinding((CardView) rootView, btnCancel, btnConnect, etPassword,
          wifiName);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
