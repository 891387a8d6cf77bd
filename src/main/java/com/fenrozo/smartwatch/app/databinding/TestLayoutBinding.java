/*
 * Binds the test_layout resource to typed fields: a LinearLayout root that holds a WebView and a
 * TextView. Both inflate overloads inflate the layout without attaching it, add the root to the
 * parent only when asked, and then hand the root to bind. bind looks up each child by id and
 * either builds the binding or throws with the name of the first view it could not find.
 */
package com.fenrozo.smartwatch.app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.fenrozo.smartwatch.app.R;

public final class TestLayoutBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final WebView appInstructionsWebview;

  @NonNull
  public final TextView noInstructionsTextview;

  /**
   * Private, so instances come only from bind, which has already checked that both child views
   * exist.
   */
  private TestLayoutBinding(@NonNull LinearLayout rootView,
      @NonNull WebView appInstructionsWebview, @NonNull TextView noInstructionsTextview) {
    this.rootView = rootView;
    this.appInstructionsWebview = appInstructionsWebview;
    this.noInstructionsTextview = noInstructionsTextview;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static TestLayoutBinding inflate(@NonNull LayoutInflater inflater) {
    // With no parent the root is created detached, and nothing is added to a container.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static TestLayoutBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passing parent while keeping attach false lets the inflater build layout params from parent
    // but leaves attaching to the addView below; attachToParent true needs a non-null parent, or
    // addView throws NullPointerException.
    View root = inflater.inflate(R.layout.test_layout, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static TestLayoutBinding bind(@NonNull View rootView) {
    // id holds the first view id that could not be found, for the error message.
    int id;
    // The labelled block lets any failed lookup jump straight to the error path with id still set
    // to the missing view; if the WebView is found but the TextView is not, id is
    // R.id.no_instructions_textview when the block is left.
    missingId: {
      id = R.id.app_instructions_webview;
      WebView appInstructionsWebview = ViewBindings.findChildViewById(rootView, id);
      if (appInstructionsWebview == null) {
        break missingId;
      }

      id = R.id.no_instructions_textview;
      TextView noInstructionsTextview = ViewBindings.findChildViewById(rootView, id);
      if (noInstructionsTextview == null) {
        break missingId;
      }

      // The cast requires the root of test_layout to be a LinearLayout; any other root type throws
      // ClassCastException here.
      return new TestLayoutBinding((LinearLayout) rootView, appInstructionsWebview,
          noInstructionsTextview);
    }
    // getResourceName turns the numeric id into its resource name, so the message names the view
    // instead of a number.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
