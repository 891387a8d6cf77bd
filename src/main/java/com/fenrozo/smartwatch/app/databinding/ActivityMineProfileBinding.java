/*
 * Declares the profile screen's views as public final fields, plus the static ways to create the
 * binding. These are rows for avatar, nickname, gender, birthday and logout, the text views
 * showing those values, the avatar image, the logout button and the included title binding. The
 * inflate overloads without a component use the default one and reach inflateInternal with
 * activity_mine_profile, and bind wraps a view inflated elsewhere. Each field is set once, in the
 * protected constructor, from views the subclass has mapped.
 */
package com.fenrozo.smartwatch.app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import com.fenrozo.smartwatch.app.R;
import de.hdodenhof.circleimageview.CircleImageView;

/**
 * Data binding for {@code R.layout.activity_mine_profile}; ActivityMineProfileBindingImpl maps its views.
 */
public abstract class ActivityMineProfileBinding extends ViewDataBinding {
  @NonNull
  public final Button btnLogout;

  /**
   * Typed as CircleImageView so callers can use it without a cast.
   */
  @NonNull
  public final CircleImageView ivMineProfileAvatar;

  @NonNull
  public final LinearLayout llAvatarEditing;

  @NonNull
  public final LinearLayout llBirthdayEditing;

  @NonNull
  public final LinearLayout llGenderEditing;

  @NonNull
  public final LinearLayout llLogout;

  @NonNull
  public final LinearLayout llNicknameEditing;

  /**
   * A nested binding for the included title layout; the subclass passes null if that view is
   * missing.
   */
  @NonNull
  public final IncludeTitleBinding toolbar;

  /**
   * tvBirthday, tvGender and tvNickname sit inside the matching editing rows in the mapped layout.
   */
  @NonNull
  public final TextView tvBirthday;

  @NonNull
  public final TextView tvGender;

  @NonNull
  public final TextView tvNickname;

  /**
   * Parameters come in field-name order, so btnLogout is first and tvNickname last, whatever slots
   * the subclass reads them from.
   */
  protected ActivityMineProfileBinding(Object _bindingComponent, View _root, int _localFieldCount, Button btnLogout, CircleImageView ivMineProfileAvatar, LinearLayout llAvatarEditing, LinearLayout llBirthdayEditing, LinearLayout llGenderEditing, LinearLayout llLogout, LinearLayout llNicknameEditing, IncludeTitleBinding toolbar, TextView tvBirthday, TextView tvGender, TextView tvNickname) {
    super(_bindingComponent, _root, _localFieldCount);
    this.btnLogout = btnLogout;
    this.ivMineProfileAvatar = ivMineProfileAvatar;
    this.llAvatarEditing = llAvatarEditing;
    this.llBirthdayEditing = llBirthdayEditing;
    this.llGenderEditing = llGenderEditing;
    this.llLogout = llLogout;
    this.llNicknameEditing = llNicknameEditing;
    this.toolbar = toolbar;
    this.tvBirthday = tvBirthday;
    this.tvGender = tvGender;
    this.tvNickname = tvNickname;
  }

  @NonNull
  public static ActivityMineProfileBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root,
      boolean attachToRoot) {
    // Falls back to the default component.
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static ActivityMineProfileBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root,
      boolean attachToRoot, @Nullable Object component) {
    return ViewDataBinding.<ActivityMineProfileBinding>inflateInternal(inflater, R.layout.activity_mine_profile, root, attachToRoot, component);
  }

  @NonNull
  public static ActivityMineProfileBinding inflate(@NonNull LayoutInflater inflater) {
    // Inflates with no parent and without attaching.
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static ActivityMineProfileBinding inflate(@NonNull LayoutInflater inflater, @Nullable Object component) {
    return ViewDataBinding.<ActivityMineProfileBinding>inflateInternal(inflater, R.layout.activity_mine_profile, null, false, component);
  }

  public static ActivityMineProfileBinding bind(@NonNull View view) {
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  public static ActivityMineProfileBinding bind(@NonNull View view, @Nullable Object component) {
    // The cast assumes the view is the root of an inflated activity_mine_profile layout.
    return (ActivityMineProfileBinding)bind(component, view, R.layout.activity_mine_profile);
  }
}
