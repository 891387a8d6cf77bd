/*
 * Concrete binding for the register layout. The public constructor calls mapBindings once, which
 * walks the view tree and fills a 10-slot array by way of viewIdMap. The private constructor then
 * casts each slot into the typed fields of ActivityRegisterBinding. The layout declares no
 * variables or observed fields, so the binding hooks only accept calls or clear the pending state.
 * dirtyFlags is shared by invalidateAll, hasPendingBindings and executeBindings, and each of them
 * reads or writes it while synchronized on this.
 */
package com.fenrozo.smartwatch.app.databinding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatButton;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import com.fenrozo.smartwatch.app.R;

public class ActivityRegisterBindingImpl extends ActivityRegisterBinding {
    /**
     * Maps each view id to its index in the bindings array. Index 0 is not listed because the
     * constructor reads it as the root layout.
     */
    @Nullable
    private static final SparseIntArray viewIdMap;
    /**
     * Non-zero while a rebind is pending. invalidateAll sets it to 1 and executeBindings clears it
     * to 0.
     */
    private long dirtyFlags;
    @Nullable
    private static final IncludedLayouts includedLayouts;
    @NonNull
    private final LinearLayout rootLayout;

    public ActivityRegisterBindingImpl(@Nullable DataBindingComponent bindingComponent, @NonNull View root) {
        // 10 is the array length: slot 0 for the root plus the nine ids put into viewIdMap.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 10, includedLayouts, viewIdMap));
    }

    private ActivityRegisterBindingImpl(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // Slot numbers follow viewIdMap. For example, btn_register is 9 and et_email_register is
        // 3. Slot 1 holds the toolbar's root view, which is wrapped with IncludeTitleBinding.bind
        // only when it was found and otherwise passed on as null.
        super(bindingComponent, root, 0, (AppCompatButton)bindings[9], (EditText)bindings[3], (EditText)bindings[4], (CheckBox)bindings[6], (TextView)bindings[5], (TextView)bindings[8], (TextView)bindings[2], (TextView)bindings[7], bindings[1] != null ? IncludeTitleBinding.bind((View)bindings[1]) : null);
        // -1 sets every bit. The invalidateAll call at the end of the constructor then replaces it
        // with 1.
        this.dirtyFlags = -1L;
        this.rootLayout = (LinearLayout)bindings[0];
        this.rootLayout.setTag((Object)null);
        // The root layout's tag is cleared first, and then setRootTag records this binding on root
        // so the view can be mapped back to it.
        this.setRootTag(root);
        // Marks the binding dirty and schedules the first executeBindings pass through
        // requestRebind.
        this.invalidateAll();
    }

    public void invalidateAll() {
        synchronized(this) {
            this.dirtyFlags = 1L;
        }

        this.requestRebind();
    }

    public boolean hasPendingBindings() {
        synchronized(this) {
            return this.dirtyFlags != 0L;
        }
    }

    /**
     * Returns true for any id, although no variable is stored.
     */
    public boolean setVariable(int variableId, @Nullable Object variable) {
        return true;
    }

    /**
     * There are no observed fields, so no change ever triggers a rebind.
     */
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        return false;
    }

    /**
     * There is nothing to push into the views. The method only resets the flag so that
     * hasPendingBindings reports false afterwards.
     */
    protected void executeBindings() {
        synchronized(this) {
            this.dirtyFlags = 0L;
        }
    }

    static {
        // No included layouts are registered, so the toolbar is mapped as an ordinary view slot
        // and wrapped in the constructor instead.
        ViewDataBinding.IncludedLayouts layouts = null;
        SparseIntArray ids = new SparseIntArray();
        ids.put(R.id.toolbar, 1);
        ids.put(R.id.registerTitle, 2);
        ids.put(R.id.et_email_register, 3);
        ids.put(R.id.et_password_register, 4);
        ids.put(R.id.register_password_tips, 5);
        ids.put(R.id.register_ck_agree_agreement, 6);
        ids.put(R.id.register_user_agreement, 7);
        ids.put(R.id.register_privacy_agreement, 8);
        ids.put(R.id.btn_register, 9);
        includedLayouts = layouts;
        viewIdMap = ids;
    }
}
