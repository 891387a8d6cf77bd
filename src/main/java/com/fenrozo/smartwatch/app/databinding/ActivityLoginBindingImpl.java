/*
 * Fills the fields of ActivityLoginBinding from the login layout, whose root here is a ScrollView,
 * and keeps a dirty flag for rebinds. mapBindings places the root and fifteen id'd views into a
 * sixteen-slot array. The private constructor casts each slot and passes it in the parent's
 * alphabetical parameter order, then clears the root's tag, records this binding on it and
 * invalidates. No variables or observed fields exist, so later passes only clear the flag.
 */
package com.fenrozo.smartwatch.app.databinding;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

public class ActivityLoginBindingImpl extends ActivityLoginBinding {

    @Nullable
    private static final androidx.databinding.ViewDataBinding.IncludedLayouts sIncludes;
    @Nullable
    private static final android.util.SparseIntArray sViewsWithIds;
    static {
        sIncludes = null;
        sViewsWithIds = new android.util.SparseIntArray();
        // Ids take slots 1 to 15 in the order listed; these numbers are the indexes read back in
        // the constructor.
        sViewsWithIds.put(com.fenrozo.smartwatch.app.R.id.loginTitle, 1);
        sViewsWithIds.put(com.fenrozo.smartwatch.app.R.id.etEmail, 2);
        sViewsWithIds.put(com.fenrozo.smartwatch.app.R.id.etPassword, 3);
        sViewsWithIds.put(com.fenrozo.smartwatch.app.R.id.btnLogin, 4);
        sViewsWithIds.put(com.fenrozo.smartwatch.app.R.id.register, 5);
        sViewsWithIds.put(com.fenrozo.smartwatch.app.R.id.forgetPassword, 6);
        sViewsWithIds.put(com.fenrozo.smartwatch.app.R.id.skipLogin, 7);
        sViewsWithIds.put(com.fenrozo.smartwatch.app.R.id.ivGoogleLogin, 8);
        sViewsWithIds.put(com.fenrozo.smartwatch.app.R.id.ivWechatLogin, 9);
        sViewsWithIds.put(com.fenrozo.smartwatch.app.R.id.ivQqLogin, 10);
        sViewsWithIds.put(com.fenrozo.smartwatch.app.R.id.ivSinaLogin, 11);
        sViewsWithIds.put(com.fenrozo.smartwatch.app.R.id.ivFacebookLogin, 12);
        sViewsWithIds.put(com.fenrozo.smartwatch.app.R.id.ckAgreeAgreement, 13);
        sViewsWithIds.put(com.fenrozo.smartwatch.app.R.id.userAgreement, 14);
        sViewsWithIds.put(com.fenrozo.smartwatch.app.R.id.privacyAgreement, 15);
    }
    // views
    @NonNull
    private final android.widget.ScrollView mboundView0;

    public ActivityLoginBindingImpl(@Nullable androidx.databinding.DataBindingComponent bindingComponent, @NonNull View root) {
        // 16 is the root plus fifteen ids; an id missing from the layout leaves its slot null.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 16, sIncludes, sViewsWithIds));
    }
    private ActivityLoginBindingImpl(androidx.databinding.DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // Slot indexes jump because arguments follow field names: btnLogin is slot 4,
        // ckAgreeAgreement slot 13, etEmail 2 and etPassword 3, then the five image views come
        // from slots 12, 8, 10, 11 and 9. Changing an id's slot above means changing the matching
        // index here.
        super(bindingComponent, root, 0
            , (android.widget.Button) bindings[4]
            , (android.widget.CheckBox) bindings[13]
            , (android.widget.EditText) bindings[2]
            , (android.widget.EditText) bindings[3]
            , (android.widget.TextView) bindings[6]
            , (android.widget.ImageView) bindings[12]
            , (android.widget.ImageView) bindings[8]
            , (android.widget.ImageView) bindings[10]
            , (android.widget.ImageView) bindings[11]
            , (android.widget.ImageView) bindings[9]
            , (android.widget.TextView) bindings[1]
            , (android.widget.TextView) bindings[15]
            , (android.widget.TextView) bindings[5]
            , (android.widget.TextView) bindings[7]
            , (android.widget.TextView) bindings[14]
            );
        this.mboundView0 = (android.widget.ScrollView) bindings[0];
        // Removes the tag mapBindings used to recognise the root; setRootTag then stores this
        // binding on the ScrollView.
        this.mboundView0.setTag(null);
        setRootTag(root);
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                mDirtyFlags = 0x1L;
        }
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized(this) {
            if (mDirtyFlags != 0) {
                return true;
            }
        }
        return false;
    }

    @Override
    public boolean setVariable(int variableId, @Nullable Object variable)  {
        boolean variableSet = true;
        return variableSet;
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        return false;
    }

    @Override
    protected void executeBindings() {
        // Nothing is written to the fifteen views; only the flag is reset, so hasPendingBindings
        // turns false.
        synchronized(this) {
            mDirtyFlags = 0;
        }
    }
    // dirty flag
    private  long mDirtyFlags = 0xffffffffffffffffL;
}
