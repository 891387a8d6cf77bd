/*
 * Binds the dialog_edit_nickname layout: a CardView root holding an EditText for the nickname and
 * two TextViews for cancel and confirm. Both inflate overloads go through bind, which resolves the
 * three children once and throws a NullPointerException naming the first that is absent. The
 * entered text is read directly from etNickname, since the binding keeps no copy of it.
 */
package com.fenrozo.smartwatch.app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.cardview.widget.CardView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.fenrozo.smartwatch.app.R;

public final class DialogEditNicknameBinding implements ViewBinding {
  @NonNull
  private final CardView rootView;

  @NonNull
  public final EditText etNickname;

  @NonNull
  public final TextView tvCancelNickname;

  @NonNull
  public final TextView tvConfirmNickname;

  /**
   * Private: only bind builds instances, after every lookup has succeeded.
   */
  private DialogEditNicknameBinding(@NonNull CardView rootView, @NonNull EditText etNickname,
      @NonNull TextView tvCancelNickname, @NonNull TextView tvConfirmNickname) {
    this.rootView = rootView;
    this.etNickname = etNickname;
    this.tvCancelNickname = tvCancelNickname;
    this.tvConfirmNickname = tvConfirmNickname;
  }

  @Override
  @NonNull
  public CardView getRoot() {
    return rootView;
  }

  @NonNull
  public static DialogEditNicknameBinding inflate(@NonNull LayoutInflater inflater) {
    // Inflates without a parent, so the root is left detached and gets no layout params from a
    // container.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static DialogEditNicknameBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Attaching is done separately below, so passing attachToParent true with a null parent fails
    // at addView.
    View root = inflater.inflate(R.layout.dialog_edit_nickname, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static DialogEditNicknameBinding bind(@NonNull View rootView) {
    // id holds the view being looked up so a missing one can be named in the exception.
    int id;
    // Lookups run top to bottom; with et_nickname present but both tv_cancel_nickname and
    // tv_confirm_nickname missing, the exception names tv_cancel_nickname.
    missingId: {
      id = R.id.et_nickname;
      EditText etNickname = ViewBindings.findChildViewById(rootView, id);
      if (etNickname == null) {
        break missingId;
      }

      id = R.id.tv_cancel_nickname;
      TextView tvCancelNickname = ViewBindings.findChildViewById(rootView, id);
      if (tvCancelNickname == null) {
        break missingId;
      }

      id = R.id.tv_confirm_nickname;
      TextView tvConfirmNickname = ViewBindings.findChildViewById(rootView, id);
      if (tvConfirmNickname == null) {
        break missingId;
      }

      // Throws ClassCastException if the layout's root element is not a CardView.
      return new DialogEditNicknameBinding((CardView) rootView, etNickname, tvCancelNickname,
          tvConfirmNickname);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
