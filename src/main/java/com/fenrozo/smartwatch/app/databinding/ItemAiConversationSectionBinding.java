/*
 * Wraps the item_ai_conversation_section layout, which is a single TextView with no children to
 * look up. bind null-checks the root and casts it, so rootView and aiConversationSectionTitle are
 * the same TextView, and both inflate methods end in that bind.
 */
package com.fenrozo.smartwatch.app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import com.fenrozo.smartwatch.app.R;

public final class ItemAiConversationSectionBinding implements ViewBinding {
  @NonNull
  private final TextView rootView;

  @NonNull
  public final TextView aiConversationSectionTitle;

  private ItemAiConversationSectionBinding(@NonNull TextView rootView,
      @NonNull TextView aiConversationSectionTitle) {
    this.rootView = rootView;
    this.aiConversationSectionTitle = aiConversationSectionTitle;
  }

  @Override
  @NonNull
  public TextView getRoot() {
    return rootView;
  }

  @NonNull
  public static ItemAiConversationSectionBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ItemAiConversationSectionBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Returns the TextView root itself because attachToRoot is false; the addView below needs a
    // non-null parent when attachToParent is true.
    View root = inflater.inflate(R.layout.item_ai_conversation_section, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ItemAiConversationSectionBinding bind(@NonNull View rootView) {
    // Null fails fast here with the message "rootView"; any root that is not a TextView throws
    // ClassCastException at the cast below.
    if (rootView == null) {
      throw new NullPointerException("rootView");
    }

    TextView aiConversationSectionTitle = (TextView) rootView;

    return new ItemAiConversationSectionBinding((TextView) rootView, aiConversationSectionTitle);
  }
}
