/*
 * Declares typed handles for the views of the fragment_mine layout, together with a bindable
 * MineViewModel that the layout can read. The protected constructor fills the final view
 * references once, and a concrete subclass supplies the view model through setViewModel. The
 * inflate overloads create the layout and binding together, and the bind overloads attach to a
 * view that already exists. Overloads without a component argument pass DataBindingUtil's default
 * component.
 */
package com.fenrozo.smartwatch.app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.databinding.Bindable;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import com.fenrozo.smartwatch.app.R;
import com.fenrozo.smartwatch.app.ui.viewmodels.MineViewModel;

import de.hdodenhof.circleimageview.CircleImageView;

public abstract class FragmentMineBinding extends ViewDataBinding {
  @NonNull
  public final ConstraintLayout clMineUserInfo;

  @NonNull
  public final CircleImageView ivUserAvatar;

  @NonNull
  public final ConstraintLayout layoutAboutUs;

  @NonNull
  public final ConstraintLayout layoutAccountSecurity;

  @NonNull
  public final ConstraintLayout layoutAiGuide;

  @NonNull
  public final ConstraintLayout layoutChangePassword;

  @NonNull
  public final ConstraintLayout layoutFeedback;

  @NonNull
  public final ConstraintLayout layoutKeepAliveSettings;

  @NonNull
  public final ConstraintLayout layoutPersonalInfo;

  @NonNull
  public final ImageView mineAboutUs;

  @NonNull
  public final ImageView mineAccountSecurity;

  @NonNull
  public final ImageView mineAiGuide;

  @NonNull
  public final ImageView mineArrowAboutUs;

  @NonNull
  public final ImageView mineArrowAccountSecurity;

  @NonNull
  public final ImageView mineArrowAiGuide;

  @NonNull
  public final ImageView mineArrowChangePassword;

  @NonNull
  public final ImageView mineArrowFeedback;

  @NonNull
  public final ImageView mineArrowKeepAliveSettings;

  @NonNull
  public final ImageView mineArrowPersonalInfo;

  @NonNull
  public final ImageView mineChangePassword;

  @NonNull
  public final ImageView mineFeedback;

  @NonNull
  public final ImageView mineKeepAliveSettings;

  @NonNull
  public final ImageView minePersonalInfo;

  @NonNull
  public final TextView mineUserId;

  @NonNull
  public final TextView mineUserName;

  @Bindable
  protected MineViewModel mViewModel;

  /**
   * Parameters follow the alphabetical order of the fields. Many share ImageView or
   * ConstraintLayout, so a wrong order still compiles but binds the wrong views. The view model is
   * not a parameter and starts out null.
   */
  protected FragmentMineBinding(Object _bindingComponent, View _root, int _localFieldCount,
      ConstraintLayout clMineUserInfo, CircleImageView ivUserAvatar,
      ConstraintLayout layoutAboutUs, ConstraintLayout layoutAccountSecurity,
      ConstraintLayout layoutAiGuide, ConstraintLayout layoutChangePassword,
      ConstraintLayout layoutFeedback, ConstraintLayout layoutKeepAliveSettings,
      ConstraintLayout layoutPersonalInfo, ImageView mineAboutUs, ImageView mineAccountSecurity,
      ImageView mineAiGuide, ImageView mineArrowAboutUs, ImageView mineArrowAccountSecurity,
      ImageView mineArrowAiGuide, ImageView mineArrowChangePassword, ImageView mineArrowFeedback,
      ImageView mineArrowKeepAliveSettings, ImageView mineArrowPersonalInfo,
      ImageView mineChangePassword, ImageView mineFeedback, ImageView mineKeepAliveSettings,
      ImageView minePersonalInfo, TextView mineUserId, TextView mineUserName) {
    // _localFieldCount tells the parent how many observable fields the subclass will watch.
    super(_bindingComponent, _root, _localFieldCount);
    this.clMineUserInfo = clMineUserInfo;
    this.ivUserAvatar = ivUserAvatar;
    this.layoutAboutUs = layoutAboutUs;
    this.layoutAccountSecurity = layoutAccountSecurity;
    this.layoutAiGuide = layoutAiGuide;
    this.layoutChangePassword = layoutChangePassword;
    this.layoutFeedback = layoutFeedback;
    this.layoutKeepAliveSettings = layoutKeepAliveSettings;
    this.layoutPersonalInfo = layoutPersonalInfo;
    this.mineAboutUs = mineAboutUs;
    this.mineAccountSecurity = mineAccountSecurity;
    this.mineAiGuide = mineAiGuide;
    this.mineArrowAboutUs = mineArrowAboutUs;
    this.mineArrowAccountSecurity = mineArrowAccountSecurity;
    this.mineArrowAiGuide = mineArrowAiGuide;
    this.mineArrowChangePassword = mineArrowChangePassword;
    this.mineArrowFeedback = mineArrowFeedback;
    this.mineArrowKeepAliveSettings = mineArrowKeepAliveSettings;
    this.mineArrowPersonalInfo = mineArrowPersonalInfo;
    this.mineChangePassword = mineChangePassword;
    this.mineFeedback = mineFeedback;
    this.mineKeepAliveSettings = mineKeepAliveSettings;
    this.minePersonalInfo = minePersonalInfo;
    this.mineUserId = mineUserId;
    this.mineUserName = mineUserName;
  }

  @NonNull
  public static FragmentMineBinding inflate(@NonNull LayoutInflater inflater) {
    // Inflates without a parent, using the default component.
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static FragmentMineBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable Object component) {
    // Null parent and attachToRoot false: the root view comes back unattached and without layout
    // params from a container.
    return ViewDataBinding.<FragmentMineBinding>inflateInternal(inflater, R.layout.fragment_mine, null, false, component);
  }

  @NonNull
  public static FragmentMineBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot) {
    // Delegates to the four-argument overload with the default component.
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static FragmentMineBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
    // With attachToRoot true the new view is added to root at once; with false, root only supplies
    // layout params.
    return ViewDataBinding.<FragmentMineBinding>inflateInternal(inflater, R.layout.fragment_mine, root, attachToRoot, component);
  }

  public static FragmentMineBinding bind(@NonNull View view) {
    // Delegates to the two-argument bind with the default component.
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  public static FragmentMineBinding bind(@NonNull View view, @Nullable Object component) {
    // Gets the binding for a view already inflated from fragment_mine and casts it to this type.
    return (FragmentMineBinding)bind(component, view, R.layout.fragment_mine);
  }

  @Nullable
  public MineViewModel getViewModel() {
    // Returns the model stored in mViewModel, or null if none has been set; it does not read
    // anything from the layout.
    return mViewModel;
  }

  public abstract void setViewModel(@Nullable MineViewModel viewModel);
}
