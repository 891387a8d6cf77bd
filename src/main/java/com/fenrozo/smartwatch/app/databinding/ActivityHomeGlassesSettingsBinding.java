/*
 * Holds typed references to the views of the glasses settings layout: cards, switches, titles, tip
 * texts, arrow icons, an unbind button, a constraint barrier and the included title bar. The
 * protected constructor takes them in one long list and stores each in a public final field, so
 * every reference is fixed for the binding's lifetime. Instances come only from the static inflate
 * and bind methods, which all resolve against R.layout.activity_home_glasses_settings. The
 * overloads without a component fill in DataBindingUtil's default component and forward to the
 * deprecated overloads that take one explicitly.
 */
package com.fenrozo.smartwatch.app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatButton;
import androidx.appcompat.widget.SwitchCompat;
import androidx.cardview.widget.CardView;
import androidx.constraintlayout.widget.Barrier;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import com.fenrozo.smartwatch.app.R;

public abstract class ActivityHomeGlassesSettingsBinding extends ViewDataBinding {
  /**
   * A ConstraintLayout Barrier draws nothing. Its position tracks the outer edge of the views it
   * references, so hiding or resizing those views moves it and anything constrained to it.
   */
  @NonNull
  public final Barrier barrierAfterSleepVoiceSection;

  @NonNull
  public final AppCompatButton btnUnbind;

  /**
   * This field and the eleven glassesSettingCard fields below share the CardView type, so the
   * compiler cannot catch them being swapped.
   */
  @NonNull
  public final CardView cardVoiceAssistantLanguage;

  @NonNull
  public final CardView glassesSettingCardAntiShake;

  @NonNull
  public final CardView glassesSettingCardClearData;

  @NonNull
  public final CardView glassesSettingCardFactoryReset;

  @NonNull
  public final CardView glassesSettingCardPhotoNoiseReduction;

  @NonNull
  public final CardView glassesSettingCardProductInfo;

  @NonNull
  public final CardView glassesSettingCardSleepMode;

  @NonNull
  public final CardView glassesSettingCardSyncContacts;

  @NonNull
  public final CardView glassesSettingCardSystemUpdate;

  @NonNull
  public final CardView glassesSettingCardVoiceAssistantTimbre;

  @NonNull
  public final CardView glassesSettingCardVoiceLink;

  @NonNull
  public final CardView glassesSettingCardWifi;

  @NonNull
  public final TextView glassesSettingClearData;

  @NonNull
  public final ImageView glassesSettingClearDataArrow;

  @NonNull
  public final TextView glassesSettingFactoryReset;

  @NonNull
  public final ImageView glassesSettingIvFactoryResetArrow;

  @NonNull
  public final TextView glassesSettingProductInfo;

  @NonNull
  public final ImageView glassesSettingProductInfoArrow;

  /**
   * The four SwitchCompat fields carry toggle state through isChecked. Calling setChecked from
   * code also fires any attached OnCheckedChangeListener, so restoring saved state after listeners
   * are attached triggers them.
   */
  @NonNull
  public final SwitchCompat glassesSettingSwitchAntiShake;

  @NonNull
  public final SwitchCompat glassesSettingSwitchPhotoNoiseReduction;

  @NonNull
  public final SwitchCompat glassesSettingSwitchSleepMode;

  @NonNull
  public final SwitchCompat glassesSettingSwitchVoiceLinkPriority;

  @NonNull
  public final TextView glassesSettingSystemUpdate;

  @NonNull
  public final ImageView glassesSettingSystemUpdateArrow;

  /**
   * Typed as plain View, so only View methods such as setVisibility apply without a cast, whatever
   * widget the layout uses.
   */
  @NonNull
  public final View glassesSettingSystemUpdateDot;

  @NonNull
  public final TextView glassesSettingTvSyncContactsSettings;

  @NonNull
  public final TextView glassesSettingWifiStatus;

  @NonNull
  public final TextView glassesSettingWifiTitle;

  @NonNull
  public final ImageView ivSyncContactsArrow;

  @NonNull
  public final ImageView ivWifiArrow;

  /**
   * A nested binding, not a View; getRoot() on it returns the title bar itself.
   */
  @NonNull
  public final IncludeTitleBinding toolbar;

  @NonNull
  public final TextView tvAntiShake;

  @NonNull
  public final TextView tvClearDataTip;

  @NonNull
  public final TextView tvPhotoNoiseReduction;

  @NonNull
  public final TextView tvSleepMode;

  @NonNull
  public final TextView tvSleepModeTip;

  @NonNull
  public final TextView tvSyncContacts;

  @NonNull
  public final TextView tvSyncContactsTip;

  @NonNull
  public final TextView tvVoiceLinkTitle;

  @NonNull
  public final TextView tvWifiPriorityTip;

  @NonNull
  public final TextView tvWifiTip;

  @NonNull
  public final TextView voiceAssistantLanguageSelect;

  @NonNull
  public final TextView voiceAssistantTimbreSelect;

  /**
   * Parameters are in alphabetical order of the field names and are assigned one to one. Many of
   * them share a type (TextView, CardView, ImageView, SwitchCompat), so passing two of them in the
   * wrong order still compiles but leaves fields pointing at the wrong views. The constructor is
   * protected, so only subclasses or this package can call it.
   */
  protected ActivityHomeGlassesSettingsBinding(Object _bindingComponent, View _root,
      int _localFieldCount, Barrier barrierAfterSleepVoiceSection, AppCompatButton btnUnbind,
      CardView cardVoiceAssistantLanguage, CardView glassesSettingCardAntiShake,
      CardView glassesSettingCardClearData, CardView glassesSettingCardFactoryReset,
      CardView glassesSettingCardPhotoNoiseReduction, CardView glassesSettingCardProductInfo,
      CardView glassesSettingCardSleepMode, CardView glassesSettingCardSyncContacts,
      CardView glassesSettingCardSystemUpdate, CardView glassesSettingCardVoiceAssistantTimbre,
      CardView glassesSettingCardVoiceLink, CardView glassesSettingCardWifi,
      TextView glassesSettingClearData, ImageView glassesSettingClearDataArrow,
      TextView glassesSettingFactoryReset, ImageView glassesSettingIvFactoryResetArrow,
      TextView glassesSettingProductInfo, ImageView glassesSettingProductInfoArrow,
      SwitchCompat glassesSettingSwitchAntiShake, SwitchCompat glassesSettingSwitchPhotoNoiseReduction,
      SwitchCompat glassesSettingSwitchSleepMode, SwitchCompat glassesSettingSwitchVoiceLinkPriority,
      TextView glassesSettingSystemUpdate, ImageView glassesSettingSystemUpdateArrow,
      View glassesSettingSystemUpdateDot, TextView glassesSettingTvSyncContactsSettings,
      TextView glassesSettingWifiStatus, TextView glassesSettingWifiTitle,
      ImageView ivSyncContactsArrow, ImageView ivWifiArrow, IncludeTitleBinding toolbar,
      TextView tvAntiShake, TextView tvClearDataTip, TextView tvPhotoNoiseReduction,
      TextView tvSleepMode, TextView tvSleepModeTip, TextView tvSyncContacts,
      TextView tvSyncContactsTip, TextView tvVoiceLinkTitle, TextView tvWifiPriorityTip,
      TextView tvWifiTip, TextView voiceAssistantLanguageSelect,
      TextView voiceAssistantTimbreSelect) {
    // The superclass keeps the component, the root and the observed field count; the fields below
    // are only references into that root's tree.
    super(_bindingComponent, _root, _localFieldCount);
    this.barrierAfterSleepVoiceSection = barrierAfterSleepVoiceSection;
    this.btnUnbind = btnUnbind;
    this.cardVoiceAssistantLanguage = cardVoiceAssistantLanguage;
    this.glassesSettingCardAntiShake = glassesSettingCardAntiShake;
    this.glassesSettingCardClearData = glassesSettingCardClearData;
    this.glassesSettingCardFactoryReset = glassesSettingCardFactoryReset;
    this.glassesSettingCardPhotoNoiseReduction = glassesSettingCardPhotoNoiseReduction;
    this.glassesSettingCardProductInfo = glassesSettingCardProductInfo;
    this.glassesSettingCardSleepMode = glassesSettingCardSleepMode;
    this.glassesSettingCardSyncContacts = glassesSettingCardSyncContacts;
    this.glassesSettingCardSystemUpdate = glassesSettingCardSystemUpdate;
    this.glassesSettingCardVoiceAssistantTimbre = glassesSettingCardVoiceAssistantTimbre;
    this.glassesSettingCardVoiceLink = glassesSettingCardVoiceLink;
    this.glassesSettingCardWifi = glassesSettingCardWifi;
    this.glassesSettingClearData = glassesSettingClearData;
    this.glassesSettingClearDataArrow = glassesSettingClearDataArrow;
    this.glassesSettingFactoryReset = glassesSettingFactoryReset;
    this.glassesSettingIvFactoryResetArrow = glassesSettingIvFactoryResetArrow;
    this.glassesSettingProductInfo = glassesSettingProductInfo;
    this.glassesSettingProductInfoArrow = glassesSettingProductInfoArrow;
    this.glassesSettingSwitchAntiShake = glassesSettingSwitchAntiShake;
    this.glassesSettingSwitchPhotoNoiseReduction = glassesSettingSwitchPhotoNoiseReduction;
    this.glassesSettingSwitchSleepMode = glassesSettingSwitchSleepMode;
    this.glassesSettingSwitchVoiceLinkPriority = glassesSettingSwitchVoiceLinkPriority;
    this.glassesSettingSystemUpdate = glassesSettingSystemUpdate;
    this.glassesSettingSystemUpdateArrow = glassesSettingSystemUpdateArrow;
    this.glassesSettingSystemUpdateDot = glassesSettingSystemUpdateDot;
    this.glassesSettingTvSyncContactsSettings = glassesSettingTvSyncContactsSettings;
    this.glassesSettingWifiStatus = glassesSettingWifiStatus;
    this.glassesSettingWifiTitle = glassesSettingWifiTitle;
    this.ivSyncContactsArrow = ivSyncContactsArrow;
    this.ivWifiArrow = ivWifiArrow;
    this.toolbar = toolbar;
    this.tvAntiShake = tvAntiShake;
    this.tvClearDataTip = tvClearDataTip;
    this.tvPhotoNoiseReduction = tvPhotoNoiseReduction;
    this.tvSleepMode = tvSleepMode;
    this.tvSleepModeTip = tvSleepModeTip;
    this.tvSyncContacts = tvSyncContacts;
    this.tvSyncContactsTip = tvSyncContactsTip;
    this.tvVoiceLinkTitle = tvVoiceLinkTitle;
    this.tvWifiPriorityTip = tvWifiPriorityTip;
    this.tvWifiTip = tvWifiTip;
    this.voiceAssistantLanguageSelect = voiceAssistantLanguageSelect;
    this.voiceAssistantTimbreSelect = voiceAssistantTimbreSelect;
  }

  @NonNull
  public static ActivityHomeGlassesSettingsBinding inflate(@NonNull LayoutInflater inflater) {
    // Forwards with DataBindingUtil's default component, which stays null unless one was set, and
    // with no parent.
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  public static ActivityHomeGlassesSettingsBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot) {
    // Forwards with the default component. When attachToRoot is false, root only shapes the layout
    // parameters.
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static ActivityHomeGlassesSettingsBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
    // Performs the inflation for the overloads above: inflateInternal inflates the layout,
    // attaches it to root only when attachToRoot is true, and returns the binding for it.
    return ViewDataBinding.<ActivityHomeGlassesSettingsBinding>inflateInternal(inflater, R.layout.activity_home_glasses_settings, root, attachToRoot, component);
  }

  @NonNull
  @Deprecated
  public static ActivityHomeGlassesSettingsBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable Object component) {
    // Same as the four-argument form with no parent and no attachment, so the caller adds
    // getRoot() to a container itself.
    return ViewDataBinding.<ActivityHomeGlassesSettingsBinding>inflateInternal(inflater, R.layout.activity_home_glasses_settings, null, false, component);
  }

  public static ActivityHomeGlassesSettingsBinding bind(@NonNull View view) {
    // Binds a tree that was already inflated from this layout, using the default component.
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  public static ActivityHomeGlassesSettingsBinding bind(@NonNull View view,
      @Nullable Object component) {
    // Looks the view up against this layout id and casts the binding the library returns to this
    // type.
    return (ActivityHomeGlassesSettingsBinding)bind(component, view, R.layout.activity_home_glasses_settings);
  }
}
