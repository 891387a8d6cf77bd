/*
 * Binds the dialog_waiting_custom layout, a LinearLayout holding an ImageView and a TextView, so a
 * waiting dialog can reach both views through final fields. Both inflate overloads finish in bind,
 * which resolves the two children once and throws if either id is absent.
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

/**
 * 用于绑定 dialog_waiting_custom.xml 布局文件中的视图组件
 */
public final class DialogWaitingCustomBinding implements ViewBinding {
  @NonNull
  private final LinearLayout root;

  @NonNull
  public final ImageView ivLoading;

  @NonNull
  public final TextView tvMessage;

  private DialogWaitingCustomBinding(@NonNull LinearLayout root, @NonNull ImageView ivLoading,
      @NonNull TextView tvMessage) {
    this.root = root;
    this.ivLoading = ivLoading;
    this.tvMessage = tvMessage;
  }

  /**
   * 返回此视图绑定的根视图。
   * @return 根视图
   */
  @Override
  @NonNull
  public LinearLayout getRoot() {
    return root;
  }

  /**
   * 使用提供的 LayoutInflater 创建 DialogWaitingCustomBinding 实例。
   * @param inflater 用于创建布局的 LayoutInflater
   * @return 创建的 DialogWaitingCustomBinding 实例
   */
  @NonNull
  public static DialogWaitingCustomBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static DialogWaitingCustomBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent supplies layout params only, and attaching is done by the addView call below.
    // That call needs a non-null parent when attachToParent is true.
    View root = inflater.inflate(R.layout.dialog_waiting_custom, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static DialogWaitingCustomBinding bind(@NonNull View rootView) {
    // Any missing child view breaks out with its ID for the error message.
    int id;
    missingId: {
      id = R.id.iv_loading;
      // The search covers the descendants of rootView. If iv_loading is missing, tv_message is
      // never searched and the message names iv_loading.
      ImageView ivLoading = ViewBindings.findChildViewById(rootView, id);
      if (ivLoading == null) {
        break missingId;
      }

      id = R.id.tv_message;
      TextView tvMessage = ViewBindings.findChildViewById(rootView, id);
      if (tvMessage == null) {
        break missingId;
      }

      // Reached only when both lookups returned non-null; the LinearLayout cast fails if the
      // layout root is another type.
      return new DialogWaitingCustomBinding((LinearLayout) rootView, ivLoading, tvMessage);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
