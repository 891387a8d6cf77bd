/*
 * Binds the live video layout. mapBindings walks the inflated tree and fills a 16-slot array, with
 * slot 0 as the RelativeLayout root and slots 1 to 15 as the views listed in viewIndexMap, which
 * the constructor passes to the parent binding's fields. No variables or observables exist, so
 * invalidateAll, hasPendingBindings and executeBindings only set, test and clear one pending bit.
 */
package com.fenrozo.smartwatch.app.databinding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingComponent;

import com.fenrozo.smartwatch.app.R;

/**
 * A data binding implementation class for the
 * {@code R.layout.activity_ai_live_video} layout file.
 */
public class ActivityAiLiveVideoBindingImpl extends ActivityAiLiveVideoBinding  {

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

        
        // Slot numbers here must match the indexes read in the constructor; the root takes slot 0
        // and has no entry.
        viewIndexMap.put(R.id.ivLivePreview, 1);
        viewIndexMap.put(R.id.layoutConnecting, 2);
        viewIndexMap.put(R.id.tvConnectingHint, 3);
        viewIndexMap.put(R.id.topBar, 4);
        viewIndexMap.put(R.id.btnBack, 5);
        viewIndexMap.put(R.id.tvRecordTimer, 6);
        viewIndexMap.put(R.id.tvLiveStatsOverlay, 7);
        viewIndexMap.put(R.id.vCameraFlashMask, 8);
        viewIndexMap.put(R.id.layoutModeSwitch, 9);
        viewIndexMap.put(R.id.tvModeVideo, 10);
        viewIndexMap.put(R.id.tvModePhoto, 11);
        viewIndexMap.put(R.id.btnShutterContainer, 12);
        viewIndexMap.put(R.id.vPhotoDot, 13);
        viewIndexMap.put(R.id.vRecordIdleDot, 14);
        viewIndexMap.put(R.id.vRecordStopSquare, 15);

    }
    // endregion --------END OF Sparse Int Array --------

    private long dirtyFlags = -1;

    /**
     * Held so the constructor can clear the root's tag.
     */
    @NonNull
    private final RelativeLayout rootLayout;

    // endregion -------- END OF boilerplate. -------------

    public ActivityAiLiveVideoBindingImpl(@Nullable DataBindingComponent bindingComponent, @NonNull View root) {
        // 16 slots: the root plus the fifteen ids above.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 16 , includedLayouts, viewIndexMap));
    }

    private ActivityAiLiveVideoBindingImpl(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // Arguments follow the parent's parameter order, not slot order. For example, btnBack is
        // slot 5 and comes first, and tvModePhoto at slot 11 precedes tvModeVideo at slot 10.
        // Moving a view to another slot means updating both places.
        super(bindingComponent, root, 0
              , (FrameLayout) bindings[5]
              , (FrameLayout) bindings[12]
              , (ImageView) bindings[1]
              , (LinearLayout) bindings[2]
              , (LinearLayout) bindings[9]
              , (RelativeLayout) bindings[4]
              , (TextView) bindings[3]
              , (TextView) bindings[7]
              , (TextView) bindings[11]
              , (TextView) bindings[10]
              , (TextView) bindings[6]
              , (android.view.View) bindings[8]
              , (android.view.View) bindings[13]
              , (android.view.View) bindings[14]
              , (android.view.View) bindings[15]
            );

        // region ----- root layout init -----
        //noinspection ConstantConditions
        this.rootLayout = (RelativeLayout) bindings[0];
        // The tag on the root is cleared before setRootTag ties the root to this binding.
        this.rootLayout.setTag(null);
        // endregion ----- END OF root layout init. -----

        setRootTag(root);
        // Requests the first rebind and replaces the initial -1 with the single bit 1.
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
            dirtyFlags = 0x1L;
        }
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        // Any nonzero flag, including the initial -1, counts as pending.
        synchronized(this) {
            if (dirtyFlags != 0) {
                return true;
            }
        }
        return false;
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        // No observed fields, so no change triggers a rebind.
        return false;
        
    }

    @Override
    public boolean setVariable(int variableId, @Nullable Object variable) {
        // Every variable id is accepted and ignored.
        boolean variableSet = true;
          //Skip setVariable for This <layout>.
        return variableSet;
    }

    @Override
    protected void executeBindings() {
        synchronized(this) {
            // Only resets the flag; no view is written.
            dirtyFlags = 0;
        }
    }

}
