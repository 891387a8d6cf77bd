/*
 * Gives typed access to the translation dialog row, a LinearLayout root with a left side and a
 * right side. Each side has an avatar, a select image, a wave image, a replay image, a bubble, a
 * container, and text views for the original and translated text. Both inflate overloads end in
 * bind, and bind can also wrap a root that was inflated elsewhere. bind looks up all sixteen child
 * views by id and throws at the first one it cannot find, so every public field of a constructed
 * instance is non-null.
 */
package com.fenrozo.smartwatch.app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.fenrozo.smartwatch.app.R;

/**
 * A view holder for the {@code R.layout.item_dialog_translation} layout view binding.
 */
public final class ItemDialogTranslationBinding implements ViewBinding {
  /**
   * Private field exposed only through getRoot. bind fills it by casting the passed view to
   * LinearLayout, and only after all lookups succeed, so a root of another type fails there with
   * ClassCastException.
   */
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final ImageView btnLeftReplay;

  @NonNull
  public final ImageView btnRightReplay;

  @NonNull
  public final LinearLayout bubbleLeft;

  @NonNull
  public final LinearLayout bubbleRight;

  @NonNull
  public final ImageView ivLeftAvatar;

  @NonNull
  public final ImageView ivLeftSelect;

  @NonNull
  public final ImageView ivLeftWave;

  @NonNull
  public final ImageView ivRightAvatar;

  @NonNull
  public final ImageView ivRightSelect;

  @NonNull
  public final ImageView ivRightWave;

  @NonNull
  public final RelativeLayout layoutLeft;

  @NonNull
  public final RelativeLayout layoutRight;

  @NonNull
  public final TextView tvLeftOriginal;

  @NonNull
  public final TextView tvLeftTranslated;

  @NonNull
  public final TextView tvRightOriginal;

  @NonNull
  public final TextView tvRightTranslated;

  /**
   * The constructor is private, so the only way to get an instance is bind, and bind has already
   * checked each child argument against null.
   */
  private ItemDialogTranslationBinding(@NonNull LinearLayout rootView,
      @NonNull ImageView btnLeftReplay, @NonNull ImageView btnRightReplay,
      @NonNull LinearLayout bubbleLeft, @NonNull LinearLayout bubbleRight,
      @NonNull ImageView ivLeftAvatar, @NonNull ImageView ivLeftSelect,
      @NonNull ImageView ivLeftWave, @NonNull ImageView ivRightAvatar,
      @NonNull ImageView ivRightSelect, @NonNull ImageView ivRightWave,
      @NonNull RelativeLayout layoutLeft, @NonNull RelativeLayout layoutRight,
      @NonNull TextView tvLeftOriginal, @NonNull TextView tvLeftTranslated,
      @NonNull TextView tvRightOriginal, @NonNull TextView tvRightTranslated) {
    this.rootView = rootView;
    this.btnLeftReplay = btnLeftReplay;
    this.btnRightReplay = btnRightReplay;
    this.bubbleLeft = bubbleLeft;
    this.bubbleRight = bubbleRight;
    this.ivLeftAvatar = ivLeftAvatar;
    this.ivLeftSelect = ivLeftSelect;
    this.ivLeftWave = ivLeftWave;
    this.ivRightAvatar = ivRightAvatar;
    this.ivRightSelect = ivRightSelect;
    this.ivRightWave = ivRightWave;
    this.layoutLeft = layoutLeft;
    this.layoutRight = layoutRight;
    this.tvLeftOriginal = tvLeftOriginal;
    this.tvLeftTranslated = tvLeftTranslated;
    this.tvRightOriginal = tvRightOriginal;
    this.tvRightTranslated = tvRightTranslated;
  }

  /**
   * Returns the LinearLayout given to bind, which is the inflated layout itself when one of the
   * inflate methods was used.
   */
  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  /**
   * Passes a null parent and false, so the view gets no layout params from a container and stays
   * detached.
   */
  @NonNull
  public static ItemDialogTranslationBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  /**
   * Inflates against parent so that the root gets matching layout params, but passes false to the
   * inflater and attaches the view by hand. With true, the inflater would return the parent
   * instead of the layout root that bind needs. When attachToParent is true, parent must be
   * non-null, or the addView call throws NullPointerException.
   */
  @NonNull
  public static ItemDialogTranslationBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.item_dialog_translation, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    // Any required id that is missing from the inflated layout makes this call throw.
    return bind(root);
  }

  @NonNull
  public static ItemDialogTranslationBinding bind(@NonNull View rootView) {
    int id;
    // id is assigned before each lookup, so after a break it holds the id that failed. Only the
    // first missing view is reported even when several are absent. For example, if btn_left_replay
    // is missing, no later lookup runs.
    missingId: {
      id = R.id.btn_left_replay;
      ImageView btnLeftReplay = ViewBindings.findChildViewById(rootView, id);
      if (btnLeftReplay == null) {
        break missingId;
      }

      id = R.id.btn_right_replay;
      ImageView btnRightReplay = ViewBindings.findChildViewById(rootView, id);
      if (btnRightReplay == null) {
        break missingId;
      }

      id = R.id.bubble_left;
      LinearLayout bubbleLeft = ViewBindings.findChildViewById(rootView, id);
      if (bubbleLeft == null) {
        break missingId;
      }

      id = R.id.bubble_right;
      LinearLayout bubbleRight = ViewBindings.findChildViewById(rootView, id);
      if (bubbleRight == null) {
        break missingId;
      }

      id = R.id.iv_left_avatar;
      ImageView ivLeftAvatar = ViewBindings.findChildViewById(rootView, id);
      if (ivLeftAvatar == null) {
        break missingId;
      }

      id = R.id.iv_left_select;
      ImageView ivLeftSelect = ViewBindings.findChildViewById(rootView, id);
      if (ivLeftSelect == null) {
        break missingId;
      }

      id = R.id.iv_left_wave;
      ImageView ivLeftWave = ViewBindings.findChildViewById(rootView, id);
      if (ivLeftWave == null) {
        break missingId;
      }

      id = R.id.iv_right_avatar;
      ImageView ivRightAvatar = ViewBindings.findChildViewById(rootView, id);
      if (ivRightAvatar == null) {
        break missingId;
      }

      id = R.id.iv_right_select;
      ImageView ivRightSelect = ViewBindings.findChildViewById(rootView, id);
      if (ivRightSelect == null) {
        break missingId;
      }

      id = R.id.iv_right_wave;
      ImageView ivRightWave = ViewBindings.findChildViewById(rootView, id);
      if (ivRightWave == null) {
        break missingId;
      }

      id = R.id.layout_left;
      RelativeLayout layoutLeft = ViewBindings.findChildViewById(rootView, id);
      if (layoutLeft == null) {
        break missingId;
      }

      id = R.id.layout_right;
      RelativeLayout layoutRight = ViewBindings.findChildViewById(rootView, id);
      if (layoutRight == null) {
        break missingId;
      }

      id = R.id.tv_left_original;
      TextView tvLeftOriginal = ViewBindings.findChildViewById(rootView, id);
      if (tvLeftOriginal == null) {
        break missingId;
      }

      id = R.id.tv_left_translated;
      TextView tvLeftTranslated = ViewBindings.findChildViewById(rootView, id);
      if (tvLeftTranslated == null) {
        break missingId;
      }

      id = R.id.tv_right_original;
      TextView tvRightOriginal = ViewBindings.findChildViewById(rootView, id);
      if (tvRightOriginal == null) {
        break missingId;
      }

      id = R.id.tv_right_translated;
      TextView tvRightTranslated = ViewBindings.findChildViewById(rootView, id);
      if (tvRightTranslated == null) {
        break missingId;
      }

      // Reached only when all sixteen lookups returned non-null. The root cast happens here, after
      // every child has been found.
      return new ItemDialogTranslationBinding((LinearLayout) rootView, btnLeftReplay,
          btnRightReplay, bubbleLeft, bubbleRight, ivLeftAvatar, ivLeftSelect, ivLeftWave,
          ivRightAvatar, ivRightSelect, ivRightWave, layoutLeft, layoutRight, tvLeftOriginal,
          tvLeftTranslated, tvRightOriginal, tvRightTranslated);
    }
    // Converts the numeric id into its full resource name, in the form package:type/entry, for
    // example ending in id/btn_left_replay, so that the message names the view and not just a
    // number.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
