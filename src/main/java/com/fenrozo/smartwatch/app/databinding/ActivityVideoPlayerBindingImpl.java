/*
 * Builds the video player binding from an inflated tree. sViewsWithIds gives thirteen view ids
 * slots 1 to 13, and mapBindings fills a fourteen-slot array with the root in slot 0. The private
 * constructor passes each slot to the base constructor in that constructor's order. It keeps no
 * private root field, because the root is the public layoutRoot. A lock-guarded dirty-flag word
 * marks a pending rebind, and with no expressions, executing bindings only clears it.
 */
package com.fenrozo.smartwatch.app.databinding;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

public class ActivityVideoPlayerBindingImpl extends ActivityVideoPlayerBinding {

    @Nullable
    private static final androidx.databinding.ViewDataBinding.IncludedLayouts sIncludes;
    @Nullable
    private static final android.util.SparseIntArray sViewsWithIds;
    static {
        sIncludes = null;
        sViewsWithIds = new android.util.SparseIntArray();
        sViewsWithIds.put(com.fenrozo.smartwatch.app.R.id.videoView, 1);
        sViewsWithIds.put(com.fenrozo.smartwatch.app.R.id.surfaceAvi, 2);
        sViewsWithIds.put(com.fenrozo.smartwatch.app.R.id.progressLoading, 3);
        sViewsWithIds.put(com.fenrozo.smartwatch.app.R.id.layoutError, 4);
        sViewsWithIds.put(com.fenrozo.smartwatch.app.R.id.btnRetry, 5);
        sViewsWithIds.put(com.fenrozo.smartwatch.app.R.id.btnBack, 6);
        sViewsWithIds.put(com.fenrozo.smartwatch.app.R.id.viewControllerAnchor, 7);
        sViewsWithIds.put(com.fenrozo.smartwatch.app.R.id.layoutCustomController, 8);
        sViewsWithIds.put(com.fenrozo.smartwatch.app.R.id.layoutBottomBar, 9);
        sViewsWithIds.put(com.fenrozo.smartwatch.app.R.id.btnPlayPause, 10);
        sViewsWithIds.put(com.fenrozo.smartwatch.app.R.id.tvCurrentTime, 11);
        sViewsWithIds.put(com.fenrozo.smartwatch.app.R.id.seekBar, 12);
        sViewsWithIds.put(com.fenrozo.smartwatch.app.R.id.tvTotalTime, 13);
    }
    // views

    public ActivityVideoPlayerBindingImpl(@Nullable androidx.databinding.DataBindingComponent bindingComponent, @NonNull View root) {
        // 14 is the array length: slot 0 for the root plus the thirteen mapped ids.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 14, sIncludes, sViewsWithIds));
    }
    private ActivityVideoPlayerBindingImpl(androidx.databinding.DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // Slots are reordered to match the base constructor. For example, btnBack is slot 6 and
        // goes first, btnPlayPause is slot 10 and goes second, and slot 0 lands in the seventh
        // argument as layoutRoot.
        super(bindingComponent, root, 0
            , (android.widget.ImageView) bindings[6]
            , (android.widget.ImageView) bindings[10]
            , (android.widget.Button) bindings[5]
            , (android.widget.LinearLayout) bindings[9]
            , (android.widget.LinearLayout) bindings[8]
            , (android.widget.LinearLayout) bindings[4]
            , (androidx.constraintlayout.widget.ConstraintLayout) bindings[0]
            , (android.widget.ProgressBar) bindings[3]
            , (android.widget.SeekBar) bindings[12]
            , (android.view.SurfaceView) bindings[2]
            , (android.widget.TextView) bindings[11]
            , (android.widget.TextView) bindings[13]
            , (android.widget.VideoView) bindings[1]
            , (android.view.View) bindings[7]
            );
        // layoutRoot is read only after super returns, since the base constructor assigns it.
        // Clearing its tag removes the layout marker before setRootTag stores this binding on the
        // root.
        this.layoutRoot.setTag(null);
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
            // Returns true from construction until executeBindings runs, since invalidateAll
            // leaves the value 1.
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
        // Always returns false: no observable fields are registered, as the 0 passed to super
        // shows.
        return false;
    }

    @Override
    protected void executeBindings() {
        synchronized(this) {
            mDirtyFlags = 0;
        }
    }
    // dirty flag
    private  long mDirtyFlags = 0xffffffffffffffffL;
}
