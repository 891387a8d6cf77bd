/*
 * Holds final, typed references to the views of the product-information layout and offers static
 * factories that inflate or bind that layout. A subclass finds the views and passes them to the
 * protected constructor, which only stores them. The factories obtain the instance from
 * ViewDataBinding by R.layout.activity_home_product_information and cast it to this type. The
 * short overloads supply DataBindingUtil's default component and delegate to the deprecated
 * overloads, which take the component explicitly.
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
import androidx.databinding.ViewDataBinding;

import com.fenrozo.smartwatch.app.R;

public abstract class ActivityHomeProductInformationBinding extends androidx.databinding.ViewDataBinding {
  /**
   * The device model, software version, Bluetooth MAC and storage entries each have a card, a
   * label TextView and a value TextView, grouped by a shared name prefix.
   */
  @NonNull
  public final androidx.cardview.widget.CardView bluetoothMacCard;

  @NonNull
  public final android.widget.TextView bluetoothMacLabel;

  @NonNull
  public final android.widget.TextView bluetoothMacValue;

  @NonNull
  public final androidx.cardview.widget.CardView deviceModelCard;

  @NonNull
  public final android.widget.TextView deviceModelLabel;

  @NonNull
  public final android.widget.TextView deviceModelValue;

  @NonNull
  public final android.widget.ImageView productImage;

  @NonNull
  public final android.widget.LinearLayout productInfoContainer;

  @NonNull
  public final androidx.cardview.widget.CardView softwareVersionCard;

  @NonNull
  public final android.widget.TextView softwareVersionLabel;

  @NonNull
  public final android.widget.TextView softwareVersionValue;

  @NonNull
  public final androidx.cardview.widget.CardView storageCard;

  @NonNull
  public final android.widget.TextView storageLabel;

  @NonNull
  public final android.widget.TextView storageValue;

  /**
   * Holds the binding of the included title layout, not a plain view. The subclass passes null
   * when that view is absent from the inflated tree.
   */
  @NonNull
  public final com.fenrozo.smartwatch.app.databinding.IncludeTitleBinding toolbar;

  /**
   * Parameters are in alphabetical order of field name; a subclass must supply its views in this
   * exact order, since each is stored unchecked. _localFieldCount goes to ViewDataBinding as the
   * number of observed fields.
   */
  protected ActivityHomeProductInformationBinding(Object _bindingComponent, View _root,
      int _localFieldCount, CardView bluetoothMacCard, TextView bluetoothMacLabel,
      TextView bluetoothMacValue, CardView deviceModelCard,
      TextView deviceModelLabel, TextView deviceModelValue,
      ImageView productImage, LinearLayout productInfoContainer, CardView softwareVersionCard,
      TextView softwareVersionLabel, TextView softwareVersionValue,
      CardView storageCard, TextView storageLabel, TextView storageValue,
      IncludeTitleBinding toolbar) {
    super(_bindingComponent, _root, _localFieldCount);
    this.bluetoothMacCard = bluetoothMacCard;
    this.bluetoothMacLabel = bluetoothMacLabel;
    this.bluetoothMacValue = bluetoothMacValue;
    this.deviceModelCard = deviceModelCard;
    this.deviceModelLabel = deviceModelLabel;
    this.deviceModelValue = deviceModelValue;
    this.productImage = productImage;
    this.productInfoContainer = productInfoContainer;
    this.softwareVersionCard = softwareVersionCard;
    this.softwareVersionLabel = softwareVersionLabel;
    this.softwareVersionValue = softwareVersionValue;
    this.storageCard = storageCard;
    this.storageLabel = storageLabel;
    this.storageValue = storageValue;
    this.toolbar = toolbar;
  }

  public static ActivityHomeProductInformationBinding bind(@NonNull View view) {
    // Binds a view tree already inflated from this layout, using the default component.
    return bind(view, androidx.databinding.DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  public static ActivityHomeProductInformationBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot) {
    // When attachToRoot is true, the layout is added to root; otherwise root only provides layout
    // params. The default component is filled in.
    return inflate(inflater, root, attachToRoot, androidx.databinding.DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  public static ActivityHomeProductInformationBinding bind(@NonNull View view,
      @Nullable Object component) {
    // The cast holds only for a view from activity_home_product_information, because
    // ViewDataBinding resolves the binding by that layout id.
    return (ActivityHomeProductInformationBinding)ViewDataBinding.bind(component, view, R.layout.activity_home_product_information);
  }

  @Deprecated
  @NonNull
  public static ActivityHomeProductInformationBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
    // inflateInternal inflates the layout and returns its binding, cast to this type.
    return (ActivityHomeProductInformationBinding)ViewDataBinding.inflateInternal(inflater, R.layout.activity_home_product_information, root, attachToRoot, component);
  }

  @NonNull
  public static ActivityHomeProductInformationBinding inflate(@NonNull LayoutInflater inflater) {
    // Takes no parent, so the returned tree is detached; the default component is used.
    return inflate(inflater, androidx.databinding.DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  @NonNull
  public static ActivityHomeProductInformationBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable Object component) {
    // A null root with attachToRoot false means the returned root view has no parent and no layout
    // params from one.
    return (ActivityHomeProductInformationBinding)ViewDataBinding.inflateInternal(inflater, R.layout.activity_home_product_information, null, false, component);
  }
}
