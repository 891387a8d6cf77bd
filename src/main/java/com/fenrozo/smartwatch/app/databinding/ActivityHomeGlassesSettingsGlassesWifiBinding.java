/*
 * Declares typed references to the glasses Wi-Fi settings layout's views and the static entry
 * points that create its binding. A subclass passes each view through the protected constructor,
 * which stores it in a final field, and the title bar arrives already wrapped as an
 * IncludeTitleBinding. The inflate and bind overloads without a component fill in
 * DataBindingUtil's default component and forward to the overloads that take one. Those call
 * ViewDataBinding with this layout's R.layout id, which decides the binding class the view is tied
 * to.
 */
package com.fenrozo.smartwatch.app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.SwitchCompat;
import androidx.cardview.widget.CardView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.fenrozo.smartwatch.app.R;

public abstract class ActivityHomeGlassesSettingsGlassesWifiBinding extends ViewDataBinding {
  @NonNull
  public final TextView availableNetworksLabel;

  @NonNull
  public final RecyclerView availableNetworksRecycleView;

  @NonNull
  public final ImageButton connectedInfoButton;

  @NonNull
  public final CardView connectedNetworkCard;

  @NonNull
  public final TextView connectedNetworkLabel;

  @NonNull
  public final ConstraintLayout connectedNetworkLayout;

  @NonNull
  public final TextView connectedNetworkName;

  @NonNull
  public final ImageView connectedSignalIcon;

  @NonNull
  public final CardView manualAddWifiCard;

  @NonNull
  public final TextView manualAddWifiText;

  /**
   * The implementation in this document passes the root view, slot 0, here, so this swipe layout
   * is the outermost view of the screen.
   */
  @NonNull
  public final SwipeRefreshLayout networkSwipeRefreshLayout;

  @NonNull
  public final CardView previouslyConnectedNetworksCard;

  @NonNull
  public final TextView previouslyConnectedNetworksLabel;

  @NonNull
  public final RecyclerView previouslyConnectedNetworksRecyclerView;

  @NonNull
  public final ProgressBar scanningProgressBar;

  @NonNull
  public final ConstraintLayout scanningStatusLayout;

  @NonNull
  public final TextView scanningStatusText;

  /**
   * Holds the included title layout's own binding, not a plain view; the implementation passes
   * null here if no title view was found.
   */
  @NonNull
  public final IncludeTitleBinding toolbar;

  @NonNull
  public final CardView wifiEnableCard;

  @NonNull
  public final SwitchCompat wifiEnableSwitch;

  @NonNull
  public final TextView wifiEnableText;

  /**
   * _localFieldCount tells ViewDataBinding how many observable fields to track; the implementation
   * shown passes 0. Each field is final, so this is the only place a view reference is set.
   */
  protected ActivityHomeGlassesSettingsGlassesWifiBinding(Object _bindingComponent, View _root,
      int _localFieldCount, TextView availableNetworksLabel, RecyclerView availableNetworksRecycleView,
      ImageButton connectedInfoButton, CardView connectedNetworkCard, TextView connectedNetworkLabel,
      ConstraintLayout connectedNetworkLayout, TextView connectedNetworkName,
      ImageView connectedSignalIcon, CardView manualAddWifiCard, TextView manualAddWifiText,
      SwipeRefreshLayout networkSwipeRefreshLayout, CardView previouslyConnectedNetworksCard,
      TextView previouslyConnectedNetworksLabel, RecyclerView previouslyConnectedNetworksRecyclerView,
      ProgressBar scanningProgressBar, ConstraintLayout scanningStatusLayout,
      TextView scanningStatusText, IncludeTitleBinding toolbar, CardView wifiEnableCard,
      SwitchCompat wifiEnableSwitch, TextView wifiEnableText) {
    super(_bindingComponent, _root, _localFieldCount);
    this.availableNetworksLabel = availableNetworksLabel;
    this.availableNetworksRecycleView = availableNetworksRecycleView;
    this.connectedInfoButton = connectedInfoButton;
    this.connectedNetworkCard = connectedNetworkCard;
    this.connectedNetworkLabel = connectedNetworkLabel;
    this.connectedNetworkLayout = connectedNetworkLayout;
    this.connectedNetworkName = connectedNetworkName;
    this.connectedSignalIcon = connectedSignalIcon;
    this.manualAddWifiCard = manualAddWifiCard;
    this.manualAddWifiText = manualAddWifiText;
    this.networkSwipeRefreshLayout = networkSwipeRefreshLayout;
    this.previouslyConnectedNetworksCard = previouslyConnectedNetworksCard;
    this.previouslyConnectedNetworksLabel = previouslyConnectedNetworksLabel;
    this.previouslyConnectedNetworksRecyclerView = previouslyConnectedNetworksRecyclerView;
    this.scanningProgressBar = scanningProgressBar;
    this.scanningStatusLayout = scanningStatusLayout;
    this.scanningStatusText = scanningStatusText;
    this.toolbar = toolbar;
    this.wifiEnableCard = wifiEnableCard;
    this.wifiEnableSwitch = wifiEnableSwitch;
    this.wifiEnableText = wifiEnableText;
  }

  @NonNull
  public static ActivityHomeGlassesSettingsGlassesWifiBinding inflate(
      @NonNull LayoutInflater inflater, @Nullable ViewGroup root, boolean attachToRoot) {
    // Uses the default component so that callers without a DataBindingComponent get the same
    // behaviour as the overload below.
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  public static ActivityHomeGlassesSettingsGlassesWifiBinding inflate(
      @NonNull LayoutInflater inflater) {
    // Forwards to the component overload, which inflates with no parent.
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  @NonNull
  public static ActivityHomeGlassesSettingsGlassesWifiBinding inflate(
      @NonNull LayoutInflater inflater, @Nullable ViewGroup root, boolean attachToRoot,
      @Nullable Object component) {
    // inflateInternal inflates R.layout.activity_home_glasses_settings_glasses_wifi under root and
    // returns its binding; with attachToRoot true the new view is also added to root.
    return ViewDataBinding.<ActivityHomeGlassesSettingsGlassesWifiBinding>inflateInternal(inflater, R.layout.activity_home_glasses_settings_glasses_wifi, root, attachToRoot, component);
  }

  @Deprecated
  @NonNull
  public static ActivityHomeGlassesSettingsGlassesWifiBinding inflate(
      @NonNull LayoutInflater inflater, @Nullable Object component) {
    // With a null parent and attachToRoot false, the returned root view is not added anywhere, so
    // the caller must place it, for example with setContentView.
    return ViewDataBinding.<ActivityHomeGlassesSettingsGlassesWifiBinding>inflateInternal(inflater, R.layout.activity_home_glasses_settings_glasses_wifi, null, false, component);
  }

  public static ActivityHomeGlassesSettingsGlassesWifiBinding bind(@NonNull View view) {
    // Binds an already inflated view, using the default component.
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  public static ActivityHomeGlassesSettingsGlassesWifiBinding bind(@NonNull View view,
      @Nullable Object component) {
    // The cast relies on the layout id resolving to this class; view must be the root of this
    // layout.
    return (ActivityHomeGlassesSettingsGlassesWifiBinding)bind(component, view, R.layout.activity_home_glasses_settings_glasses_wifi);
  }
}
