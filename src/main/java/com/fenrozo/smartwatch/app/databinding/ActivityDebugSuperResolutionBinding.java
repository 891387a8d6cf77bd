/*
 * Exposes the seventeen views of the activity_debug_super_resolution layout as typed final fields:
 * four buttons, two image views, a number picker, four seek bars and six labels. Calling code can
 * reach them without looking each one up by id. The static factories either inflate that layout or
 * wrap a view already inflated from it. The short overloads fill in
 * DataBindingUtil.getDefaultComponent() and pass on to the deprecated overloads, which call into
 * ViewDataBinding. The class is abstract and its constructor protected, so each instance comes
 * from a subclass, such as ActivityDebugSuperResolutionBindingImpl, that finds every view and
 * hands it in.
 */
package com.fenrozo.smartwatch.app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.NumberPicker;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import com.fenrozo.smartwatch.app.R;

public abstract class ActivityDebugSuperResolutionBinding extends ViewDataBinding {
  @NonNull
  public final Button btnPickImage;

  @NonNull
  public final Button btnResetParams;

  @NonNull
  public final Button btnRunSr;

  @NonNull
  public final Button btnShareImage;

  @NonNull
  public final ImageView ivOriginal;

  @NonNull
  public final ImageView ivUpscaled;

  @NonNull
  public final NumberPicker npResolution;

  @NonNull
  public final SeekBar sbBrightness;

  @NonNull
  public final SeekBar sbContrast;

  @NonNull
  public final SeekBar sbSaturation;

  @NonNull
  public final SeekBar sbSharpen;

  @NonNull
  public final TextView tvBrightnessTitle;

  @NonNull
  public final TextView tvContrastTitle;

  @NonNull
  public final TextView tvMetrics;

  @NonNull
  public final TextView tvSaturationTitle;

  @NonNull
  public final TextView tvSelectedResolution;

  @NonNull
  public final TextView tvSharpenTitle;

  /**
   * The views arrive already cast to their types. The parameters follow the fields' alphabetical
   * order, not their order in the layout. Four Button and four SeekBar parameters sit side by
   * side, so a subclass that swaps two of them still compiles but wires the wrong view to a field.
   * _localFieldCount goes straight to the superclass as the number of observed fields.
   */
  protected ActivityDebugSuperResolutionBinding(Object _bindingComponent, View _root,
      int _localFieldCount, Button btnPickImage, Button btnResetParams, Button btnRunSr,
      Button btnShareImage, ImageView ivOriginal, ImageView ivUpscaled, NumberPicker npResolution,
      SeekBar sbBrightness, SeekBar sbContrast, SeekBar sbSaturation, SeekBar sbSharpen,
      TextView tvBrightnessTitle, TextView tvContrastTitle, TextView tvMetrics,
      TextView tvSaturationTitle, TextView tvSelectedResolution, TextView tvSharpenTitle) {
    super(_bindingComponent, _root, _localFieldCount);
    this.btnPickImage = btnPickImage;
    this.btnResetParams = btnResetParams;
    this.btnRunSr = btnRunSr;
    this.btnShareImage = btnShareImage;
    this.ivOriginal = ivOriginal;
    this.ivUpscaled = ivUpscaled;
    this.npResolution = npResolution;
    this.sbBrightness = sbBrightness;
    this.sbContrast = sbContrast;
    this.sbSaturation = sbSaturation;
    this.sbSharpen = sbSharpen;
    this.tvBrightnessTitle = tvBrightnessTitle;
    this.tvContrastTitle = tvContrastTitle;
    this.tvMetrics = tvMetrics;
    this.tvSaturationTitle = tvSaturationTitle;
    this.tvSelectedResolution = tvSelectedResolution;
    this.tvSharpenTitle = tvSharpenTitle;
  }

  /**
   * Wraps a view that was already inflated from activity_debug_super_resolution, using the default
   * component.
   */
  public static ActivityDebugSuperResolutionBinding bind(@NonNull View view) {
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  /**
   * When attachToRoot is true, the new tree is added to root. When it is false, root only supplies
   * layout parameters and the caller attaches the returned view itself.
   */
  @NonNull
  public static ActivityDebugSuperResolutionBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot) {
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  public static ActivityDebugSuperResolutionBinding bind(@NonNull View view,
      @Nullable Object component) {
    // The layout id tells ViewDataBinding which binding to build for the view, and the cast
    // narrows the general result to this type.
    return (ActivityDebugSuperResolutionBinding)bind(component, view, R.layout.activity_debug_super_resolution);
  }

  @Deprecated
  @NonNull
  public static ActivityDebugSuperResolutionBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
    // Inflates R.layout.activity_debug_super_resolution and creates its binding in one step
    // through the library.
    return ViewDataBinding.<ActivityDebugSuperResolutionBinding>inflateInternal(inflater, R.layout.activity_debug_super_resolution, root, attachToRoot, component);
  }

  @NonNull
  public static ActivityDebugSuperResolutionBinding inflate(@NonNull LayoutInflater inflater) {
    // Inflates with no parent and no attaching. The root view of the result is then free to be set
    // as content or added anywhere.
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  @NonNull
  public static ActivityDebugSuperResolutionBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable Object component) {
    // Behaves like the four-argument overload with root null and attachToRoot false.
    return ViewDataBinding.<ActivityDebugSuperResolutionBinding>inflateInternal(inflater, R.layout.activity_debug_super_resolution, null, false, component);
  }
}
