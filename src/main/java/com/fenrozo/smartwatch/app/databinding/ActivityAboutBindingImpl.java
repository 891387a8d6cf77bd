/*
 * Binds the about-screen layout. The constructor takes the views that mapBindings collected into a
 * slot array, hands them to the parent binding's fields, and wraps slot 1 as an included title
 * binding. The layout has no variables, so dirtyFlags only tracks whether an initial rebind is
 * pending, and executeBindings just clears it.
 */
package com.fenrozo.smartwatch.app.databinding;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatButton;
import androidx.databinding.DataBindingComponent;

import com.fenrozo.smartwatch.app.R;

/**
 * A data binding implementation class for the
 * {@code R.layout.activity_about} layout file.
 */
public class ActivityAboutBindingImpl extends ActivityAboutBinding  {

    // region -------- boilerplate --------
    
    // region -------- Included Layouts --------
    @androidx.annotation.Nullable
    private static final IncludedLayouts includedLayouts;

    /**
     * Set once in the constructor; null when slot 1 holds no view.
     */
    @androidx.annotation.Nullable
    private final IncludeTitleBinding includeTitleBinding;

    static {
        includedLayouts = null;
    }
    // endregion -------- END OF Included Layouts. --------

    // region -------- Sparse Int Array --------
    @androidx.annotation.Nullable
    private static final android.util.SparseIntArray viewIndexMap;

    static {
        // Maps view ids to slots 2 to 8; slot 0 is the root and slot 1 the included title view,
        // both read directly in the constructor.
        viewIndexMap = new android.util.SparseIntArray();

        
        viewIndexMap.put(R.id.tv_version, 2);
        viewIndexMap.put(R.id.img_qrcode, 3);
        viewIndexMap.put(R.id.btn_share, 4);
        viewIndexMap.put(R.id.aboutUserAgreement, 5);
        viewIndexMap.put(R.id.aboutPrivacyAgreement, 6);
        viewIndexMap.put(R.id.tv_link_open_sourece_protcol, 7);
        viewIndexMap.put(R.id.tv_icp, 8);

    }
    // endregion --------END OF Sparse Int Array --------

    private long dirtyFlags = -1;

    // endregion -------- END OF boilerplate. -------------

    public ActivityAboutBindingImpl(@androidx.annotation.Nullable DataBindingComponent bindingComponent, @androidx.annotation.NonNull View root) {
        // Nine slots: the root, the include and the seven ids above.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 9 , includedLayouts, viewIndexMap));
    }

    private ActivityAboutBindingImpl(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // Arguments follow the parent constructor's parameter order, not slot order:
        // aboutPrivacyAgreement comes first but is slot 6, so each index must agree with
        // viewIndexMap.
        super(bindingComponent, root, 0
              , (TextView) bindings[6]
              , (TextView) bindings[5]
              , (AppCompatButton) bindings[4]
              , (ImageView) bindings[3]
              , (LinearLayout) bindings[0]
              , (TextView) bindings[8]
              , (TextView) bindings[7]
              , (TextView) bindings[2]
            );
        // region -------- Included Layouts (Bindings init.) --------
        // includes: IncludeTitleBinding
        includeTitleBinding = (bindings[1] != null) ? IncludeTitleBinding.bind((View) bindings[1]) : null;
        // endregion ----- END OF Included Layouts (Bindings init.) --------

        // region ----- root layout init -----
        //noinspection ConstantConditions
        ((LinearLayout) bindings[0]).setTag(null);
        // endregion ----- END OF root layout init. -----

        setRootTag(root);
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
            // Bit 0 is the only flag; any nonzero value means a bind is pending.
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
        // No observable fields are bound, so no change asks for a rebind.
        return false;
        
    }

    @Override
    public boolean setVariable(int variableId, @androidx.annotation.Nullable Object variable) {
        // Any variable id is accepted and ignored.
        boolean variableSet = true;
          //Skip setVariable for This <layout>.
        return variableSet;
    }

    @Override
    protected void executeBindings() {
        synchronized(this) {
            // With nothing to bind, clearing the flag makes hasPendingBindings false until
            // invalidateAll runs again.
            dirtyFlags = 0;
        }
    }

}
