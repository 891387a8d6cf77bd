/*
 * Declares the binding for the translation language settings screen: the title bar binding and two
 * card-and-text pairs. Static factories inflate that layout or attach to a view already built from
 * it. Every path ends in ViewDataBinding.inflateInternal or ViewDataBinding.bind with the same
 * layout resource. The concrete subclass supplies all five field values once, at construction.
 */
package com.fenrozo.smartwatch.app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.cardview.widget.CardView;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import com.fenrozo.smartwatch.app.R;

public abstract class ActivityHomeVoiceAssistantSimultaneousTranslationLanguageSettingsBinding extends ViewDataBinding {

  /**
   * The included title layout is wrapped in its own binding, so its views are reached through that
   * object.
   */
  @NonNull public final IncludeTitleBinding toolbar;

  @NonNull public final CardView translationLanguagesChinese;

  @NonNull public final TextView translationLanguagesChineseCheck;

  @NonNull public final CardView translationLanguagesEnglish;

  @NonNull public final TextView translationLanguagesEnglishCheck;

  /**
   * Stores the five views in the order given. The subclass passes 0 for _localFieldCount because
   * the layout tracks no observables.
   */
  protected ActivityHomeVoiceAssistantSimultaneousTranslationLanguageSettingsBinding(
      Object _bindingComponent, View _root, int _localFieldCount, IncludeTitleBinding toolbar,
      CardView translationLanguagesChinese, TextView translationLanguagesChineseCheck,
      CardView translationLanguagesEnglish, TextView translationLanguagesEnglishCheck) {
    super(_bindingComponent, _root, _localFieldCount);
    this.toolbar = toolbar;
    this.translationLanguagesChinese = translationLanguagesChinese;
    this.translationLanguagesChineseCheck = translationLanguagesChineseCheck;
    this.translationLanguagesEnglish = translationLanguagesEnglish;
    this.translationLanguagesEnglishCheck = translationLanguagesEnglishCheck;
  }

  /**
   * Looks up or creates the binding using the global default component, which is null unless one
   * was installed.
   */
  @NonNull
  public static ActivityHomeVoiceAssistantSimultaneousTranslationLanguageSettingsBinding bind(
      @NonNull View view) {
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  /**
   * Deprecated overload; the cast assumes the view was built from this settings layout.
   */
  @Deprecated
  public static ActivityHomeVoiceAssistantSimultaneousTranslationLanguageSettingsBinding bind(
      @NonNull View view, @Nullable Object component) {
    return (ActivityHomeVoiceAssistantSimultaneousTranslationLanguageSettingsBinding) bind(component, view, R.layout.activity_home_voice_assistant_simultaneous_translation_language_settings);
  }

  /**
   * With attachToRoot true the tree is added to root; with false a non-null root only supplies
   * layout params for the top view.
   */
  @NonNull
  public static ActivityHomeVoiceAssistantSimultaneousTranslationLanguageSettingsBinding inflate(
      @NonNull LayoutInflater inflater, @Nullable ViewGroup root, boolean attachToRoot) {
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  @NonNull
  public static ActivityHomeVoiceAssistantSimultaneousTranslationLanguageSettingsBinding inflate(
      @NonNull LayoutInflater inflater, @Nullable ViewGroup root, boolean attachToRoot,
      @Nullable Object component) {
    return (ActivityHomeVoiceAssistantSimultaneousTranslationLanguageSettingsBinding) ViewDataBinding.inflateInternal(inflater, R.layout.activity_home_voice_assistant_simultaneous_translation_language_settings, root, attachToRoot, component);
  }

  /**
   * Inflates with no parent, so the layout params declared on the top view are not applied until
   * it is placed in a container.
   */
  @NonNull
  public static ActivityHomeVoiceAssistantSimultaneousTranslationLanguageSettingsBinding inflate(
      @NonNull LayoutInflater inflater) {
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  /**
   * Same inflateInternal call as the four-argument form, but with a null root and no attach.
   */
  @Deprecated
  @NonNull
  public static ActivityHomeVoiceAssistantSimultaneousTranslationLanguageSettingsBinding inflate(
      @NonNull LayoutInflater inflater, @Nullable Object component) {
    return (ActivityHomeVoiceAssistantSimultaneousTranslationLanguageSettingsBinding) ViewDataBinding.inflateInternal(inflater, R.layout.activity_home_voice_assistant_simultaneous_translation_language_settings, null, false, component);
  }
}
