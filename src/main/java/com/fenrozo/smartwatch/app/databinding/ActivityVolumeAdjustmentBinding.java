/*
 * Declares the binding for the volume adjustment screen: a card, a radio group with two radio
 * buttons, a confirm button, a text view and the included title bar as a nested
 * IncludeTitleBinding. The inflate overloads inflate the layout resource, and bind wraps an
 * existing view. The concrete subclass sets the seven fields through the protected constructor.
 */
package com.fenrozo.smartwatch.app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.cardview.widget.CardView;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import com.fenrozo.smartwatch.app.R;

/**
 * Data binding for {@code R.layout.activity_volume_adjustment}; ActivityVolumeAdjustmentBindingImpl maps its views.
 */
public abstract class ActivityVolumeAdjustmentBinding extends ViewDataBinding {
  @NonNull
  public final CardView cardVolumeAdjustment;

  /**
   * Bound from the view id rb_modify_volume; the field name is the camel-cased form of that id.
   */
  @NonNull
  public final RadioButton rbModifyVolume;

  @NonNull
  public final RadioButton rbSongSwitching;

  @NonNull
  public final RadioGroup rgVolume;

  @NonNull
  public final Button swipeConfirm;

  /**
   * Nested binding for the included title layout, giving access to the title's own views.
   */
  @NonNull
  public final IncludeTitleBinding toolbar;

  @NonNull
  public final TextView tvSwipeEmpty;

  /**
   * Arguments follow alphabetical field order. rbModifyVolume and rbSongSwitching share a type, so
   * swapping them compiles but crosses the two options.
   */
  protected ActivityVolumeAdjustmentBinding(Object _bindingComponent, View _root, int _localFieldCount, CardView cardVolumeAdjustment, RadioButton rbModifyVolume, RadioButton rbSongSwitching, RadioGroup rgVolume, Button swipeConfirm, IncludeTitleBinding toolbar, TextView tvSwipeEmpty) {
    super(_bindingComponent, _root, _localFieldCount);
    this.cardVolumeAdjustment = cardVolumeAdjustment;
    this.rbModifyVolume = rbModifyVolume;
    this.rbSongSwitching = rbSongSwitching;
    this.rgVolume = rgVolume;
    this.swipeConfirm = swipeConfirm;
    this.toolbar = toolbar;
    this.tvSwipeEmpty = tvSwipeEmpty;
  }

  @NonNull
  public static ActivityVolumeAdjustmentBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root,
      boolean attachToRoot) {
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  /**
   * Takes an explicit component; the three-argument overload forwards here with the default one.
   */
  @NonNull
  @Deprecated
  public static ActivityVolumeAdjustmentBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root,
      boolean attachToRoot, @Nullable Object component) {
    return ViewDataBinding.<ActivityVolumeAdjustmentBinding>inflateInternal(inflater, R.layout.activity_volume_adjustment, root, attachToRoot, component);
  }

  @NonNull
  public static ActivityVolumeAdjustmentBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  /**
   * With a null parent, layout_ attributes on the layout's root element are not applied to the
   * returned view.
   */
  @NonNull
  @Deprecated
  public static ActivityVolumeAdjustmentBinding inflate(@NonNull LayoutInflater inflater, @Nullable Object component) {
    return ViewDataBinding.<ActivityVolumeAdjustmentBinding>inflateInternal(inflater, R.layout.activity_volume_adjustment, null, false, component);
  }

  public static ActivityVolumeAdjustmentBinding bind(@NonNull View view) {
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  /**
   * Casts the library's base ViewDataBinding result to this type for activity_volume_adjustment.
   */
  @Deprecated
  public static ActivityVolumeAdjustmentBinding bind(@NonNull View view, @Nullable Object component) {
    return (ActivityVolumeAdjustmentBinding)bind(component, view, R.layout.activity_volume_adjustment);
  }
}
