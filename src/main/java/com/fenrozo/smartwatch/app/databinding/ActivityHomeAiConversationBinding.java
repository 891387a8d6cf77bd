/*
 * Exposes the AI conversation screen's list, a SwipeRefreshLayout and the included title bar as
 * public final fields, with static factories to obtain an instance. The inflate forms build the
 * views from activity_home_ai_conversation, while bind wraps an existing tree built from it. Forms
 * without a component supply DataBindingUtil.getDefaultComponent() and defer to the deprecated
 * forms that take one.
 */
package com.fenrozo.smartwatch.app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.fenrozo.smartwatch.app.R;

/**
 * Data binding for {@code R.layout.activity_home_ai_conversation}; ActivityHomeAiConversationBindingImpl maps its views.
 */
public abstract class ActivityHomeAiConversationBinding extends ViewDataBinding {
  @NonNull
  public final RecyclerView aiConversationList;

  @NonNull
  public final SwipeRefreshLayout aiConversationRefreshLayout;

  @NonNull
  public final IncludeTitleBinding toolbar;

  /**
   * The subclass supplies the views after it maps the layout; none can change once assigned.
   */
  protected ActivityHomeAiConversationBinding(Object _bindingComponent, View _root, int _localFieldCount, RecyclerView aiConversationList, SwipeRefreshLayout aiConversationRefreshLayout, IncludeTitleBinding toolbar) {
    super(_bindingComponent, _root, _localFieldCount);
    this.aiConversationList = aiConversationList;
    this.aiConversationRefreshLayout = aiConversationRefreshLayout;
    this.toolbar = toolbar;
  }

  @NonNull
  public static ActivityHomeAiConversationBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root,
      boolean attachToRoot) {
    // attachToRoot true adds the new view to root; false only borrows root's layout parameters.
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static ActivityHomeAiConversationBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root,
      boolean attachToRoot, @Nullable Object component) {
    return ViewDataBinding.<ActivityHomeAiConversationBinding>inflateInternal(inflater, R.layout.activity_home_ai_conversation, root, attachToRoot, component);
  }

  @NonNull
  public static ActivityHomeAiConversationBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static ActivityHomeAiConversationBinding inflate(@NonNull LayoutInflater inflater, @Nullable Object component) {
    // A null parent and false attach, so the result is detached and the XML layout parameters on
    // its root are not resolved.
    return ViewDataBinding.<ActivityHomeAiConversationBinding>inflateInternal(inflater, R.layout.activity_home_ai_conversation, null, false, component);
  }

  public static ActivityHomeAiConversationBinding bind(@NonNull View view) {
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  public static ActivityHomeAiConversationBinding bind(@NonNull View view, @Nullable Object component) {
    // Works only on the root of an activity_home_ai_conversation inflation, since the library
    // picks the binding from that view's layout tag.
    return (ActivityHomeAiConversationBinding)bind(component, view, R.layout.activity_home_ai_conversation);
  }
}
