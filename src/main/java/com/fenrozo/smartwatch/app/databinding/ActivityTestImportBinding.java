/*
 * Holds typed references to the test-import layout using plain view binding, which has no
 * variables, dirty flags or rebind cycle. inflate creates the view tree from
 * R.layout.activity_test_import and passes it to bind. bind looks up each of eight required child
 * views by id and calls the private constructor only when all of them are present. When any view
 * is absent, bind throws instead of returning a partial binding. getRoot returns the LinearLayout
 * that bind received.
 */
package com.fenrozo.smartwatch.app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.fenrozo.smartwatch.app.R;

public final class ActivityTestImportBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final Button btnClearLog;

  @NonNull
  public final Button btnQueryCount;

  @NonNull
  public final Button btnStartImport;

  @NonNull
  public final ProgressBar progressBar;

  @NonNull
  public final TextView tvFtpStatus;

  @NonNull
  public final TextView tvLog;

  @NonNull
  public final TextView tvProgress;

  @NonNull
  public final TextView tvStatus;

  /**
   * Private, so bind is the only way to build an instance, and only after every view has been
   * found.
   */
  private ActivityTestImportBinding(@NonNull LinearLayout rootView, @NonNull Button btnClearLog,
      @NonNull Button btnQueryCount, @NonNull Button btnStartImport,
      @NonNull ProgressBar progressBar, @NonNull TextView tvFtpStatus, @NonNull TextView tvLog,
      @NonNull TextView tvProgress, @NonNull TextView tvStatus) {
    this.rootView = rootView;
    this.btnClearLog = btnClearLog;
    this.btnQueryCount = btnQueryCount;
    this.btnStartImport = btnStartImport;
    this.progressBar = progressBar;
    this.tvFtpStatus = tvFtpStatus;
    this.tvLog = tvLog;
    this.tvProgress = tvProgress;
    this.tvStatus = tvStatus;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityTestImportBinding inflate(@NonNull LayoutInflater inflater) {
    // Inflates with no parent and without attaching; the caller places getRoot() itself.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityTestImportBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The tree is always inflated with attachToRoot false so that bind receives the inflated root
    // itself. When attachToParent is true, parent must be non-null or the addView call throws a
    // NullPointerException.
    View root = inflater.inflate(R.layout.activity_test_import, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityTestImportBinding bind(@NonNull View rootView) {
    // Holds the id currently being looked up, so after a break it names the view that was not
    // found.
    int id;
    // A labelled block: each failed lookup breaks to the error path after it, and reaching the
    // return means all eight lookups succeeded.
    missingId: {
      id = R.id.btnClearLog;
      // Searches the children of rootView for the id. A null result triggers the missing-view
      // path.
      Button btnClearLog = ViewBindings.findChildViewById(rootView, id);
      if (btnClearLog == null) {
        break missingId;
      }

      id = R.id.btnQueryCount;
      Button btnQueryCount = ViewBindings.findChildViewById(rootView, id);
      if (btnQueryCount == null) {
        break missingId;
      }

      id = R.id.btnStartImport;
      Button btnStartImport = ViewBindings.findChildViewById(rootView, id);
      if (btnStartImport == null) {
        break missingId;
      }

      id = R.id.progressBar;
      ProgressBar progressBar = ViewBindings.findChildViewById(rootView, id);
      if (progressBar == null) {
        break missingId;
      }

      id = R.id.tvFtpStatus;
      TextView tvFtpStatus = ViewBindings.findChildViewById(rootView, id);
      if (tvFtpStatus == null) {
        break missingId;
      }

      id = R.id.tvLog;
      TextView tvLog = ViewBindings.findChildViewById(rootView, id);
      if (tvLog == null) {
        break missingId;
      }

      id = R.id.tvProgress;
      TextView tvProgress = ViewBindings.findChildViewById(rootView, id);
      if (tvProgress == null) {
        break missingId;
      }

      id = R.id.tvStatus;
      TextView tvStatus = ViewBindings.findChildViewById(rootView, id);
      if (tvStatus == null) {
        break missingId;
      }

      // The views are passed in the same order as the constructor's parameters.
      return new ActivityTestImportBinding((LinearLayout) rootView, btnClearLog, btnQueryCount,
          btnStartImport, progressBar, tvFtpStatus, tvLog, tvProgress, tvStatus);
    }
    // Converts the numeric id into its resource name, of the form package:id/entry, so the message
    // names the layout view that was not found.
    String missingId = rootView.getResources().getResourceName(id);
    // Failing here keeps callers from ever holding a binding with null fields.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
