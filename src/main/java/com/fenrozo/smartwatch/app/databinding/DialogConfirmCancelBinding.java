/*
 * Wraps the dialog_confirm_cancel layout so callers get typed handles to its title, message and
 * three buttons instead of repeated id lookups. Either inflate overload builds the view tree and
 * passes its root to bind, which resolves every child once and throws if any is absent. Callers
 * may also call bind directly on a root inflated some other way. An instance holds only final view
 * references and no other state.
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

public final class DialogConfirmCancelBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final AppCompatButton dialogCancel;

  @NonNull
  public final AppCompatButton dialogConfirm;

  @NonNull
  public final TextView dialogMessage;

  @NonNull
  public final AppCompatButton dialogNeutral;

  @NonNull
  public final TextView dialogTitle;

  /**
   * Private, so instances come only from bind, which first checks that every view exists.
   */
  private DialogConfirmCancelBinding(@NonNull LinearLayout rootView,
      @NonNull AppCompatButton dialogCancel, @NonNull AppCompatButton dialogConfirm,
      @NonNull TextView dialogMessage, @NonNull AppCompatButton dialogNeutral,
      @NonNull TextView dialogTitle) {
    this.rootView = rootView;
    this.dialogCancel = dialogCancel;
    this.dialogConfirm = dialogConfirm;
    this.dialogMessage = dialogMessage;
    this.dialogNeutral = dialogNeutral;
    this.dialogTitle = dialogTitle;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static DialogConfirmCancelBinding inflate(@NonNull LayoutInflater inflater) {
    // Inflates with no parent, so the root gets no layout params from a container and stays
    // detached.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static DialogConfirmCancelBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passing false here lets the parent supply layout params while attaching is decided just
    // below; attachToParent true with a null parent fails at addView.
    View root = inflater.inflate(R.layout.dialog_confirm_cancel, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static DialogConfirmCancelBinding bind(@NonNull View rootView) {
    // id holds the view being looked up so a missing one can be named in the exception.
    int id;
    // Children are checked in this fixed order, and the first missing one ends the block; if both
    // dialog_confirm and dialog_title are absent, the exception names dialog_confirm.
    missingId: {
      id = R.id.dialog_cancel;
      AppCompatButton dialogCancel = ViewBindings.findChildViewById(rootView, id);
      if (dialogCancel == null) {
        break missingId;
      }

      id = R.id.dialog_confirm;
      AppCompatButton dialogConfirm = ViewBindings.findChildViewById(rootView, id);
      if (dialogConfirm == null) {
        break missingId;
      }

      id = R.id.dialog_message;
      TextView dialogMessage = ViewBindings.findChildViewById(rootView, id);
      if (dialogMessage == null) {
        break missingId;
      }

      id = R.id.dialog_neutral;
      AppCompatButton dialogNeutral = ViewBindings.findChildViewById(rootView, id);
      if (dialogNeutral == null) {
        break missingId;
      }

      id = R.id.dialog_title;
      TextView dialogTitle = ViewBindings.findChildViewById(rootView, id);
      if (dialogTitle == null) {
        break missingId;
      }

      // Throws ClassCastException if the layout's root element is not a LinearLayout.
      return new DialogConfirmCancelBinding((LinearLayout) rootView, dialogCancel, dialogConfirm,
          dialogMessage, dialogNeutral, dialogTitle);
    }
    // getResourceName gives the full package:type/entry name of the id that was not found.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
