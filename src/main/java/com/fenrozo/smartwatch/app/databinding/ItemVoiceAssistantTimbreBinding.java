/*
 * Declares the typed fields and entry points for the voice assistant timbre item: an avatar image,
 * a check image, a title text, a background view and a LinearLayout root. Every inflate overload
 * ends in ViewDataBinding.inflateInternal with the item layout ID. The bind overloads have the
 * data binding library resolve the concrete binding for a view, and the overloads without a
 * component fill in DataBindingUtil.getDefaultComponent(). Being abstract, the class only stores
 * views that a subclass constructor has already resolved.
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
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import com.google.android.material.imageview.ShapeableImageView;
import com.fenrozo.smartwatch.app.R;

public abstract class ItemVoiceAssistantTimbreBinding extends ViewDataBinding {
  @NonNull
  public final ShapeableImageView imgAvatar;

  @NonNull
  public final ImageView imgCheck;

  @NonNull
  public final LinearLayout layoutRoot;

  @NonNull
  public final TextView tvTitle;

  @NonNull
  public final View viewItemBg;

  protected ItemVoiceAssistantTimbreBinding(Object _bindingComponent, View _root,
      int _localFieldCount, ShapeableImageView imgAvatar, ImageView imgCheck,
      LinearLayout layoutRoot, TextView tvTitle, View viewItemBg) {
    super(_bindingComponent, _root, _localFieldCount);
    this.imgAvatar = imgAvatar;
    this.imgCheck = imgCheck;
    this.layoutRoot = layoutRoot;
    this.tvTitle = tvTitle;
    this.viewItemBg = viewItemBg;
  }

  @NonNull
  public static ItemVoiceAssistantTimbreBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  public static ItemVoiceAssistantTimbreBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot) {
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static ItemVoiceAssistantTimbreBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
    // root and attachToRoot are passed through unchanged, so attaching follows the usual
    // LayoutInflater rules for the item layout.
    return ViewDataBinding.<ItemVoiceAssistantTimbreBinding>inflateInternal(inflater, R.layout.item_voice_assistant_timbre, root, attachToRoot, component);
  }

  @NonNull
  @Deprecated
  public static ItemVoiceAssistantTimbreBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable Object component) {
    // No parent is given, so the root's layout_ attributes produce no layout params until it is
    // added to a parent.
    return ViewDataBinding.<ItemVoiceAssistantTimbreBinding>inflateInternal(inflater, R.layout.item_voice_assistant_timbre, null, false, component);
  }

  public static ItemVoiceAssistantTimbreBinding bind(@NonNull View view) {
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  public static ItemVoiceAssistantTimbreBinding bind(@NonNull View view,
      @Nullable Object component) {
    // The view must be the root of an item_voice_assistant_timbre layout, because the layout ID
    // tells the library which binding to create; the result is then cast to this type.
    return (ItemVoiceAssistantTimbreBinding)bind(component, view, R.layout.item_voice_assistant_timbre);
  }
}
