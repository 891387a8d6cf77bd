/*
 * Holds typed references to the views of the include_title layout, whose root is a Toolbar.
 * Callers can inflate the layout with either inflate method, and both end in bind, or they can
 * call bind directly on a root inflated elsewhere. bind looks up eight child views by ID in a
 * fixed order and builds the immutable holder only when all of them are found. Otherwise it
 * throws, naming the first missing ID.
 */
package com.fenrozo.smartwatch.app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatButton;
import androidx.appcompat.widget.Toolbar;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.fenrozo.smartwatch.app.R;

public final class IncludeTitleBinding implements ViewBinding {
  /**
   * This is the Toolbar passed to bind, and getRoot returns it; the public toolbar field refers to
   * the same object.
   */
  @NonNull
  private final Toolbar rootView;

  @NonNull
  public final AppCompatButton btnRight;

  @NonNull
  public final ImageView imgBack;

  @NonNull
  public final ImageButton imgBtnRight;

  @NonNull
  public final ImageView imgLeft;

  @NonNull
  public final ImageView imgRight;

  /**
   * This field is not looked up by ID, because bind casts the root view itself, so this field and
   * getRoot always return the same Toolbar.
   */
  @NonNull
  public final Toolbar toolbar;

  @NonNull
  public final RelativeLayout toolbarBack;

  @NonNull
  public final TextView toolbarTitle;

  @NonNull
  public final TextView tvFinish;

  private IncludeTitleBinding(@NonNull Toolbar rootView, @NonNull AppCompatButton btnRight,
      @NonNull ImageView imgBack, @NonNull ImageButton imgBtnRight, @NonNull ImageView imgLeft,
      @NonNull ImageView imgRight, @NonNull Toolbar toolbar, @NonNull RelativeLayout toolbarBack,
      @NonNull TextView toolbarTitle, @NonNull TextView tvFinish) {
    this.rootView = rootView;
    this.btnRight = btnRight;
    this.imgBack = imgBack;
    this.imgBtnRight = imgBtnRight;
    this.imgLeft = imgLeft;
    this.imgRight = imgRight;
    this.toolbar = toolbar;
    this.toolbarBack = toolbarBack;
    this.toolbarTitle = toolbarTitle;
    this.tvFinish = tvFinish;
  }

  @Override
  @NonNull
  public Toolbar getRoot() {
    return rootView;
  }

  @NonNull
  public static IncludeTitleBinding inflate(@NonNull LayoutInflater inflater) {
    // Inflates without a parent, so the root gets no layout params from a container and is not
    // attached anywhere.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static IncludeTitleBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Always passes false for attachToRoot so that bind receives the inflated layout root rather
    // than the parent, while a given parent still supplies layout params. Attaching happens on the
    // next line instead, which needs a non-null parent whenever attachToParent is true.
    View root = inflater.inflate(R.layout.include_title, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static IncludeTitleBinding bind(@NonNull View rootView) {
    // Breaks out of the block with the ID of the first missing view.
    int id;
    // id is set before each lookup, so after a break it names exactly the view that was missing;
    // for example, if both img_left and tv_finish are absent, the block breaks at img_left and
    // only that name is reported.
    missingId: {
      id = R.id.btn_right;
      AppCompatButton btnRight = ViewBindings.findChildViewById(rootView, id);
      if (btnRight == null) {
        break missingId;
      }

      id = R.id.img_back;
      ImageView imgBack = ViewBindings.findChildViewById(rootView, id);
      if (imgBack == null) {
        break missingId;
      }

      id = R.id.img_btn_right;
      ImageButton imgBtnRight = ViewBindings.findChildViewById(rootView, id);
      if (imgBtnRight == null) {
        break missingId;
      }

      id = R.id.img_left;
      ImageView imgLeft = ViewBindings.findChildViewById(rootView, id);
      if (imgLeft == null) {
        break missingId;
      }

      id = R.id.img_right;
      ImageView imgRight = ViewBindings.findChildViewById(rootView, id);
      if (imgRight == null) {
        break missingId;
      }

      // The Toolbar is the root itself, so no lookup is needed; this cast runs only after the five
      // earlier lookups succeed, so a missing earlier view is reported before a root of the wrong
      // type would fail here with a ClassCastException.
      Toolbar toolbar = (Toolbar) rootView;

      id = R.id.toolbar_back;
      RelativeLayout toolbarBack = ViewBindings.findChildViewById(rootView, id);
      if (toolbarBack == null) {
        break missingId;
      }

      id = R.id.toolbar_title;
      TextView toolbarTitle = ViewBindings.findChildViewById(rootView, id);
      if (toolbarTitle == null) {
        break missingId;
      }

      id = R.id.tv_finish;
      TextView tvFinish = ViewBindings.findChildViewById(rootView, id);
      if (tvFinish == null) {
        break missingId;
      }

      return new IncludeTitleBinding((Toolbar) rootView, btnRight, imgBack, imgBtnRight, imgLeft,
          imgRight, toolbar, toolbarBack, toolbarTitle, tvFinish);
    }
    // Turns the numeric ID into its full package:type/entry resource name for the message; this
    // line runs only after a break, never on success.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
