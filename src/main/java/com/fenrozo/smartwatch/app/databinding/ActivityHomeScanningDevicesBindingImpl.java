/*
 * Concrete binding for the scanning-devices layout: it gives each view id a slot index, lets
 * ViewDataBinding.mapBindings walk the inflated tree into an Object array, then casts the slots
 * into the parent's final fields. Construction runs in a fixed order: map the views, fill the
 * fields, clear the root tag, register this binding on the root, then mark it dirty and request a
 * rebind. This class holds no variables or observed fields, so executeBindings only clears the
 * dirty flags and writes nothing to the views.
 */
package com.fenrozo.smartwatch.app.databinding;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.fenrozo.smartwatch.app.R;

public class ActivityHomeScanningDevicesBindingImpl extends ActivityHomeScanningDevicesBinding {

    /**
     * Null, so mapBindings resolves every slot from sViewsWithIds alone.
     */
    @Nullable
    private static final androidx.databinding.ViewDataBinding.IncludedLayouts sIncludes = null;
    @Nullable
    private static final android.util.SparseIntArray sViewsWithIds;
    static {
        // Maps each view id to its slot in the bindings array, with slot 0 left for the root. For
        // example R.id.btn_rescan maps to 17, so mapBindings stores that view in bindings[17],
        // which the constructor casts to AppCompatButton and passes as btnRescan. A new view needs
        // an unused slot here, a larger array size in the public constructor and a matching cast.
        sViewsWithIds = new android.util.SparseIntArray();
        sViewsWithIds.put(R.id.header_bar, 1);
        sViewsWithIds.put(R.id.tv_header_title, 2);
        sViewsWithIds.put(R.id.btn_header_close, 3);
        sViewsWithIds.put(R.id.container_preparation, 4);
        sViewsWithIds.put(R.id.iv_prep_icon, 5);
        sViewsWithIds.put(R.id.ll_prep_tips, 6);
        sViewsWithIds.put(R.id.btn_prep_next, 7);
        sViewsWithIds.put(R.id.container_device_list, 8);
        sViewsWithIds.put(R.id.ll_scanning_banner, 9);
        sViewsWithIds.put(R.id.swipe_refresh, 10);
        sViewsWithIds.put(R.id.recycler_devices, 11);
        sViewsWithIds.put(R.id.ll_scanning_empty, 12);
        sViewsWithIds.put(R.id.container_not_found, 13);
        sViewsWithIds.put(R.id.iv_not_found_icon, 14);
        sViewsWithIds.put(R.id.tv_not_found_title, 15);
        sViewsWithIds.put(R.id.ll_not_found_tips, 16);
        sViewsWithIds.put(R.id.btn_rescan, 17);
        sViewsWithIds.put(R.id.container_connecting, 18);
        sViewsWithIds.put(R.id.pb_connecting, 19);
        sViewsWithIds.put(R.id.tv_connecting_status, 20);
        sViewsWithIds.put(R.id.container_success, 21);
        sViewsWithIds.put(R.id.iv_success_icon, 22);
        sViewsWithIds.put(R.id.tv_success_title, 23);
        sViewsWithIds.put(R.id.btn_start_journey, 24);
    }
    /**
     * Root view taken from bindings[0]; it is kept only here, not among the parent's public
     * fields.
     */
    @NonNull
    private final androidx.constraintlayout.widget.ConstraintLayout mboundView0;
    /**
     * Starts with every bit set, but the constructor's invalidateAll call replaces it with 0x1
     * before the first rebind; zero means no binding work is pending.
     */
    private long mDirtyFlags = 0xffffffffffffffffL;

    public ActivityHomeScanningDevicesBindingImpl(@Nullable androidx.databinding.DataBindingComponent bindingComponent, @NonNull View root) {
        // 25 is the array size: the 24 ids above at slots 1 to 24 plus the root at slot 0.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 25, sIncludes, sViewsWithIds));
    }
    private ActivityHomeScanningDevicesBindingImpl(androidx.databinding.DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // The 0 is the observed-field count, which matches onFieldChange never reacting to a
        // change.
        super(bindingComponent, root, 0
            , (android.widget.ImageView) bindings[3]
            , (androidx.appcompat.widget.AppCompatButton) bindings[7]
            , (androidx.appcompat.widget.AppCompatButton) bindings[17]
            , (androidx.appcompat.widget.AppCompatButton) bindings[24]
            , (android.widget.LinearLayout) bindings[18]
            , (androidx.constraintlayout.widget.ConstraintLayout) bindings[8]
            , (androidx.constraintlayout.widget.ConstraintLayout) bindings[13]
            , (androidx.constraintlayout.widget.ConstraintLayout) bindings[4]
            , (androidx.constraintlayout.widget.ConstraintLayout) bindings[21]
            , (android.widget.RelativeLayout) bindings[1]
            , (android.widget.ImageView) bindings[14]
            , (android.widget.ImageView) bindings[5]
            , (android.widget.ImageView) bindings[22]
            , (android.widget.LinearLayout) bindings[16]
            , (android.widget.LinearLayout) bindings[6]
            , (android.widget.LinearLayout) bindings[9]
            , (android.widget.LinearLayout) bindings[12]
            , (android.widget.ProgressBar) bindings[19]
            , (androidx.recyclerview.widget.RecyclerView) bindings[11]
            , (androidx.swiperefreshlayout.widget.SwipeRefreshLayout) bindings[10]
            , (android.widget.TextView) bindings[20]
            , (android.widget.TextView) bindings[2]
            , (android.widget.TextView) bindings[15]
            , (android.widget.TextView) bindings[23]
            );
        this.mboundView0 = (androidx.constraintlayout.widget.ConstraintLayout) bindings[0];
        // Clears the root's tag before setRootTag records this binding on the root view, so the
        // binding can later be looked up from that view.
        this.mboundView0.setTag(null);
        setRootTag(root);
        // Comes last so the binding is marked dirty and a rebind is scheduled only after every
        // field has been assigned.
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
        synchronized(this) {
            mDirtyFlags = 0;
        }
    }
}
