/*
 * Holds final, typed references to the debug home screen's views: 25 buttons, a MaterialCardView,
 * a LinearLayout and two TextViews, 29 fields in all. Callers reach the layout only through the
 * static inflate and bind methods. Each of those ends in a ViewDataBinding call with
 * R.layout.activity_debug_main, and the library then builds the concrete binding, whose
 * constructor sets every field once. The deprecated overloads differ from the others only in
 * taking a component argument.
 */
package com.fenrozo.smartwatch.app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import com.fenrozo.smartwatch.app.R;
import com.google.android.material.card.MaterialCardView;

/**
 * Data binding for {@code R.layout.activity_debug_main}; ActivityDebugMainBindingImpl maps its views.
 */
public abstract class ActivityDebugMainBinding extends ViewDataBinding {
  /**
   * The fields are in alphabetical order of their names, which is also the constructor's parameter
   * order. Each is final and assigned exactly once.
   */
  @NonNull
  public final Button btnAiGlassesDebug;

  @NonNull
  public final Button btnAiGuideGithubHome;

  @NonNull
  public final Button btnBatteryDebug;

  @NonNull
  public final Button btnBluetoothDebug;

  @NonNull
  public final Button btnBluetoothScan;

  @NonNull
  public final Button btnClearAppCache;

  @NonNull
  public final Button btnDashScopeAsrDebug;

  @NonNull
  public final Button btnDashScopeTranslateDebug;

  @NonNull
  public final Button btnDashScopeVisionDebug;

  @NonNull
  public final Button btnDashScopeVoiceChatDebug;

  @NonNull
  public final Button btnDashScopeWanxEditDebug;

  @NonNull
  public final Button btnDatabaseDebug;

  @NonNull
  public final Button btnDebugSettings;

  @NonNull
  public final Button btnFileTransferDebug;

  @NonNull
  public final Button btnFtpDebug;

  @NonNull
  public final Button btnLogDebug;

  @NonNull
  public final Button btnMultimodalLiteDebug;

  @NonNull
  public final Button btnNetworkDebug;

  @NonNull
  public final Button btnProductImageDebug;

  @NonNull
  public final Button btnServerDebug;

  @NonNull
  public final Button btnSuperResolutionDebug;

  @NonNull
  public final Button btnSystemDebug;

  @NonNull
  public final Button btnToggleAdvancedMode;

  @NonNull
  public final Button btnWatchDebug;

  @NonNull
  public final Button btnWifiDebug;

  /**
   * Typed as the Material card class rather than a plain view, so callers can use card methods
   * without casting. The subclass casts slot 1 to this type, so the layout must use that class.
   */
  @NonNull
  public final MaterialCardView cardAdvancedMode;

  /**
   * Typed as LinearLayout, so the subclass's cast of slot 5 fails if the layout declares another
   * container type.
   */
  @NonNull
  public final LinearLayout layoutAdvancedFeatures;

  @NonNull
  public final TextView tvDebugModeDesc;

  @NonNull
  public final TextView tvDebugModeTitle;

  /**
   * _localFieldCount passes straight to ViewDataBinding. The views must come in field order
   * because the concrete binding passes them by position. Since 25 parameters are Button, swapping
   * two of them would compile and silently wire the wrong button.
   */
  protected ActivityDebugMainBinding(Object _bindingComponent, View _root, int _localFieldCount, Button btnAiGlassesDebug, Button btnAiGuideGithubHome, Button btnBatteryDebug, Button btnBluetoothDebug, Button btnBluetoothScan, Button btnClearAppCache, Button btnDashScopeAsrDebug, Button btnDashScopeTranslateDebug, Button btnDashScopeVisionDebug, Button btnDashScopeVoiceChatDebug, Button btnDashScopeWanxEditDebug, Button btnDatabaseDebug, Button btnDebugSettings, Button btnFileTransferDebug, Button btnFtpDebug, Button btnLogDebug, Button btnMultimodalLiteDebug, Button btnNetworkDebug, Button btnProductImageDebug, Button btnServerDebug, Button btnSuperResolutionDebug, Button btnSystemDebug, Button btnToggleAdvancedMode, Button btnWatchDebug, Button btnWifiDebug, MaterialCardView cardAdvancedMode, LinearLayout layoutAdvancedFeatures, TextView tvDebugModeDesc, TextView tvDebugModeTitle) {
    super(_bindingComponent, _root, _localFieldCount);
    this.btnAiGlassesDebug = btnAiGlassesDebug;
    this.btnAiGuideGithubHome = btnAiGuideGithubHome;
    this.btnBatteryDebug = btnBatteryDebug;
    this.btnBluetoothDebug = btnBluetoothDebug;
    this.btnBluetoothScan = btnBluetoothScan;
    this.btnClearAppCache = btnClearAppCache;
    this.btnDashScopeAsrDebug = btnDashScopeAsrDebug;
    this.btnDashScopeTranslateDebug = btnDashScopeTranslateDebug;
    this.btnDashScopeVisionDebug = btnDashScopeVisionDebug;
    this.btnDashScopeVoiceChatDebug = btnDashScopeVoiceChatDebug;
    this.btnDashScopeWanxEditDebug = btnDashScopeWanxEditDebug;
    this.btnDatabaseDebug = btnDatabaseDebug;
    this.btnDebugSettings = btnDebugSettings;
    this.btnFileTransferDebug = btnFileTransferDebug;
    this.btnFtpDebug = btnFtpDebug;
    this.btnLogDebug = btnLogDebug;
    this.btnMultimodalLiteDebug = btnMultimodalLiteDebug;
    this.btnNetworkDebug = btnNetworkDebug;
    this.btnProductImageDebug = btnProductImageDebug;
    this.btnServerDebug = btnServerDebug;
    this.btnSuperResolutionDebug = btnSuperResolutionDebug;
    this.btnSystemDebug = btnSystemDebug;
    this.btnToggleAdvancedMode = btnToggleAdvancedMode;
    this.btnWatchDebug = btnWatchDebug;
    this.btnWifiDebug = btnWifiDebug;
    this.cardAdvancedMode = cardAdvancedMode;
    this.layoutAdvancedFeatures = layoutAdvancedFeatures;
    this.tvDebugModeDesc = tvDebugModeDesc;
    this.tvDebugModeTitle = tvDebugModeTitle;
  }

  /**
   * With attachToRoot true, the inflated tree is added to root; with false, root only supplies
   * layout parameters. The component comes from DataBindingUtil's default.
   */
  @NonNull
  public static ActivityDebugMainBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root,
      boolean attachToRoot) {
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  /**
   * Deprecated form taking the component as Object. inflateInternal inflates
   * R.layout.activity_debug_main through DataBindingUtil and returns the binding created for it.
   */
  @NonNull
  @Deprecated
  public static ActivityDebugMainBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root,
      boolean attachToRoot, @Nullable Object component) {
    return ViewDataBinding.<ActivityDebugMainBinding>inflateInternal(inflater, R.layout.activity_debug_main, root, attachToRoot, component);
  }

  /**
   * No parent and no attaching: the caller places getRoot() itself, for example with
   * setContentView.
   */
  @NonNull
  public static ActivityDebugMainBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  /**
   * Passes null as the parent and false for attaching, so no parent's layout parameters apply to
   * the root.
   */
  @NonNull
  @Deprecated
  public static ActivityDebugMainBinding inflate(@NonNull LayoutInflater inflater, @Nullable Object component) {
    return ViewDataBinding.<ActivityDebugMainBinding>inflateInternal(inflater, R.layout.activity_debug_main, null, false, component);
  }

  /**
   * Binds an existing view tree instead of inflating a new one, using the default component.
   */
  public static ActivityDebugMainBinding bind(@NonNull View view) {
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  /**
   * Casts to this abstract type. The object is the binding the library builds for the
   * activity_debug_main layout id, so the view must come from that layout.
   */
  @Deprecated
  public static ActivityDebugMainBinding bind(@NonNull View view, @Nullable Object component) {
    return (ActivityDebugMainBinding)bind(component, view, R.layout.activity_debug_main);
  }
}
