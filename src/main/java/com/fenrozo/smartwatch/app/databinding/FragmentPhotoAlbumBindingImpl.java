/*
 * Builds the photo album binding from an inflated view tree. A static table gives each view id a
 * slot, mapBindings fills an 18-slot array with the root at slot 0 and the seventeen id'd views at
 * slots 1 to 17, and the private constructor hands those slots to the superclass. The binding has
 * no variables or observed fields, so the rebind cycle only changes mDirtyFlags. invalidateAll
 * sets the flag and schedules a rebind, executeBindings clears it, and hasPendingBindings reports
 * whether it is nonzero.
 */
package com.fenrozo.smartwatch.app.databinding;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

public class FragmentPhotoAlbumBindingImpl extends FragmentPhotoAlbumBinding {

    @Nullable
    private static final androidx.databinding.ViewDataBinding.IncludedLayouts sIncludes;
    @Nullable
    private static final android.util.SparseIntArray sViewsWithIds;
    static {
        sIncludes = null;
        // Slot numbers must be distinct and below the array size given to mapBindings (18),
        // because slot 0 is reserved for the root view.
        sViewsWithIds = new android.util.SparseIntArray();
        sViewsWithIds.put(com.fenrozo.smartwatch.app.R.id.photoAlbumMainContent, 1);
        sViewsWithIds.put(com.fenrozo.smartwatch.app.R.id.tabAllTitle, 2);
        sViewsWithIds.put(com.fenrozo.smartwatch.app.R.id.tabPhotos, 3);
        sViewsWithIds.put(com.fenrozo.smartwatch.app.R.id.tabVideo, 4);
        sViewsWithIds.put(com.fenrozo.smartwatch.app.R.id.tabFavorite, 5);
        sViewsWithIds.put(com.fenrozo.smartwatch.app.R.id.photoAlbumBtn, 6);
        sViewsWithIds.put(com.fenrozo.smartwatch.app.R.id.photoAlbumSettings, 7);
        sViewsWithIds.put(com.fenrozo.smartwatch.app.R.id.cardStatus, 8);
        sViewsWithIds.put(com.fenrozo.smartwatch.app.R.id.photoAlbumStatusMessage, 9);
        sViewsWithIds.put(com.fenrozo.smartwatch.app.R.id.photoAlbumBtnImport, 10);
        sViewsWithIds.put(com.fenrozo.smartwatch.app.R.id.photoAlbumBtnClose, 11);
        sViewsWithIds.put(com.fenrozo.smartwatch.app.R.id.photoAlbumProgressBar, 12);
        sViewsWithIds.put(com.fenrozo.smartwatch.app.R.id.photoAlbumProgressText, 13);
        sViewsWithIds.put(com.fenrozo.smartwatch.app.R.id.swipeRefreshLayout, 14);
        sViewsWithIds.put(com.fenrozo.smartwatch.app.R.id.viewPager, 15);
        sViewsWithIds.put(com.fenrozo.smartwatch.app.R.id.includeBottomBar, 16);
        sViewsWithIds.put(com.fenrozo.smartwatch.app.R.id.loadingOverlay, 17);
    }
    // views
    @NonNull
    private final android.widget.FrameLayout mboundView0;

    /**
     * The count 18 is one root slot plus the seventeen entries of sViewsWithIds. A registered id
     * that is not found in the tree leaves its slot null.
     */
    public FragmentPhotoAlbumBindingImpl(@Nullable androidx.databinding.DataBindingComponent bindingComponent, @NonNull View root) {
        this(bindingComponent, root, mapBindings(bindingComponent, root, 18, sIncludes, sViewsWithIds));
    }
    private FragmentPhotoAlbumBindingImpl(androidx.databinding.DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // Slots are passed in the superclass's parameter order, not in slot order: cardStatus
        // comes first from slot 8, then includeBottomBar from slot 16, and so on, so each cast
        // must match the view type stored at that slot. The bottom bar's root view is wrapped by
        // LayoutPhotoAlbumBottomBarBinding.bind, and null is passed when slot 16 is empty.
        super(bindingComponent, root, 0
            , (androidx.cardview.widget.CardView) bindings[8]
            , (bindings[16] != null) ? com.fenrozo.smartwatch.app.databinding.LayoutPhotoAlbumBottomBarBinding.bind((android.view.View) bindings[16]) : null
            , (android.widget.FrameLayout) bindings[17]
            , (android.widget.ImageView) bindings[6]
            , (android.widget.ImageView) bindings[11]
            , (android.widget.TextView) bindings[10]
            , (android.widget.LinearLayout) bindings[1]
            , (android.widget.ProgressBar) bindings[12]
            , (android.widget.TextView) bindings[13]
            , (android.widget.ImageView) bindings[7]
            , (android.widget.TextView) bindings[9]
            , (androidx.swiperefreshlayout.widget.SwipeRefreshLayout) bindings[14]
            , (com.google.android.material.chip.Chip) bindings[2]
            , (com.google.android.material.chip.Chip) bindings[5]
            , (com.google.android.material.chip.Chip) bindings[3]
            , (com.google.android.material.chip.Chip) bindings[4]
            , (androidx.viewpager2.widget.ViewPager2) bindings[15]
            );
        this.mboundView0 = (android.widget.FrameLayout) bindings[0];
        // Clears the root's tag now that mapBindings has read it. setRootTag then attaches this
        // binding to the root view so it can be looked up from that view later.
        this.mboundView0.setTag(null);
        setRootTag(root);
        // Marks the binding dirty and schedules its first executeBindings.
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                // Bit 0x1 is the only flag used. Setting it under the lock before requestRebind
                // keeps hasPendingBindings true until executeBindings runs.
                mDirtyFlags = 0x1L;
        }
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized(this) {
            // Any nonzero value counts, including the all-ones value the field holds before the
            // constructor's invalidateAll sets it to 0x1.
            if (mDirtyFlags != 0) {
                return true;
            }
        }
        return false;
    }

    @Override
    public boolean setVariable(int variableId, @Nullable Object variable)  {
        // The id and value are neither checked nor stored, and true is returned for any input.
        boolean variableSet = true;
        return variableSet;
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        // No observable fields are registered (local field count 0), so nothing here triggers a
        // rebind.
        return false;
    }

    @Override
    protected void executeBindings() {
        synchronized(this) {
            // No view is updated. Clearing the flags under the same lock that invalidateAll uses
            // is the only effect.
            mDirtyFlags = 0;
        }
    }
    // dirty flag
    private  long mDirtyFlags = 0xffffffffffffffffL;
}
