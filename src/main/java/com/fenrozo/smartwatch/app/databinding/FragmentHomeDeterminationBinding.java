/*
 * Declares typed handles for the views of the fragment_home_determination layout and the static
 * ways to obtain them. Each public field is a final reference to one view, set once by the
 * protected constructor, which a concrete subclass calls with views it has already located. The
 * inflate overloads create the layout and its binding in one step, while the bind overloads wrap a
 * view that was inflated elsewhere. Every overload without a component argument passes
 * DataBindingUtil's default component.
 */
package com.fenrozo.smartwatch.app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatButton;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.cardview.widget.CardView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;
import androidx.recyclerview.widget.RecyclerView;

import com.fenrozo.smartwatch.app.R;
import com.fenrozo.smartwatch.app.view.RectangleAnimationView;
import com.fenrozo.smartwatch.app.view.SeekBarOptimizedNestedScrollView;

public abstract class FragmentHomeDeterminationBinding extends ViewDataBinding {
  @NonNull
  public final ConstraintLayout batteryLayout;

  @NonNull
  public final AppCompatButton btConnectionBtn;

  @NonNull
  public final AppCompatButton btnHomeNewFilesImport;

  @NonNull
  public final LinearLayout btnNewDevice;

  @NonNull
  public final CardView cardBtConnection;

  @NonNull
  public final CardView cardNewFiles;

  @NonNull
  public final TextView connectionStatus;

  @NonNull
  public final LinearLayout featuresContainer;

  @NonNull
  public final ConstraintLayout headerSection;

  @NonNull
  public final LinearLayout homeBtnMenu;

  @NonNull
  public final LinearLayout homeBtnQuickVoiceWake;

  @NonNull
  public final LinearLayout homeBtnSettings;

  @NonNull
  public final AppCompatTextView homeDeviceName;

  @NonNull
  public final ProgressBar homeImportProgressBar;

  @NonNull
  public final LinearLayout homeImportProgressRow;

  /**
   * Declared with its own scroll view type. The concrete subclass fills it from slot 0, the
   * layout's root.
   */
  @NonNull
  public final SeekBarOptimizedNestedScrollView homeScrollView;

  @NonNull
  public final ImageView icBattery;

  @NonNull
  public final ImageView icBatteryCharge;

  @NonNull
  public final ImageView icBluetooth;

  @NonNull
  public final ImageView icWifi;

  @NonNull
  public final AppCompatImageView ivGlasses;

  @NonNull
  public final RectangleAnimationView rectangleAnimationView;

  @NonNull
  public final RecyclerView rvHomeFeatures;

  @NonNull
  public final LinearLayout statusRow;

  @NonNull
  public final TextView tvBatteryPercent;

  @NonNull
  public final TextView tvHomeImportDetail;

  @NonNull
  public final TextView tvHomeImportPercent;

  @NonNull
  public final TextView tvHomeNewFilesMessage;

  /**
   * Takes the views in alphabetical order of field name, so callers must pass them in exactly this
   * sequence. Many parameters share a type, such as LinearLayout, TextView and ImageView, so a
   * swapped pair still compiles but wires the wrong view to a field.
   */
  protected FragmentHomeDeterminationBinding(Object _bindingComponent, View _root,
      int _localFieldCount, ConstraintLayout batteryLayout, AppCompatButton btConnectionBtn,
      AppCompatButton btnHomeNewFilesImport, LinearLayout btnNewDevice, CardView cardBtConnection,
      CardView cardNewFiles, TextView connectionStatus, LinearLayout featuresContainer,
      ConstraintLayout headerSection, LinearLayout homeBtnMenu, LinearLayout homeBtnQuickVoiceWake,
      LinearLayout homeBtnSettings, AppCompatTextView homeDeviceName,
      ProgressBar homeImportProgressBar, LinearLayout homeImportProgressRow,
      SeekBarOptimizedNestedScrollView homeScrollView, ImageView icBattery,
      ImageView icBatteryCharge, ImageView icBluetooth, ImageView icWifi,
      AppCompatImageView ivGlasses, RectangleAnimationView rectangleAnimationView,
      RecyclerView rvHomeFeatures, LinearLayout statusRow, TextView tvBatteryPercent,
      TextView tvHomeImportDetail, TextView tvHomeImportPercent, TextView tvHomeNewFilesMessage) {
    // _localFieldCount tells the parent how many observable fields the subclass watches; the
    // concrete subclass passes 0.
    super(_bindingComponent, _root, _localFieldCount);
    // The fields are final, so each view reference stays fixed for the life of the binding.
    this.batteryLayout = batteryLayout;
    this.btConnectionBtn = btConnectionBtn;
    this.btnHomeNewFilesImport = btnHomeNewFilesImport;
    this.btnNewDevice = btnNewDevice;
    this.cardBtConnection = cardBtConnection;
    this.cardNewFiles = cardNewFiles;
    this.connectionStatus = connectionStatus;
    this.featuresContainer = featuresContainer;
    this.headerSection = headerSection;
    this.homeBtnMenu = homeBtnMenu;
    this.homeBtnQuickVoiceWake = homeBtnQuickVoiceWake;
    this.homeBtnSettings = homeBtnSettings;
    this.homeDeviceName = homeDeviceName;
    this.homeImportProgressBar = homeImportProgressBar;
    this.homeImportProgressRow = homeImportProgressRow;
    this.homeScrollView = homeScrollView;
    this.icBattery = icBattery;
    this.icBatteryCharge = icBatteryCharge;
    this.icBluetooth = icBluetooth;
    this.icWifi = icWifi;
    this.ivGlasses = ivGlasses;
    this.rectangleAnimationView = rectangleAnimationView;
    this.rvHomeFeatures = rvHomeFeatures;
    this.statusRow = statusRow;
    this.tvBatteryPercent = tvBatteryPercent;
    this.tvHomeImportDetail = tvHomeImportDetail;
    this.tvHomeImportPercent = tvHomeImportPercent;
    this.tvHomeNewFilesMessage = tvHomeNewFilesMessage;
  }

  @NonNull
  public static FragmentHomeDeterminationBinding inflate(@NonNull LayoutInflater inflater) {
    // Shortcut that inflates with no parent, using the default component.
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static FragmentHomeDeterminationBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable Object component) {
    // No parent and attachToRoot false: the new root view comes back unattached and without layout
    // params from any container.
    return ViewDataBinding.<FragmentHomeDeterminationBinding>inflateInternal(inflater, R.layout.fragment_home_determination, null, false, component);
  }

  @NonNull
  public static FragmentHomeDeterminationBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot) {
    // Delegates to the four-argument overload with the default component.
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static FragmentHomeDeterminationBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
    // With attachToRoot true the inflated view is added to root at once; with false, root only
    // supplies layout params.
    return ViewDataBinding.<FragmentHomeDeterminationBinding>inflateInternal(inflater, R.layout.fragment_home_determination, root, attachToRoot, component);
  }

  public static FragmentHomeDeterminationBinding bind(@NonNull View view) {
    // Same as the two-argument bind, with the default component.
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  public static FragmentHomeDeterminationBinding bind(@NonNull View view,
      @Nullable Object component) {
    // Gets the binding for a view already inflated from fragment_home_determination and casts it
    // to this type. The view is expected to be that layout's root.
    return (FragmentHomeDeterminationBinding)bind(component, view, R.layout.fragment_home_determination);
  }
}
