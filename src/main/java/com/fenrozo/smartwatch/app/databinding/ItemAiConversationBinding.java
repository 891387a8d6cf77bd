/*
 * Holds typed references to the five child views of the item_ai_conversation layout, whose root is
 * a LinearLayout. inflate inflates the layout, optionally adds it to a parent and hands the root
 * to bind, and bind can also be called alone on a root inflated elsewhere. bind finds each child
 * by ID in a fixed order and builds the holder only once all five are present. Otherwise it throws
 * with the name of the first one missing.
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
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.fenrozo.smartwatch.app.R;

import de.hdodenhof.circleimageview.CircleImageView;

public final class ItemAiConversationBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  /**
   * Typed as CircleImageView rather than ImageView, so if the view with this ID is of another
   * class, the generic lookup in bind fails with a ClassCastException at the assignment.
   */
  @NonNull
  public final CircleImageView aiConversationAvatar;

  @NonNull
  public final TextView aiConversationDate;

  @NonNull
  public final ImageView aiConversationImage;

  @NonNull
  public final TextView aiConversationMessage;

  @NonNull
  public final TextView aiConversationNickname;

  private ItemAiConversationBinding(@NonNull LinearLayout rootView,
      @NonNull CircleImageView aiConversationAvatar, @NonNull TextView aiConversationDate,
      @NonNull ImageView aiConversationImage, @NonNull TextView aiConversationMessage,
      @NonNull TextView aiConversationNickname) {
    this.rootView = rootView;
    this.aiConversationAvatar = aiConversationAvatar;
    this.aiConversationDate = aiConversationDate;
    this.aiConversationImage = aiConversationImage;
    this.aiConversationMessage = aiConversationMessage;
    this.aiConversationNickname = aiConversationNickname;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ItemAiConversationBinding inflate(@NonNull LayoutInflater inflater) {
    // Same as the three-argument form with no parent and no attaching.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ItemAiConversationBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot is always false here, so the returned view is the LinearLayout root that bind
    // expects. Attaching is done separately below, and a true attachToParent needs a non-null
    // parent.
    View root = inflater.inflate(R.layout.item_ai_conversation, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ItemAiConversationBinding bind(@NonNull View rootView) {
    // Breaks out of the block with the ID of the first missing view.
    int id;
    // Because id is updated before every lookup, a break leaves it set to the missing view's ID;
    // with the avatar present but both date and image absent, the error names
    // ai_conversation_date.
    missingId: {
      id = R.id.ai_conversation_avatar;
      CircleImageView aiConversationAvatar = ViewBindings.findChildViewById(rootView, id);
      if (aiConversationAvatar == null) {
        break missingId;
      }

      id = R.id.ai_conversation_date;
      TextView aiConversationDate = ViewBindings.findChildViewById(rootView, id);
      if (aiConversationDate == null) {
        break missingId;
      }

      id = R.id.ai_conversation_image;
      ImageView aiConversationImage = ViewBindings.findChildViewById(rootView, id);
      if (aiConversationImage == null) {
        break missingId;
      }

      id = R.id.ai_conversation_message;
      TextView aiConversationMessage = ViewBindings.findChildViewById(rootView, id);
      if (aiConversationMessage == null) {
        break missingId;
      }

      id = R.id.ai_conversation_nickname;
      TextView aiConversationNickname = ViewBindings.findChildViewById(rootView, id);
      if (aiConversationNickname == null) {
        break missingId;
      }

      // Reached only when all five lookups returned non-null; a root that is not a LinearLayout
      // throws ClassCastException here, after the lookups.
      return new ItemAiConversationBinding((LinearLayout) rootView, aiConversationAvatar,
          aiConversationDate, aiConversationImage, aiConversationMessage, aiConversationNickname);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
