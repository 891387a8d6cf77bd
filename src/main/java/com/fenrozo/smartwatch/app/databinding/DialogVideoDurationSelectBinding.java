/*
 * Wraps the dialog_video_duration_select layout: a LinearLayout root holding a RadioGroup and six
 * RadioButtons whose ids name durations from 15 seconds to 5 minutes. Both inflate overloads end
 * in bind, and a view inflated elsewhere can be passed to bind directly. bind looks up every child
 * once and keeps the references in final fields, so later code needs no findViewById calls. A
 * layout lacking any of the seven ids fails inside bind, not when a field is first used.
 */
package com.fenrozo.smartwatch.app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.fenrozo.smartwatch.app.R;

/**
 * dialog_video_duration_select.xml 布局的 ViewBinding类
 */
public final class DialogVideoDurationSelectBinding implements ViewBinding {
  /**
   * Held privately and returned through getRoot, whose return type is narrowed to LinearLayout so
   * callers need no cast.
   */
  @NonNull
  private final LinearLayout root;

  @NonNull
  public final RadioButton rb15s;

  @NonNull
  public final RadioButton rb1min;

  @NonNull
  public final RadioButton rb2min;

  @NonNull
  public final RadioButton rb30s;

  @NonNull
  public final RadioButton rb3min;

  @NonNull
  public final RadioButton rb5min;

  /**
   * Found by its own id, just like the buttons; bind does not check that the six buttons sit
   * inside this group.
   */
  @NonNull
  public final RadioGroup rgDuration;

  private DialogVideoDurationSelectBinding(@NonNull LinearLayout root, @NonNull RadioButton rb15s,
      @NonNull RadioButton rb1min, @NonNull RadioButton rb2min, @NonNull RadioButton rb30s,
      @NonNull RadioButton rb3min, @NonNull RadioButton rb5min, @NonNull RadioGroup rgDuration) {
    this.root = root;
    this.rb15s = rb15s;
    this.rb1min = rb1min;
    this.rb2min = rb2min;
    this.rb30s = rb30s;
    this.rb3min = rb3min;
    this.rb5min = rb5min;
    this.rgDuration = rgDuration;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return root;
  }

  @NonNull
  public static DialogVideoDurationSelectBinding inflate(@NonNull LayoutInflater inflater) {
    // A null parent means the root gets no layout params from a container, and nothing is
    // attached.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static DialogVideoDurationSelectBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passing parent lets the inflater build layout params that suit that parent, while false
    // leaves the attach to the explicit addView below; attachToParent true therefore needs a
    // non-null parent.
    View root = inflater.inflate(R.layout.dialog_video_duration_select, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static DialogVideoDurationSelectBinding bind(@NonNull View rootView) {
    // Any missing child view breaks out with its ID for the error message.
    int id;
    missingId: {
      id = R.id.rb_15s;
      // Each id is stored before its lookup, so after a break id holds the first view in this
      // sequence that was not found. For example, with rb_15s present and rb_1min absent, the
      // error names rb_1min and the later ids are never checked.
      RadioButton rb15s = ViewBindings.findChildViewById(rootView, id);
      if (rb15s == null) {
        break missingId;
      }

      id = R.id.rb_1min;
      RadioButton rb1min = ViewBindings.findChildViewById(rootView, id);
      if (rb1min == null) {
        break missingId;
      }

      id = R.id.rb_2min;
      RadioButton rb2min = ViewBindings.findChildViewById(rootView, id);
      if (rb2min == null) {
        break missingId;
      }

      id = R.id.rb_30s;
      RadioButton rb30s = ViewBindings.findChildViewById(rootView, id);
      if (rb30s == null) {
        break missingId;
      }

      id = R.id.rb_3min;
      RadioButton rb3min = ViewBindings.findChildViewById(rootView, id);
      if (rb3min == null) {
        break missingId;
      }

      id = R.id.rb_5min;
      RadioButton rb5min = ViewBindings.findChildViewById(rootView, id);
      if (rb5min == null) {
        break missingId;
      }

      id = R.id.rg_duration;
      RadioGroup rgDuration = ViewBindings.findChildViewById(rootView, id);
      if (rgDuration == null) {
        break missingId;
      }

      // The cast assumes the layout's root element is a LinearLayout; any other root type fails
      // here with a ClassCastException rather than the NullPointerException used for missing
      // children.
      return new DialogVideoDurationSelectBinding((LinearLayout) rootView, rb15s, rb1min, rb2min,
          rb30s, rb3min, rb5min, rgDuration);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
