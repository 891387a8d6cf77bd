/*
 * Base DialogFragment that inflates a ViewBinding for its type argument and sizes its window from
 * a Builder. onAttach gets the Builder from builder(), onCreate applies its style, onCreateView
 * creates the binding through ViewBindingHelper and hands the root view to the subclass's create,
 * and onStart copies size, gravity, animation, dim and offsets into the dialog window. show
 * returns without acting once the FragmentManager is destroyed or has saved state, and dismiss
 * returns without acting once state is saved.
 */
package com.fenrozo.mywatch.commonlib;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.fenrozo.smartwatch.app.utils.ViewBindingHelper;
import android.view.Window;
import android.view.WindowManager;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.viewbinding.ViewBinding;

public abstract class BindingBaseDialogFragment<T extends ViewBinding> extends DialogFragment {

    /**
     * 输出日志的Tag
     */
    protected String TAG = this.getClass().getSimpleName();

    /**
     * Set in onAttach and read by onCreate and onStart, which the fragment lifecycle runs only
     * after attach.
     */
    private Builder dialogBuilder;

    /**
     * Assigned from getActivity() in onCreateView, so it is null before the view is created.
     */
    protected Context mContext;


    /**
     * Set only when a binding was inflated; on the fallback path it stays null.
     */
    protected View rootView;

    /**
     * Null when ViewBindingHelper returns no binding; subclasses must then work from the view
     * passed to create.
     */
    public T binding;

    /**
     * 暴露给子类创建UI的入口
     */
    public abstract void create(Bundle savedInstanceState, View view);


    /**
     * 准备初始化DialogBuilder时调用
     * 可以读取默认值
     */
    protected Builder builder() {
        // Subclasses override this to change the defaults. It is called once per attach, before
        // onCreate reads style.
        return new Builder();
    }

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        dialogBuilder = builder();
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The builder's style is the style argument; FragmentDialogStyle is always the theme.
        setStyle(dialogBuilder.style, R.style.FragmentDialogStyle);
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        mContext = getActivity();
        // The cast to T is unchecked at runtime, so a binding of another class would surface as a
        // ClassCastException only where a subclass uses it as T.
        binding = (T) ViewBindingHelper.onCreateViewBinding(this, inflater, container, false);
        if (binding != null) {
            // create runs before rootView is assigned, so inside create the view argument must be
            // used rather than rootView.
            create(savedInstanceState, binding.getRoot());
            rootView = binding.getRoot();
            return rootView;
        }
        // Fallback path: create receives the container, which may be null, and the default
        // DialogFragment view is returned.
        create(savedInstanceState, container);
        return super.onCreateView(inflater, container, savedInstanceState);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    @Override
    public void onStart() {
        super.onStart();
        // getDialog returns null when the fragment is not shown as a dialog; then none of the
        // window settings are applied.
        Dialog dialog = getDialog();
        if (null != dialog) {
            dialog.setCanceledOnTouchOutside(dialogBuilder.canceledOnTouchOutside);
            dialog.setCancelable(dialogBuilder.isCancel);
            Window dialogWindow = dialog.getWindow();
            if (dialogWindow != null) {
                dialogWindow.setLayout(dialogBuilder.width, dialogBuilder.height);
                dialogWindow.setGravity(dialogBuilder.gravity);
                dialogWindow.setWindowAnimations(dialogBuilder.animation);
                // The attributes are written back after setLayout and setGravity so the dim amount
                // and x/y offsets from the Builder take effect.
                dialogWindow.setAttributes(applyWindowAttributes(dialogWindow));
            }
        }
    }

    /**
     * Edits the window's current LayoutParams in place; x and y shift the dialog from its gravity
     * position, e.g. gravity TOP with y = 100 places it 100 pixels below the top edge.
     */
    private WindowManager.LayoutParams applyWindowAttributes(Window dialogWindow) {
        WindowManager.LayoutParams layoutParams = dialogWindow.getAttributes();
        layoutParams.dimAmount = dialogBuilder.dimAmount;
        layoutParams.x = dialogBuilder.x;
        layoutParams.y = dialogBuilder.y;
        return layoutParams;
    }

    @Override
    public void onCancel(@NonNull DialogInterface dialog) {
        super.onCancel(dialog);
    }

    @Override
    public void onDismiss(@NonNull DialogInterface dialog) {
        super.onDismiss(dialog);
    }


    @Override
    public void show(@NonNull FragmentManager manager, @Nullable String tag) {
        // Committing a transaction after state is saved throws, so show silently does nothing in
        // that case.
        if (manager.isDestroyed() || manager.isStateSaved()) {
            return;
        }
        try {
            FragmentTransaction ft = manager.beginTransaction();
            // Queues a remove of this instance before super.show queues the add, so an instance
            // that was already added is replaced rather than added twice.
            ft.remove(this).commit();
            super.show(manager, tag);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    @Override
    public void dismiss() {
        // getParentFragmentManager throws when the fragment is not attached, so dismiss must be
        // called while attached.
        FragmentManager manager = getParentFragmentManager();
        Dialog allowingStateLossDialog = getDialog();
        // Skip dismissing after the state is saved to avoid an IllegalStateException
        if (!manager.isStateSaved() && allowingStateLossDialog != null && allowingStateLossDialog.isShowing()) {
            super.dismiss();
        }
    }

    /**
     * Chainable dialog settings; the defaults give a frameless, full-width, content-height dialog
     * at the top, dimmed to 0.5, closable by back but not by touching outside.
     */
    public static class Builder {
        /**
         * DialogFragment 的 style
         */
        private int style = DialogFragment.STYLE_NO_FRAME;
        /**
         * Dialog的宽度，默认为match_parent
         */
        private int width = ViewGroup.LayoutParams.MATCH_PARENT;
        /**
         * Dialog的高度，默认为wrap_content
         */
        private int height = ViewGroup.LayoutParams.WRAP_CONTENT;
        /**
         * Dialog 的Gravity
         */
        private int gravity = Gravity.TOP;


        /**
         * Pixel offsets for the window, 0 by default; like isCancel they are public, so they can
         * be set directly as well as through the setters.
         */
        public int x;
        public int y;
        private int animation = R.style.FragmentDialogEmptyAnimation;
        private boolean canceledOnTouchOutside = false;
        /**
         * Dim behind the dialog, from 0 for none to 1 for fully dark.
         */
        private float dimAmount = 0.5f;
        public boolean isCancel = true;

        public Builder width(int width) {
            this.width = width;
            return this;
        }

        public Builder height(int height) {
            this.height = height;
            return this;
        }

        public Builder style(int style) {
            this.style = style;
            return this;
        }


        public Builder gravity(int gravity) {
            this.gravity = gravity;
            return this;
        }

        public Builder animation(int animation) {
            this.animation = animation;
            return this;
        }

        public Builder canceledOnTouchOutside(boolean canceledOnTouchOutside) {
            this.canceledOnTouchOutside = canceledOnTouchOutside;
            return this;
        }

        public Builder dimAmount(float dimAmount) {
            this.dimAmount = dimAmount;
            return this;
        }

        public Builder x(int x) {
            this.x = x;
            return this;
        }

        public Builder y(int y) {
            this.y = y;
            return this;
        }

        public Builder isCancel(boolean isCancel) {
            this.isCancel = isCancel;
            return this;
        }
    }
}
