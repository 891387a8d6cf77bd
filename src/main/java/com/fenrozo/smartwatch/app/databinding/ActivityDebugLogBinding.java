/*
 * Declares final, typed references to the log debug screen's seven buttons and its info text, plus
 * the static entry points that inflate or wrap that layout. Every inflate and bind overload ends
 * in a ViewDataBinding call with R.layout.activity_debug_log. The data binding library uses that
 * id to build the concrete binding, whose constructor fills each field exactly once.
 */
package com.fenrozo.smartwatch.app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import com.fenrozo.smartwatch.app.R;

/**
 * Data binding for {@code R.layout.activity_debug_log}; ActivityDebugLogBindingImpl maps its views.
 */
public abstract class ActivityDebugLogBinding extends ViewDataBinding {
  /**
   * Each field is final and assigned once by the constructor, so a binding keeps pointing at the
   * views it was built with.
   */
  @NonNull
  public final Button btnClearLogs;

  @NonNull
  public final Button btnExportAiVoice;

  @NonNull
  public final Button btnExportAll;

  @NonNull
  public final Button btnExportCurrent;

  @NonNull
  public final Button btnExportRecent;

  @NonNull
  public final Button btnExportTtsAudio;

  @NonNull
  public final Button btnRefresh;

  @NonNull
  public final TextView tvLogInfo;

  /**
   * _localFieldCount passes straight to ViewDataBinding. The views arrive in the alphabetical
   * order of the field names, and a subclass supplies them by position. Swapping two Button
   * arguments would still compile but would wire the wrong view to a field.
   */
  protected ActivityDebugLogBinding(Object _bindingComponent, View _root, int _localFieldCount, Button btnClearLogs, Button btnExportAiVoice, Button btnExportAll, Button btnExportCurrent, Button btnExportRecent, Button btnExportTtsAudio, Button btnRefresh, TextView tvLogInfo) {
    super(_bindingComponent, _root, _localFieldCount);
    this.btnClearLogs = btnClearLogs;
    this.btnExportAiVoice = btnExportAiVoice;
    this.btnExportAll = btnExportAll;
    this.btnExportCurrent = btnExportCurrent;
    this.btnExportRecent = btnExportRecent;
    this.btnExportTtsAudio = btnExportTtsAudio;
    this.btnRefresh = btnRefresh;
    this.tvLogInfo = tvLogInfo;
  }

  /**
   * Uses the default component registered with DataBindingUtil. With attachToRoot true, the
   * inflated tree is added to root; with false, root only supplies layout parameters.
   */
  @NonNull
  public static ActivityDebugLogBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root,
      boolean attachToRoot) {
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static ActivityDebugLogBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root,
      boolean attachToRoot, @Nullable Object component) {
    return ViewDataBinding.<ActivityDebugLogBinding>inflateInternal(inflater, R.layout.activity_debug_log, root, attachToRoot, component);
  }

  /**
   * Inflates with no parent and without attaching, so the caller places getRoot() itself, for
   * example with setContentView.
   */
  @NonNull
  public static ActivityDebugLogBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static ActivityDebugLogBinding inflate(@NonNull LayoutInflater inflater, @Nullable Object component) {
    return ViewDataBinding.<ActivityDebugLogBinding>inflateInternal(inflater, R.layout.activity_debug_log, null, false, component);
  }

  /**
   * Wraps a view tree that is already inflated instead of inflating a new one. The cast assumes
   * the view came from activity_debug_log.
   */
  public static ActivityDebugLogBinding bind(@NonNull View view) {
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  /**
   * The deprecated overloads take the component as a plain Object and pass it through unchanged.
   */
  @Deprecated
  public static ActivityDebugLogBinding bind(@NonNull View view, @Nullable Object component) {
    return (ActivityDebugLogBinding)bind(component, view, R.layout.activity_debug_log);
  }
}
