/*
 * Binds the dialog_edit_gender layout, whose root is a CardView holding a RadioGroup, three radio
 * buttons and two text actions for cancel and confirm. inflate builds the tree and passes its root
 * to bind, which finds each of the six children once and stops with a NullPointerException at the
 * first one missing. The binding stores final references only, so the current selection is read
 * from the views themselves, such as rgGender.
 */
package com.fenrozo.smartwatch.app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RadioGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatRadioButton;
import androidx.cardview.widget.CardView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.fenrozo.smartwatch.app.R;

public final class DialogEditGenderBinding implements ViewBinding {
  @NonNull
  private final CardView rootView;

  @NonNull
  public final AppCompatRadioButton rbFemale;

  @NonNull
  public final AppCompatRadioButton rbMale;

  @NonNull
  public final AppCompatRadioButton rbPrivate;

  /**
   * The group and its buttons are bound as separate fields; bind checks only that each id exists
   * and not how the views are nested.
   */
  @NonNull
  public final RadioGroup rgGender;

  @NonNull
  public final TextView tvCancelGender;

  @NonNull
  public final TextView tvConfirmGender;

  /**
   * Private, so a binding exists only once bind has found all six views.
   */
  private DialogEditGenderBinding(@NonNull CardView rootView,
      @NonNull AppCompatRadioButton rbFemale, @NonNull AppCompatRadioButton rbMale,
      @NonNull AppCompatRadioButton rbPrivate, @NonNull RadioGroup rgGender,
      @NonNull TextView tvCancelGender, @NonNull TextView tvConfirmGender) {
    this.rootView = rootView;
    this.rbFemale = rbFemale;
    this.rbMale = rbMale;
    this.rbPrivate = rbPrivate;
    this.rgGender = rgGender;
    this.tvCancelGender = tvCancelGender;
    this.tvConfirmGender = tvConfirmGender;
  }

  @Override
  @NonNull
  public CardView getRoot() {
    // Typed as CardView, unlike the LinearLayout roots of the other dialog bindings in this
    // package.
    return rootView;
  }

  @NonNull
  public static DialogEditGenderBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static DialogEditGenderBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent is used only for layout params; attaching happens in the check below, and
    // attachToParent true requires a non-null parent.
    View root = inflater.inflate(R.layout.dialog_edit_gender, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static DialogEditGenderBinding bind(@NonNull View rootView) {
    // id holds the view being looked up so a missing one can be named in the exception.
    int id;
    // Order is rb_female, rb_male, rb_private, rg_gender, tv_cancel_gender, tv_confirm_gender; if
    // only rg_gender and tv_confirm_gender are missing, the message names rg_gender.
    missingId: {
      id = R.id.rb_female;
      AppCompatRadioButton rbFemale = ViewBindings.findChildViewById(rootView, id);
      if (rbFemale == null) {
        break missingId;
      }

      id = R.id.rb_male;
      AppCompatRadioButton rbMale = ViewBindings.findChildViewById(rootView, id);
      if (rbMale == null) {
        break missingId;
      }

      id = R.id.rb_private;
      AppCompatRadioButton rbPrivate = ViewBindings.findChildViewById(rootView, id);
      if (rbPrivate == null) {
        break missingId;
      }

      id = R.id.rg_gender;
      RadioGroup rgGender = ViewBindings.findChildViewById(rootView, id);
      if (rgGender == null) {
        break missingId;
      }

      id = R.id.tv_cancel_gender;
      TextView tvCancelGender = ViewBindings.findChildViewById(rootView, id);
      if (tvCancelGender == null) {
        break missingId;
      }

      id = R.id.tv_confirm_gender;
      TextView tvConfirmGender = ViewBindings.findChildViewById(rootView, id);
      if (tvConfirmGender == null) {
        break missingId;
      }

      // Throws ClassCastException if the layout's root element is not a CardView.
      return new DialogEditGenderBinding((CardView) rootView, rbFemale, rbMale, rbPrivate, rgGender,
          tvCancelGender, tvConfirmGender);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
