/*
 * Gives typed access to the id-bearing views of activity_debug_dashscope_voice_chat: three
 * buttons, one RadioButton and three TextViews, held in public final fields. Static inflate and
 * bind factories give the layout id to ViewDataBinding, which constructs the concrete binding and
 * passes the views into the protected constructor. Callers read the fields only after a factory
 * returns.
 */
package com.fenrozo.smartwatch.app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.RadioButton;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import com.fenrozo.smartwatch.app.R;

/**
 * Data binding for {@code R.layout.activity_debug_dashscope_voice_chat}; ActivityDebugDashscopeVoiceChatBindingImpl maps its views.
 */
public abstract class ActivityDebugDashscopeVoiceChatBinding extends ViewDataBinding {
  @NonNull
  public final Button btnClearHistory;

  @NonNull
  public final Button btnRefreshToken;

  @NonNull
  public final Button btnToggleConversation;

  @NonNull
  public final RadioButton rbDebugOpus;

  @NonNull
  public final TextView tvConversationLog;

  @NonNull
  public final TextView tvPartial;

  @NonNull
  public final TextView tvTokenStatus;

  /**
   * Parameters run in alphabetical field order, so btnClearHistory comes first even though the
   * implementation's slot table puts it at 5. A subclass must follow this order, since the three
   * Button parameters would accept a swap without a compile error.
   */
  protected ActivityDebugDashscopeVoiceChatBinding(Object _bindingComponent, View _root, int _localFieldCount, Button btnClearHistory, Button btnRefreshToken, Button btnToggleConversation, RadioButton rbDebugOpus, TextView tvConversationLog, TextView tvPartial, TextView tvTokenStatus) {
    super(_bindingComponent, _root, _localFieldCount);
    this.btnClearHistory = btnClearHistory;
    this.btnRefreshToken = btnRefreshToken;
    this.btnToggleConversation = btnToggleConversation;
    this.rbDebugOpus = rbDebugOpus;
    this.tvConversationLog = tvConversationLog;
    this.tvPartial = tvPartial;
    this.tvTokenStatus = tvTokenStatus;
  }

  @NonNull
  public static ActivityDebugDashscopeVoiceChatBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root,
      boolean attachToRoot) {
    // attachToRoot true adds the inflated tree to root, while false uses root only for layout
    // parameters.
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static ActivityDebugDashscopeVoiceChatBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root,
      boolean attachToRoot, @Nullable Object component) {
    return ViewDataBinding.<ActivityDebugDashscopeVoiceChatBinding>inflateInternal(inflater, R.layout.activity_debug_dashscope_voice_chat, root, attachToRoot, component);
  }

  @NonNull
  public static ActivityDebugDashscopeVoiceChatBinding inflate(@NonNull LayoutInflater inflater) {
    // Inflates detached: the path ends in a call with a null root and attachToRoot false.
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static ActivityDebugDashscopeVoiceChatBinding inflate(@NonNull LayoutInflater inflater, @Nullable Object component) {
    return ViewDataBinding.<ActivityDebugDashscopeVoiceChatBinding>inflateInternal(inflater, R.layout.activity_debug_dashscope_voice_chat, null, false, component);
  }

  public static ActivityDebugDashscopeVoiceChatBinding bind(@NonNull View view) {
    // The view must be inflated from this layout, because the layout id picks which binding class
    // the cast expects.
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  public static ActivityDebugDashscopeVoiceChatBinding bind(@NonNull View view, @Nullable Object component) {
    return (ActivityDebugDashscopeVoiceChatBinding)bind(component, view, R.layout.activity_debug_dashscope_voice_chat);
  }
}
