/*
 * Binds the profile layout. The static table gives eleven ids slots 1–11, and mapBindings fills a
 * twelve-slot array from the root. The private constructor casts each slot to its view type and
 * hands the views to the base class, wrapping slot 1 in an IncludeTitleBinding. No variables or
 * observed fields exist, so a dirty-flag long is the only state: invalidateAll sets it and
 * requests a rebind, executeBindings clears it, and hasPendingBindings tests it.
 */
package com.fenrozo.smartwatch.app.databinding;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

public class ActivityMineProfileBindingImpl extends ActivityMineProfileBinding {

    @Nullable
    private static final androidx.databinding.ViewDataBinding.IncludedLayouts sIncludes;
    @Nullable
    private static final android.util.SparseIntArray sViewsWithIds;
    static {
        sIncludes = null;
        sViewsWithIds = new android.util.SparseIntArray();
        // Each number is the index the private constructor reads; for example, tvNickname at 5
        // becomes the last base argument and btnLogout at 11 the first.
        sViewsWithIds.put(com.fenrozo.smartwatch.app.R.id.toolbar, 1);
        sViewsWithIds.put(com.fenrozo.smartwatch.app.R.id.llAvatarEditing, 2);
        sViewsWithIds.put(com.fenrozo.smartwatch.app.R.id.ivMineProfileAvatar, 3);
        sViewsWithIds.put(com.fenrozo.smartwatch.app.R.id.llNicknameEditing, 4);
        sViewsWithIds.put(com.fenrozo.smartwatch.app.R.id.tvNickname, 5);
        sViewsWithIds.put(com.fenrozo.smartwatch.app.R.id.llGenderEditing, 6);
        sViewsWithIds.put(com.fenrozo.smartwatch.app.R.id.tvGender, 7);
        sViewsWithIds.put(com.fenrozo.smartwatch.app.R.id.llBirthdayEditing, 8);
        sViewsWithIds.put(com.fenrozo.smartwatch.app.R.id.tvBirthday, 9);
        sViewsWithIds.put(com.fenrozo.smartwatch.app.R.id.llLogout, 10);
        sViewsWithIds.put(com.fenrozo.smartwatch.app.R.id.btnLogout, 11);
    }
    // views
    @NonNull
    private final android.widget.LinearLayout mboundView0;

    public ActivityMineProfileBindingImpl(@Nullable androidx.databinding.DataBindingComponent bindingComponent, @NonNull View root) {
        // 12 slots: the root at 0 plus the eleven ids.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 12, sIncludes, sViewsWithIds));
    }
    private ActivityMineProfileBindingImpl(androidx.databinding.DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // A cast throws ClassCastException if the view under an id has another type. A view not
        // found leaves its slot null. The toolbar's nested binding is created only when slot 1 is
        // non-null.
        super(bindingComponent, root, 0
            , (android.widget.Button) bindings[11]
            , (de.hdodenhof.circleimageview.CircleImageView) bindings[3]
            , (android.widget.LinearLayout) bindings[2]
            , (android.widget.LinearLayout) bindings[8]
            , (android.widget.LinearLayout) bindings[6]
            , (android.widget.LinearLayout) bindings[10]
            , (android.widget.LinearLayout) bindings[4]
            , (bindings[1] != null) ? com.fenrozo.smartwatch.app.databinding.IncludeTitleBinding.bind((android.view.View) bindings[1]) : null
            , (android.widget.TextView) bindings[9]
            , (android.widget.TextView) bindings[7]
            , (android.widget.TextView) bindings[5]
            );
        this.mboundView0 = (android.widget.LinearLayout) bindings[0];
        this.mboundView0.setTag(null);
        setRootTag(root);
        // Sets the dirty flag so a first pass is pending once construction ends.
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
                // Pending while any dirty bit is set.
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
        // A pass has no expressions to apply, so it only resets the flags.
        synchronized(this) {
            mDirtyFlags = 0;
        }
    }
    // dirty flag
    private  long mDirtyFlags = 0xffffffffffffffffL;
}
