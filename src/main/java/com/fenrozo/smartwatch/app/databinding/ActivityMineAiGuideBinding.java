/*
 * Declares the AI guide screen's views as public final fields: four LinearLayout rows and a
 * binding for the included title toolbar. It also provides the static ways to create the binding.
 * The inflate overloads without a component forward the default component to the deprecated ones,
 * which inflate activity_mine_ai_guide through inflateInternal. bind attaches to a view that has
 * already been inflated. The protected constructor stores the views the subclass has mapped, and
 * being final, the fields never change afterwards.
 */
package com.fenrozo.smartwatch.app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import com.fenrozo.smartwatch.app.R;

/**
 * Data binding for {@code R.layout.activity_mine_ai_guide}; ActivityMineAiGuideBindingImpl maps its views.
 */
public abstract class ActivityMineAiGuideBinding extends ViewDataBinding {
  @NonNull
  public final LinearLayout llVoiceAssistantAnyQuestion2;

  @NonNull
  public final LinearLayout llVoiceAssistantControlDevice2;

  @NonNull
  public final LinearLayout llVoiceAssistantControlPhoneCommand2;

  @NonNull
  public final LinearLayout llVoiceAssistantLetAiDescribe2;

  /**
   * Holds a nested binding for the included title layout rather than a plain view; the subclass
   * passes null when the included view is not found.
   */
  @NonNull
  public final IncludeTitleBinding toolbar;

  /**
   * Parameters come in field-name order, which differs from the slot order the subclass maps. Each
   * view is stored once here.
   */
  protected ActivityMineAiGuideBinding(Object _bindingComponent, View _root, int _localFieldCount, LinearLayout llVoiceAssistantAnyQuestion2, LinearLayout llVoiceAssistantControlDevice2, LinearLayout llVoiceAssistantControlPhoneCommand2, LinearLayout llVoiceAssistantLetAiDescribe2, IncludeTitleBinding toolbar) {
    super(_bindingComponent, _root, _localFieldCount);
    this.llVoiceAssistantAnyQuestion2 = llVoiceAssistantAnyQuestion2;
    this.llVoiceAssistantControlDevice2 = llVoiceAssistantControlDevice2;
    this.llVoiceAssistantControlPhoneCommand2 = llVoiceAssistantControlPhoneCommand2;
    this.llVoiceAssistantLetAiDescribe2 = llVoiceAssistantLetAiDescribe2;
    this.toolbar = toolbar;
  }

  @NonNull
  public static ActivityMineAiGuideBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root,
      boolean attachToRoot) {
    // Falls back to the default component.
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static ActivityMineAiGuideBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root,
      boolean attachToRoot, @Nullable Object component) {
    return ViewDataBinding.<ActivityMineAiGuideBinding>inflateInternal(inflater, R.layout.activity_mine_ai_guide, root, attachToRoot, component);
  }

  @NonNull
  public static ActivityMineAiGuideBinding inflate(@NonNull LayoutInflater inflater) {
    // Inflates with no parent and attachToRoot false.
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static ActivityMineAiGuideBinding inflate(@NonNull LayoutInflater inflater, @Nullable Object component) {
    return ViewDataBinding.<ActivityMineAiGuideBinding>inflateInternal(inflater, R.layout.activity_mine_ai_guide, null, false, component);
  }

  public static ActivityMineAiGuideBinding bind(@NonNull View view) {
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  public static ActivityMineAiGuideBinding bind(@NonNull View view, @Nullable Object component) {
    // The cast assumes the view is the root of an inflated activity_mine_ai_guide layout.
    return (ActivityMineAiGuideBinding)bind(component, view, R.layout.activity_mine_ai_guide);
  }
}
