/*
 * Binds the drives_item layout, a RelativeLayout holding three TextViews (adress, name, rssi) and
 * two ImageViews. Unlike the dialog bindings, its root type is RelativeLayout, both in getRoot and
 * in the cast inside bind. Creation runs through inflate or bind. bind requires all five ids and
 * reports the first missing one by resource name.
 */
package com.fenrozo.smartwatch.app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.fenrozo.smartwatch.app.R;

/**
 * drives_item.xml 列表项布局的 ViewBinding类
 */
public final class DrivesItemBinding implements ViewBinding {
  /**
   * Typed as RelativeLayout so getRoot returns it without a cast; the cast in bind enforces this
   * type.
   */
  @NonNull
  private final RelativeLayout root;

  @NonNull
  public final TextView adress;

  @NonNull
  public final ImageView imageShow;

  @NonNull
  public final ImageView ivMore;

  @NonNull
  public final TextView name;

  @NonNull
  public final TextView rssi;

  private DrivesItemBinding(@NonNull RelativeLayout root, @NonNull TextView adress,
      @NonNull ImageView imageShow, @NonNull ImageView ivMore, @NonNull TextView name,
      @NonNull TextView rssi) {
    this.root = root;
    this.adress = adress;
    this.imageShow = imageShow;
    this.ivMore = ivMore;
    this.name = name;
    this.rssi = rssi;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return root;
  }

  @NonNull
  public static DrivesItemBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static DrivesItemBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Supplying parent gives the item layout params that match its container; attachToParent true
    // needs a non-null parent, since addView is called on it.
    View root = inflater.inflate(R.layout.drives_item, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static DrivesItemBinding bind(@NonNull View rootView) {
    // Any missing child view breaks out with its ID for the error message.
    int id;
    missingId: {
      // The lookups run in field order: adress, image_show, iv_more, name, rssi. A layout missing
      // name and rssi therefore reports only name.
      id = R.id.adress;
      TextView adress = ViewBindings.findChildViewById(rootView, id);
      if (adress == null) {
        break missingId;
      }

      id = R.id.image_show;
      ImageView imageShow = ViewBindings.findChildViewById(rootView, id);
      if (imageShow == null) {
        break missingId;
      }

      id = R.id.iv_more;
      ImageView ivMore = ViewBindings.findChildViewById(rootView, id);
      if (ivMore == null) {
        break missingId;
      }

      id = R.id.name;
      TextView name = ViewBindings.findChildViewById(rootView, id);
      if (name == null) {
        break missingId;
      }

      id = R.id.rssi;
      TextView rssi = ViewBindings.findChildViewById(rootView, id);
      if (rssi == null) {
        break missingId;
      }

      // A root of any other type than RelativeLayout fails this cast with a ClassCastException
      // after all five lookups have succeeded.
      return new DrivesItemBinding((RelativeLayout) rootView, adress, imageShow, ivMore, name,
          rssi);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
