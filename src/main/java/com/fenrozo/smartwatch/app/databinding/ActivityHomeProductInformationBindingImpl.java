/*
 * Connects the product-information screen's views to the typed binding. A static table assigns 15
 * ids to slots, mapBindings fills a 16-slot array from the inflated root, and the private
 * constructor passes those slots to the parent in its alphabetical parameter order. No variable is
 * kept and nothing is observed, so rebinding only sets and clears a dirty flag under the instance
 * lock.
 */
package com.fenrozo.smartwatch.app.databinding;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.fenrozo.smartwatch.app.R;

public class ActivityHomeProductInformationBindingImpl extends ActivityHomeProductInformationBinding  {

    @Nullable
    private static final androidx.databinding.ViewDataBinding.IncludedLayouts sIncludes;
    @Nullable
    private static final android.util.SparseIntArray sViewsWithIds;
    static {
        sIncludes = null;
        // Slot 0 is the root, and slots 1 to 15 follow layout order, with each entry's card, label
        // and value in turn. For example, the Bluetooth MAC entry uses slots 10, 11 and 12.
        sViewsWithIds = new android.util.SparseIntArray();
        sViewsWithIds.put(R.id.toolbar, 1);
        sViewsWithIds.put(R.id.productInfoContainer, 2);
        sViewsWithIds.put(R.id.productImage, 3);
        sViewsWithIds.put(R.id.deviceModelCard, 4);
        sViewsWithIds.put(R.id.deviceModelLabel, 5);
        sViewsWithIds.put(R.id.deviceModelValue, 6);
        sViewsWithIds.put(R.id.softwareVersionCard, 7);
        sViewsWithIds.put(R.id.softwareVersionLabel, 8);
        sViewsWithIds.put(R.id.softwareVersionValue, 9);
        sViewsWithIds.put(R.id.bluetoothMacCard, 10);
        sViewsWithIds.put(R.id.bluetoothMacLabel, 11);
        sViewsWithIds.put(R.id.bluetoothMacValue, 12);
        sViewsWithIds.put(R.id.storageCard, 13);
        sViewsWithIds.put(R.id.storageLabel, 14);
        sViewsWithIds.put(R.id.storageValue, 15);
    }
    @NonNull
    private final androidx.constraintlayout.widget.ConstraintLayout rootLayout;

    public ActivityHomeProductInformationBindingImpl(@Nullable androidx.databinding.DataBindingComponent bindingComponent, @NonNull View root) {
        // 16 is root slot 0 plus the 15 mapped ids. This count must grow with the table.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 16, sIncludes, sViewsWithIds));
    }
    private ActivityHomeProductInformationBindingImpl(androidx.databinding.DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // Arguments follow the parent's alphabetical order, so bluetoothMacCard (slot 10) comes
        // first. A cast that does not match the view at its slot throws ClassCastException. Slot 1
        // is wrapped by IncludeTitleBinding.bind, or stays null if absent.
        super(bindingComponent, root, 0
            , (androidx.cardview.widget.CardView) bindings[10]
            , (android.widget.TextView) bindings[11]
            , (android.widget.TextView) bindings[12]
            , (androidx.cardview.widget.CardView) bindings[4]
            , (android.widget.TextView) bindings[5]
            , (android.widget.TextView) bindings[6]
            , (android.widget.ImageView) bindings[3]
            , (android.widget.LinearLayout) bindings[2]
            , (androidx.cardview.widget.CardView) bindings[7]
            , (android.widget.TextView) bindings[8]
            , (android.widget.TextView) bindings[9]
            , (androidx.cardview.widget.CardView) bindings[13]
            , (android.widget.TextView) bindings[14]
            , (android.widget.TextView) bindings[15]
            , (bindings[1] != null) ? com.fenrozo.smartwatch.app.databinding.IncludeTitleBinding.bind((View) bindings[1]) : null
            );
        // The root is the ConstraintLayout at slot 0. Its tag is cleared, and setRootTag then
        // records this binding on the root view.
        this.rootLayout = (androidx.constraintlayout.widget.ConstraintLayout) bindings[0];
        this.rootLayout.setTag(null);
        setRootTag(root);
        // Marks everything dirty and requests the first binding pass.
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                // The value 1 replaces the initial all-ones flags; any nonzero value means a pass
                // is pending.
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
            // Stores nothing and reports true for every id and value.
            return variableSet;
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        // No fields are observed, so no change requests a rebind.
        return false;
    }

    @Override
    protected void executeBindings() {
        synchronized(this) {
            // The pass only clears the flag, since no view property is written. hasPendingBindings
            // then stays false until invalidateAll.
            mDirtyFlags = 0;
        }
    }
    // dirty flag
    private  long mDirtyFlags = 0xffffffffffffffffL;
}
