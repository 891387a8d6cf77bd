/*
 * Holds final, typed references to the views of the photo-style layout and offers static factories
 * that inflate or bind that layout. A subclass looks the views up and hands them to the protected
 * constructor, which only stores them. The factories get the instance from ViewDataBinding using
 * R.layout.activity_home_photo_style and cast it to this type. The short overloads supply
 * DataBindingUtil's default component and delegate to the deprecated overloads, which take a
 * component explicitly.
 */
package com.fenrozo.smartwatch.app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.cardview.widget.CardView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.databinding.ViewDataBinding;

import com.fenrozo.smartwatch.app.R;
import com.fenrozo.smartwatch.app.view.TouchOptimizedSeekBar;

public abstract class ActivityHomePhotoStyleBinding extends androidx.databinding.ViewDataBinding {
  /**
   * Four style options (vivid, bright, sharpness, contrast) each have a card, a check image, a
   * header, a seek-bar container, a TouchOptimizedSeekBar and a value TextView. The fields for one
   * option share that option's word in their names.
   */
  @NonNull
  public final android.widget.ImageView brightCheck;

  @NonNull
  public final androidx.cardview.widget.CardView cardBright;

  @NonNull
  public final androidx.cardview.widget.CardView cardContrast;

  /**
   * The original option has only a card and a check image, with no header, slider or value text.
   */
  @NonNull
  public final androidx.cardview.widget.CardView cardOriginal;

  @NonNull
  public final androidx.cardview.widget.CardView cardSharpness;

  @NonNull
  public final androidx.cardview.widget.CardView cardVivid;

  @NonNull
  public final android.widget.ImageView contrastCheck;

  @NonNull
  public final android.widget.ImageView ivPreview;

  @NonNull
  public final androidx.constraintlayout.widget.ConstraintLayout llBrightHeader;

  @NonNull
  public final android.widget.LinearLayout llBrightSeekbarContainer;

  @NonNull
  public final androidx.constraintlayout.widget.ConstraintLayout llContrastHeader;

  @NonNull
  public final android.widget.LinearLayout llContrastSeekbarContainer;

  @NonNull
  public final androidx.constraintlayout.widget.ConstraintLayout llSharpnessHeader;

  @NonNull
  public final android.widget.LinearLayout llSharpnessSeekbarContainer;

  @NonNull
  public final androidx.constraintlayout.widget.ConstraintLayout llVividHeader;

  @NonNull
  public final android.widget.LinearLayout llVividSeekbarContainer;

  @NonNull
  public final android.widget.ImageView originalCheck;

  @NonNull
  public final com.fenrozo.smartwatch.app.view.TouchOptimizedSeekBar sbBright;

  @NonNull
  public final com.fenrozo.smartwatch.app.view.TouchOptimizedSeekBar sbContrast;

  @NonNull
  public final com.fenrozo.smartwatch.app.view.TouchOptimizedSeekBar sbSharpness;

  @NonNull
  public final com.fenrozo.smartwatch.app.view.TouchOptimizedSeekBar sbVivid;

  @NonNull
  public final android.widget.ImageView sharpnessCheck;

  /**
   * Holds the binding of the included title layout rather than a plain view. The subclass passes
   * null when the toolbar view is missing from the inflated tree.
   */
  @NonNull
  public final com.fenrozo.smartwatch.app.databinding.IncludeTitleBinding toolbar;

  @NonNull
  public final android.widget.TextView tvBrightValue;

  @NonNull
  public final android.widget.TextView tvContrastValue;

  @NonNull
  public final android.widget.TextView tvSharpnessValue;

  @NonNull
  public final android.widget.TextView tvVividValue;

  @NonNull
  public final android.widget.ImageView vividCheck;

  /**
   * Parameters are in alphabetical order of field name, and a subclass must pass its views in
   * exactly this order, because each one is stored without checks. _localFieldCount is handed to
   * ViewDataBinding as the number of observed fields.
   */
  protected ActivityHomePhotoStyleBinding(Object _bindingComponent, View _root,
      int _localFieldCount, ImageView brightCheck, CardView cardBright, CardView cardContrast,
      CardView cardOriginal, CardView cardSharpness, CardView cardVivid, ImageView contrastCheck,
      ImageView ivPreview, ConstraintLayout llBrightHeader, LinearLayout llBrightSeekbarContainer,
      ConstraintLayout llContrastHeader, LinearLayout llContrastSeekbarContainer,
      ConstraintLayout llSharpnessHeader, LinearLayout llSharpnessSeekbarContainer,
      ConstraintLayout llVividHeader, LinearLayout llVividSeekbarContainer, ImageView originalCheck,
      TouchOptimizedSeekBar sbBright, TouchOptimizedSeekBar sbContrast,
      TouchOptimizedSeekBar sbSharpness, TouchOptimizedSeekBar sbVivid, ImageView sharpnessCheck,
      IncludeTitleBinding toolbar, TextView tvBrightValue,
      TextView tvContrastValue, TextView tvSharpnessValue,
      TextView tvVividValue, ImageView vividCheck) {
    super(_bindingComponent, _root, _localFieldCount);
    this.brightCheck = brightCheck;
    this.cardBright = cardBright;
    this.cardContrast = cardContrast;
    this.cardOriginal = cardOriginal;
    this.cardSharpness = cardSharpness;
    this.cardVivid = cardVivid;
    this.contrastCheck = contrastCheck;
    this.ivPreview = ivPreview;
    this.llBrightHeader = llBrightHeader;
    this.llBrightSeekbarContainer = llBrightSeekbarContainer;
    this.llContrastHeader = llContrastHeader;
    this.llContrastSeekbarContainer = llContrastSeekbarContainer;
    this.llSharpnessHeader = llSharpnessHeader;
    this.llSharpnessSeekbarContainer = llSharpnessSeekbarContainer;
    this.llVividHeader = llVividHeader;
    this.llVividSeekbarContainer = llVividSeekbarContainer;
    this.originalCheck = originalCheck;
    this.sbBright = sbBright;
    this.sbContrast = sbContrast;
    this.sbSharpness = sbSharpness;
    this.sbVivid = sbVivid;
    this.sharpnessCheck = sharpnessCheck;
    this.toolbar = toolbar;
    this.tvBrightValue = tvBrightValue;
    this.tvContrastValue = tvContrastValue;
    this.tvSharpnessValue = tvSharpnessValue;
    this.tvVividValue = tvVividValue;
    this.vividCheck = vividCheck;
  }

  public static ActivityHomePhotoStyleBinding bind(@NonNull View view) {
    // Binds a view tree that is already inflated from this layout, using the default component.
    return bind(view, androidx.databinding.DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  public static ActivityHomePhotoStyleBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot) {
    // When attachToRoot is true, the layout is added to root; otherwise root only supplies layout
    // params. Either way, this call delegates with the default component.
    return inflate(inflater, root, attachToRoot, androidx.databinding.DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  public static ActivityHomePhotoStyleBinding bind(@NonNull View view,
      @Nullable Object component) {
    // The cast holds only for a view inflated from activity_home_photo_style, because
    // ViewDataBinding resolves the binding by that layout id.
    return (ActivityHomePhotoStyleBinding)ViewDataBinding.bind(component, view, R.layout.activity_home_photo_style);
  }

  @Deprecated
  @NonNull
  public static ActivityHomePhotoStyleBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
    // inflateInternal inflates the layout and returns its binding, which is cast to this type.
    return (ActivityHomePhotoStyleBinding)ViewDataBinding.inflateInternal(inflater, R.layout.activity_home_photo_style, root, attachToRoot, component);
  }

  @NonNull
  public static ActivityHomePhotoStyleBinding inflate(@NonNull LayoutInflater inflater) {
    // Takes no parent and delegates with the default component, so the resulting tree is detached.
    return inflate(inflater, androidx.databinding.DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  @NonNull
  public static ActivityHomePhotoStyleBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable Object component) {
    // Passes a null root with attachToRoot false, so the returned root view has no parent and gets
    // no layout params from one.
    return (ActivityHomePhotoStyleBinding)ViewDataBinding.inflateInternal(inflater, R.layout.activity_home_photo_style, null, false, component);
  }
}
