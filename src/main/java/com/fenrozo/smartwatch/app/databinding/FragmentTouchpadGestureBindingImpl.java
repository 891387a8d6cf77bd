/*
 * Concrete binding for the touchpad gesture layout. It finds every view that has an ID in one pass
 * and hands those views to the abstract parent. The static sViewsWithIds table maps each view ID
 * to a slot in an 18-element array filled by mapBindings, and slot 0 holds the root
 * ConstraintLayout. The layout declares no variables and no observable fields, so mDirtyFlags only
 * records whether a rebind was requested. invalidateAll sets that flag, hasPendingBindings reads
 * it, and executeBindings only clears it.
 */
package com.fenrozo.smartwatch.app.databinding;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.fenrozo.smartwatch.app.R;

public class FragmentTouchpadGestureBindingImpl extends FragmentTouchpadGestureBinding {

    @Nullable
    private static final androidx.databinding.ViewDataBinding.IncludedLayouts sIncludes = null;
    /**
     * The slot numbers index into the array that mapBindings returns, and they must match the
     * indices the private constructor casts. For example, R.id.deviceImage maps to slot 1, and
     * bindings[1] becomes the deviceImage argument.
     */
    @Nullable
    private static final android.util.SparseIntArray sViewsWithIds;
    static {
        sViewsWithIds = new android.util.SparseIntArray();
        sViewsWithIds.put(R.id.deviceImage, 1);
        sViewsWithIds.put(R.id.staticGestureContent, 2);
        sViewsWithIds.put(R.id.callTitle, 3);
        sViewsWithIds.put(R.id.doubleClickAnswer, 4);
        sViewsWithIds.put(R.id.longPressReject, 5);
        sViewsWithIds.put(R.id.callStatusTitle, 6);
        sViewsWithIds.put(R.id.doubleClickEndCall, 7);
        sViewsWithIds.put(R.id.mediaControlTitle, 8);
        sViewsWithIds.put(R.id.doubleClickPlayPause, 9);
        sViewsWithIds.put(R.id.tripleClickNextTrack, 10);
        sViewsWithIds.put(R.id.longPressAI, 11);
        sViewsWithIds.put(R.id.slideVolumeControl, 12);
        sViewsWithIds.put(R.id.swipeText, 13);
        sViewsWithIds.put(R.id.swipeChevron, 14);
        sViewsWithIds.put(R.id.volumeHint, 15);
        sViewsWithIds.put(R.id.rvDynamicGestures, 16);
        sViewsWithIds.put(R.id.tvTouchMappingEmpty, 17);
    }
    @NonNull
    private final androidx.constraintlayout.widget.ConstraintLayout rootLayout;

    public FragmentTouchpadGestureBindingImpl(@Nullable androidx.databinding.DataBindingComponent bindingComponent, @NonNull View root) {
        // 18 is the array length: the root in slot 0 plus the 17 mapped views in slots 1 to 17.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 18, sIncludes, sViewsWithIds));
    }
    private FragmentTouchpadGestureBindingImpl(androidx.databinding.DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // Arguments follow the parent's alphabetical parameter order, not slot order. So
        // callStatusTitle takes bindings[6] and callTitle takes bindings[3]. Moving a slot in
        // sViewsWithIds without changing the index here would cast the wrong view or throw
        // ClassCastException.
        super(bindingComponent, root, 0
            , (android.widget.TextView) bindings[6]
            , (android.widget.TextView) bindings[3]
            , (android.widget.ImageView) bindings[1]
            , (androidx.cardview.widget.CardView) bindings[4]
            , (androidx.cardview.widget.CardView) bindings[7]
            , (androidx.cardview.widget.CardView) bindings[9]
            , (androidx.cardview.widget.CardView) bindings[11]
            , (androidx.cardview.widget.CardView) bindings[5]
            , (android.widget.TextView) bindings[8]
            , (androidx.recyclerview.widget.RecyclerView) bindings[16]
            , (androidx.cardview.widget.CardView) bindings[12]
            , (androidx.core.widget.NestedScrollView) bindings[2]
            , (android.widget.ImageView) bindings[14]
            , (android.widget.TextView) bindings[13]
            , (androidx.cardview.widget.CardView) bindings[10]
            , (android.widget.TextView) bindings[17]
            , (android.widget.TextView) bindings[15]
            );
        this.rootLayout = (androidx.constraintlayout.widget.ConstraintLayout) bindings[0];
        // Clears the root layout's own tag, then setRootTag associates this binding with the root
        // view.
        this.rootLayout.setTag(null);
        setRootTag(root);
        // Marks the binding dirty so a first rebind is scheduled as soon as the object is built.
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                // 0x1 is the only flag bit this layout uses, since no expressions depend on
                // variables.
                mDirtyFlags = 0x1L;
        }
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized(this) {
            // Any nonzero value counts as pending. The field starts with all bits set, so the
            // result is true until executeBindings first runs.
            if (mDirtyFlags != 0) {
                return true;
            }
        }
        return false;
    }

    @Override
    public boolean setVariable(int variableId, @Nullable Object variable)  {
        // Returns true for every variableId and stores nothing, because the layout declares no
        // variables.
        boolean variableSet = true;
        return variableSet;
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        // No observable fields are registered (the local field count is 0), so no field change
        // ever triggers a rebind.
        return false;
    }

    @Override
    protected void executeBindings() {
        synchronized(this) {
            // Resets under the same lock that invalidateAll and hasPendingBindings use, so a check
            // from another thread never sees a half-updated value.
            mDirtyFlags = 0;
        }
    }
    // dirty flag
    private  long mDirtyFlags = 0xffffffffffffffffL;
}
