/*
 * Binds the AI guide web layout by handing the views that mapBindings gathered into a six-slot
 * array to the parent binding, with slot 1 wrapped as the included toolbar binding. No variables
 * are bound, so the dirty flag only marks the rebind requested at construction.
 */
package com.fenrozo.smartwatch.app.databinding;

import android.util.SparseIntArray;
import android.view.View;
import android.webkit.WebView;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingComponent;

import com.fenrozo.smartwatch.app.R;

/**
 * A data binding implementation class for the
 * {@code R.layout.activity_ai_guide_web} layout file.
 */
public class ActivityAiGuideWebBindingImpl extends ActivityAiGuideWebBinding  {

    // region -------- boilerplate --------
    
    // region -------- Included Layouts --------
    @Nullable
    private static final IncludedLayouts includedLayouts;



    static {
        includedLayouts = null;
    }
    // endregion -------- END OF Included Layouts. --------

    // region -------- Sparse Int Array --------
    @Nullable
    private static final SparseIntArray viewIndexMap;

    static {
        viewIndexMap = new SparseIntArray();

        
        // Slot 0 has no id entry; the constructor reads it as the FrameLayout root.
        viewIndexMap.put(R.id.toolbar, 1);
        viewIndexMap.put(R.id.webview, 2);
        viewIndexMap.put(R.id.layout_error_retry, 3);
        viewIndexMap.put(R.id.btn_retry, 4);
        viewIndexMap.put(R.id.progress_bar, 5);

    }
    // endregion --------END OF Sparse Int Array --------

    private long dirtyFlags = -1;

    /**
     * Kept so the constructor can clear the root's tag.
     */
    @NonNull
    private final FrameLayout rootLayout;

    // endregion -------- END OF boilerplate. -------------

    public ActivityAiGuideWebBindingImpl(@Nullable DataBindingComponent bindingComponent, @NonNull View root) {
        // Six slots: the root at 0 plus the five ids at 1 to 5.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 6 , includedLayouts, viewIndexMap));
    }

    private ActivityAiGuideWebBindingImpl(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // Arguments follow the parent constructor's parameter order: btnRetry comes first from
        // slot 4, and toolbar becomes null if slot 1 holds no view.
        super(bindingComponent, root, 0
              , (TextView) bindings[4]
              , (LinearLayout) bindings[3]
              , (ProgressBar) bindings[5]
              , (bindings[1] != null) ? IncludeTitleBinding.bind((View) bindings[1]) : null
              , (WebView) bindings[2]
            );

        // region ----- root layout init -----
        //noinspection ConstantConditions
        this.rootLayout = (FrameLayout) bindings[0];
        // The tag on the root is cleared before setRootTag ties the root to this binding.
        this.rootLayout.setTag(null);
        // endregion ----- END OF root layout init. -----

        setRootTag(root);
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
            // Sets the single pending bit and schedules a rebind.
            dirtyFlags = 0x1L;
        }
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized(this) {
            if (dirtyFlags != 0) {
                return true;
            }
        }
        return false;
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        // Returns false for every change, since nothing is observed.
        return false;
        
    }

    @Override
    public boolean setVariable(int variableId, @Nullable Object variable) {
        // Accepts and ignores any variable.
        boolean variableSet = true;
          //Skip setVariable for This <layout>.
        return variableSet;
    }

    @Override
    protected void executeBindings() {
        synchronized(this) {
            // Clears the pending bit; no view values are written.
            dirtyFlags = 0;
        }
    }

}
