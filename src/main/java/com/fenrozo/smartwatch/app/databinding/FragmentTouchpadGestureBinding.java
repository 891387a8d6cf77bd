/*
 * Exposes the views of the fragment_touchpad_gesture layout as final fields and offers static
 * factories that either inflate that layout or wrap a view already inflated from it. Each overload
 * without a component argument forwards to its deprecated twin with
 * DataBindingUtil.getDefaultComponent(). The inflate overloads then call
 * ViewDataBinding.inflateInternal with the layout ID, and bind calls ViewDataBinding.bind. The
 * concrete object returned is the subclass the data binding library registers for this layout, and
 * its constructor supplies every view reference stored here. The fields are assigned once in the
 * constructor and never change afterwards.
 */
package com.fenrozo.smartwatch.app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.cardview.widget.CardView;
import androidx.core.widget.NestedScrollView;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;
import androidx.recyclerview.widget.RecyclerView;

import com.fenrozo.smartwatch.app.R;

public abstract class FragmentTouchpadGestureBinding extends ViewDataBinding {
  @NonNull
  public final TextView callStatusTitle;

  @NonNull
  public final TextView callTitle;

  @NonNull
  public final ImageView deviceImage;

  @NonNull
  public final CardView doubleClickAnswer;

  @NonNull
  public final CardView doubleClickEndCall;

  @NonNull
  public final CardView doubleClickPlayPause;

  @NonNull
  public final CardView longPressAI;

  @NonNull
  public final CardView longPressReject;

  @NonNull
  public final TextView mediaControlTitle;

  @NonNull
  public final RecyclerView rvDynamicGestures;

  @NonNull
  public final CardView slideVolumeControl;

  @NonNull
  public final NestedScrollView staticGestureContent;

  @NonNull
  public final ImageView swipeChevron;

  @NonNull
  public final TextView swipeText;

  @NonNull
  public final CardView tripleClickNextTrack;

  @NonNull
  public final TextView tvTouchMappingEmpty;

  @NonNull
  public final TextView volumeHint;

  /**
   * The view parameters are in alphabetical order by field name, not in layout order, so a
   * subclass must pass its views in exactly this order or the wrong view lands in a field.
   * _localFieldCount goes straight to ViewDataBinding and is the number of observable fields the
   * subclass tracks.
   */
  protected FragmentTouchpadGestureBinding(Object _bindingComponent, View _root,
      int _localFieldCount, TextView callStatusTitle, TextView callTitle, ImageView deviceImage,
      CardView doubleClickAnswer, CardView doubleClickEndCall, CardView doubleClickPlayPause,
      CardView longPressAI, CardView longPressReject, TextView mediaControlTitle,
      RecyclerView rvDynamicGestures, CardView slideVolumeControl,
      NestedScrollView staticGestureContent, ImageView swipeChevron, TextView swipeText,
      CardView tripleClickNextTrack, TextView tvTouchMappingEmpty, TextView volumeHint) {
    super(_bindingComponent, _root, _localFieldCount);
    this.callStatusTitle = callStatusTitle;
    this.callTitle = callTitle;
    this.deviceImage = deviceImage;
    this.doubleClickAnswer = doubleClickAnswer;
    this.doubleClickEndCall = doubleClickEndCall;
    this.doubleClickPlayPause = doubleClickPlayPause;
    this.longPressAI = longPressAI;
    this.longPressReject = longPressReject;
    this.mediaControlTitle = mediaControlTitle;
    this.rvDynamicGestures = rvDynamicGestures;
    this.slideVolumeControl = slideVolumeControl;
    this.staticGestureContent = staticGestureContent;
    this.swipeChevron = swipeChevron;
    this.swipeText = swipeText;
    this.tripleClickNextTrack = tripleClickNextTrack;
    this.tvTouchMappingEmpty = tvTouchMappingEmpty;
    this.volumeHint = volumeHint;
  }

  @NonNull
  public static FragmentTouchpadGestureBinding inflate(@NonNull LayoutInflater inflater) {
    // Goes through the two-argument overload, which inflates with a null root and attachToRoot
    // false.
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  @NonNull
  public static FragmentTouchpadGestureBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable Object bindingComponent) {
    // With a null root and attachToRoot false, the inflated tree has no parent and no layout
    // params from a container, so the caller must add getRoot() to a view group itself.
    return ViewDataBinding.<FragmentTouchpadGestureBinding>inflateInternal(inflater, R.layout.fragment_touchpad_gesture, null, false, bindingComponent);
  }

  @NonNull
  public static FragmentTouchpadGestureBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot) {
    // Same as the four-argument overload, using the default binding component.
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  @NonNull
  public static FragmentTouchpadGestureBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot,
      @Nullable Object bindingComponent) {
    // When root is given, it supplies layout params to the inflated tree. The tree is added to
    // root only when attachToRoot is true.
    return ViewDataBinding.<FragmentTouchpadGestureBinding>inflateInternal(inflater, R.layout.fragment_touchpad_gesture, root, attachToRoot, bindingComponent);
  }

  public static FragmentTouchpadGestureBinding bind(@NonNull View view) {
    // Wraps an existing view hierarchy instead of inflating a new one, using the default
    // component.
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  public static FragmentTouchpadGestureBinding bind(@NonNull View view,
      @Nullable Object bindingComponent) {
    // ViewDataBinding.bind looks up the binding class registered for
    // R.layout.fragment_touchpad_gesture. The cast relies on the view having come from that
    // layout.
    return (FragmentTouchpadGestureBinding)bind(bindingComponent, view, R.layout.fragment_touchpad_gesture);
  }
}
