/*
 * Shows a loading dialog with a text message on a transparent, untitled window. The message and
 * the outside-touch flag can be set before or after the view exists. Each setter stores the value
 * for onCreateView to apply, and also pushes it to the live view or dialog when one is present.
 */
package yqy.yichip.ota3genbandupgrade.fragment;

import android.app.Dialog;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;

import java.util.Objects;

import yqy.yichip.ota3genbandupgrade.R;

public class LoadingDialogFragment extends DialogFragment {
    private TextView textView;
    /**
     * Default text, shown until setMsg supplies another.
     */
    private String msg = "正在加载";
    private boolean cancelOnTouchOutside = true;

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // 设置透明背景
        Dialog dialog = Objects.requireNonNull(getDialog());
        Window window = Objects.requireNonNull(dialog.getWindow());
        window.setBackgroundDrawableResource(android.R.color.transparent);
        // 设置无标题
        getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);
        // 设置点击外部是否可关闭
        getDialog().setCanceledOnTouchOutside(cancelOnTouchOutside);
        View view = inflater.inflate(R.layout.layout_dialog_loading, container);
        textView = view.findViewById(R.id.textView);
        textView.setText(msg);
        // 防止点击或触摸关闭对话框
        getDialog().setCancelable(false);
        return view;
    }

    /**
     * Returns this so calls can chain, e.g. new
     * LoadingDialogFragment().setMsg(text).setOnTouchOutside(false).
     */
    public LoadingDialogFragment setMsg(String msg) {
        this.msg = msg;
        if (textView != null) {
            textView.setText(msg);
        }
        return this;
    }
    public LoadingDialogFragment setOnTouchOutside(boolean isOnTouchOutside) {
        cancelOnTouchOutside = isOnTouchOutside;
        if (getDialog() != null) {
            getDialog().setCanceledOnTouchOutside(isOnTouchOutside);
        }
        return this;
    }


}
